/*
 * Shows an order's passengers as a fixed label on the left and a vertical column of inflated
 * passenger rows on the right. Callers hand a new list to updatePassengers, which copies it into
 * the view's own list and rebuilds every row from scratch. The isInternational flag is passed
 * through to each passenger's type description. Nothing is cached between calls, so each update
 * costs one inflation per passenger.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Passenger;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;

public class OrderBaseInfoPassengersView extends LinearLayout {
	
	private LayoutInflater inflater;
	/**
	 * The view's own copy of the last list given to updatePassengers; the caller's list is never
	 * kept.
	 */
	private ArrayList<Passenger> passengers;
	/**
	 * Holds one inflated row per passenger; it is emptied and refilled on each update.
	 */
	private LinearLayout passengerList;
	public OrderBaseInfoPassengersView(Context context) {
		super(context);
		init(context);
	}
	
	public OrderBaseInfoPassengersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * The title is added before the column, so in this horizontal layout it sits on the left at a
	 * fixed 75dp width.
	 */
	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		setOrientation(HORIZONTAL);
		int padding = Tools.dp2px(context, 10);
		setPadding(padding, 0, padding, padding);
		passengers = new ArrayList<Passenger>();
		TextView title = new TextView(context);
		title.setText("乘机人");
		title.setTextColor(0xff999999);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setWidth(Tools.dp2px(context, 75));
		title.setHeight(Tools.dp2px(context, 40));
		title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addView(title);
		// MATCH_PARENT width lets the passenger column take all the width left over after the
		// title.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		passengerList = new LinearLayout(context);
		passengerList.setOrientation(VERTICAL);
		passengerList.setLayoutParams(params);
		addView(passengerList);
	}
	
	private void updatePassengersView(boolean isInternational) {
		// Clearing first keeps repeated updates from stacking duplicate rows.
		passengerList.removeAllViews();
		for (int i = 0; i < passengers.size(); i++) {
			Passenger passenger = passengers.get(i);
			// Each row has its insurance price shown only when insuranceamount × insurancecount is
			// non-zero, so an amount of 30 with a count of 0 is hidden. The ticket and policy
			// numbers are hidden when their strings are empty.
			View view = inflater.inflate(R.layout.plane_order_base_info_passenger_item_view, null);
			((TextView)view.findViewById(R.id.passenger_name)).setText(passenger.getName());
			((TextView)view.findViewById(R.id.passenger_description)).setText(passenger.getTypeShortDescription(isInternational));
			
			((TextView)view.findViewById(R.id.passenger_number)).setText(passenger.getCardtypeString()+" "+passenger.getCardnum());
			((TextView)view.findViewById(R.id.ticket_price)).setText(passenger.getTicketPrice());
			((TextView)view.findViewById(R.id.insurance_price)).setText("保险 ¥" + passenger.getInsuranceamount());
			((TextView)view.findViewById(R.id.ticket_id)).setText("票号 " + passenger.getTicketid());
			((TextView)view.findViewById(R.id.insurance_id)).setText("保单号 " + passenger.getInsuranceid());
			((TextView)view.findViewById(R.id.insurance_price)).setVisibility(Tools.isEmpty(String.valueOf(passenger.getInsuranceamount())) || passenger.getInsuranceamount() * passenger.getInsurancecount() == 0?GONE:VISIBLE);
			((TextView)view.findViewById(R.id.ticket_id)).setVisibility(Tools.isEmpty(passenger.getTicketid())?GONE:VISIBLE);
			((TextView)view.findViewById(R.id.insurance_id)).setVisibility(Tools.isEmpty(passenger.getInsuranceid())?GONE:VISIBLE);
			passengerList.addView(view);
		}
	}
	
	/**
	 * Passing a null list fails at addAll after the old contents have already been cleared.
	 */
	public void updatePassengers(ArrayList<Passenger> passengers, boolean isInternational) {
		this.passengers.clear();
		this.passengers.addAll(passengers);
		updatePassengersView(isInternational);
	}
}
