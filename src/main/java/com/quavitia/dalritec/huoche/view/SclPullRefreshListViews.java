/*
 * A vertical LinearLayout that stacks a pull-to-refresh header above a ListView and moves the
 * header from the list's own touch events. onTouch shifts a shared header offset by half of each
 * finger move while the list sits at its top, and on release either slides the header back out of
 * view or, if pulled past 0, holds it at 0, enters the loading state and calls the
 * PullRefreshListener. A background thread started by startAutoRestore steps that offset one pixel
 * per loop and posts updatePullRefreshHeadViewHeight to the UI-thread Handler, which repositions
 * the header and swaps its arrow, prompt text and flip animations. Callers end a refresh with
 * refreshed(); most remaining public methods pass straight through to the inner list.
 */
package com.quavitia.dalritec.huoche.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class SclPullRefreshListViews extends LinearLayout implements View.OnTouchListener {
	private static final int PULLREFRESHHEADVIEW_STATE_IDLE = 0x1;
	private static final int PULLREFRESHHEADVIEW_STATE_LOADING = 0x2;
	/**
	 * Static, so each constructor call overwrites it for all instances with 50dp at that context's
	 * density.
	 */
	private static int PULLREFRESHHEADVIEW_HEIGHT;	// 头部的高度

	private Context mContext;
	private Handler mHandler;

	private int mScreenWidth;

	private boolean mUseRefresh;

	private AbsoluteLayout mPullRefreshHeadView;
	private RelativeLayout mPullRefreshHeadInfos;
	private ImageView mIvPullRefreshHeadBar;
	private ImageView mIvPullRefreshHeadIcon;
	private Bitmap mBPullRefreshHeadIcon;
	private ProgressBar mPbPullRefreshHeadProgress;
	private TextView mTvPullRefreshHeadInfo;
	private AbsoluteLayout.LayoutParams mHeadViewParams;
	/**
	 * Guards against a second restore thread; the running thread loops while it is true.
	 */
	private boolean mIsAutoRestoring;
	/**
	 * Volatile because the restore thread rereads it each loop and refreshed() can change it from
	 * the UI thread mid-run.
	 */
	private volatile boolean mRestoreOver;
	private int mPullRefreshHeadViewState;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	/**
	 * These two alternate so each flip animation plays once per crossing of offset 0; flipping
	 * down is allowed first.
	 */
	private boolean mCanFlip;
	private boolean mCanReverseFlip;

	private float mTouchOldY;
	/**
	 * Header top offset in pixels: -HEIGHT is fully hidden, 0 fully shown, positive is pulled past
	 * that. At density 2 the height is 100, so hidden is -100.
	 */
	private float mPullRefreshHeadViewY;

	private TextView mDataListHeaderView;	// 列表的头视图
	private SclListView mDataListView;

	private PullRefreshListener mPullRefreshListener;

	public interface PullRefreshListener {
		public void onRefresh();
	}

	private static class SclListView extends ListView {
		public SclListView(Context context) {
			super(context);
			this.setFocusable(true); // 让ListView可获得焦点
		}

		/**
		 * A 1px header row sits at list position 0, so positions are shifted back by one.
		 * The first data row, at list position 1, reaches the listener as 0.
		 */
		@Override
		public boolean performItemClick(View view, int position, long id) {
			return super.performItemClick(view, position - 1, id);
		}
	}

	public SclPullRefreshListViews(Context context) {
		super(context);
		this.init(context);
	}

	public SclPullRefreshListViews(Context context, AttributeSet attrs){
		super(context, attrs);
		this.init(context);
	}

	private void init(Context context) {
		mContext = context;
		mHandler = new Handler();

		// Used only to size the tiled bar bitmap to the full screen width.
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		PULLREFRESHHEADVIEW_HEIGHT = SclPullRefreshListViews.dp2px(mContext, 50);	// PullRefreshHeadView的高度;

		mPullRefreshHeadViewY = -PULLREFRESHHEADVIEW_HEIGHT;
		mPullRefreshHeadViewState = PULLREFRESHHEADVIEW_STATE_IDLE;
		mIsAutoRestoring = false;
		mUseRefresh = true;

		SclPullRefreshListViews.this.setOrientation(VERTICAL);

		mPullRefreshHeadView = new AbsoluteLayout(mContext);
		mPullRefreshHeadView.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, 0));

		mPullRefreshHeadInfos = new RelativeLayout(mContext);
		mPullRefreshHeadInfos.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, PULLREFRESHHEADVIEW_HEIGHT, 0, 0));
		mPullRefreshHeadView.addView(mPullRefreshHeadInfos);

		mIvPullRefreshHeadBar = new ImageView(mContext);
		mIvPullRefreshHeadIcon = new ImageView(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(PULLREFRESHHEADVIEW_HEIGHT, PULLREFRESHHEADVIEW_HEIGHT);
		lp.leftMargin = dp2px(mContext, 50);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		mPullRefreshHeadInfos.addView(mIvPullRefreshHeadIcon, lp);

		AssetManager am = context.getAssets();
		if (am != null) {
			InputStream is = null;
			try {
				is = am.open("bar_top.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				Bitmap bl = BitmapFactory.decodeStream(is);
				if (bl != null) {
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, bl.getHeight());
					lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					mIvPullRefreshHeadBar.setLayoutParams(lp1);
					// The loop draws width/tileWidth + 1 copies so the last one covers any
					// remainder; e.g. 720px wide with a 100px tile draws 8 copies over 0..800, and
					// the bitmap clips the overflow.
					Bitmap b = Bitmap.createBitmap(mScreenWidth, bl.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(b);
					for (int i = 0; i < (mScreenWidth / bl.getWidth()) + 1; i++) {
						c.drawBitmap(bl, bl.getWidth() * i, 0, null);
					}
					BitmapDrawable lbd = new BitmapDrawable(b);
					lbd.draw(c);
					mIvPullRefreshHeadBar.setBackgroundDrawable(lbd);
					mPullRefreshHeadInfos.addView(mIvPullRefreshHeadBar, lp1);
				}
			}

			is = null;
			try {
				is = am.open("ic_pulltorefresh_arrows.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				Bitmap bl = BitmapFactory.decodeStream(is);
				if (bl != null) {
					// Stored through the setter so the icon can be put back after the loading
					// state clears it.
					setPullRefreshHeadIcon(bl);
				}
			}
		}

		mPbPullRefreshHeadProgress = new ProgressBar(mContext);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(SclPullRefreshListViews.dp2px(mContext, 20), SclPullRefreshListViews.dp2px(mContext, 20));
		lp1.leftMargin = SclPullRefreshListViews.dp2px(mContext, 67);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		mPullRefreshHeadInfos.addView(mPbPullRefreshHeadProgress, lp1);

		mTvPullRefreshHeadInfo = new TextView(mContext);
		mTvPullRefreshHeadInfo.setTextColor(Color.BLACK);
		mTvPullRefreshHeadInfo.setText("下拉可以刷新");
		mTvPullRefreshHeadInfo.setTextSize(14);
		lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPullRefreshHeadInfos.addView(mTvPullRefreshHeadInfo, lp1);

		// Replaces the params set earlier with a shared object whose y starts at the hidden
		// offset; updatePullRefreshHeadViewHeight mutates this same object.
		mHeadViewParams = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, PULLREFRESHHEADVIEW_HEIGHT, 0, (int)mPullRefreshHeadViewY);
		mPullRefreshHeadInfos.setLayoutParams(mHeadViewParams);

		// Rotates about the icon's centre, and fill-after keeps the final pose, so the arrow stays
		// turned until the reverse animation runs.
		mFlipAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		mCanFlip = true;
		mCanReverseFlip = false;
		mPbPullRefreshHeadProgress.setVisibility(View.INVISIBLE);


		mDataListHeaderView = new TextView(mContext);
		mDataListHeaderView.setHeight(1);

		mDataListView = new SclListView(mContext);
		LinearLayout.LayoutParams dataListViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mDataListView.setLayoutParams(dataListViewParams);
		// Added while the list has no adapter yet, which older ListView versions require of header
		// views.
		mDataListView.addHeaderView(mDataListHeaderView);
		mDataListView.setBackgroundColor(Color.TRANSPARENT);
		mDataListView.setCacheColorHint(Color.TRANSPARENT); // 滑动时的背景缓存色设为透明
		mDataListView.setFooterDividersEnabled(false);
		// Listening on the list itself lets onTouch consume moves (by returning true) before the
		// list scrolls.
		mDataListView.setOnTouchListener(this);

		// Added first so the header sits above the list; as the child's y rises, the
		// AbsoluteLayout's measured height (child y plus child height) grows and pushes the list
		// down.
		addView(mPullRefreshHeadView);
		addView(mDataListView);
	}

	/**
	 * Returning true swallows the event so the list does not scroll; false lets the list handle it
	 * normally.
	 */
	public boolean onTouch(View v, MotionEvent ev) {
		final float y = ev.getY();
		int firstVisiblePosition = mDataListView.getFirstVisiblePosition();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchOldY = y;
			// A new touch while the header is still out is swallowed so the list does not react
			// under it.
			if (mPullRefreshHeadViewY > -PULLREFRESHHEADVIEW_HEIGHT) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float sub;
			// mTouchOldY only advances past the 2px threshold, so slow small moves add up until
			// one counts. Halving gives resistance: a 40px finger move shifts the header 20px.
			if (y - mTouchOldY > 2.0f) {// 预防误操作
				sub = (y - mTouchOldY);
				mTouchOldY = y;
				// Position 0 is the 1px header row, so the header only grows while the list is
				// scrolled to its top.
				if (firstVisiblePosition == 0) {
					mPullRefreshHeadViewY += sub / 2;
					updatePullRefreshHeadViewHeight();
				}
			} else if (y - mTouchOldY < -2.0f) {
				sub = (y - mTouchOldY);
				mTouchOldY = y;
				// Upward moves only shrink the header while it is out; once hidden they fall
				// through to false and scroll the list.
				if (mPullRefreshHeadViewY > -PULLREFRESHHEADVIEW_HEIGHT) {
					mPullRefreshHeadViewY += sub / 2;
					updatePullRefreshHeadViewHeight();
					return true;
				}
			}
			if (mPullRefreshHeadViewY > -PULLREFRESHHEADVIEW_HEIGHT) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPullRefreshHeadViewY > -PULLREFRESHHEADVIEW_HEIGHT) {

				// Released short of 0 collapses the header; an offset of exactly 0 matches neither
				// branch and leaves it in place.
				if (mPullRefreshHeadViewY < 0) {
					mPullRefreshHeadViewState = PULLREFRESHHEADVIEW_STATE_IDLE;
					startAutoRestore(true);
					return true;
				}
				else if (mPullRefreshHeadViewY > 0) {
					if (mUseRefresh) {
						// Pulling again during loading slides back to 0 without a second onRefresh
						// call.
						boolean wasLoading = mPullRefreshHeadViewState == PULLREFRESHHEADVIEW_STATE_LOADING;
						mPullRefreshHeadViewState = PULLREFRESHHEADVIEW_STATE_LOADING;
						// False means the thread stops at 0, leaving the header at full height
						// during loading.
						startAutoRestore(false);
						if (mPullRefreshListener != null && !wasLoading) {
							mPullRefreshListener.onRefresh();
						}
					}
					else {
						mPullRefreshHeadViewState = PULLREFRESHHEADVIEW_STATE_IDLE;
						startAutoRestore(true);
					}
				}
				return true;
			}
			break;
		}
		return false;
	}

	public void setHeadProgressIndeterminateDrawable(Drawable drawable) {
		mPbPullRefreshHeadProgress.setIndeterminateDrawable(drawable);
	}

	/**
	 * While a thread is running, a new call does nothing and its argument is dropped, which is why
	 * refreshed() also sets mRestoreOver directly. Each loop moves 1px and sleeps 1ms, so closing
	 * from 0 to -100 takes about 100 steps.
	 */
	private void startAutoRestore(final boolean over) {    // 逐步移回头部：over为true时完全收起，否则回到0位置
		if (!mIsAutoRestoring) {
			mIsAutoRestoring = true;
			mRestoreOver = over;
			new Thread(new Runnable() {
				public void run() {
					while (mIsAutoRestoring) {
						if (mRestoreOver) {    // 收起到完全隐藏
							if (mPullRefreshHeadViewY > -PULLREFRESHHEADVIEW_HEIGHT) {
								mPullRefreshHeadViewY -= 1;
								mHandler.post(new Runnable() {
									public void run() {
										updatePullRefreshHeadViewHeight();
									}
								});
							} else {
								// Only clears the flag; the loop exits after the current sleep.
								stopAutoRestore();
							}
						} else {    // 回到刷新位置
							if (mPullRefreshHeadViewY > 0) {
								mPullRefreshHeadViewY -= 1;
								mHandler.post(new Runnable() {
									public void run() {
										updatePullRefreshHeadViewHeight();
									}
								});
							} else {
								stopAutoRestore();
							}
						}

						try {
							Thread.sleep(1L);
						} catch (InterruptedException e) {
						}
					}
				}
			}).start();
		}
	}

	private void stopAutoRestore() {	// 停止更新PullRefresh HEADVIEW
		mIsAutoRestoring = false;
	}

	private void updatePullRefreshHeadViewHeight() { // 更新PullRefresh HEADVIEW区域
		// Vertical position comes only from the AbsoluteLayout y; e.g. y=-40 with a 100px header
		// leaves 60px visible.
		mHeadViewParams.y = (int)mPullRefreshHeadViewY;
		mPullRefreshHeadInfos.setLayoutParams(mHeadViewParams);

		// In loading, the header block is hidden and its icon and text cleared, while the offset
		// keeps changing underneath.
		if (mPullRefreshHeadViewState == PULLREFRESHHEADVIEW_STATE_LOADING) {
			if (mUseRefresh)
				mIvPullRefreshHeadIcon.setImageDrawable(null);
			mPbPullRefreshHeadProgress.setVisibility(View.GONE);
			mTvPullRefreshHeadInfo.setText("");
			mTvPullRefreshHeadInfo.setTextColor(0xff333333);
			hideHeadView();
		} else {
			showHeadView();
			if (mUseRefresh)
				mIvPullRefreshHeadIcon.setImageBitmap(mBPullRefreshHeadIcon);
			mPbPullRefreshHeadProgress.setVisibility(View.GONE);

			// Past 0, the release prompt and the downward flip apply once; back below 0, the pull
			// prompt and the reverse flip apply once, via the paired flags.
			if (mPullRefreshHeadViewY > 0) {
				if (mCanFlip) {
					mCanFlip = false;
					mCanReverseFlip = true;
					if (mUseRefresh) {
						mIvPullRefreshHeadIcon.clearAnimation();
						mIvPullRefreshHeadIcon.startAnimation(mFlipAnimation);
					}
					mTvPullRefreshHeadInfo.setText("松开查询余票");
				}
			} else if (mPullRefreshHeadViewY < 0) {
				showHeadView();
				if (mCanReverseFlip) {
					mCanFlip = true;
					mCanReverseFlip = false;
					if (mUseRefresh) {
						mIvPullRefreshHeadIcon.clearAnimation();
						mIvPullRefreshHeadIcon.startAnimation(mReverseFlipAnimation);
					}
					mTvPullRefreshHeadInfo.setText("下拉可以刷新");
				}
			}
		}
	}

	public void hideHeadView() {
		mPullRefreshHeadInfos.setVisibility(View.GONE);
	}

	public void showHeadView() {
		mPullRefreshHeadInfos.setVisibility(View.VISIBLE);
	}

	public void setPullRefreshHeadBarVisibility(int visibility) {
		mIvPullRefreshHeadBar.setVisibility(visibility);
	}

	/**
	 * With refresh off, releasing past 0 just collapses the header and the icon is no longer set
	 * or animated.
	 */
	public void setUseRefresh(boolean use) {
		mUseRefresh = use;
		mIvPullRefreshHeadIcon.setVisibility(mUseRefresh ? View.VISIBLE :  View.INVISIBLE);
		mPbPullRefreshHeadProgress.setVisibility(mUseRefresh ? View.VISIBLE :  View.INVISIBLE);
		mTvPullRefreshHeadInfo.setVisibility(mUseRefresh ? View.VISIBLE :  View.INVISIBLE);
	}

	public void setPullRefreshHeadIcon(Bitmap icon) {
		mBPullRefreshHeadIcon = icon;
		mIvPullRefreshHeadIcon.setImageBitmap(mBPullRefreshHeadIcon);
	}

	public void setPullRefreshListener(PullRefreshListener listener) {
		mPullRefreshListener = listener;
	}

	/**
	 * Call after the refresh work ends to slide the header fully closed. If the return to 0 is
	 * still running, it turns into a full close.
	 */
	public void refreshed() { // 刷新完毕，自动还原PullRefresh HEADVIEW
		// Back to idle, so later updates redraw the icon and prompt instead of blanking them.
		mPullRefreshHeadViewState = PULLREFRESHHEADVIEW_STATE_IDLE;
		mRestoreOver = true;
		startAutoRestore(true);
	}

	public int getLastVisiblePosition() {
		// Counts the internal 1px header row as position 0.
		return mDataListView.getLastVisiblePosition();
	}

	public void setAdapter(ListAdapter adapter) {
		mDataListView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		mDataListView.setOnItemClickListener(itemClickListener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
		mDataListView.setOnItemLongClickListener(itemLongClickListener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
		mDataListView.setOnScrollListener(scrollListener);
	}

	public int getFooterViewsCount() {
		return mDataListView.getFooterViewsCount();
	}

	public void addFooterView(View view) {
		mDataListView.addFooterView(view);
	}

	public void removeFooterView(View view) {
		mDataListView.removeFooterView(view);
	}

	public void setSelection(int position) {
		// The position includes the internal header row, so data row n is at n + 1.
		mDataListView.setSelection(position);
	}

	public int getHeaderViewsCount() {
		// Includes the internal 1px header, so it is at least 1.
		return mDataListView.getHeaderViewsCount();
	}

	public void setSelector(int resid) {
		mDataListView.setSelector(resid);
	}

	public void setSelector(Drawable selector) {
		mDataListView.setSelector(selector);
	}

	public void setDivider(Drawable divider) {
		mDataListView.setDivider(divider);
	}

	public void setDividerHeight(int height) {
		mDataListView.setDividerHeight(height);
	}

	private static int dp2px(Context context, float dp) {	//单位转化(dp-->px)
		float scale = context.getResources().getDisplayMetrics().density;	// 像素密度
		// Rounds half up: 50dp at 1.5 gives 75, 67dp at 1.5 gives 100.5 + 0.5, so 101.
		return (int)(dp*scale + 0.5f);
	}

}
