/*
 * Builds a WeChat web-page message from the title, description, URL and optional bitmap, and sends
 * it through the given IWXAPI in one call.
 */
package com.quavitia.dalritec.hotel.activity.tab;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/** Shares a web page (title, description, a small thumbnail) to WeChat friends. */
public class ShareMessageWithWeixin {

	private static final int THUMB_SIZE = 100;

	public void sendMessge(IWXAPI api, String title, Bitmap bitmap, String description, String url) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// Without a bitmap the message goes out with no thumbnail.
		if (bitmap != null) {
			// The bitmap is scaled to 100x100 whatever its aspect ratio, then PNG-encoded. The
			// quality value of 100 has no effect on PNG, which is lossless.
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds makes each transaction tag different, so separate
		// shares can be told apart.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		api.sendReq(req);
	}
}
