/*
 * Backs a list of train stops, one row per CheciDetail, and highlights the stretch between a
 * chosen departure and arrival station. setItems stores the list and finds both stations' indices
 * by matching names against each item's mDepart. getView then colours the rows inside that range,
 * with a stronger colour on its two ends, and shrinks rows outside it to one pixel high unless all
 * stations are shown. The flag setters call notifyDataSetChanged so visible rows redraw.
 */
package com.quavitia.dalritec.huoche.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.bean.CheciDetail;
import com.quavitia.dalritec.huoche.util.Tools;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;

public class CheciDetailItemAdapter extends BaseAdapter {
	public static final String DEBUG_TAG = "CheciDetailItemAdapter";

	private Context mApplication = null;
	private LayoutInflater mLif = null;
	private ArrayList<CheciDetail> mItems = null;
	private int mDepartIndex = 0;
	private int mArriveIndex = 0;
	private int mBaseTextColor = -1;
	private int mStationQujianColor = -1;
	private int mStationColor = -1;
	private boolean allStation;

	private boolean isShowLastPositionBg = false;

	public static class Views {
		public TextView no;
		public TextView name;
		public TextView daoshi;
		public TextView fashi;
		public TextView tingliu;
		public RelativeLayout mRelativeLayoutAll;
	}

	/**
	 * Depart index 1 after arrive index 0 makes isIndexCanUse false, so nothing is highlighted
	 * until setItems finds stations.
	 */
	public CheciDetailItemAdapter(Context application) {
		super();
		mApplication = application;
		mLif = LayoutInflater.from(mApplication);
		mArriveIndex = 0;
		mDepartIndex = mArriveIndex + 1;
		mItems = new ArrayList<CheciDetail>();
		mBaseTextColor = 0xffb4b4b4;
		mStationQujianColor = mApplication.getResources().getColor(R.color.huoche_base_text_color);
		mStationColor = 0xff53a800;
	}
	
	public ArrayList<CheciDetail> getItems(){
		return mItems;
	}
	
	public void setAllStation(boolean isAll){
		allStation = isAll;
		notifyDataSetChanged();
	}
	
	public boolean getAllStation(){
		return allStation; 
	}

	public void setLastPositionBg(boolean showLastPositionBg) {
		this.isShowLastPositionBg = showLastPositionBg;
		notifyDataSetChanged();
	}

	/**
	 * A null list is ignored and the old items stay. Indices are reset to depart 1, arrive 0
	 * first, and a station that is not found keeps its reset value.
	 */
	public void setItems(ArrayList<CheciDetail> items, String depart, String arrive) {
		if (Tools.DEBUG) Log.i(DEBUG_TAG, "Set Items Depart = " + depart + " ; Arrive = " + arrive);
		if (items != null) {
			mItems = items;
			mArriveIndex = 0;
			mDepartIndex = mArriveIndex + 1;
			if (!Tools.isEmpty(depart) && !Tools.isEmpty(arrive)) {
				// If a name occurs more than once, the last matching row wins.
				for (int i = 0; i < mItems.size(); ++i) {
					CheciDetail cd = mItems.get(i);
					if (depart.equals(cd.mDepart)) {
						mDepartIndex = i;
					}
					if (arrive.equals(cd.mDepart)) {
						mArriveIndex = i;
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Spans the whole list but does not call notifyDataSetChanged, so rows change only on the next
	 * redraw; an empty list gives depart 0, arrive -1, which isIndexCanUse rejects.
	 */
	public void setPositionNoPrice(){
		mDepartIndex = 0;
		mArriveIndex = mItems.size() - 1 ;
	}
	
	public void setShowQujian(boolean show){
	}

	/**
	 * True when the departure row is not after the arrival row, e.g. depart 2 and arrive 6.
	 */
	public boolean isIndexCanUse() {
		if (mDepartIndex <= mArriveIndex) {
			return true;
		} else {
			return false;
		}
	}

	public int getDepartIndex() {
		return mDepartIndex;
	}

	public int getArriveIndex() {
		return mArriveIndex;
	}
	
	private void setTextColor(Views v, int color) {
		v.no.setTextColor(color);
		v.name.setTextColor(color);
		v.daoshi.setTextColor(color);
		v.fashi.setTextColor(color);
		v.tingliu.setTextColor(color);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public CheciDetail getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views views = null;
		// Recycled rows keep their looked-up TextViews in the tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			views = new Views();
			convertView = mLif.inflate(R.layout.huoche_checi_detail_item, null);
			views.no = (TextView) convertView.findViewById(R.id.TextViewNo);
			views.name = (TextView) convertView.findViewById(R.id.TextViewName);
			views.daoshi = (TextView) convertView.findViewById(R.id.TextViewArrivetime);
			views.fashi = (TextView) convertView.findViewById(R.id.TextViewDeparttime);
			views.tingliu = (TextView) convertView.findViewById(R.id.TextViewStayTime);
			views.mRelativeLayoutAll = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_bg);
			convertView.setTag(views);
		} else {
			views = (Views) convertView.getTag();
		}

		CheciDetail cd = mItems.get(position);
		views.no.setText(cd.mNo);
		views.name.setText(cd.mDepart);
		views.daoshi.setText(cd.mArrivetime);
		views.fashi.setText(cd.mDeparttime);
		views.tingliu.setText(cd.mStaytime);
		// A full 30dp row with 7dp side margins, used for every row that should be visible.
		RelativeLayout.LayoutParams	params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, SclTools.dp2px(mApplication, 30.0F));
		params.leftMargin = SclTools.dp2px(mApplication, 7.0F);
		params.rightMargin = SclTools.dp2px(mApplication, 7.0F);
		// With depart 2 and arrive 6, rows 2 and 6 get the green station colour, rows 3 to 5 the
		// range colour, and all others the grey base colour.
		if (isIndexCanUse() && position >= mDepartIndex && position <= mArriveIndex) {
			if (position == mDepartIndex || position == mArriveIndex) {
				setTextColor(views, mStationColor);
			} else {
				setTextColor(views, mStationQujianColor);
			}
			views.mRelativeLayoutAll.setLayoutParams(params);
		} else {
			setTextColor(views, mBaseTextColor);
			if (allStation) {
				views.mRelativeLayoutAll.setLayoutParams(params);
			}else {
				// Rows outside the range are hidden by giving them a height of one pixel.
				views.mRelativeLayoutAll.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
				}
		}
		
		// Both branches set a background because a recycled row may still carry the other
		// drawable.
		if (isShowLastPositionBg && position == (mItems.size() - 1)) {
			convertView.findViewById(R.id.RelativeLayout_bg).setBackgroundResource(R.drawable.huoche_item_bg_down);
		} else {
			convertView.findViewById(R.id.RelativeLayout_bg).setBackgroundResource(R.drawable.huoche_item_bg_mid);
		}

		return convertView;
	}
}
