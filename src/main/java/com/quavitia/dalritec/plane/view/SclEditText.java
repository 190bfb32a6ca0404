/*
 * Routes focus changes of a numeric field to two runnables that the caller supplies to show and
 * hide an on-screen keypad, and keeps the system soft keyboard from appearing on focus. The caller
 * sets the runnables first. The keypad then calls appendText and removeLastText, and both move the
 * cursor to the end so that input always continues after the last character.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText for numbers typed on the screen's own keypad: gaining focus runs the "show keypad"
 * action, losing it runs the "hide keypad" action, and the keypad edits the text at its end.
 */
public class SclEditText extends EditText {
	private Runnable showCustomInputMethod;
	private Runnable hideCustomInputMethod;
	/**
	 * Starts true to match the constructors, which all suppress the soft keyboard;
	 * setUseCustomInputMethod keeps the two settings in step.
	 */
	private boolean useCustomInputMethod = true;

	public SclEditText(Context context) {
		super(context);
		setShowSoftInputOnFocus(false);
	}

	public SclEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShowSoftInputOnFocus(false);
	}

	public SclEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setShowSoftInputOnFocus(false);
	}

	public void setShowCustomInputMethod(Runnable runnable) {
		showCustomInputMethod = runnable;
	}

	public void setHideCustomInputMethod(Runnable runnable) {
		hideCustomInputMethod = runnable;
	}

	/** With the keypad in use the system keyboard stays hidden; without it this is a plain EditText. */
	public void setUseCustomInputMethod(boolean use) {
		useCustomInputMethod = use;
		setShowSoftInputOnFocus(!use);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!useCustomInputMethod) {
			return;
		}
		// A null runnable for the current direction is skipped, so either one may be left unset.
		Runnable r = focused ? showCustomInputMethod : hideCustomInputMethod;
		if (r != null) {
			r.run();
		}
	}

	public void removeLastText() {
		Editable text = getText();
		if (text.length() > 0) {
			text.delete(text.length() - 1, text.length());
		}
		setSelection(getText().length());
	}

	public void appendText(String s) {
		getText().append(s);
		setSelection(getText().length());
	}
}
