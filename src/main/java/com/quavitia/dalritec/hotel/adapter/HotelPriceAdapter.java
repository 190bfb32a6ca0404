/*
 * Price list adapter that reuses the brand adapter's rows and adds updateChecked to make the list
 * single-choice.
 */
package com.quavitia.dalritec.hotel.adapter;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.NewLandmark;

/**
 * Single-choice price list headed by a no-limit entry: the brand list's adapter, whose entries a
 * tap also checks by position.
 */
public class HotelPriceAdapter extends HotelBrandAdapter {

	public HotelPriceAdapter(TheApplication app) {
		super(app);
	}

	/**
	 * Checks only the entry at this position (when checked is true), or unchecks it.
	 */
	public void updateChecked(int position, boolean checked) {
		for (int i = 0; i < getCount(); i++) {
			NewLandmark item = (NewLandmark) getItem(i);
			// Checking position 2 unchecks every other entry, while unchecking position 2 leaves
			// the others as they were. Every item must be a NewLandmark, or the cast fails.
			item.setChecked(i == position ? checked : (checked ? false : item.isChecked()));
		}
		notifyDataSetChanged();
	}
}
