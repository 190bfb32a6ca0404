/*
 * A full-screen image viewer that pages through image files whose paths and starting index arrive
 * as intent extras. Three ImageViews sit side by side in a horizontal strip. The strip is scrolled
 * so the middle view fills the screen, and the left and right views hold the neighbouring images.
 * Touches go to a GestureDetector, and drags scroll the strip directly. On release, a Timer posts
 * 2px steps to the main thread until the neighbour is centred. setCurrImage then shifts the three
 * bitmaps one slot, decodes the newly needed neighbour and recentres the strip.
 */
package com.dalritec.libs.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Callers start it with PATHS holding a string ArrayList of file paths and, optionally, CURRI
 * holding the zero-based index to open.
 */
public abstract class SclShowImagesActivity extends Activity {
	public static final String PATHS = "paths"; // 图片地址列表
	public static final String CURRI = "curr_index"; // 显示的图片索引
	
	public static final int LEFT_IMAGE = 1;
	public static final int MID_IMAGE = 2;
	public static final int RIGHT_IMAGE = 3;
	
	protected TextView mTvShowIndex; // 当前显示的图片索引
	protected RelativeLayout mRlRootView; // 根ViewGroup
	protected LinearLayout mLlImageViews; // 包含左中右3个ImageView的容器
	protected ImageView mIvLeftImage; // 左边的ImageView
	protected ImageView mIvMidImage; // 中间的ImageView
	protected ImageView mIvRightImage; // 右边的ImageView
	protected Bitmap mBpLeft; // 左边的图片
	protected Bitmap mBpMid; // 中间的图片
	protected Bitmap mBpRight; // 右边的图片
	/**
	 * Holds the last onScroll distanceX. The release handler reads it to pick a direction, and
	 * setCurrImage reads it to decide whether to shift bitmaps. After an animated move it keeps
	 * its sign until the next onDown clears it.
	 */
	protected float mMoveOrientation; // 记录移动的方向 ＞0 为向左移动 　＜0为向右移动
	protected int mCurrPathIndex; // 当前图片列表中的索引位置
	
	protected List<String> mPaths; // 图片地址列表
	protected int[] mScreenSize; // 屏幕的尺寸
	protected GestureDetector mGestureDetector; // 手势检测器
	protected Timer mAutoMoveTimer; // 实现位移动画的Timer
	protected Handler mHandler; // 主线程的Handler

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// 初始化主线程Handler
		mHandler = new Handler();
		
		// 获取图片地址列表, 和当前显示图片索引
		mPaths = getIntent().getStringArrayListExtra(PATHS);
		// A missing index defaults to 0, and the value is not checked against the list size.
		mCurrPathIndex = getIntent().getIntExtra(CURRI, 0);
		
		// 计算屏幕尺寸
		mScreenSize = getScreenSize(this);
		
		// 根ViewGroup填充
		mRlRootView = new RelativeLayout(this);
		ViewGroup.LayoutParams rootlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mRlRootView.setLayoutParams(rootlp);
		setContentView(mRlRootView);
		
		// 左中右3个ImageView的容器ViewGroup
		mLlImageViews = new LinearLayout(this);
		mLlImageViews.setOrientation(LinearLayout.HORIZONTAL);
		// The strip is three screen widths plus the 40dp of margins around the middle view. With a
		// 1080px screen at density 3 that is 3*1080+120 = 3360px.
		RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
				mScreenSize[0] * 3 + dp2px(this, 40),
				ViewGroup.LayoutParams.MATCH_PARENT);
		mLlImageViews.setLayoutParams(vlp);
		mRlRootView.addView(mLlImageViews, mLlImageViews.getLayoutParams());
		
		// 当前显示图片索引
		mTvShowIndex = new TextView(this);
		mTvShowIndex.setTextColor(0xFFFFFFFF);
		mTvShowIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f);
		mTvShowIndex.getPaint().setFakeBoldText(true);
		RelativeLayout.LayoutParams vlgp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				dp2px(this, 60));
		vlgp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		vlgp.topMargin = dp2px(this, 5);
		vlgp.rightMargin = dp2px(this, 10);
		mTvShowIndex.setLayoutParams(vlgp);
		mRlRootView.addView(mTvShowIndex, mTvShowIndex.getLayoutParams());
		
		// 左侧ImageView
		LinearLayout.LayoutParams vilp = new LinearLayout.LayoutParams(
				mScreenSize[0], ViewGroup.LayoutParams.MATCH_PARENT);
		mIvLeftImage = new ImageView(this);
		mIvLeftImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mIvLeftImage.setLayoutParams(vilp);
		mLlImageViews.addView(mIvLeftImage, mIvLeftImage.getLayoutParams());
		
		// 中间的ImageView
		LinearLayout.LayoutParams vilp2 = new LinearLayout.LayoutParams(
				mScreenSize[0], ViewGroup.LayoutParams.MATCH_PARENT);
		// These margins put a 20dp gap on each side of the middle image, so it starts at
		// screenWidth+20dp and the right image starts at 2*screenWidth+40dp.
		vilp2.leftMargin = dp2px(this, 20);
		vilp2.rightMargin = dp2px(this, 20);
		mIvMidImage = new ImageView(this);
		mIvMidImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mIvMidImage.setLayoutParams(vilp2);
		mLlImageViews.addView(mIvMidImage, mIvMidImage.getLayoutParams());
		
		// 右侧ImageView
		LinearLayout.LayoutParams vilp3 = new LinearLayout.LayoutParams(
				mScreenSize[0], ViewGroup.LayoutParams.MATCH_PARENT);
		mIvRightImage = new ImageView(this);
		mIvRightImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mIvRightImage.setLayoutParams(vilp3);
		mLlImageViews.addView(mIvRightImage, mIvRightImage.getLayoutParams());
		
		// 设置手势检测器, 并添加手势响应
		mGestureDetector = new GestureDetector(this,
				new ImageViewGestureDetector());
		// Returning true for every event keeps the whole down/move/up sequence coming here, so the
		// detector sees each step.
		mRlRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					// On release the slide is finished in the last drag direction; when that is not
					// possible the strip returns to the current image.
					if (mPaths.size() > 0) {
						// A positive orientation means the content was dragged toward the next
						// image. Sliding happens only if a neighbour exists in that direction;
						// otherwise the strip snaps back.
						if (mMoveOrientation > 0 && mCurrPathIndex < (mPaths.size() - 1)) {
							autoMoveToLeft();
						} else if (mMoveOrientation < 0 && mCurrPathIndex > 0) {
							autoMoveToRight();
						} else {
							// Clearing the orientation makes setCurrImage skip the bitmap shift
							// and only scroll back to the middle image.
							mMoveOrientation = 0;
							setCurrImage();
						}
					}
				}
				return true;
			}
		});
		
		// 定位到中间图片
		mMoveOrientation = 0f;
		setCurrImage();
		
		// 更新图片索引显示
		updateShowIndexText();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAutoMove();
		if (mBpLeft != null) mBpLeft.recycle();
		if (mBpMid != null) mBpMid.recycle();
		if (mBpRight != null) mBpRight.recycle();
	}
	
	/** 更新当前图片索引显示 **/
	protected void updateShowIndexText() {
		if (mPaths.size() > 0) {
			// Shown one-based, e.g. index 2 of 10 paths displays "3/10".
			mTvShowIndex.setText("" + (mCurrPathIndex + 1) + "/" + mPaths.size());
		} else {
			mTvShowIndex.setText("");
		}
	}
	
	/** 根据当前的索引位置, 设置显示的图片 **/
	protected void setCurrImage() { 
		final int lIndex = mCurrPathIndex - 1;
		final int mIndex = mCurrPathIndex + 0;
		final int rIndex = mCurrPathIndex + 1;
		// Fills only empty slots whose index is inside the list. The first call, from onCreate,
		// loads up to three images, and at either end of the list the outer slot stays null.
		if (lIndex >= 0 && lIndex < mPaths.size() && mBpLeft == null) {
			mBpLeft = BitmapFactory.decodeFile(mPaths.get(lIndex));
		}
		if (mIndex >= 0 && mIndex < mPaths.size() && mBpMid == null) {
			mBpMid = BitmapFactory.decodeFile(mPaths.get(mIndex));
		}
		if (rIndex >= 0 && rIndex < mPaths.size() && mBpRight == null) {
			mBpRight = BitmapFactory.decodeFile(mPaths.get(rIndex));
		}
		Bitmap recycleBp = null;
		// By this point the index has already been moved one step, so the bitmaps rotate one slot
		// and only the new far neighbour is decoded.
		if (mMoveOrientation > 0) { // 下一张
			recycleBp = mBpLeft;
			mBpLeft = mBpMid;
			mBpMid = mBpRight;
			if (rIndex >= 0 && rIndex < mPaths.size()) {
				mBpRight = BitmapFactory.decodeFile(mPaths.get(rIndex));
			} else {
				// 已到最后一张, 右侧不能与中间共用同一张图片
				mBpRight = null;
			}
		} else if (mMoveOrientation < 0) { // 上一张
			recycleBp = mBpRight;
			mBpRight = mBpMid;
			mBpMid = mBpLeft;
			if (lIndex >= 0 && lIndex < mPaths.size()) {
				mBpLeft = BitmapFactory.decodeFile(mPaths.get(lIndex));
			} else {
				// 已到第一张, 左侧不能与中间共用同一张图片
				mBpLeft = null;
			}
		}
		// Only the bitmap that fell off the far side is recycled; the two kept bitmaps just move
		// to other slots.
		if (recycleBp != null) recycleBp.recycle();
		mIvLeftImage.setImageBitmap(mBpLeft);
		mIvMidImage.setImageBitmap(mBpMid);
		mIvRightImage.setImageBitmap(mBpRight);
		// This scrolls to the start of the middle view, e.g. 1080+60 = 1140px for a 1080px screen
		// at density 3.
		mLlImageViews.scrollTo(mScreenSize[0] + dp2px(this, 20), 0);
	}
	
	/** 手势检测器 **/
	protected class ImageViewGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch cancels any slide still running and starts with no direction.
			mMoveOrientation = 0;
			stopAutoMove();
			return super.onDown(e);
		}
		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, i.e. toward the next image. Drags
			// toward a missing neighbour are ignored, so the strip cannot scroll past the first or
			// last image.
			mMoveOrientation = distanceX;
			if (mMoveOrientation > 0) {
				if (mCurrPathIndex < (mPaths.size() - 1)) moveImage(distanceX);
			} else if (mMoveOrientation < 0) {
				if (mCurrPathIndex > 0) moveImage(distanceX);
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}
	};
	
	/** 实现动态位移图片动画 **/
	private int move = 0;
	/**
	 * The run flag, shared with move, lets only one posted step finish a slide. Runnables already
	 * queued on the Handler still run after the timer is cancelled, and they must not change the
	 * index again.
	 */
	private boolean run = true;
	/**
	 * Returns the resulting scrollX, which the animation steps store in move to track progress.
	 */
	protected int moveImage(float distance) {
		mLlImageViews.scrollTo(
				(int)(mLlImageViews.getScrollX() + distance), 0);
		return mLlImageViews.getScrollX();
	}
	protected void autoMoveToLeft() { // 移动到下一张
		// move starts at 0 here, which is below the end position, so the first tick scrolls.
		move = 0;
		run = true;
		stopAutoMove();
		mAutoMoveTimer = new Timer();
		mAutoMoveTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// This is the scroll position where the right image starts, e.g.
						// 2*1080+120 = 2280px. From the centred 1140px that takes 570 steps of
						// 2px.
						final int end = mScreenSize[0] * 2 + dp2px(SclShowImagesActivity.this, 40);
						if (move >= end) {
							// Finishing is ordered: bump the index first, then stop the timer,
							// then rebuild the bitmaps and the label.
							if (run) {
								run = false;
								mCurrPathIndex += 1;
								stopAutoMove();
								setCurrImage();
								updateShowIndexText();
							}
						} else {
							if (run) {
								move = moveImage(2f);
							}
						}
					}
				});
			}
		}, 0, 1);
	}
	protected void autoMoveToRight() { // 移动到上一张
		// move starts at 1 instead of 0 so the first tick does not satisfy move <= 0 and finish
		// before any scrolling.
		move = 1;
		run = true;
		stopAutoMove();
		mAutoMoveTimer = new Timer();
		mAutoMoveTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Zero is the scroll position where the left image starts, so the slide
						// ends with the previous image filling the screen.
						final int end = 0;
						if (move <= end) {
							if (run) {
								run = false;
								mCurrPathIndex -= 1;
								stopAutoMove();
								setCurrImage();
								updateShowIndexText();
							}
						} else {
							if (run) {
								move = moveImage(-2f);
							}
						}
					}
				});
			}
		}, 0, 1);
	}
	/**
	 * Cancelling stops future ticks but not Runnables already posted to mHandler. Setting the
	 * field to null lets this be called repeatedly, including from onDown and onDestroy.
	 */
	protected void stopAutoMove() {
		if (mAutoMoveTimer != null) {
			mAutoMoveTimer.cancel();
		}
		mAutoMoveTimer = null;
	}
	
	/** 获取屏幕的宽和高 **/
	private int[] getScreenSize(Activity act) {
		int[] size = new int[2];
		// With a null activity both entries stay 0.
		if (act != null) {
	    	DisplayMetrics dm = new DisplayMetrics();
	    	Display dp = act.getWindowManager().getDefaultDisplay();
	    	dp.getMetrics(dm);
			size[0] = dm.widthPixels;
			size[1] = dm.heightPixels;
		}
		return size;
	}
	
	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) **/
	private static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 gives
		// 4.5+0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}
}
