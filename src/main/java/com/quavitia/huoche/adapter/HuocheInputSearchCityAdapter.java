/*
 * Shows the model's search results as plain text rows and passes a tapped city's name to the same
 * listener that the full city list uses.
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

/** The cities matching what is typed into the picker's search box; a tap picks one. */
public class HuocheInputSearchCityAdapter extends BaseAdapter {
	private final Context context;
	private final HuocheSelectCityAdapter.SelectCityAdapterListener listener;
	private ArrayList<City> cities = new ArrayList<City>();

	public HuocheInputSearchCityAdapter(Context context, HuocheSelectCityAdapter.SelectCityAdapterListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void update(HuocheSelectCityActModel model) {
		// The list is copied, so the rows change only at the next update, not when the model's
		// list changes.
		cities = new ArrayList<City>(model.getSearchedCities());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public City getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is made every time; convertView is not reused.
		TextView v = new TextView(context);
		final City c = cities.get(position);
		float d = context.getResources().getDisplayMetrics().density;
		v.setText(c.name + "  " + c.pinyin);
		v.setTextColor(0xff333333);
		// Padding is in dp: at density 2, 16 dp is 32 px.
		v.setPadding((int) (16 * d), (int) (12 * d), 0, (int) (12 * d));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is called with no null check, so one must be given.
				listener.onSelectedCity(c.name);
			}
		});
		return v;
	}
}
