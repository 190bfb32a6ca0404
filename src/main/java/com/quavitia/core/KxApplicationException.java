/*
 * A checked exception carrying only a message.
 */
package com.quavitia.core;

/** Told (logged) when an activity or application is not set up the way KxActivity needs. */
public class KxApplicationException extends Exception {
	private static final long serialVersionUID = 1L;

	public KxApplicationException(String message) {
		super(message);
	}
}
