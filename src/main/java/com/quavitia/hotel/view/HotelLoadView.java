/*
 * Opens the train pages' loading box with the given message for the hotel pages and adds nothing
 * of its own.
 */
package com.quavitia.hotel.view;

import android.content.Context;

import com.quavitia.huoche.view.HuocheLoadView;

/** The hotel pages' loading box: the same box as the train pages' (spinner, message, close). */
public class HotelLoadView extends HuocheLoadView {
	public HotelLoadView(Context context, String message) {
		super(context, message);
	}
}
