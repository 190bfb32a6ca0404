/*
 * Builds a title bar and a WebView in code, then registers a fixed set of hbnbridge objects on an
 * HbnbWebViewProcessor. The WebViewClient hands every navigation URL to the processor, which
 * decides whether it is a bridge call. The objects call back into this layout through their
 * interfaces, and many answers reach the page later through HbnbUtils.executeJsCommand with a
 * callback the page supplied. Shared state links the calls: pendingCallback ties a picker launch
 * to handleActivityResult, navBarBackCallback and mainPageUrl drive the back arrow, and menuItems
 * and shareContent feed the host's options menu.
 */
package com.quavitia.hybrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.hbnbridge.HbnbBeans;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.HbnbWebViewProcessor;
import com.meituan.android.hbnbridge.js.CoreJsObject;
import com.meituan.android.hbnbridge.js.DeviceJsObject;
import com.meituan.android.hbnbridge.js.EnvJsObject;
import com.meituan.android.hbnbridge.js.NetworkJsObject;
import com.meituan.android.hbnbridge.js.PayJsObject;
import com.meituan.android.hbnbridge.js.PositionJsObject;
import com.meituan.android.hbnbridge.js.ShareJsObject;
import com.meituan.android.hbnbridge.js.StorageJsObject;
import com.meituan.android.hbnbridge.js.ThirdInstallJsObject;
import com.meituan.android.hbnbridge.js.TrainJsObject;
import com.meituan.android.hbnbridge.js.UiEmptyJsObject;
import com.meituan.android.hbnbridge.js.UiJsObject;
import com.meituan.android.hbnbridge.js.UserJsObject;
import com.meituan.android.hbnbridge.js.WebViewJsObject;
import com.quavitia.base.BaseConfig;
import com.quavitia.dalritec.hotel.TheApplication;
import com.ralrazo.TrafficTimeUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import roboguice.RoboGuice;

/**
 * A web page with a title bar (back arrow and title) whose bridge:// and magpie:// calls go through
 * HbnbWebViewProcessor to the hbnbridge objects. This layout is their host: it opens the app's
 * screens for them (station and date pickers, further pages), shows their dialogs and keeps their
 * storage. The hosting activity hands its onActivityResult to {@link #handleActivityResult}.
 */
public class KxHybridWebViewLayout extends LinearLayout implements EnvJsObject.IEnvJsObject,
		PayJsObject.IPayJsObject, PositionJsObject.IPositionJsObject, ShareJsObject.IShareJsObject,
		StorageJsObject.IStorageJsObject, TrainJsObject.ITrainJsObject, UiJsObject.IUiJsObject,
		UiEmptyJsObject.IUiEmptyJsObject, UserJsObject.IUserJsObject, WebViewJsObject.IWebViewJsObject {

	/** The app's station picker and calendar (libraries part). */
	static final String STATION_SCREEN = "com.eltetor.TrainCityListActivity";
	static final String CALENDAR_SCREEN = "com.ralrazo.CalendarActivity";
	/**
	 * Both codes come back through handleActivityResult, which tells them apart and ignores every
	 * other code.
	 */
	public static final int REQUEST_SELECT_STATION = 0x4b01;
	public static final int REQUEST_SELECT_DATE = 0x4b02;
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * This is the name under which the storage key is saved, in the private preferences file named
	 * after StorageJsObject.
	 */
	private static final String PREF_STORAGE_KEY = "hybrid_storage_key";

	@Inject
	protected FingerprintManager fingerprintManager;

	protected TextView titleView;
	protected TextView backView;
	protected WebView webView;
	/**
	 * Set to false by loadFirstUrl and set to true whenever a page finishes loading.
	 */
	protected boolean loaded;
	/**
	 * Holds the first URL loaded, and every other URL shows the back arrow. It stays empty before
	 * loadFirstUrl, so plain loadUrl calls never show the arrow.
	 */
	protected String mainPageUrl;

	protected HbnbWebViewProcessor processor;
	/**
	 * Holds one callback at a time: a second picker launch overwrites it, and handleActivityResult
	 * clears it on any result for either code.
	 */
	private String pendingCallback;
	/**
	 * Set by set_navbar_back and cleared at the start of every page load, so a callback never
	 * outlives the page that set it.
	 */
	private String navBarBackCallback;
	private HttpClient httpClient;
	private MediaPlayer mediaPlayer;
	/**
	 * Filled by the set-menu bridge calls and read by onCreateOptionsMenu; item i gets menu id i,
	 * and onOptionsItemSelected uses that id as the list index.
	 */
	private final List<HbnbBeans.RemoteMenuItem> menuItems = new ArrayList<HbnbBeans.RemoteMenuItem>();

	public KxHybridWebViewLayout(Context context) {
		super(context);
		init(context);
	}

	public KxHybridWebViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KxHybridWebViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Injection runs first, so fingerprintManager is settled (set, or left null) before any
		// bridge object exists.
		RoboGuice.getInjector(context).injectMembers(this);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xff0e8ee7);
		backView = new TextView(context);
		backView.setText("<");
		backView.setTextSize(20);
		backView.setTextColor(0xffffffff);
		backView.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
		backView.setVisibility(View.GONE);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow acts only when there is a page callback or web history; with neither,
				// a tap does nothing.
				if (!backToPage() && webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTextColor(0xffffffff);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		bar.addView(backView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bar.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
		webView = new WebView(context);
		// A height of 0 with weight 1 gives the web view all the height that the 48 dp bar leaves.
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the processor took the URL as a bridge call and the WebView
				// does not navigate; returning false lets a normal load go on.
				return processor.sendBridgeMessage(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each new page starts without a back callback, and the arrow shows only when the
				// URL differs from the main page, so going back to the main URL hides it again.
				navBarBackCallback = null;
				showBackArrow(!TextUtils.isEmpty(mainPageUrl) && !TextUtils.equals(url, mainPageUrl));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loaded = true;
				// A page without a title keeps the one already shown, whether it came from the
				// intent extra or from an earlier page.
				if (!TextUtils.isEmpty(view.getTitle())) {
					setTitle(view.getTitle());
				}
			}
		});

		// The context must be an Activity, or this cast fails; the bridge objects and getActivity
		// both rely on it.
		Activity activity = (Activity) context;
		// The processor is created after the WebViewClient that uses it. That order works because
		// no URL loads until loadUrl is called.
		processor = new HbnbWebViewProcessor(context, webView);
		processor.addJsBridgeObject(new CoreJsObject(activity, webView));
		processor.addJsBridgeObject(new DeviceJsObject(activity, webView));
		// Objects that are given this layout reach it through their interfaces; the others work on
		// the activity and the web view alone.
		processor.addJsBridgeObject(new EnvJsObject(activity, webView, this));
		processor.addJsBridgeObject(new NetworkJsObject(activity, webView));
		processor.addJsBridgeObject(new PayJsObject(activity, webView, this));
		processor.addJsBridgeObject(new PositionJsObject(activity, webView, this));
		processor.addJsBridgeObject(new ShareJsObject(activity, webView, this));
		processor.addJsBridgeObject(new StorageJsObject(activity, webView, this));
		processor.addJsBridgeObject(new ThirdInstallJsObject(activity, webView));
		processor.addJsBridgeObject(new WebViewJsObject(activity, webView, this));
		processor.addJsBridgeObject(new TrainJsObject(activity, webView, this));
		processor.addJsBridgeObject(new UiJsObject(activity, webView, this));
		processor.addJsBridgeObject(new UiEmptyJsObject(activity, webView, this));
		processor.addJsBridgeObject(new UserJsObject(activity, webView, this));
	}

	public HbnbWebViewProcessor getProcessor() {
		return processor;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/** Loads the page that back returns to (the main page); with no city yet, asks for a fix for its get_city. */
	public void loadFirstUrl(String url) {
		// The URL is recorded before loading, so onPageStarted for this same URL already treats it
		// as the main page and hides the arrow.
		mainPageUrl = url;
		loaded = false;
		TheApplication app = (TheApplication) getContext().getApplicationContext();
		// The app's location client starts only when no city is known yet, so get_city can answer
		// once a fix comes in.
		if (app.getCityLocation() == null) {
			app.getLocationClient().start();
		}
		loadUrl(url);
	}

	protected void showBackArrow(boolean isShow) {
		backView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	protected Activity getActivity() {
		return (Activity) getContext();
	}

	/** Results of the screens opened for the page: the pending callback gets the pick. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the host pass results of its own requests on.
		if (requestCode != REQUEST_SELECT_STATION && requestCode != REQUEST_SELECT_DATE) {
			return false;
		}
		String callback = pendingCallback;
		// The callback is cleared before the result is checked, so a cancelled pick cannot leave
		// its callback behind for a later pick.
		pendingCallback = null;
		// A cancelled or empty result still returns true, because the code was ours, but the page
		// gets no answer.
		if (resultCode != Activity.RESULT_OK || data == null || TextUtils.isEmpty(callback)) {
			return true;
		}
		String result = data.getStringExtra("result");
		if (requestCode == REQUEST_SELECT_STATION) {
			// The station screen's result string goes to the callback unchanged.
			HbnbUtils.executeJsCommand(getActivity(), webView, callback, result);
		} else {
			// the calendar answers midnight GMT+8 of the day tapped: read in its zone
			JsonObject date = new JsonObject();
			// The result is epoch milliseconds as text, and it reaches the page as a JSON object
			// with a single date field in yyyy-MM-dd form.
			date.addProperty("date", TrafficTimeUtils.trafficSimpleDateFormat(DATE_FORMAT).format(new Date(Long.parseLong(result))));
			HbnbUtils.executeJsCommand(getActivity(), webView, callback, date.toString());
		}
		return true;
	}

	// env

	@Override
	public String getPageEnv() {
		JsonObject env = new JsonObject();
		// The object is built fresh on each call, so network reflects the state at the moment the
		// page asks.
		env.addProperty("uuid", BaseConfig.uuid);
		env.addProperty("channel", BaseConfig.channel);
		env.addProperty("platform", BaseConfig.PLATFORM);
		env.addProperty("network", BaseConfig.getNetwork());
		return env.toString();
	}

	// pay

	/** There is no cashier in the app: the page's payment stays unpaid. */
	@Override
	public void startPayActivity(long orderId, String tradeNo, String payToken, String callbackURL) {
		Toast.makeText(getContext(), "暂不支持支付", Toast.LENGTH_SHORT).show();
	}

	@Override
	public String getFingerPrint() {
		// Without injection, the page gets an empty fingerprint instead of an error.
		return fingerprintManager == null ? "" : fingerprintManager.fingerprint();
	}

	// position

	/** The city of the app's last location fix (empty before one came). */
	@Override
	public HbnbBeans.City getCityInfoImpl() {
		HbnbBeans.City city = new HbnbBeans.City();
		// Only cityName is filled, and the other City fields keep their defaults.
		city.cityName = ((TheApplication) getContext().getApplicationContext()).getCityLocation();
		return city;
	}

	@Override
	public Location getLocation() {
		LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = null;
			// Takes the newest last-known fix across all enabled providers. For example, a gps fix
			// at time 1000 and a network fix at time 2000 give the network fix; with no fixes the
			// result is null.
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
			return location;
		} catch (SecurityException e) {
			return null;
		}
	}

	// share

	private JsonObject shareContent;

	@Override
	public void enableShareButton(JsonObject json) {
		shareContent = json;
		// Rebuilds the host's options menu so that the share item appears or goes away.
		supportInvalidateOptionsMenuImpl();
	}

	@Override
	public void disableShareButton() {
		shareContent = null;
		supportInvalidateOptionsMenuImpl();
	}

	@Override
	public void commonShare(JsonObject json) {
		String title = json.has("title") ? json.get("title").getAsString() : "";
		// With no content the title becomes the text, and a url follows after one space; for
		// example, title T and url U give "T U".
		String text = (json.has("content") ? json.get("content").getAsString() : title)
				+ (json.has("url") ? " " + json.get("url").getAsString() : "");
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
		// A chooser lets the user pick which app sends the text.
		getContext().startActivity(Intent.createChooser(send, title));
	}

	// storage: values of encrypt type 1 are kept AES-encrypted with this install's own key

	private SecretKeySpec storageKey() {
		// The key is created on first use and then read back from the same private preferences
		// file every time after.
		SharedPreferences prefs = getContext().getSharedPreferences(StorageJsObject.class.getSimpleName(), Context.MODE_PRIVATE);
		String key = prefs.getString(PREF_STORAGE_KEY, null);
		if (key == null) {
			// 16 random bytes make a 128-bit AES key.
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			key = Base64.encodeToString(bytes, Base64.NO_WRAP);
			// commit writes synchronously, so the key is saved before anything is encrypted with
			// it.
			prefs.edit().putString(PREF_STORAGE_KEY, key).commit();
		}
		return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
	}

	@Override
	public String encrypt(String plain, int entype) {
		try {
			// Every value gets a fresh random IV, which is stored in front of the ciphertext so
			// that decrypt can read it back.
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, storageKey(), new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(plain.getBytes("UTF-8"));
			// The output has the form base64(iv):base64(ciphertext); base64 never contains ':', so
			// decrypt can split on it.
			return Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure returns an empty string instead of letting an exception reach the
			// bridge.
			return "";
		}
	}

	@Override
	public String decrypt(String cipherText, int entype) {
		try {
			// parts[0] is the IV and parts[1] the ciphertext; a string without ':' fails and
			// returns an empty string.
			String[] parts = cipherText.split(":");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, storageKey(), new IvParameterSpec(Base64.decode(parts[0], Base64.NO_WRAP)));
			return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// train: the app's station and date pickers

	/**
	 * Opens the calendar at date with the page's limits, as its Uri parameters: days (how many days
	 * it offers), tips, and the presell / reserve ranges (JSON lists of {start, finish}).
	 */
	private void openDatePicker(String date, int days, String tips, String callback,
								List<HbnbBeans.RangeItem> presell, List<HbnbBeans.RangeItem> reserve) {
		Uri.Builder uri = Uri.parse("kxtrain://calendar").buildUpon().appendQueryParameter("days", String.valueOf(days));
		try {
			uri.appendQueryParameter("selectedDate",
					String.valueOf(TrafficTimeUtils.trafficSimpleDateFormat(DATE_FORMAT).parse(date).getTime()));
		} catch (Exception ignore) {
			// the calendar starts at today
		}
		if (!TextUtils.isEmpty(tips)) {
			uri.appendQueryParameter("tips", tips);
		}
		Gson gson = new Gson();
		// Ranges are sent as Gson JSON arrays, and a null range is not sent at all; that is the
		// only difference between the normal, student and rush pickers.
		if (presell != null) {
			uri.appendQueryParameter("presellTimeRange", gson.toJson(presell));
		}
		if (reserve != null) {
			uri.appendQueryParameter("reserveTimeRange", gson.toJson(reserve));
		}
		// The callback is stored just before launch so that handleActivityResult can answer this
		// page.
		pendingCallback = callback;
		// setClassName targets the calendar screen inside this app's package, and setData carries
		// the built Uri.
		Intent intent = new Intent().setClassName(getContext(), CALENDAR_SCREEN).setData(uri.build());
		getActivity().startActivityForResult(intent, REQUEST_SELECT_DATE);
	}

	@Override
	public void openDateSelectStudentImpl(String date, int days, String tips, String callback, List<HbnbBeans.RangeItem> range) {
		openDatePicker(date, days, tips, callback, range, null);
	}

	@Override
	public void openDateSelectRushImpl(String date, int days, String callback, List<HbnbBeans.RangeItem> buyRange, List<HbnbBeans.RangeItem> reserveRange) {
		openDatePicker(date, days, null, callback, buyRange, reserveRange);
	}

	@Override
	public void openDateSelectNormalImpl(String date, int days, String tips, String callback) {
		openDatePicker(date, days, tips, callback, null, null);
	}

	@Override
	public void openStationSelectImpl(String stationCode, String stationType, String callback) {
		pendingCallback = callback;
		// The station code is URL-encoded, and an empty code opens the picker with no query.
		Intent intent = new Intent().setClassName(getContext(), STATION_SCREEN)
				.setData(Uri.parse("kxtrain://station" + (TextUtils.isEmpty(stationCode) ? "" : "?station_code=" + Uri.encode(stationCode))));
		getActivity().startActivityForResult(intent, REQUEST_SELECT_STATION);
	}

	/** The timetable: the header, then one line of values a row (rows: JSON list of TrainModelRow). */
	@Override
	public void openTrainModelTableImpl(String title, ArrayList<String> header, String rows) {
		StringBuilder table = new StringBuilder(TextUtils.join("  ", header));
		// rows must be a JSON array. Each row's value list becomes one line joined by two spaces,
		// and a row with no values becomes an empty line.
		List<HbnbBeans.TrainModelRow> modelRows = new Gson().fromJson(rows, new TypeToken<List<HbnbBeans.TrainModelRow>>() { }.getType());
		for (HbnbBeans.TrainModelRow row : modelRows) {
			table.append('\n').append(row.value == null ? "" : TextUtils.join("  ", row.value));
		}
		new AlertDialog.Builder(getContext()).setTitle(title)
				.setMessage(table)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	public void gotoOrderImpl(String url, String orderListUrl) {
		// The order page opens like any other page, in a new KxHybridWebViewActivity.
		openPageImpl(url);
	}

	@Override
	public void openSelectTimeRangeImpl(final int start, final int end, final String callback) {
		// The first choice is the whole day, and the rest split it into four blocks of six hours.
		final int[][] ranges = {{0, 24}, {0, 6}, {6, 12}, {12, 18}, {18, 24}};
		String[] labels = new String[ranges.length];
		// A start/end pair that matches no block checks the whole day; for example, 6 and 12 check
		// index 2, while 5 and 9 check index 0.
		int checked = 0;
		for (int i = 0; i < ranges.length; i++) {
			// For example, the block {6, 12} is labelled 06:00-12:00.
			labels[i] = String.format(Locale.CHINA, "%02d:00-%02d:00", ranges[i][0], ranges[i][1]);
			if (ranges[i][0] == start && ranges[i][1] == end) {
				checked = i;
			}
		}
		new AlertDialog.Builder(getContext()).setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				HbnbBeans.TimeRange range = new HbnbBeans.TimeRange();
				range.start = ranges[which][0];
				range.end = ranges[which][1];
				// The dialog closes first, then the page gets the chosen block's start and end as
				// Gson JSON of a TimeRange.
				HbnbUtils.executeJsCommand(getActivity(), webView, callback, new com.google.gson.Gson().toJson(range));
			}
		}).show();
	}

	@Override
	public void playRingtoneImpl(int loop, String ringurl) {
		try {
			// Only one ringtone plays at a time, because the old player is released before a new
			// one starts.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(getContext(), Uri.parse(ringurl));
			// Any non-zero loop value repeats the sound until destroy or the next ringtone.
			mediaPlayer.setLooping(loop != 0);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			// A failure keeps no player, and the page hears nothing back.
			mediaPlayer = null;
		}
	}

	/** The app has no multi-select screen; the page keeps its own choice. */
	@Override
	public void openMultiSelectImpl(String params) {
	}

	/** The app has no train-select screen; the page keeps its own choice. */
	@Override
	public void openSelectTrainImpl(String params) {
	}

	// ui

	@Override
	public void showDialogWithButtons(String title, String message, String label0, String label1,
									  final OnClickListener listener0, final OnClickListener listener1) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message)
				.setCancelable(false);
		// A null label leaves that button out.
		if (label0 != null) {
			builder.setPositiveButton(label0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener0 != null) {
						// The listener gets null as its view, because no real view was clicked.
						listener0.onClick(null);
					}
				}
			});
		}
		if (label1 != null) {
			builder.setNegativeButton(label1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener1 != null) {
						listener1.onClick(null);
					}
				}
			});
		}
		builder.show();
	}

	@Override
	public void showSingleSelectorDialog(final List<HbnbBeans.SingleSelectorItemMenu> dataList) {
		String[] labels = new String[dataList.size()];
		// With no active item nothing is checked, and with several active items the last one wins.
		int checked = -1;
		for (int i = 0; i < labels.length; i++) {
			labels[i] = dataList.get(i).label;
			if (dataList.get(i).active) {
				checked = i;
			}
		}
		new AlertDialog.Builder(getContext()).setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Each item carries its own callback, and a tap runs it with no argument.
				HbnbUtils.executeJsCommand(getActivity(), webView, dataList.get(which).callback);
			}
		}).show();
	}

	@Override
	public Dialog createLoadingDialog(String title) {
		return HybridDialogUtils.createLoadingDialog(getContext(), title);
	}

	// ui (no namespace) and webview

	@Override
	public void showTabsTitleImpl(List<Map<String, String>> tabTitles) {
		// Tabs are shown as one joined title, so tabs A and B show "A | B"; a null or empty list
		// leaves the title as it is.
		if (tabTitles != null && !tabTitles.isEmpty()) {
			List<String> titles = new ArrayList<String>();
			for (Map<String, String> tab : tabTitles) {
				titles.add(tab.get("title"));
			}
			setTitle(TextUtils.join(" | ", titles));
		}
	}

	@Override
	public void setRemoteMenuItemsItemsImpl(List<HbnbBeans.RemoteMenuItem> items) {
		if (items != null) {
			// This adds to the current items rather than replacing them, and the menu changes only
			// after supportInvalidateOptionsMenuImpl runs.
			menuItems.addAll(items);
		}
	}

	@Override
	public void supportInvalidateOptionsMenuImpl() {
		// The host's onCreateOptionsMenu runs again and asks this layout for its items.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void clearRemoteMenuItemsImpl() {
		menuItems.clear();
	}

	/** The page's menu items (text, else name) and its share button, for the hosting activity's options menu. */
	public void onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < menuItems.size(); i++) {
			HbnbBeans.RemoteMenuItem item = menuItems.get(i);
			// Menu id and order both equal the list index, so three items get ids 0, 1 and 2.
			menu.add(Menu.NONE, i, i, TextUtils.isEmpty(item.text) ? item.name : item.text)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		if (shareContent != null) {
			// Share takes the id after the last item (3 with three items), so it never collides
			// with an item's id.
			menu.add(Menu.NONE, menuItems.size(), menuItems.size(), "分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	/** A tap on one of the page's menu items answers the page's callback for it; share shares the page's content. */
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int index = menuItem.getItemId();
		// This check runs before the range check, because share's id is one past the last item.
		if (index == menuItems.size() && shareContent != null) {
			commonShare(shareContent);
			return true;
		}
		// Ids outside the list, and items without a callback, return false so that the host can
		// handle them.
		if (index < 0 || index >= menuItems.size() || TextUtils.isEmpty(menuItems.get(index).getCallback())) {
			return false;
		}
		HbnbUtils.executeJsCommand(getActivity(), webView, menuItems.get(index).getCallback());
		return true;
	}

	@Override
	public HttpClient getHttpClient() {
		if (httpClient == null) {
			// The client is created on the first request and then reused for every later call.
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	@Override
	public void openPageImpl(String url) {
		// An empty URL is ignored, and any other URL opens in a new hosting activity started from
		// this context.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(getContext(), KxHybridWebViewActivity.class).putExtra("url", url);
		getContext().startActivity(intent);
	}

	@Override
	public void openModalPageImpl(String url) {
		// A modal page opens the same way as a normal one.
		openPageImpl(url);
	}

	@Override
	public void closePageImpl() {
		// When the host is KxHybridWebViewActivity, finishing it leads to destroy through its
		// onDestroy.
		getActivity().finish();
	}

	@Override
	public void setComplexTitleImpl(Map<String, String> params) {
		if (params != null && params.get("title") != null) {
			setTitle(params.get("title"));
		}
	}

	@Override
	public void setNavBarBackImpl(String callBackUrl) {
		navBarBackCallback = callBackUrl;
		// The arrow shows even on the main page, because the page now handles back itself.
		showBackArrow(true);
	}

	/** A back tap goes to the page's own back callback (set_navbar_back) when the page set one. */
	public boolean backToPage() {
		if (TextUtils.isEmpty(navBarBackCallback)) {
			return false;
		}
		// The callback runs with no argument, and returning true tells the caller that the back
		// press is used up.
		HbnbUtils.executeJsCommand(getActivity(), webView, navBarBackCallback);
		return true;
	}

	// user: the app has no account of its own; pages see no logged-in user

	@Override
	public HbnbBeans.UserInfo getUserInfo() {
		return null;
	}

	@Override
	public boolean isMtLoginImpl() {
		return false;
	}

	@Override
	public void setLoginCallback(String callback) {
	}

	@Override
	public void login() {
		Toast.makeText(getContext(), "暂不支持登录", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void mobileLoginImpl(String mobile, String valiCode, String successUrl, String errUrl) {
		// Login cannot succeed here, so only the error callback runs, and only when one is given.
		if (!TextUtils.isEmpty(errUrl)) {
			HbnbUtils.executeJsCommand(getActivity(), webView, errUrl);
		}
	}

	@Override
	public void sendCodeImpl(String mobile, String sendCodeSuccessUrl, String sendCodeErrUrl, String loginProcessUrl) {
		// The same applies to the code request: only the error callback runs, and only when one is
		// given.
		if (!TextUtils.isEmpty(sendCodeErrUrl)) {
			HbnbUtils.executeJsCommand(getActivity(), webView, sendCodeErrUrl);
		}
	}

	/** Stops what the page started; the host calls it when the screen goes away. */
	public void destroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// The field is cleared after release so that a later ringtone does not release the
			// player a second time.
			mediaPlayer = null;
		}
		// The processor is stopped before the web view it works on is destroyed.
		processor.destory();
		webView.destroy();
	}
}
