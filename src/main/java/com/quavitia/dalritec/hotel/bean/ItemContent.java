/*
 * Plain holder pairing a title string with a bitmap icon.
 */
package com.quavitia.dalritec.hotel.bean;

import android.graphics.Bitmap;

public class ItemContent {
	public String titel;
	public Bitmap icon;
}
