package com.quavitia.dalritec.huoche.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quavitia.dalritec.huoche.adapter.ExpandableListAdapter;
import com.quavitia.dalritec.huoche.bean.TongJiMessage;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci;
import com.quavitia.dalritec.huoche.bean.ZhongZhuan;
import com.quavitia.dalritec.huoche.model.HuoCheDatabaseModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers of the train app: text and JSON checks, screen and device facts, dates and sort
 * keys, the asset copies (offline timetable, station-to-city list) and the city-index caches that
 * the city picker reads.
 */
public class Tools {

	public static boolean DEBUG = false;
	public static boolean UMENG = true;

	/** Built-in presale period in days, used when the server gives none. */
	public static final int YUSHOUQIDAY = 20;
	/** Presale period in days as the server last reported it (/getTrainTimeLimit/). */
	public static int YUSHOUQIDAY_FROM_SERVER = YUSHOUQIDAY;
	/** Version of the offline timetable shipped in assets (quavitia_huoche_offline_v28.db). */
	public static final int OFFLINE_VERSION = 28;

	/** Asset with one "station,city" line per station. */
	public static final String CHEZHAN_TO_CITY_FILE = "chezhan_city.txt";

	/** Letters of the city index, in the order the city picker shows them. */
	private static final String[] CITY_TITLES = { "A", "B", "C", "D", "E", "F", "G", "H", "J", "K",
			"L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };
	private static final String HOT_TITLE = "热门城市";

	/** City count under each letter of CITY_TITLES (filled by storyCityList). */
	public static int[] titlesInt;
	/** One entry per row of the city list, headers included; type is the row's index letter. */
	public static List<ExpandableListAdapter.ChildItem> mList;
	/** The city list as groups: hot cities, then one group per letter. */
	public static ArrayList<ExpandableListAdapter.Item> mItemsCityList;

	// ---------------------------------------------------------------- text and JSON

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean isJsonString(String str) {
		if (isEmpty(str)) {
			return false;
		}
		String s = str.trim();
		return s.startsWith("{") || s.startsWith("[");
	}

	/** Drops whatever comes before the first '{' or '[' (a BOM, debug text); null stays null. */
	public static String checkJsonForFirstChar(String json) {
		if (json == null) {
			return null;
		}
		int o = json.indexOf('{');
		int a = json.indexOf('[');
		int first = o < 0 ? a : (a < 0 ? o : Math.min(o, a));
		return first <= 0 ? json : json.substring(first);
	}

	public static boolean isNumeric(String str) {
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

	// ---------------------------------------------------------------- screen, device, network

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The phone's IMEI where it may be read, else the Android id. */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			id = null;
		}
		if (isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return isEmpty(id) ? "000000000000000" : id;
	}

	/** True when a network is connected. */
	public static boolean getNetStateType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int[] getScreenWH(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int[] getDisPlayWH(Activity activity) {
		return getScreenWH(activity);
	}

	public static void closeKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Takes the debug switch from the manifest meta-data DEBUG, when it is there. */
	public static void set(Activity activity) {
		try {
			Bundle b = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (b != null && b.containsKey("DEBUG")) {
				DEBUG = b.getBoolean("DEBUG");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	// ---------------------------------------------------------------- dates

	/** "08:30" gives 830 (hours * 100 + minutes); text that is no time gives 0. */
	public static int getIntegerDate(String time) {
		if (isEmpty(time)) {
			return 0;
		}
		String[] hm = time.trim().split(":");
		try {
			if (hm.length >= 2) {
				return Integer.parseInt(hm[0].trim()) * 100 + Integer.parseInt(hm[1].trim());
			}
			return Integer.parseInt(hm[0].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Calendar startOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** True for today and the following presale days (YUSHOUQIDAY_FROM_SERVER days in all). */
	public static boolean isInLimiteData(Calendar c) {
		Calendar day = startOfDay(c.getTimeInMillis());
		Calendar first = startOfDay(System.currentTimeMillis());
		Calendar last = startOfDay(System.currentTimeMillis());
		last.add(Calendar.DAY_OF_MONTH, Math.max(YUSHOUQIDAY_FROM_SERVER, 1) - 1);
		return !day.before(first) && !day.after(last);
	}

	public static boolean isToday(long millis) {
		return startOfDay(millis).getTimeInMillis() == startOfDay(System.currentTimeMillis()).getTimeInMillis();
	}

	public static boolean isBeforToday(long millis) {
		return startOfDay(millis).before(startOfDay(System.currentTimeMillis()));
	}

	/** "2014-01-31" to epoch milliseconds (local midnight); 0 when it is no such date. */
	public static long getTimestamp(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date.trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- sorting

	/** Sorts by mPaiXu, ascending when isUp. */
	public static void checiListSortForInt(ArrayList<YupiaoCheci> list, final boolean isUp) {
		Collections.sort(list, new Comparator<YupiaoCheci>() {
			@Override
			public int compare(YupiaoCheci a, YupiaoCheci b) {
				return isUp ? compareInt(a.mPaiXu, b.mPaiXu) : compareInt(b.mPaiXu, a.mPaiXu);
			}
		});
	}

	public static void checiZhongZhuanListSortForInt(List<ZhongZhuan> list, final boolean isUp) {
		Collections.sort(list, new Comparator<ZhongZhuan>() {
			@Override
			public int compare(ZhongZhuan a, ZhongZhuan b) {
				return isUp ? compareInt(a.mPaiXu, b.mPaiXu) : compareInt(b.mPaiXu, a.mPaiXu);
			}
		});
	}

	private static int compareInt(int a, int b) {
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	/** A travel time such as "5小时30分", "30分钟" or "05:30" in minutes; 0 when none is found. */
	public static int zhongZhuanStringToInt(String time) {
		if (isEmpty(time)) {
			return 0;
		}
		if (time.contains(":")) {
			int hm = getIntegerDate(time);
			return hm / 100 * 60 + hm % 100;
		}
		int minutes = 0;
		int number = 0;
		boolean hasNumber = false;
		for (int i = 0; i < time.length(); i++) {
			char ch = time.charAt(i);
			if (Character.isDigit(ch)) {
				number = number * 10 + (ch - '0');
				hasNumber = true;
			} else if (hasNumber) {
				if (ch == '天') {
					minutes += number * 24 * 60;
				} else if (ch == '小' || ch == '时') {
					minutes += number * 60;
				} else if (ch == '分') {
					minutes += number;
				}
				number = 0;
				hasNumber = false;
			}
		}
		return hasNumber ? minutes + number : minutes;
	}

	/** Sorts "name PINYIN" entries by their pinyin part, then by the whole text. */
	public static void nameListSort(List<String> list) {
		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				int r = pinyinOf(a).compareToIgnoreCase(pinyinOf(b));
				return r != 0 ? r : a.compareTo(b);
			}
		});
	}

	private static String pinyinOf(String entry) {
		int sp = entry.indexOf(' ');
		return sp < 0 ? entry : entry.substring(sp + 1);
	}

	// ---------------------------------------------------------------- files and data

	/** Copies the asset assetName into dir (created when missing), replacing what is there. */
	public static void writeOffLineToSd(Context context, String dir, String assetName) {
		File d = new File(dir);
		if (!d.exists()) {
			d.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(new File(d, assetName));
			copyStream(in, out);
		} catch (IOException e) {
			e.printStackTrace();
			if (out != null) {
				new File(d, assetName).delete();
			}
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * The version of the city database in files/db: the largest "<v>.txt" marker there, 0 when
	 * there is none.
	 */
	public static int getCityDBVersion() {
		int version = 0;
		File[] files = new File(HuoCheDatabaseModel.DB_MULU).listFiles();
		if (files != null) {
			for (File f : files) {
				String name = f.getName();
				if (name.endsWith(".txt")) {
					try {
						version = Math.max(version, Integer.parseInt(name.substring(0, name.length() - 4)));
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		return version;
	}

	/**
	 * Builds the city-picker caches from the city database: the hot cities first, then one group
	 * per letter, with the row list and the per-letter counts the picker jumps by.
	 */
	public static void storyCityList(HuoCheDatabaseModel db) {
		ArrayList<ExpandableListAdapter.Item> items = new ArrayList<ExpandableListAdapter.Item>();
		List<ExpandableListAdapter.ChildItem> rows = new ArrayList<ExpandableListAdapter.ChildItem>();
		int[] counts = new int[CITY_TITLES.length];

		addCityGroup(HOT_TITLE, "热", db.getHotCity(), items, rows);
		for (int i = 0; i < CITY_TITLES.length; i++) {
			String[] names = db.getChengshiNameForABC(CITY_TITLES[i]);
			counts[i] = names.length;
			addCityGroup(CITY_TITLES[i], CITY_TITLES[i], names, items, rows);
		}
		mItemsCityList = items;
		mList = rows;
		titlesInt = counts;
	}

	private static void addCityGroup(String title, String letter, String[] names,
			ArrayList<ExpandableListAdapter.Item> items, List<ExpandableListAdapter.ChildItem> rows) {
		ExpandableListAdapter.GroupItem group = new ExpandableListAdapter.GroupItem();
		group.title = title;
		ExpandableListAdapter.ChildItem header = new ExpandableListAdapter.ChildItem();
		header.type = letter;
		header.name = title;
		rows.add(header);
		ArrayList<ExpandableListAdapter.ChildItem> children = new ArrayList<ExpandableListAdapter.ChildItem>();
		for (String name : names) {
			ExpandableListAdapter.ChildItem child = new ExpandableListAdapter.ChildItem();
			child.type = letter;
			child.name = name;
			children.add(child);
			rows.add(child);
		}
		items.add(new ExpandableListAdapter.Item(group, children));
	}

	/** Reads the asset CHEZHAN_TO_CITY_FILE ("station,city" lines) into the map. */
	public static void readLineCheZhanToCity(Context context, Map<String, String> map) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CHEZHAN_TO_CITY_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] kv = line.trim().split(",");
				if (kv.length == 2 && kv[0].length() > 0 && kv[1].length() > 0) {
					map.put(kv[0].trim(), kv[1].trim());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
		}
	}

	public static void copy(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			copyStream(in, out);
		} catch (IOException e) {
			e.printStackTrace();
			if (out != null) {
				new File(to).delete();
			}
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/** Deletes the file, or the folder with everything in it. */
	public static void deleteFiles(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
		file.delete();
	}

	public static AssetManager getAssertManage(Context context) {
		return context.getAssets();
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	// ---------------------------------------------------------------- images

	public static Bitmap readWebPInputStreamToBitmap(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	/** Decodes the file, sampled down so that large files (over 100 KB) stay small in memory. */
	public static Bitmap getScaledBitmapByFileSize(String path) {
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 1;
		long size = f.length();
		while (size > 100 * 1024L * o.inSampleSize * o.inSampleSize) {
			o.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, o);
	}

	// ---------------------------------------------------------------- ads and logs

	public static <T> List<T> randomList(List<T> list, int count) {
		if (list == null) {
			return null;
		}
		List<T> copy = new ArrayList<T>(list);
		Collections.shuffle(copy);
		return copy.subList(0, Math.min(Math.max(count, 0), copy.size()));
	}

	public static List<com.quavitia.dalritec.huoche.bean.ADInfo.ADAllInfoObj.PlaneADInfo> randomPlanADList(
			List<com.quavitia.dalritec.huoche.bean.ADInfo.ADAllInfoObj.PlaneADInfo> list, int count) {
		return randomList(list, count);
	}

	public static List<com.quavitia.dalritec.huoche.bean.ADInfo.ADAllInfoObj.HotelADInfo> randomHotelADList(
			List<com.quavitia.dalritec.huoche.bean.ADInfo.ADAllInfoObj.HotelADInfo> list, int count) {
		return randomList(list, count);
	}

	public static List<Object> randomObjectADList(List<Object> list, int count) {
		return randomList(list, count);
	}

	/** The records without repeats: a record equal in every field to an earlier one is dropped. */
	public static List<TongJiMessage> removeDuplicate(List<TongJiMessage> messages) {
		List<TongJiMessage> result = new ArrayList<TongJiMessage>();
		for (TongJiMessage m : messages) {
			boolean seen = false;
			for (TongJiMessage r : result) {
				if (eq(r.getmEVT(), m.getmEVT()) && eq(r.getmLid(), m.getmLid()) && eq(r.getmAid(), m.getmAid())
						&& eq(r.getmShow(), m.getmShow()) && eq(r.getmTouch(), m.getmTouch())) {
					seen = true;
					break;
				}
			}
			if (!seen) {
				result.add(m);
			}
		}
		return result;
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	// ---------------------------------------------------------------- apps and network

	/** True when the package is installed. */
	public static boolean packageName(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The installed package's versionCode, 0 when it is not installed. */
	public static int getAppVersionCode(Context context, String packageName) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** True when the build's channel (meta-data UMENG_CHANNEL) is the Samsung app store. */
	public static boolean isSamsungappsMarket(Context context) {
		try {
			Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			String channel = b == null ? null : b.getString("UMENG_CHANNEL");
			return channel != null && channel.toLowerCase(Locale.US).contains("samsung");
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
