/*
 * Base of the plane screens. On create it registers one receiver for the FINISH_ALL broadcast and
 * one for the three query status broadcasts, and it unregisters both on destroy. Queries go to a
 * remote QueryHelper service that startQuery or startPost binds on demand and onStop unbinds.
 * Progress comes back as broadcasts that QueryHelperReceiver routes to the abstract onQueryStart,
 * onQueryError and onQueryEnd. When user logging is on and getUserLogFlag is non-empty, lifecycle
 * steps are logged with suffixes -1 to -5, and the class also offers animated launch helpers and
 * an optional sync service binding.
 */
package com.quavitia.dalritec.plane;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.IQueryHelper;
import com.quavitia.dalritec.plane.model.ISyncService;
import com.quavitia.dalritec.plane.model.QueryHelper;
import com.quavitia.dalritec.plane.model.UserLogHelper;
import com.quavitia.dalritec.plane.util.Tools;
import com.umeng.analytics.MobclickAgent;

public abstract class RootActivity extends Activity {
	public static final String FINISH_ALL = "com.quavitia.dalritec.plane.RootActivity_FINISH_ALL";
	/**
	 * True from onPause until the next onResume.
	 */
	protected boolean inOnPause = false;
	private FinishAllReceiver finishAllReceiver;
	protected IQueryHelper queryHelper;
	protected ISyncService syncService;
	protected Runnable onSyncServiceConnectedRunnable;
	protected Handler handler;
	protected QueryHelperReceiver queryHelperReceiver;

	/**
	 * The default empty flag turns off lifecycle logging; subclasses return a non-empty one to
	 * enable it.
	 */
	protected String getUserLogFlag() {
		return "";
	}

	/**
	 * Called when FINISH_ALL arrives; every live RootActivity receives that broadcast and by
	 * default finishes.
	 */
	protected void finishAtFinishAllReceiver() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Tools.USERLOG) {
			String userLogFlag = getUserLogFlag();
			if (!Tools.isEmpty(userLogFlag)) {
				UserLogHelper.log(this, userLogFlag, userLogFlag + "-1");
			}
		}
		finishAllReceiver = new FinishAllReceiver();
		registerReceiver(finishAllReceiver, new IntentFilter(FINISH_ALL));
		handler = new Handler();
		Tools.init(this);
		Tools.createPath();
		// Registered for the whole span from create to destroy, so status broadcasts still arrive
		// while the screen is stopped and the query helper is unbound.
		queryHelperReceiver = new QueryHelperReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("query_status_start");
		filter.addAction("query_status_end");
		filter.addAction("query_status_error");
		registerReceiver(queryHelperReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Tools.USERLOG) {
			String userLogFlag = getUserLogFlag();
			if (!Tools.isEmpty(userLogFlag)) {
				UserLogHelper.log(this, userLogFlag, userLogFlag + "-5");
			}
		}
		unregisterReceiver(finishAllReceiver);
		unregisterReceiver(queryHelperReceiver);
		// Unbinds only once the sync service has connected.
		if (syncService != null) {
			unbindService(syncServiceConnection);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Tools.USERLOG) {
			String userLogFlag = getUserLogFlag();
			if (!Tools.isEmpty(userLogFlag)) {
				UserLogHelper.log(this, userLogFlag, userLogFlag + "-2");
			}
		}
		inOnPause = false;
		if (Tools.UMENG) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Tools.USERLOG) {
			String userLogFlag = getUserLogFlag();
			if (!Tools.isEmpty(userLogFlag)) {
				UserLogHelper.log(this, userLogFlag, userLogFlag + "-3");
			}
		}
		inOnPause = true;
		if (Tools.UMENG) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the query helper whenever the screen leaves view; the next startQuery or
		// startPost binds again.
		unbindQueryHelper();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (Tools.USERLOG) {
			String userLogFlag = getUserLogFlag();
			if (!Tools.isEmpty(userLogFlag)) {
				UserLogHelper.log(this, userLogFlag, userLogFlag + "-4");
			}
		}
	}

	private class FinishAllReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (FINISH_ALL.equals(action)) {
				finishAtFinishAllReceiver();
			}
		}
	}

	protected abstract void onQueryStart(String queryAction);

	protected abstract void onQueryError(String queryAction);

	protected abstract void onQueryEnd(String queryAction, String result);

	protected class QueryHelperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String queryAction = intent.getStringExtra("query_action");
			String result = intent.getStringExtra("query_data");
			// Large results are passed through a file instead of the intent
			if (Tools.isEmpty(result)) {
				result = QueryHelper.readStringFormFile();
			}
			// The file fallback above runs for every status action, not only for end. These
			// broadcasts are not filtered by screen, so each subclass must check queryAction.
			if ("query_status_start".equals(action)) {
				onQueryStart(queryAction);
			} else if ("query_status_error".equals(action)) {
				onQueryError(queryAction);
			} else if ("query_status_end".equals(action)) {
				onQueryEnd(queryAction, result);
			}
		}

	}

	/**
	 * The forward and input launch helpers differ only in their animation pair, which matches the
	 * close animations of RootNextAnimActivity and RootInputAnimActivity.
	 */
	public void startNextActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.plane_next_activity_open_enter,
				R.anim.plane_next_activity_open_exit);
	}

	public void startInputActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.plane_input_activity_open_enter,
				R.anim.plane_input_activity_open_exit);
	}

	public void startNextActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.plane_next_activity_open_enter,
				R.anim.plane_next_activity_open_exit);
	}

	public void startInputActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.plane_input_activity_open_enter,
				R.anim.plane_input_activity_open_exit);
	}

	protected ServiceConnection queryHelperConnection;

	/**
	 * Starts the service on every call, then binds only when no helper is held. The runnable runs
	 * once the connection reports the binder, or at once when already bound. If bindService
	 * throws, the exception is printed and the runnable never runs.
	 */
	private void bindQueryHelper(final Runnable runnable) {
		startService(new Intent("com.quavitia.dalritec.plane.model.QueryHelper.QuavitiaHuoche"));
		if (queryHelper == null) {
			queryHelperConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					queryHelper = IQueryHelper.Stub.asInterface(service);
					if (runnable != null) {
						runnable.run();
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					queryHelper = null;
				}
			};
			try {
				Intent intent = new Intent(
						"com.quavitia.dalritec.plane.model.QueryHelper.QuavitiaHuoche");
				bindService(intent, queryHelperConnection, BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (runnable != null) {
				runnable.run();
			}
		}
	}

	private void unbindQueryHelper() {
		try {
			// Clearing queryHelper makes the next bindQueryHelper create a fresh connection.
			if (queryHelperConnection != null && queryHelper != null) {
				unbindService(queryHelperConnection);
				queryHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startQuery(final String queryAction, final String params,
			final String[] args) {
		// The query is sent only once the helper is available; a RemoteException is printed and
		// the query is dropped.
		bindQueryHelper(new Runnable() {
			@Override
			public void run() {
				if (queryHelper != null) {
					try {
						queryHelper.query(queryAction, params, args);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void startPost(final String queryAction, final String params,
			final String[] args, final String postContent) {
		bindQueryHelper(new Runnable() {
			@Override
			public void run() {
				if (queryHelper != null) {
					try {
						queryHelper.post(queryAction, params, args, postContent);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Does not bind; with no helper held, the cancel is skipped.
	 */
	public void cancelQuery(final String queryAction) {
		if (queryHelper != null) {
			try {
				queryHelper.cancelQuery(queryAction);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false both when no helper is held and when the remote call fails.
	 */
	public boolean queryIsRunning(String queryAction) {
		if (queryHelper != null) {
			try {
				return queryHelper.isQueryRunning(queryAction);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Runs the runnable stored by bindSyncService each time the service connects.
	 */
	protected ServiceConnection syncServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			syncService = ISyncService.Stub.asInterface(service);
			if (onSyncServiceConnectedRunnable != null) {
				onSyncServiceConnectedRunnable.run();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			syncService = null;
		}
	};

	/**
	 * Stores the runnable before binding so the connection callback finds it. With start true the
	 * service is also started, so it does not depend only on this binding.
	 */
	protected void bindSyncService(boolean start, Runnable runnable) {
		onSyncServiceConnectedRunnable = runnable;
		if (start) {
			startService(new Intent("com.quavitia.dalritec.plane.model.SyncService"));
		}
		bindService(new Intent("com.quavitia.dalritec.plane.model.SyncService"),
				syncServiceConnection, BIND_AUTO_CREATE);
	}
}
