/*
 * Redraws tagged views in the scroll content as pinned headers once they scroll up to their pin
 * line, and sends touches that land on a pinned copy to the real header view. On each draw,
 * getHeaders collects the tagged views and getStack picks the run of headers that have reached
 * their lines. calculateStack turns those into canvas positions and lets an incoming header of the
 * same type push the stack up, and drawStack paints the copies over the normal content.
 * findTouchTarget repeats the first three steps on ACTION_DOWN and keeps the hit Header in
 * mTouchTarget for the gesture.
 */
package com.meituan.widget.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrickyScrollView extends ScrollView {
    private static final String TAG = "TrickyScrollView";
    /**
     * Header that owns the current gesture; set on a DOWN only when none is held, and cleared on
     * UP, on CANCEL, or when a MOVE leaves its pinned area.
     */
    private Header mTouchTarget;

    /**
     * Extra distance below the top padding at which the first header pins; it is read on the next
     * draw or DOWN, and this setter does not invalidate.
     */
    private int mTopOffset = 0;

    public TrickyScrollView(Context context) {
        super(context);
        initView();
    }

    public TrickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TrickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
    }

    /**
     * Headers match when both views carry a Tag of the same type; a later matching header then
     * takes the earlier one's slot in the stack.
     */
    private static boolean sameType(Header header1, Header header2) {
        return header1 != null && header2 != null && Tag.sameType(header1.getTag(), header2.getTag());
    }

    private void initView() {
        // there is nothing
    }

    private void clearTouchTarget() {
        mTouchTarget = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        int action = ev.getActionMasked();
        // A target is looked up only on DOWN and only when none is held, so one pinned header
        // keeps the whole gesture.
        if (action == MotionEvent.ACTION_DOWN && mTouchTarget == null) {
            mTouchTarget = findTouchTarget(ev);
        }
        if (mTouchTarget == null) {
            // Without a target the event gets normal ScrollView handling; an
            // IllegalArgumentException from it is printed and the method still returns true.
            try {
				result = super.dispatchTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
        } else {
            // Since mTranslateX is scrollX plus mAbsoluteLeft, dx comes to -mAbsoluteLeft and dy
            // to -(mAbsoluteBoundary + mOffsetY), which moves the point into the header view's own
            // space; a touch at y 130 on a header pinned at 100 arrives at y 30.
            float dx = getScrollX() - mTouchTarget.mTranslateX;
            float dy = getScrollY() - mTouchTarget.mTranslateY;
            // The shift is applied to a copy so that ev keeps scroll-view coordinates for the hit
            // test on MOVE.
            MotionEvent newEvent = MotionEvent.obtain(ev);
            newEvent.offsetLocation(dx, dy);
            // Only DOWN, MOVE, UP and CANCEL reach the target; other actions, such as extra
            // pointers, are dropped here.
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    mTouchTarget.dispatchTouchEvent(newEvent);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Leaving the pinned rectangle cancels the header's gesture and drops the
                    // target, so the rest of the gesture takes the ScrollView path.
                    if (mTouchTarget.isMotionEventInHeader(ev)) {
                        mTouchTarget.dispatchTouchEvent(newEvent);
                    } else {
                        newEvent.setAction(MotionEvent.ACTION_CANCEL);
                        mTouchTarget.dispatchTouchEvent(newEvent);
                        clearTouchTarget();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTouchTarget.dispatchTouchEvent(newEvent);
                    clearTouchTarget();
                    break;
            }
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The pinned copies are painted after the normal children so they cover the content
        // scrolling beneath them.
        super.dispatchDraw(canvas);
        List<Header> headers = getHeaders();
        List<Header> stack = getStack(headers);
        calculateStack(stack, headers);
        drawStack(canvas, stack);
    }

    /**
     * Runs the same steps as dispatchDraw and returns the first stacked header, in list order,
     * whose pinned rectangle holds the touch point, or null if none does.
     */
    private Header findTouchTarget(MotionEvent ev) {
        List<Header> headers = getHeaders();
        List<Header> stack = getStack(headers);
        calculateStack(stack, headers);
        for (Header header : stack) {
            if (header.isMotionEventInHeader(ev)) {
                return header;
            }
        }
        return null;
    }

    /**
     * Walks the headers in layout order, gives each a pin line (boundary) and keeps those whose
     * top has scrolled above it; the first header that has not scrolled above its line ends the
     * walk.
     */
    private List<Header> getStack(List<Header> headers) {
        List<Header> stack = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            Header header = headers.get(i);
            //refresh the header absoluteLeft and absoluteTop
            header.mAbsoluteLeft = header.getRelative2ScrollViewLeft();
            header.mAbsoluteTop = header.getRelative2ScrollViewTop();
            if (i == 0) {
                // The first header pins at the top offset below the top padding.
                header.mAbsoluteBoundary = mTopOffset + getPaddingTop();
            } else {
                Header prevHeader = headers.get(i - 1);
                if (!prevHeader.isInStack()) {
                    break;
                }
                // A header pins on the same line as the stacked header of its type that it will
                // replace; otherwise it pins right below the previous header, so a previous
                // boundary of 0 and a height of 48 give 48.
                int index = findSameTypeHeaderInStack(i, stack, headers);
                if (index > -1) {
                    Header header1 = stack.get(index);
                    header.mAbsoluteBoundary = header1.mAbsoluteBoundary;
                } else {
                    header.mAbsoluteBoundary = prevHeader.mAbsoluteBoundary + prevHeader.mView.getMeasuredHeight();
                }
            }

            if (header.isInStack()) {
                // The earlier header of the same type, and everything stacked after it, are
                // dropped so the newer header takes its slot.
                int index = findSameTypeHeaderInStack(i, stack, headers);
                if (index > -1) {
                    List<Header> removingList = new ArrayList<>(stack.subList(index, stack.size()));
                    stack.removeAll(removingList);
                }
                stack.add(header);
            } else {
                break;
            }
        }

        return stack;
    }

    /**
     * Uses the same boundary rules as getStack but stacks every header regardless of scroll, which
     * gives the line each header would pin at.
     */
    private List<Header> getLastStack(List<Header> headers) {
        List<Header> stack = new ArrayList<>(headers.size());
        for (int i = 0; i < headers.size(); i++) {
            Header header = headers.get(i);
            header.mAbsoluteLeft = header.getRelative2ScrollViewLeft();
            header.mAbsoluteTop = header.getRelative2ScrollViewTop();
            if (i == 0) {
                header.mAbsoluteBoundary = mTopOffset + getPaddingTop();
            } else {
                Header prevHeader = headers.get(i - 1);
                int index = findSameTypeHeaderInStack(i, stack, headers);
                if (index > -1) {
                    Header header1 = stack.get(index);
                    header.mAbsoluteBoundary = header1.mAbsoluteBoundary;
                } else {
                    header.mAbsoluteBoundary = prevHeader.mAbsoluteBoundary + prevHeader.mView.getMeasuredHeight();
                }
            }
            int index = findSameTypeHeaderInStack(i, stack, headers);
            if (index > -1) {
                List<Header> removingList = new ArrayList<>(stack.subList(index, stack.size()));
                stack.removeAll(removingList);
            }
            stack.add(header);
        }
        return stack;
    }

    /**
     * Finds the nearest earlier header with the same type as headers[i], then that header's last
     * position in stack; returns -1 if there is none or it has already been dropped.
     */
    private int findSameTypeHeaderInStack(int i, List<Header> stack, List<Header> headers) {
        int index = -1;
        int j = peekSameTypeHeaderInArray(i, headers);
        if (j != -1) {
            Header header1 = headers.get(j);
            index = stack.lastIndexOf(header1);
        }
        return index;
    }

    /**
     * Each stacked header is placed at scroll position plus boundary in content coordinates. If
     * the header after the last stacked one shares a type with a stacked header, it pushes that
     * header and all later ones up while its top lies between its own pin line and the bottom of
     * the last stacked header.
     */
    private void calculateStack(List<Header> stack, List<Header> headers) {
        if (!stack.isEmpty()) {
            for (int i = 0; i < stack.size(); i++) {
                Header header = stack.get(i);
                header.mTranslateX = getScrollX() + header.mAbsoluteLeft;
                header.mTranslateY = getScrollY() + header.mAbsoluteBoundary;
            }

            Header lastHeader = stack.get(stack.size() - 1);
            int lastHeaderIndex = headers.indexOf(lastHeader);
            Header nextHeader = null;
            if (lastHeaderIndex < headers.size() - 1) {
                nextHeader = headers.get(lastHeaderIndex + 1);
            }
            if (nextHeader != null) {
                //find a header of the next header's type in the stack
                int stackIndex = findSameTypeHeaderInStack(lastHeaderIndex + 1, stack, headers);
                if (stackIndex != -1) {
                    int nextTop = nextHeader.mAbsoluteTop;
                    int nextBoundary = getScrollY() + nextHeader.mAbsoluteBoundary;
                    int lastBoundary = getScrollY() + lastHeader.mAbsoluteBoundary + lastHeader.mView.getMeasuredHeight();
                    if (nextBoundary <= nextTop && nextTop <= lastBoundary) {
                        for (int k = stack.size() - 1; k >= stackIndex; k--) {
                            Header header = stack.get(k);
                            // Example: scrollY 500, last boundary 0, height 50, next boundary 0
                            // and next top 530 give 500 <= 530 <= 550 and an offset of -20, so the
                            // pushed headers end at 530 and meet the incoming one.
                            header.mOffsetY = nextTop - lastBoundary;
                            header.mTranslateY += header.mOffsetY;
                        }
                    }
                }
            }
        }
    }

    private void drawStack(Canvas canvas, List<Header> stack) {
        // Drawn from last to first so earlier headers cover later ones as those slide under them
        // during a push.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Header header = stack.get(i);
            header.draw(canvas);
        }
    }

    private List<Header> getHeaders() {
        List<Header> headers = new ArrayList<>();
        // Only the first child's subtree is searched.
        findHeaders(headers, getChildAt(0));
        return headers;

    }

    private void findHeaders(List<Header> headers, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child != null) {
                    Object object = child.getTag();
                    // A tagged view becomes a header and its subtree is not searched, so headers
                    // never nest.
                    if (object instanceof Tag) {
                        headers.add(new Header(child));
                    } else {
                        findHeaders(headers, child);
                    }
                }
            }
        }
    }

    /**
     * Scans backward from index - 1 and returns the closest index of the same type; returns -1
     * when index is out of range or nothing matches.
     */
    private int peekSameTypeHeaderInArray(int index, List<Header> headers) {
        if (index < 0 || index >= headers.size()) {
            return -1;
        }
        Header header1 = headers.get(index);
        for (int i = index - 1; i >= 0; i--) {
            Header header2 = headers.get(i);
            if (sameType(header1, header2)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns how far to scroll so the view lands on the line where it would pin, with boundaries
     * from getLastStack; top 800, boundary 100 and scrollY 200 give 500. Returns 0 for null or for
     * a view that is not a tagged header.
     */
    public int getScroll2TopOffset(View view) {
        int scrollTopOffset = 0;
        if (view != null) {
            List<Header> headers = getHeaders();
            getLastStack(headers);
            for (Header header: headers) {
                if (header.mView == view) {
                    scrollTopOffset =  header.mAbsoluteTop - (getScrollY() + header.mAbsoluteBoundary);
                    break;
                }
            }
        }
        return scrollTopOffset;
    }

    /**
     * Type value carried in a view's tag; views whose tags share a type replace one another in the
     * pinned stack.
     */
    public static class Tag {
        private int mType;

        public Tag(int type) {
            this.mType = type;
        }

        public static boolean sameType(Tag tag1, Tag tag2) {
            return tag1 != null && tag2 != null && tag1.mType == tag2.mType;
        }
    }

    /**
     * Per-pass record for one tagged view: the absolute fields are positions in the scroll
     * content, the translate fields are where the copy is drawn, and mOffsetY is the upward push
     * set by calculateStack.
     */
    private class Header {
        public int mAbsoluteLeft;
        public int mAbsoluteTop;
        public int mAbsoluteBoundary;
        public int mTranslateX;
        public int mTranslateY;
        public int mOffsetY;
        public View mView;

        public Header(View view) {
            this.mView = view;
        }

        /**
         * True once the view's top has scrolled above its pin line; a hidden ancestor makes
         * mAbsoluteTop Integer.MAX_VALUE, which never passes.
         */
        public boolean isInStack() {
            return mAbsoluteTop < getScrollY() + mAbsoluteBoundary;
        }

        private Tag getTag() {
            Object object = mView.getTag();
            Tag tag = null;
            if (object instanceof Tag) {
                tag = (Tag) object;
            }
            return tag;
        }

        public void draw(Canvas canvas) {
            canvas.save();
            // drawChild adds the view's own left and top, so subtracting them first leaves the
            // copy at the translate position.
            canvas.translate(mTranslateX - mView.getLeft(), mTranslateY - mView.getTop());
            drawChild(canvas, mView, getDrawingTime());
            canvas.restore();
        }

        private boolean isMotionEventInHeader(MotionEvent ev) {
            Rect rect = new Rect();
            rect.left = mAbsoluteLeft;
            rect.right = rect.left + mView.getMeasuredWidth();
            // The rectangle is in the scroll view's own coordinates (pin line plus push), matching
            // the unshifted event coordinates.
            rect.top = mAbsoluteBoundary + mOffsetY;
            rect.bottom = rect.top + mView.getMeasuredHeight();
            float x = ev.getX();
            float y = ev.getY();
            return rect.contains((int) x, (int) y);
        }

        public boolean dispatchTouchEvent(MotionEvent ev) {
            return mView.dispatchTouchEvent(ev);
        }

        /**
         * Sums getTop up the parent chain until it reaches this scroll view, and stops early at a
         * parent that is not a View. Each ancestor is checked on the way, and any one that is not
         * VISIBLE gives Integer.MAX_VALUE.
         */
        private int getRelative2ScrollViewTop() {
            int top = 0;
            View currentView = mView;
            while (currentView != TrickyScrollView.this) {
                top += currentView.getTop();
                ViewParent parentViewParent = currentView.getParent();
                if (parentViewParent instanceof View) {
                    currentView = (View) parentViewParent;
                    if (currentView.getVisibility() != View.VISIBLE) {
                        top = Integer.MAX_VALUE;
                        break;
                    }
                } else {
                    break;
                }
            }
            return top;
        }

        /**
         * Same walk as the top, for the left edge.
         */
        private int getRelative2ScrollViewLeft() {
            int left = 0;
            View currentView = mView;
            while (currentView != TrickyScrollView.this) {
                left += currentView.getLeft();
                ViewParent parentViewParent = currentView.getParent();
                if (parentViewParent instanceof View) {
                    currentView = (View) parentViewParent;
                    if (currentView.getVisibility() != View.VISIBLE) {
                        left = Integer.MAX_VALUE;
                        break;
                    }
                } else {
                    break;
                }
            }
            return left;
        }
    }
}
