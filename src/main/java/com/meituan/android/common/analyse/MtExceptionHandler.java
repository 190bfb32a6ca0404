/*
 * Wraps another handler: on an uncaught exception it builds a map of the extra fields, version, OS
 * release, thread name and stack trace, and logs that map through MtAnalyzer as a "crash" event.
 * Any failure while logging is swallowed, so the exception always goes on to the wrapped handler.
 * Call setVersionName before any crash; otherwise version is logged as null and no extras are
 * added.
 */
package com.meituan.android.common.analyse;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Logs an uncaught exception as a "crash" event (with the version name and the stack trace), then
 * hands it to the handler that it wraps.
 */
public class MtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mWrappedExceptionHandler;
    private String mVersionName;
    private Map<String, Object> mExtraInfo;

    public MtExceptionHandler(Thread.UncaughtExceptionHandler wrappedExceptionHandler) {
        mWrappedExceptionHandler = wrappedExceptionHandler;
    }

    public Thread.UncaughtExceptionHandler getWrappedExceptionHandler() {
        return mWrappedExceptionHandler;
    }

    /** The version name logged with a crash, and extra fields for its event (may be null). */
    public void setVersionName(String versionName, Map<String, Object> extraInfo) {
        mVersionName = versionName;
        mExtraInfo = extraInfo;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            Map<String, Object> values = new HashMap<String, Object>();
            if (mExtraInfo != null) {
                // The extras go in first, so any key named version, os, thread or crash among them
                // is overwritten by the values put below.
                values.putAll(mExtraInfo);
            }
            values.put("version", mVersionName);
            values.put("os", Build.VERSION.RELEASE);
            values.put("thread", thread.getName());
            values.put("crash", trace.toString());
            MtAnalyzer.getInstance().getAnalyzer().logEvent("crash", values);
        } catch (Throwable ignore) {
            // the crash still goes to the wrapped handler
        }
        // With a null wrapped handler the crash is only logged, and nothing else runs before the
        // thread ends.
        if (mWrappedExceptionHandler != null) {
            mWrappedExceptionHandler.uncaughtException(thread, ex);
        }
    }
}
