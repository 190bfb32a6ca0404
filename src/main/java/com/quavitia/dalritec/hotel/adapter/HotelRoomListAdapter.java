/*
 * Lists Room objects as rows of hotel_room_list_item, showing each room's name and its price after
 * a yuan sign. The caller's list replaces the adapter's through setItems, and getView reuses rows
 * through the Views holder.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.Room;
import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;
import java.util.List;

public class HotelRoomListAdapter extends BaseAdapter
{
	private TheApplication mApplication;
	private List<Room> mItems;
	private LayoutInflater mLif;
	
	public HotelRoomListAdapter(TheApplication application)
	{
		mApplication = application;
		mLif = LayoutInflater.from(mApplication);
		mItems = new ArrayList<Room>();
	}
	
	/**
	 * A null list is ignored with no redraw, and a non-null one is kept as the same list object
	 * the caller passed.
	 */
	public void setItems(List<Room> items)
	{
		if (items != null)
		{
			if (mItems != items)
			{
				mItems = items;
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Room getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Views views;
		if (convertView == null)
		{
			views = new Views();
			convertView = mLif.inflate(R.layout.hotel_room_list_item, null);
			views.name = (TextView) convertView.findViewById(R.id.TextViewName);
			views.price = (TextView) convertView.findViewById(R.id.TextViewPrice);
			convertView.setTag(views);
		}
		else
		{
			views = (Views) convertView.getTag();
		}
		
		Room hr = mItems.get(position);
		views.name.setText(hr.mName);
		// mPrice is added after the "￥" sign as it is, with no formatting.
		views.price.setText("￥" + hr.mPrice);
		
		return convertView;
	}
	
	public static class Views
	{
		public TextView name;
		public TextView price;
	}
}
