/*
 * Hosts a row of tab pages, each the decor view of a child activity started through the local
 * activity manager, and lets the user swipe between them. onCreate reads the screen size and title
 * height first because the edge placeholders and the layout are both sized from them. Content sits
 * in a horizontal strip three screens wide holding the previous, current and next pages; at rest
 * it is scrolled one screen in so the middle page shows. A drag moves the strip, and on release a
 * background thread posts small scroll steps to the main thread, after which setCurrentTab
 * rebuilds the three pages around the new index.
 */
package com.dalritec.libs.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalritec.libs.view.SclScrollTabHeadView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 可滚动的选项卡页面
 * 默认整个页面分为三部分
 * 	第一部分是标题区域
 * 	第二部分是选项卡切换栏
 * 	第三部分是选项卡内容区域
 */
public abstract class SclScrollTabActivity extends ActivityGroup {
	/**
	 * Obtained in onCreate; getContentView throws IllegalStateException while it is still null.
	 */
	@SuppressWarnings("deprecation")
	protected LocalActivityManager mLocalActivityManager = null;
	/**
	 * Created in onCreate on the main thread; the animation threads post every scroll step and the
	 * final tab switch through it, so those view changes run on the main thread.
	 */
	private Handler mHandler;
	
	/**
	 * Backgrounds for the position dots: one for unselected tabs, one for the current tab.
	 */
	private Drawable mDScrollTipNone;
	private Drawable mDScrollTipSelected;
	/**
	 * New dots start with the unselected drawable, and setCurrentTab repaints every dot, so a
	 * change shows on the next tab switch, add or remove.
	 */
	public void setScrollTipDrawables(Drawable none, Drawable selected) {
		mDScrollTipNone = none;
		mDScrollTipSelected = selected;
	}
	
	/**
	 * Outermost view; it lays mScrollTipView at the bottom centre over mRootView.
	 */
	protected RelativeLayout mRlRootView;
	protected LinearLayout mRootView;
	protected LinearLayout mScrollTipView;
	protected FrameLayout mTabTitleView;
	protected SclScrollTabHeadView mTabHeadView;
	/**
	 * Holds the left, middle and right frames, each one screen wide; scroll X is 0 for the left
	 * page, mScreenWidth for the middle and twice that for the right.
	 */
	protected LinearLayout mRootContentView;
	protected FrameLayout mTabLeftContentView;
	protected FrameLayout mTabMidContentView;
	protected FrameLayout mTabRightContentView;
	
	/**
	 * Read once in onCreate; the strip, the page frames and the placeholder bitmaps are all sized
	 * from these.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private int mTabTitleHeight;
	
	/**
	 * Shown in the left frame on the first tab and in the right frame on the last, so a drag
	 * beyond either end reveals a picture instead of an empty frame.
	 */
	protected RelativeLayout mBeforFirstView;
	protected ImageView mIvBfOutsideBgView;
	protected RelativeLayout mAfterLastView;
	protected ImageView mIvAlOutsideBgView;
	
	/**
	 * A missing or undecodable asset leaves that placeholder as an empty layout. Needs
	 * mScreenWidth and mScreenHeight to be set already.
	 */
	private void makeABLFViews() {
		mBeforFirstView = new RelativeLayout(this);
		mAfterLastView = new RelativeLayout(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mBeforFirstView.setLayoutParams(lp);
		mAfterLastView.setLayoutParams(lp);
		
		mIvBfOutsideBgView = new ImageView(this);
		mIvAlOutsideBgView = new ImageView(this);
		
		AssetManager am = getAssets();
		if (am != null) {
			InputStream is = null;
			Paint paint = new Paint();
			
			// Left
			is = null;
			try {
				is = am.open("bar_left.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				Bitmap bl = BitmapFactory.decodeStream(is);
				if (bl != null) {
					// Screen-sized canvas: the image is tiled down its right edge and the rest is
					// filled with the image's top-left pixel colour, so the placeholder blends
					// into the tiles.
					Bitmap b = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(b);
					// One tile more than fits whole covers the remainder: a screen height of 800
					// and a 300px image give 800 / 300 + 1 = 3 tiles, reaching 900.
					for (int i = 0; i < mScreenHeight / bl.getHeight() + 1; i ++) {
						c.drawBitmap(bl, mScreenWidth - bl.getWidth(), bl.getHeight() * i, null);
					}
					paint.setColor(bl.getPixel(0, 0));
					c.drawRect(0, 0, mScreenWidth - bl.getWidth(), mScreenHeight, paint);
					BitmapDrawable lbd = new BitmapDrawable(b);
					lbd.draw(c);
					mIvBfOutsideBgView.setBackgroundDrawable(lbd);
					RelativeLayout.LayoutParams ivlp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							mScreenHeight);
					// Pinned right so the tiles sit beside the first tab's page.
					ivlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					mIvBfOutsideBgView.setLayoutParams(ivlp);
					mBeforFirstView.addView(mIvBfOutsideBgView, ivlp);
				}
			}
			
			// Right
			is = null;
			try {
				is = am.open("bar_right.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				Bitmap bl = BitmapFactory.decodeStream(is);
				if (bl != null) {
					// Mirror of the left side: tiles down the left edge, filling the rest with the
					// image's top-right pixel colour.
					Bitmap b = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(b);
					for (int i = 0; i < mScreenHeight / bl.getHeight() + 1; i ++) {
						c.drawBitmap(bl, 0, bl.getHeight() * i, null);
					}
					paint.setColor(bl.getPixel(bl.getWidth() - 1, 0));
					c.drawRect(bl.getWidth(), 0, mScreenWidth, mScreenHeight, paint);
					BitmapDrawable lbd = new BitmapDrawable(b);
					lbd.draw(c);
					mIvAlOutsideBgView.setBackgroundDrawable(lbd);
					RelativeLayout.LayoutParams ivlp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							mScreenHeight);
					// Pinned left so the tiles sit beside the last tab's page.
					ivlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					mIvAlOutsideBgView.setLayoutParams(ivlp);
					mAfterLastView.addView(mIvAlOutsideBgView, ivlp);
				}
			}
		}
	}
	
	private ImageView makeScrollTipImageView() {
		ImageView iv = new ImageView(this);
		iv.setBackgroundDrawable(mDScrollTipNone);
		return iv;
	}
	
	/**
	 * Recreates one dot per item; a null list leaves the existing dots in place.
	 */
	private void setScrollTips(List<SclScrollTabItem> items) {
		if (items != null) {
			mScrollTipView.removeAllViews();
			for (int i = 0; i < items.size(); i ++) {
				mScrollTipView.addView(makeScrollTipImageView());
			}
		}
	}
	
	/**
	 * Stacks a title frame 50dp high, the tab head view and the three-screen content strip inside
	 * mRootView.
	 */
	private void makeContentView() {
		mRlRootView = new RelativeLayout(this);
		ViewGroup.LayoutParams rp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		mRootView = new LinearLayout(this);
		mRootView.setLayoutParams(rp);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mRootView.setBackgroundColor(0xffFEFEFE);
		mRlRootView.addView(mRootView);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mScrollTipView = new LinearLayout(this);
		mScrollTipView.setOrientation(LinearLayout.HORIZONTAL);
		mScrollTipView.setLayoutParams(rlp);
		// Added after mRootView, so the dots draw on top of the content.
		mRlRootView.addView(mScrollTipView, mScrollTipView.getLayoutParams());
		
		mTabTitleView = new FrameLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTabTitleHeight);
		mTabTitleView.setLayoutParams(lp);
		mRootView.addView(mTabTitleView, mTabTitleView.getLayoutParams());
		
		mTabHeadView = new SclScrollTabHeadView(this);
		mRootView.addView(mTabHeadView, mTabHeadView.getLayoutParams());
		
		mRootContentView = new LinearLayout(this);
		mRootContentView.setOrientation(LinearLayout.HORIZONTAL);
		// Three screens wide so the previous, current and next pages sit side by side.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(mScreenWidth * SHOW_CONTENT_COUNT, ViewGroup.LayoutParams.MATCH_PARENT);
		mRootContentView.setLayoutParams(lp1);
		mRootView.addView(mRootContentView, mRootContentView.getLayoutParams());
		
		FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(mScreenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		mTabLeftContentView = new FrameLayout(this);
		mTabLeftContentView.setLayoutParams(clp);
		
		FrameLayout.LayoutParams clp1 = new FrameLayout.LayoutParams(mScreenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		mTabMidContentView = new FrameLayout(this);
		mTabMidContentView.setLayoutParams(clp1);
		
		FrameLayout.LayoutParams clp2 = new FrameLayout.LayoutParams(mScreenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		mTabRightContentView = new FrameLayout(this);
		mTabRightContentView.setLayoutParams(clp2);
		
		mRootContentView.addView(mTabLeftContentView, mTabLeftContentView.getLayoutParams());
		mRootContentView.addView(mTabMidContentView, mTabMidContentView.getLayoutParams());
		mRootContentView.addView(mTabRightContentView, mTabRightContentView.getLayoutParams());
		
		// Start on the middle frame.
		mRootContentView.scrollTo(mScreenWidth, 0);
	}
	
	/**
	 * When true, a swipe that ends on the last tab deletes every earlier tab.
	 */
	private boolean mRemoveOtherOnScrollFinished = false;
	public void setRemoveOtherOnScrollFinished(boolean remove) {
		this.mRemoveOtherOnScrollFinished = remove;
	}
	/**
	 * Runs only after touch-driven animations. With 4 items and the swipe ending on index 3,
	 * deleteCount is 3, index 0 is removed three times, and the remaining item becomes tab 0. It
	 * does nothing unless the current index is the last.
	 */
	private Runnable mScrollFinishListener = new Runnable() {
		@Override
		public void run() {
			if (mRemoveOtherOnScrollFinished) {
				int ci = getCurrentIndex();
				int deleteCount = mItems.size() - 1;
				if (ci == deleteCount) {
					for (int i = 0; i < deleteCount; i ++) {
						removeTabItem(0);
					}
					setCurrentTab(0);
				}
			}
		}
	};
	
	/**
	 * Pixels moved per animation step.
	 */
	private static final int AUTO_CHECK_SPEED = 3;
	protected List<SclScrollTabItem> mItems = new ArrayList<SclScrollTabItem>();
	private static final int SHOW_CONTENT_COUNT = 3;
	
	/**
	 * Only a real drag makes ACTION_UP start the settle animation and be consumed; otherwise the
	 * release goes on to the child views.
	 */
	private boolean mIsBeingDragged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below: the sizes and mTabTitleHeight must exist before the views that use
		// them, and both view builders must run before setContentView.
		super.onCreate(savedInstanceState);
		// 获取屏幕信息
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// 创建本地Activity管理器
		mLocalActivityManager = getLocalActivityManager();
		// 创建Handler
		mHandler = new Handler();
		// 获取标题区域高度
		mTabTitleHeight = dp2px(this, 50);
		// 创建ABLF 4个View
		makeABLFViews();
		// 创建主界面
		makeContentView();
		// 显示主内容布局
		setContentView(mRlRootView);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the pages for the stored index; with no tabs the index is -1 and the frames are
		// only emptied.
		setCurrentTab(mCurrentIndex);
	}

	/**
	 * 开放API，用于从外部添加“标签-内容”
	 * @param item	需要添加的“标签-内容”信息
	 * @return		如果添加成功，返回新添加项的索引，如果添加不成功返回<0
	 */
	public int addTabItem(SclScrollTabItem item) {
		// The first item added makes index 0 current; the head, dots and pages are then rebuilt
		// from the whole list.
		if (item != null) {
			mItems.add(item);
			if (mCurrentIndex == -1) {
				mCurrentIndex = 0;
			}
			mTabHeadView.setItems(mItems);
			setScrollTips(mItems);
			setCurrentTab(mCurrentIndex);
			return mItems.size() - 1;
		}
		return -1;
	}
	
	/**
	 * 开放API，用于根据索引删除“标签-内容”
	 * @param index	需要删除的“标签-内容”索引值
	 */
	public void removeTabItem(int index) {
		if (index >= 0 && index < mItems.size()) {
			// mCurrentIndex is kept unless it now equals the size, then the last item becomes
			// current. Removing an item at or before it changes which item is shown.
			mItems.remove(index);
			mTabHeadView.setItems(mItems);
			setScrollTips(mItems);
			setCurrentTab(Math.min(mCurrentIndex, mItems.size() - 1));
		}
	}
	
	/**
	 * 开放API，用于删除所有“标签-内容”
	 */
	public void removeAllTabImtes() {
		// Index -1 makes setCurrentTab empty the frames and skip the head and dot updates.
		mItems.clear();
		mTabHeadView.setItems(mItems);
		setScrollTips(mItems);
		setCurrentTab(-1);
	}
	
	/**
	 * 开放API，获取当前的选中索引
	 */
	private int mCurrentIndex = -1;
	public int getCurrentIndex() {
		return mCurrentIndex;
	}
	
	/**
	 * 用于获取内容View
	 * @param id		指定的“标签-内容”ID
	 * @param intent	内容Activity的启动Intent
	 * @return			返回获取到的内容View
	 */
	public View getContentView(String id, Intent intent) {
		if (mLocalActivityManager == null) {
			throw new IllegalStateException("mLocalActivityManager == null");
		}
		// Starts, or returns, the child activity registered under this id; its decor view becomes
		// the page.
		Window window = mLocalActivityManager.startActivity(id, intent);
		View view = window != null ? window.getDecorView() : null;
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			// Lets the page's own widgets take focus before the decor view itself.
			view.setFocusableInTouchMode(true);
			((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
		return view;
	}
	
	/**
	 * When false, the first tab cannot be dragged right past the middle and the last tab cannot be
	 * dragged left past it.
	 */
	private boolean mCanOutsideMove = false;
	
	/**
	 * 开放API，用于设置是否可以从外部滑入
	 * @param can 是否可以从外部滑入
	 * 外部滑入即是在第一个Tab向右滑，最后一个Tab向左滑
	 */
	public void setCanOutsideMove(boolean can) {
		mCanOutsideMove = can;
	}
	
	/**
	 * 开放API，用于设置外部终结视图的可见性
	 */
	public void setOutsideBgViewVisibility(int visibility) {
		// Callable only after onCreate, which creates both image views; if an asset is missing its
		// view is never attached, so nothing visible changes.
		mIvBfOutsideBgView.setVisibility(visibility);
		mIvAlOutsideBgView.setVisibility(visibility);
	}
	
	/**
	 * Checked first in dispatchTouchEvent; when false, every touch goes straight to the child
	 * views.
	 */
	private boolean mCanTouchMove = true;
	
	/**
	 * 开放API，用于设置是否可以左右滑动对应的Tab
	 * 为false时只能通过调用moveToLeft/Right或者setCurrentTab切换对应Tab
	 */
	public void setCanTouchMove(boolean move) {
		mCanTouchMove = move;
	}
	
	private static int dp2px(Context context, final float dp)
	{
		// Adding 0.5 before truncating rounds to nearest: 50dp at density 1.5 gives 75 + 0.5,
		// which truncates to 75px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * 开放API，用于切换到指定的“位置-内容”
	 * @param index	需要切换到“内容”的索引值
	 */
	public void setCurrentTab(int index) {
		// Stored even when out of range; then the frames are only emptied and the head and dots
		// keep their old state.
		mCurrentIndex = index;
		
		// Emptied first so each frame holds only the pages for the new index and its neighbours.
		mTabLeftContentView.removeAllViews();
		mTabMidContentView.removeAllViews();
		mTabRightContentView.removeAllViews();
		if (mCurrentIndex >= 0 && mCurrentIndex < mItems.size()) {
			// An animation may have left the strip at either end, so it snaps back to the middle.
			mRootContentView.scrollTo(mScreenWidth, 0);
			
			// 中
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			View cv = getContentView(mItems.get(mCurrentIndex).mContentInfo.tag, mItems.get(mCurrentIndex).mContentInfo.intent);
			cv.requestFocus();
			mTabMidContentView.addView(cv, lp);
			
			// 左
			if (mCurrentIndex - 1 >= 0) {
				ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				cv = getContentView(mItems.get(mCurrentIndex - 1).mContentInfo.tag, mItems.get(mCurrentIndex - 1).mContentInfo.intent);
				cv.requestFocus();
				mTabLeftContentView.addView(cv, lp1);
			}
			else {
				mTabLeftContentView.addView(mBeforFirstView);
			}
			
			// 右
			if (mCurrentIndex + 1 < mItems.size()) {
				ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				cv = getContentView(mItems.get(mCurrentIndex + 1).mContentInfo.tag, mItems.get(mCurrentIndex + 1).mContentInfo.intent);
				cv.requestFocus();
				mTabRightContentView.addView(cv, lp1);
			}
			else {
				mTabRightContentView.addView(mAfterLastView);
			}
			
			// 设置头内容
			mTabHeadView.setCurrentTab(mCurrentIndex);
			// Repainted only when a dot exists for the index: the selected drawable goes on the
			// current dot and the unselected one on every other.
			if (mCurrentIndex < mScrollTipView.getChildCount()) {
				for (int i = 0; i < mScrollTipView.getChildCount(); i ++) {
					if (i == mCurrentIndex) {
						((ImageView) mScrollTipView.getChildAt(i)).setBackgroundDrawable(mDScrollTipSelected);
					}
					else {
						((ImageView) mScrollTipView.getChildAt(i)).setBackgroundDrawable(mDScrollTipNone);
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing on the first tab; otherwise it slides to the left frame, switches to the
	 * previous tab, then runs the runnable on the main thread.
	 */
	public void moveToLeft(Runnable runnable) {
		int nextIndex = mCurrentIndex - 1;
		if (nextIndex >= 0 && nextIndex < mItems.size()) {
			mAutoCheckOrientation = 1;
			autoCheckMove(runnable);
		}
	}
	
	/**
	 * Mirror of moveToLeft for the next tab; does nothing on the last.
	 */
	public void moveToRight(Runnable runnable) {
		int nextIndex = mCurrentIndex + 1;
		if (nextIndex >= 0 && nextIndex < mItems.size()) {
			mAutoCheckOrientation = 2;
			autoCheckMove(runnable);
		}
	}
	
	private int mDownedTouchX;
	private int mDownedTouchY;
	/**
	 * 0 none; 1 slides to the left frame and selects the previous tab; 2 slides to the right frame
	 * and selects the next; 3 scrolls right back to the middle and keeps the tab; 4 scrolls left
	 * back to the middle and keeps it.
	 */
	private int mAutoCheckOrientation;
	/**
	 * Set while an animation thread runs; a request made meanwhile is ignored.
	 */
	private boolean mAutoChecking = false;
	/**
	 * Each case starts a thread that posts one step about every 2ms until the strip reaches its
	 * target, then posts setCurrentTab and the runnable. Orientation 0 starts nothing.
	 */
	private void autoCheckMove(final Runnable runnable) {
		if (!mAutoChecking) {
			if (mAutoCheckOrientation == 1) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mAutoChecking = true;
						while (mRootContentView.getScrollX() > 0) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Clamped so an overshoot stops exactly at the left frame.
									mRootContentView.scrollTo(mRootContentView.getScrollX() - AUTO_CHECK_SPEED, 0);
									if (mRootContentView.getScrollX() < 0) {
										mRootContentView.scrollTo(0, 0);
									}
								}
							});
							try {
								Thread.sleep(2);
							} catch (InterruptedException e) {
							}
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Posted after the steps, so the handler runs it after them and
								// the tab changes once the strip shows the left frame.
								setCurrentTab(mCurrentIndex - 1);
								if (runnable != null) runnable.run();
							}
						});
						mAutoChecking = false;
					}
				}).start();
			}
			else if (mAutoCheckOrientation == 2) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mAutoChecking = true;
						while (mRootContentView.getScrollX() < mScreenWidth * 2) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mRootContentView.scrollTo(mRootContentView.getScrollX() + AUTO_CHECK_SPEED, 0);
									if (mRootContentView.getScrollX() > mScreenWidth * 2) {
										mRootContentView.scrollTo(mScreenWidth * 2, 0);
									}
								}
							});
							try {
								Thread.sleep(2);
							} catch (InterruptedException e) {
							}
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setCurrentTab(mCurrentIndex + 1);
								if (runnable != null) runnable.run();
							}
						});
						mAutoChecking = false;
					}
				}).start();
			}
			else if (mAutoCheckOrientation == 3) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mAutoChecking = true;
						// Returns from left of the middle; the tab index is kept and its pages are
						// rebuilt.
						while (mRootContentView.getScrollX() < mScreenWidth) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mRootContentView.scrollTo(mRootContentView.getScrollX() + AUTO_CHECK_SPEED, 0);
									if (mRootContentView.getScrollX() > mScreenWidth) {
										mRootContentView.scrollTo(mScreenWidth, 0);
									}
								}
							});
							try {
								Thread.sleep(2);
							} catch (InterruptedException e) {
							}
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setCurrentTab(mCurrentIndex);
								if (runnable != null) runnable.run();
							}
						});
						mAutoChecking = false;
					}
				}).start();
			}
			else if (mAutoCheckOrientation == 4) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mAutoChecking = true;
						// Returns from right of the middle.
						while (mRootContentView.getScrollX() > mScreenWidth) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mRootContentView.scrollTo(mRootContentView.getScrollX() - AUTO_CHECK_SPEED, 0);
									if (mRootContentView.getScrollX() < mScreenWidth) {
										mRootContentView.scrollTo(mScreenWidth, 0);
									}
								}
							});
							try {
								Thread.sleep(2);
							} catch (InterruptedException e) {
							}
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setCurrentTab(mCurrentIndex);
								if (runnable != null) runnable.run();
							}
						});
						mAutoChecking = false;
					}
				}).start();
			}
		}
	}
	
	/**
	 * 拦截触摸事件，处理左右拖动切换Tab
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mCanTouchMove) {
			int action = ev.getAction();
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Each gesture starts with no drag and no pending animation, so a plain tap
					// settles nothing on release.
					mIsBeingDragged = false;
					mAutoCheckOrientation = 0;
					mDownedTouchX = x;
					mDownedTouchY = y;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
					if (mIsBeingDragged) {
						mIsBeingDragged = false;
						// The orientation chosen during the last move decides where the strip
						// settles.
						autoCheckMove(mScrollFinishListener);
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Only moves whose vertical change since the last move stays under 15px, with
					// a tab current, are consumed here; other moves reach the children.
					if ((Math.abs(y - mDownedTouchY) < 15) && mCurrentIndex >= 0 && mCurrentIndex < mItems.size()) {
						int sub = x - mDownedTouchX;
						// Finger moved right more than 3px: the strip scrolls toward the previous
						// page.
						if (sub > 3) {
							// Without outside moves, the first tab can be dragged right only while
							// it is scrolled past the middle, undoing a leftward drag.
							if (mCanOutsideMove 
									|| (!(mCurrentIndex == 0 && !(mRootContentView.getScrollX() > mScreenWidth)))) {
								mIsBeingDragged = true;
								if (mRootContentView.getScrollX() > 0) {
									int scrolltox = mRootContentView.getScrollX() - sub;
									if (!mCanOutsideMove && mCurrentIndex == 0 && !(scrolltox > mScreenWidth)) {
										scrolltox = mScreenWidth;
									}
									mRootContentView.scrollTo(scrolltox, 0);
									if (mRootContentView.getScrollX() < 0) {
										mRootContentView.scrollTo(0, 0);
									}
								}
								// With a previous tab, any position left of the middle commits to
								// it (1), otherwise it returns to the middle (4). For example,
								// with a width of 480, scrolling from 480 to 380 gives 1. On the
								// first tab, left of the middle bounces back (3).
								if (mCurrentIndex > 0) {
									if (mRootContentView.getScrollX() < mScreenWidth) {
										mAutoCheckOrientation = 1;
									}
									else {
										mAutoCheckOrientation = 4;
									}
								}
								else {
									if (mRootContentView.getScrollX() < mScreenWidth) {
										mAutoCheckOrientation = 3;
									}
									else {
										mAutoCheckOrientation = 4;
									}
								}
							}
							// The start point moves only after a step over 3px, so slower moves
							// add up until they cross the threshold.
							mDownedTouchX = x;
						}
						else if (sub < -3) {
							if (mCanOutsideMove 
									|| (!(mCurrentIndex == mItems.size() - 1 && !(mRootContentView.getScrollX() < mScreenWidth)))) {
								mIsBeingDragged = true;
								if (mRootContentView.getScrollX() < mScreenWidth * 2) {
									int scrolltox = mRootContentView.getScrollX() - sub;
									if (!mCanOutsideMove && mCurrentIndex == mItems.size() - 1 && !(scrolltox < mScreenWidth)) {
										scrolltox = mScreenWidth;
									}
									mRootContentView.scrollTo(scrolltox, 0);
									if (mRootContentView.getScrollX() > mScreenWidth * 2) {
										mRootContentView.scrollTo(mScreenWidth * 2, 0);
									}
								}
								// Right of the middle with a next tab commits to it (2); otherwise
								// the strip returns to the middle (3 or 4).
								if (mCurrentIndex < mItems.size() - 1) {
									if (mRootContentView.getScrollX() > mScreenWidth) {
										mAutoCheckOrientation = 2;
									}
									else {
										mAutoCheckOrientation = 3;
									}
								}
								else {
									if (mRootContentView.getScrollX() > mScreenWidth) {
										mAutoCheckOrientation = 4;
									}
									else {
										mAutoCheckOrientation = 3;
									}
								}
							}
							mDownedTouchX = x;
						}
						mDownedTouchY = y;
						return true;
					}
					break;
			}
		}
		// Events not consumed above reach the child views.
		return super.dispatchTouchEvent(ev);
	}
}
