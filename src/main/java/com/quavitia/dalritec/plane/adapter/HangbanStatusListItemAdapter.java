/*
 * Binds flight status results to list rows showing the flight number, airline short name, planned
 * times with airports, and a status label whose text and colour come from Tools. setItems swaps in
 * a new list and refreshes. updateItemFollowedStatus writes a follow or unfollow result back into
 * the matching rows, so the list reflects it without a reload.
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
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class HangbanStatusListItemAdapter extends BaseAdapter {
	private LayoutInflater mLif;
	private List<FlightStatus> mItems;
	public static class Views {
		public TextView name;
		public TextView name2;
		public TextView depart;
		public TextView arrive;
		public TextView dis;
	}
	
	public HangbanStatusListItemAdapter(Context context){
		mLif = LayoutInflater.from(context);
		mItems = new ArrayList<FlightStatus>();
	}
	/**
	 * A null list is ignored. Otherwise the given list object replaces the current one and is read
	 * directly by getView.
	 */
	public void setItems(List<FlightStatus> data){
		if(data != null){
			mItems = data;
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Every item with the same flight number, departure code and arrival code gets the sid and
	 * follow flag, so a flight listed more than once is updated everywhere. The list is refreshed
	 * once, even when nothing matched.
	 */
	public void updateItemFollowedStatus(String fn,String departCode,String arriveCode,String sid,boolean follow){
		for(int i=0;i<mItems.size();i++){
			FlightStatus item = mItems.get(i);
			if(item != null && item.mFn.equals(fn) && item.mDepart.equals(departCode) && item.mArrive.equals(arriveCode)){
				item.mSid = sid;
				item.mFollowed = follow;
			}
		}
		this.notifyDataSetChanged();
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
			convertView = mLif.inflate(R.layout.plane_flight_status_list_item, null);
			views.name = (TextView)convertView.findViewById(R.id.TextViewName);
			views.name2 = (TextView)convertView.findViewById(R.id.TextViewName2);
			views.depart = (TextView)convertView.findViewById(R.id.TextViewDepart);
			views.arrive = (TextView)convertView.findViewById(R.id.TextViewArrive);
			views.dis = (TextView)convertView.findViewById(R.id.TextViewDis);
			convertView.setTag(views);
		}else{
			views = (Views)convertView.getTag();
		}
		FlightStatus data = mItems.get(position);
		views.name.setText(data.mFn);
		views.name2.setText(Tools.isEmpty(data.mCoShort)?"":data.mCoShort);
		views.depart.setText(data.mPlanstarttime+" "+data.mStartairport);
		views.arrive.setText(data.mPlanarrivetime+" "+data.mArriveairport);
		// The same state value drives both the label text and its background colour.
		views.dis.setText(Tools.checkHangbanStatus(data.mState));
		views.dis.setBackgroundColor(Tools.getHangbanStatusColor(data.mState));
		return convertView;
	}
}
