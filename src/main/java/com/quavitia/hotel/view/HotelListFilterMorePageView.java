/*
 * Builds one filter section from a title and its labels and keeps the chosen choices as indexes
 * into labels. choose changes that set, updateItems marks each choice view selected to match, and
 * getSelectedIndexes hands the set back.
 */
package com.quavitia.hotel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

import java.util.HashSet;
import java.util.Set;

/**
 * One section of the hotel list's "more" filter page: a title and its choices, one or several of
 * which can be chosen (a second tap on a chosen one unchooses it when several may be chosen).
 */
public class HotelListFilterMorePageView extends LinearLayout {
	private final boolean multi;
	/**
	 * Indexes of the chosen labels. It is filled from the set passed in, so taps do not change the
	 * caller's set.
	 */
	private final Set<Integer> selected = new HashSet<Integer>();
	private final LinearLayout items;

	public HotelListFilterMorePageView(Context context, String title, String[] labels, boolean multi,
			Set<Integer> selected) {
		super(context);
		this.multi = multi;
		if (selected != null)
			this.selected.addAll(selected);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_hotel_list_filter_more_page, this, true);
		((TextView) findViewById(R.id.filter_more_page_title)).setText(title);
		items = (LinearLayout) findViewById(R.id.filter_more_page_items);
		for (int i = 0; i < labels.length; i++) {
			TextView t = (TextView) LayoutInflater.from(context).inflate(R.layout.item_hotel_list_filter_choice, items, false);
			t.setText(labels[i]);
			final int index = i;
			t.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					choose(index);
				}
			});
			items.addView(t);
		}
		// Marks the rows chosen at start; an index outside the labels marks nothing.
		updateItems();
	}

	private void choose(int index) {
		if (multi) {
			// remove returns false when the index was not chosen, so one call tells a tap that
			// unchooses from a tap that chooses.
			if (!selected.remove(index))
				selected.add(index);
		} else {
			// In single mode a second tap on the chosen one keeps it chosen.
			selected.clear();
			selected.add(index);
		}
		updateItems();
	}

	private void updateItems() {
		for (int i = 0; i < items.getChildCount(); i++)
			items.getChildAt(i).setSelected(selected.contains(i));
	}

	public Set<Integer> getSelectedIndexes() {
		// Returns the live set, not a copy, so later taps change what the caller holds.
		return selected;
	}
}
