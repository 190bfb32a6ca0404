/*
 * Shows a train's stops from one of two sources: the detail model's timetable when a model was
 * given, otherwise the list set through setItmes. All four texts in a row take one colour, grey
 * for type 0 and green for any other type.
 */
package com.quavitia.huoche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.huoche.HuocheDetailActModel;
import com.quavitia.model.huoche.bean.HuocheTimetable;

import java.util.ArrayList;
import java.util.List;

/**
 * The stops of a train (the detail model's timetable, or the stops handed in); the traveller's two
 * stations stand out.
 */
public class HuocheDetailTimetableAdapter extends BaseAdapter {
	private final Context context;
	private final HuocheDetailActModel model;
	private List<HuocheTimetable> items = new ArrayList<HuocheTimetable>();

	public HuocheDetailTimetableAdapter(Context context, HuocheDetailActModel model) {
		this.context = context;
		this.model = model;
	}

	/** An adapter over stops that the caller hands in with setItmes. */
	public HuocheDetailTimetableAdapter(Context context) {
		this(context, null);
	}

	public void setItmes(List<HuocheTimetable> timetables) {
		// Null becomes an empty list; otherwise the caller's list is kept, not copied.
		items = timetables == null ? new ArrayList<HuocheTimetable>() : timetables;
		notifyDataSetChanged();
	}

	private List<HuocheTimetable> list() {
		// When there is a model, setItmes does not change what is shown. The model's list is read
		// again on every call, so its changes appear when the list redraws.
		return model != null ? model.getTimetables() : items;
	}

	@Override
	public int getCount() {
		return list().size();
	}

	@Override
	public HuocheTimetable getItem(int position) {
		return list().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.view_huoche_detail_timetable_item, null);
		HuocheTimetable t = getItem(position);
		// Every row sets all its colours, so a recycled row never keeps an earlier stop's colour.
		int color = t.getType() == 0 ? 0xff666666 : 0xff2aa274;
		TextView v = (TextView) convertView.findViewById(R.id.name);
		v.setText(t.getDepart());
		v.setTextColor(color);
		v = (TextView) convertView.findViewById(R.id.arrive_time);
		v.setText(t.getArrivetime());
		v.setTextColor(color);
		v = (TextView) convertView.findViewById(R.id.depart_time);
		v.setText(t.getDeparttime());
		v.setTextColor(color);
		v = (TextView) convertView.findViewById(R.id.time);
		v.setText(t.getStaytime());
		v.setTextColor(color);
		return convertView;
	}
}
