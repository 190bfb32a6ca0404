/*
 * Spins an image as a busy indicator. Each constructor loads progress_bar.png from the app's
 * assets as the default picture, and start rotates the view endlessly about its center. Swapping
 * the image or the duration calls stop, so a caller must call start again to spin with the new
 * settings.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SclProgressBar extends ImageView {
	protected ImageView mImageView = null;
	protected RotateAnimation mRotateAnimation = null;
	protected long mDuration = 1000;

	public SclProgressBar(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setBackgroundColor(Color.TRANSPARENT);
		setInitImage(context);
	}
	/**
	 * A failed open only prints the stack trace and leaves the image unset. A stream that cannot
	 * be decoded leaves the current image in place, and an opened stream is closed either way.
	 */
	private void setInitImage( Context context ){
		AssetManager assetManager = context.getAssets();
		if( assetManager != null ){
			InputStream inputStream = null;
			try {
				inputStream = assetManager.open("progress_bar.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if( inputStream != null ){
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				if( bitmap != null )
					setImageBitmap(bitmap);
				
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public SclProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_CENTER);
		setBackgroundColor(Color.TRANSPARENT);
		setInitImage(context);
	}

	public SclProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setScaleType(ScaleType.FIT_CENTER);
		setBackgroundColor(Color.TRANSPARENT);
		setInitImage(context);
	}
	public void setRotateResourcesId( int resourcesId ){
		setImageResource(resourcesId);
		stop();
	}
	public void setRotateDrawable( Drawable drawable ){
		setImageDrawable(drawable);
		stop();
	}
	
	public void setRotateBitmap( Bitmap bitmap  ){
		setImageBitmap(bitmap);
		stop();
	}
	/**
	 * The new value applies only from the next start, because stop discards the running animation.
	 */
	public void setDuration( long duration ){
		mDuration = duration;
		stop();
	}
	/**
	 * Does nothing while an animation exists, so repeated calls don't restart the spin; each cycle
	 * turns 0 to 360 degrees about the view's center over mDuration milliseconds and slows toward
	 * the end of each turn.
	 */
	public void start(){
		if( mRotateAnimation == null ){
			mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setInterpolator(new DecelerateInterpolator());
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setDuration(mDuration);
			mRotateAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
			startAnimation(mRotateAnimation);
		}
	}
	public void stop(){
		if( mRotateAnimation != null ){
			clearAnimation();
			// Clearing the field lets the next start build a fresh animation with the current
			// duration.
			mRotateAnimation = null;
		}
	}
}
