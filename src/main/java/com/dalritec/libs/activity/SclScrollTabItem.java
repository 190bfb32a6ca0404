/*
 * Holds one tab's data: the head's title and icon, and the tag and Intent used to start its
 * content activity.
 */
package com.dalritec.libs.activity;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * “标签-内容”数据结构
 */
public class SclScrollTabItem {
	public static class HeadInfo {
		public String title;
		public Bitmap icon;
	}
	public HeadInfo mHeadInfo = new HeadInfo();
	
	public static class ContentInfo {
		public String tag;
		public Intent intent;
	}
	public ContentInfo mContentInfo = new ContentInfo();
}
