/*
 * Opens a URI sent from Flutter as an implicit ACTION_VIEW intent, either without waiting
 * ("startActivity") or waiting for an answer ("startActivityForResult"). onMethodCall stores the
 * call, its result callback and the request code in fields. onActivityResult runs as the
 * registered activity-result listener, compares the incoming code against those fields, answers
 * the stored callback and clears the fields. A newer call overwrites the stored fields, so at most
 * one answer can be pending.
 */
package com.meituan.flutter.huoche;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;

public class FlutterUriPlugin implements MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener {

    private static final String CHANNEL_NAME = "com.meituan.flutter.huoche/uri_router";

    /**
     * Held weakly so the plugin does not keep the activity alive; once it has been collected,
     * calls return without starting anything.
     */
    private final WeakReference<Activity> weakActivity;
    private MethodCall methodCall;
    private MethodChannel.Result pendingResult;
    private int requestCode;


    public FlutterUriPlugin(Activity activity) {
        weakActivity = new WeakReference<>(activity);
    }


    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        FlutterUriPlugin instance = new FlutterUriPlugin(registrar.activity());
        channel.setMethodCallHandler(instance);
        registrar.addActivityResultListener(instance);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {


        // Stored before any check, so these fields stay set even when the method returns early
        // below, and a call with any other method name also replaces them.
        this.methodCall = methodCall;
        this.pendingResult = result;


        Activity activity = weakActivity.get();
        if (activity == null) {
            return;
        }

        Uri uri;
        try {
            // Any exception while reading or parsing the "uri" argument is caught and ends the
            // call without starting an activity.
            String uriString = methodCall.argument("uri");
            uri = Uri.parse(uriString);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent();
        intent.setData(uri);
        // The system picks the target by matching the VIEW action, the default category and the
        // URI data.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_VIEW);

        if (TextUtils.equals(methodCall.method, "startActivity")) {
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (TextUtils.equals(methodCall.method, "startActivityForResult")) {

            // onActivityResult compares against this value; for example, a request code of 100
            // matches only a result that is delivered with code 100.
            requestCode = (int) methodCall.argument("requestCode");

            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
                // The launch failed, so no activity result will arrive; report the error to
                // Flutter and drop the pending state.
                result.error("START_ACTIVITY_FAILED", e.getMessage(), null);
                this.methodCall = null;
                this.pendingResult = null;
            }
            return;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For a matching code of a pending call, the pending state is cleared and the result is
        // reported as handled, whatever the result code. Only RESULT_OK sends the "result" extra
        // back to Flutter; any other result code answers null.
        if (requestCode == this.requestCode && methodCall != null && pendingResult != null
                && TextUtils.equals(methodCall.method, "startActivityForResult")) {
            if (resultCode == Activity.RESULT_OK) {
                String result = intent != null ? intent.getStringExtra("result") : null;
                pendingResult.success(result);
            } else {
                pendingResult.success(null);
            };

            methodCall = null;
            pendingResult = null;
            // Resetting the code to 0 together with the null fields stops a later, unrelated
            // result from matching this finished call.
            this.requestCode = 0;
            return true;
        }

        return false;
    }
}
