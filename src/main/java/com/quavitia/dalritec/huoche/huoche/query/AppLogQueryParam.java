/*
 * Reads three device and build facts once, in the constructor, after BaseQueryParam has taken the
 * context, and exposes them through getters.
 */
package com.quavitia.dalritec.huoche.huoche.query;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Start-up log request (/appLog/): the system release, the app's version name and its channel
 * (manifest meta-data UMENG_CHANNEL), read from the context when the param is built.
 */
public class AppLogQueryParam extends BaseQueryParam {
  private String mOs;
  private String mVersion;
  private String mChannel;

  public AppLogQueryParam(Context context) {
    super(context);
    mOs = Build.VERSION.RELEASE;
    try {
      PackageManager pm = context.getPackageManager();
      mVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
      // The meta-data bundle is null when the manifest declares none, and the channel then stays
      // null.
      Bundle b = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
      mChannel = b != null ? b.getString("UMENG_CHANNEL") : null;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  public String getOs() {
    return mOs;
  }

  public String getVersion() {
    return mVersion;
  }

  public String getChannel() {
    return mChannel;
  }
}
