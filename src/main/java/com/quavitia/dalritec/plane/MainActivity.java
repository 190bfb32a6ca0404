/*
 * Hosts the app's main tabbed screen, tying a search, flight-status, help, hotel and user-center
 * panel to a tab bar, and routes every query through named actions. Click listeners open picker
 * screens and read their answers in onActivityResult, or start queries whose progress, failure and
 * result come back to onQueryStart, onQueryError and onQueryEnd keyed by the same action string.
 * One loadDialog field is shared by all blocking queries: a non-null dialog means a user still
 * waits, and the end handlers use that to decide whether to open a result screen. Broadcast
 * receivers registered in onCreate and released in onDestroy refresh tip icons, the account view
 * and the search form. A delayed background thread posts base-data and account queries back to the
 * UI thread after startup.
 */
package com.quavitia.dalritec.plane;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Airport;
import com.quavitia.dalritec.plane.bean.Contacts;
import com.quavitia.dalritec.plane.bean.FlightDiscount;
import com.quavitia.dalritec.plane.bean.FlightStatus;
import com.quavitia.dalritec.plane.bean.Passenger;
import com.quavitia.dalritec.plane.bean.Receiver;
import com.quavitia.dalritec.plane.bean.SearchHistory;
import com.quavitia.dalritec.plane.model.AirlinesDatabaseHelper;
import com.quavitia.dalritec.plane.model.AirportHelpInfoDatabaseHelper;
import com.quavitia.dalritec.plane.model.AirportsDatabaseHelper;
import com.quavitia.dalritec.plane.model.CitiesDatabaseHelper;
import com.quavitia.dalritec.plane.model.SearchHistoryDatabaseHelper;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.AirlineCodeResult;
import com.quavitia.dalritec.plane.model.http.AirportCodeResult;
import com.quavitia.dalritec.plane.model.http.AirportHelpInfoResult;
import com.quavitia.dalritec.plane.model.http.AirportResult;
import com.quavitia.dalritec.plane.model.http.AlipayAccountResult;
import com.quavitia.dalritec.plane.model.http.CheckPassengerNameResult;
import com.quavitia.dalritec.plane.model.http.CityCodeResult;
import com.quavitia.dalritec.plane.model.http.FlightDiscountListResult;
import com.quavitia.dalritec.plane.model.http.FlightListResult;
import com.quavitia.dalritec.plane.model.http.FlightStatusListResult;
import com.quavitia.dalritec.plane.model.http.UserCenterResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.LoadDialog;
import com.quavitia.dalritec.plane.view.TabBarView;
import com.quavitia.dalritec.plane.view.TabContentCenterView;
import com.quavitia.dalritec.plane.view.TabContentHelpView;
import com.quavitia.dalritec.plane.view.TabContentHotelView;
import com.quavitia.dalritec.plane.view.TabContentSearchView;
import com.quavitia.dalritec.plane.view.TabContentStatusView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends RootActivity {
	
	/**
	 * Action of the broadcast that restarts the push service and refreshes the account view;
	 * logout success sends it.
	 */
	public static final String ReRegisterAppBroadcast = "ReRegisterAppBroadcast";
	/**
	 * Boolean extra key, "ReRegisterAppBroadcast.ShowSearchTab", read by ReregisterAppReceiver;
	 * when true the receiver also switches the bar to the search tab.
	 */
	public static final String ReRegisterAppBroadcastShowSearchTab = ReRegisterAppBroadcast + ".ShowSearchTab";

	/**
	 * Tags sent as "result_tag" to the city and date pickers and echoed back, so onActivityResult
	 * knows which form field the answer fills.
	 */
	public static final String RESULT_SEARCH_DEPART_TAG = "search_depart";
	public static final String RESULT_SEARCH_ARRIVE_TAG = "search_arrive";
	public static final String RESULT_SEARCH_DATE_TAG = "search_date";
	public static final String RESULT_TAO_DEPART_TAG = "tao_depart";
	public static final String RESULT_TAO_ARRIVE_TAG = "tao_arrive";
	public static final String RESULT_STATUS_DEPART_TAG = "status_depart";
	public static final String RESULT_STATUS_ARRIVE_TAG = "status_arrive";
	public static final String RESULT_STATUS_DATE_TAG = "status_date";

	/**
	 * Request codes that onActivityResult switches on; each picker type has its own code, and the
	 * result tag then picks the field.
	 */
	public static final int SEARCH_HISTORY_RESULT = 10867;
	public static final int SELECT_DATE_RESULT = 10868;
	public static final int SELECT_CITY_RESULT = 10869;

	/**
	 * Index of the tab now shown; -1 means none yet, so the first selection always passes the
	 * index check in itemChangedListener.
	 */
	private int currTabIndex = -1;
	
	private TabContentSearchView searchView;
	private TabContentStatusView statusView;
	private TabContentHotelView hotelView;
	private TabContentHelpView helpView;
	private TabContentCenterView centerView;

	private TabBarView tabBarView;

	/**
	 * Reset to 1 on resume and on every touch.
	 */
	private int backCount = 1;
	
	/**
	 * Each receiver is paired with a filter; all five are registered in onCreate and unregistered
	 * in onDestroy, so every one of them must stay non-null until then.
	 */
	private ReregisterAppReceiver reregisterAppReceiver = new ReregisterAppReceiver();
	private IntentFilter reregisterAppIntentFilter = new IntentFilter();

	private NewMessageReceiver newMessageReceiver = new NewMessageReceiver();
	private IntentFilter newMessageIntentFilter = new IntentFilter();
	
	/**
	 * Created in onCreate rather than at declaration, unlike the two receivers above; onDestroy
	 * releases them the same way.
	 */
	private ReSearchReceiver reSearchReceiver;
	private IntentFilter reSearchIntentFilter;
	
	private AdImageDownloadReceiver adImageDownloadReceiver;
	private IntentFilter adImageDownloadIntentFilter;
	
	private HotelInstallReceiver hotelInstallReceiver;
	private IntentFilter hotelInstallIntentFilter;
	
	/**
	 * The single blocking progress dialog. The show methods create one only when this is null, so
	 * a second request while one is up keeps the first dialog and its cancel action; every end or
	 * error path cancels it and sets it back to null.
	 */
	private LoadDialog loadDialog;

	/**
	 * Written on a worker thread when the getAlipayAccountInfo result arrives and read later by
	 * the namescheck branch to build a passenger.
	 */
	private AlipayAccountResult alipayAccountResult;

	/**
	 * Flag this screen reports for user logging.
	 */
	@Override
	protected String getUserLogFlag() {
		return "A";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Analytics debug mode and the library log switch both follow Tools.DEBUG, so release and
		// debug builds log alike across both.
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(Tools.DEBUG);
		Log.LOG = Tools.DEBUG;
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.plane_activity_main);

		// 初始化搜索TabContent
		searchView = (TabContentSearchView) findViewById(R.id.content_search);
		// Search panel clicks open pickers or start queries; the swap listeners only refresh the
		// calendar price, since swapping changes the route that price depends on.
		searchView.setSearchDepartClickListener(searchDepartClickListener);
		searchView.setSearchArriveClickListener(searchArriveClickListener);
		searchView.setTaoDepartClickListener(taoDepartClickListener);
		searchView.setTaoArriveClickListener(taoArriveClickListener);
		searchView.setSearchDateClickListener(searchDateClickListener);
		searchView.setSearchHistoryClickListener(searchHistoryClickListener);
		searchView.setSearchSearchClickListener(searchSearchClickListener);
		searchView.setTaoSearchClickListener(taoSearchClickListener);

		searchView.setSearchOnSwapClickListener(searchViewSearchOnSwapCliclListener);
		searchView.setTaoOnSwapClickListener(searchViewTaoOnSwapCliclListener);

		// Status panel has two searches: by flight number and by departure and arrival city.
		statusView = (TabContentStatusView) findViewById(R.id.content_status);
		statusView.setDepartClickListener(statusDepartClickListener);
		statusView.setArriveClickListener(statusArriveClickListener);
		statusView.setDateClickListener(statusDateClickListener);
		statusView.setFnSearchClickListener(statusFnSearchClickListener);
		statusView.setDepartArriveSearchClickListener(statusDepartArriveSearchClickListener);

		hotelView = (TabContentHotelView) findViewById(R.id.content_hotel);

		helpView = (TabContentHelpView) findViewById(R.id.content_help);
		// The help panel calls back through these Runnables to look up an airport by city and to
		// refresh airport help info.
		helpView.setQueryAirportWithCity(new Runnable() {
			public void run() {
				queryAirportWithCity();
			}
		});
		helpView.setQueryAirportHelpInfo(new Runnable() {
			public void run() {
				startQureyAirportHelpInfo();
			}
		});

		centerView = (TabContentCenterView) findViewById(R.id.content_center);
		centerView.setLogoutClickListener(logoutClickListener);

		// The listener must be set before selectItem(0); if the bar reports that selection to
		// itemChangedListener, the -1 start index lets it through and the search panel is shown.
		tabBarView = (TabBarView) findViewById(R.id.tabs);
		tabBarView.setSelectedItemChangedListener(itemChangedListener);
		
		tabBarView.selectItem(0);

		// Each filter lists the actions its receiver handles; NewMessageReceiver takes four
		// actions and reacts to all of them the same way.
		reregisterAppIntentFilter.addAction(ReRegisterAppBroadcast);
		registerReceiver(reregisterAppReceiver, reregisterAppIntentFilter);
		
		newMessageIntentFilter.addAction("New_Message_Broadcast");
		newMessageIntentFilter.addAction("New_Flight_Status_Notifition_Broadcast");
		newMessageIntentFilter.addAction("Update_UserCenter_Tip_Broadcast");
		newMessageIntentFilter.addAction("Update_Flight_Status_Notifition_Broadcast");
		registerReceiver(newMessageReceiver, newMessageIntentFilter);

		reSearchReceiver = new ReSearchReceiver();
		reSearchIntentFilter = new IntentFilter();
		reSearchIntentFilter.addAction("UserCenterOrderDetailActivity.BroadcastReSearch");
		registerReceiver(reSearchReceiver, reSearchIntentFilter);
		
		adImageDownloadReceiver = new AdImageDownloadReceiver();
		adImageDownloadIntentFilter = new IntentFilter();
		adImageDownloadIntentFilter.addAction("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH");
		registerReceiver(adImageDownloadReceiver, adImageDownloadIntentFilter);
		
		hotelInstallReceiver = new HotelInstallReceiver();
		hotelInstallIntentFilter = new IntentFilter();
		hotelInstallIntentFilter.addAction("com.quavitia.app.services.apkpackage.HotelInstallBoradcast");
		registerReceiver(hotelInstallReceiver, hotelInstallIntentFilter);
		
		// Tip icons are set once at start from cache files; NewMessageReceiver repeats both checks
		// when messages arrive.
		checkShowFlightStatusTipIcon();
		checkShowUserCenterTipIcon();
		
		// Must run after the views are found, since it writes into searchView and tabBarView, and
		// before queryCalendarQushiPrice, so the price query uses a route from the launch link.
		final boolean useSchemeStart = checkUseSchemeStart();
		
		// The start query is sent on every launch, before any other query.
		queryStartApp();
		
		queryCalendarQushiPrice();
		// A launch link with depart, arrive and date runs the flight search at once, which shows
		// the loading dialog over the main screen.
		if (useSchemeStart) {
			queryFlishtList();
		}
		
		// Staggers startup queries on one background thread; each sleep adds to the last, so
		// forced-update runs after about 2 s, the account query after 5 s, airline data after 10
		// s, airport data after 65 s and city data after 80 s. Every query is posted through
		// handler so it starts on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// An interrupt only shortens the wait; the following post still runs.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						queryForceUpdate();
					}
				});
				
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						queryAliPayAccountInfo();
					}
				});
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						queryAirlineBaseData();
					}
				});
				
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						
					}
				});
				
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						
					}
				});
				
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						queryAirportBaseData();
					}
				});

				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						queryCityBaseData();
					}
				});
				
			}
		}).start();
		
		// Shows a one-time notice when the device is not in the East-8 zone, because the app's
		// dates and times are Beijing time.
		checkTimeZone();

		// Starts the sync service by its action string; tab 4 and logout success start it again.
		startService(new Intent("com.quavitia.dalritec.plane.model.SyncService"));
		Tools.startPushService(MainActivity.this, false);
		
		if (Tools.UMENG) {
			MobclickAgent.onEvent(MainActivity.this, "home_view");	
		}
		// Counts launches where external storage is not mounted.
		if (Tools.UMENG && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			MobclickAgent.onEvent(MainActivity.this, "nosdcardcount");
		}
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Releases all five receivers registered in onCreate; a receiver added there must be added
		// here too.
		super.onDestroy();
		
		unregisterReceiver(newMessageReceiver);
		unregisterReceiver(reregisterAppReceiver);
		unregisterReceiver(reSearchReceiver);
		unregisterReceiver(adImageDownloadReceiver);
		unregisterReceiver(hotelInstallReceiver);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Coming back to this screen resets the counter as a touch does.
		backCount = 1;
		
		// Rechecks whether the ad view should show, since an ad image may have arrived while
		// paused.
		searchView.checkAdViewShow();
		
		// Debug log reports only whether the token is set, never its value.
		if (Tools.DEBUG) android.util.Log.i("MainActivity", "**************************  AlipayUserInfos_accessToken " + (Tools.isEmpty(Tools.AlipayUserInfos_accessToken) ? "is empty" : "is set") + " **************************************");
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch resets the counter before normal dispatch.
		backCount = 1;
		return super.dispatchTouchEvent(ev);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the search tab closes the screen; on any other tab it returns to the search tab.
		// Both paths consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currTabIndex == 0) {
				finish();
			} else {
				tabBarView.selectItem(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are routed by request code, then by the echoed result_tag; answers without
		// RESULT_OK or without data are ignored except for search history.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SEARCH_HISTORY_RESULT:
			// A picked history entry refills the search form and refreshes the price for the new
			// route.
			if (Activity.RESULT_OK == resultCode && null != data) {
				String depart = data.getStringExtra("depart");
				String arrive = data.getStringExtra("arrive");
				String date = data.getStringExtra("date");
				searchView.setSearchHistory(depart, arrive, date);
				queryCalendarQushiPrice();
			} else {
				// Any other outcome only refreshes whether the history entry shows.
				searchView.updateSearchHistoryVisibility();
			}
			break;
		case SELECT_DATE_RESULT:
			if (Activity.RESULT_OK == resultCode && null != data) {
				String tag = data.getStringExtra("result_tag");
				int[] date = data.getIntArrayExtra("date_selected_result");
				// The picker returns year, zero-based month and day; any other length is ignored.
				if (null != date && 3 == date.length) {
					if (RESULT_SEARCH_DATE_TAG.equals(tag)) {
						// The month gets 1 added for the display string, so {y, 0, 5} becomes
						// "y-1-5".
						String dateString = date[0] + "-" + (date[1] + 1) + "-" + date[2];
						searchView.setSearchDate(dateString);
					} else if (RESULT_STATUS_DATE_TAG.equals(tag)) {
						// The status panel takes the raw zero-based month.
						statusView.setDate(date[0], date[1], date[2]);
					}
				}
			}
			break;
		case SELECT_CITY_RESULT:
			if (Activity.RESULT_OK == resultCode && null != data) {
				String tag = data.getStringExtra("result_tag");
				String city = data.getStringExtra("result_city");
				// The search and tao forms share one route: a depart pick from either fills the
				// depart field of both, and an arrive pick fills both arrive fields, then the
				// price is refreshed. Status picks touch only the status panel.
				if (RESULT_SEARCH_DEPART_TAG.equals(tag)) {
					searchView.setSearchDepart(city);
					searchView.setTaoDepart(city);
					queryCalendarQushiPrice();
				} else if (RESULT_SEARCH_ARRIVE_TAG.equals(tag)) {
					searchView.setSearchArrive(city);
					searchView.setTaoArrive(city);
					queryCalendarQushiPrice();
				} else if (RESULT_TAO_DEPART_TAG.equals(tag)) {
					searchView.setSearchDepart(city);
					searchView.setTaoDepart(city);
					queryCalendarQushiPrice();
				} else if (RESULT_TAO_ARRIVE_TAG.equals(tag)) {
					searchView.setSearchArrive(city);
					searchView.setTaoArrive(city);
					queryCalendarQushiPrice();
				} else if (RESULT_STATUS_DEPART_TAG.equals(tag)) {
					statusView.setDepart(city);
				} else if (RESULT_STATUS_ARRIVE_TAG.equals(tag)) {
					statusView.setArrive(city);
				}
			}
			break;
		default:
		}
	}

	/**
	 * 检查使用scheme启动
	 */
	private boolean checkUseSchemeStart() {
		// Reads the launch URI and, only when depart, arrive and date are all non-empty, fills
		// both search forms, selects the search tab and returns true; otherwise nothing changes
		// and it returns false.
		boolean started = false;
		
		Uri data = getIntent().getData();
		if (null != data) {
			String depart = data.getQueryParameter("depart");
			String arrive = data.getQueryParameter("arrive");
			String date = data.getQueryParameter("date");
			String fromid = data.getQueryParameter("fromid");
			// The train's plane link gives the date as epoch milliseconds; the search takes "y-M-d".
			if (Tools.isAllDigit(date)) {
				// Converted in the East-8 calendar so the day matches Beijing time; month is
				// zero-based in Calendar, hence the +1, and fields are not zero-padded.
				Calendar c = Tools.getEast8Calendar();
				c.setTimeInMillis(Long.parseLong(date));
				date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
			}

			if (!Tools.isEmpty(depart) && !Tools.isEmpty(arrive) && !Tools.isEmpty(date)) {
				searchView.setSearchDepart(depart);
				searchView.setTaoDepart(depart);
				searchView.setSearchArrive(arrive);
				searchView.setTaoArrive(arrive);
				searchView.setSearchDate(date);
				// Shows the search sub-form and the search tab so the following flight query runs
				// from the search panel.
				searchView.moveToSearchTab();
				tabBarView.selectItem(0);
				
				if (Tools.UMENG) {
					MobclickAgent.onEvent(MainActivity.this, "schemelaunch", fromid);	
				}
				// fromid is only sent with the analytics event; it does not change the search.
				started = true;
			}
		}
		return started;
	}
	
	/**
	 * 检查时区
	 */
	private void checkTimeZone() {
		// The dialog's OK button only closes it.
		if (!Tools.localIsEast8TimeZone()) {
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setTitle("时区提醒");
			dlg.setMessage("本应用显示的航班日期及时间均为中国标准时间（北京时间），在预订机票时，请确认您购买的机票日期为中国标准时间的日期，以免影响您的行程。");
			dlg.setButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		}
	}

	/**
	 * 检查是否显示关注航班提示Tip
	 */
	private boolean checkShowFlightStatusTipIcon() {
		// Any file in the cache directory whose name starts with "stno_" counts as a followed
		// flight.
		File cacheDir = new File(Tools.getCachePath());
		FilenameFilter filenameFilter = new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.startsWith("stno_");
			}
		};
		// list returns null when the directory cannot be listed; that is treated the same as no
		// files.
		String[] names = cacheDir.list(filenameFilter);
		boolean has = null != names && names.length > 0;
		statusView.setFollowedFlightTipVisibility(has);
		
		// The tab bar icon and the status panel tip both follow the same flag.
		if (has) {
			tabBarView.showFlightStatusTipIcon();
		} else {
			tabBarView.hideFlightStatusTipIcon();
		}
		
		// Tab 1 uses this result to jump straight to the followed-flight list.
		return has;
	}
	
	/**
	 * 检查是否显示个人中心提示Tip
	 */
	private void checkShowUserCenterTipIcon() {
		// A file named "msg" in the cache directory marks unread messages for the center panel.
		boolean hasMsg = (new File(Tools.getCachePath(), "msg")).exists();
		if (hasMsg) {
			centerView.showUserCenterTipIcon();
		} else {
			centerView.hideUserCenterTipIcon();
		}
		
		// The tab bar tip shows when there is a message or the center panel has an activity to
		// show.
		boolean hasActivity = centerView.checkCenterActivityVisibility();
		
		if (hasMsg || hasActivity) {
			tabBarView.showUserCenterTipIcon();
		} else {
			tabBarView.hideUserCenterTipIcon();
		}
	}

	/**
	 * 更新搜索历史
	 * @param depart
	 * @param arrive
	 * @param date
	 */
	private void updateSearchHistory(String depart, String arrive, String date) {
		// Opens the search-history database, records depart, arrive and date, and closes it again
		// on each call.
		SearchHistory searchHistory = new SearchHistory();
		searchHistory.setDepart(depart);
		searchHistory.setArrive(arrive);
		searchHistory.setDate(date);
		SearchHistoryDatabaseHelper searchHistoryDatabaseHelper = new SearchHistoryDatabaseHelper(this);
		searchHistoryDatabaseHelper.open();
		searchHistoryDatabaseHelper.updateSearchHistory(searchHistory);
		searchHistoryDatabaseHelper.close();
	}
	
	// //////////////////////////////////////////////////////////////////////////
	// 底边栏点击事件
	// //////////////////////////////////////////////////////////////////////////

	private TabBarView.SelectedItemChangedListener itemChangedListener = new TabBarView.SelectedItemChangedListener() {
		public void onItemChanged(int index) {
			// Selecting the current tab again does nothing; each case makes exactly one panel
			// visible and the rest invisible, and currTabIndex is updated for any index.
			if (index != currTabIndex) {
				switch (index) {
				case 0:
					searchView.setVisibility(View.VISIBLE);
					statusView.setVisibility(View.INVISIBLE);
					helpView.setVisibility(View.INVISIBLE);
					hotelView.setVisibility(View.INVISIBLE);
					centerView.setVisibility(View.INVISIBLE);
					break;
				case 1:
					// With followed flights saved, the followed-flight list opens without
					// animation, and the status panel is still shown behind it.
					if (checkShowFlightStatusTipIcon()) {
						startNextActivity(new Intent(MainActivity.this, FollowedFlightListActivity.class));
						overridePendingTransition(0, 0);
					}
					searchView.setVisibility(View.INVISIBLE);
					statusView.setVisibility(View.VISIBLE);
					helpView.setVisibility(View.INVISIBLE);
					hotelView.setVisibility(View.INVISIBLE);
					centerView.setVisibility(View.INVISIBLE);
					break;
				case 2:
					searchView.setVisibility(View.INVISIBLE);
					statusView.setVisibility(View.INVISIBLE);
					helpView.setVisibility(View.VISIBLE);
					hotelView.setVisibility(View.INVISIBLE);
					centerView.setVisibility(View.INVISIBLE);
					break;
				// The center tab starts the sync service and rechecks the center activity before
				// showing the panel.
				case 4:
					if (true) {
					startService(new Intent("com.quavitia.dalritec.plane.model.SyncService"));
					centerView.checkCenterActivityVisibility();
					searchView.setVisibility(View.INVISIBLE);
					statusView.setVisibility(View.INVISIBLE);
					helpView.setVisibility(View.INVISIBLE);
					hotelView.setVisibility(View.INVISIBLE);
					centerView.setVisibility(View.VISIBLE);
					}
					break;
				}
				currTabIndex = index;
			}
		}
	};

	/* 广播接收者 */

	private class ReregisterAppReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Restarts push with true, then refreshes the account display; logout success sends
			// this action without the extra, so the tab stays.
			Tools.startPushService(MainActivity.this, true);
			centerView.updateAccountView();
			boolean showSearchTab = intent.getBooleanExtra(ReRegisterAppBroadcastShowSearchTab, false);
			if (showSearchTab) {
				tabBarView.selectItem(0);
			}
		}
	};

	private class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every one of the four message actions reruns both tip checks from the cache files.
			checkShowFlightStatusTipIcon();
			checkShowUserCenterTipIcon();
		}
	};
	
	private class ReSearchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only depart and arrive come with the broadcast; the form keeps its current date.
			String depart = intent.getStringExtra("UserCenterOrderDetailActivity.BroadcastReSearch.Depart");
			String arrive = intent.getStringExtra("UserCenterOrderDetailActivity.BroadcastReSearch.Arrive");
			
			// Both forms are filled, the search sub-form and tab are shown, and the price is
			// refreshed for the new route.
			searchView.setSearchDepart(depart);
			searchView.setTaoDepart(depart);
			searchView.setSearchArrive(arrive);
			searchView.setTaoArrive(arrive);
			searchView.moveToSearchTab();
			tabBarView.selectItem(0);
			queryCalendarQushiPrice();
		}
	}
	
	private class AdImageDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again, then image_flag picks between the start-screen ad and
			// the bottom banners.
			if ("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(intent.getAction())) {
				String flag = intent.getStringExtra("image_flag");
				if ("TITLEADDOWNIMAGE_FLAG".equals(flag)) {
					// 启屏广告下载完毕
					SharedPreferences sp = context.getSharedPreferences("AdShowed", MODE_PRIVATE);
					// The ad file name is read from the "AdShowed" preferences and decoded from
					// the cache directory; the image shows only if decoding gives a bitmap.
					String IMAGE_NAME = sp.getString("AD_IMAGE_NAME", "");
					Bitmap image = BitmapFactory.decodeFile(Tools.getCachePath() + "/" + IMAGE_NAME);
					if (null != image && null != searchView) {
						searchView.showAdImage(image);
					}
				} else if ("BannersView_DOWNADIMAGE_FLAG".equals(flag)) {
					// 底部活动下载完毕
					if (null != searchView) {
						// Banner images are reloaded by the search panel itself.
						searchView.updateBottomBanners();
					}
				}
			}
		}
	}
	
	private class HotelInstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rechecks the hotel package on each hotel-install broadcast.
			hotelView.checkHotelApk();
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////
	// 主页搜索点击事件
	// //////////////////////////////////////////////////////////////////////////

	private View.OnClickListener searchDepartClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the city picker with a title and the tag that routes the picked city back to
			// the search depart field.
			Intent intent = new Intent(MainActivity.this, SelectCityActivity.class);
			intent.putExtra("title", "选择出发城市");
			intent.putExtra("result_tag", RESULT_SEARCH_DEPART_TAG);
			startInputActivityForResult(intent, SELECT_CITY_RESULT);
		}
	};

	private View.OnClickListener searchArriveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this, SelectCityActivity.class);
			intent.putExtra("title", "选择到达城市");
			intent.putExtra("result_tag", RESULT_SEARCH_ARRIVE_TAG);
			startInputActivityForResult(intent, SELECT_CITY_RESULT);
		}
	};

	private View.OnClickListener taoDepartClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this, SelectCityActivity.class);
			intent.putExtra("title", "选择出发城市");
			intent.putExtra("result_tag", RESULT_TAO_DEPART_TAG);
			startInputActivityForResult(intent, SELECT_CITY_RESULT);
		}
	};

	private View.OnClickListener taoArriveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this, SelectCityActivity.class);
			intent.putExtra("title", "选择到达城市");
			intent.putExtra("result_tag", RESULT_TAO_ARRIVE_TAG);
			startInputActivityForResult(intent, SELECT_CITY_RESULT);
		}
	};

	private View.OnClickListener searchDateClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Passes the form's current year, month and day so the calendar opens on them; the
			// answer returns under SELECT_DATE_RESULT.
			int[] date = searchView.getSearchDateYearMonthDay();
			Intent intent = new Intent(MainActivity.this, SclCalendarActivity.class);
			intent.putExtra("result_tag", RESULT_SEARCH_DATE_TAG);
			intent.putExtra("date", new int[] { date[0], date[1], date[2] });
			startInputActivityForResult(intent, SELECT_DATE_RESULT);
		}
	};

	private View.OnClickListener searchHistoryClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this, FlightSearchHistoryActivity.class);
			// The history screen shows dates only when the search sub-form, not the tao one, is
			// active.
			intent.putExtra("show_date", searchView.isSearchTab());
			startInputActivityForResult(intent, SEARCH_HISTORY_RESULT);
		}
	};

	private View.OnClickListener searchSearchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (Tools.UMENG) {
				MobclickAgent.onEvent(MainActivity.this, "flight_d_page_button");	
			}
			// Marks this as an outbound search; onQueryEnd reads this flag when updating the
			// lowest-price item.
			Tools.IS_BACK_FLIGHT = false;
			queryFlishtList();
		}
	};

	private View.OnClickListener taoSearchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The dialog is shown before the query so its cancel action can stop
			// getFlightWithTuijian.
			showFlightDiscountListLoadDlg();
			Calendar calendar = Tools.getEast8CalendarTimeIs0();
			// Searches 90 days from today's East-8 midnight in seconds: enddate = startdate +
			// 86400 * 90, i.e. startdate + 7,776,000.
			long startdate = calendar.getTimeInMillis() / 1000;
			long enddate = startdate + 86400 * 90;
			// Asks for up to 1000 items from offset 0 for the tao route in that window.
			startQuery("getFlightWithTuijian", "offset=0&length=1000&depart=?&arrive=?&startdate=?&enddate=?",
					new String[] { searchView.getTaoDepart(), searchView.getTaoArrive(), String.valueOf(startdate), String.valueOf(enddate) });
			// The history entry gets today's date, built with a +1 month, since this search has no
			// chosen day.
			updateSearchHistory(searchView.getTaoDepart(), searchView.getTaoArrive(),
					calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
			searchView.updateSearchHistoryVisibility();
		}
	};

	/**
	 * 查询日历去势价
	 */
	private void queryCalendarQushiPrice() {
		Calendar calendar = Tools.getEast8CalendarTimeIs0();
		// Sends the search route and today's East-8 midnight in seconds; the start and end
		// handlers store the result through queryHelper while not paused.
		startQuery("getFlightWithQushi", "depart=?&arrive=?&date=?", new String[] { searchView.getSearchDepart(), searchView.getSearchArrive(),
				String.valueOf(calendar.getTimeInMillis() / 1000) });
	}

	private View.OnClickListener searchViewSearchOnSwapCliclListener = new View.OnClickListener() {
		public void onClick(View v) {
			queryCalendarQushiPrice();
		}
	};

	private View.OnClickListener searchViewTaoOnSwapCliclListener = new View.OnClickListener() {
		public void onClick(View v) {
			queryCalendarQushiPrice();
		}
	};

	// //////////////////////////////////////////////////////////////////////////
	// 状态搜索点击事件
	// //////////////////////////////////////////////////////////////////////////

	private View.OnClickListener statusDepartClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this, SelectCityActivity.class);
			intent.putExtra("title", "选择出发城市");
			intent.putExtra("result_tag", RESULT_STATUS_DEPART_TAG);
			startInputActivityForResult(intent, SELECT_CITY_RESULT);
		}
	};

	private View.OnClickListener statusArriveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this, SelectCityActivity.class);
			intent.putExtra("title", "选择到达城市");
			intent.putExtra("result_tag", RESULT_STATUS_ARRIVE_TAG);
			startInputActivityForResult(intent, SELECT_CITY_RESULT);
		}
	};

	private View.OnClickListener statusDateClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Status dates open the calendar without prices, and the answer is routed by
			// RESULT_STATUS_DATE_TAG.
			int[] date = statusView.getSearchDateYearMonthDay();
			Intent intent = new Intent(MainActivity.this, SclCalendarActivity.class);
			intent.putExtra("result_tag", RESULT_STATUS_DATE_TAG);
			intent.putExtra("date", new int[] { date[0], date[1], date[2] });
			intent.putExtra("show_price", false);
			startInputActivityForResult(intent, SELECT_DATE_RESULT);
		}
	};

	private View.OnClickListener statusFnSearchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The dialog captures the action, so cancelling it stops the flight-number query only.
			showFlightStatusListLoadDlg("getflightstatuswithfn");
			startQuery("getflightstatuswithfn", "fn=?&date=?", new String[] { statusView.getFn(), statusView.getDate() });
		}
	};

	private View.OnClickListener statusDepartArriveSearchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showFlightStatusListLoadDlg("getflightstatuswithda");
			// City names from the panel are turned into codes through the cities database before
			// the query; the flight-number search sends its values as typed.
			CitiesDatabaseHelper cdh = CitiesDatabaseHelper.getCitiesDatabaseHelper(MainActivity.this);
			cdh.open();
			String departCode = cdh.getCodeByName(statusView.getDepart());
			String arriveCode = cdh.getCodeByName(statusView.getArrive());
			cdh.close();
			startQuery("getflightstatuswithda", "depart=?&arrive=?&date=?", new String[] { departCode, arriveCode, statusView.getDate() });
		}
	};

	/**
	 * 查询机场帮助信息
	 */
	private void queryAirportHelpInfo() {
		// Queries help info for the airport now selected in the help panel.
		Airport airport = helpView.getSelectedAirport();
		startQuery("getAirplaneInfo", "code=?", new String[] { airport.getCode() });
	}

	/**
	 * 进入机场帮助前先刷新数据
	 */
	private void startQureyAirportHelpInfo() {
		// Only expired help info is fetched; fresh cached info leads to no query and no dialog.
		AirportHelpInfoDatabaseHelper ahdh = AirportHelpInfoDatabaseHelper.getInstance(this);
		ahdh.open();
		boolean isExpired = ahdh.isAirportHelpInfoExpired(helpView.getSelectedAirport().getCode());
		ahdh.close();
		if (isExpired) {
			if (null == loadDialog) {
				// Cancelling this dialog clears the field and cancels getAirplaneInfo; the
				// getAirplaneInfo end branch closes it otherwise.
				loadDialog = new LoadDialog(this, "正在获取最新的机场帮助信息", new Runnable() {
					public void run() {
						loadDialog = null;
						cancelQuery("getAirplaneInfo");
					}
				});
				loadDialog.show();
			}
			queryAirportHelpInfo();
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// 个人中心点击事件
	// //////////////////////////////////////////////////////////////////////////

	private View.OnClickListener logoutClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SyncDatabaseHelper sdbh = new SyncDatabaseHelper(MainActivity.this);
			sdbh.open();
			// The confirm text and the logout request both use the first stored account's uname.
			final Account account = sdbh.getFirstAccount();
			sdbh.close();
			
			final String uname = account.getUname();
			
			final AlertDialog dlg = new AlertDialog.Builder(MainActivity.this).create();
			dlg.setMessage("你确定要注销" + uname + "吗？");
			dlg.setButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showLogoutLoadDlg();
					
					// On a JSON error the stack trace is printed and the request is still posted
					// with whatever fields were set.
					JSONObject obj = new JSONObject();
					try {
						obj.put("deviceid", Tools.getDeviceId(MainActivity.this));
						obj.put("uname", uname);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Posted as JSON under the usercenterlogout action; the dialog shown just
					// before has no cancel action, so it stays until the result or error arrives.
					startPost("usercenterlogout", null, null, obj.toString());
				}
			});
			dlg.setButton2("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		}
	};

	// //////////////////////////////////////////////////////////////////////////
	
	/**
	 * 启动应用
	 */
	private void queryStartApp() {
		// Sent on every launch with no parameters.
		startQuery("start", null, null);
	}
	
	/**
	 * 应用强制更新（如果需要的话）
	 */
	private void queryForceUpdate() {
		startQuery("appconfig", null, null);
	}

	/**
	 * 查询支付宝账户信息
	 */
	private void queryAliPayAccountInfo() {
		if (Tools.DEBUG) android.util.Log.i("MainActivity", "AliPayAccountInfo app_id = " + Tools.AlipayUserInfos_appId);
		if (Tools.DEBUG) android.util.Log.i("MainActivity", "AliPayAccountInfo auth_code " + (Tools.isEmpty(Tools.AlipayUserInfos_authCode) ? "is empty" : "is set"));
		// Nothing is sent when no auth code is set; the result branch stores the access token and
		// may add passenger and contact records.
		if (!Tools.isEmpty(Tools.AlipayUserInfos_authCode)) {
			startQuery("getAlipayAccountInfo", "appid=?&authcode=?", new String[] { Tools.AlipayUserInfos_appId, Tools.AlipayUserInfos_authCode });
		}
	}

	/**
	 * 查询航空公司基础数据
	 */
	private void queryAirlineBaseData() {
		AirlinesDatabaseHelper adh = AirlinesDatabaseHelper.getAirlinesDatabaseHelper(this);
		adh.open();
		// The local data version is sent as v with the query; the end branch writes the returned
		// data into the same database.
		String p_versionid = String.valueOf(adh.getDataVersion());
		adh.close();
		startQuery("getairlineactercode", "v=?", new String[] { p_versionid });
	}

	/**
	 * 查询机场基础数据
	 */
	private void queryAirportBaseData() {
		AirportsDatabaseHelper adh = AirportsDatabaseHelper.getInstance(this);
		adh.open();
		String p_versionid = String.valueOf(adh.getDataVersion());
		adh.close();
		startQuery("getairportthreeactercode", "v=?", new String[] { p_versionid });
	}
	
	/**
	 * 查询城市基础数据
	 */
	private void queryCityBaseData() {
		CitiesDatabaseHelper cdh = CitiesDatabaseHelper.getCitiesDatabaseHelper(this);
		cdh.open();
		String p_versionid = String.valueOf(cdh.getDataVersion());
		cdh.close();
		startQuery("getcitythreeactercode", "v=?", new String[] { p_versionid });
	}

	/**
	 * 查询机场 根据城市
	 */
	private void queryAirportWithCity() {
		// The end branch looks up the returned airport locally and may fetch its help info.
		String findCity = helpView.getFindCity();
		startQuery("getairportwithcity", "city=?", new String[] { findCity });
	}
	
	/**
	 * 查询航班列表
	 */
	private void queryFlishtList() {
		// Shows the dialog first; onQueryEnd opens the list only while a dialog is still up.
		showFlightListLoadDlg();
		
		CitiesDatabaseHelper cdh = CitiesDatabaseHelper.getCitiesDatabaseHelper(this);
		cdh.open();
		String departCode = cdh.getCodeByName(searchView.getSearchDepart());
		String arriveCode = cdh.getCodeByName(searchView.getSearchArrive());
		cdh.close();
		
		int[] date = searchView.getSearchDateYearMonthDay();
		// Month from the form is zero-based, so {y, 0, 5} is sent as "y-1-5".
		String dateString = date[0] + "-" + (date[1] + 1) + "-" + date[2];
		
		startQuery("getflightwiththreecode", "depart=?&arrive=?&date=?", new String[] { departCode, arriveCode, dateString });
		
		// History stores the form's display date, not the string sent with the query.
		updateSearchHistory(searchView.getSearchDepart(), searchView.getSearchArrive(), searchView.getSearchDate());
		searchView.updateSearchHistoryVisibility();

		// Recent cities are updated on a separate thread so the database write stays off the UI
		// thread.
		new Thread(new Runnable() {
			public void run() {
				CitiesDatabaseHelper cdh = CitiesDatabaseHelper.getCitiesDatabaseHelper(MainActivity.this);
				cdh.open();
				cdh.updateRecentCities(searchView.getSearchDepart(), searchView.getSearchArrive());
				cdh.close();
			}
		}).start();

	}

	/**
	 * 显示航班列表加载对话框
	 */
	private void showFlightListLoadDlg() {
		// Cancelling clears the field and cancels the flight list query, so a late result opens no
		// screen.
		if (null == loadDialog) {
			loadDialog = new LoadDialog(this, "正在加载航班信息", new Runnable() {
				public void run() {
					loadDialog = null;
					cancelQuery("getflightwiththreecode");
				}
			});
			loadDialog.show();
		}
	}

	/**
	 * 显示特价航班列表加载对话框
	 */
	private void showFlightDiscountListLoadDlg() {
		if (null == loadDialog) {
			loadDialog = new LoadDialog(this, "正在加载特价航班状态信息", new Runnable() {
				public void run() {
					loadDialog = null;
					cancelQuery("getFlightWithTuijian");
				}
			});
			loadDialog.show();
		}
	}

	/**
	 * 显示航班状态列表加载对话框
	 */
	private void showFlightStatusListLoadDlg(final String queryAction) {
		// queryAction is captured so cancelling stops whichever status query started the dialog.
		if (null == loadDialog) {
			loadDialog = new LoadDialog(this, "正在加载航班状态信息", new Runnable() {
				public void run() {
					loadDialog = null;
					cancelQuery(queryAction);
				}
			});
			loadDialog.show();
		}
	}
	
	/**
	 * 显示登出加载对话框
	 */
	private void showLogoutLoadDlg() {
		if (null == loadDialog) {
			// No cancel action is given for the logout dialog.
			loadDialog = new LoadDialog(this, "正在登出", null);
			loadDialog.show();
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// 查询事件处理
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected void onQueryStart(String queryAction) {
		// The price and flight list caches are refreshed through queryHelper at start as well as
		// at end, but only while the screen is not paused.
		if ("getFlightWithQushi".equals(queryAction)) {
			if (!inOnPause) {
				// 更新日历去势价
				Tools.updateCalendarQushiPriceResult(queryHelper);
			}
		} else if ("getflightwiththreecode".equals(queryAction)) {
			if (!inOnPause) {
				// 在这里刷新搜索最近的一次结果
				Tools.updateLastFlightListResult(queryHelper, queryAction);
				// Shows the dialog when the query was started elsewhere; if one is already up
				// nothing changes.
				showFlightListLoadDlg();
			}
		} else if ("getflightstatuswithfn".equals(queryAction) || "getflightstatuswithda".equals(queryAction)) {
			// Each blocking action shows its own dialog here; getAirplaneInfo loads with none.
			showFlightStatusListLoadDlg(queryAction);
		} else if ("getFlightWithTuijian".equals(queryAction)) {
			showFlightDiscountListLoadDlg();
		} else if ("usercenterlogout".equals(queryAction)) {
			showLogoutLoadDlg();
		} else if ("getAirplaneInfo".equals(queryAction)) {
			// 这里不显示进度条，仅在后台加载即可
		}
	}

	@Override
	protected void onQueryError(String queryAction) {
		if ("getflightwiththreecode".equals(queryAction)) {
			// A null loadDialog means the user cancelled, so no alert is shown; the flight search
			// also needs the screen to be active.
			if (!inOnPause && null != loadDialog) {
				loadDialog.cancel();
				loadDialog = null;
				final AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("没有搜索到符合您的搜索条件的航班");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();

				// Failed searches are counted with the route and display date.
				if (Tools.UMENG) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("depart", searchView.getSearchDepart());
					params.put("arrive", searchView.getSearchArrive());
					params.put("date", searchView.getSearchDate());
					MobclickAgent.onEvent(MainActivity.this, "flight_view_fail", params);
				}
			}
		} else if ("getflightstatuswithfn".equals(queryAction) || "getflightstatuswithda".equals(queryAction)) {
			// Every error branch below closes the dialog and shows a message only when a dialog is
			// still up.
			if (null != loadDialog) {
				loadDialog.cancel();
				loadDialog = null;
				final AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("没有搜索到符合您的搜索条件的航班状态");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
			}
		} else if ("getFlightWithTuijian".equals(queryAction)) {
			if (null != loadDialog) {
				loadDialog.cancel();
				loadDialog = null;
				final AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("没有搜索到符合您的搜索条件的特价航班");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
			}
		} else if ("usercenterlogout".equals(queryAction)) {
			if (null != loadDialog) {
				loadDialog.cancel();
				loadDialog = null;
				final AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("登出失败");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
			}
		} else if ("getAirplaneInfo".equals(queryAction)) {

		}
	}

	@Override
	protected void onQueryEnd(String queryAction, final String result) {
		// Results are matched by action; blocking actions close the shared dialog at the end of
		// their branch.
		if ("getFlightWithQushi".equals(queryAction)) {
			if (!inOnPause) {
				// 更新日历去势价
				Tools.updateCalendarQushiPriceResult(queryHelper);
			}
		} else if ("getflightwiththreecode".equals(queryAction)) {
			// While paused this whole branch is skipped, including closing the dialog.
			if (!inOnPause) {
				// 在这里刷新搜索最近的一次结果
				Tools.updateLastFlightListResult(queryHelper, queryAction);
				// 更新最低价结果
				boolean isBackFlight = Tools.IS_BACK_FLIGHT;
				int[] date = searchView.getSearchDateYearMonthDay();
				Tools.updateQushiPriceResultItem(isBackFlight, date[0], date[1] + 1, date[2]);
				// A null dialog means the user cancelled; caches are still updated above but no
				// screen opens.
				if (null != loadDialog) {
					FlightListResult flResult = new FlightListResult(result);
					// Only api code "10000" with at least one flight opens the list; anything else
					// shows the no-result alert and counts a failed search.
					if ("10000".equals(flResult.getApiCode()) && flResult.getFlightList().size() > 0) {
						// Saved list query params are cleared before the new list opens.
						Tools.clearSaveFlightListQueryParams(this);
						Intent intent = new Intent(this, FlightListActivity.class);
						intent.putExtra("depart", searchView.getSearchDepart());
						intent.putExtra("arrive", searchView.getSearchArrive());
						intent.putExtra("date", searchView.getSearchDate());
						startNextActivity(intent);
					} else {
						final AlertDialog dlg = new AlertDialog.Builder(this).create();
						dlg.setMessage("没有搜索到符合您的搜索条件的航班");
						dlg.setButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dlg.show();

						if (Tools.UMENG) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("depart", searchView.getSearchDepart());
							params.put("arrive", searchView.getSearchArrive());
							params.put("date", searchView.getSearchDate());
							MobclickAgent.onEvent(MainActivity.this, "flight_view_fail", params);
						}
					}
				}
				// Closes the dialog whichever way the result went.
				if (null != loadDialog) {
					loadDialog.cancel();
					loadDialog = null;
				}
			}
		} else if ("getflightstatuswithfn".equals(queryAction) || "getflightstatuswithda".equals(queryAction)) {
			FlightStatusListResult fslresult = new FlightStatusListResult(result);
			// Only api code "10000" with at least one status opens a screen.
			if ("10000".equals(fslresult.getApiCode()) && fslresult.getHangbanStatuses().size() > 0) {
				ArrayList<FlightStatus> statuses = fslresult.getHangbanStatuses();
				boolean isDaQuery = "getflightstatuswithda".equals(queryAction);
				// One result from a flight-number search goes straight to its detail; a city-pair
				// search always opens the list, even with one flight.
				if (statuses.size() == 1 && !isDaQuery) {
					Intent intent = new Intent(this, FlightStatusDetailActivity.class);
					intent.putExtra("title", statuses.get(0).mFn + "航班状态");
					intent.putExtra("hangbanstatus", statuses.get(0));
					startNextActivity(intent);
				} else {
					Intent intent = new Intent(this, FlightStatusListActivity.class);
					// City-pair lists are titled by the route, flight-number lists by the first
					// flight's number.
					intent.putExtra("title", isDaQuery ? (statusView.getDepart() + "-" + statusView.getArrive() + "航班状态") : (statuses.get(0).mFn + "航班状态"));
					intent.putExtra("date", statusView.getDate());
					intent.putParcelableArrayListExtra("status_list", statuses);
					startNextActivity(intent);
				}
			} else {
				final AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("没有搜索到符合您的搜索条件的航班状态");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
			}
			if (null != loadDialog) {
				loadDialog.cancel();
				loadDialog = null;
			}
		} else if ("getFlightWithTuijian".equals(queryAction)) {
			FlightDiscountListResult fdlresult = new FlightDiscountListResult(result);
			// Only api code "10000" with at least one discount opens the discount list for the tao
			// route.
			if ("10000".equals(fdlresult.getApiCode()) && fdlresult.getFlightDiscounts().size() > 0) {
				ArrayList<FlightDiscount> discounts = fdlresult.getFlightDiscounts();
				Intent intent = new Intent(this, FlightDiscountListActivity.class);
				intent.putExtra("depart", searchView.getTaoDepart());
				intent.putExtra("arrive", searchView.getTaoArrive());
				intent.putParcelableArrayListExtra("flight_discount_list", discounts);
				startNextActivity(intent);
			} else {
				final AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("没有搜索到符合您的搜索条件的特价航班");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
			}
			if (null != loadDialog) {
				loadDialog.cancel();
				loadDialog = null;
			}
		} else if ("usercenterlogout".equals(queryAction)) {
			UserCenterResult ucresult = new UserCenterResult(result);
			// On api code "10000" every stored account is deleted, the reregister broadcast
			// refreshes push and the account view, and sync restarts.
			if ("10000".equals(ucresult.getApiCode())) {
				SyncDatabaseHelper sdbh = new SyncDatabaseHelper(MainActivity.this);
				sdbh.open();
				for (Account sa : sdbh.getAccountList()) {
					sdbh.deleteJSONBean(sa);
				}
				sdbh.close();
				
				sendBroadcast(new Intent(ReRegisterAppBroadcast));
				
				startService(new Intent("com.quavitia.dalritec.plane.model.SyncService"));
			} else {
				final AlertDialog dlg = new AlertDialog.Builder(this).create();
				// The server message is shown when present, else a default failure text.
				dlg.setMessage(Tools.isEmpty(ucresult.getMsg()) ? "登出失败" : ucresult.getMsg());
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
			}
			if (null != loadDialog) {
				loadDialog.cancel();
				loadDialog = null;
			}
		} else if ("getcitythreeactercode".equals(queryAction)) {
			// 这里总体上是保证不阻塞UI线程
			handler.post(new Runnable() {
				// The post runs later on the UI thread, and the new thread parses the result and
				// writes the cities database off it.
				public void run() {
					new Thread(new Runnable() {
						public void run() {
							CityCodeResult ccresult = new CityCodeResult(result);
							CitiesDatabaseHelper cdh = CitiesDatabaseHelper.getCitiesDatabaseHelper(MainActivity.this);
							cdh.open();
							cdh.updateDataByCityCodeResult(ccresult);
							cdh.close();
						}
					}).start();
				}
			});
		} else if ("getairlineactercode".equals(queryAction)) {
			// 这里总体上是保证不阻塞UI线程
			handler.post(new Runnable() {
				public void run() {
					new Thread(new Runnable() {
						public void run() {
							AirlineCodeResult acresult = new AirlineCodeResult(result);
							AirlinesDatabaseHelper adh = AirlinesDatabaseHelper.getAirlinesDatabaseHelper(MainActivity.this);
							adh.open();
							adh.updateDataByAirlineCodeResult(acresult);
							adh.close();
						}
					}).start();
				}
			});
		} else if ("getAlipayAccountInfo".equals(queryAction)) {
			// 这里总体上是保证不阻塞UI线程
			handler.post(new Runnable() {
				public void run() {
					new Thread(new Runnable() {
						public void run() {
							// Runs on the worker thread: stores the result and access token, then
							// acts only when a name came back.
							alipayAccountResult = new AlipayAccountResult(result);
							Tools.AlipayUserInfos_accessToken = alipayAccountResult.getAccessToken();
							if (!Tools.isEmpty(alipayAccountResult.getName())) {
								// 这里先判断乘机人数据库是否已新增，如果已新增主要用统一身份证，姓名。。避免重复
								SyncDatabaseHelper sdh = new SyncDatabaseHelper(MainActivity.this);
								sdh.open();
								// Existing records are checked by card number for passengers and
								// by name for contacts so repeat runs add no duplicates.
								boolean hasPassenger = sdh.hasPassengerWithCardNumber(alipayAccountResult.getCardNumber());
								boolean hasContacts = sdh.hasContactsWithName(alipayAccountResult.getName());
								if (!Tools.isEmpty(alipayAccountResult.getCardNumber()) && !hasPassenger) {
									// A passenger is added only after the name check query
									// succeeds; its branch reads alipayAccountResult.
									startQuery("namescheck", "name=?", new String[] { alipayAccountResult.getName() });
								}
								if (!Tools.isEmpty(alipayAccountResult.getMobile()) && !hasContacts) {
									// A second helper writes the contact under the first account's
									// uname with sync flag "n".
									SyncDatabaseHelper sdbh = new SyncDatabaseHelper(MainActivity.this);
									sdbh.open();
									Account account = sdbh.getFirstAccount();
									Contacts contacts = new Contacts();
									contacts.setOwner(account.getUname());
									contacts.setSyncflag("n");
									contacts.setName(alipayAccountResult.getName());
									contacts.setPhonenum(alipayAccountResult.getMobile());
									sdbh.insertJSONBean(contacts);

									// A receiver address is added only when province, city and
									// area are all non-empty.
									if (!Tools.isEmpty(alipayAccountResult.getProvince()) && !Tools.isEmpty(alipayAccountResult.getCity())
											&& !Tools.isEmpty(alipayAccountResult.getArea())) {
										Receiver src = new Receiver();
										src.setName(contacts.getName());
										src.setPhonenum(contacts.getPhonenum());

										Receiver receiver = new Receiver();
										receiver.setName(alipayAccountResult.getName());
										receiver.setPhonenum(alipayAccountResult.getMobile());
										receiver.setAddsheng(alipayAccountResult.getProvince());
										receiver.setAddshi(alipayAccountResult.getCity());
										receiver.setAddxian(alipayAccountResult.getArea());
										receiver.setAddother(alipayAccountResult.getAdderss());
										sdbh.operatorReceiver(src, receiver, "n");
									}
									sdbh.close();
								}
								sdh.close();
							}
						}
					}).start();
				}
			});
		} else if ("getairportthreeactercode".equals(queryAction)) {
			// 这里总体上是保证不阻塞UI线程
			handler.post(new Runnable() {
				public void run() {
					new Thread(new Runnable() {
						public void run() {
							AirportCodeResult ccresult = new AirportCodeResult(result);
							AirportsDatabaseHelper adh = AirportsDatabaseHelper.getInstance(MainActivity.this);
							adh.open();
							adh.updateDataByAirportCodeResult(ccresult);
							adh.close();
						}
					}).start();
				}
			});
		} else if ("namescheck".equals(queryAction)) {
			CheckPassengerNameResult cpnresult = new CheckPassengerNameResult(result);
			// The length check of 18 keeps the substrings below in range.
			if ("10000".equals(cpnresult.getApiCode()) && null != alipayAccountResult && alipayAccountResult.getCardNumber() != null
					&& alipayAccountResult.getCardNumber().length() == 18) {
				SyncDatabaseHelper sdbh = new SyncDatabaseHelper(MainActivity.this);
				sdbh.open();
				Account account = sdbh.getFirstAccount();

				Passenger passenger = new Passenger();
				passenger.setOwner(account.getUname());
				passenger.setType(0);
				passenger.setName(alipayAccountResult.getName());
				passenger.setCardtype(0);
				passenger.setCardnum(alipayAccountResult.getCardNumber());
				// Birthday comes from the card number: characters 6 to 9 are the year, 10 to 11
				// the month and 12 to 13 the day, joined with hyphens.
				String year = passenger.getCardnum().substring(6, 10);
				String month = passenger.getCardnum().substring(10, 12);
				String day = passenger.getCardnum().substring(12, 14);
				passenger.setBirthday(year + "-" + month + "-" + day);
				
				passenger.setSyncflag("n");
				sdbh.insertJSONBean(passenger);
				sdbh.close();
			}
		} else if ("getairportwithcity".equals(queryAction)) {
			AirportResult ar = new AirportResult(result);
			// The returned airport code is looked up in the local airports database and shown in
			// the help panel.
			String code = ar.getAirport().getCode();
			AirportsDatabaseHelper adh = AirportsDatabaseHelper.getInstance(this);
			adh.open();
			Airport airport = adh.getAirportByCode(code);
			adh.close();
			helpView.setFindAirport(airport);

			// 查询机场帮助信息
			AirportHelpInfoDatabaseHelper ahdh = AirportHelpInfoDatabaseHelper.getInstance(this);
			ahdh.open();
			boolean isExpired = ahdh.isAirportHelpInfoExpired(code);
			ahdh.close();
			// Help info for the found airport is fetched only when the cached copy is expired.
			if (isExpired) {
				queryAirportHelpInfo();
			}
		} else if ("getAirplaneInfo".equals(queryAction)) {
			AirportHelpInfoResult ahir = new AirportHelpInfoResult(result);
			AirportHelpInfoDatabaseHelper ahdh = AirportHelpInfoDatabaseHelper.getInstance(this);
			ahdh.open();
			// The raw result is stored under its airport code so the help panel can read it after
			// the refresh.
			ahdh.updateAirportHelpInfo(ahir.getAirportCode(), result);
			ahdh.close();

			helpView.updateViewsByAirport(ahir.getAirportCode());

			if (null != loadDialog) {
				loadDialog.cancel();
			}
			// The field is cleared even when no dialog was shown, as with the background fetch
			// after a city lookup.
			loadDialog = null;
		}
	}
	
}
