/*
 * A ViewPager subclass with no behaviour of its own, usable from code or layouts under this class
 * name.
 */
package com.quavitia.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The core's pager: the support library's ViewPager under the name its callers use. */
public class DalritecViewPager extends ViewPager {
	public DalritecViewPager(Context context) {
		super(context);
	}

	public DalritecViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
