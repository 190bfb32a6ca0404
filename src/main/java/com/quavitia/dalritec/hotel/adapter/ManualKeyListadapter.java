/*
 * Adapter over a list of plain strings. setItems swaps in a new list, turning null into empty, and
 * clear empties it; both refresh the view. Each row inflates hotel_input_child_item and shows its
 * string in TextViewName.
 */
package com.quavitia.dalritec.hotel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyword box's list: the words typed before (history) or the server's suggestions, one a row.
 */
public class ManualKeyListadapter extends BaseAdapter {

	private List<String> mItems = new ArrayList<String>();
	private LayoutInflater inflater;

	public ManualKeyListadapter(TheApplication app) {
		inflater = LayoutInflater.from(app);
	}

	public void setItems(List<String> items) {
		// The caller's list object itself is kept, so changes the caller makes to it show after
		// the next refresh.
		mItems = items != null ? items : new ArrayList<String>();
		notifyDataSetChanged();
	}

	public void clear() {
		mItems = new ArrayList<String>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position gives null instead of throwing, unlike getView, which indexes
		// directly.
		return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		// A recycled row carries its TextView as the tag, which saves a findViewById on each bind.
		if (convertView == null) {
			// Inflating with a null parent means the layout params in the row's XML root are not
			// applied.
			convertView = inflater.inflate(R.layout.hotel_input_child_item, null);
			name = (TextView) convertView.findViewById(R.id.TextViewName);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(mItems.get(position));
		return convertView;
	}
}
