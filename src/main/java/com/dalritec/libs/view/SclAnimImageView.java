/*
 * ImageView that fades a newly assigned bitmap in from transparent to opaque over 800 ms at a
 * steady rate. mBitmap remembers the last bitmap set, and mAlphaAnimation is non-null only while a
 * fade is running. As a result, a new bitmap set during a fade does not restart it.
 */
package com.dalritec.libs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SclAnimImageView extends ImageView {
	private AlphaAnimation mAlphaAnimation = null;
	private Bitmap mBitmap = null;
	
	public SclAnimImageView(Context context) {
		super(context);
	}

	public SclAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SclAnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// fade in only when a different bitmap is set
		if (mBitmap != bm && mAlphaAnimation == null) {
			// Built fresh for each fade; the end listener clears it, so a later change of bitmap
			// can fade again.
			mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			mAlphaAnimation.setDuration(800);
			mAlphaAnimation.setInterpolator(new LinearInterpolator());
			mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing the animation and nulling the field reopens the guard above.
					clearAnimation();
					mAlphaAnimation = null;
				}
			});
			startAnimation(mAlphaAnimation);
		}
		// Recorded after the comparison so that the check always sees the previous bitmap. The
		// comparison is by reference, so a new Bitmap object with the same pixels still fades.
		mBitmap = bm;
	}
}
