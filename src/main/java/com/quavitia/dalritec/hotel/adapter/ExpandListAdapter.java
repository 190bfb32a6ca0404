/*
 * Feeds a two-level expandable list where each group is a landmark and its children are area
 * entries that may be ticked. setItems swaps in the caller's group list and refreshes. Group and
 * child views are built from that list by position, with holder objects stored as view tags so
 * recycled rows avoid repeated lookups. Group arrows read the expanded state from the
 * ExpandableListView given to the constructor, so the adapter must be paired with that same view.
 * Child tick state comes from each AreaPosInfo's check flag, which this adapter reads but does not
 * set.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.AreaPosInfo;
import com.quavitia.dalritec.hotel.bean.Landmark;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpandListAdapter extends BaseExpandableListAdapter{
	
	private TheApplication mApplication;
	/**
	 * Used to ask which groups are expanded when drawing the group arrow.
	 */
	private ExpandableListView mExpandableListView;
	private List<Landmark> mListData;
	
	private LayoutInflater inflater;
	/**
	 * Both arrow drawables are loaded once in the constructor and shared by every group row,
	 * rather than fetched on each bind.
	 */
	private Drawable mBDown;
	private Drawable mBUp;
	
	/**
	 * 参数实例化
	 * @param app
	 */
	public ExpandListAdapter(TheApplication app, ExpandableListView elv) {
		mApplication = app;
		mExpandableListView = elv;
		mListData = new ArrayList<Landmark>();
		inflater = LayoutInflater.from(mApplication);
		mBDown = mApplication.getResources().getDrawable(R.drawable.hotel_bookroom_down);
		mBUp = mApplication.getResources().getDrawable(R.drawable.hotel_bookroom_up);
	}

	@Override
	public int getGroupCount() {
		return mListData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group's area list must be non-null, and this count must match what getChild and
		// getChildView index into.
		return mListData.get(groupPosition).getAreaList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mListData.get(groupPosition).getAreaList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups because only the child position is returned; hasStableIds
		// returning false tells the list these ids may change when the data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder mGroupViewHolder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.hotel_subway_group_item, null);
			mGroupViewHolder = new GroupViewHolder();
			mGroupViewHolder.mGroupName = (TextView)convertView.findViewById(R.id.group_text);
			mGroupViewHolder.mGroupView = (ImageView)convertView.findViewById(R.id.arrow_pic);
			
			convertView.setTag(mGroupViewHolder);
		}else {
			mGroupViewHolder = (GroupViewHolder)convertView.getTag();
		}
		Landmark mLandmark = mListData.get(groupPosition);
		if (mLandmark != null && !SclTools.isEmpty(mLandmark.getName())) {
			mGroupViewHolder.mGroupName.setText(mLandmark.getName());
		}
		// The state comes from the list view rather than the isExpanded argument. An expanded
		// group shows the down arrow and a collapsed one the up arrow.
		if (mExpandableListView.isGroupExpanded(groupPosition)) {
			mGroupViewHolder.mGroupView.setImageDrawable(mBDown);
		}else {
			mGroupViewHolder.mGroupView.setImageDrawable(mBUp);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder mChildViewHolder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.hotel_subway_child_item, null);
			mChildViewHolder = new ChildViewHolder();
			mChildViewHolder.mChildName = (TextView)convertView.findViewById(R.id.listnameitm);
			mChildViewHolder.mCheckBox = (ImageView)convertView.findViewById(R.id.list_select);
			
			convertView.setTag(mChildViewHolder);
		}else {
			mChildViewHolder = (ChildViewHolder)convertView.getTag();
		}
		AreaPosInfo mAreaPosInfo = mListData.get(groupPosition).getAreaList().get(childPosition);
		if (mAreaPosInfo != null && !SclTools.isEmpty(mAreaPosInfo.getTitle())) {
			mChildViewHolder.mChildName.setText(mAreaPosInfo.getTitle());
		}
		// INVISIBLE keeps the tick's space, so child titles line up whether or not they are
		// ticked.
		if (mAreaPosInfo.isCheck()) {
			mChildViewHolder.mCheckBox.setVisibility(View.VISIBLE);
		}else {
			mChildViewHolder.mCheckBox.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * The list is held by reference, so later edits to it show after the next refresh. A null list
	 * is ignored and no refresh is sent.
	 */
	public void setItems(List<Landmark> mList, Serializable selectedArea) {
		if(mList != null){
			if (mListData != null) {
				mListData = mList;
			}
			notifyDataSetChanged();
		}
	}
	
	static class GroupViewHolder {
		TextView mGroupName;
		ImageView mGroupView;
	}
	static class ChildViewHolder {
		TextView mChildName;
		ImageView mCheckBox;
	}

}
