/*
 * Keeps a list of ceiling views sorted by their top within the scrolled content. After each normal
 * draw it paints the last one whose top has scrolled past the viewport top a second time at that
 * top, pushing it up when the next ceiling view reaches its bottom. Registrations and sort
 * requests only set needSort, and the scan and sort run at the next dispatchTouchEvent or
 * dispatchDraw. Touches that land on the pinned copy go to the real view with shifted coordinates,
 * and a vertical drag beyond the touch slop cancels that and returns the gesture to scrolling.
 */
package com.meituan.widget.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * ScrollView that pins ceiling views to its top while scrolling.
 * Views are registered through {@link #addCeilingView(View)} or by setting a
 * {@link CeilingScrollView.TAG} instance as their tag.
 */
public class CeilingScrollView extends ScrollView {
    /**
     * Kept in ascending order of absolute top; decideCeilingView and calculateTranslate depend on
     * that order.
     */
    private List<View> ceilingViews;
    private boolean needSort;
    /**
     * Vertical canvas shift for drawing the pinned view, also used to map its hit area for
     * touches.
     */
    private int translateY;
    private View ceilingView;
    private Rect hitRect = new Rect();
    private View mTouchTarget;
    /**
     * Own copy of the DOWN that started a pinned-view touch, replayed to the ScrollView if the
     * gesture turns into a drag; recycled in clearTouchTarget.
     */
    private MotionEvent mDownEvent;
    private Point downPoint = new Point();
    private int mTouchSlop;
    /**
     * Extra space kept above the pinned view, added to the line a view must pass before it is
     * pinned.
     */
    private int topOffset = 0;
    private int dividerHeight = 0;
    private boolean sortOnDraw;

    public CeilingScrollView(Context context) {
        super(context);
        initView();
    }

    public CeilingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CeilingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        ceilingViews = new LinkedList<View>();
        mTouchSlop = ViewConfiguration.getTouchSlop();
    }

    /**
     * Sums getTop up the parent chain to this view, so a view at top 30 inside a child at top 100
     * gives 130. Returns Integer.MAX_VALUE once any ancestor up to this view is not VISIBLE, so
     * such views sort last and are never pinned.
     */
    private int getViewAbsTop(View view) {
        View currentView = view;
        int top = 0;
        while (currentView != this) {
            top += currentView.getTop();
            ViewParent parent = currentView.getParent();
            if (!(parent instanceof android.view.View)) {
                return top;
            } else {
                currentView = (View)parent;
            }

            //如果view 不可见了就直接返回最大值呗
            if(currentView.getVisibility() != View.VISIBLE){
                return Integer.MAX_VALUE;
            }
        }
        return top;
    }


    private boolean inScrollView(View view) {
        View currentView = view;
        while (currentView != this) {
            ViewParent parent = currentView.getParent();
            if (!(parent instanceof android.view.View)) {
                return false;
            } else {
                currentView = (View)parent;
            }
        }
        return true;
    }

    /**
     * Picks the last view in sorted order whose absolute top is above scrollY plus top padding
     * plus topOffset; with tops 0, 400 and 900 and that line at 500, the view at 400 is chosen.
     */
    private void decideCeilingView() {
        ceilingView = null;
        for (View v : ceilingViews) {
            if (getViewAbsTop(v) >= getScrollY() + getPaddingTop() + topOffset) {   //计算一下当前view是否超过已经滚动的头
                break;
            }
            ceilingView = v;
        }
    }

    /**
     * Places the pinned view at the viewport top and pushes it up by any overlap with the next
     * one. With no padding, offset or divider: scrollY 500, view top 400, height 80 and the next
     * view at 560 give originBottom 580, which exceeds 560 by 20, so translateY is 500 - 400 - 20
     * = 80.
     */
    private void calculateTranslate() {
        translateY = 0;
        if (ceilingView != null) {
            View nextCeilingView = null; //查找到当前处于顶部中的下一个ceiling
            int index = ceilingViews.indexOf(ceilingView);  //当前ceiling在列表中的位置
            if (index < ceilingViews.size() - 1) {//计算当前是否是该数组最后一个元素
                nextCeilingView = ceilingViews.get(index + 1);
            }

            int originBottom;
            int transDistance = 0;
            if (nextCeilingView != null && (originBottom = getScrollY() + ceilingView.getMeasuredHeight() + topOffset + dividerHeight)
                    > getViewAbsTop(nextCeilingView)) {//计算是否被pushout
                transDistance = originBottom - getViewAbsTop(nextCeilingView);

            }
            translateY = getScrollY() + getPaddingTop() - ceilingView.getTop() - transDistance + topOffset;//计算滚动的距离
        }
    }

    public void setTopOffset(int top) {
        this.topOffset = top;
    }

    public void setDividerHeight(int height) {
        this.dividerHeight = height;
    }


    //设置是否需要重新排序
    public void setNeedSort(boolean need) {
        needSort = need;
    }

    //设置是否在每次绘制时重置并重新排序
    public void setSortOnDraw(boolean needSortOnDraw ) {
        sortOnDraw = needSortOnDraw;
    }

    /**
     * After a reset the next scan re-adds only views tagged with TAG, so views registered through
     * addCeilingView without the tag are dropped.
     */
    public void resetCellingViews() {
        ceilingViews.clear();
        needSort = true;
    }


    /**
     * Only requests a rescan and sort, which happen on the next touch or draw.
     */
    public void sortCeilingView() {
        needSort = true;
    }

    /**
     * The scan appends the tagged views it finds that are not listed yet, and keeps the entries
     * already there.
     */
    private void sortCeilingInternal() {
        attachViewTraversal(this);
        sortViews();
        needSort = false;
    }

    public void addCeilingView(View view) {
        addCeilingViewInternal(view);
    }

    private void addCeilingViewInternal(View v) {
        if (inScrollView(v)) {
            ceilingViews.add(v);
            needSort = true;
        } else {
            throw new IllegalStateException("view does not exist in scrollview");
        }
    }

    /**
     * The descent stops at a tagged view, so tagged views nested inside it are not found.
     */
    private void attachViewTraversal(View v) { //遍历当前viewgroup，如果有一个view的tag是CeilingScrollView.TAG那么就将他加入一个列表中
        if (v.getTag() instanceof CeilingScrollView.TAG) {
            if (!ceilingViews.contains(v)) {
                addCeilingViewInternal(v);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)v;

            for (int j = 0; j < viewGroup.getChildCount(); j++) {
                View view = viewGroup.getChildAt(j);
                attachViewTraversal(view);
            }
        }
    }

    private void sortViews() {
        Collections.sort(ceilingViews, new CeilingScrollView.HeightComparator());
    }

    private class HeightComparator implements Comparator<View> {
        @Override
        public int compare(View lhs, View rhs) {
            int leftHeight = getViewAbsTop(lhs);
            int rightHeight = getViewAbsTop(rhs);

            return leftHeight < rightHeight ? -1
                : leftHeight == rightHeight ? 0 : 1;
        }

    }

    public static class TAG {
    }

    /**
     * Shifts the pinned view's hit rect by translateY and the padding, then tests the touch in
     * content coordinates by adding the scroll offsets.
     */
    private boolean inCellingViewTouched(MotionEvent ev) { //判断是否触摸到当前滑动的顶部view
        if (ceilingView == null) {
            return false;
        }
        ceilingView.getHitRect(hitRect);
        hitRect.top += translateY;
        hitRect.bottom += translateY + getPaddingTop();
        hitRect.left += getPaddingLeft();
        hitRect.right -= getPaddingRight();
        float x = ev.getX() + getScrollX();
        float y = ev.getY() + getScrollY();
        return hitRect.contains((int)x, (int)y);
    }

    private void clearTouchTarget() {//将当前触摸事件恢复为无
        mTouchTarget = null;
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
    }

    /**
     * While a pinned view holds the touch, the ScrollView gets none of the gesture's events and
     * true is returned. Only DOWN and UP or CANCEL reach the pinned view; MOVE events over it are
     * consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean retValue = true;
        if (needSort) {
            sortCeilingInternal();//获取全部需要展示在顶部的view
        }
        float y = ev.getY();
        int action = ev.getAction();
        decideCeilingView();//计算如果展示也要展示在哪一个view
        if (action == MotionEvent.ACTION_DOWN
                && mTouchTarget == null
                && ceilingView != null
                && inCellingViewTouched(ev)) {//如果按下，且mtouch的view是空，且ceiling的view不是空，且按下的是 ceilingview
            mTouchTarget = ceilingView;
            downPoint.set((int)ev.getX(), (int)ev.getY());
            mDownEvent = MotionEvent.obtain(ev);//将mtouch的view设置为ceilingview且记录当前触摸事件
        }

        if (mTouchTarget != null) {//如果touch的view不是空
            if (inCellingViewTouched(ev)) {//如果原触摸滑动事件在当前触摸的view上面
                float offsetX = getScrollX() - mTouchTarget.getLeft();
                // The event is shifted into the pinned view's coordinates for dispatch and shifted
                // back afterwards, so the caller sees the original location.
                float offsetY = getScrollY() - translateY - mTouchTarget.getTop();
                ev.offsetLocation(offsetX, offsetY);
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchTarget.dispatchTouchEvent(ev);
                } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    mTouchTarget.dispatchTouchEvent(ev);
                    clearTouchTarget();
                }
                ev.offsetLocation(-offsetX, -offsetY);
            } else {
                // A vertical drag past the slop from the down point cancels the pinned view and
                // replays the saved DOWN to the ScrollView, so later events scroll normally.
                if ((action == MotionEvent.ACTION_MOVE) && Math.abs(y - downPoint.y) > mTouchSlop) {
                    MotionEvent e = MotionEvent.obtain(ev);
                    e.setAction(MotionEvent.ACTION_CANCEL);
                    mTouchTarget.dispatchTouchEvent(e);
                    e.recycle();
                    super.dispatchTouchEvent(mDownEvent);
                    clearTouchTarget();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    MotionEvent e = MotionEvent.obtain(ev);
                    e.setAction(MotionEvent.ACTION_CANCEL);
                    mTouchTarget.dispatchTouchEvent(e);
                    e.recycle();
                    clearTouchTarget();
                }
            }
        } else {
            retValue = super.dispatchTouchEvent(ev);
        }

        return retValue;
    }

    /**
     * Runs after the children are drawn so the pinned copy paints on top; with sortOnDraw the list
     * is rebuilt from tags on every frame.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(sortOnDraw == true) {
            resetCellingViews();
        }
        if (needSort) {
            sortCeilingInternal();
        }
        decideCeilingView();
        calculateTranslate();
        if (ceilingView != null) {
            int translateX = getPaddingLeft();
            canvas.save();
            canvas.translate(translateX, translateY);
            drawChild(canvas, ceilingView, getDrawingTime());
            canvas.restore();
        }
    }
}
