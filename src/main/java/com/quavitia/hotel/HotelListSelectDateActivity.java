/*
 * The same picker as the search form's; it differs only in the action its chosen dates are
 * broadcast under.
 */
package com.quavitia.hotel;

/** The hotel list's date picker: the search form's, with the dates sent to the list's model. */
public class HotelListSelectDateActivity extends HotelSelectDateActivity {
	public static final String SelectDateBroadcast = "HotelListSelectDateActivity.SelectDateBroadcast";

	@Override
	protected String getBroadcastAction() {
		return SelectDateBroadcast;
	}
}
