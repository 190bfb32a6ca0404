/*
 * Shows the user's orders in a ListView fed by OrderListAdapter, with a spinner overlay that stays
 * up while the adapter is loading or the bound sync service is running. Two broadcast receivers
 * are registered in onCreate and unregistered in onDestroy. One follows the sync start and end
 * broadcasts to toggle the overlay and reload the list after a sync. The other closes this screen
 * when the order detail screen sends its re-search broadcast. The refresh button starts the sync
 * service by intent action, and tapping a row opens UserCenterOrderDetailActivity with that Order.
 */
package com.quavitia.dalritec.plane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.OrderListAdapter;
import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.view.SclProgressBar;

public class UserCenterOrderListActivity extends RootNextAnimActivity {
	private View nullTip;
	private ListView listView;
	private OrderListAdapter orderListAdapter;
	private Button refreshButton;
	private RelativeLayout refreshRoot;
	private SclProgressBar refreshProgressBar;
	@Override
	protected String getUserLogFlag() {
		return "Q";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity. onReceive runs on the main thread after onCreate returns, so the views used by
		// showProgress already exist.
		syncServiceReceiver = new SyncServiceReceiver();
		syncIntentFilter = new IntentFilter();
		syncIntentFilter.addAction("SyncService_START_Broadcast");
		syncIntentFilter.addAction("SyncService_END_Broadcast");
		registerReceiver(syncServiceReceiver, syncIntentFilter);
		
		reSearchReceiver = new ReSearchReceiver();
		reSearchIntentFilter = new IntentFilter();
		reSearchIntentFilter.addAction("UserCenterOrderDetailActivity.BroadcastReSearch");
		registerReceiver(reSearchReceiver, reSearchIntentFilter);
		
		setContentView(R.layout.plane_order_list_activity);
		
		refreshButton = (Button) findViewById(R.id.ButtonRefresh);
		refreshRoot = (RelativeLayout) findViewById(R.id.progress_bar_root);
		refreshProgressBar = (SclProgressBar) findViewById(R.id.progress_bar);
		
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nullTip = findViewById(R.id.RelativeLayoutNoTip);
		listView = (ListView) findViewById(R.id.ListViewResultList);
		orderListAdapter = new OrderListAdapter(this);
		// The adapter reports its own loads through these runnables. The end callback goes through
		// hideProgress, which keeps the overlay up while the sync service is still running.
		orderListAdapter.setLoadStartListener(new Runnable() {
			@Override
			public void run() {
				showProgress();
			}
		});
		orderListAdapter.setLoadEndListener(new Runnable() {
			@Override
			public void run() {
				hideProgress();
			}
		});
		orderListAdapter.updateItems();
		listView.setAdapter(orderListAdapter);
		listView.setOnItemClickListener(itemClickListener);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh only starts the service. The overlay then follows the service's START
				// and END broadcasts rather than anything done here.
				Intent intent = new Intent("com.quavitia.dalritec.plane.model.SyncService");
				startService(intent);
			}
		});
		
		// Once the service is bound, the overlay is matched to whether a sync is already running,
		// for example one started before this screen opened. A RemoteException is only logged, and
		// the overlay stays as it was.
		bindSyncService(false, new Runnable() {
			@Override
			public void run() {
				try {
					if (syncService.isSyncRunning()) {
						showProgress();
					} else {
						hideProgress();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return, so changes made on the detail screen or by a sync show up when
		// the user comes back.
		orderListAdapter.updateItems();
	}
	private IntentFilter syncIntentFilter;
	private SyncServiceReceiver syncServiceReceiver;
	private IntentFilter reSearchIntentFilter;
	private ReSearchReceiver reSearchReceiver;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate. Without these calls the receivers would
		// outlive the activity.
		unregisterReceiver(syncServiceReceiver);
		unregisterReceiver(reSearchReceiver);
	}
	
	private class SyncServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// END hides the overlay, subject to the adapter check in hideProgress, then reloads
			// the list so synced orders appear.
			if ("SyncService_START_Broadcast".equals(action)) {
				showProgress();
			} else if ("SyncService_END_Broadcast".equals(action)) {
				hideProgress();
				orderListAdapter.updateItems();
			}
		}
	}
	private class ReSearchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			UserCenterOrderListActivity.this.finish();
			// Passing 0, 0 closes the screen with no transition animation.
			UserCenterOrderListActivity.this.overridePendingTransition(0, 0);
		}
	}
	
	private void showProgress() {
		nullTip.setVisibility(View.INVISIBLE);
		refreshButton.setVisibility(View.INVISIBLE);
		refreshRoot.setVisibility(View.VISIBLE);
		refreshProgressBar.start();
	}
	
	private void hideProgress() {
		try {
			// Only hide once both the adapter load and the sync service have finished
			if (orderListAdapter.isDataLoading() == false && (syncService == null || (syncService != null && syncService.isSyncRunning() == false))) {
				// While syncService is still null (not yet bound), only the adapter's state
				// counts. The empty tip shows only when there are no rows: getCount() 0 gives
				// VISIBLE, 3 gives INVISIBLE.
				nullTip.setVisibility(orderListAdapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
				refreshButton.setVisibility(View.VISIBLE);
				refreshRoot.setVisibility(View.INVISIBLE);
				refreshProgressBar.stop();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos,
				long id) {
			Order order = orderListAdapter.getItem(pos);
			Intent intent = new Intent(UserCenterOrderListActivity.this, UserCenterOrderDetailActivity.class);
			// putExtra takes the Order directly, so Order must be Serializable or Parcelable for
			// this overload to compile.
			intent.putExtra("order_params", order);
			startNextActivity(intent);
		}
	};
	@Override
	protected void onQueryStart(String queryAction) {
	}
	@Override
	protected void onQueryError(String queryAction) {
	}
	@Override
	protected void onQueryEnd(String queryAction, String result) {
	}
}
