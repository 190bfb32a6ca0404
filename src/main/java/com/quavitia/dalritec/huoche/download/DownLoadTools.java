/*
 * Starts the download service for one URL with the notnotify flag set, so the service saves into
 * the application's offline temp directory and attaches only the externally set listener.
 */
package com.quavitia.dalritec.huoche.download;

import android.app.Activity;
import android.content.Intent;

public class DownLoadTools {

    public static void downLoad(Activity activity, String url) {

        Intent intent = new Intent(
                DownloadService.ACTION_NAME);

        // The service is this app's own: naming the package keeps the intent valid where implicit
        // service intents are refused (Android 5 and later).
        intent.setPackage(activity.getPackageName());
        intent.putExtra("apk_url", url);

        intent.putExtra(DownloadService.NOTNOTIFY, true);

        activity.startService(intent);
    }
}
