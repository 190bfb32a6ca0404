/*
 * Clears WebView cookies whenever any call arrives on the logout channel, whatever its method name
 * or arguments; registerWith creates the channel and attaches a stateless handler.
 */
package com.meituan.flutter.huoche;

import android.webkit.CookieManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterLogoutPlugin implements MethodChannel.MethodCallHandler {

    private static final String CHANNEL_NAME = "com.meituan.flutter.huoche/logout";

    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        FlutterLogoutPlugin instance = new FlutterLogoutPlugin();
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {

        // CookieManager is the process-wide singleton, so the cookies of every WebView in the app
        // are cleared.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
