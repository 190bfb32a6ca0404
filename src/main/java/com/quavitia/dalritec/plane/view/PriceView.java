/*
 * Displays a price as a bold orange "¥" sign followed by the amount, laid out as two TextViews
 * side by side. The setters either restyle both parts together or replace only the amount text.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.util.Tools;

public class PriceView extends LinearLayout {
	private TextView icon;
	private TextView price;
	public PriceView(Context context) {
		super(context);
		init(context);
	}
	public PriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init( Context context ){
		setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// The 6dp bottom margin together with bottom gravity places the smaller sign near the
		// bottom of the row, beside the larger amount.
		lp.bottomMargin = Tools.dp2px(context, 6);
		icon = new TextView(context);
		icon.setLayoutParams(lp);
		icon.setText("¥");
		icon.setTextColor(0xFFF37709);
		icon.setGravity(Gravity.BOTTOM);
		icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		icon.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		addView(icon);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
		price = new TextView(context);
		price.setLayoutParams(lp);
		// Placeholder amount shown until setPrice is called.
		price.setText("999");
		price.setTextColor(0xFFF37709);
		price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		price.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		addView(price);
	}
	public void showIcon( boolean show ){
		icon.setVisibility(show?View.VISIBLE:View.GONE);
	}
	public void setTextBold( boolean isBold ){
		icon.setTypeface( isBold ? Typeface.defaultFromStyle(Typeface.BOLD):Typeface.defaultFromStyle(Typeface.NORMAL) );
		price.setTypeface( isBold ? Typeface.defaultFromStyle(Typeface.BOLD):Typeface.defaultFromStyle(Typeface.NORMAL) );
	}
	public void setColor( int color ){
		icon.setTextColor(color);
		price.setTextColor(color);
	}
	/**
	 * The sign gets two-thirds of the size using integer division, so 17 gives 10 and any value
	 * below 3 gives 0.
	 */
	public void setPriceSize( int sp ){
		icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp / 3 * 2 );
		price.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}
	public void setPrice( String pri ){
		price.setText(pri);
	}
	public void setPrice( int pri ){
		price.setText(String.valueOf(pri));
	}
}
