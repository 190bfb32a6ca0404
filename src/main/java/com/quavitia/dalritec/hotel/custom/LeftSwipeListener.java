/*
 * Callback receiving the start and end events of a leftward fling.
 */
package com.quavitia.dalritec.hotel.custom;

import android.view.MotionEvent;

public interface LeftSwipeListener {
	void leftSwipe(MotionEvent event1,MotionEvent event2);
}
