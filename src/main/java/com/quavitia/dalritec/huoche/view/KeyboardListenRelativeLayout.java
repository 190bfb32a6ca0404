/*
 * Reports soft-keyboard show and hide by watching the bottom edge that each layout pass hands this
 * view. The first pass records that bottom as the full height. Later passes keep the largest
 * bottom seen. A smaller bottom means the keyboard is up, and a return to the full height means it
 * went away. setState drops repeats and passes each real change to the one registered listener.
 */
package com.quavitia.dalritec.huoche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard shows or hides, from its own height: it
 * shrinks when the keyboard comes up (adjustResize) and grows back when it goes.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final byte KEYBOARD_STATE_SHOW = -3;
	public static final byte KEYBOARD_STATE_HIDE = -2;
	public static final byte KEYBOARD_STATE_INIT = -1;

	/**
	 * Holds one of the three byte constants; it starts at INIT, so the first setState(INIT)
	 * returns early and the listener never hears INIT.
	 */
	public int currentType = KEYBOARD_STATE_INIT;

	/**
	 * False until the first onLayout; that pass only takes the reference height.
	 */
	private boolean mHasInit;
	private boolean mHasKeybord;
	private int mHeight;

	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.onKeyboardStateChangedListener = listener;
	}

	public boolean isKeyBoardShow() {
		return currentType == KEYBOARD_STATE_SHOW;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mHasInit) {
			mHasInit = true;
			// b is the bottom coordinate, used here as the height with no keyboard.
			mHeight = b;
			setState(KEYBOARD_STATE_INIT);
		} else {
			// Keep the largest bottom seen, so a first layout made with the keyboard already up is
			// corrected once the view grows.
			mHeight = mHeight < b ? b : mHeight;
		}
		// Example: full bottom 1800 and a pass at 1000 gives SHOW; a later pass back at 1800 gives
		// HIDE, through the check below.
		if (mHasInit && mHeight > b) {
			mHasKeybord = true;
			setState(KEYBOARD_STATE_SHOW);
		}
		// mHasKeybord keeps HIDE from firing on ordinary passes at full height that follow no
		// SHOW.
		if (mHasInit && mHasKeybord && mHeight == b) {
			mHasKeybord = false;
			setState(KEYBOARD_STATE_HIDE);
		}
	}

	/**
	 * Ignores a state equal to the current one, so several layout passes at the same size report
	 * one change.
	 */
	private void setState(int state) {
		if (currentType == state) {
			return;
		}
		currentType = state;
		if (onKeyboardStateChangedListener != null) {
			onKeyboardStateChangedListener.onKeyboardStateChanged(state);
		}
	}

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
