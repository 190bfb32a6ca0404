/*
 * Shows the user's followed flights as list rows and marks which of them have unread status
 * messages. setItems keeps the caller's list and then calls updateFlightStatusTip. That method
 * scans the cache folder for file names starting with "stno_", sets each flight's hasNewMessage
 * flag from the id in those names, folds the flags into hasTip and refreshes the list. getView
 * reads those flags, looks up departure and arrival city names through CitiesDatabaseHelper, and
 * greys out disabled flights.
 */
package com.quavitia.dalritec.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.FlightStatus;
import com.quavitia.dalritec.plane.model.CitiesDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FollowedFlightListItemAdapter extends BaseAdapter {
	private LayoutInflater mLif;
	private ArrayList<FlightStatus> mItems;
	/**
	 * Holds the child views found once at inflation. It is stored as the row's tag so recycled
	 * rows skip findViewById.
	 */
	public static class Views {
		public View root;
		public TextView fn;
		public TextView co;
		public TextView dtime;
		public TextView atime;
		public TextView datename;
		public TextView date;
		public View tip;
		public View rightTip;
	}
	private Context context;
	public FollowedFlightListItemAdapter(Context context){
		this.context = context;
		mLif = LayoutInflater.from(context);
		mItems = new ArrayList<FlightStatus>();
	}
	public void clear(){
		mItems.clear();
		this.notifyDataSetChanged();
	}
	/**
	 * A null list is ignored and the old items stay. Otherwise the list object itself is kept, so
	 * later changes by the caller show up here, and the tip flags are recomputed before the
	 * refresh.
	 */
	public void setItems(ArrayList<FlightStatus> datas){
		if(datas != null){
			mItems = datas;
			updateFlightStatusTip();
		}
	}
	public void updateFlightStatusTip(){
		File folder = new File(Tools.getCachePath());
		FilenameFilter filter = new FilenameFilter(){
			@Override
			public boolean accept(File dir, String filename) {
				if(filename.startsWith("stno_")){
					return true;
				}else{
					return false;
				}
			}
		};
		String[] lists = folder.list(filter);
		ArrayList<String> sids = new ArrayList<String>();
		// The id is the second "_"-separated piece of the file name, so "stno_42_x" yields "42";
		// names with no second piece are skipped.
		for(String item : lists){
			String[] ia = item.split("_");
			if(ia.length>=2){
				sids.add(ia[1]);
			}
		}
		// Reset before the loop so that hasTip ends true only if at least one current flight
		// matched a cached id.
		hasTip = false;
		for(FlightStatus fs : mItems){
			fs.hasNewMessage = sids.contains(fs.mSid);
			hasTip |= fs.hasNewMessage;
		}
		this.notifyDataSetChanged();
	}
	private boolean hasTip = false;
	public boolean isHasTip(){
		return hasTip;
	}
	/**
	 * Only the first flight whose mSid passes Tools.isEmpty as false and equals sid is removed.
	 * Returning right after the removal ends the for-each loop before the iterator advances over
	 * the changed list.
	 */
	public void deleteItemWithSid(String sid){
		for(FlightStatus fs : mItems){
			if(!Tools.isEmpty(fs.mSid) && fs.mSid.equals(sid)){
				mItems.remove(fs);
				this.notifyDataSetChanged();
				return;
			}
		}
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public FlightStatus getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views views;
		if(convertView==null){
			views = new Views();
			convertView = mLif.inflate(R.layout.plane_followed_flight_list_item, null);
			views.root = convertView.findViewById(R.id.root);
			views.fn = (TextView)convertView.findViewById(R.id.item_fn);
			views.co = (TextView)convertView.findViewById(R.id.item_co);
			views.dtime = (TextView)convertView.findViewById(R.id.item_depart_time);
			views.atime = (TextView)convertView.findViewById(R.id.item_arrive_time);
			views.datename = (TextView)convertView.findViewById(R.id.item_date_name);
			views.date = (TextView)convertView.findViewById(R.id.item_date);
			views.tip = convertView.findViewById(R.id.flight_status_tip);
			views.rightTip = convertView.findViewById(R.id.right_tip);
			convertView.setTag(views);
		}else{
			views = (Views)convertView.getTag();
		}
		FlightStatus data = mItems.get(position);
		views.fn.setText(data.mFn);
		views.co.setText(Tools.isEmpty(data.mCoShort)?"":data.mCoShort);
		// The city database is opened and closed around the two code lookups for every row that is
		// bound.
		CitiesDatabaseHelper ch = CitiesDatabaseHelper.getCitiesDatabaseHelper(context);
		ch.open();
		String from = ch.getNameByCode(data.mDepart);
		String dest = ch.getNameByCode(data.mArrive);
		ch.close();
		views.dtime.setText(data.mPlanstarttime+" "+from);
		views.atime.setText(data.mPlanarrivetime+" "+dest);
		views.datename.setText(Tools.checkHangbanStatus(data.mState));
		views.datename.setBackgroundColor(Tools.getHangbanStatusColor(data.mState));
		// Shows the date without its first two characters.
		views.date.setText(data.mDate.substring(2));
		views.tip.setVisibility(data.hasNewMessage?View.VISIBLE:View.INVISIBLE);
		// Enabled flights get a transparent background and the right-hand tip; disabled ones get
		// opaque light grey and no tip.
		views.root.setBackgroundColor(data.mEnable?0x0:0xffdddddd);
		views.rightTip.setVisibility(data.mEnable?View.VISIBLE:View.INVISIBLE);
		return convertView;
	}
}
