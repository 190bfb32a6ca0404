/*
 * Keeps an ordered list of passengers and shows one inflated row per passenger below an add
 * button. Every add, delete or bulk replace goes through updatePassengersView, which discards all
 * rows and rebuilds them from the list. Delete buttons share one listener that removes the
 * passenger tagged on the button, re-renders, then forwards the click to the caller's listener.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Passenger;

import java.util.ArrayList;

public class CommitOrderSelectPassengerView extends LinearLayout {

	private RelativeLayout addRoot;
	private Button addButton;
	private ArrayList<Passenger> passengers;
	private LinearLayout passengerList;
	private LayoutInflater lif;
	
	public CommitOrderSelectPassengerView(Context context) {
		super(context);
		init(context);
	}
	
	public CommitOrderSelectPassengerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		lif = LayoutInflater.from(context);
		passengers = new ArrayList<Passenger>();
		setOrientation(VERTICAL);
		
		addRoot = (RelativeLayout) lif.inflate(R.layout.plane_add_passenger_view, null);
		addView(addRoot);
		addButton = (Button) addRoot.findViewById(R.id.add_passenger);
		
		LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		passengerList = new LinearLayout(context);
		passengerList.setOrientation(VERTICAL);
		passengerList.setLayoutParams(llp);
		addView(passengerList);
	}
	
	private void updatePassengersView() {
		// Rebuilding from scratch keeps row order equal to list order.
		passengerList.removeAllViews();
		for (int i = 0; i < passengers.size(); i++) {
			Passenger p = passengers.get(i);
			RelativeLayout rl = (RelativeLayout) lif.inflate(R.layout.plane_passenger_item_view, null);
			((TextView) rl.findViewById(R.id.passenger_name)).setText(p.getName());
			((TextView) rl.findViewById(R.id.passenger_description)).setText(p.getTypeDescription());
			((TextView) rl.findViewById(R.id.passenger_number)).setText(p.getCardnum());
			Button db = (Button) rl.findViewById(R.id.delete_passenger);
			// The tag links each delete button to its passenger object; the shared listener reads
			// it back instead of keeping an index.
			db.setTag(p);
			db.setOnClickListener(deletePassengerClickListener);
			passengerList.addView(rl);
		}
		// The label switches once at least one passenger is listed.
		addButton.setText(passengers.size() > 0 ? "继续添加" : "添加");
	}
	
	private OnClickListener deletePassengerClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Passenger p = (Passenger) v.getTag();
			// Removal and re-render happen before the outside listener runs, so that listener
			// already sees the shortened list from getPassengers.
			deletePassenger(p);
			if (deletePassengerListener != null) {
				deletePassengerListener.onClick(v);
			}
		}
	};
	
	private OnClickListener deletePassengerListener;
	
	private void deletePassenger(Passenger passenger) {
		if (passenger != null) {
			// List remove drops only the first element equal to the passenger, so with duplicates
			// only one row disappears.
			passengers.remove(passenger);
			updatePassengersView();
		}
	}
	
	public void setAddPassengerClickListener(OnClickListener listener) {
		addButton.setOnClickListener(listener);
	}
	
	public void setDeletePassengerClickListener(OnClickListener listener) {
		deletePassengerListener = listener;
	}
	public void addPassenger(Passenger passenger) {
		if (passenger != null) {
			// There is no duplicate check, so adding the same passenger twice gives two rows.
			passengers.add(passenger);
			updatePassengersView();
		}
	}
	
	public void updatePassengers(ArrayList<Passenger> passengers) {
		// Copying first matters when the argument is the list returned by getPassengers: clearing
		// this.passengers would otherwise empty the source before addAll. A null argument throws
		// from the copy constructor.
		ArrayList<Passenger> copy = new ArrayList<Passenger>(passengers);
		this.passengers.clear();
		this.passengers.addAll(copy);
		updatePassengersView();
	}
	
	public ArrayList<Passenger> getPassengers() {
		// Returns the live list; changing it directly does not refresh the rows until another
		// update call.
		return passengers;
	}
}
