/*
 * Keeps the right compound drawable in step with focus and text. init registers the view as its
 * own focus listener and text watcher, and both callbacks call updateClearButton, which sets or
 * removes the clear icon. onTouchEvent treats a finger lift over the icon's strip at the right
 * edge as a clear. Focus changes go on to a second listener, so the internal one stays in place.
 */
package com.eltetor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A text box with a clear button at its right end, shown while it has focus and text; a tap on
 * the button empties the box. Focus changes also go to the listener given by setMtOnFocusListener.
 */
public class MtEditTextWithClearButton extends EditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearDrawable;
    private View.OnFocusChangeListener mtOnFocusListener;

    public MtEditTextWithClearButton(Context context) {
        super(context);
        init();
    }

    public MtEditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MtEditTextWithClearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is 1.2 times the text size, e.g. 40px text gives a 48px square; setBounds is
        // required because setCompoundDrawables draws each drawable at the bounds already set on
        // it.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        // super is called so that the view's own focus slot holds this object; outside listeners
        // go in through setMtOnFocusListener, and onFocusChange passes every change on to them.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        updateClearButton();
    }

    public void setMtOnFocusListener(View.OnFocusChangeListener listener) {
        this.mtOnFocusListener = listener;
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        // Left, top and bottom drawables are passed back unchanged; only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap counts only while the icon is showing and the lift's x is within the icon width
        // plus right padding of the right edge, e.g. width 300, padding 10 and icon 48 give x >=
        // 242; returning true consumes it.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearButton();
        if (mtOnFocusListener != null) {
            mtOnFocusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The guard skips updates while clearDrawable is still unset.
        if (clearDrawable != null) {
            updateClearButton();
        }
    }
}
