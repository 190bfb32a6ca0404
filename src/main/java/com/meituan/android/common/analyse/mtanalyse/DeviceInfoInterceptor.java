/*
 * Adds fixed device fields to the report info: the literal "android", the OS release, brand and
 * model from Build, and the screen size.
 */
package com.meituan.android.common.analyse.mtanalyse;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.meituan.android.common.analyse.mtanalyse.interfaces.AnalyseInterceptor;

import java.util.Map;

/** The device: OS, brand, model and screen size. */
class DeviceInfoInterceptor implements AnalyseInterceptor {
    private final Context mContext;

    DeviceInfoInterceptor(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void process(Map<String, Object> info) {
        info.put("os", "android");
        info.put("osv", Build.VERSION.RELEASE);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The size is written width*height in pixels, e.g. 1080*1920, using the metrics of the
        // current orientation.
        info.put("sc", metrics.widthPixels + "*" + metrics.heightPixels);
    }
}
