/*
 * Finishes a two-stage flip between a list view and a relative layout. When the first half of a
 * rotation ends, it posts a SwapViews task to the container, which switches visibility and starts
 * the second half. A position above -1 reveals the list while turning from 270 to 360 degrees. -1
 * or less reveals the layout while turning from 90 back to 0.
 */
package com.quavitia.dalritec.hotel.bean.ditu;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class DisplayNextView implements Animation.AnimationListener {
	private int mPosition;
	private ViewGroup mContainer;
	private ListView mListViewMapShow;
	private RelativeLayout mShowMapListRL;
	public DisplayNextView(int position, ViewGroup container, ListView listViewMapShow, RelativeLayout showMapListRL) {
		mPosition = position;
		mContainer = container;
		mListViewMapShow = listViewMapShow;
		mShowMapListRL = showMapListRL;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posted to the container's message queue so the swap runs later rather than inside this
		// animation callback.
		mContainer.post(new SwapViews(mPosition));
		mContainer.setAnimationCacheEnabled(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	private final class SwapViews implements Runnable {
		private int mPosition;
		
		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			// The pivot is the container's centre, read when the task runs, so it reflects the
			// current size.
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			if (mPosition > -1) {
				mShowMapListRL.setVisibility(View.GONE);
				mListViewMapShow.setVisibility(View.VISIBLE);
				mListViewMapShow.requestFocus();

				rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
			} else {
				mListViewMapShow.setVisibility(View.GONE);
				mShowMapListRL.setVisibility(View.VISIBLE);
				mShowMapListRL.requestFocus();

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}
}
