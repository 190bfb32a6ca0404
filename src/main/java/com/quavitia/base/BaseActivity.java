/*
 * Base screen class that reports page views and session start and stop to three analytics agents,
 * turns the action bar home item into back navigation and consumes the menu key. onResume logs a
 * page event built from the overridable getPageTrack and getPageContent, while onStart and onStop
 * pair their session calls. A content-changed notice that arrives before onCreate is held in a
 * flag and replayed after super.onCreate.
 */
package com.quavitia.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.meituan.android.common.analyse.MtAnalyzer;

import java.util.HashMap;
import java.util.Map;

import roboguice.activity.RoboActionBarActivity;

public class BaseActivity extends RoboActionBarActivity {

    protected Activity getActivity() {
        return this;
    }

    private boolean contentChangedBeforeCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is reset before the replay, so the replayed call is not deferred again and the
        // change is announced once.
        if (contentChangedBeforeCreate) {
            contentChangedBeforeCreate = false;
            onSupportContentChanged();
        }
    }

    /** A content view set before onCreate is announced once onCreate has made the event manager. */
    @Override
    public void onSupportContentChanged() {
        if (eventManager == null) {
            contentChangedBeforeCreate = true;
            return;
        }
        super.onSupportContentChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page name defaults to a slash plus the simple class name, e.g. "/BaseActivity".
        // Subclasses override getPageTrack or getPageContent to change what is logged.
        logPageTrack(getPageTrack(), getPageContent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        MtAnalyzer.getInstance().onStart(this);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MtAnalyzer.getInstance().onStop(this);
        FlurryAgent.onEndSession(this);
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Builds an MPT event with type "page" and the given name. Content and the shared uuid are
     * added only when non-empty, so a null page name is still sent under "name".
     */
    public static void logPageTrack(String currentPage, String pageContent) {
        Map<String, Object> infoMap = new HashMap<String, Object>();

        infoMap.put("type", "page");
        infoMap.put("name", currentPage);
        if (!TextUtils.isEmpty(pageContent)) {
            infoMap.put("content", pageContent);
        }
        if (!TextUtils.isEmpty(BaseConfig.uuid)) {
            infoMap.put("uuid", BaseConfig.uuid);
        }
        MtAnalyzer.getInstance().logEvent("MPT", infoMap);
    }

    public String getPageTrack() {
        return "/" + getClass().getSimpleName();
    }

    protected String getPageContent() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The home item behaves exactly like the back button and is reported as handled.
            onBackPressed();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Returning true marks the menu key as handled here instead of passing it to the
        // superclass.
        if (keycode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keycode, e);
    }

    public String getCanonicalName() {
        return this.getClass().getCanonicalName();
    }
}
