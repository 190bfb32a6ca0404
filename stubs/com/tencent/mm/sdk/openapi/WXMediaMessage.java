// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi): a message to share.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}
}
