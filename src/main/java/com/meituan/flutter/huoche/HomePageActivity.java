/*
 * Hosts the Flutter UI and, when created, registers the generated plugins and then the app's own
 * channel plugins. The back key becomes a double-press exit: the first press shows a toast and
 * records the time, and a second press within three seconds finishes the activity.
 */
package com.meituan.flutter.huoche;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class HomePageActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);
        FlutterPluginRegistrant.registerWith(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call passes results on to registered activity-result listeners, such as
        // the URI plugin.
        super.onActivityResult(requestCode, resultCode, data);
    }


    // 捕获back键 的点击事件
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK ) {

            // mExitTime starts at 0, so the first press takes this branch; for example, presses at
            // 3500 ms and then at 5000 ms are 1500 ms apart, which finishes the activity.
            if ( (System.currentTimeMillis() - mExitTime) > 3000) {

                try {
                    Toast.makeText(HomePageActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
