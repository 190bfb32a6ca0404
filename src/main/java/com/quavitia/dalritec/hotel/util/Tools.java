/*
 * Static helpers, plus two screen sizes that set() saves as a fallback for the size getters.
 * isGetPicture, isSameDay and recordMessage read or write Sp, so Sp.init must have run before
 * them. The helpers that look up a system service return false or do nothing when the service is
 * missing.
 */
package com.quavitia.dalritec.hotel.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalritec.libs.util.SclTools;
import com.quavitia.dalritec.hotel.bean.CallMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Static helpers of the hotel screens: text and JSON checks, device and network state, screen
 * size and bitmaps, the call log kept for upload, SMS, clipboard and installed packages.
 */
public class Tools {

	/** Sends Umeng analytics events. */
	public static boolean UMENG = true;
	/** Logs requests and answers. */
	public static boolean DEBUG = false;

	private static final int IMAGE_MAX_LENGTH = 640;
	private static final long ICON_MAX_FILE_SIZE = 64 * 1024;

	/**
	 * Zero until set() runs; used only when the display metrics report 0.
	 */
	private static int screenWidth;
	private static int screenHeight;

	private Tools() {
	}

	public static boolean isEmpty(String str) {
		// Blank text and the exact text "null" count as empty. For example, "  " and "null" are
		// empty, but " null " is not, because the "null" check uses the untrimmed text.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	/** True when the text parses as a JSON object or array. */
	public static boolean isJsonString(String str) {
		return SclTools.isJsonString(str);
	}

	/** Drops anything (a byte-order mark, blanks) before the first '{' or '['. */
	public static String checkJsonForFirstChar(String json) {
		if (json == null) {
			return null;
		}
		// Returns the text from the first brace or bracket onwards; for example, "  {...}" gives
		// "{...}". Text with neither is returned unchanged.
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c == '{' || c == '[') {
				return json.substring(i);
			}
		}
		return json;
	}

	public static String getDeviceId(Context context) {
		String id = null;
		// Reading the telephony id can throw, for example a SecurityException without the phone
		// permission. That, or an empty id, falls back to ANDROID_ID.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (RuntimeException e) {
			id = null;
		}
		if (isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never null; empty when neither id is available.
		return id == null ? "" : id;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Requires an active network that is connected, not merely present.
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Pictures are fetched on Wi-Fi, and elsewhere unless the save-traffic switch (Sp.getStateGetPic) is on. */
	public static boolean isGetPicture(Context context) {
		// With the switch off this is always true; with it on, it is true only on connected Wi-Fi.
		return !Sp.getStateGetPic() || isWifiConnect(context);
	}

	/** Baidu location options: GPS on or off, scan span in ms, Baidu coordinates and addresses. */
	public static void setLocationOption(LocationClient client, boolean openGps, int scanSpan) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(openGps);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		option.setScanSpan(scanSpan);
		client.setLocOption(option);
	}

	/** Keeps the screen size of this activity for the views that lay out by it. */
	public static void set(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Saved for getScreenWidth and getScreenHeight, for when a later activity's metrics report
		// 0.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/** True when the city list was fetched today (Sp.putTimeGetCityList, seconds at 00:00). */
	public static boolean isSameDay() {
		long last = Sp.getTimeGetCityList();
		// 0 means the list was never stored, which counts as not today.
		if (last <= 0) {
			return false;
		}
		Calendar then = Calendar.getInstance();
		// Stored seconds become milliseconds. Both sides use the default time zone, so a fetch at
		// 23:59 and a check at 00:01 fall on different days.
		then.setTimeInMillis(last * 1000);
		Calendar now = Calendar.getInstance();
		// The year is compared too, so the same day of year in different years doesn't match.
		return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	public static int dp2px(Context context, float dpValue) {
		return SclTools.dp2px(context, dpValue);
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Uses the size saved by set() only when the metrics give 0.
		return dm.widthPixels > 0 ? dm.widthPixels : screenWidth;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return dm.heightPixels > 0 ? dm.heightPixels : screenHeight;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable that holds a bitmap is returned as that bitmap, without drawing.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so each side is raised to at least 1 px.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** Decodes a picture file, sampled down so its shorter side stays near 640 px. */
	public static Bitmap loadImage(String path) {
		if (isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int shorter = Math.min(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		// The sample is the shorter side divided by 640, at least 1. For example, 3000x2000 gives
		// 2000 / 640 = 3, and a picture under 1280 px on its shorter side is decoded at full size.
		options.inSampleSize = Math.max(1, shorter / IMAGE_MAX_LENGTH);
		return BitmapFactory.decodeFile(path, options);
	}

	/** Decodes a list icon, sampled down by how much larger than 64 KB the file is. */
	public static Bitmap getScaledBitmapByFileSize(String path) {
		if (isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		int sample = 1;
		// Doubles the sample until file size / sample² is at most 64 KB, since a sample of n
		// divides each side by n. For example, a 300 KB file is too big at 300 KB and at 75 KB,
		// but fits at about 19 KB, so the sample is 4.
		while (file.length() / (sample * sample) > ICON_MAX_FILE_SIZE) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** "北京市" gives "北京". */
	public static String getCityString(String city) {
		// A lone "市" is kept because the length must exceed 1, and null is returned as is.
		if (city != null && city.length() > 1 && city.endsWith("市")) {
			return city.substring(0, city.length() - 1);
		}
		return city;
	}

	/** True where a number with an extension ("phone,ext") needs the extension dialog. */
	public static boolean osInfo() {
		return true;
	}

	/** Marks the call as made and keeps it in the call log that is uploaded later. */
	public static void recordMessage(List<CallMessage> messages, CallMessage message) {
		// A null list is replaced by a new one. A non-null list is changed in place, so the caller
		// sees the new entry.
		if (messages == null) {
			messages = new ArrayList<CallMessage>();
		}
		// Touch "1" marks this entry; removeDuplicate keys on it together with the event.
		message.setmTouch("1");
		messages.add(message);
		// Writes the whole list back, replacing what Sp held.
		Sp.putCallMessage(messages);
	}

	/** The call log without repeated (event, touch) pairs, in first-seen order. */
	public static List<CallMessage> removeDuplicate(List<CallMessage> messages) {
		List<CallMessage> result = new ArrayList<CallMessage>();
		List<String> seen = new ArrayList<String>();
		for (CallMessage m : messages) {
			// Joins event and touch with "|"; the first entry for each key is kept. For example,
			// keys x|1, y|1, x|1 leave the first two entries.
			String key = m.getmEvt() + "|" + m.getmTouch();
			if (!seen.contains(key)) {
				seen.add(key);
				result.add(m);
			}
		}
		return result;
	}

	/** Opens the SMS editor with the text filled in. */
	public static void sendSMS(String message, Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", message);
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an activity needs
			// FLAG_ACTIVITY_NEW_TASK, otherwise the platform throws.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Puts the text on the clipboard; false when there is no clipboard. */
	public static boolean copyContent(String content, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm == null) {
			return false;
		}
		// "text" is only the clip's label; the content is its single item.
		cm.setPrimaryClip(ClipData.newPlainText("text", content));
		return true;
	}

	/** True when the clipboard already holds this WeChat account name. */
	public static boolean isKXweixin(String account, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// No clip, or a clip with no items, counts as not copied.
		if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
			return false;
		}
		CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
		// Requires an exact, case-sensitive match; a clip item without text gives null and so
		// false.
		return text != null && account.equals(text.toString());
	}

	/** True when the manifest's UMENG_CHANNEL is this channel. */
	public static boolean isChannelMarket(Context context, String channel) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle b = ai.metaData;
			// Missing metadata or a missing key gives false. channel must not be null, since
			// equals is called on it.
			return b != null && channel.equals(b.getString("UMENG_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True when the package is installed. */
	public static boolean packageName(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra details; only whether the call throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void hideKeyInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && editText != null) {
			// Hides the keyboard for the window the field belongs to.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public static void showKeyInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && editText != null) {
			// Focus comes first because the keyboard is shown for the focused view; SHOW_IMPLICIT
			// marks the request as not made explicitly by the user.
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
