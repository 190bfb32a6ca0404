/*
 * Gives the plane package's PriceView a name in this package, passing both constructors through
 * unchanged so it can be made in code or inflated from layout XML.
 */
package com.quavitia.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavitia.dalritec.plane.view.PriceView;

/** The core's price view: the plane part's PriceView ("¥" and the number) under this name. */
public class KxPriceView extends PriceView {
	public KxPriceView(Context context) {
		super(context);
	}

	public KxPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
