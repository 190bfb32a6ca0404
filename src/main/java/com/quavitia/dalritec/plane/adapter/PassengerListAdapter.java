/*
 * Lists saved passengers from SyncDatabaseHelper, either with a check box for choosing passengers
 * for an order or with an arrow, depending on isCommitOrder. The constructor loads the list
 * synchronously. checkPassenger toggles a passenger's selected flag, and deletePassenger removes
 * one from both the list and the database. getSelectedPassengers gathers the checked ones in list
 * order.
 */
package com.quavitia.dalritec.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Passenger;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;

import java.util.ArrayList;

public class PassengerListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Passenger> items;
	private LayoutInflater lif;
	private boolean isCommitOrder;
	
	public static class Views {
		public TextView name;
		public TextView description;
		public TextView number;
		public ImageView selector;
		public RelativeLayout selectorroot;
		public RelativeLayout arrowroot;
	}
	
	public PassengerListAdapter(Context context,boolean isCommitOrder){
		this.context = context;
		this.isCommitOrder = isCommitOrder;
		lif = LayoutInflater.from(context);
		items = new ArrayList<Passenger>();
		// The database is read on the calling thread here and on every later updateItems call.
		updateItems();
	}
	
	public void updateItems(){
		// Clearing first means a reload replaces every row object, including the selection flags
		// held on the old ones.
		items.clear();
		
		SyncDatabaseHelper passHelper = new SyncDatabaseHelper(context);
		passHelper.open();
		items.addAll(passHelper.getPassengerList(false));
		passHelper.close();
		
		notifyDataSetChanged();
	}
	/**
	 * The lookup uses indexOf, so the passed object only needs to be equal to a listed one.
	 * Returns the new selected state, or false when no listed passenger matches.
	 */
	public boolean checkPassenger(Passenger passenger){
		int index = items.indexOf(passenger);
		if(index>=0){
			Passenger p = items.get(index);
			p.setSelect(!p.isSelect());
			notifyDataSetChanged();
			return p.isSelect();
		}else{
			return false;
		}
	}
	/**
	 * A passenger not found in the list is neither removed nor deleted from the database.
	 */
	public void deletePassenger(Passenger passenger){
		int index = items.indexOf(passenger);
		if(index>=0){
			Passenger p = items.get(index);
			items.remove(p);
			SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(context);
			syncDatabaseHelper.open();
			syncDatabaseHelper.deleteJSONBean(p, true);
			syncDatabaseHelper.close();
			notifyDataSetChanged();
		}
	}
	/**
	 * Returns a new list on each call, empty when nothing is selected.
	 */
	public ArrayList<Passenger> getSelectedPassengers(){
		ArrayList<Passenger> ps = new ArrayList<Passenger>();
		for(int i=0;i<items.size();i++){
			Passenger p = items.get(i);
			if(p.isSelect()){
				ps.add(p);
			}
		}
		return ps;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Passenger getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views views;
		if(convertView == null){
			views = new Views();
			convertView = lif.inflate(R.layout.plane_passenger_list_item_view, null);
			convertView.setTag(views);
			views.name = (TextView)convertView.findViewById(R.id.passenger_name);
			views.description = (TextView)convertView.findViewById(R.id.passenger_description);
			views.number = (TextView)convertView.findViewById(R.id.passenger_number);
			views.selector = (ImageView)convertView.findViewById(R.id.selector);
			views.selectorroot = (RelativeLayout)convertView.findViewById(R.id.selector_root);
			views.arrowroot = (RelativeLayout)convertView.findViewById(R.id.arrow_root);
			
			// isCommitOrder never changes after construction, so setting these once at inflation
			// also holds for recycled rows.
			views.selectorroot.setVisibility(isCommitOrder?View.VISIBLE:View.INVISIBLE);
			views.arrowroot.setVisibility(isCommitOrder?View.INVISIBLE:View.VISIBLE);
		}else{
			views = (Views)convertView.getTag();
		}
		Passenger passenger = items.get(position);
		views.name.setText(passenger.getName());
		views.description.setText(passenger.getTypeDescription());
		views.number.setText(passenger.getCardnum());
		// The check image is set on every bind, so a recycled row never keeps the previous
		// passenger's state.
		views.selector.setBackgroundResource(passenger.isSelect()?R.drawable.plane_btn_check_on:R.drawable.plane_btn_check_off);
		return convertView;
	}
}
