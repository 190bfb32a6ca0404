/*
 * Shows the insurance row of an order form as a fixed label, a description and a price, all built
 * in code. Callers pass a price-check result to setInsuranceDetail, which picks the description
 * text and the price visibility from the insurance type and then sets the amount. A null result is
 * treated as type 0 with amount 0.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.model.http.CheckFlightPriceResult;
import com.quavitia.dalritec.plane.util.Tools;

public class CommitOrderInsuranceView extends LinearLayout {

	private TextView description;
	private PriceView insuranceAmount;
	
	public CommitOrderInsuranceView(Context context) {
		super(context);
		init(context);
	}
	
	public CommitOrderInsuranceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		setOrientation(HORIZONTAL);
		int itemheight = Tools.dp2px(context, 50);
		int maringleft = Tools.dp2px(context, 10);
		// Both text views share a 50dp row height, so their text centres vertically in the same
		// band. The description sits 20dp in, twice the label's margin.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, itemheight);
		lp.leftMargin = maringleft;
		TextView labal = new TextView(context);
		labal.setLayoutParams(lp);
		labal.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		labal.setTextColor(0xff333333);
		labal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		labal.setText("保险");
		addView(labal);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, itemheight);
		lp.leftMargin = maringleft * 2;
		description = new TextView(context);
		description.setLayoutParams(lp);
		description.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		description.setTextColor(0xff666666);
		description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		description.setText("每位乘客均需购买1份保险");
		addView(description);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The price view wraps its content, so this 15.5dp top margin is its only vertical offset
		// within the row.
		lp.topMargin = Tools.dp2px(context, 15.5f);
		lp.leftMargin = maringleft;
		insuranceAmount = new PriceView(context);
		insuranceAmount.setLayoutParams(lp);
		insuranceAmount.setPriceSize(15);
		addView(insuranceAmount);
	}
	
	private void setOtaInsuranceType(int otaInsuranceType) {
		// Types 1 and 2 give the same result. Every other value, including the 0 used for a null
		// result, shows the no-insurance text.
		switch (otaInsuranceType) {
		case 1:
			description.setText("每位乘客均需购买1份保险");
			insuranceAmount.setVisibility(View.VISIBLE);
			break;
		case 2:
			description.setText("每位乘客均需购买1份保险");
			insuranceAmount.setVisibility(View.VISIBLE);
			break;
		default:
			description.setText("本次航班不提供保险");
			// INVISIBLE rather than GONE keeps the price's space in the row.
			insuranceAmount.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	private void setInsuranceAmount(int amount) {
		insuranceAmount.setPrice(amount);
	}
	
	public void setInsuranceDetail(CheckFlightPriceResult detail) {
		if (detail == null) {
			setOtaInsuranceType(0);
			setInsuranceAmount(0);
		} else {
			setOtaInsuranceType(detail.getOtaInsuranceType());
			setInsuranceAmount(detail.getOtaInsuranceAmount());
		}
	}
}
