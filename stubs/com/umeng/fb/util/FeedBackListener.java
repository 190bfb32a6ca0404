// Stand-in for the Umeng feedback SDK (old): the app's hooks into the feedback form, called by
// com.umeng.fb.FeedbackActivity when the form opens and when it is sent.
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
	void onSubmitFB(Activity activity);

	void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);
}
