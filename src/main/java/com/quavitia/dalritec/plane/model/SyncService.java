/*
 * Runs a two-way sync of contacts, passengers and orders with the server through the remote
 * QueryHelper service. onStartCommand starts and binds QueryHelper, or reuses an existing
 * connection, and startSync then posts an "infosync" request from a worker thread. The reply comes
 * back as broadcasts that QueryHelperReceiver filters by query action. On the final status,
 * another worker thread applies the returned records to the local database, then signals the end
 * and stops the service. The static running flag spans this whole cycle and can be read by bound
 * clients through isSyncRunning.
 */
package com.quavitia.dalritec.plane.model;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Contacts;
import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.bean.Passenger;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends Service {
	public static final String DEBUG_TAG = "SyncService";
	public final static String ACTION = "com.quavitia.dalritec.plane.model.SyncService";

	public static final String BROADCAST_START = "SyncService_START_Broadcast";// 广播开始.
	public static final String BROADCAST_END = "SyncService_END_Broadcast";// 广播结束.

	/**
	 * Static, so every instance and bound client sees one value. startSync sets it to true, and it
	 * goes back to false on an error broadcast or after the server reply has been applied.
	 */
	private static boolean running = false;

	/**
	 * Binder handed to clients so they can ask whether a sync is running without waiting for the
	 * start and end broadcasts.
	 */
	private ISyncService.Stub mBind = new ISyncService.Stub() {
		@Override
		public boolean isSyncRunning() throws RemoteException {
			return running;
		}
	};
	private IQueryHelper queryHelper;
	private QueryHelperReceiver queryHelperReceiver;

	/**
	 * A sync can only begin once the QueryHelper interface arrives here, so the first request is
	 * started from the connection callback.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 链接上远程服务.
			queryHelper = IQueryHelper.Stub.asInterface(service);
			startSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			queryHelper = null;
		}
	};

	// 开始同步,必须要有QueryHelper服务链接上后,才去生成要同步的东西.
	// 而且那进去的时候要对running做一些手脚.
	private void startSync() {
		// Database reads and the remote post run off the main thread. The post returns before the
		// server replies, and the result arrives later through QueryHelperReceiver.
		new Thread(new Runnable() {
			public void run() {
				running = true;
				sendBroadcast(new Intent(BROADCAST_START));

				// 生成必须要发送的东西.
				SyncDatabaseHelper database = new SyncDatabaseHelper(SyncService.this);
				database.open();

				String deviceId, uname;
				deviceId = Tools.getDeviceId(SyncService.this);
				// With no stored account, an empty user name is sent along with the device id.
				uname = "";
				Account ac = database.getFirstAccount();
				if (ac != null) {
					uname = ac.getUname();
				}

				// sendJsonObject 就是我们要发送的数据..
				JSONObject sendJsonObject = new JSONObject();
				try {
					sendJsonObject.put("deviceid", deviceId);
					sendJsonObject.put("uname", uname);

					// Contacts, passengers and orders are added to one shared array in that order.
					// Each element comes from the bean's own getSyncJSONObject.
					JSONArray array = new JSONArray();

					// 联系人.
					ArrayList<Contacts> cs = database.getContactsListWithSync();
					for (Contacts c : cs) {
						JSONObject o = c.getSyncJSONObject();
						array.put(o);
					}

					// 乘机人.
					ArrayList<Passenger> ps = database.getPassengerListWithSync();
					for (Passenger p : ps) {
						JSONObject o = p.getSyncJSONObject();
						array.put(o);
					}

					// 订单.
					ArrayList<Order> os = database.getOrderListOnlyDeleteAndSyncWithSync();
					for (Order o : os) {
						JSONObject ooe = o.getSyncJSONObject();
						array.put(ooe);
					}

					sendJsonObject.put("data", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The database is closed before the post, so it is not held open while the request
				// is in flight.
				database.close();

				// 开始同步...
				try {
					// The first argument, "infosync", is the action that QueryHelperReceiver
					// matches on to pick out replies to this request.
					queryHelper.post("infosync", null, null, sendJsonObject.toString());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBind;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 广播监听.
		queryHelperReceiver = new QueryHelperReceiver();
		IntentFilter queryHelperFilter = new IntentFilter();
		queryHelperFilter.addAction("query_status_start");
		queryHelperFilter.addAction("query_status_end");
		queryHelperFilter.addAction("query_status_error");
		// From API 33 on, the receiver is registered as not exported, so it takes only this app's
		// broadcasts. Older versions use the plain two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(queryHelperReceiver, queryHelperFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(queryHelperReceiver, queryHelperFilter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(queryHelperReceiver);
		// Unbinds only when a connection was delivered and not lost, since a null queryHelper
		// means there is nothing bound to release.
		if (queryHelper != null)
			this.unbindService(serviceConnection);
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "On Destroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "On Start");

		// Query
		if (queryHelper == null) {
			Intent queryHelper = new Intent("com.quavitia.dalritec.plane.model.QueryHelper.QuavitiaHuoche");
			startService(queryHelper);
			this.bindService(new Intent("com.quavitia.dalritec.plane.model.QueryHelper.QuavitiaHuoche"), serviceConnection,
					Service.BIND_AUTO_CREATE);
		} else {
			// 直接开始同步.
			startSync();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private class QueryHelperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); // 返回码.
			String queryAction = intent.getStringExtra("query_action"); // 当前的Action组.
			final String res = intent.getStringExtra("query_data"); // 返回的数据.

			// The helper sends status broadcasts for every query, so any whose query_action extra
			// is not "infosync" are ignored here.
			if (!"infosync".equals(queryAction))
				return;
			if ("query_status_start".equals(action)) {
				// 开始请求查询,这里就不用管他了.
			} else if ("query_status_error".equals(action)) {
				// 出现错误了.
				running = false;
				sendBroadcast(new Intent(BROADCAST_END));
				stopSelf();// 这个服务也挂了吧...
			} else if ("query_status_end".equals(action)) {
				// 查询结束了.就对返回过来的数据进行分析.
				final String result;
				// When the broadcast carries no data, the response is read through
				// QueryHelper.readStringFormFile instead.
				if (Tools.isEmpty(res)) {
					result = QueryHelper.readStringFormFile();
				} else {
					result = res;
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						SyncDatabaseHelper database = new SyncDatabaseHelper(SyncService.this);
						database.open();
						// Invalid or empty JSON skips the apply step but still falls through to
						// the reset, broadcast and stop below.
						if (!Tools.isEmpty(result) && Tools.isJsonString(result)) {
							try {
								JSONObject ro = new JSONObject(result);
								if (Tools.DEBUG)
									Log.i(DEBUG_TAG, "Ro JSONObject = " + ro.toString());

								if (ro != null) {
									String code = ro.optString("apiCode");
									if (Tools.isEmpty(code)) {
										code = ro.optString("apicode");
									}
									JSONArray array = ro.optJSONArray("data");

									// Records are applied only when the apiCode (or apicode) is
									// "10000" and "data" is an array. Any other reply leaves the
									// database untouched.
									if ("10000".equals(code) && array != null) {
										// 服务器返回成功,下面的就要对应的插入进数据库.
										for (int i = 0; i < array.length(); i++) {
											JSONObject o = array.optJSONObject(i);
											String type = o.optString("type");
											JSONObject oo = o.optJSONObject("data");
											// Each element carries a type letter and a nested data
											// object with a syncflag. The flag "n" inserts, "m"
											// updates, "d" deletes and "s" does nothing. Inserted
											// and updated beans are first marked "s" so they are
											// not sent again as pending.
											String syncflag = oo.optString("syncflag");

											if (Tools.DEBUG)
												Log.i(DEBUG_TAG, "Oo JSONObject Type = " + type);
											if (Tools.DEBUG)
												Log.i(DEBUG_TAG, "Oo JSONObject Syncflag = " + syncflag);

											// The type letters map as follows: C to Contacts, P to
											// Passenger, O to Order and A to Account. Elements of
											// any other type are skipped.
											if ("C".equals(type)) {
												Contacts contacts = new Contacts(oo);
												if ("n".equals(syncflag)) {
													contacts.setSyncflag("s");
													database.insertJSONBean(contacts);
												} else if ("m".equals(syncflag)) {
													contacts.setSyncflag("s");
													database.updateJSONBean(contacts);
												} else if ("d".equals(syncflag)) {
													database.deleteJSONBean(contacts);
												} else if ("s".equals(syncflag)) {
													// 啥也不干.
												}
											} else if ("P".equals(type)) {
												Passenger passenger = new Passenger(oo);
												if ("n".equals(syncflag)) {
													passenger.setSyncflag("s");
													database.insertJSONBean(passenger);
												} else if ("m".equals(syncflag)) {
													passenger.setSyncflag("s");
													database.updateJSONBean(passenger);
												} else if ("d".equals(syncflag)) {
													database.deleteJSONBean(passenger);
												} else if ("s".equals(syncflag)) {
													// 啥也不干.
												}
											} else if ("O".equals(type)) {
												Order order = new Order(oo);
												if ("n".equals(syncflag)) {
													order.setSyncflag("s");
													database.insertJSONBean(order);
												} else if ("m".equals(syncflag)) {
													order.setSyncflag("s");
													database.updateJSONBean(order);
												} else if ("d".equals(syncflag)) {
													database.deleteJSONBean(order);
												} else if ("s".equals(syncflag)) {
													// 啥也不干.
												}
											} else if ("A".equals(type)) {
												Account account = new Account(oo);
												if ("n".equals(syncflag)) {
													account.setSyncflag("s");
													database.insertJSONBean(account);
												} else if ("m".equals(syncflag)) {
													account.setSyncflag("s");
													database.updateJSONBean(account);
												} else if ("d".equals(syncflag)) {
													database.deleteJSONBean(account);
												} else if ("s".equals(syncflag)) {
													// 啥也不干.
												}
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Runs after every end reply, whether it parsed or not, so clients always
						// get BROADCAST_END and the service always stops.
						running = false;
						sendBroadcast(new Intent(BROADCAST_END));
						database.close();
						stopSelf();
					}
				}).start();
			}
		}
	}
}
