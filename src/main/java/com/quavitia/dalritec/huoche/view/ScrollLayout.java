/*
 * A horizontal pager that measures each child to the layout's exact size, lays the children side
 * by side and scrolls one child-width per screen. onInterceptTouchEvent decides whether a mostly
 * horizontal move past the touch slop belongs to this layout. onTouchEvent then drags the content
 * and, on release, picks a target screen from the fling velocity. snapToScreen animates toward
 * that screen through the Scroller, which computeScroll advances frame by frame. The screen index
 * is reapplied on every measure pass, and OnScrollToScreenListener receives the index whenever a
 * screen is chosen.
 */
package com.quavitia.dalritec.huoche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.quavitia.dalritec.huoche.util.Tools;

public class ScrollLayout    extends ViewGroup{

	/**
	 * Platform touch slop in pixels; a horizontal move must exceed it before onInterceptTouchEvent
	 * takes over the gesture.
	 */
	private int mTouchSlop;
	/**
	 * Created on the first touch event of a gesture and recycled on ACTION_UP, so each release
	 * measures only its own gesture.
	 */
	private VelocityTracker mVelocityTracker;
	private static final String TAG = "ScrollLayout";
	private static final int SNAP_VELOCITY = 0;
    private Scroller mScroller;
    /**
     * Set by onInterceptTouchEvent; while it is TOUCH_STATE_REST, touches stay with the children.
     */
    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Upper bound for finger dragging in onTouchEvent; it stays 0 until setDisplayW is called.
     */
    private int mDisplayWidth;
    /**
     * When false, onInterceptTouchEvent never claims events, so children keep every touch.
     */
    private boolean mCanFling = true;
    /**
     * Written by both onInterceptTouchEvent and onTouchEvent, so a drag continues from the X
     * recorded at interception.
     */
    private float mLastMotionX;
  	private float mLastMotionY;
  	private OnScrollToScreenListener onScrollToScreen = null;
  	private static final int TOUCH_STATE_REST = 0;
  	private static final int TOUCH_STATE_SCROLLING = 1;
  	private OnScrollXpositionListener mOnScrollXpositionListener;
     public static boolean startTouch = true;
      public ScrollLayout(Context context, AttributeSet attrs, int defStyle)
      {
           super(context, attrs, defStyle);
           // The Scroller only computes positions; computeScroll applies them while it runs.
           mScroller = new Scroller(context);
           mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
      }
      public ScrollLayout(Context context, AttributeSet attrs)
      {
           this(context, attrs, 0);
      }
      /**
       * Reports position 0 to the X-position listener each time the layout draws while at the
       * leftmost screen; no other value is reported.
       */
      protected void onDraw(Canvas canvas) {
    	  super.onDraw(canvas);
    	  if(getScrollX()==0 && mOnScrollXpositionListener!=null)
    		  mOnScrollXpositionListener.scrollX(0);
    	  if (Tools.DEBUG)	Log.i("test", "ggggggggggggggggggggggggggggggggggetScrollX() = " + getScrollX());
      }
      /**
       * Places each non-GONE child at its measured width, left to right from x = 0; GONE children
       * take no space. With every child at width w, child i starts at i*w.
       */
      protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	  if (Tools.DEBUG)	Log.w("test", "onLayout");
           int childLeft =  0;
           final int childCount = getChildCount();
           for (int i = 0; i < childCount; i++) {
               final View childView = getChildAt(i);
               if (childView.getVisibility() != View.GONE) {
                    final int childWidth = childView.getMeasuredWidth();
                    childView.layout(childLeft,0, childLeft+childWidth,childView.getMeasuredHeight());
                    childLeft += childWidth;
                    if (Tools.DEBUG)	Log.w("test", "onLayout childLeft = " + childLeft  + "height = " + childView.getMeasuredHeight());
              }
         }
    }
      /**
       * Both dimensions must be EXACTLY, otherwise an IllegalStateException is thrown, because
       * each child is measured with the layout's own specs.
       */
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
           
    	  if (Tools.DEBUG)	Log.w("test", "onMeasure");
    	  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
           int width = MeasureSpec.getSize(widthMeasureSpec);
           int widthMode = MeasureSpec.getMode(widthMeasureSpec);
           if (widthMode != MeasureSpec.EXACTLY)
           {
                throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
           }

           int heightMode = MeasureSpec.getMode(heightMeasureSpec);
           if (heightMode != MeasureSpec.EXACTLY)
           {
                throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
           }

           // The children are given the same width and height as the scrollLayout
           final int count = getChildCount();
           for (int i = 0; i < count; i++) {
               getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
          }  
           if (Tools.DEBUG)	Log.w("test", "onMeasure width = " + width);
           // Re-applies the stored screen on every measure pass, so a size change or
           // setDefaultScreen takes effect here; e.g. width 720 and screen 2 give scrollX 1440.
           // The listener is notified on each pass.
           scrollTo(mCurScreen  * width, 0);
           doScrollAction(mCurScreen);
      }
      public void snapToDestination()
      {
      	final int screenWidth = getWidth();
      	 // Rounds to the nearest screen. With width 720, scrollX 1000 gives (1000+360)/720 = 1,
      	 // and scrollX 1100 gives 1460/720 = 2.
      	 final int destScreen = (getScrollX()+  screenWidth / 2)/screenWidth;
           snapToScreen(destScreen);
      }
      public void snapToScreen(int whichScreen) {
    	  // Clamps to 0..childCount-1; with 3 children, -1 becomes 0 and 5 becomes 2. With no
    	  // children the result is 0.
    	  whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() -  1));
          // If the layout is already at the target, nothing happens: no animation, no listener
          // call, and mCurScreen is unchanged.
          if (getScrollX() != (getWidth()*whichScreen))
          {
          	final int delta = getWidth()*whichScreen - getScrollX();
               // The duration is half the distance in milliseconds; one 720-pixel screen animates
               // over 360 ms.
               mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta)/2);
               // The listener receives the target index, even though mCurScreen changes
               // only on the next line.
               doScrollAction(whichScreen);
               mCurScreen = whichScreen; 
               // The redraw triggers computeScroll, which starts stepping the Scroller.
               invalidate();
          }
      }
      /**
       * Jumps without animation. Before the first layout getWidth() is 0, so the scroll lands at 0
       * until onMeasure reapplies the index.
       */
      public void setToScreen(int whichScreen) {
         whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() -  1));
         mCurScreen = whichScreen; 
         scrollTo(getWidth()*whichScreen, 0);
         doScrollAction(whichScreen);
      }
      public int getCurScreen()
      {
           return mCurScreen; 
      }
      /**
       * According to the position of current layout scroll to the destination page.
       */
      public void computeScroll() {
           // While the animation is running, each frame moves to the Scroller's position and posts
           // another redraw, which calls this method again until the animation finishes.
           if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                postInvalidate();
           }
           if (Tools.DEBUG)	Log.w("test", "computeScroll");
      }
      public boolean onTouchEvent(MotionEvent event) 
      {

           if (mVelocityTracker == null) {
                mVelocityTracker  = VelocityTracker.obtain();
           }
           mVelocityTracker.addMovement(event);

           final int action = event.getAction();
           final float x = event.getX();
           
           switch (action) {
           case MotionEvent.ACTION_DOWN:
        	   if (Tools.DEBUG)	Log.i("test", "onTouchEvent down = x = " + event.getX());
               // A touch during a snap stops the animation at its current position, so the finger
               // drags from there.
               if (!mScroller.isFinished()){ 
                    mScroller.abortAnimation();
               }
               mLastMotionX = x;
               break;
              
           case MotionEvent.ACTION_MOVE:
        	   // A positive value means the finger moved left, which increases scrollX.
        	   final int deltaX = (int) (mLastMotionX - x);
        	    mLastMotionX = x;
        	    	// The drag applies only while scrollX is above 10. At or beyond mDisplayWidth,
        	    	// only moves that lower scrollX are applied.
        	    	if (getScrollX() > 10&& (getScrollX()< mDisplayWidth || deltaX <= 0)){
        	    		scrollBy(deltaX, 0);
        	    	}
               break;
               
          case MotionEvent.ACTION_UP:
        	  if (Tools.DEBUG)	Log.i("test", "onTouchEvent up = x = " + event.getX());
               final VelocityTracker velocityTracker =  mVelocityTracker;
               // The velocity is in pixels per second.
               velocityTracker.computeCurrentVelocity(1000);
               int velocityX = (int) velocityTracker.getXVelocity();
               if(Tools.DEBUG) Log.e("test", "velocityX:" +  velocityX);
               // With SNAP_VELOCITY at 0, any rightward velocity goes back one screen and any
               // leftward velocity goes forward one. Zero velocity, or a fling at the first or
               // last screen, snaps to the nearest screen instead.
               if (velocityX  > SNAP_VELOCITY && mCurScreen > 0) {
                    // Fling enough to move left
                    if(Tools.DEBUG) Log.e(TAG, "snap left");
                    snapToScreen(mCurScreen  - 1);
               } 
               else 
               	if (velocityX < 0 && mCurScreen < (getChildCount() - 1))  {
                    // Fling enough to move right
                    if(Tools.DEBUG) Log.e(TAG, "snap right");
                    snapToScreen(mCurScreen  + 1);
               } else {
               	snapToDestination();
               	if (Tools.DEBUG)	Log.i("test", "snapto destionation");
               }
               if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
               }

               mTouchState = TOUCH_STATE_REST;

               break;

          case MotionEvent.ACTION_CANCEL:
               mTouchState =  TOUCH_STATE_REST;
               break;
           }


           return true;
      }
      
      public boolean onInterceptTouchEvent(MotionEvent ev) {
    	  // Returning false passes the whole gesture through to the children.
    	  if(!mCanFling)
    		  return false;
    	  if(Tools.DEBUG)	Log.e("ScrollLayout", "onInterceptTouchEvent"+"-"+"slop:"+mTouchSlop);
           final int action = ev.getAction();
           // Once a gesture has been classified as scrolling, later moves are taken at once
           // without being checked again.
           if ((action == MotionEvent.ACTION_MOVE) && (mTouchState  != TOUCH_STATE_REST)) {
        	   	if (Tools.DEBUG)	Log.i("test", "heng and shu");
        	   return true;
           }

           final float x = ev.getX();
           final float y = ev.getY();
           
           switch (action) {
               
	            
	            case MotionEvent.ACTION_DOWN:
	            	if (Tools.DEBUG)	Log.i("test", "onInterceptTouchEvent down = x = " + ev.getX());
	                mLastMotionX = x;
	                mLastMotionY = y;
	                // If a snap is still animating, a new touch counts as scrolling, so the layout
	                // takes the gesture instead of a child.
	                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
	                break;
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_UP:
	                 mTouchState = TOUCH_STATE_REST;
	                 if (Tools.DEBUG)	Log.e("test", " up mTouchState = " + mTouchState);
	                 break;
	                 
	            case MotionEvent.ACTION_MOVE:
	            	 if (Tools.DEBUG)	Log.i("test", "onInterceptTouchEvent move = x = " + ev.getX());
	                 final int xDiff = (int) Math.abs(mLastMotionX -  x);
	                 if(Tools.DEBUG)	Log.w("test", "onInterceptTouchEvent move = mTouchSlop = " + mTouchSlop + " xDiff = " + xDiff);
	                 // Intercept only a mostly horizontal move beyond the touch slop
	                 if (xDiff > mTouchSlop && Math.abs(mLastMotionY-y)/Math.abs(mLastMotionX -x) < 1) {
	                      mTouchState = TOUCH_STATE_SCROLLING;
	                 }
	                              break;
	            }
	            	   if (Tools.DEBUG)	Log.e("test", "mTouchState = " + mTouchState);
	            	   if (Tools.DEBUG)	Log.w("test", "mTouchState = " + mTouchState); 
	                   		
	                   	 if (Tools.DEBUG)	Log.d("test", "mTouchState = " + mTouchState);
	                   		// Any state other than REST claims the gesture for onTouchEvent.
	                   		if (mTouchState == TOUCH_STATE_REST) {
	            		            return false;
	            			   } 
	                   		
	                   return true;
    }
      
      public void setCanFling(boolean b){
      	mCanFling = b;
      }  
      
      public void setDisplayW(int d){
      	mDisplayWidth = d;
      }
      
      
      /**
       * Static, so the index is shared by every ScrollLayout instance in the process. It is
       * written by snapToScreen, setToScreen and setDefaultScreen, and read in onMeasure.
       */
      private static int mCurScreen;
      /**
       * A no-op when no listener is set.
       */
      private void doScrollAction(int whichScreen){
         if(onScrollToScreen != null)
         {
           onScrollToScreen.doAction(whichScreen);
         }
      }
      public void setOnScrollToScreen(OnScrollToScreenListener listener)
      {
           this.onScrollToScreen = listener;
      }
      /**
       * Only stores the index; the layout moves there on the next onMeasure.
       */
      public void setDefaultScreen(int position){
    	  mCurScreen = position;
      }
      public static interface OnScrollToScreenListener {
           public abstract void doAction(int whichScreen);
      }
      
      public static interface OnScrollXpositionListener{
    	  public abstract void scrollX(int x);
      }
      
      public void setOnScrollXpositionListener(OnScrollXpositionListener onScorllXpositionListener){
    	  mOnScrollXpositionListener = onScorllXpositionListener;
      }
 }
