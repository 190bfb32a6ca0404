/*
 * Lists per-day weather rows, each with a date, description, temperature and an icon read from the
 * app's assets. The adapter keeps the AssetManager from the constructor's context and opens
 * data.mImage as an asset path every time a row is bound. clear and setItems change the rows and
 * refresh the list.
 */
package com.quavitia.dalritec.plane.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Weather;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HelpCityWeatherListItemAdapter extends BaseAdapter {
	private LayoutInflater mLif;
	private List<Weather> mItems;
	private AssetManager mAssetManager;

	public static class Views {
		public TextView date;
		public ImageView icon;
		public TextView des;
		public TextView temp;
	}

	public HelpCityWeatherListItemAdapter(Context context) {
		mLif = LayoutInflater.from(context);
		mAssetManager = context.getAssets();
		mItems = new ArrayList<Weather>();
	}

	public void clear() {
		mItems.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Null is ignored so the previous rows stay; a non-null list is kept as given, not copied.
	 */
	public void setItems(List<Weather> data) {
		if (data != null) {
			mItems = data;
			this.notifyDataSetChanged();
		}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views views;
		if (convertView == null) {
			views = new Views();
			convertView = mLif.inflate(
					R.layout.plane_help_city_weather_list_item, null);
			views.date = (TextView) convertView
					.findViewById(R.id.TextViewDate);
			views.icon = (ImageView) convertView
					.findViewById(R.id.ImageViewIcon);
			views.des = (TextView) convertView.findViewById(R.id.TextViewDes);
			views.temp = (TextView) convertView.findViewById(R.id.TextViewTemp);
			convertView.setTag(views);
		} else {
			views = (Views) convertView.getTag();
		}

		Weather data = mItems.get(position);
		views.date.setText(data.mDate);
		views.des.setText(data.mDes);
		views.temp.setText(data.mTemp);
		// A fresh BitmapDrawable is decoded from the asset on each bind. If the file cannot be
		// opened, the stack trace is printed and the row is returned with its text set and its
		// icon left as it was.
		try {
			views.icon.setBackgroundDrawable(new BitmapDrawable(mAssetManager
					.open(data.mImage)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
