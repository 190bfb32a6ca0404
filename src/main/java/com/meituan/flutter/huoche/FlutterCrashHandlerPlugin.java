/*
 * Records the current time in milliseconds in a private preferences file whenever any call arrives
 * on the crash-handler channel. registerWith creates the channel and attaches a handler that holds
 * the registrar's context. onMethodCall ignores the call's method name and arguments.
 */
package com.meituan.flutter.huoche;

import android.content.Context;
import android.content.SharedPreferences;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterCrashHandlerPlugin implements MethodChannel.MethodCallHandler {

    private static final String CHANNEL_NAME = "com.meituan.flutter.huoche/crash_handler";

    private static final String FLUTTER_NATIVE_CRASH_NAME = "flutter_native_crash";

    private Context appContext;

    public FlutterCrashHandlerPlugin(Context context){
        appContext = context;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        FlutterCrashHandlerPlugin instance = new FlutterCrashHandlerPlugin(registrar.context());
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // The same constant names both the preferences file and the key, and each call overwrites
        // the previous value, so only the time of the latest call is kept.
        final SharedPreferences preferences = appContext.getSharedPreferences(FLUTTER_NATIVE_CRASH_NAME, Context.MODE_PRIVATE);
        preferences.edit().putLong(FLUTTER_NATIVE_CRASH_NAME, System.currentTimeMillis()).apply();
    }
}
