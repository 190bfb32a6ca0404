/*
 * Shows hotels as markers on a Baidu map and lets the user pick a new search point by
 * long-pressing the map or, in the nearby mode, by asking for the device position. The intent
 * supplies the first hotel list, the filter, the city, an optional caller position and a mode
 * string that decides which query runs and which analytics events fire. A long press turns the
 * touched pixel into a coordinate, and the reverse-geocode answer writes it into the shared
 * HotelFilter. That answer then starts either a location query or a landmark query through
 * QueryModel. Both query listeners store the returned list and count, redraw the markers and set
 * the load-more button's state, and back navigation returns the latest list to the caller.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;
import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.bean.HotelSort;
import com.quavitia.dalritec.hotel.bean.client.BaseQueryResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelWithLocatinResult;
import com.quavitia.dalritec.hotel.bean.ditu.AdressMapOverlay;
import com.quavitia.dalritec.hotel.bean.ditu.CoordTransformHelper;
import com.quavitia.dalritec.hotel.bean.ditu.MyMapFlagOverlay;
import com.quavitia.dalritec.hotel.bean.ditu.OverLayPoi;
import com.quavitia.dalritec.hotel.bean.query.HotelQueryParam;
import com.quavitia.dalritec.hotel.bean.query.HotelQueryWithLocationParam;
import com.quavitia.dalritec.hotel.bean.query.QueryListener;
import com.quavitia.dalritec.hotel.custom.CustomToast;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.dialog.LoadToast;
import com.quavitia.dalritec.hotel.model.QueryModel;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the map's touch listener and as the click listener for the load-more, filter and
 * my-location views; the header buttons use a separate listener.
 */
public class ShowMapActivity extends MapActivity implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Keys for intent extras: HOTLE_LIST and TITEL_NAME are read on start, and the LOCATION ones
	 * are written into the result intent by returnList.
	 */
	public static final String HOTLE_LIST = "hotle_list";
	public static final String TITEL_NAME = "titel_name";
	public static final String LOCATION_LIST = "location_list";
	public static final String LOCATION_ZOOM = "location_zoom";
	public static final String LOCATION_CITY = "location_city";
	/**
	 * Result code set by returnList when a list is handed back; MAP_REQUEST_CODE tags the filter
	 * screen launch so onActivityResult can recognise its answer.
	 */
	public static final int LOCATION_RESULT_CODE = 3334;
	public static final int MAP_REQUEST_CODE = 5000;

	/**
	 * Boolean extra set to true when the filter screen is opened from this map.
	 */
	public static final String IS_FROM_MAP = "is_from_map";
	private MapView mBaiduMap;
	private MapController mMapController;
	private BMapManager mBMapManager;
	/**
	 * Default zoom, used for multi-hotel lists outside nearby mode and as the starting level when
	 * searching for a best-fit zoom.
	 */
	private int INIT_ZOOM = 13;
	private int mZoom = INIT_ZOOM;
	private List<Hotel> hotelList;
	private Drawable mMarker;
	private int mScreenWidth;
	private int mScreenHeight;
	private Projection mProjection;
	private Drawable drawableLoc;

	private String address;
	private Drawable locationDraw;
	private String mLocationCity;

	private TextView mTvTitle;
	private String mTitleName;

	private RelativeLayout mLoadMore;
	private ImageView mMoreFilter;
	private LoadToast mLoadToast;
	private Handler mHandler;

	/**
	 * Pixel position of the last ACTION_DOWN, compared during ACTION_MOVE to tell a drag from a
	 * long press.
	 */
	private int[] mMoveOldPoint;
	/**
	 * Pending long-press timer; null when no press is being timed.
	 */
	private Timer timer;
	private MyMapFlagOverlay overlay;
	private AdressMapOverlay mAdressOverlay;

	/**
	 * Caller-supplied or device position; while it is set with non-zero coordinates, the
	 * my-location button reuses it.
	 */
	private GeoPoint mStartPoint;
	private MKSearch mMKSearch;
	private double mCurrentLatitude;
	private double mCurrentLongitude;
	private LocationClient mLocationClient;
	/**
	 * Fix handed from mLocationListener to the my-location click; cleared once used, so the next
	 * click without a stored position requests a new one.
	 */
	private BDLocation mLocation;
	private HotelSort mHotelSort;
	private QueryModel mQueryModel;
	private HotelFilter mHotelFilter;
	private TheApplication mApplication;
	private ArrayList<Hotel> mLocationList;
	/**
	 * Zoom returned by the latest query, sent back with the list in returnList.
	 */
	private int mLocationZoom;
	private Vibrator mVibrator;
	/**
	 * Total counts from the location query and the landmark query; requestTimes and the load-more
	 * click compare them with 15.
	 */
	private int mLocationCount;
	/**
	 * Mode from the flag_page extra: "hotel_around" enables the my-location button and the
	 * location query, and "hotel_list" enables the landmark query; any other value runs neither.
	 */
	private String mFlag;
	private int mClkCount;

	/**
	 * Of these search callbacks only the reverse-geocode answer does anything; it is requested by
	 * a long press on the map.
	 */
	private MKSearchListener mMKSearchListener = new MKSearchListener() {

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Coordinates arrive as integer micro-degrees, so 39915000 becomes 39.915; a zero
			// latitude or longitude is treated as no answer, and nothing changes.
			if (res != null) {
				double mLatitude = (double) res.geoPt.getLatitudeE6() / 1e6;
				double mLongitude = (double) res.geoPt.getLongitudeE6() / 1e6;
				if (mLatitude != 0 && mLongitude != 0) {
					// The filter stores coordinates as strings, and both query builders read them
					// back from here.
					mHotelFilter.setLatitude("" + mLatitude);
					mHotelFilter.setLongitude("" + mLongitude);
					address = res.strAddr.toString();
					mLocationCity = Tools.getCityString(res.addressComponents.city);
					if (!SclTools.isEmpty(mLocationCity)) {
						mTvTitle.setText(mLocationCity + "酒店");
					}
					// This local shadows the mStartPoint field, so the field keeps the caller or
					// device position.
					GeoPoint mStartPoint = new GeoPoint(
							(int) ((mLatitude) * 1E6),
							(int) ((mLongitude) * 1E6));
					// The long press cleared every overlay before asking for this address, so the
					// map now shows this marker and, once the query answers, the hotels.
					mAdressOverlay = new AdressMapOverlay(mApplication,
							mBaiduMap, mStartPoint, drawableLoc, address);
					mBaiduMap.getOverlays().add(mAdressOverlay);
					// The mode picks which query runs; both pass append false.
					if (!SclTools.isEmpty(mFlag)
							&& mFlag.equals("hotel_around")) {
						query(false);
					}else if (!SclTools.isEmpty(mFlag) && mFlag.equals("hotel_list")) {
						queryWithCLK(false);
					}
				}
			}
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

	};
	/**
	 * Takes the one fix that the my-location button waits for, and goes on with that button.
	 */
	private BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Unregistering first stops a later fix from re-entering the click; calling onClick
			// with mLocation now set reaches the branch that uses the fix.
			mLocationClient.unRegisterLocationListener(this);
			if (location != null) {
				mLocation = location;
				onClick(findViewById(R.id.current_location));
			}
		}

		@Override
		public void onReceivePoi(BDLocation poi) {

		}
	};
	/**
	 * Handles the location query started by query(); the result is cast to
	 * QueryHotelWithLocatinResult, so the model must deliver that type to this listener.
	 */
	private QueryListener mQueryListener = new QueryListener() {

		@Override
		public void onQueryStart() {
			mLoadToast.show();
		}

		@Override
		public void onQueryEnd(BaseQueryResult result) {
			cancelDialog();
			if (result != null) {
				QueryHotelWithLocatinResult mQueryHotelWithLocatinResult = (QueryHotelWithLocatinResult) result;
				if (mQueryHotelWithLocatinResult != null) {
					// Zoom, list and total are kept for returnList and requestTimes before the
					// markers are drawn.
					mLocationZoom = mQueryHotelWithLocatinResult.getZoom();
					mLocationList = mQueryHotelWithLocatinResult.getHotelList();
					mLocationCount = mQueryHotelWithLocatinResult.getAllCount();
					setMapOverlay(mLocationList);
					// On this path requestTimes reads mLocationCount until QueryModel has counted
					// three requests.
					requestTimes("location");
				}
			}
		}

		@Override
		public void onQueryError(String code) {
			cancelDialog();
		}

		@Override
		public void onQueryCanceled() {
			cancelDialog();
		}
	};

	/**
	 * Handles the landmark query started by queryWithCLK().
	 */
	private QueryListener mQueryHotelListener = new QueryListener() {

		@Override
		public void onQueryStart() {
			mLoadToast.show();
		}

		@Override
		public void onQueryError(String code) {
			cancelDialog();
		}

		@Override
		public void onQueryEnd(BaseQueryResult result) {
			cancelDialog();
			if (result != null) {
				QueryHotelResult mQueryHotelResult = (QueryHotelResult) result;
				if (mQueryHotelResult != null) {
					// 查询无结果
					if (mQueryHotelResult.getApiCode().equals("10001")) {
						// On this code only a toast is shown; the stored list, count and overlays
						// stay as they were.
						CustomToast.show(ShowMapActivity.this,"所选位置周边没有酒店！");
					}else {
						mLocationZoom = mQueryHotelResult.getZoom();
						mLocationList = (ArrayList<Hotel>) mQueryHotelResult.getHotels();
						mClkCount = mQueryHotelResult.getAllCount();
						setMapOverlay(mLocationList);
						// With "clk" requestTimes reads mClkCount whatever the request count.
						requestTimes("clk");
					}
				}
			}
		}

		@Override
		public void onQueryCanceled() {
			cancelDialog();
		}
	};

	/**
	 * Order matters: initMapData creates the mBaiduMap that initData uses, initData sets the mFlag
	 * and mMoreFilter that initUI and setMapOverlay need, and the intent's hotel list is drawn
	 * last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_show_map_activity);
		initMapData();
		initData();
		initUI();
		setMapOverlay(hotelList);

		// The entry event is logged only in list mode.
		if (!SclTools.isEmpty(mFlag) && mFlag.equals("hotel_list")) {
			if (Tools.UMENG) {
				MobclickAgent.onEvent(ShowMapActivity.this,"RESULT-MAP-IN");
			}
		}
	}

	/**
	 * Sets up application helpers, the map manager, the search and the map view; it must run after
	 * setContentView because it looks up views.
	 */
	private void initMapData() {
		mApplication = (TheApplication) getApplication();
		mLocationClient = mApplication.getLocationClient();
		mHandler = new Handler();
		mLoadToast = new LoadToast(this);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mMoveOldPoint = new int[] { 0, 0 };
		mHotelSort = new HotelSort();
		List<Activity> mListActivity = mApplication.getActivityList();
		// The activity joins the application's activity list unless its class is
		// QueryHotelActivity.
		if (!getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivity.add(this);
		}
		// init mBaiduMap activity
		mBMapManager = new BMapManager(this);
		mBMapManager.init("YOUR_BAIDU_MAP_KEY", null);
		// The manager is initialised and started before initMapActivity and before the MapView is
		// looked up; MKSearch reports to mMKSearchListener through it.
		mBMapManager.start();
		super.initMapActivity(mBMapManager);
		// init MKSearch
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapManager, mMKSearchListener);
		mQueryModel = mApplication.getQueryModel();
		mBaiduMap = (MapView) findViewById(R.id.MapViewMap);
		mBaiduMap.setBuiltInZoomControls(true);
		mBaiduMap.setDrawOverlayWhenZooming(true);
		mBaiduMap.invalidate();
		drawableLoc = getResources().getDrawable(R.drawable.hotel_dot);
		mMapController = mBaiduMap.getController();
		// The projection is taken once here and reused for every pixel and coordinate conversion.
		mProjection = mBaiduMap.getProjection();
		mScreenWidth = Tools.getScreenWidth(ShowMapActivity.this);
		mScreenHeight = Tools.getScreenHeight(ShowMapActivity.this);
	}

	private void initData() {
		hotelList = getIntent().getParcelableArrayListExtra(HOTLE_LIST);
		mHotelFilter = getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
		mLocationCity = getIntent().getStringExtra(QueryHotelActivity.CHECKIN_CITY);
		mTitleName = getIntent().getStringExtra(TITEL_NAME);
		mFlag = getIntent().getStringExtra("flag_page");
		mMoreFilter = (ImageView) findViewById(R.id.filter_more_iamge);

		findViewById(R.id.show_alert_message).setVisibility(View.VISIBLE);
		locationDraw = getResources().getDrawable(R.drawable.hotel_dot_hot);
		mBaiduMap.setOnTouchListener(ShowMapActivity.this);
		mMarker = getResources().getDrawable(R.drawable.hotel_tip_pao);
		// The marker drawable gets its intrinsic size as bounds before MyMapFlagOverlay receives
		// it.
		mMarker.setBounds(0, 0, mMarker.getIntrinsicWidth(),
				mMarker.getIntrinsicHeight());
		// Missing extras default to 0, which the check below treats as no position, so a caller
		// position at exactly zero latitude or longitude is ignored too.
		mCurrentLatitude = getIntent().getDoubleExtra("latitude_location", 0);
		mCurrentLongitude = getIntent().getDoubleExtra("longitude_location", 0);

		if (mCurrentLatitude != 0 && mCurrentLongitude != 0) {
			mStartPoint = new GeoPoint((int) ((mCurrentLatitude) * 1E6),
					(int) ((mCurrentLongitude) * 1E6));
			mBaiduMap.getOverlays().add(
					new OverLayPoi(mBaiduMap, locationDraw, ShowMapActivity.this, mStartPoint, null, null));
		}
	}

	/**
	 * Shows the my-location button only in hotel_around mode; the other views are wired in every
	 * mode.
	 */
	private void initUI() {
		if (!SclTools.isEmpty(mFlag) && mFlag.equals("hotel_around")) {
			findViewById(R.id.current_location).setVisibility(View.VISIBLE);
			findViewById(R.id.current_location).setOnClickListener(ShowMapActivity.this);
		}
		mLoadMore = (RelativeLayout) findViewById(R.id.load_more_layout);
		mLoadMore.setOnClickListener(ShowMapActivity.this);
		findViewById(R.id.filter_more_layout).setOnClickListener(ShowMapActivity.this);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		mTvTitle.setText(mTitleName);
		findViewById(R.id.return_button).setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.hotel_button_return));
		findViewById(R.id.left_button).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.hotel_button_edit_list));
		findViewById(R.id.right_button).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.hotel_button_telphone));
		// The three header buttons share returnClickListener, which tells them apart by id.
		findViewById(R.id.return_button).setOnClickListener(returnClickListener);
		findViewById(R.id.left_button).setOnClickListener(returnClickListener);
		findViewById(R.id.right_button).setOnClickListener(returnClickListener);
	}

	/**
	 * Draws the hotels as one MyMapFlagOverlay added on top of the existing overlays, so callers
	 * that want a clean map clear it first. With two or more hotels the map is zoomed (16 in
	 * hotel_around, 13 otherwise) and moved to the first hotel; a single hotel is drawn without
	 * moving the map, and null or empty draws nothing. The filter icon is refreshed in every case.
	 */
	private void setMapOverlay(List<Hotel> mHotels) {
		if (mHotels != null && mHotels.size() > 0) {
			if (mHotels != null && mHotels.size() > 1) {
				if (!SclTools.isEmpty(mFlag) && mFlag.equals("hotel_around")) {
					mMapController.setZoom(16);
				}else {
					mMapController.setZoom(INIT_ZOOM);
				}
				
				// Example: mLa 31.25 becomes 31250000 micro-degrees for the GeoPoint.
				mMapController.animateTo(new GeoPoint((int) (mHotels.get(0).mLa * 1e6), (int) (mHotels.get(0).mLo * 1e6)));
			}
			if (mHotels != null && mHotels.size() > 0) {
				overlay = new MyMapFlagOverlay(mApplication, ShowMapActivity.this, mBaiduMap, mMarker, mHotels, mHotelFilter);
				mBaiduMap.getOverlays().add(overlay);
			}
		}
		
		setFilterIcon();
	}

	/**
	 * Looks for the largest zoom, from 13 downward, at which the four extreme hotels fit in a w by
	 * h pixel box; with trans each coordinate goes through CoordTransformHelper first. When all
	 * four extremes share one coordinate, the map centers there at zoom 13. A null or empty list
	 * changes nothing.
	 */
	private void setBestZoomByItems(List<Hotel> itemList, int w, int h,
			boolean trans) {
		if (itemList == null) {
			return;
		}
		Hotel[] is = setHotel(itemList);
		if (is != null && is.length == 4 && is[0] != null && is[1] != null
				&& is[2] != null && is[3] != null) {
			if (is[0].mLa == is[1].mLa && is[0].mLa == is[2].mLa
					&& is[0].mLa == is[3].mLa && is[0].mLo == is[1].mLo
					&& is[0].mLo == is[2].mLo && is[0].mLo == is[3].mLo) {
				setPointToMap(itemList.get(0).mLa, itemList.get(0).mLo, trans);
				setZoom(INIT_ZOOM);
				return;
			}
			double[] ll0, ll1, ll2, ds;
			// Each pass sets the zoom and reprojects the points; the loop stops at the first level
			// whose north-south span is under h and whose west-east span is under w, or ends after
			// zoom 1.
			for (int i = INIT_ZOOM; i > 0; i--) {
				setZoom(i);
				// 根据 itemList 里四个点计算缩放级别
				if (trans) {
					ll0 = CoordTransformHelper.transCoordinate(is[0].mLa,
							is[0].mLo);
				} else {
					ll0 = new double[] { is[0].mLa, is[0].mLo };
				}
				if (trans) {
					ll1 = CoordTransformHelper.transCoordinate(is[1].mLa,
							is[1].mLo);
				} else {
					ll1 = new double[] { is[1].mLa, is[1].mLo };
				}
				if (trans) {
					ll2 = CoordTransformHelper.transCoordinate(is[2].mLa,
							is[2].mLo);
				} else {
					ll2 = new double[] { is[2].mLa, is[2].mLo };
				}
				if (trans) {
					ds = CoordTransformHelper.transCoordinate(is[3].mLa,
							is[3].mLo);
				} else {
					ds = new double[] { is[3].mLa, is[3].mLo };
				}
				Point pt = mProjection.toPixels(new GeoPoint(
						(int) (ll0[0] * 1e6), (int) (ll0[1] * 1e6)), null);
				Point pb = mProjection.toPixels(new GeoPoint(
						(int) (ll1[0] * 1e6), (int) (ll1[1] * 1e6)), null);
				Point pl = mProjection.toPixels(new GeoPoint(
						(int) (ll2[0] * 1e6), (int) (ll2[1] * 1e6)), null);
				Point pr = mProjection.toPixels(new GeoPoint(
						(int) (ds[0] * 1e6), (int) (ds[1] * 1e6)), null);
				// Example: with w 480 and h 800, spans of 300 by 900 pixels fail and the next
				// lower zoom is tried.
				if (Math.abs(pt.y - pb.y) < h && Math.abs(pl.x - pr.x) < w) {
					break;
				}
			}
		}
	}

	// 找出最北、最南、最西、最东的酒店
	private Hotel[] setHotel(List<Hotel> itemList) {
		// Returns the hotels as north, south, west, east, found by projecting each hotel to screen
		// pixels at zoom 9, which it sets first as a side effect; a null or empty list gives null.
		Hotel[] hotels = null;
		if (itemList != null && itemList.size() > 0) {
			setZoom(9);
			hotels = new Hotel[4];
			int minX, maxX, minY, maxY;
			int maxLaIndex = 0, maxLoIndex = 0;
			int minLaIndex = 0, minLoIndex = 0;
			Hotel it = itemList.get(0);
			Point p = mProjection.toPixels(new GeoPoint(
					(int) (it.mLa * 1e6), (int) (it.mLo * 1e6)), null);
			minX = maxX = p.x;
			minY = maxY = p.y;
			// Screen y grows downward, so the smallest y is the northernmost hotel (maxLaIndex)
			// and the largest y the southernmost. Strict comparisons keep the earlier hotel on
			// ties. Example: ys 200, 120, 340 give north index 1 and south index 2.
			for (int i = 0; i < itemList.size(); i++) {
				Hotel it1 = itemList.get(i);
				p = mProjection.toPixels(new GeoPoint((int) (it1.mLa * 1e6),
						(int) (it1.mLo * 1e6)), null);
				if (maxX < p.x) {
					maxX = p.x;
					maxLoIndex = i;
				}
				if (maxY < p.y) {
					maxY = p.y;
					minLaIndex = i;
				}
				if (minX > p.x) {
					minX = p.x;
					minLoIndex = i;
				}
				if (minY > p.y) {
					minY = p.y;
					maxLaIndex = i;
				}
			}
			hotels[0] = itemList.get(maxLaIndex);
			hotels[1] = itemList.get(minLaIndex);
			hotels[2] = itemList.get(minLoIndex);
			hotels[3] = itemList.get(maxLoIndex);
		}
		return hotels;
	}

	/**
	 * Records the level in mZoom and applies it only when the controller exists.
	 */
	private void setZoom(int initZoom) {
		mZoom = initZoom;
		if (mMapController != null) {
			mMapController.setZoom(mZoom);
		}
	}

	public void setPointToMap(GeoPoint point) {
		if (point != null) {
			mMapController.animateTo(point);
		}
	}

	/**
	 * Converts micro-degrees back to degrees and reuses the double overload.
	 */
	public void setPointToMap(GeoPoint point, boolean isgps) {
		if (point != null) {
			setPointToMap((double) point.getLatitudeE6() / 1e6,
					(double) point.getLongitudeE6() / 1e6, isgps);
		}
	}

	/**
	 * With trans the coordinate goes through CoordTransformHelper before the map centers on it;
	 * without trans it is used as given.
	 */
	public void setPointToMap(double la, double lo, boolean trans /* like gps */) {
		double[] ds;
		if (trans) {
			ds = CoordTransformHelper.transCoordinate(la, lo);
		} else {
			ds = new double[] { la, lo };
		}
		mMapController.animateTo(new GeoPoint((int) (ds[0] * 1e6),
				(int) (ds[1] * 1e6)));
	}

	/**
	 * Takes micro-degree ints and moves the map only when both are positive, so zero or negative
	 * input is ignored; isgps picks WGS84 or GCJ as the source system before bundleDecode.
	 */
	public void setPointToMap(int la, int lo, boolean isgps/* like gps */) {
		if (la > 0 && lo > 0) {
			GeoPoint point = CoordinateConvert
					.bundleDecode(isgps ? CoordinateConvert
							.fromWgs84ToBaidu(new GeoPoint(la, lo))
							: CoordinateConvert.fromGcjToBaidu(new GeoPoint(
									la, lo)));
			mMapController.animateTo(point);
		}
	}

	/**
	 * The manager made in onCreate is reused; start is called again because onPause stopped it,
	 * and the map activity is set up with it once more.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Tools.UMENG) {
			MobclickAgent.onResume(this);
		}
		// init mBaiduMap activity
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(ShowMapActivity.this);
			mBMapManager.init("YOUR_BAIDU_MAP_KEY", null);
		}
		mBMapManager.start();
		super.initMapActivity(mBMapManager);
		mLoadToast.onResume();
	}

	/**
	 * Stops a running location query, the map manager and the loading toast while the screen is
	 * hidden.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (Tools.UMENG) {
			MobclickAgent.onPause(this);
		}
		mQueryModel.stopQueryWithLocation();
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		cancelDialog();
		mLoadToast.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fix still awaited for the my-location button has no screen left to show it.
		mLocationClient.unRegisterLocationListener(mLocationListener);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Turns a one-second press, without a drag of more than 10 pixels, into a reverse geocode of
	 * the pressed point. Returning false leaves every event to the map for panning and zooming.
	 */
	@Override
	public boolean onTouch(View V, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			mMoveOldPoint[0] = x;
			mMoveOldPoint[1] = y;
			timer = new Timer();
			// The TimerTask runs on the timer thread, so onLongClicked posts the vibration, and
			// this block posts the overlay clearing, projection and search back through mHandler.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					onLongClicked();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							clearMapOverlay();
							// x and y are the press position captured at ACTION_DOWN, not where
							// the finger is when the timer fires.
							GeoPoint mGeoPointLongTouch = mProjection.fromPixels(x, y);
							if (mGeoPointLongTouch != null) {
								mMKSearch.reverseGeocode(mGeoPointLongTouch);
							}
							if (Tools.UMENG) {
								MobclickAgent.onEvent(ShowMapActivity.this, "NEARBY-LONGPRESS");
							}
						}
					});
				}
			}, 1000);
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting the finger before one second cancels the pending long press.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Distance is summed per axis: moving 6 px across and 5 px down gives 11 and cancels
			// the long press, while 4 and 5 gives 9 and keeps it.
			if (Math.abs((int) event.getX() - mMoveOldPoint[0]) + Math.abs((int) event.getY() - mMoveOldPoint[1]) > 10) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Removes every overlay, including the caller or device marker, and closes the popups of the
	 * hotel and address overlays before dropping them.
	 */
	private void clearMapOverlay() {
		mBaiduMap.getOverlays().clear();
		if (overlay != null) {
			overlay.removePopView();
			mBaiduMap.getOverlays().remove(overlay);
			overlay = null;
		}
		if (mAdressOverlay != null) {
			mAdressOverlay.removePop();
			mBaiduMap.getOverlays().remove(mAdressOverlay);
			mAdressOverlay = null;
		}
	}

	/**
	 * Runs on the timer thread. In hotel_list mode the filter is reset here, before the reverse
	 * geocode is even requested, so the landmark query built afterwards starts from the reduced
	 * filter.
	 */
	private void onLongClicked() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mVibrator != null) {
					mVibrator.vibrate((long) 30);
				}
			}
		});

		if (!SclTools.isEmpty(mFlag) && mFlag.equals("hotel_around")) {
			if (Tools.UMENG) {
				MobclickAgent.onEvent(ShowMapActivity.this, "NEARBY-MAP-LONGPRESS");
			}
		}else if (!SclTools.isEmpty(mFlag) && mFlag.equals("hotel_list")) {
			if (Tools.UMENG) {
				MobclickAgent.onEvent(ShowMapActivity.this, "RESULT-MAP-LONGPRESS");
			}
			mHotelFilter.clearExceptTime();//除了入离时间，其他全部清理
		}
	}

	/**
	 * Builds a landmark hotel query around the filter's coordinates and sends it through
	 * QueryModel; results reach mQueryHotelListener through mHandler. append is true only from the
	 * load-more button. The landmark label is written into the filter itself, so it stays set
	 * after the query.
	 */
	private void queryWithCLK(boolean append) {
		mHotelFilter.setLandmrak("标记位置");
		HotelQueryParam param = new HotelQueryParam(this);
		param.mAppend = append;
		param.mCity = mLocationCity;
		param.mLa = mHotelFilter.getLatitude();
		param.mLo = mHotelFilter.getLongitude();
		param.mLandmark = mHotelFilter.getLandmrak();
		param.mKey = mHotelFilter.getKey();
		param.brandId = mHotelFilter.getBrandId();
		param.mCheckinTime = mHotelFilter.getCheckInTime();
		param.mCheckoutTime = mHotelFilter.getCheckOutTime();
		param.mGrade = mHotelFilter.getGrade();
		param.mOrder = mHotelSort.getType();
		param.mHotelType = mHotelFilter.getHoteltype();
		param.mPrice = mHotelFilter.getPrice();
		param.mServings = mHotelFilter.getServings();
		param.location = mHotelFilter.getLocaton();
		param.region = mHotelFilter.getRegion();
		param.mZoom = mHotelFilter.getZoom();
		param.mHandler = mHandler;
		param.mQueryListener = mQueryHotelListener;
		mQueryModel.queryHotel(param);
	}

	/**
	 * Builds a location query from the filter's coordinates, dates, brand, grade, type and price
	 * plus the current sort, and sends it through QueryModel; results reach mQueryListener. append
	 * is true only from the load-more button.
	 */
	private void query(boolean append) {
		HotelQueryWithLocationParam param = new HotelQueryWithLocationParam(
				ShowMapActivity.this);
		param.mAppend = append;
		param.mLa = mHotelFilter.getLatitude();
		param.mLo = mHotelFilter.getLongitude();
		param.mCheckinTime = mHotelFilter.getCheckInTime();
		param.mCheckoutTime = mHotelFilter.getCheckOutTime();
		param.brandId = mHotelFilter.getBrandId();
		param.mGrade = mHotelFilter.getGrade();
		param.mOrder = mHotelSort.getType();
		param.mHotelType = mHotelFilter.getHoteltype();
		param.mPrice = mHotelFilter.getPrice();
		param.mBta = 1;
		param.mHandler = mHandler;
		param.mQueryListener = mQueryListener;
		mQueryModel.queryHotelWithLocation(param);
	}

	private void cancelDialog() {
		mLoadToast.cancel();
	}

	/**
	 * Makes the load-more button clickable when the relevant total is 15 or more, and greys it out
	 * otherwise. The clk path, and any path once QueryModel has counted three or more requests,
	 * reads mClkCount, while earlier location results read mLocationCount. Example: a first
	 * location result with mLocationCount 20 enables the button.
	 */
	protected void requestTimes(String string) {
		if ((mQueryModel != null && mQueryModel.getRequestTimes() >= 3)|| string.equals("clk")) {
			if (mClkCount >= 15) {
				mLoadMore.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.hotel_btn_list));
				mLoadMore.setClickable(true);
			} else {
				mLoadMore.setBackgroundColor(0xFFCFCFCF);
				mLoadMore.setClickable(false);
			}
		} else {
			if (mLocationCount >= 15) {
				mLoadMore.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.hotel_btn_list));
				mLoadMore.setClickable(true);
			} else {
				mLoadMore.setBackgroundColor(0xFFCFCFCF);
				mLoadMore.setClickable(false);
			}
		}

	}

	/**
	 * Back hands the latest list to returnList before the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnList();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hands back the last query's list, zoom, city and filter under LOCATION_RESULT_CODE; when no
	 * query has produced hotels, it finishes without setting a result here.
	 */
	private void returnList() {
		Intent mIntent;
		if (mLocationList != null && mLocationList.size() > 0) {
			mIntent = new Intent(ShowMapActivity.this,AroundHotelActivity.class);
			mIntent.putExtra(LOCATION_LIST, mLocationList);
			mIntent.putExtra(LOCATION_ZOOM, mLocationZoom);
			mIntent.putExtra(LOCATION_CITY, mLocationCity);
			mIntent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			setResult(LOCATION_RESULT_CODE, mIntent);
		}
		finish();
	}

	/**
	 * Return and list buttons both leave through returnList, and the list button also logs an
	 * event; the phone button dials the stored default number only when there is one.
	 */
	private View.OnClickListener returnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_button:// 返回
				returnList();
				break;
			case R.id.left_button:// 返回列表
				if (Tools.UMENG) {
					MobclickAgent.onEvent(ShowMapActivity.this,
							"RESULT-LIST");
				}
				returnList();
				break;
			case R.id.right_button:// 电话
				String number = Sp.getDefaultTel();
				if (!SclTools.isEmpty(number)) {
					CallTelNumber callTelNumber = new CallTelNumber(
							ShowMapActivity.this, mHandler);
					callTelNumber.callTel(number);
					if (Tools.UMENG) {
						MobclickAgent.onEvent(ShowMapActivity.this,
								"RESULT-MAP-CALL");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_more_layout:
			// 超过三次请求不再请求服务器数据
			if (mQueryModel != null && mQueryModel.getRequestTimes() >= 0 && mQueryModel.getRequestTimes() < 3) {
				// In each mode a further page is requested only when the total exceeds 15; the
				// analytics event is logged even if no request is made.
				if (!SclTools.isEmpty(mFlag) && mFlag.equals("hotel_around")) {
					if (mLocationCount > 15) {
						query(true);
					}
				}else if (!SclTools.isEmpty(mFlag) && mFlag.equals("hotel_list")) {
					if (mClkCount > 15) {
						queryWithCLK(true);
					}
				}
				if (Tools.UMENG) {
					MobclickAgent.onEvent(ShowMapActivity.this,
							"RESULT-MAP-MORE");
				}
			}
			break;
		case R.id.filter_more_layout:
			// 更多条件
			if (!SclTools.isEmpty(mHotelFilter.getAreaNameValue()) && mHotelFilter.getAreaNameValue().equals("标记位置")) {
				mHotelFilter.setAreaNameValue("不限");
			}
			Intent keyIntent = new Intent(ShowMapActivity.this,SiftListAndAroundActivty.class);
			keyIntent.putExtra("flag_page", "hotel_around");
			keyIntent.putExtra("checkin_city", mLocationCity);
			keyIntent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			keyIntent.putExtra(IS_FROM_MAP, true);
			startActivityForResult(keyIntent, MAP_REQUEST_CODE);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(ShowMapActivity.this,
						"RESULT-MAP-SELECT-IN");
			}
			break;
		case R.id.current_location:// 我的位置
			// If the caller supplied a position, it is reused along with the caller's city.
			// Otherwise the location client is started, and the marker and the hotel query wait
			// for the fix that mLocationListener receives; the city is the application's.
			if (mCurrentLatitude != 0 && mCurrentLongitude != 0 && mStartPoint != null) {
				mLocationCity = getIntent().getStringExtra(QueryHotelActivity.CHECKIN_CITY);
			} else if (mLocation == null) {
				Tools.setLocationOption(mLocationClient, false, 800);
				mLocationClient.registerLocationListener(mLocationListener);
				mLocationClient.start();
				break;
			} else {
				// Once this branch has run, mCurrentLatitude and mStartPoint are set, so later
				// clicks take the first branch and reuse this fix with the intent's city.
				mCurrentLatitude = mLocation.getLatitude();
				mCurrentLongitude = mLocation.getLongitude();
				mLocationCity = mApplication.getCityLocation();
				mLocation = null;
			}
			// Shared tail: the position goes into the filter as strings, every overlay is cleared,
			// the position marker is redrawn and centered, and a location query runs with append
			// false.
			mHotelFilter.setLatitude("" + mCurrentLatitude);
			mHotelFilter.setLongitude("" + mCurrentLongitude);
			mStartPoint = new GeoPoint((int) ((mCurrentLatitude) * 1E6),(int) ((mCurrentLongitude) * 1E6));
			clearMapOverlay();
			mBaiduMap.getOverlays().add(new OverLayPoi(mBaiduMap, locationDraw,ShowMapActivity.this, mStartPoint, null, null));
			mBaiduMap.getController().animateTo(mStartPoint);
			query(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles only a filter-screen answer with data and result code 3000, which replaces
	 * mHotelFilter. When is_change_shaixuanbg is true the map is cleared, an address marker goes
	 * at the filter's coordinates if both are present, and the mode's query reruns; the filter
	 * icon is refreshed either way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MAP_REQUEST_CODE:
			if (data != null && resultCode == 3000) {
				mHotelFilter = data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
				boolean flag = data.getBooleanExtra("is_change_shaixuanbg", false);
				if (flag) {
					clearMapOverlay();
					if (mHotelFilter != null && !SclTools.isEmpty(mHotelFilter.getLatitude()) && !SclTools.isEmpty(mHotelFilter.getLongitude())) {
						// The coordinates are parsed from the filter's strings, so a non-numeric
						// value throws NumberFormatException; address is the last reverse-geocode
						// text and stays null if none has arrived.
						GeoPoint mPoint = new GeoPoint((int) ((Double.valueOf(mHotelFilter.getLatitude())) * 1e6), (int) ((Double.valueOf(mHotelFilter.getLongitude())) * 1e6));
						mAdressOverlay = new AdressMapOverlay(mApplication,	mBaiduMap, mPoint, drawableLoc, address);
						mBaiduMap.getOverlays().add(mAdressOverlay);
					}
					if (!SclTools.isEmpty(mFlag) && mFlag.equals("hotel_around")) {
						query(false);
					}else if (!SclTools.isEmpty(mFlag) && mFlag.equals("hotel_list")) {
						queryWithCLK(false);
					}
				}
				setFilterIcon();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the up icon when the filter has no nearby parameters and the down icon otherwise;
	 * nothing changes when the filter is null.
	 */
	private void setFilterIcon() {
		if (mHotelFilter != null) {
			if (!mHotelFilter.isHasParamAround()) {
				mMoreFilter.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_filter_more_icon_up));
			} else {
				mMoreFilter.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_filter_more_icon_down));
			}
		}
	}

}
