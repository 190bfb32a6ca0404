/*
 * Both callbacks get the event that was logged along with the Activity involved, one for the start
 * and one for the quit.
 */
package com.meituan.android.common.analyse.mtanalyse;

import android.app.Activity;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;

/** Told when the app's first screen starts and when its last one stops. */
public interface StartQuitEventListener {
    void onStart(Event event, Activity activity);

    void onQuit(Event event, Activity activity);
}
