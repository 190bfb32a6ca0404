/*
 * Plain data holder for one tab: HeadInfo carries the head's look, and ContentInfo carries the tag
 * and Intent that SclClickTabActivity uses to start the tab's activity.
 */
package com.dalritec.libs.activity;

import android.content.Intent;

public class SclClickTabItem {
	
	/**
	 * Both parts are created up front so callers can fill their fields directly.
	 */
	public SclClickTabItem() {
		mHeadInfo = new HeadInfo();
		mContentInfo = new ContentInfo();
	}
	
	public static class ContentInfo {
		public String tag;
		public Intent intent;
	}
	
	public static class HeadInfo {
		// head设置属性
		public int    bpBgResId;               // head默认背景
		public int    bpSelectedResId;         // head选中背景
		public int    bpDefaultResId;
		public int    bpPartitionResId;        // head分割线

		public String text;                    // head文字
		public int    textSize;                // head文字尺寸
		public int    textSelectedColor;       // head文字选中颜色
		public int    textDefaultColor;        // head文字默认颜色
	}
	// head设置属性
	public HeadInfo mHeadInfo;
	
	// content设置属性
	public ContentInfo mContentInfo;
}
