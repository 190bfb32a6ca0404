/*
 * Holds the hotel search form's state and keeps it in step with the picker screens. The
 * constructor registers the model for four picker broadcasts, and onReceive updates whichever
 * field the action names. onCreate moves a past check-in date up to today and starts one location
 * request. onReceiveLocation stops the client, keeps the position and city, and tells the nearby
 * listener. The accelerometer is registered in onResume through resetShake and unregistered in
 * onPause, and onSensorChanged calls the shake listener once until resetShake is called again.
 */
package com.quavitia.model.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;

import java.util.Calendar;

/**
 * Model behind the hotel search screen: the city, the stay dates, the keyword or landmark or brand
 * and a price range, set by the pickers' broadcasts; the city the user is in (found by location);
 * and the shake that asks for the hotels nearby.
 */
public class HotelMainActModel extends KxActModel implements BDLocationListener, SensorEventListener {
	public static final String SelectedCityBroadcast = "HotelSelectCityActivity.SelectedCityBroadcast";
	public static final String SelectedCityName = "HotelSelectCityActivity.SelectedCityName";
	public static final String SelectDateBroadcast = "HotelSelectDateActivity.SelectDateBroadcast";
	/** int[6]: check-in year, month (0-based), day, check-out year, month (0-based), day. */
	public static final String SelectedDate = "HotelSelectDateActivity.SelectedDate";
	public static final String SelectedPriceBroadcast = "HotelPriceSliderActivity.SelectedPriceBroadcast";
	/** int[2]: start and end index into PRICE_MARKS. */
	public static final String StartEndIndex = "PriceSliderActivity.StartEndIndex";
	/** The price slider's marks in yuan; the last (-1) is no upper bound. */
	public static final int[] PRICE_MARKS = { 0, 150, 300, 450, 600, -1 };

	/** Return true from onShaked to stop further shake callbacks until resetShake. */
	public interface ShakeListener {
		boolean onShaked();
	}

	public interface NearbyListener {
		public void onFindMyLocation();
	}

	private ShakeListener shakeListener;
	private NearbyListener nearbyListener;
	private SensorManager sensorManager;
	private LocationClient locationClient;
	/**
	 * Holds the shake listener's last answer; while it is true, onSensorChanged skips the
	 * listener, and only resetShake clears it.
	 */
	private boolean callShaked;

	private String city = "北京";
	/**
	 * Never null: it starts empty, becomes empty again in resetFindCity, and a fix without a city
	 * stores empty too.
	 */
	private String findCity = "";
	private Location findLocation;
	private String keyword = "";
	private HotelSelectKeywordActModel.Landmark landmark;
	private HotelSelectKeywordActModel.Landmark brand;
	private int priceStart = 0;
	/**
	 * Starts at the last index, whose mark is -1, so the initial range takes getPriceString's
	 * first branch.
	 */
	private int priceEnd = PRICE_MARKS.length - 1;
	private Calendar checkInCalendar;
	private Calendar checkOutCalendar;

	public HotelMainActModel(KxApplication app) {
		super(app);
		resetCheckDate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SelectedCityBroadcast);
		filter.addAction(SelectDateBroadcast);
		// Only the form picker's action is listened for; the list picker's subclass broadcasts
		// under another action, so its picks do not change this model.
		filter.addAction(HotelSelectKeywordActModel.SelectedKeywordBroadcast);
		filter.addAction(SelectedPriceBroadcast);
		app.registerReceiver(this, filter);
	}

	public void setShakeListener(ShakeListener l) {
		shakeListener = l;
	}

	public void setNearbyListener(NearbyListener l) {
		nearbyListener = l;
	}

	public String getCity() {
		return city;
	}

	public String getFindCity() {
		return findCity;
	}

	public Location getFindLocation() {
		return findLocation;
	}

	/** The found position's latitude (bd09ll degrees), 0 when none. */
	public double getFindLatitude() {
		return findLocation == null ? 0 : findLocation.getLatitude();
	}

	public double getFindLongitude() {
		return findLocation == null ? 0 : findLocation.getLongitude();
	}

	/** Forgets the found city, so the next nearby search locates again. */
	public void resetFindCity() {
		findCity = "";
	}

	public String getKeyword() {
		return keyword;
	}

	public HotelSelectKeywordActModel.Landmark getLandmark() {
		return landmark;
	}

	public HotelSelectKeywordActModel.Landmark getBrand() {
		return brand;
	}

	public int getPriceStart() {
		return priceStart;
	}

	public int getPriceEnd() {
		return priceEnd;
	}

	public int getPriceLow() {
		return PRICE_MARKS[priceStart];
	}

	/** -1 when there is no upper bound. */
	public int getPriceHigh() {
		return PRICE_MARKS[priceEnd];
	}

	/**
	 * Indices 1 and 3 give 150 and 450, so "150-450元". Indices 2 and 5 give 300 and -1, so
	 * "300元以上". Indices 0 and 2 give "300元以下". Indices 0 and 5 give the unlimited text.
	 */
	public String getPriceString() {
		int low = getPriceLow(), high = getPriceHigh();
		if (low <= 0 && high < 0)
			return "不限";
		if (high < 0)
			return low + "元以上";
		if (low <= 0)
			return high + "元以下";
		return low + "-" + high + "元";
	}

	public Calendar getCheckInCalendar() {
		return checkInCalendar;
	}

	public Calendar getCheckOutCalendar() {
		return checkOutCalendar;
	}

	/** Check-in year, month (0-based), day, then check-out year, month (0-based), day. */
	public int[] getCheckDate() {
		return new int[] { checkInCalendar.get(Calendar.YEAR), checkInCalendar.get(Calendar.MONTH),
				checkInCalendar.get(Calendar.DAY_OF_MONTH), checkOutCalendar.get(Calendar.YEAR),
				checkOutCalendar.get(Calendar.MONTH), checkOutCalendar.get(Calendar.DAY_OF_MONTH) };
	}

	private static Calendar day(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		// clear zeroes the time of day, so every date built here sits at midnight and two dates on
		// the same day compare equal in onCreate's before test.
		c.clear();
		c.set(y, m, d);
		return c;
	}

	/** Today and tomorrow. */
	private void resetCheckDate() {
		Calendar now = Calendar.getInstance();
		checkInCalendar = day(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// The clone is a separate object, so adding a day to it leaves check-in unchanged; add
		// rolls over months and years, so 31 December becomes 1 January.
		checkOutCalendar = (Calendar) checkInCalendar.clone();
		checkOutCalendar.add(Calendar.DATE, 1);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (SelectedCityBroadcast.equals(action)) {
			String name = intent.getStringExtra(SelectedCityName);
			// An empty or null name, or the same city picked again, changes nothing, so the
			// current keyword and landmark survive a repeated pick.
			if (name != null && name.length() > 0 && !name.equals(city)) {
				// the landmarks and brands belong to a city
				city = name;
				keyword = "";
				landmark = null;
				brand = null;
				notifyDataSetChanged();
			}
		} else if (SelectDateBroadcast.equals(action)) {
			int[] d = intent.getIntArrayExtra(SelectedDate);
			// The six values follow SelectedDate's order; the code does not check that check-out
			// falls after check-in.
			if (d != null && d.length == 6) {
				checkInCalendar = day(d[0], d[1], d[2]);
				checkOutCalendar = day(d[3], d[4], d[5]);
				notifyDataSetChanged();
			}
		} else if (HotelSelectKeywordActModel.SelectedKeywordBroadcast.equals(action)) {
			String k = intent.getStringExtra(HotelSelectKeywordActModel.KeywordExtra);
			keyword = k == null ? "" : k;
			// select adds no landmark extra for a typed keyword, so this becomes null and clears
			// any earlier landmark.
			landmark = (HotelSelectKeywordActModel.Landmark) intent.getSerializableExtra(HotelSelectKeywordActModel.LandmarkExtra);
			// A Brand pick is stored in both landmark and brand; any other pick clears brand.
			brand = landmark instanceof HotelSelectKeywordActModel.Brand ? landmark : null;
			notifyDataSetChanged();
		} else if (SelectedPriceBroadcast.equals(action)) {
			int[] p = intent.getIntArrayExtra(StartEndIndex);
			// Accepts only 0 ≤ start ≤ end < 6. For example {3, 1} or {0, 6} is ignored and the
			// old range stays.
			if (p != null && p.length == 2 && p[0] >= 0 && p[0] <= p[1] && p[1] < PRICE_MARKS.length) {
				priceStart = p[0];
				priceEnd = p[1];
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public KxActModel onCreate(KxActivity act) {
		KxActModel model = super.onCreate(act);
		// A check-in left in the past (the model outlives the screen) moves to today, keeping
		// the number of nights.
		Calendar in = checkInCalendar, out = checkOutCalendar;
		resetCheckDate();
		if (in.before(checkInCalendar)) {
			// Check-in 10th and check-out 12th give 2 nights; with today the 15th, check-out
			// becomes the 17th. If check-out is not after check-in, max forces 1 night.
			long nights = (out.getTimeInMillis() - in.getTimeInMillis()) / (24L * 3600 * 1000);
			checkOutCalendar = (Calendar) checkInCalendar.clone();
			checkOutCalendar.add(Calendar.DATE, (int) Math.max(1, nights));
		} else {
			checkInCalendar = in;
			checkOutCalendar = out;
		}
		// Each new screen starts another fix, which refreshes findLocation and calls the nearby
		// listener again.
		startFindLocation();
		return model;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resetShake();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the sensor while the screen is hidden; onResume registers it again through
		// resetShake.
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	/** Asks for a fix; onReceiveLocation keeps it and tells the nearby listener. */
	public void startFindLocation() {
		// The client and its listener are set up once, so later calls only restart the existing
		// client.
		if (locationClient == null) {
			locationClient = new LocationClient(app.getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.disableCache(true);
			option.setCoorType("bd09ll");
			option.setAddrType("all");
			option.setPriority(LocationClientOption.GpsFirst);
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(this);
		}
		locationClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null)
			return;
		// One fix per start: the client is stopped after the first non-null result.
		locationClient.stop();
		// Only latitude and longitude are copied; the provider name is a label on the Location
		// object.
		findLocation = new Location("gps");
		findLocation.setLatitude(location.getLatitude());
		findLocation.setLongitude(location.getLongitude());
		String c = location.getCity();
		// Drops one trailing 市 character from the city name.
		if (c != null && c.endsWith("市"))
			c = c.substring(0, c.length() - 1);
		findCity = c == null ? "" : c;
		if (nearbyListener != null)
			nearbyListener.onFindMyLocation();
	}

	@Override
	public void onReceivePoi(BDLocation loc) {
	}

	/** Listens for shakes again (after one was handled, or when the screen shows). */
	public void resetShake() {
		callShaked = false;
		// With no activity, no sensor is registered, but callShaked is still cleared.
		if (act != null) {
			if (sensorManager == null)
				sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float[] xyz = event.values;
			// the sum of the axes' readings: gravity alone gives about 9.8
			float a = Math.abs(xyz[0]) + Math.abs(xyz[1]) + Math.abs(xyz[2]);
			if (a >= 40 && shakeListener != null && !callShaked)
				callShaked = shakeListener.onShaked();
		}
	}
}
