/*
 * Adapts a list of Bus records to list rows, each showing the name, the depart and arrive pair,
 * the working time and the price. setItems replaces the backing list and clear empties it, and
 * both notify observers so the list redraws. getView inflates a row only when no recycled view is
 * offered, and caches the row's four text views in a Views holder on the view's tag.
 */
package com.quavitia.dalritec.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Bus;

import java.util.ArrayList;

public class BusListItemAdapter extends BaseAdapter
{
	private LayoutInflater mLif;
	private ArrayList<Bus> mItems;
	
	public BusListItemAdapter(Context context)
	{
		mLif = LayoutInflater.from(context);
		mItems = new ArrayList<Bus>();
	}
	
	public void clear()
	{
		mItems.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * A null list is ignored and the current items are kept. Otherwise the passed list itself
	 * becomes the backing list, so the caller's later changes to it appear after the next notify.
	 */
	public void setItems(ArrayList<Bus> list)
	{
		if(null != list)
		{
			mItems = list;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Bus getItem(int position)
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
		Views views = null;
		// Recycled rows already carry their Views holder in the tag, so each inflated row runs its
		// findViewById lookups only once.
		if(null == convertView)
		{
			views = new Views();
			convertView = mLif.inflate(R.layout.plane_help_bus_list_item,null);
			views.name = (TextView)convertView.findViewById(R.id.TextViewName);
			views.departArrive = (TextView)convertView.findViewById(R.id.TextViewDepartArrive);
			views.times = (TextView)convertView.findViewById(R.id.TextViewTimes);
			views.price = (TextView)convertView.findViewById(R.id.TextViewPrice);
			convertView.setTag(views);
		}else
			views = (Views)convertView.getTag();
		
		Bus bus = mItems.get(position);
		views.name.setText(bus.mName);
		// For example, depart A and arrive B are shown as "A-B".
		views.departArrive.setText(bus.mDepart + "-" + bus.mArrive);
		views.times.setText(bus.mWorkingTime);
		views.price.setText(bus.mPrice);
		
		return convertView;
	}
	
	
	public static class Views
	{
		public TextView name;
		public TextView departArrive;
		public TextView times;
		public TextView price;
	}
}
