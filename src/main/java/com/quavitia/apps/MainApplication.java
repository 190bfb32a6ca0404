/*
 * The process-wide application object. At launch it starts analytics, time sync, base
 * configuration and the push library, then fetches the union id and device UUID on a background
 * thread. Screens also use it for a lazily created force-update model, the hotel phone number and
 * map manager, and a hotel favourites toggle stored through Sp. It also holds helpers that detect
 * and record crashes coming from Flutter code.
 */
package com.quavitia.apps;

import android.content.Context;

import android.content.Intent;

import com.baidu.mapapi.BMapManager;
import com.dianping.base.push.pushservice.Push;
import com.meituan.android.common.analyse.MtAnalyzer;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.time.SntpClock;
import com.quavitia.base.BaseConfig;
import com.quavitia.base.UUIDProvider;
import com.quavitia.base.analyse.KxAnalyzerFactory;
import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.model.ForceUpdateActModel;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.model.hotel.bean.Hotel;
import com.quavitia.push.KxPushEnvironment;

import java.util.List;

import roboguice.RoboGuice;

/**
 * The app's one Application object: the train application (and through it the hotel
 * TheApplication and the core's KxApplication), with what the com.quavitia screens and services
 * ask of it.
 */
public class MainApplication extends HuocheTheApplication {
	/** The push registration id (Xiaomi push) that QuavitiaPushService registers with the push server. */
	public static String REGID = "";

	/**
	 * Created on the first checkForceUpdate and reused after that.
	 */
	private ForceUpdateActModel forceUpdateActModel;

	/**
	 * Also sets up what the RoboGuice screens (base.BaseActivity) report to: Statistics, the clock,
	 * BaseConfig and MtAnalyzer, starts the push library (it registers the device for its token), and
	 * asks for the union id and the device UUID.
	 */
	@Override
	public void onCreate() {
		// The parent application classes finish their own setup before any of the calls below.
		super.onCreate();
		Statistics.init(this);
		SntpClock.syncTime(this);
		BaseConfig.init(this);
		// The analyzer factory comes from the RoboGuice base injector, the same injector the
		// background thread asks for UUIDProvider.
		MtAnalyzer.init(this, RoboGuice.getOrCreateBaseApplicationInjector(this).getInstance(KxAnalyzerFactory.class));
		Push.init(this, new KxPushEnvironment(this));
		// the union id (Statistics' environment) and the device UUID (GuiceModule's provider sets
		// BaseConfig.uuid and Statistics' uuid), asked off the main thread: both may ask a server
		new Thread(new Runnable() {
			@Override
			public void run() {
				Statistics.getUnionId();
				// Only the request for the instance matters here; the result is not kept.
				RoboGuice.getOrCreateBaseApplicationInjector(MainApplication.this).getInstance(UUIDProvider.class);
			}
		}).start();
	}

	/** Asks the server for a newer version; a forced one opens the update screen. */
	public void checkForceUpdate() {
		if (forceUpdateActModel == null)
			forceUpdateActModel = new ForceUpdateActModel(this);
		forceUpdateActModel.checkForceUpdate();
	}

	/** The hotel service line that the hotel home's call button dials (res string hotel_default_phone). */
	public String getHotelDefaultPhone() {
		return getString(com.quavitia.dalritec.huoche.R.string.hotel_default_phone);
	}

	public BMapManager getBaiduMapManager() {
		return getBMapManager();
	}

	/**
	 * Collects a hotel, or uncollects it when it is collected, in the hotel favourites that the
	 * favourites screen (MyFavoriteHotelActivity) lists; the collected list's listeners are told.
	 */
	public void collectHotel(Hotel hotel) {
		// The list read from Sp is changed in place and then written back whole.
		List<com.quavitia.dalritec.hotel.bean.Hotel> hotels = Sp.getMyCollectHotels();
		com.quavitia.dalritec.hotel.bean.Hotel found = null;
		for (com.quavitia.dalritec.hotel.bean.Hotel h : hotels) {
			// The loop runs to the end, so if ids repeat, only the last match is removed. The
			// given hotel's id must not be null.
			if (hotel.getId().equals(h.mId))
				found = h;
		}
		if (found != null) {
			hotels.remove(found);
		} else {
			// A new entry copies the model's fields; numbers are stored as text, e.g. a price of
			// 199 becomes "199".
			com.quavitia.dalritec.hotel.bean.Hotel h = new com.quavitia.dalritec.hotel.bean.Hotel();
			h.mId = hotel.getId();
			h.mName = hotel.getName();
			h.mLa = hotel.getLatitude();
			h.mLo = hotel.getLongitude();
			h.mHoteladdress = hotel.getAddress();
			h.mHotelBrand = hotel.getBrand();
			h.mPrice = String.valueOf(hotel.getPrice());
			h.mGradeDesctiption = hotel.getGradeString();
			h.mTelephone = hotel.getTelephone();
			h.mPraiserate = String.valueOf(hotel.getPraise());
			h.mCommentAmount = String.valueOf(hotel.getCommentCount());
			h.setImage(hotel.getImageUrl());
			hotels.add(h);
		}
		// Saved before the broadcast so receivers read the updated list.
		Sp.putMyCollectHotels(hotels);
		sendBroadcast(new Intent("HotelCollectListActModel.UpdateCollectHotelListBroadcast"));
	}

	public boolean isHotelCollected(String hotelId) {
		for (com.quavitia.dalritec.hotel.bean.Hotel h : Sp.getMyCollectHotels()) {
			// Entries with a null id never match, and a null hotelId matches nothing.
			if (h.mId != null && h.mId.equals(hotelId))
				return true;
		}
		return false;
	}

	/** The preferences file and key where a Flutter crash is noted (as FlutterCrashHandlerPlugin notes one). */
	static final String FLUTTER_NATIVE_CRASH_NAME = "flutter_native_crash";

	/** A crash is a Flutter one when a frame of the throwable or of a cause is Flutter's code. */
	public static boolean isFlutterNativeCrash(Throwable ex) {
		// Steps through getCause(), stopping at null or at a throwable that names itself as its
		// cause.
		for (Throwable t = ex; t != null; t = t.getCause() == t ? null : t.getCause()) {
			for (StackTraceElement e : t.getStackTrace()) {
				// One frame whose class starts with either prefix is enough.
				if (e.getClassName().startsWith("io.flutter.") || e.getClassName().startsWith("com.meituan.flutter."))
					return true;
			}
		}
		return false;
	}

	/** Notes the time of a Flutter crash (written at once: the process may end next). */
	public static void recordFlutterCrash(Context context) {
		// commit() writes synchronously. The same name serves as file and key, and the value is
		// milliseconds since the epoch.
		context.getSharedPreferences(FLUTTER_NATIVE_CRASH_NAME, Context.MODE_PRIVATE).edit()
				.putLong(FLUTTER_NATIVE_CRASH_NAME, System.currentTimeMillis()).commit();
	}
}
