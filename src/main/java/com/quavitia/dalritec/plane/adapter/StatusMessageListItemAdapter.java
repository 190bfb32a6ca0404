/*
 * Feeds a list view the status messages of one flight. Each row shows the date and time joined by
 * a space above the message text. setItems replaces the list and refreshes the view. Row views are
 * reused, with their text fields kept in a tag so each row looks them up once.
 */
package com.quavitia.dalritec.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.FlightStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a followed flight's status messages: date and time, then the message.
 */
public class StatusMessageListItemAdapter extends BaseAdapter {
	private LayoutInflater mLif;
	/**
	 * Starts empty so getCount works before setItems is called.
	 */
	private List<FlightStatus.Message> mItems;

	/**
	 * Holder stored as the row's tag to avoid repeated findViewById calls.
	 */
	public static class Views {
		public TextView date;
		public TextView content;
	}

	public StatusMessageListItemAdapter(Context context) {
		mLif = LayoutInflater.from(context);
		mItems = new ArrayList<FlightStatus.Message>();
	}

	/**
	 * A null list is ignored and the old rows stay; a non-null list is kept as given, so later
	 * changes to it show after the next refresh.
	 */
	public void setItems(List<FlightStatus.Message> datas) {
		if (datas != null) {
			mItems = datas;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public FlightStatus.Message getItem(int position) {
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
			// Inflated with no parent, so the row takes no layout params from the list.
			convertView = mLif.inflate(R.layout.plane_status_message_list_item, null);
			views.date = (TextView) convertView.findViewById(R.id.TextViewDate);
			views.content = (TextView) convertView.findViewById(R.id.TextViewContent);
			convertView.setTag(views);
		} else {
			views = (Views) convertView.getTag();
		}
		FlightStatus.Message data = mItems.get(position);
		// Example: date "2-14" and time "08:30" show as "2-14 08:30".
		views.date.setText(data.date + " " + data.time);
		views.content.setText(data.content);
		return convertView;
	}
}
