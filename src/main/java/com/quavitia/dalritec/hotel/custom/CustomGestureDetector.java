/*
 * Turns fling gestures into navigation: a fling that drifts more than 80 pixels up or down is
 * ignored, a leftward fling goes to the LeftSwipeListener, and a rightward fling finishes the held
 * Activity. Only onFling does work; the other callbacks return false or do nothing, so taps,
 * presses and scrolls are never consumed here.
 */
package com.quavitia.dalritec.hotel.custom;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class CustomGestureDetector implements GestureDetector.OnGestureListener{

	private Activity mContext;
	//最小的滑动距离
	private static final int FLING_MIN_DISTANCE = 100;
	//最小的滑动速度
	private static final int FLING_MIN_VELOCITY = 100;
	//自定义左滑动的距离
	private final int SWIPE_LEFT_DISTANCE = 80;
	//自定义左滑动的速度
	private final int SWPE_LEFT_VELOCITY = 80;
	//上下滑动距离
	private final int SWIPE_UP_DOWN = SWIPE_LEFT_DISTANCE;
	private LeftSwipeListener mListener;
	
	public CustomGestureDetector(Activity context,LeftSwipeListener listener){
		this.mContext = context;
		this.mListener = listener;
		Log.i("CustomDetector", "context======"+context.getLocalClassName().toString());
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		// 两个事件都存在时才处理
		if ((e1 != null)&(e2 != null)){
			// Vertical drift over SWIPE_UP_DOWN (80) in either direction rules out a horizontal
			// swipe, so such flings return false.
			if(e1.getY() - e2.getY()> SWIPE_UP_DOWN){
				//下上滑动，不处理
			}else if(e2.getY() - e1.getY()> SWIPE_UP_DOWN){
				//上下滑动，不处理
			}else {
				// Example: e1.x=300, e2.x=200 with velocityX=-500 gives a distance of 100 > 80 and
				// a speed of 500 > 80, so the listener fires; both thresholds here are 80.
				if((e1.getX()-e2.getX()>SWIPE_LEFT_DISTANCE)&&(Math.abs(velocityX)>SWIPE_LEFT_DISTANCE)){
					//右左滑动
					mListener.leftSwipe(e1, e2);
				}else if((e2.getX()-e1.getX()>FLING_MIN_DISTANCE)&&Math.abs(velocityX)>FLING_MIN_VELOCITY){
					//左右滑动
					mContext.finish();
				}
				// Any fling that passes the vertical check returns true, even when neither
				// horizontal branch fired.
				result=true;
			}
		}
		
		return result;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
