/*
 * String key constants for the destination id and name, and for the status, user and destination
 * preference entries.
 */
package com.quavitia.base;

public final class Keys {
	private Keys() {}

	public static final String DESTINATION_ID = "destinationId";
	public static final String DESTINATION_NAME = "destinationName";
	// Preferences
	public static final String PREF_STATUS = "status";
	public static final String PREF_USER = "user";
	public static final String PREF_DESTINATION = "destination";
}
