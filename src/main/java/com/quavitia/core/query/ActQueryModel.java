/*
 * Lets a model start and cancel network queries that run in a bound service, and hear their
 * outcome on the main thread. startQuery records the action as running. It then sends the method
 * straight away or, while no service is bound, queues it and binds; onServiceConnected later
 * flushes the queue. Every callback from the service goes through the private Relay, which posts
 * it to the main looper and forwards it to the model's own IQueryStatus, clearing the running
 * action when the query ends. setQueryServiceAction must be called before the first query, or bind
 * does nothing and the method just waits in the queue.
 */
package com.quavitia.core.query;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.quavitia.core.KxApplication;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A model's side of the query service: binds the service named by the query service action, hands
 * it each method to send and relays its answers to the model's IQueryStatus. Methods started
 * before the service is bound wait and are sent once it is.
 */
public abstract class ActQueryModel implements ServiceConnection {
	protected KxApplication app;
	private final IQueryStatus status;
	private final Relay relay = new Relay();
	private String serviceAction;
	private IQueryService service;
	/**
	 * True from a bindService call the system accepted until the service disconnects, so repeated
	 * startQuery calls bind only once.
	 */
	private boolean binding;
	private final ArrayList<IMethod> pending = new ArrayList<IMethod>();
	/**
	 * Actions started and not yet ended or cancelled; isQuerying reads this set.
	 */
	private final HashSet<String> querying = new HashSet<String>();

	protected ActQueryModel(KxApplication _app, IQueryStatus.Stub _status) {
		app = _app;
		status = _status;
	}

	public void setQueryServiceAction(String _action) {
		serviceAction = _action;
	}

	public void startQuery(IMethod m) {
		if (m == null)
			return;
		IQueryService s;
		// The service reference is read under the lock but used outside it, so a slow remote call
		// does not block the other methods.
		synchronized (this) {
			querying.add(m.getAction());
			s = service;
			if (s == null) {
				pending.add(m);
				bind();
				return;
			}
		}
		send(s, m);
	}

	private void send(IQueryService s, IMethod m) {
		try {
			s.startQuery(m, relay);
		} catch (RemoteException e) {
			// A failed send is reported like any ended query, with the exception text as the
			// error, so listeners and the running set are cleared the same way.
			relay.queryEnded(m.getAction(), new QueryResult(m, null, e.toString()));
		}
	}

	private void bind() {
		if (!binding && serviceAction != null && serviceAction.length() > 0 && app != null) {
			Intent i = new Intent(serviceAction);
			i.setPackage(app.getPackageName());
			// binding stays false when the system refuses to bind, so the next startQuery tries
			// again.
			binding = app.bindService(i, this, Context.BIND_AUTO_CREATE);
		}
	}

	public void cancelQuery(String action) {
		IQueryService s;
		synchronized (this) {
			querying.remove(action);
			// Runs backwards so that removing an entry does not skip the next one; every queued
			// method with this action is dropped.
			for (int i = pending.size() - 1; i >= 0; i--) {
				if (action != null && action.equals(pending.get(i).getAction()))
					pending.remove(i);
			}
			s = service;
		}
		if (s != null) {
			try {
				// A failure to cancel is ignored; the action is already gone from querying.
				s.cancelQuery(action, relay);
			} catch (RemoteException e) {
			}
		}
	}

	public synchronized boolean isQuerying(String action) {
		return querying.contains(action);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		ArrayList<IMethod> waiting;
		IQueryService s = IQueryService.Stub.asInterface(binder);
		synchronized (this) {
			service = s;
			// The queue is copied and cleared under the lock, then sent without it, so a
			// startQuery arriving meanwhile sees the service and sends its own method directly.
			waiting = new ArrayList<IMethod>(pending);
			pending.clear();
		}
		for (IMethod m : waiting)
			send(s, m);
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		// After a disconnect, new queries queue again and trigger a fresh bind.
		service = null;
		binding = false;
	}

	/**
	 * Keeps the running actions and hands each callback on to the model on the main thread, where
	 * the activities that hear them may touch their views.
	 */
	private class Relay extends IQueryStatus.Stub {
		private final Handler main = new Handler(Looper.getMainLooper());

		@Override
		public void queryStarted(final String _action, final String _name) {
			main.post(new Runnable() {
				@Override
				public void run() {
					try {
						status.queryStarted(_action, _name);
					} catch (RemoteException e) {
					}
				}
			});
		}

		@Override
		public void queryEnded(final String _action, final QueryResult _result) {
			main.post(new Runnable() {
				@Override
				public void run() {
					synchronized (ActQueryModel.this) {
						// Removed before the model hears the end, so isQuerying is already false
						// inside its callback.
						querying.remove(_action);
					}
					try {
						status.queryEnded(_action, _result);
					} catch (RemoteException e) {
					}
				}
			});
		}

		@Override
		public void queryProgress(final String _action, final QueryResult _result) {
			main.post(new Runnable() {
				@Override
				public void run() {
					try {
						status.queryProgress(_action, _result);
					} catch (RemoteException e) {
					}
				}
			});
		}

		@Override
		public void queryCanceled(final String _action) {
			main.post(new Runnable() {
				@Override
				public void run() {
					try {
						status.queryCanceled(_action);
					} catch (RemoteException e) {
					}
				}
			});
		}
	}
}
