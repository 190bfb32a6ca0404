/*
 * Shows a list of Daishoudian entries, one row each with a name, a distance, an address and a call
 * control, reusing rows through a Views holder kept in each row's tag. Taps on the call control go
 * to a listener supplied from outside, which can read the row position from the control's tag.
 */
package com.quavitia.dalritec.huoche.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.bean.Daishoudian;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class DaishoudianListItemAdapter extends BaseAdapter {

	private List<Daishoudian> mItems;
	private HuocheTheApplication mApplication;
	private LayoutInflater mLif;
	private View.OnClickListener onCallClickListener;

	public DaishoudianListItemAdapter(HuocheTheApplication application) {
		mApplication = application;
		mLif = LayoutInflater.from(mApplication);
		mItems = new ArrayList<Daishoudian>();
	}

	/**
	 * A null list is ignored and the previous items stay; passing the list already held only
	 * triggers a refresh.
	 */
	public void setItems(List<Daishoudian> items) {
		if (items != null) {
			if (mItems != items) {
				mItems = items;
			}
			notifyDataSetChanged();
		}
	}

	public void setCallClickListener(View.OnClickListener onclickListener) {
		onCallClickListener = onclickListener;
	}

	/**
	 * Empties the held list itself, which may be the same list the caller passed to setItems.
	 */
	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Daishoudian getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Views v;
		if (convertView == null) {
			v = new Views();
			convertView = mLif.inflate(R.layout.huoche_daishoudian_list_item, null);

			v.name = (TextView) convertView.findViewById(R.id.TextViewName);
			v.distance = (TextView) convertView.findViewById(R.id.TextViewDistance);
			v.address = (TextView) convertView.findViewById(R.id.TextViewAddress);
			v.call = (TextView) convertView.findViewById(R.id.ImageCall);

			convertView.setTag(v);
		} else {
			v = (Views) convertView.getTag();
		}

		Daishoudian item = mItems.get(position);
		v.name.setText(item.mName);
		// A positive mDistance is multiplied by 1000 and truncated to an int, so 1.2345 shows
		// "1234"; zero or less shows nothing.
		v.distance.setText((item.mDistance > 0) ? "" + (int) (item.mDistance * 1000) : "");

		// 地址
		if (Tools.isEmpty(item.mAddress)) {
			// The address line is removed from the layout when empty, so the row shrinks instead
			// of leaving a blank line.
			v.address.setVisibility(View.GONE);
		} else {
			v.address.setVisibility(View.VISIBLE);
			v.address.setText(item.mAddress);
		}

		// 电话
		if (Tools.isEmpty(item.mPhone)) {
			v.call.setVisibility(View.GONE);
		} else {
			v.call.setVisibility(View.VISIBLE);
		}
		
		// The position tag lets the shared listener find the tapped entry, for example through
		// getItem.
		v.call.setTag(position);
		// The listener is set only when one exists, so a recycled row keeps any listener it had
		// before.
		if (onCallClickListener != null) {
			v.call.setOnClickListener(onCallClickListener);
		}
		// Button_non gets a listener whose onClick does nothing.
		convertView.findViewById(R.id.Button_non).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	public static class Views {
		public TextView name;
		public TextView distance;
		public TextView address;
		public TextView call;
	}

}
