/*
 * Holds the state of a departure/arrival search screen: two cities, a departure date, hotel
 * check-in and check-out dates and a price range. Setters that change what the screen shows call
 * notifyDataSetChanged. onCreate registers this object for city and date selection broadcasts,
 * resets every date to tomorrow and starts a Baidu location client, which is stopped after its
 * first fix. onResume and onPause attach and detach an accelerometer listener that reports shakes.
 * Searched city pairs go into a lazily opened SQLite table that is closed in onDestroy, and GET
 * queries go out through the base model, keyed by action strings.
 */
package com.quavitia.model.huoche;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.QueryResult;
import com.quavitia.model.huoche.bean.HuocheSearchHistory;
import com.quavitia.model.huoche.bean.PlaneBanner;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Sp;
import com.quavitia.util.Tools;
import com.quavitia.view.PlaneBannersView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance serves as broadcast receiver, Baidu location listener and sensor listener, so
 * each registration in onCreate, startFindLocation and resetShake hands out this object.
 */
public class HuocheMainActModel extends KxActModel implements BDLocationListener, SensorEventListener {
	public static final String FindCityName = "HuocheMainActModel.FindCityName";
	public static final String FindCityBroadcast = "HuocheMainActModel.FindCityBroadcast";
	/**
	 * Action keys tag each query so isQuerying, cancelQuery and onQueryCompleled can tell
	 * concurrent requests apart.
	 */
	public static final String HttpGetCardtypeOperatio_QueryAction = "HttpGetCardtypeOperatio_QueryAction";
	public static final String HttpHuocheYindao_QueryAction = "httphuocheyindao_queryaction";
	public static final String HTTP_FORCE_UPDATE_QUERYACTION = "HuocheMainActModel_Force_Update_Query_Action";

	/**
	 * The returned value is stored in callShked; returning true stops further callbacks until
	 * setCallShked(false) or resetShake re-arms them.
	 */
	public interface ShakeListener {
		boolean onShaked();
	}

	public interface NearbyListener {
		public void onFindMyLocation();
	}

	private ShakeListener shakeListener;
	private NearbyListener nearbyListener;
	private SensorManager sensorManager = null;
	private BMapManager bMapManager = null;
	private LocationClient bdLocationClient = null;

	private String hotelCity;
	private String findCity = "";
	private String huocheDepartCity;
	private String huocheArriveCity;
	private String keyword;
	private Location findLocation;
	/**
	 * Indexes into filterPrices, inclusive at both ends; the constructor sets them to the whole
	 * array.
	 */
	private int priceStart;
	private int priceEnd;
	private String[] filterPrices;
	private JSONObject mBaseDataJSONObject;

	private Calendar huocheDepartCalendar;

	private Calendar hotelCheckOutCalendar;
	private Calendar hotelCheckInCalendar;

	/**
	 * The file lives in the application's db path directory; the table holds depart/arrive text
	 * pairs.
	 */
	protected final String dbName = "kxhuochesearchhistory.db";
	protected final String tableSearchHistoryName = "searchhistory";
	protected SQLiteDatabase searchHistoryDatabase;

	public Location getFindLocation() {
		return findLocation;
	}

	public Calendar getHuocheDepartCalendar() {
		return huocheDepartCalendar;
	}

	public ShakeListener getShakeListener() {
		return shakeListener;
	}

	public void setShakeListener(ShakeListener shakeListener) {
		this.shakeListener = shakeListener;
	}

	public NearbyListener getNearbyListener() {
		return nearbyListener;
	}

	public void setNearbyListener(NearbyListener nearbyListener) {
		this.nearbyListener = nearbyListener;
	}

	/**
	 * Month is shifted to one-based and day and month get zero padding; for example month index 2
	 * and day 7 give "…-03-07".
	 */
	public String getHuocheDepartTimeString() {
		int y = huocheDepartCalendar.get(Calendar.YEAR);
		int m = huocheDepartCalendar.get(Calendar.MONTH) + 1;
		int d = huocheDepartCalendar.get(Calendar.DAY_OF_MONTH);
		return String.format("%d-" + (m < 10 ? "0%d" : "%d") + "-" + (d < 10 ? "0%d" : "%d"), y, m, d);
	}

	/**
	 * Unlike getHuocheDepartTimeString, the month here is the zero-based Calendar value.
	 */
	public int[] getHuocheDepartDate() {
		return new int[] { huocheDepartCalendar.get(Calendar.YEAR), huocheDepartCalendar.get(Calendar.MONTH),
				huocheDepartCalendar.get(Calendar.DAY_OF_MONTH) };
	}

	/**
	 * Keeps the caller's Calendar object itself, so a later setCheckDate changes the caller's
	 * instance too.
	 */
	public void setHuocheDepartDate(Calendar checkInCalendar) {
		this.huocheDepartCalendar = checkInCalendar;
		notifyDataSetChanged();
	}

	/**
	 * Takes a one-based month and converts it; onReceive adds 1 to the zero-based broadcast month
	 * before calling this.
	 */
	public void setCheckDate(int checkinYear, int checkinMonth, int checkinDay) {
		this.huocheDepartCalendar.set(checkinYear, checkinMonth - 1, checkinDay);
		notifyDataSetChanged();
	}

	public Calendar getHotelCheckInCalendar() {
		return hotelCheckInCalendar;
	}

	public void setHotelCheckInCalendar(Calendar hotelCheckInCalendar) {
		this.hotelCheckInCalendar = hotelCheckInCalendar;
	}

	public Calendar getHotelCheckOutCalendar() {
		return hotelCheckOutCalendar;
	}

	public void setHotelCheckOutCalendar(Calendar hotelCheckOutCalendar) {
		this.hotelCheckOutCalendar = hotelCheckOutCalendar;
	}

	/**
	 * Mutates the existing calendars, so onCreate must have created them through
	 * resetHotelCheckDate first; months are one-based here.
	 */
	public void setHotelCheckDate(int checkinYear, int checkinMonth, int checkinDay, int checkoutYear,
			int checkoutMonth, int checkoutDay) {
		hotelCheckInCalendar.set(checkinYear, checkinMonth - 1, checkinDay);
		hotelCheckOutCalendar.set(checkoutYear, checkoutMonth - 1, checkoutDay);
		notifyDataSetChanged();
	}

	/**
	 * Layout is check-in year, month, day, then check-out year, month, day, with zero-based
	 * months.
	 */
	public int[] getHotelCheckDate() {
		int[] res = new int[] { 0, 0, 0, 0, 0, 0 };
		res[0] = hotelCheckInCalendar.get(Calendar.YEAR);
		res[1] = hotelCheckInCalendar.get(Calendar.MONTH);
		res[2] = hotelCheckInCalendar.get(Calendar.DAY_OF_MONTH);

		res[3] = hotelCheckOutCalendar.get(Calendar.YEAR);
		res[4] = hotelCheckOutCalendar.get(Calendar.MONTH);
		res[5] = hotelCheckOutCalendar.get(Calendar.DAY_OF_MONTH);
		return res;
	}

	/**
	 * Only start ≥ 0 and end < filterPrices.length are accepted; otherwise nothing changes and no
	 * notification is sent, e.g. with five items setPrices(0, 5) is ignored.
	 */
	public void setPrices(int start, int end) {
		if (start >= 0 && end < filterPrices.length) {
			this.priceStart = start;
			this.priceEnd = end;
			notifyDataSetChanged();
		}
	}

	public String getHuocheDepartCity() {
		return huocheDepartCity;
	}

	public void setHuocheDepartCity(String huocheDepartCity) {
		this.huocheDepartCity = huocheDepartCity;
		notifyDataSetChanged();
	}

	public String getHuocheArriveCity() {
		return huocheArriveCity;
	}

	public void setHuocheArriveCity(String huocheArriveCity) {
		this.huocheArriveCity = huocheArriveCity;
		notifyDataSetChanged();
	}

	public HuocheMainActModel(KxApplication app) {
		super(app);
		this.huocheDepartCity = "北京";
		this.huocheArriveCity = "上海";
		this.hotelCity = "北京";
		this.keyword = "";
		filterPrices = app.getResources().getStringArray(R.array.price_select_items);
		this.priceStart = 0;
		this.priceEnd = filterPrices.length - 1;
	}

	/**
	 * The isQuerying guard keeps a second request with the same action from starting while one is
	 * running.
	 */
	public void httpForceUpdatRequest() {
        if(!isQuerying(HTTP_FORCE_UPDATE_QUERYACTION)){
        	GetMethod get = new GetMethod();
        	get.setAction(HTTP_FORCE_UPDATE_QUERYACTION);
    		get.setUrl(getFullUrl("appconfig"));
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("appname", getAPPNAME());
        	params.put("deviceid", getDEVICEID());
        	get.setParams(params);
        	startQuery(get);
        }
	}

	/**
	 * Builds banners from an online config string read as a JSON array in groups of five.
	 */
	public void updateBanners(PlaneBannersView bv, ArrayList<PlaneBanner> banners, String imagePath) {
		try {
			// If the config value does not parse as a JSON array, the JSONException jumps past the
			// view update, so bv keeps its previous banners.
			String enable = MobclickAgent.getConfigParams(act, "home_ad");
			Log.i("test", "result ========+++++++++++=======-------------------------------------- " + enable);
			boolean show = false;
			JSONArray array = new JSONArray(enable);
			if (array != null) {
				// show starts true only with at least five entries, and any group whose first
				// entry is not "on" turns it off; for example groups "on…" then "off…" still add
				// the first banner but hide the view.
				show = (array.length() >= 5);
				// Each banner takes five entries: switch, title, image url, detail url, ad id
				for (int i = 0; i < array.length(); i = i + 5) {
					int o = i;
					int j = i + 1;
					int k = i + 2;
					int l = i + 3;
					int adids = i + 4;
					if (!"on".equals(array.optString(o))) {
						show = false;
					} else {
						// A group with fewer than four entries is skipped without touching show;
						// optString returns an empty string when the ad id slot lies past the end.
						if (l < array.length()) {
							PlaneBanner bd = new PlaneBanner();
							bd.setTitle(array.optString(j));
							bd.setImageUrl(array.optString(k));
							bd.setDetailUrl(array.optString(l));
							bd.setAdId(array.optString(adids));
							bd.setImagePath(imagePath);
							// An entry that indexOf finds already in the list is reused in place
							// of the new one, so the image state it holds is kept.
							int ind = banners.indexOf(bd);
							if (ind == -1) {
								banners.add(bd);
							} else {
								bd = banners.get(ind);
							}
							// Loads only when no image is held or its reference has been cleared,
							// and downloads only when the local file is also absent.
							if (bd.getImage() == null || bd.getImage().get() == null) {
								startLoadImage(bd);
								if (!bd.imageFileExists()) {
									startDownload(bd);
								}
							}
						}
					}
				}
			}
			if (bv != null) {
				bv.updateBanners(show, banners);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		if ("HuocheSelectCityActModel.SelectedDepartCityBroadcast".equals(action)) {
			String name = intent.getStringExtra("HuocheSelectCityActModel.SelectedCityName");
			if (name != null && name.length() > 0) {
				setHuocheDepartCity(name);
			}
		} else if ("HuocheSelectCityActModel.SelectedArraiveCityBroadcast".equals(action)) {
			String name = intent.getStringExtra("HuocheSelectCityActModel.SelectedCityName");
			if (name != null && name.length() > 0) {
				setHuocheArriveCity(name);
			}
		} else if ("HuocheSelectDateActModel.SelectDateBroadcast".equals(action)) {
			int[] sd = intent.getIntArrayExtra("HuocheSelectDateActModel.SelectedDate");
			if (sd != null && sd.length == 3) {
				setCheckDate(sd[0], sd[1] + 1, sd[2]);
			}
		}

	}

	@Override
	public KxActModel onCreate(KxActivity act) {
		KxActModel model = super.onCreate(act);
		if (this.act != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("HuocheSelectCityActModel.SelectedDepartCityBroadcast");
			filter.addAction("HuocheSelectCityActModel.SelectedArraiveCityBroadcast");
			filter.addAction("HuocheSelectDateActModel.SelectDateBroadcast");
			this.act.registerReceiver(this, filter);
		}
		// The dates must be reset before daySub is derived from them.
		resetHuocheDepartDate();
		resetHotelCheckDate();
		// Right after the reset, check-out is one day after check-in, so daySub is 1.
		long sub = hotelCheckOutCalendar.getTimeInMillis() - hotelCheckInCalendar.getTimeInMillis();
		// 86,400,000 still fits in int arithmetic before widening to long.
		final long dayms = 1000 * 60 * 60 * 24;
		int daySub = (int) (sub / dayms);

		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// When check-in falls before today's midnight it moves to today and check-out keeps the
		// same night count; with daySub 1, check-out becomes tomorrow.
		if (hotelCheckInCalendar.getTimeInMillis() < c.getTimeInMillis()) {
			hotelCheckInCalendar = c;
			hotelCheckOutCalendar.setTimeInMillis(hotelCheckInCalendar.getTimeInMillis());
			hotelCheckOutCalendar.add(Calendar.DATE, daySub);
		}

		// findLocation is cleared so callers see null until the new client delivers a fix.
		this.findCity = "";
		this.findLocation = null;
		startFindLocation();
		return model;
	}

	@Override
	public void onDestroy() {
		if (act != null) {
			act.unregisterReceiver(this);
		}
		stopFindLocation();

		if (searchHistoryDatabase != null)
			searchHistoryDatabase.close();
		searchHistoryDatabase = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resetShake();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	/**
	 * Departure defaults to tomorrow at local midnight.
	 */
	private void resetHuocheDepartDate() {
		huocheDepartCalendar = Calendar.getInstance();
		huocheDepartCalendar.set(Calendar.HOUR_OF_DAY, 0);
		huocheDepartCalendar.set(Calendar.MINUTE, 0);
		huocheDepartCalendar.set(Calendar.SECOND, 0);
		huocheDepartCalendar.set(Calendar.MILLISECOND, 0);
		huocheDepartCalendar.add(Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * Check-in is tomorrow and check-out the day after, both at midnight, giving one night.
	 */
	private void resetHotelCheckDate() {
		hotelCheckInCalendar = Calendar.getInstance();
		hotelCheckInCalendar.set(Calendar.HOUR_OF_DAY, 0);
		hotelCheckInCalendar.set(Calendar.MINUTE, 0);
		hotelCheckInCalendar.set(Calendar.SECOND, 0);
		hotelCheckInCalendar.set(Calendar.MILLISECOND, 0);
		hotelCheckInCalendar.add(Calendar.DAY_OF_MONTH, 1);

		hotelCheckOutCalendar = Calendar.getInstance();
		hotelCheckOutCalendar.set(Calendar.HOUR_OF_DAY, 0);
		hotelCheckOutCalendar.set(Calendar.MINUTE, 0);
		hotelCheckOutCalendar.set(Calendar.SECOND, 0);
		hotelCheckOutCalendar.set(Calendar.MILLISECOND, 0);
		hotelCheckOutCalendar.add(Calendar.DAY_OF_MONTH, 2);
	}

	/**
	 * Builds and starts a client only when none exists, so repeated calls while it is running do
	 * nothing. Options ask GPS first, no cached fix, bd09ll coordinates and a 5000 ms scan span.
	 */
	public void startFindLocation() {
		if (bdLocationClient == null) {
			bdLocationClient = new LocationClient(app.getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.disableCache(true);
			option.setCoorType("bd09ll");
			option.setPriority(LocationClientOption.GpsFirst);
			option.setScanSpan(5000);
			bdLocationClient.setLocOption(option);
			bdLocationClient.registerLocationListener(this);
			bdLocationClient.start();
		}
	}

	/**
	 * Nulling the field lets a later startFindLocation create a fresh client.
	 */
	public void stopFindLocation() {
		if (bdLocationClient != null) {
			bdLocationClient.unRegisterLocationListener(this);
			bdLocationClient.stop();
		}
		bdLocationClient = null;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		stopFindLocation();
		Log.i("onReceiveLocation", "Loc: " + location.getLatitude() + ":" + location.getLongitude());

		findLocation = new Location("gps");
		findLocation.setLatitude(location.getLatitude());
		findLocation.setLongitude(location.getLongitude());
	}

	@Override
	public void onReceivePoi(BDLocation loc) {

	}

	/**
	 * Clears callShked so the next shake reaches the listener again; needs an attached activity to
	 * obtain the sensor service.
	 */
	public void resetShake() {
		callShked = false;
		if (act != null) {
			if (sensorManager == null) {
				sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
			}
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * True after the listener returned true; suppresses further onShaked calls.
	 */
	private boolean callShked = false;

	/**
	 * Setting false re-arms the shake listener and registers the accelerometer again.
	 */
	public void setCallShked(boolean callShked) {
		this.callShked = callShked;
		if (!this.callShked) {
			resetShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float[] xyz = event.values;
			// The absolute axis values are summed, and the threshold drops by 3 per accuracy
			// level: accuracy 3 needs 31, accuracy 0 needs 40, well above a resting reading of
			// gravity alone.
			float accelerate = Math.abs(xyz[0]) + Math.abs(xyz[1]) + Math.abs(xyz[2]);
			if (accelerate >= 40 - event.accuracy * 3) {
				if (null != shakeListener && !callShked) {
					callShked = shakeListener.onShaked();
				}
			}
		}

	}

	/**
	 * Opens the database at most once; checkDbFile creates an empty file first because
	 * OPEN_READWRITE without the create flag cannot open a missing file.
	 */
	protected void openDatabase() {
		String dbPath = checkDbFile();
		if (searchHistoryDatabase == null && dbPath != null) {
			searchHistoryDatabase = SQLiteDatabase.openDatabase(dbPath + "/" + dbName, null,
					SQLiteDatabase.OPEN_READWRITE);
			if (searchHistoryDatabase != null && searchHistoryDatabase.isOpen()) {
				searchHistoryDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableSearchHistoryName
						+ " ( depart text, arrive text );");
			}
		}
	}

	/**
	 * Records the pair currently selected on the screen.
	 */
	public void appendSearchHistroy() {
		appendSearchHistroy(huocheDepartCity, huocheArriveCity);
	}

	public void appendSearchHistroy(String depart, String arrive) {
		HuocheSearchHistory sh = new HuocheSearchHistory();
		sh.setDepart(depart);
		sh.setArrive(arrive);
		appendSearchHistroy(sh);
	}

	/**
	 * Inserts only when no row with the same depart and arrive exists, so each pair is stored at
	 * most once.
	 */
	public void appendSearchHistroy(HuocheSearchHistory sh) {
		if (sh != null) {
			openDatabase();
			if (searchHistoryDatabase != null && searchHistoryDatabase.isOpen()) {
				Cursor cur = searchHistoryDatabase.query(tableSearchHistoryName, null, "depart=? and arrive=?",
						new String[] { sh.getDepart(), sh.getArrive() }, null, null, null);
				if (cur == null || cur.getCount() <= 0) {
					if (cur != null) {
						cur.close();
					}
					searchHistoryDatabase.insert(tableSearchHistoryName, null, sh.getContentValues());
				}
			}
		}
	}

	/**
	 * Returns true when at least one row matching both cities was removed, false when nothing
	 * matched or the database could not be opened.
	 */
	public boolean deleteSearchHistroy(HuocheSearchHistory sh) {
		boolean res = false;
		if (sh != null) {
			openDatabase();
			if (searchHistoryDatabase != null && searchHistoryDatabase.isOpen()) {
				int count = searchHistoryDatabase.delete(tableSearchHistoryName, "depart=? and arrive=?",
						new String[] { sh.getDepart(), sh.getArrive() });
				res = (count > 0);
			}
		}
		return res;
	}

	/**
	 * Each row is inserted at index 0, so the list reverses the order in which rows are read. If
	 * the database cannot be opened the list is empty; any exception is swallowed and the rows
	 * read so far are returned.
	 */
	public ArrayList<HuocheSearchHistory> getHuocheSearchHistorys() {
		ArrayList<HuocheSearchHistory> list = new ArrayList<HuocheSearchHistory>();
		openDatabase();
		if (searchHistoryDatabase != null && searchHistoryDatabase.isOpen()) {
			try {
				Cursor cur = searchHistoryDatabase.query(tableSearchHistoryName, null, null, null, null, null, null);
				if (cur != null && cur.getCount() > 0) {
					while (cur.moveToNext()) {
						HuocheSearchHistory sh = new HuocheSearchHistory(cur);
						list.add(0, sh);
					}
					cur.close();
				}
			} catch (Exception ex) {

			}
		}
		return list;
	}

	/**
	 * Returns the directory rather than the file path, or null when there is no application, in
	 * which case openDatabase does nothing.
	 */
	protected String checkDbFile() {
		String dbPath = null;
		if (app != null && app instanceof KxApplication) {
			dbPath = app.getDbPath();

			File file = new File(dbPath, dbName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return dbPath;
	}

	/**
	 * Asks for order configuration; the reply is handled in onQueryCompleled.
	 */
	public void getCardtypeBasedata() {
		if(!isQuerying(HttpGetCardtypeOperatio_QueryAction)){
			GetMethod method = new GetMethod();
			method.setAction(HttpGetCardtypeOperatio_QueryAction);
			method.setUrl(getFullUrl("gettrainOrderConf"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAPPNAME());
			params.put("deviceid", getDEVICEID());
	        method.setParams(params);
	        startQuery(method);
		}
	}
	
	@Override
	protected void onQueryCompleled(QueryResult queryResult) {
		super.onQueryCompleled(queryResult);
		if(queryResult != null){
			if(queryResult.getQuery().getAction().equals(HttpGetCardtypeOperatio_QueryAction)){
				if(!Tools.isEmpty(queryResult.getApiCode()) && queryResult.getApiCode().equals("10000")){
					Object obj = queryResult.getObjectWithJsonKey("yupiaolimit");
			    	if(obj!=null && (obj instanceof Integer)){
			    		int yupiaolimit = (Integer)obj;
			    		if(act != null){
			    			Sp.putYuPiaoLimit(yupiaolimit,act);
	    	        	}
			    	}
				}
			}
		}
	}
	
	/**
	 * Cancels only a running card-type query; otherwise it does nothing.
	 */
	public void cancelHuocheDataCardtype(){
		if(isQuerying(HttpGetCardtypeOperatio_QueryAction)){
        	this.cancelQuery(HttpGetCardtypeOperatio_QueryAction);
        }
	}
	
	/**
	 * Requests images of type "bootchart" under its own action key, guarded against duplicate
	 * concurrent requests.
	 */
	public void getHuocheYindao(){
		if(!isQuerying(HttpHuocheYindao_QueryAction)){
			GetMethod getMethod = new GetMethod();
			getMethod.setAction(HttpHuocheYindao_QueryAction);
			getMethod.setUrl(getFullUrl("getappimages"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAPPNAME());
			params.put("deviceid", getDEVICEID());
			params.put("type", "bootchart");
			getMethod.setParams(params);
			startQuery(getMethod);
		}
	}

}
