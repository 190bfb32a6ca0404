/*
 * Tab header built as a RelativeLayout around one full-size Button. The button is styled from the
 * mHeadInfo of an SclClickTabItem. selected() and recover() switch the button between its selected
 * and default background and text colour. Clicks on the button are passed to a ClickListener along
 * with this view, so the owner can read getIndex() and getClickTabItem().
 */
package com.dalritec.libs.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalritec.libs.activity.SclClickTabItem;

public class SclClickTabHeadView extends RelativeLayout {
	private Context mContext = null;
	private int mIndex = 0;
	private SclClickTabItem mClickTabItem = null;
	private Button mBIcon = null;
	private ClickListener mClickListener = null;
	
	public interface ClickListener {
		void onClickListener(SclClickTabHeadView view);
	}
	
	public SclClickTabHeadView(Context context, int index, SclClickTabItem clickTabItem) {
		super(context);
		mContext = context;
		mIndex = index;
		mClickTabItem = clickTabItem;
		// A null item is replaced with a default one, so the field is never null after
		// construction.
		if (mClickTabItem == null) {
			mClickTabItem = new SclClickTabItem();
		}
		initView();
	}
	
	private void initView() {
		// The button fills the parent, so any touch on the header lands on the button rather than
		// on this layout.
		mBIcon = new Button(mContext); int ts = LayoutParams.MATCH_PARENT;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ts, ts);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBIcon.setLayoutParams(lp);
		mBIcon.setText(mClickTabItem.mHeadInfo.text);
		mBIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, mClickTabItem.mHeadInfo.textSize);
		mBIcon.setTextColor(mClickTabItem.mHeadInfo.textDefaultColor);
		addView(mBIcon, mBIcon.getLayoutParams());
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	public SclClickTabItem getClickTabItem() {
		return mClickTabItem;
	}
	
	public void selected() {
		if (mClickTabItem != null) {
			mBIcon.setBackgroundResource(mClickTabItem.mHeadInfo.bpSelectedResId);
			mBIcon.setTextColor(mClickTabItem.mHeadInfo.textSelectedColor);
		}
	}
	
	public void recover() {
		if (mClickTabItem != null) {
			// Tries the normal background first; if setting that resource throws, it falls back to
			// bpDefaultResId with the same default text colour.
			try {
				mBIcon.setBackgroundResource(mClickTabItem.mHeadInfo.bpBgResId);
				mBIcon.setTextColor(mClickTabItem.mHeadInfo.textDefaultColor);
			} catch (Exception e) {
				mBIcon.setBackgroundResource(mClickTabItem.mHeadInfo.bpDefaultResId);
				mBIcon.setTextColor(mClickTabItem.mHeadInfo.textDefaultColor);
			}
		}
	}
	
	/**
	 * Overloads rather than overrides the View method, because the parameter type differs. The
	 * callback is attached to the inner button, and the field is read at click time, so a later
	 * call replaces the listener.
	 */
	public void setOnClickListener(ClickListener listener) {
		mClickListener = listener;
		mBIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onClickListener(SclClickTabHeadView.this);
				}
			}
		});
	}
}
