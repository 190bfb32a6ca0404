// Stand-in for the Umeng feedback SDK (new API): opens the same stand-in feedback form.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		UMFeedbackService.openUmengFeedbackSDK(context);
	}
}
