/*
 * Feeds a list one Button per menu label, loaded once from resources. A single shared click
 * listener tells the items apart by the label stored as each button's tag.
 */
package com.quavitia.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.quavitia.dalritec.huoche.R;

/**
 * The hotel home's menu: one button for each entry of R.array.hotel_main_menu_items, tagged with
 * its label, which the click listener reads.
 */
public class HotelMainMenuAdapter extends BaseAdapter {
	private final Context context;
	private final String[] items;
	private View.OnClickListener onClickListener;

	public HotelMainMenuAdapter(Context context) {
		this.context = context;
		items = context.getResources().getStringArray(R.array.hotel_main_menu_items);
	}

	public void setOnClickListener(View.OnClickListener l) {
		onClickListener = l;
		// Refreshing makes the list rebind its visible buttons, so they get the new listener.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a Button; otherwise a new one is inflated
		// without a parent.
		Button b = convertView instanceof Button ? (Button) convertView
				: (Button) View.inflate(context, R.layout.item_hotel_main_menu, null);
		b.setText(items[position]);
		b.setTag(items[position]);
		b.setOnClickListener(onClickListener);
		return b;
	}
}
