/*
 * Fade-in animation: the XML constructor relies entirely on AlphaAnimation attributes, while the
 * Context constructor builds an accelerating 0→1 alpha fade that lasts the platform's long
 * animation time.
 */
package com.quavitia.dalritec.huoche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

public class AlphaAnimationSlf extends AlphaAnimation {
	public AlphaAnimationSlf(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphaAnimationSlf(Context context) {
		super(0.0f, 1.0f);
		setDuration(context.getResources().getInteger(
				android.R.integer.config_longAnimTime));
		setInterpolator(new AccelerateInterpolator());
	}
}
