/*
 * Runs each query method on a pooled daemon thread and reports its start, then its body or error,
 * to the caller's IQueryStatus. Running jobs are kept by caller and action so that cancelQuery can
 * find and interrupt one. An interrupted job ends without queryEnded, and the caller hears
 * queryCanceled instead. Destroying the service interrupts all jobs.
 */
package com.quavitia.core.query;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The query service that the manifest meta-data QUERY_SERVICE_ACTION names: runs each method on
 * its own thread and tells the caller's IQueryStatus when it starts and what came back.
 */
public class KxQueryService extends Service {
	/**
	 * A cached pool starts threads as needed and reuses idle ones, so queries run in parallel with
	 * no fixed limit.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "KxQueryService");
		t.setDaemon(true);
		return t;
	});
	private final HashMap<String, Future<?>> running = new HashMap<String, Future<?>>();

	private final IQueryService.Stub binder = new IQueryService.Stub() {
		@Override
		public void startQuery(final IMethod _method, final IQueryStatus _status) {
			// The same action from two callers gets two keys, since the caller's binder identity
			// comes first.
			final String key = key(_method.getAction(), _status);
			Future<?> f = pool.submit(new Runnable() {
				@Override
				public void run() {
					String action = _method.getAction();
					String body = null, error = null;
					try {
						_status.queryStarted(action, _method.getName());
						try {
							body = _method.execute();
						} catch (Exception e) {
							error = e.toString();
						}
						// Set when cancelQuery interrupted this job; the result is dropped because
						// the caller was already told the query was canceled.
						if (Thread.currentThread().isInterrupted())
							return;
						synchronized (running) {
							running.remove(key);
						}
						// An exception from execute still ends the query, with the body null and
						// the exception text as the error.
						_status.queryEnded(action, new QueryResult(_method, body, error));
					} catch (RemoteException e) {
					}
				}
			});
			synchronized (running) {
				running.put(key, f);
			}
		}

		@Override
		public void cancelQuery(String _action, IQueryStatus _status) throws RemoteException {
			Future<?> f;
			synchronized (running) {
				f = running.remove(key(_action, _status));
			}
			if (f != null) {
				f.cancel(true);
				// Only a job still in the map is reported canceled; one that already ended sends
				// nothing.
				_status.queryCanceled(_action);
			}
		}
	};

	private static String key(String action, IQueryStatus status) {
		return System.identityHashCode(status.asBinder()) + "/" + action;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		pool.shutdownNow();
		super.onDestroy();
	}
}
