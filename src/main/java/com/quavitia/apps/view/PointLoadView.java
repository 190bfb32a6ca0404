/*
 * A ProgressBar with the two standard view constructors, so it can be built in code or from a
 * layout.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The small spinner a train row shows while its tickets left are being fetched. */
public class PointLoadView extends ProgressBar {
	public PointLoadView(Context context) {
		super(context);
	}

	public PointLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
