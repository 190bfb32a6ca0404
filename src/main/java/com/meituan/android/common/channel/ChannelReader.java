/*
 * Looks up the app's own ApplicationInfo with its meta-data and returns the channel entry as a
 * string.
 */
package com.meituan.android.common.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Reads the channel that the app was published through (manifest meta-data UMENG_CHANNEL). */
public final class ChannelReader {
    private ChannelReader() {
    }

    /** The channel, or "" when the manifest names none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data at all, and toString lets a
            // channel stored as a number come back as text, e.g. 1001 gives "1001".
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
