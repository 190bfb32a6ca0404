/*
 * ImageView that spins its image endlessly around its centre as a loading indicator. Every
 * constructor shows the asset image reloadhui.png on a transparent background, and each setter
 * swaps the image or the period and then stops any running spin. start() builds one linear
 * RotateAnimation from 0 to 360 degrees that repeats forever, and does nothing while one exists.
 * stop() clears it, so the next start() rebuilds it with the current mDuration.
 */
package com.quavitia.dalritec.hotel.dialog;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 自定义加载图片的旋转视图
 */
public class SclProgressBar extends ImageView {

	protected ImageView mImageView;

	protected RotateAnimation mRotateAnimation = null;
	/**
	 * Period of one full turn in milliseconds; 800 gives 450 degrees per second.
	 */
	protected long mDuration = 800L;

	public SclProgressBar(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setBackgroundColor(0x00000000);
		setInitImage(context);
	}

	public SclProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setBackgroundColor(0x00000000);
		setInitImage(context);
	}

	
	/**
	 * A missing asset or an undecodable image leaves the view's current drawable as it was; the
	 * stream is closed after decoding whenever it opened.
	 */
	private void setInitImage(Context context) {
		AssetManager am = context.getAssets();
		if (am != null) {
			InputStream is = null;
			try {
				is = am.open("reloadhui.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				Bitmap bl = BitmapFactory.decodeStream(is);
				if (bl != null) {
					setImageBitmap(bl);
				}
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public SclProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setBackgroundColor(0x00000000);
		setInitImage(context);
	}

	/**
	 * Because this stops the spin, a caller must call start() again after changing the image.
	 */
	public void setRotateResourcesId(int id) {
		setImageResource(id);
		stop();
	}

	public void setRotateDrawable(Drawable d) {
		setImageDrawable(d);
		stop();
	}

	public void setRotateBitmap(Bitmap b) {
		setImageBitmap(b);
		stop();
	}

	/**
	 * The new period only takes effect on the next start(), since the running animation is
	 * discarded.
	 */
	public void setDuration(long d) {
		mDuration = d;
		stop();
	}

	public void start() {
		// The null check makes repeated start() calls harmless and keeps at most one animation on
		// the view.
		if (mRotateAnimation == null) {
			// 创建旋转动画
			// fromDegrees 开始角度
			// toDegrees 结束角度
			// pivotXType pivotX参数的意义（0代表是做绝对动画，1代表相对自己，2代表相对父容器）
			// pivotXValue 表示旋转点的X坐标的值，0.5f也就是自身View宽度的一半
			// pivotYType pivotY参数的意义（同pivotX），这里也可以改为Animation.ABSOLUTE等
			// pivotYValue 表示旋转点的Y坐标的值，0.5f也就是自身View的高度一半
			mRotateAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
					0.50F);
			// 插值器（控制动画变化的速率）
			mRotateAnimation.setInterpolator(new LinearInterpolator());
			// 重复次数（-1表示无限次）
			mRotateAnimation.setRepeatCount(-1);
			// 持续时间，由于是无限次循环，所以也可以理解为周期
			mRotateAnimation.setDuration(mDuration);
			// 从第一帧开始
			mRotateAnimation.setStartTime(-1L);
			startAnimation(mRotateAnimation);
		}
	}

	public void stop() {
		// 当前正在执行
		if (mRotateAnimation != null) {
			// Detaches the rotation, so the view draws unrotated again.
			clearAnimation();
			mRotateAnimation = null;
		}
	}

}
