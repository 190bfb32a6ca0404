/*
 * Callbacks from SclLocationModel for the start of a search, a position fix, an address lookup,
 * and failure of either.
 */
package com.dalritec.libs.util;

import android.location.Address;
import android.location.Location;

public interface SclLocationListener {
	public void onStart();
	public void findLocation(Location location);
	public void findLocationFaild();
	public void findLocationAddress(Address address);
	public void findLocationAddressFaild();
}
