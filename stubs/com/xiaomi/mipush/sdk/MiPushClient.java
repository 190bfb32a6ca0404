// Stand-in for the Xiaomi push SDK: there is no push server, so a topic subscription only keeps
// the topic in the SharedPreferences file "mipush_topics" (topic -> category) and no message comes.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	private MiPushClient() {
	}

	public static void subscribe(Context context, String topic, String category) {
		context.getSharedPreferences("mipush_topics", Context.MODE_PRIVATE).edit()
				.putString(topic, category == null ? "" : category).apply();
	}
}
