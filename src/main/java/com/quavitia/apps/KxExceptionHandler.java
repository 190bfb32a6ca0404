/*
 * An uncaught-exception handler installed in front of whatever handler was there before. It counts
 * crashes in the private "status" preferences. The first crash goes to the MtExceptionHandler
 * parent logic, while later ones go straight to the previous handler. Flutter native crashes are
 * also recorded through MainApplication before either path. register and unregister swap the
 * process-wide default handler.
 */
package com.quavitia.apps;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavitia.util.SharedPreferencesUtil;
import com.meituan.android.common.analyse.MtExceptionHandler;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 类<系统异常截获>
 */
public class KxExceptionHandler extends MtExceptionHandler {
	private static final String PREF_EXCEPTION_COUNT = "count";
	private static final int MAX_CRASH_TIMES = 2;

	private final SharedPreferences statusPreferences;
	private final Context context;

	KxExceptionHandler(Context context, UncaughtExceptionHandler wrappedExceptionHandler) {
		super(wrappedExceptionHandler);
		this.context = context;
		statusPreferences = context.getSharedPreferences("status", Context.MODE_PRIVATE);
	}

	public static void registerExceptionHandler(Context context) {
		// The application context is stored, so the handler never keeps an activity alive.
		context = context.getApplicationContext();
		UncaughtExceptionHandler currentHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		// If an MtExceptionHandler is already installed, including one of these, nothing is
		// wrapped again. This keeps repeated calls from stacking handlers.
		if (!(currentHandler instanceof MtExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new KxExceptionHandler(
					context, currentHandler));
		}
	}

	public static void unregisterExceptionHandler() {
		UncaughtExceptionHandler currentHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		if (currentHandler instanceof KxExceptionHandler) {
			// Only a KxExceptionHandler is removed, and the handler it wrapped becomes the default
			// again.
			Thread.setDefaultUncaughtExceptionHandler(((KxExceptionHandler) currentHandler)
					.getWrappedExceptionHandler());
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (MainApplication.isFlutterNativeCrash(ex)) {
			MainApplication.recordFlutterCrash(context.getApplicationContext());
		}
		this.setVersionName("5.6.3", null);
		// With a stored count of 0, crashes becomes 1, which is below 2, so 1 is saved and super
		// handles it. On the next crash crashes becomes 2, so the wrapped handler is used and the
		// count is not written, leaving it at 1.
		int crashes = statusPreferences.getInt(PREF_EXCEPTION_COUNT, 0);
		crashes++;
		// 崩溃次数未达上限时交给父类处理，否则交给原有的处理器
		if (crashes < MAX_CRASH_TIMES) {
			SharedPreferencesUtil.apply(statusPreferences.edit().putInt(
					PREF_EXCEPTION_COUNT, crashes));

			super.uncaughtException(thread, ex);
		} else {
			// A null wrapped handler means no handler was installed before, and the exception is
			// then not passed on.
			if (getWrappedExceptionHandler() != null) {
				getWrappedExceptionHandler().uncaughtException(thread, ex);
			}
		}
	}
}
