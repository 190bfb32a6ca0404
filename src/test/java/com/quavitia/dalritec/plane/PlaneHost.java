package com.quavitia.dalritec.plane;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quavitia.dalritec.plane.model.QueryHelper;
import com.quavitia.dalritec.plane.model.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The host's part for the plane tests: the stand-in server, and the services bound by their actions. */
final class PlaneHost {

	private PlaneHost() {
	}

	static void bindServices() {
		stubserver.StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent q = new Intent(QueryHelper.ACTION);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(q, new ComponentName(app, QueryHelper.class),
				Robolectric.buildService(QueryHelper.class, q).create().get().onBind(q));
		Intent s = new Intent(SyncService.ACTION);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(s, new ComponentName(app, SyncService.class),
				Robolectric.buildService(SyncService.class, s).create().get().onBind(s));
	}

	/** Runs the main looper until done holds (the queries run on background threads). */
	static void await(Callable<Boolean> done) throws Exception {
		for (int n = 0; n < 400 && !done.call(); n++) {
			// the clock moves on with the time waited, so delayed work comes due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.call());
	}
}
