/*
 * Supplies list rows for a collection of Weather items. Each row is inflated once, and its child
 * views are cached in a Views holder stored as the row's tag. When a row is reused, only the icon
 * and texts are refilled from the item at that position. The list starts empty and is replaced as
 * a whole by setItems.
 */
package com.quavitia.dalritec.huoche.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.bean.Weather;

import java.util.ArrayList;
import java.util.List;

public class WeatherItemAdapter extends BaseAdapter {

	private HuocheTheApplication mApplication;
	private List<Weather> mItems;
	private LayoutInflater mLif;

	public WeatherItemAdapter(HuocheTheApplication application) {
		mApplication = application;
		mItems = new ArrayList<Weather>();
		mLif = LayoutInflater.from(application);
	}

	/**
	 * Stores the given list by reference without calling notifyDataSetChanged, so the caller must
	 * refresh the list view itself. A null list is stored as is, and later calls to getCount would
	 * then throw.
	 */
	public void setItems(List<Weather> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Weather getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not stay with the same item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views views;
		// A recycled row already carries its Views holder in its tag, so findViewById runs only
		// when a row is first inflated.
		if (null == convertView) {
			views = new Views();

			convertView = mLif.inflate(R.layout.huoche_weather_list_item, null);

			views.icon = (ImageView) convertView.findViewById(R.id.imageView_image);
			views.week = (TextView) convertView.findViewById(R.id.textView_week);
			views.date = (TextView) convertView.findViewById(R.id.textView_date);
			views.temp = (TextView) convertView.findViewById(R.id.textView_temp);
			views.des = (TextView) convertView.findViewById(R.id.textView_des);

			convertView.setTag(views);
		} else
			views = (Views) convertView.getTag();

		Weather w = mItems.get(position);
		// getBitMap is called for its side effect of filling w.bit, which the next line reads, so
		// this call must come first.
		w.getBitMap(w.mImageName, mApplication);
		views.icon.setImageBitmap(w.bit);
		views.week.setText(w.mWeek);
		views.date.setText(w.mDate);
		views.temp.setText(w.mtemp);
		views.des.setText(w.mWeatherDes);

		return convertView;
	}

	/**
	 * Caches the row's child views so that binding a recycled row needs no view lookups.
	 */
	public static class Views {
		public ImageView icon;
		public TextView week, date, temp, des;
	}
}
