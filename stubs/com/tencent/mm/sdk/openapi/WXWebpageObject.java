// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi): a web page shared in a message.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
