/*
 * Shows a screen whose button queues a fixed GET request on an SclConnection and reports the
 * outcome. The Handler made in onCreate is tied to the main thread's looper, so the callbacks that
 * the background worker posts to it run on the UI thread, where the dialog can be shown. A click
 * made while an equal request is still queued or in flight is dropped as a duplicate, and no
 * callbacks fire for it.
 */
package com.dalritec.libs.connection.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.connection.v2.Request;
import com.dalritec.libs.connection.v2.RequestMethod;
import com.dalritec.libs.connection.v2.SclConnection;

public class MainActivity extends Activity {
    private Handler handler;
    private SclConnection connection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_about_quavitia_activity);
        Button btn = (Button) findViewById(R.dimen.activity_horizontal_margin);
        btn.setOnClickListener(clickListener);

        handler = new Handler();
        // The 10000 ms value replaces the static timeout shared by every SclConnection and is used
        // both for connecting and for reading.
        connection = new SclConnection(10000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.color.huoche_main_color, menu);
        return true;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click builds a new anonymous Request, but equality ignores the class. It
            // compares the handler by identity and then the method, params and URL, so a repeated
            // click matches the earlier request.
            connection.appendRequest(new Request(
                    RequestMethod.GET,
                    "appname=DemoPlane&arrive=上海&date=1347506450&depart=北京&deviceId=000000000000000&enddate=1348111250&length=100&offset=0&order=price&startdate=1347506450&authToken=YOUR_AUTH_TOKEN",
                    "https://api.travel.example/getFlightWithCity/android/1/Demo_Market%7C2.3%7C4.1.1/", handler) {
                @Override
                public void onRequestStarted(SclConnection.RequestTask rt) {
                    // getFlag returns A, B or C, which names the queue the request was placed in.
                    Log.i("MainActivity", "RequestStarted Flag = " + rt.getFlag());
                }

                @Override
                public void onRequestError(SclConnection.RequestTask rt, String eMsg) {
                    Log.i("MainActivity", "Request Flag = " + rt.getFlag() + " Error = " + eMsg);
                }

                @Override
                public void onRequestSccessful(SclConnection.RequestTask rt, String result) {
                    Log.i("MainActivity", "Request Flag = " + rt.getFlag() + " Result = " + result);
                    // The user may have left (or turned) the screen before the answer came: no window to show it in.
                    if (isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;
                    AlertDialog dlg = new AlertDialog.Builder(MainActivity.this).create();
                    dlg.setMessage(result);
                    dlg.show();
                }
            });
        }
    };
}
