/*
 * Builds a tab screen entirely in code: a vertical root holds a title frame, a tab head strip
 * (50dp by default) and a content frame that takes the remaining height, with the head placed
 * above or below the content. Subclasses add SclClickTabItem objects; each one gets a
 * SclClickTabHeadView in a horizontally scrolling row plus a matching divider cell in an overlaid
 * row, and the heads are resized to share the screen width. Selecting a tab goes through
 * clickedItem, whether by click, by setCurrentTab or by adding the first item. clickedItem starts
 * the item's activity through the LocalActivityManager and shows its decor view in the content
 * frame. The views exist only after onCreate, so the public methods must be called from then on.
 */
package com.dalritec.libs.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalritec.libs.view.SclClickTabHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * TabView对应创建的Activity <br>
 * 要使用TabView，请继承此类 <br>
 */
public abstract class SclClickTabActivity extends ActivityGroup {

	/**
	 * TabHeadView 紧靠顶部
	 */
	public static final int HEAD_POSITION_TOP    = 1;
	/**
	 * TabHeadView 紧靠底部
	 */
	public static final int HEAD_POSITION_BOTTOM = 2;
	
	/**
	 * Taken from the ActivityGroup in onCreate; getContentView throws IllegalStateException while
	 * it is still null.
	 */
	protected LocalActivityManager mLocalActivityManager = null;	
	protected LinearLayout mRootView;
	protected FrameLayout  mTabTitleView;
	/**
	 * RelativeLayout stacking the scrolling head row and, above it, the divider row; the divider
	 * row sits outside the scroll view, so it does not scroll with the heads.
	 */
	protected RelativeLayout mTabHeadView;
	protected FrameLayout  mTabContentView;
	
	protected HorizontalScrollView mHsTabHeadView;
	protected LinearLayout mLlTabHeadView;
	protected LinearLayout mLlTabHeadPartitionView;
		
	/**
	 * Display width in pixels, read once in onCreate; every tab width is derived from it.
	 */
	private int mScreenWidth;
	private int mTabTitleHeight;
	private int mHeadViewHeight;
	
	protected List<SclClickTabItem> mItems = new ArrayList<SclClickTabItem>();
	/**
	 * Index of the selected head, -1 when none is selected; it doubles as the child index in
	 * mLlTabHeadView because each head is created with the child count at the time it is added.
	 */
	private int mCurrentIndex = -1;
	/**
	 * Maximum number of heads that share the screen width; beyond it heads keep a fixed width and
	 * the row scrolls.
	 */
	private int mInitTabCount = 5;
	
	private void makeContentView() {
		mRootView = new LinearLayout(this);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mRootView.setBackgroundColor(0xFFFEFEFE);
		
		mTabTitleView = new FrameLayout(this);

		// mTabTitleHeight is already set to 50dp by onCreate before this runs, so the title frame
		// starts at that height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mTabTitleHeight);
		mTabTitleView.setLayoutParams(lp);		
		
		mHeadViewHeight = dp2px(this, 50.0F);
		mTabHeadView = new RelativeLayout(this);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeadViewHeight);	
		// Weight 0 keeps the head strip at its fixed height while the content frame, with weight
		// 1, takes all remaining height.
		lp1.weight = 0.0F;
		mTabHeadView.setLayoutParams(lp1);
		
		mHsTabHeadView = new HorizontalScrollView(this);
		mHsTabHeadView.setHorizontalScrollBarEnabled(false);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mHsTabHeadView.setLayoutParams(rlp);
		mTabHeadView.addView(mHsTabHeadView, mHsTabHeadView.getLayoutParams());
		
		mLlTabHeadView = new LinearLayout(this);
		mLlTabHeadView.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams hslp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mLlTabHeadView.setLayoutParams(hslp);
		mHsTabHeadView.addView(mLlTabHeadView, mLlTabHeadView.getLayoutParams());
		
		mLlTabHeadPartitionView = new LinearLayout(this);
		mLlTabHeadPartitionView.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLlTabHeadPartitionView.setLayoutParams(rlp1);
		mTabHeadView.addView(mLlTabHeadPartitionView, mLlTabHeadPartitionView.getLayoutParams());
		
		mTabContentView = new FrameLayout(this);
	    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    lp2.weight = 1.0F;
	    mTabContentView.setLayoutParams(lp2);
		
	    // Attaches the three sections to the root in top order; until this call the root is empty.
	    setTabHeadViewPosition(HEAD_POSITION_TOP);
	}
	
	/**
	 * 设置TabTitleView的高度，以像素为单位
	 * @param height
	 */
	public void setTabTitleViewHeight(int height) {
		mTabTitleHeight = height;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mTabTitleView.getLayoutParams();
		lp.height = mTabTitleHeight;
		mTabTitleView.setLayoutParams(lp);	
	}
	
	public void setTabHeadViewHeight(int height) {
		mHeadViewHeight = height;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mTabHeadView.getLayoutParams();
		lp.height = mHeadViewHeight;
		mTabHeadView.setLayoutParams(lp);
	}
	
	/**
	 * 设置TabHead紧挨着顶部还是底部
	 * @param pos SclClickTabActivity.HEAD_POSITION_TOP|SclClickTabActivity.HEAD_POSITION_BOTTOM
	 */
	public void setTabHeadViewPosition(int pos) {
		// Detaches all three sections first so they can be re-added in the new order; any value
		// other than HEAD_POSITION_BOTTOM yields the top layout.
		mRootView.removeAllViews();
		switch (pos) {
		case HEAD_POSITION_TOP:
			mRootView.addView(mTabTitleView, mTabTitleView.getLayoutParams());
			mRootView.addView(mTabHeadView, mTabHeadView.getLayoutParams());
			mRootView.addView(mTabContentView, mTabContentView.getLayoutParams());
			break;
		case HEAD_POSITION_BOTTOM:
			mRootView.addView(mTabTitleView, mTabTitleView.getLayoutParams());
			mRootView.addView(mTabContentView, mTabContentView.getLayoutParams());
			mRootView.addView(mTabHeadView, mTabHeadView.getLayoutParams());
			break;
		default:
			mRootView.addView(mTabTitleView, mTabTitleView.getLayoutParams());
			mRootView.addView(mTabHeadView, mTabHeadView.getLayoutParams());
			mRootView.addView(mTabContentView, mTabContentView.getLayoutParams());
			break;
		}
	}
	
	/**
	 * 设置初始化标题栏TabHead中item的个数<br>
	 * 如果个数小于此值，将平分标题栏<br>
	 * 如果个数超过此值，则以此值来平分标题栏
	 * @param count
	 */
	public void setInitTabCount(int count) {
		// Resizes existing heads right away; heads added later are sized by addHeadView instead.
		mInitTabCount = count;
		updateHeadView();
	}
	
	/**
	 * 清除所有<b>SclClickTabItem</b>
	 */
	public void removeAllTabImtes() {
		// Clears the model and every view row, including the shown activity's view;
		// setCurrentTab(-1) fails its range check, so nothing is selected until the next
		// addTabItem selects index 0 because mCurrentIndex is -1.
		mItems.clear();
		mLlTabHeadView.removeAllViews();
		mLlTabHeadPartitionView.removeAllViews();
		mTabContentView.removeAllViews();
		mCurrentIndex = -1;
		setCurrentTab(-1);
	}
	
	/**
	 * 添加一个<b>SclClickTabItem</b><br>
	 * 如果当前的Tab个数超过初始化Tab个数<br>
	 * 将重新平分TabHeadView
	 */
	public void addTabItem(SclClickTabItem item) {
		// Null items are ignored. The head is added before the selection check so that child 0
		// exists when the first item selects itself.
		if (item != null) {
			mItems.add(item);		
			addHeadView(item);
			if (mCurrentIndex == -1) {
				mCurrentIndex = 0;
				clickedItem((SclClickTabHeadView)mLlTabHeadView.getChildAt(mCurrentIndex));
			}		
		}
	}
	
	/**
	 * 启动指定的Activity并返回其DecorView
	 * @param id
	 * @param intent : 启动Activity的参数
	 * @return
	 */
	public View getContentView(String id, Intent intent) {
		if (mLocalActivityManager == null) {
			throw new IllegalStateException("mLocalActivityManager == null");
		}
		// The item tag is the id passed to startActivity; the returned window's decor view becomes
		// the tab content, and null is returned when no window comes back.
		Window temp = mLocalActivityManager.startActivity(id, intent);
		View newView = temp != null ? temp.getDecorView() : null;
		if (newView != null) {
			newView.setVisibility(View.VISIBLE);
			// Lets the embedded view take focus in touch mode and lets its children get focus
			// before the container itself.
			newView.setFocusableInTouchMode(true);
			((ViewGroup) newView).setDescendantFocusability(
						ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
		return newView;
	}
	
	/**
	 * 返回当前的Tab索引
	 * @return 当前的Tab索引
	 */
	public int getCurrentTab() {
		return mCurrentIndex;
	}
	
	/**
	 * 直接设置当前的Tab
	 * @param index
	 */
	public void setCurrentTab(int index) {	
		// Out-of-range indexes, including -1, are ignored and leave the selection unchanged.
		if (index >= 0 && index < mLlTabHeadView.getChildCount()) {
			mCurrentIndex = index;
			clickedItem((SclClickTabHeadView)mLlTabHeadView.getChildAt(mCurrentIndex));
		}
	}
	
	private void updateCurrentTab() {
		// Checks the range against mItems while heads come from mLlTabHeadView; both stay the same
		// length because addTabItem adds to both and removeAllTabImtes clears both.
		if (mCurrentIndex >= 0 && mCurrentIndex < mItems.size()) {			
			// Removes the previous tab's view first so only one activity view is shown at a time.
			mTabContentView.removeAllViews();
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			View cv = getContentView(mItems.get(mCurrentIndex).mContentInfo.tag, mItems.get(mCurrentIndex).mContentInfo.intent);
			cv.requestFocus();
			mTabContentView.addView(cv, lp);
		}
	}
	
	private void addHeadView(SclClickTabItem item) {
		/*************************************/
		/****添加headview*********************/
		/*************************************/
		int w; 
		// Width rule: with screen 1080px, density 3 and mInitTabCount 5, seven items give 1080/5 -
		// 30 = 186px each, and three items give 1080/3 = 360px each. Existing heads are resized to
		// the new width before the new head is appended.
		if (mItems.size() > mInitTabCount) {
			w = (int)((float)mScreenWidth / (float)mInitTabCount) - dp2px(this, 10.0F);
		} else {
			w = (int)((float)mScreenWidth / (float)mItems.size());
		}
		for (int i = 0; i < mLlTabHeadView.getChildCount(); i ++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
			((SclClickTabHeadView)mLlTabHeadView.getChildAt(i)).setLayoutParams(lp);
		}
		
		// The constructor gets the current child count, which becomes this head's index for
		// clickedItem.
		SclClickTabHeadView headView = new SclClickTabHeadView(this, mLlTabHeadView.getChildCount(), item);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
		headView.setLayoutParams(lp);
		headView.setOnClickListener(tabHeadViewClickListener);
		mLlTabHeadView.addView(headView, headView.getLayoutParams());
		
		/*************************************/
		/****更新分割线背景*********************/
		/*************************************/
		for (int i = 0; i < mLlTabHeadPartitionView.getChildCount(); i ++) {
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
			((RelativeLayout)mLlTabHeadPartitionView.getChildAt(i)).setLayoutParams(lp1);
		}
		
		/*************************************/
		/****添加分割线背景*********************/
		/*************************************/
		RelativeLayout rlPartition = new RelativeLayout(this);
		// The new divider cell is one pixel wider than w, while the earlier cells were just reset
		// to w.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(w + 1, LinearLayout.LayoutParams.MATCH_PARENT);
		rlPartition.setLayoutParams(lp1);
		mLlTabHeadPartitionView.addView(rlPartition, rlPartition.getLayoutParams());
		
		ImageView partitionView = new ImageView(this);
		partitionView.setBackgroundResource(item.mHeadInfo.bpPartitionResId);
		// A 2px image on the right edge of the cell marks the boundary after this tab, drawn from
		// the item's bpPartitionResId.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		partitionView.setLayoutParams(rlp);
		rlPartition.addView(partitionView, partitionView.getLayoutParams());
	}
	
	private void updateHeadView() {
		// Divides by the smaller of mItems.size() and mInitTabCount with no 10dp reduction, e.g. 7
		// items, count 5 and 1080px give 216px.
		int w = (int)((float)mScreenWidth / Float.valueOf((float)(mItems.size() > mInitTabCount ? mInitTabCount : mItems.size())));
		for (int i = 0; i < mLlTabHeadView.getChildCount(); i ++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
			((SclClickTabHeadView)mLlTabHeadView.getChildAt(i)).setLayoutParams(lp);
		}
		
		for (int i = 0; i < mLlTabHeadPartitionView.getChildCount(); i ++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
			((RelativeLayout)mLlTabHeadPartitionView.getChildAt(i)).setLayoutParams(lp);
		}
	}

	private SclClickTabHeadView.ClickListener tabHeadViewClickListener = new SclClickTabHeadView.ClickListener() {
		@Override
		public void onClickListener(SclClickTabHeadView view) {
			clickedItem(view);
		}
	};
	
	private void clickedItem(SclClickTabHeadView headView) {
		// Order matters: content is switched first, then every head is reset with recover and only
		// the chosen one is marked selected.
		mCurrentIndex = headView.getIndex();
		updateCurrentTab();
		for (int i = 0; i < mLlTabHeadView.getChildCount(); i ++) {
			((SclClickTabHeadView)mLlTabHeadView.getChildAt(i)).recover();
		}
		((SclClickTabHeadView)mLlTabHeadView.getChildAt(headView.getIndex())).selected();
		ViewGroup.LayoutParams lp = ((SclClickTabHeadView)mLlTabHeadView.getChildAt(headView.getIndex())).getLayoutParams();
		if (lp != null && lp.width > 0) {
			// Scrolls so the chosen head is centred: index 3, width 216 and screen 1080 give 3*216
			// - (1080-216)/2 = 216px. Skipped while the width is not positive.
			mHsTabHeadView.scrollTo(headView.getIndex() * lp.width - (mScreenWidth - lp.width) / 2, 0);
		}
	}
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mLocalActivityManager = getLocalActivityManager();	
        mTabTitleHeight = SclClickTabActivity.dp2px(this, 50.0F);
        // makeContentView must run before setContentView because it creates mRootView.
        makeContentView();
        setContentView(mRootView);
    }  
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Re-shows the selected tab each time the activity starts, reloading its content view;
    	// with no tab (-1) nothing happens.
    	setCurrentTab(mCurrentIndex);
    }
    
    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 50dp at density 2.75 gives 137.5 + 0.5, stored as 138.
        return (int) (dpValue * scale + 0.5f);
    }    
}
