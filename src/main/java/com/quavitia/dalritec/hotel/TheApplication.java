/*
 * Process-wide holder that Android creates before any screen. onCreate builds the storage folders
 * and sets up the preference and coordinate helpers. It then creates the hotel client and query
 * models, the Baidu map manager, a configured location client and the WeChat API, and screens
 * fetch these through the getters. The location client reports nothing until someone calls start()
 * on it. After that, each fix overwrites the stored latitude, longitude and city. The image
 * downloader is made lazily. Screens may add themselves to the shared list so
 * closeAllActivityExcept can finish them in one pass.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.dalritec.libs.image.SclDownloadImageModel;
import com.quavitia.core.KxApplication;
import com.quavitia.dalritec.hotel.bean.ditu.CoordTransformHelper;
import com.quavitia.dalritec.hotel.model.ClientModel;
import com.quavitia.dalritec.hotel.model.QueryModel;
import com.quavitia.dalritec.hotel.util.LandmarkSp;
import com.quavitia.dalritec.hotel.util.Sp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Application object of the hotel screens, and the base of the train app's HuocheTheApplication:
 * the folders on disk, the image downloader, the Baidu map engine and location client (with the
 * last fix it reports), the WeChat API and the list of open screens.
 */
public class TheApplication extends KxApplication {

	/**
	 * Handed to BMapManager.init in onCreate; the address map screen passes its own literal to a
	 * separate manager.
	 */
	private static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";
	private static final String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";

	/**
	 * These three paths are null until createPath runs, which onCreate does first.
	 */
	private String mRootPath;
	private String mIconsPath;
	private String mCachePath;

	private ClientModel mClientModel;
	private QueryModel mQueryModel;
	private SclDownloadImageModel mDownloadImageModel;
	private BMapManager mBMapManager;
	protected LocationClient mLocationClient;
	private IWXAPI mWXapi;
	/**
	 * This list is only filled by screens that add themselves through getActivityList.
	 * closeAllActivityExcept is its only remover shown here.
	 */
	private final List<Activity> mActivityList = new ArrayList<Activity>();

	/**
	 * Both values stay 0.0 until the first non-null fix, and each fix overwrites the two together.
	 */
	private double mLatitude;
	private double mLongitude;
	/**
	 * This field keeps the last city seen, so a fix without a city leaves the previous value in
	 * place.
	 */
	private String mCityLocation;

	private final BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null report changes nothing, so the getters keep returning the previous fix.
			if (location == null) {
				return;
			}
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			if (location.getCity() != null) {
				mCityLocation = location.getCity();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poi) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs first so the path fields are set before the rest of startup.
		createPath();
		Sp.init(this);
		LandmarkSp.init(this);
		CoordTransformHelper.init(this);
		// QueryModel takes the ClientModel from this object, so the ClientModel comes first.
		mClientModel = new ClientModel(this);
		mQueryModel = new QueryModel(this);

		mBMapManager = new BMapManager(this);
		mBMapManager.init(BAIDU_MAP_KEY, null);

		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for Baidu's own latitude/longitude system, the kind map GeoPoints use.
		// Address type "all" asks for address data, so getCity can be non-null.
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		// The listener is registered here, but no fixes arrive until start() is called, as the
		// menu screen does.
		mLocationClient.registerLocationListener(mLocationListener);

		// The app id is registered once at startup, so later sendReq calls through getWXapi use
		// it.
		mWXapi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
		mWXapi.registerApp(WECHAT_APP_ID);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// The downloader only exists once getDownloadImageModel has been called, hence this null
		// check.
		if (mDownloadImageModel != null) {
			mDownloadImageModel.stop();
		}
	}

	/**
	 * <external storage or files>/quavitia/hotel with icons/ and cache/ in it.
	 */
	public void createPath() {
		// With external storage mounted, the root is <external>/quavitia/hotel. Otherwise it is
		// the same relative path under the app's private files folder.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavitia/hotel";
		} else {
			mRootPath = getFilesDir().getAbsolutePath() + "/quavitia/hotel";
		}
		mIconsPath = mRootPath + "/icons";
		mCachePath = mRootPath + "/cache";
		// mkdirs creates missing parents and returns false when the folder already exists; the
		// result is not checked.
		new File(mIconsPath).mkdirs();
		new File(mCachePath).mkdirs();
	}

	public String getRootPath() {
		return mRootPath;
	}

	/** Where the core's models keep their databases and downloads: the app's files folder. */
	@Override
	public String getDbPath() {
		return getFilesDir().getAbsolutePath();
	}

	@Override
	public String getImagePath() {
		return getIconsPath();
	}

	public String getIconsPath() {
		return mIconsPath;
	}

	public String getCachePath() {
		return mCachePath;
	}

	/** Folder of the cover images (image1.jpg, image2.jpg), under the root path. */
	public String getConverPath() {
		// This folder is made on demand at each call, unlike icons and cache, which createPath
		// makes at startup.
		File cover = new File(getRootPath(), "cover");
		if (!cover.exists()) {
			cover.mkdirs();
		}
		return cover.getAbsolutePath();
	}

	/** Built and started on first use, saving into the icons folder. */
	public synchronized SclDownloadImageModel getDownloadImageModel() {
		// Because the method is synchronized, two threads asking at once get one started
		// downloader instead of each building its own.
		if (mDownloadImageModel == null) {
			mDownloadImageModel = new SclDownloadImageModel(this);
			mDownloadImageModel.setSavePath(getIconsPath());
			mDownloadImageModel.start();
		}
		return mDownloadImageModel;
	}

	/** The hotel API client. */
	public ClientModel getClientModel() {
		return mClientModel;
	}

	/** The hotel queries (background tasks over the ClientModel). */
	public QueryModel getQueryModel() {
		return mQueryModel;
	}

	public BMapManager getBMapManager() {
		return mBMapManager;
	}

	public LocationClient getLocationClient() {
		return mLocationClient;
	}

	/** Latitude of the last fix the location client reported (0 before the first). */
	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** City of the last fix that had one, or null. */
	public String getCityLocation() {
		return mCityLocation;
	}

	public IWXAPI getWXapi() {
		return mWXapi;
	}

	/** The screens that added themselves. */
	public List<Activity> getActivityList() {
		return mActivityList;
	}

	/** Finishes every listed screen that is not of the given class, and drops it from the list. */
	public void closeAllActivityExcept(Class<?> keep) {
		// The loop runs over a copy because it removes from mActivityList. Removing from the list
		// being iterated would throw ConcurrentModificationException.
		for (Activity a : new ArrayList<Activity>(mActivityList)) {
			// A null keep finishes every listed screen. isInstance also spares subclasses of keep.
			if (keep == null || !keep.isInstance(a)) {
				a.finish();
				mActivityList.remove(a);
			}
		}
	}
}
