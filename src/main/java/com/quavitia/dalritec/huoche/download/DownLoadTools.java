package com.quavitia.dalritec.huoche.download;

import android.app.Activity;
import android.content.Intent;

public class DownLoadTools {

    public static void downLoad(Activity activity, String url) {

        Intent intent = new Intent(
                DownloadService.ACTION_NAME);

        intent.putExtra("apk_url", url);

        intent.putExtra(DownloadService.NOTNOTIFY, true);

        activity.startService(intent);
    }
}
