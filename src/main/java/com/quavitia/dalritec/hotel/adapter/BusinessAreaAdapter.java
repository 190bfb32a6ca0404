/*
 * Shows a single-choice list of area options for a filter, each row a title plus a tick for the
 * selected entry. setItems adopts the caller's list, puts a "不限" entry first and flags the entries
 * whose title equals the given one. getView then draws each row from those flags, reusing rows
 * through the ViewHolder tag.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.AreaPosInfo;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

public class BusinessAreaAdapter extends BaseAdapter {
	
	private TheApplication mApplication;
	private List<AreaPosInfo> landmark;
	private LayoutInflater inFlater;
	
	
	public BusinessAreaAdapter(TheApplication app) {
		mApplication = app;
		landmark = new ArrayList<AreaPosInfo>();
		inFlater = LayoutInflater.from(mApplication);
	}
	
	/**
	 * The list is taken by reference, not copied, so the inserted head entry and the check flags
	 * also change the caller's list. A null list leaves the adapter unchanged and sends no
	 * refresh.
	 */
	public void setItems(List<AreaPosInfo> mPowerAreaList, String title) {
		if(mPowerAreaList != null){
			if (landmark != null) {
				landmark = mPowerAreaList;
			}
			// The "不限" (no limit) entry always heads the list
			if (landmark.isEmpty() || !landmark.get(0).getTitle().equals("不限")) {
				landmark.add(0, new AreaPosInfo("不限", "", "", ""));
			}
			if (landmark != null && landmark.size() > 0) {
				// Each entry's flag is set, not just the match's, so a tick from an earlier call
				// is cleared. For example, title "不限" ticks the head entry, and a title matching
				// nothing leaves every row unticked.
				for (int i = 0; i < landmark.size(); i++) {
					if (landmark.get(i).getTitle().equals(title)) {
						landmark.get(i).setCheck(true);
					} else {
						landmark.get(i).setCheck(false);
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	

	@Override
	public int getCount() {
		return landmark.size();
	}

	@Override
	public Object getItem(int position) {
		return landmark.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// views are cached in the tag; recycled rows skip the lookups.
		if(convertView == null) {
			convertView = inFlater.inflate(R.layout.hotel_list_guolv_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mName = (TextView)convertView.findViewById(R.id.listnameitm);
			mViewHolder.mBox = (ImageView)convertView.findViewById(R.id.list_select);
			
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		if (!SclTools.isEmpty(landmark.get(position).getTitle())) {
			mViewHolder.mName.setText(landmark.get(position).getTitle());
		}
		if (landmark.get(position).isCheck()) {
			mViewHolder.mBox.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the tick's space in the row layout whether or not
			// the entry is selected.
			mViewHolder.mBox.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	
	static class ViewHolder {
		ImageView mBox;
		TextView mName;
	}
}
