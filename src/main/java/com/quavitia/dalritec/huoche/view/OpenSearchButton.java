/*
 * A Button that animates its own width by posting layout changes from a background thread.
 * Scale-in shrinks it from full screen width toward a narrower minimum, and scale-out grows it
 * back, 2 px per step about every 4 ms. The two share currWidth and the animationing flag. While
 * one animation runs, another call is ignored, and scale-out resumes from the width scale-in left.
 */
package com.quavitia.dalritec.huoche.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.huoche.util.Tools;

public class OpenSearchButton extends Button {
	private int currWidth = 0;
	private boolean animationing;
	private RelativeLayout mRlForAnimation;

	public OpenSearchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OpenSearchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public OpenSearchButton(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		animationing = false;
	}

	public void setRelativeLayoutForAnimation(RelativeLayout r, int height) {

	}

	/**
	 * Shrinks from the screen width to minWidth, which is the screen width minus
	 * Tools.dp2px(activity, 50). The posted step that finds currWidth at or below minWidth clears
	 * animationing, which ends the worker loop, and complete is then posted after the queued
	 * steps. For example, a 1080 px screen with dp2px giving 150 steps through 1080, 1078 and so
	 * on down to 930.
	 */
	public void startScaleInAnimation(Activity activity, final Runnable complete) {
		if (!animationing) {
			animationing = true;
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			currWidth = dm.widthPixels;
			final int minWidth = dm.widthPixels
					- Tools.dp2px(activity, 50);
			final int height = Tools.dp2px(activity, 60);
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (animationing) {
						post(new Runnable() {

							@Override
							public void run() {
								if (currWidth <= minWidth) {
									animationing = false;
								}
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										currWidth, height);
								if (mRlForAnimation != null) {
									params.addRule(
											mRlForAnimation.getId(),
											2);
								}
								setLayoutParams(params);
								currWidth = currWidth - 2;

							}
						});
						try {
							Thread.sleep(4);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Posted to the UI thread, after the queued width steps.
					if (complete != null) {
						post(complete);
					}

				}

			}).start();
		}
	}

	/**
	 * Grows from whatever currWidth holds up to the screen width in the same 2 px steps, starting
	 * from 0 if no scale-in has run.
	 */
	public void startScaleOutAnimation(Activity activity,
			final Runnable complete) {
		if (!animationing) {
			animationing = true;
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			final int maxWidth = dm.widthPixels;
			final int height = Tools.dp2px(activity, 60);
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (animationing) {
						post(new Runnable() {

							@Override
							public void run() {
								if (currWidth >= maxWidth) {
									animationing = false;
								}
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										currWidth, height);
								if (mRlForAnimation != null) {
									params.addRule(
											mRlForAnimation.getId(),
											2);
								}
								setLayoutParams(params);
								currWidth = currWidth + 2;

							}
						});
						try {
							Thread.sleep(4);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (complete != null) {
						post(complete);
					}

				}

			}).start();
		}
	}
}
