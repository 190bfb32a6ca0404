/*
 * Builds a title bar in code inside a RelativeLayout. init, called from both constructors, makes
 * every child and gives each an id from the resources so the layout rules can point at one
 * another. After that, callers only set text, colours, sizes, backgrounds and listeners. The
 * setters that give a button a look or an action also make it visible, while colour and size
 * setters leave visibility alone.
 */
package com.quavitia.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

/**
 * A screen's title bar: a left button, the title in the middle, two right buttons (the second may
 * show a text) and a line along the bottom. A button shows once its background or listener is set.
 */
public class KxTitleView extends RelativeLayout {
	private Button leftButton;
	private Button right1Button;
	private Button right2Button;
	private TextView titleText;
	private View bottomLine;

	public KxTitleView(Context context) {
		super(context);
		init(context);
	}

	public KxTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Turns density-independent pixels into whole pixels by truncation: at density 2.0, dp(48) is
	 * 96 and dp(1.5) is 3.
	 */
	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private void init(Context context) {
		setMinimumHeight(dp(48));
		leftButton = new Button(context);
		leftButton.setId(R.id.kx_title_left);
		LayoutParams lp = new LayoutParams(dp(48), dp(48));
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		leftButton.setLayoutParams(lp);
		leftButton.setText("返回");
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		leftButton.setPadding(0, 0, 0, 0);
		// Invisible rather than gone, so it keeps its place until a background or listener shows
		// it.
		leftButton.setVisibility(View.INVISIBLE);
		addView(leftButton);

		right1Button = new Button(context);
		right1Button.setId(R.id.kx_title_right1);
		lp = new LayoutParams(dp(48), dp(48));
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		right1Button.setLayoutParams(lp);
		// Gone until set, so it takes no space.
		right1Button.setVisibility(View.GONE);
		addView(right1Button);

		right2Button = new Button(context);
		right2Button.setId(R.id.kx_title_right2);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
		lp.addRule(LEFT_OF, R.id.kx_title_right1);
		lp.addRule(CENTER_VERTICAL);
		// with no right button 1 (gone) it sits at the right edge
		lp.alignWithParent = true;
		right2Button.setLayoutParams(lp);
		// At least 48 dp wide even when its text is short.
		right2Button.setMinWidth(dp(48));
		// a text button on the bar's own colour, so the text colour its screen gives reads
		right2Button.setBackgroundColor(0);
		right2Button.setVisibility(View.GONE);
		addView(right2Button);

		titleText = new TextView(context);
		titleText.setId(R.id.kx_title_text);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(48));
		// Margins of 56 dp on both sides keep the title clear of the 48 dp buttons at either edge
		// and centred on the bar.
		lp.leftMargin = dp(56);
		lp.rightMargin = dp(56);
		lp.addRule(CENTER_VERTICAL);
		titleText.setLayoutParams(lp);
		titleText.setGravity(Gravity.CENTER);
		titleText.setSingleLine(true);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		addView(titleText);

		bottomLine = new View(context);
		// Math.max keeps the line at least one pixel tall, since dp(1) truncates to 0 below
		// density 1.0, for example at 0.75.
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(1)));
		lp.addRule(ALIGN_PARENT_BOTTOM);
		bottomLine.setLayoutParams(lp);
		addView(bottomLine);
	}

	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	public CharSequence getTitle() {
		return titleText.getText();
	}

	public void setTitleTextColor(int color) {
		titleText.setTextColor(color);
	}

	public void setTitleTextSize(float sp) {
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	public void setBottomLineColor(int color) {
		bottomLine.setBackgroundColor(color);
	}

	/**
	 * Setting the background also shows the button, so no separate call is needed to make it
	 * visible.
	 */
	public void setLeftButtonBackgroundResource(int resid) {
		leftButton.setBackgroundResource(resid);
		leftButton.setVisibility(View.VISIBLE);
	}

	public void setLeftButtonOnClickListener(OnClickListener l) {
		leftButton.setOnClickListener(l);
		leftButton.setVisibility(View.VISIBLE);
	}

	public void setRightButton1BackgroundResource(int resid) {
		right1Button.setBackgroundResource(resid);
		right1Button.setVisibility(View.VISIBLE);
	}

	public void setRightButton1OnClickListener(OnClickListener l) {
		right1Button.setOnClickListener(l);
		right1Button.setVisibility(View.VISIBLE);
	}

	public void setRightButton2BackgroundResource(int resid) {
		right2Button.setBackgroundResource(resid);
		right2Button.setVisibility(View.VISIBLE);
	}

	public void setRightButton2OnClickListener(OnClickListener l) {
		right2Button.setOnClickListener(l);
		right2Button.setVisibility(View.VISIBLE);
	}

	public void setRightButton2Text(CharSequence text) {
		right2Button.setText(text);
		right2Button.setVisibility(View.VISIBLE);
	}

	/**
	 * Colour alone does not show the button; setting its text, background or listener does.
	 */
	public void setRightButton2TextColor(int color) {
		right2Button.setTextColor(color);
	}

	public void setRightButton2TextSize(float sp) {
		right2Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}
}
