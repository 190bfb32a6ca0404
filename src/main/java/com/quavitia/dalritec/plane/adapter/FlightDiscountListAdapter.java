/*
 * Lists flight discount entries, each row showing a colored price view, the discount text and a
 * date-with-weekday string. The list is kept in one of two orders: sortType 0 sorts by ascending
 * price, and any other value sorts by ascending date. setItems reapplies the current order, and
 * the sort methods record which order is active and notify the view.
 */
package com.quavitia.dalritec.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.FlightDiscount;
import com.quavitia.dalritec.plane.view.PriceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FlightDiscountListAdapter extends BaseAdapter
{
	private LayoutInflater lif;
	private ArrayList<FlightDiscount> items;
	/**
	 * 0 selects price order and 1 selects date order, and getSortType reports the current value.
	 */
	private int sortType = 0;
	
	public FlightDiscountListAdapter(Context context)
	{
		lif = LayoutInflater.from(context);
		items = new ArrayList<FlightDiscount>();
	}
	
	public int getSortType()
	{
		return sortType;
	}
	
	/**
	 * A null argument keeps the current list but still re-sorts it. Otherwise the passed list
	 * itself is stored and sorted in place.
	 */
	public void setItems(ArrayList<FlightDiscount> is)
	{
		if(null != is)
			items = is;
		sort(sortType);
	}
	
	public void sort(int type)
	{
		sortType = type;
		if(sortType == 0)
			priceSort();
		else
			departTimeSort();
	}
	
	public void priceSort()
	{
		sortType = 0;
		Collections.sort(items, new Comparator<FlightDiscount>()
		{
			@Override
			public int compare(FlightDiscount lhs, FlightDiscount rhs)
			{
				return lhs.getPrice() - rhs.getPrice();
			}
		});
		notifyDataSetChanged();
	}
	
	public void departTimeSort()
	{
		sortType = 1;
		Collections.sort(items, new Comparator<FlightDiscount>()
		{
			@Override
			public int compare(FlightDiscount lhs, FlightDiscount rhs)
			{
				// Both dates are divided by 1000 before subtracting. Entries whose quotients are
				// equal compare as equal and keep their relative order, because Collections.sort
				// is stable.
				return (int)((lhs.mDate / 1000L) - (rhs.mDate / 1000L));
			}
		});
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public FlightDiscount getItem(int position)
	{
		return items.get(position);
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
		if(null == convertView)
		{
			views = new Views();
			convertView = lif.inflate(R.layout.plane_flight_discount_list_item,null);
			convertView.setTag(views);
			
			views.price = (PriceView)convertView.findViewById(R.id.price);
			// Color and size are set once per inflated row, because they do not vary by item.
			views.price.setColor(0xFF0B6AC4);
			views.price.setPriceSize(22);
			views.discount = (TextView)convertView.findViewById(R.id.discount);
			views.date = (TextView)convertView.findViewById(R.id.date);
		}else
			views = (Views)convertView.getTag();
		
		FlightDiscount discount = items.get(position);
		views.price.setPrice(discount.mPrice);
		views.discount.setText(discount.mDis);
		views.date.setText(discount.getDateWeekString());
		
		return convertView;
	}
	
	public static class Views
	{
		public PriceView price;
		public TextView discount;
		public TextView date;
	}
}
