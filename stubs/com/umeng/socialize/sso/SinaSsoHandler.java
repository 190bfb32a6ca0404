// Stand-in for the Umeng social SDK: Sina Weibo single sign-on. Sign-in is not rebuilt; the
// stand-in share goes through Android's share chooser, which needs none.
package com.umeng.socialize.sso;

public class SinaSsoHandler {
}
