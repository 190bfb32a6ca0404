/*
 * Gathers static helpers and shared state for the plane screens. init must run before the path
 * getters point into the app's own files directory; until then they use the fixed DataPath. The
 * query-result fields are shared between screens: the update methods fill them from the query
 * helper's strings, updateQushiPriceResultItem patches one day of the calendar lists, and backup
 * and restore swap the flight list.
 */
package com.quavitia.dalritec.plane.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;

import com.dalritec.libs.util.SclTools;
import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.bean.Flight;
import com.quavitia.dalritec.plane.bean.QushiPrice;
import com.quavitia.dalritec.plane.model.IQueryHelper;
import com.quavitia.dalritec.plane.model.http.CalendarQushiPriceResult;
import com.quavitia.dalritec.plane.model.http.FlightListResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The plane screens' shared helpers: flags, paths, string and date helpers, and the last query
 * results that the search, list and calendar screens share.
 */
public class Tools {
	public static boolean DEBUG = false;
	public static boolean UMENG = true;
	public static boolean USERLOG = false;
	/** Whether the calendar or list works on the return flight's prices. */
	public static boolean IS_BACK_FLIGHT = false;

	public static String AlipayUserInfos_accessToken = "";
	public static String AlipayUserInfos_authCode = "";
	public static String AlipayUserInfos_appId = "";

	/**
	 * Starts as a result parsed from "", so readers never find it null before the first query.
	 */
	public static FlightListResult LastFlightListResult = new FlightListResult("");
	/**
	 * Holds a reference, not a copy. It stays valid because updateLastFlightListResult puts a new
	 * object in LastFlightListResult instead of changing the old one.
	 */
	private static FlightListResult LastFlightListResultBackup = null;
	public static ArrayList<QushiPrice> LastQushiPriceResult = new ArrayList<QushiPrice>();
	public static ArrayList<QushiPrice> LastBackQushiPriceResult = new ArrayList<QushiPrice>();

	public final static String DataPath = "/data/data/com.quavitia.dalritec.huoche/files";
	public final static String CUSTOMER_PHONE = "4008101010";

	private static Context appContext;
	/**
	 * Until init finds a files directory, this points under the fixed DataPath.
	 */
	private static String rootPath = DataPath + "/plane";

	private Tools() {
	}

	public static void init(Context context) {
		// Only the first non-null context counts; later calls change nothing, even when given a
		// different context.
		if (context != null && appContext == null) {
			appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
			File files = appContext.getFilesDir();
			if (files != null) {
				rootPath = files.getAbsolutePath() + "/plane";
			}
		}
	}

	public static void createPath() {
		// The results of mkdirs are ignored, so a directory that cannot be made shows up only
		// later, when it is used.
		new File(getDatabasePath()).mkdirs();
		new File(getCachePath()).mkdirs();
		new File(getIconsPath()).mkdirs();
	}

	public static String getDatabasePath() {
		return rootPath + "/db";
	}

	public static String getCachePath() {
		return rootPath + "/.cache";
	}

	public static String getIconsPath() {
		return rootPath + "/.icons";
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only strings and the text "null" in any letter case count as empty, for
		// example " NULL " gives true.
		return str == null || "".equals(str.trim()) || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean isJsonString(String str) {
		return SclTools.isJsonString(str);
	}

	public static boolean isAllDigit(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** Drops whatever comes before the first '{' or '[' (a byte-order mark, stray text). */
	public static String checkJsonForFirstChar(String json) {
		if (json == null) {
			return "";
		}
		// For example, "abc{\"a\":1}" gives "{\"a\":1}"; a string with no brace or bracket is
		// returned unchanged.
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c == '{' || c == '[') {
				return json.substring(i);
			}
		}
		return json;
	}

	/** Keeps the letters (Chinese or Latin) and the '/' that a name may hold. */
	public static String checkContactsName(String name) {
		if (name == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Character.isLetter also accepts CJK ideographs, so "张 三1/ab" keeps "张三/ab" and drops
			// the space and the digit.
			if (Character.isLetter(c) || c == '/') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(str.getBytes("UTF-8"));
			// The lowercase hex digest is made uppercase, so the result has 32 uppercase hex
			// characters; any failure gives "".
			return bytesToHexString(d).toUpperCase();
		} catch (Exception e) {
			return "";
		}
	}

	public static int stringToInteger(String s) {
		try {
			// Null, blank and non-integer input all give 0, for example " 12 " gives 12 and "1.5"
			// gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int dp2px(Context context, float dpValue) {
		return SclTools.dp2px(context, dpValue);
	}

	public static String getDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PlaneDeviceId", Context.MODE_PRIVATE);
		String id = sp.getString("id", null);
		// Order of choice: the stored id, then ANDROID_ID, then a random 32-character hex UUID.
		// Whichever is chosen is stored, so later calls return the same id.
		if (isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
			}
			sp.edit().putString("id", id).commit();
		}
		return id;
	}

	public static boolean isXiaomiOS() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static Calendar getEast8Calendar() {
		return Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
	}

	/**
	 * Midnight of the current day in GMT+8, not in the device's own time zone.
	 */
	public static Calendar getEast8CalendarTimeIs0() {
		Calendar c = getEast8Calendar();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public static boolean localIsEast8TimeZone() {
		// Compares only the raw offset, 8 × 3600 × 1000 = 28800000 ms, so daylight saving does not
		// count.
		return TimeZone.getDefault().getRawOffset() == 8 * 3600 * 1000;
	}

	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** The name of a Calendar.DAY_OF_WEEK value. */
	public static String getWeekString(int dayOfWeek) {
		if (dayOfWeek >= Calendar.SUNDAY && dayOfWeek <= Calendar.SATURDAY) {
			// Calendar.SUNDAY is 1, so Sunday maps to index 0 and Saturday (7) to index 6; any
			// other value gives "".
			return WEEKS[dayOfWeek - Calendar.SUNDAY];
		}
		return "";
	}

	/** "H:mm" as the number HHmm ("7:05" gives 705); -1 when it is no time. */
	public static int getIntegerDate(String time) {
		if (isEmpty(time)) {
			return -1;
		}
		// Only the first two parts count, so "12:30:00" gives 1230; a part that is not a number
		// gives -1.
		String[] hm = time.trim().split(":");
		if (hm.length < 2) {
			return -1;
		}
		try {
			return Integer.parseInt(hm[0].trim()) * 100 + Integer.parseInt(hm[1].trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** "y-M-d" with its weekday, e.g. "2013-05-06 周一". */
	public static String checkStatusDateLong(String date) {
		if (isEmpty(date)) {
			return "";
		}
		String[] ds = date.trim().split("-");
		if (ds.length != 3) {
			return date;
		}
		try {
			Calendar c = getEast8CalendarTimeIs0();
			// The calendar stays lenient, so an overflowing day rolls over, for example
			// "2013-02-30" gets the weekday of March 2. The text itself is returned unchanged with
			// that weekday added.
			c.set(Integer.parseInt(ds[0]), Integer.parseInt(ds[1]) - 1, Integer.parseInt(ds[2]));
			return date.trim() + " " + getWeekString(c.get(Calendar.DAY_OF_WEEK));
		} catch (NumberFormatException e) {
			return date;
		}
	}

	/** The text a flight state shows; a flight with no state yet is planned. */
	public static String checkHangbanStatus(String state) {
		return isEmpty(state) ? "计划" : state.trim();
	}

	public static int getHangbanStatusColor(String state) {
		String s = checkHangbanStatus(state);
		// The checks run in order and the first keyword found decides the colour; a state with
		// none of them, including the default text for an empty state, gets gray 0x888888.
		if (s.contains("取消")) {
			return Color.rgb(0xcc, 0x33, 0x33);
		} else if (s.contains("延误") || s.contains("备降") || s.contains("返航")) {
			return Color.rgb(0xff, 0x99, 0x00);
		} else if (s.contains("到达")) {
			return Color.rgb(0x33, 0x99, 0x33);
		} else if (s.contains("起飞")) {
			return Color.rgb(0x33, 0x99, 0xcc);
		}
		return Color.rgb(0x88, 0x88, 0x88);
	}

	/** Takes the flight list that the query helper holds for the action as the last result. */
	public static void updateLastFlightListResult(IQueryHelper queryHelper, String queryAction) {
		if (queryHelper == null) {
			return;
		}
		try {
			String res = queryHelper.getQueryResult(queryAction);
			// A null answer is parsed as "", so LastFlightListResult becomes an empty result
			// rather than null. On RemoteException the old result stays.
			LastFlightListResult = new FlightListResult(res == null ? "" : res);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Takes the calendar prices (go and back) that the query helper holds. */
	public static void updateCalendarQushiPriceResult(IQueryHelper queryHelper) {
		if (queryHelper == null) {
			return;
		}
		try {
			String res = queryHelper.getQueryResult("getFlightWithQushi");
			CalendarQushiPriceResult result = new CalendarQushiPriceResult(res == null ? "" : res);
			// The shared lists are replaced only when the answer's api code is "10000"; any other
			// answer leaves the previous go and back lists in place.
			if ("10000".equals(result.getApiCode())) {
				LastQushiPriceResult = result.getGoPriceList();
				LastBackQushiPriceResult = result.getBackPriceList();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Sets the calendar price of the day (month from 1) to the lowest price of the last flight list. */
	public static void updateQushiPriceResultItem(boolean back, int year, int month, int day) {
		if (LastFlightListResult == null || LastFlightListResult.getFlightList().size() <= 0) {
			return;
		}
		int min = Integer.MAX_VALUE;
		// Prices of 0 or below are skipped, for example prices 0, 820 and 650 give 650. When every
		// price is skipped, the method returns without changing anything.
		for (Flight f : LastFlightListResult.getFlightList()) {
			int p = f.getPrice();
			if (p > 0 && p < min) {
				min = p;
			}
		}
		if (min == Integer.MAX_VALUE) {
			return;
		}
		// Changes the shared list in place, so every screen holding this list sees the new price.
		ArrayList<QushiPrice> list = back ? LastBackQushiPriceResult : LastQushiPriceResult;
		for (QushiPrice q : list) {
			if (q.year == year && q.month == month && q.day == day) {
				q.mPrice = String.valueOf(min);
				return;
			}
		}
		QushiPrice q = new QushiPrice();
		q.year = year;
		q.month = month;
		q.day = day;
		// A day missing from the list is added with a "month-day" label, for example "5-6" for
		// month 5, day 6.
		q.mDate = month + "-" + day;
		q.mPrice = String.valueOf(min);
		list.add(q);
	}

	public static void backupLastFlightListResult() {
		LastFlightListResultBackup = LastFlightListResult;
	}

	public static void restoreLastFlightListResultFromBackup() {
		if (LastFlightListResultBackup != null) {
			LastFlightListResult = LastFlightListResultBackup;
		}
	}

	public static void clearSaveFlightListQueryParams(Context context) {
		context.getSharedPreferences("SaveFlightListQueryParams", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Reads the Alipay wallet's user infos that it puts in the intent that starts the app. */
	public static boolean getAlipayUserInfosFromIntent(Intent intent) {
		if (intent == null) {
			return false;
		}
		String authCode = intent.getStringExtra("auth_code");
		// Without an auth code it returns false and leaves all three fields as they were.
		if (isEmpty(authCode)) {
			return false;
		}
		AlipayUserInfos_authCode = authCode;
		String appId = intent.getStringExtra("app_id");
		AlipayUserInfos_appId = appId == null ? "" : appId;
		// The access token is cleared, so a token obtained with an earlier code is not kept
		// alongside the new one.
		AlipayUserInfos_accessToken = "";
		return true;
	}

	public static void showCustomerCallDlg(final Context context) {
		AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setTitle("客服电话");
		dlg.setMessage("拨打客服电话 " + CUSTOMER_PHONE + " ？");
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, "拨打", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CUSTOMER_PHONE));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
		dlg.show();
	}

	/** Starts the push service; restart stops it first. */
	public static void startPushService(MainActivity activity, boolean restart) {
		Intent intent = new Intent("com.quavitia.app.services.push.PushService");
		// Setting the package keeps the intent inside this app.
		intent.setPackage(activity.getPackageName());
		try {
			if (restart) {
				activity.stopService(intent);
			}
			activity.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens after compressing, and the bitmap must not be drawn or used again
		// afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/** Draws the view into a bitmap of the given size. */
	public static Bitmap convertViewToBitmap(View view, int width, int height) {
		// A zero size is raised to 1 because createBitmap throws for a width or height of 0. The
		// view draws with its current layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		if (src == null) {
			return "";
		}
		for (byte b : src) {
			sb.append(bytesToHexString(b));
		}
		return sb.toString();
	}

	public static String bytesToHexString(byte b) {
		String hv = Integer.toHexString(b & 0xFF);
		// The value is masked with 0xFF, so a negative byte becomes 0–255 and gets a leading zero
		// if needed, for example -1 gives "ff" and 10 gives "0a".
		return hv.length() < 2 ? "0" + hv : hv;
	}

	public static byte[] hexStringToBytes(String hex) {
		if (isEmpty(hex)) {
			return new byte[0];
		}
		hex = hex.toUpperCase();
		// An odd last character is dropped, so "ABC" gives one byte, 0xAB. A character that is not
		// hex makes parseInt throw.
		int length = hex.length() / 2;
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			d[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return d;
	}

	/** Big-endian two bytes. */
	public static byte[] shortToByte(short s) {
		// For example, 0x1234 gives {0x12, 0x34}.
		return new byte[] { (byte) (s >> 8 & 0xFF), (byte) (s & 0xFF) };
	}

	public static int byteToShort(byte[] b) {
		// This reads the two bytes back as an unsigned value from 0 to 65535, so {0xFF, 0xFF}
		// gives 65535 rather than -1. The array needs at least two elements.
		return (b[0] & 0xFF) << 8 | (b[1] & 0xFF);
	}
}
