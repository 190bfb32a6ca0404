/*
 * Adds the package name to the report info, then looks up its PackageInfo to add the version name
 * under "version" and the version code under "vc".
 */
package com.meituan.android.common.analyse.mtanalyse;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.meituan.android.common.analyse.mtanalyse.interfaces.AnalyseInterceptor;

import java.util.Map;

/** The app: package name and version. */
class AppInfoInterceptor implements AnalyseInterceptor {
    private final Context mContext;

    AppInfoInterceptor(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void process(Map<String, Object> info) {
        info.put("pkg", mContext.getPackageName());
        // The package name is put before the lookup, so it stays even when the lookup throws and
        // both version fields are left out.
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            info.put("version", packageInfo.versionName);
            info.put("vc", packageInfo.versionCode);
        } catch (Exception ignore) {
        }
    }
}
