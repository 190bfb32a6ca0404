/*
 * Reuses the search form's date picker and changes only the broadcast action, so only receivers of
 * SelectDateBroadcast get these dates.
 */
package com.quavitia.hotel;

/** The hotel detail's date picker: the search form's, with the dates sent to the detail's model. */
public class HotelDetailSelectDateActivity extends HotelSelectDateActivity {
	public static final String SelectDateBroadcast = "HotelDetailSelectDateActivity.SelectDateBroadcast";

	@Override
	protected String getBroadcastAction() {
		return SelectDateBroadcast;
	}
}
