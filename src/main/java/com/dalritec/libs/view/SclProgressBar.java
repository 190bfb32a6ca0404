/*
 * ImageView that spins its image around its centre without end, using a RotateAnimation. The
 * starting image is loaded from the asset progress_bar.png. Each setter replaces the image or the
 * duration and then stops any spin, so start() must be called again. start() does nothing while a
 * spin is already running, and stop() does nothing when none is.
 */
package com.dalritec.libs.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SclProgressBar extends ImageView {
	protected ImageView mImageView;
	protected RotateAnimation mRotateAnimation = null;
	/**
	 * Length of one full turn in milliseconds. It is read only when start() builds the animation,
	 * which is why setDuration stops the current one.
	 */
	protected long mDuration = 800;
	
	public SclProgressBar(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setBackgroundColor(Color.TRANSPARENT);
        setInitImage(context);
	}

	public SclProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        setBackgroundColor(Color.TRANSPARENT);
        setInitImage(context);
	}
	
	/**
	 * If the asset is missing, the IOException is logged and the view keeps no image. If decoding
	 * returns null, the current image is kept. The stream is closed after decoding.
	 */
	private void setInitImage(Context context) {
		AssetManager am = context.getAssets();
		if (am != null) {
			InputStream is = null;
			try {
				is = am.open("progress_bar.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				Bitmap bl = BitmapFactory.decodeStream(is);
				if (bl != null) setImageBitmap(bl);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
	}
	
	public SclProgressBar(Context context, AttributeSet attrs) {
		// Delegates with defStyle 0; that constructor already sets the scale type, the transparent
		// background and the starting image.
		this(context, attrs, 0);
		setScaleType(ScaleType.FIT_CENTER);
        setBackgroundColor(Color.TRANSPARENT);
        setInitImage(context);
	}
	
	public void setRotateResourcesId(int resId) {
		setImageResource(resId); stop();
	}
	
	public void setRotateDrawable(Drawable drawable) {
		setImageDrawable(drawable); stop();
	}
	
	public void setRotateBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap); stop();
	}
	
	public void setDuration(long duration) {
		mDuration = duration; stop();
	}
	
	public void start() {
		// The null check makes repeated calls a no-op while spinning.
		if (mRotateAnimation == null) {
			// Pivots at half the view's own width and height. For example, a 48×48 view turns
			// about (24, 24), from 0 to 360 degrees each cycle.
			mRotateAnimation = new RotateAnimation(0.0f, 360.0f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setInterpolator(new LinearInterpolator());
			mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
			mRotateAnimation.setDuration(mDuration);
			// The timer starts on the first drawn frame, not at the moment of this call.
			mRotateAnimation.setStartTime(RotateAnimation.START_ON_FIRST_FRAME);
			startAnimation(mRotateAnimation);
		}
	}
	
	public void stop() {
		if (mRotateAnimation != null) {
			// Nulling the field lets the next start() build a new animation that uses the current
			// mDuration.
			clearAnimation(); mRotateAnimation = null;
		}
	}
}
