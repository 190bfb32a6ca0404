/*
 * Keeps the last toast in a static field and cancels it before showing the next, so quick repeated
 * calls replace each other instead of queueing.
 */
package com.quavitia.dalritec.hotel.custom;

import android.content.Context;
import android.widget.Toast;

/** One short toast at a time: a new message replaces the one still showing. */
public class CustomToast {

	private static Toast sToast;

	private CustomToast() {
	}

	public static void show(Context context, String message) {
		if (sToast != null) {
			sToast.cancel();
		}
		// Prefers the application context, so the toast kept in the static field refers to it
		// rather than to the caller.
		sToast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
				message, Toast.LENGTH_SHORT);
		sToast.show();
	}
}
