/*
 * WebView that watches vertical drags and tells a listener whether the finger moved up or down by
 * more than 20dp from where it touched down, while still passing every event on so normal
 * scrolling keeps working.
 */
package com.quavitia.apps.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.quavitia.util.Tools;

public class ObserverableWebView extends WebView {

	/**
	 * Screen Y of the last ACTION_DOWN, reset to 0 on ACTION_UP.
	 */
	float rawY;
	private TouchUpOrDownListener mTouchUpOrDownListener;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ObserverableWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	public ObserverableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObserverableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObserverableWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dis;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			rawY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			rawY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moved up. Example: down at 800 px and a move to 700 px
			// gives dis 100; if 20dp comes to 40 px this calls TouchUp, and it fires again on each
			// later move still past the threshold.
			dis = rawY - event.getRawY();
			if (dis > Tools.dp2px(getContext(), 20.0F)) {
				if (mTouchUpOrDownListener != null)
					mTouchUpOrDownListener.TouchUp();
				break;
			} else if (dis < -Tools.dp2px(getContext(), 20.0F)) {
				if (mTouchUpOrDownListener != null)
					mTouchUpOrDownListener.TouchDown();
				break;
			} else {
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public void setTouchUpOrDownListener(TouchUpOrDownListener listener) {
		this.mTouchUpOrDownListener = listener;
	}

	public interface TouchUpOrDownListener {
		public void TouchUp();

		public void TouchDown();
	}
}
