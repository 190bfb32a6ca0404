// Stand-in for the Umeng feedback SDK (old): opens the stand-in feedback form
// (com.umeng.fb.FeedbackActivity) and keeps the app's listener and remarks for it. There is no
// feedback server, so no replies ever come to notify of.
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.fb.util.FeedBackListener;

import java.util.HashMap;
import java.util.Map;

public class UMFeedbackService {
	static FeedBackListener listener;
	static final Map<String, String> remarkMap = new HashMap<String, String>();
	static final Map<String, String> contactMap = new HashMap<String, String>();

	private UMFeedbackService() {
	}

	public static void openUmengFeedbackSDK(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void setFeedBackListener(FeedBackListener l) {
		listener = l;
	}

	public static void setRemarkMap(Map<String, String> map) {
		remarkMap.clear();
		if (map != null) {
			remarkMap.putAll(map);
		}
	}
}
