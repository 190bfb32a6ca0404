/*
 * Builds a flat row list from the model on each update and draws each row by its kind: title rows
 * are grey bands, and city rows take taps. getTitlePosition lets the letter strip jump to a
 * section by finding that section's title row.
 */
package com.quavitia.huoche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.model.huoche.HuocheSelectCityActModel;
import com.quavitia.model.huoche.HuocheSelectCityActModel.City;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The city picker's list: the located city and the hot cities first, then all cities under a title
 * row for each first letter. A tap on a city tells the listener.
 */
public class HuocheSelectCityAdapter extends BaseAdapter {
	public interface SelectCityAdapterListener {
		void onSelectedCity(String city);
	}

	private final Context context;
	private final SelectCityAdapterListener listener;
	/** Rows: a String is a title row, a City a city row. */
	private final ArrayList<Object> rows = new ArrayList<Object>();

	public HuocheSelectCityAdapter(Context context, SelectCityAdapterListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void update(HuocheSelectCityActModel model) {
		rows.clear();
		// The model's located name must not be null; an empty name leaves out the current-city
		// section.
		if (model.getFindCityName().length() > 0) {
			rows.add("当前城市");
			rows.add(model.getFindCityName());
		}
		ArrayList<City> all = new ArrayList<City>(model.getCities());
		boolean hot = false;
		// Hot cities keep the model's order, and each one appears again under its letter.
		for (City c : all) {
			if (c.hot) {
				if (!hot)
					rows.add("热门城市");
				hot = true;
				rows.add(c);
			}
		}
		// Sorting the copy leaves the model's list untouched. A title row is added each time a
		// city's getKey differs from the city before it.
		Collections.sort(all, (a, b) -> a.pinyin.compareTo(b.pinyin));
		String key = null;
		for (City c : all) {
			if (!c.getKey().equals(key)) {
				key = c.getKey();
				rows.add(key);
			}
			rows.add(c);
		}
		notifyDataSetChanged();
	}

	/** The row of a letter's title, -1 when no city starts with it. */
	public int getTitlePosition(String key) {
		return rows.indexOf(key);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row acts as a list item for clicks; city rows handle taps through their own listener.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = new TextView(context);
		Object row = rows.get(position);
		float d = context.getResources().getDisplayMetrics().density;
		// The located city is a String like the titles, so it is told apart by coming right after
		// the 当前城市 title.
		if (row instanceof City || (position > 0 && "当前城市".equals(rows.get(position - 1)))) {
			final String city = row instanceof City ? ((City) row).name : (String) row;
			v.setText(city);
			v.setTextColor(0xff333333);
			v.setPadding((int) (16 * d), (int) (12 * d), 0, (int) (12 * d));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onSelectedCity(city);
				}
			});
		} else {
			v.setText((String) row);
			v.setTextColor(0xff888888);
			v.setBackgroundColor(0xffeeeeee);
			v.setPadding((int) (16 * d), (int) (4 * d), 0, (int) (4 * d));
		}
		return v;
	}
}
