/*
 * Subclass of HotelPriceAdapter that adds nothing, so it is single-choice through updateChecked in
 * the same way.
 */
package com.quavitia.dalritec.hotel.adapter;

import com.quavitia.dalritec.hotel.TheApplication;

/**
 * Single-choice list of a filter (grade or facility) headed by a no-limit entry: the same list as
 * the price chooser's.
 */
public class PriceListGuoLvAdapter extends HotelPriceAdapter {

	public PriceListGuoLvAdapter(TheApplication app) {
		super(app);
	}
}
