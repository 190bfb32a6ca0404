/*
 * Lists hotels around a location and lets the user re-sort, re-filter, change dates or switch to a
 * map, with each change issuing a new server query. onCreate reads the dates, coordinates and city
 * from the intent into a HotelFilter, falling back to the location the application holds, then
 * builds the views and runs the first query. query copies the filter and the HotelSort into a
 * HotelQueryWithLocationParam for the shared QueryModel, and mQueryListener turns the reply into
 * either the list or the no-hotel layout, manages the load-more footer and pull-to-refresh, and
 * queues icon downloads. Calendar, filter and map screens hand back a HotelFilter through
 * onActivityResult. A receiver registered between onResume and onPause refreshes rows when icon
 * downloads finish.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.quavitia.dalritec.hotel.activity.result.QueryHotelDetailsActivity;
import com.quavitia.dalritec.hotel.activity.result.QueryHotelListResultActivity;
import com.quavitia.dalritec.hotel.adapter.HotelListAdapter;
import com.quavitia.dalritec.hotel.adapter.KilometerAdapter;
import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.bean.HotelSort;
import com.quavitia.dalritec.hotel.bean.KiloMeter;
import com.quavitia.dalritec.hotel.bean.client.BaseQueryResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelWithLocatinResult;
import com.quavitia.dalritec.hotel.bean.query.HotelQueryWithLocationParam;
import com.quavitia.dalritec.hotel.bean.query.QueryListener;
import com.quavitia.dalritec.hotel.calendar.SclCalendarActivity;
import com.quavitia.dalritec.hotel.custom.CustomToast;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.dialog.LoadingDialog;
import com.quavitia.dalritec.hotel.model.QueryModel;
import com.quavitia.dalritec.hotel.pulltorefresh.PullToRefreshBase;
import com.quavitia.dalritec.hotel.pulltorefresh.PullToRefreshListView;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.image.SclDownloadImageModel;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AroundHotelActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request codes matched in onActivityResult; each is paired there with its own expected result
	 * code (2000, 3000 and 3334).
	 */
	private static final int REQUESTCODE_CHECK_TIME = 2004;
	private static final int REQUESTCODE_AROUND = 3001;
	private static final int REQUESTCODE_LOCATION = 3333;

	/**
	 * Intent keys read in initData and sent to the map screen; FLAG_AROUND also tells the adapter
	 * and the map and filter screens which page they serve.
	 */
	public static final String FLAG_AROUND = "hotel_around";
	public static final String TIME_CHECKIN = "time_checkin";
	public static final String TIME_CHECKOUT = "time_checkout";
	public static final String LATITUDE_LOCATION = "latitude_location";
	public static final String LONGITUDE_LOCATION = "longitude_location";
	/**
	 * Passed to the adapter with every list; set true only after a praise sort and reset to false
	 * by price, distance and filter changes.
	 */
	private boolean SORT_TYPE_FLAG = false;
	/**
	 * The parent activity when the screen is hosted from the sliding menu, otherwise this
	 * activity; used as the owner of the loading dialog.
	 */
	private Context mContext;
	private TheApplication mApplication;
	private Handler mHandler;
	private LocationClient mLocationClient;

	// 初始化控件
	private Button mReturnButton, mTeleButton, mShowMap, mDistanceButton,
			mPriceButton, mPraiseButton, mCustomButton, mBListMore;
	private TextView mTitelText, mCheckInTime, mCheckOutTime, mDaysText;
	private ImageView mPriceImage, mPraiseImage, mCustomImage;
	private RelativeLayout mCalLayout, mNoLayout, mAlertDialog, mButtonLayout;
	private ScrollView mNoHotelScrollView;
	private ListView mListView, mPopListView;
	private PullToRefreshListView mPullToRefreshListView;
	private Button mCallButton;

	// 初始化PopLayout的View
	private View mVLmore;
	private KilometerAdapter mKilometerAdapter;

	private String mLocationCity;

	/**
	 * Taken from the intent or the application fallback, then copied as strings into mHotelFilter
	 * by setClickListener.
	 */
	private double mLatitude, mLongitude;

	// 初始化listview
	private ArrayList<Hotel> hotelList;
	private HotelListAdapter mHotelListAdapter;

	// 初始化model
	private QueryModel mQueryModel;
	/**
	 * Last successful reply, kept so its zoom, total count and hotels can be read in onQueryEnd.
	 */
	private QueryHotelWithLocatinResult withLocatinResult;
	private HotelFilter mHotelFilter;
	private HotelSort mHotelSort;

	/**
	 * Day names indexed by Calendar.DAY_OF_WEEK minus one in setCalMessage.
	 */
	private String[] week;

	// 初始化弹出框
	private boolean isKilometerPop = true, flagPrice = true,
			flagPraiserate = true, isFromSlidingmenu = false;

	private PopupWindow mPopView;
	private LoadingDialog mLoadingDialog;
	private CallTelNumber callTelNumber;
	private SclDownloadImageModel mSclDownloadImageModel;

	/**
	 * Total hotel count reported by the server, compared with the rows already loaded to decide
	 * whether more pages exist.
	 */
	private int mAllHotelCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_list_all);
		// Order matters: initData creates mHotelFilter before initUI reads its dates, and
		// setClickListener copies the coordinates into the filter before query(false) reads them.
		initData();
		initUI();
		initBottmoBg(mHotelFilter);
		setClickListener();
		query(false);
	}

	private void initData() {
		mApplication = (TheApplication) getApplication();
		mLocationClient = mApplication.getLocationClient();
		// Starts the shared location client with the non-relocating option; the fallback below
		// restarts it with the other option.
		Tools.setLocationOption(mLocationClient, false, 800);
		mLocationClient.start();
		mQueryModel = mApplication.getQueryModel();
		mHotelFilter = new HotelFilter();
		mHotelSort = new HotelSort();
		mHandler = new Handler();
		callTelNumber = new CallTelNumber(AroundHotelActivity.this, mHandler);
		List<Activity> mListActivty = mApplication.getActivityList();
		// Adds this activity to the application's activity list; the class-name check only leaves
		// out QueryHotelActivity.
		if (!this.getClass().getName()
				.equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
		mApplication.getClientModel().initByActivity(this);
		mSclDownloadImageModel = mApplication.getDownloadImageModel();
		week = getResources().getStringArray(R.array.week_items);

		mHotelListAdapter = new HotelListAdapter(mApplication, this,
				AroundHotelActivity.FLAG_AROUND);
		// 初始化广播接收者...
		mLoadImageReceiver = new LoadImageReceiver();
		// Nearest-first is the starting sort until the user picks another.
		mHotelSort.setType("distance_asc");
		isFromSlidingmenu = getIntent().getBooleanExtra("is_from_slidingmenu",
				false);
		mLocationCity = getIntent().getStringExtra(
				QueryHotelActivity.CHECKIN_CITY);
		// Missing extras give 0; the times are in seconds, as setCalMessage multiplies them by
		// 1000.
		long mCheckinTime = getIntent().getLongExtra(TIME_CHECKIN, 0);
		long mCheckoutTime = getIntent().getLongExtra(TIME_CHECKOUT, 0);

		mLatitude = getIntent().getDoubleExtra(LATITUDE_LOCATION, 0);
		mLongitude = getIntent().getDoubleExtra(LONGITUDE_LOCATION, 0);
		// If either coordinate is exactly 0 or the city is empty, location is restarted and the
		// coordinates and city are replaced by whatever the application currently holds.
		if (mLongitude == 0 || mLatitude == 0 || SclTools.isEmpty(mLocationCity)) {
			// 重新定位...
			Tools.setLocationOption(mLocationClient, true, 800);
			mLocationClient.start();
			mLatitude = mApplication.getLatitude();
			mLongitude = mApplication.getLongitude();
			mLocationCity = mApplication.getCityLocation();
		}

		mHotelFilter.setCheckInTime(mCheckinTime);
		mHotelFilter.setCheckOutTime(mCheckoutTime);

	}

	private void initUI() {
		// The first included header block is not used on this screen.
		View mInclude_1 = findViewById(R.id.layout_include_1);
		mInclude_1.setVisibility(View.GONE);
		mButtonLayout = ((RelativeLayout) findViewById(R.id.layout_include_bottom));
		mCalLayout = ((RelativeLayout) findViewById(R.id.change_calander_layout));
		mReturnButton = ((Button) findViewById(R.id.return_button));
		mTeleButton = ((Button) findViewById(R.id.right_button));
		mShowMap = ((Button) findViewById(R.id.left_button));

		mTitelText = ((TextView) findViewById(R.id.text_title));
		mCheckInTime = ((TextView) findViewById(R.id.calendar_checkin_text));
		mCheckOutTime = ((TextView) findViewById(R.id.calendar_checkout_text));
		mDaysText = ((TextView) findViewById(R.id.days_text));

		mPullToRefreshListView = ((PullToRefreshListView) findViewById(R.id.hotel_listview));
		// The inner ListView gets the item click listener and the load-more footer; the wrapper
		// only supplies the pull gesture.
		mListView = mPullToRefreshListView.getRefreshableView();

		mDistanceButton = ((Button) findViewById(R.id.recomment_button));
		mPriceButton = ((Button) findViewById(R.id.select_price_button));
		mPraiseButton = ((Button) findViewById(R.id.select_praise_button));
		mCustomButton = ((Button) findViewById(R.id.select_custom));

		mPriceImage = ((ImageView) findViewById(R.id.price_order_iamge));
		mPraiseImage = ((ImageView) findViewById(R.id.praise_order_iamge));
		mCustomImage = ((ImageView) findViewById(R.id.select_order_iamge));

		mAlertDialog = (RelativeLayout) findViewById(R.id.alert_delete_layout);
		// 初始化话nodatalayout
		mNoHotelScrollView = (ScrollView) findViewById(R.id.no_list_scroll);
		mNoLayout = ((RelativeLayout) findViewById(R.id.no_hotel_layout));
		// 提供电话
		mCallButton = ((Button) findViewById(R.id.call_tel_button));
		mCallButton.setOnClickListener(this);

		// 初始化listviewrelayoutview
		mVLmore = LayoutInflater.from(mApplication).inflate(
				R.layout.hotel_list_more_view, null);
		// 加载更多
		mBListMore = (Button) mVLmore.findViewById(R.id.ButtonListMore);

		// 初始化Pop的View

		View view = LayoutInflater.from(getApplication()).inflate(
				R.layout.hotel_kilometer_popwindow, null);
		mPopView = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopListView = ((ListView) view.findViewById(R.id.pop_listview));
		mKilometerAdapter = new KilometerAdapter(this);
		mPopListView.setAdapter(mKilometerAdapter);
		mPopListView.setItemsCanFocus(false);
		// Multiple-choice mode lets the adapter keep a checked state per distance row.
		mPopListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// This listener is replaced in setClickListener by popItemClickListener, so popup rows are
		// not routed to the activity's own onItemClick.
		mPopListView.setOnItemClickListener(this);
		mPopView.update();
		// 设置背景，并允许点击pop外部区域
		mPopView.setBackgroundDrawable(new BitmapDrawable());
		mPopView.setOutsideTouchable(true);
		mPopView.setFocusable(true);

		mTitelText.setText("附近酒店");
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_button_return));
		mTeleButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_button_telphone));
		mShowMap.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_button_map));

		// The filter was created in initData, so the date row is filled from the intent times
		// here.
		if (mHotelFilter != null) {
			long checkInTime = mHotelFilter.getCheckInTime();
			long checkOutTime = mHotelFilter.getCheckOutTime();
			setCalMessage(checkInTime, checkOutTime);
		}
		// Default label until a reply's zoom or a popup choice replaces it.
		mDistanceButton.setText("2公里内");
	}

	/**
	 * * 设置监听事件
	 */
	private void setClickListener() {
		mAlertDialog.setOnClickListener(this);
		mCalLayout.setOnClickListener(this);
		mReturnButton.setOnClickListener(this);
		mTeleButton.setOnClickListener(this);
		mShowMap.setOnClickListener(this);
		mDistanceButton.setOnClickListener(this);
		mPriceButton.setOnClickListener(this);
		mPraiseButton.setOnClickListener(this);
		mCustomButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		// The swipe gesture listener is attached only when the screen was not opened from the
		// sliding menu.
		if (!isFromSlidingmenu) {
			mListView.setOnTouchListener(gestureListener);
			mNoHotelScrollView.setOnTouchListener(gestureListener);
		}
		mBListMore.setOnClickListener(this);
		mPopListView.setOnItemClickListener(popItemClickListener);
		mPullToRefreshListView.setOnRefreshListener(refreshMoreListener);

		if (isFromSlidingmenu) {
			mContext = getParent();
		} else {
			mContext = this;
		}
		// The Runnable stops any location query in progress and closes this screen.
		mLoadingDialog = new LoadingDialog(mContext, getResources().getString(
				R.string.loading_data_waite), false, new Runnable() {

			@Override
			public void run() {
				if (mQueryModel != null) {
					mQueryModel.stopQueryWithLocation();
				}
				finish();
			}
		});

		// Coordinates are stored as strings, so a latitude of 30.5 is sent as "30.5".
		mHotelFilter.setLatitude("" + mLatitude);
		mHotelFilter.setLongitude("" + mLongitude);

	}

	/**
	 * Static, so it is shared by every instance in the process: the first query sends mBta 1 with
	 * no zoom and sets it to 2, and all later queries, including those from a new instance of this
	 * screen, send mBta 0 with the sort's zoom.
	 */
	private static int FIRST_ZOOM = 1;

	@Override
	protected void onResume() {
		super.onResume();
		if (Tools.UMENG) {
			MobclickAgent.onEvent(AroundHotelActivity.this, "NEARBY-IN");
		}
		if (mLoadImageReceiver != null) {
			// Listens for finished image downloads only while the screen is in the foreground;
			// onPause unregisters it.
			registerReceiver(mLoadImageReceiver,
					new IntentFilter("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops any location query in progress and dismisses the loading
		// dialog.
		mQueryModel.stopQueryWithLocation();
		if (mLoadImageReceiver != null) {
			unregisterReceiver(mLoadImageReceiver);
		}
		cancelDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location client started in initData.
		mLocationClient.stop();
	}

	/**
	 * isAppend is true for load-more and pull-to-refresh and false when a sort, filter or date
	 * change starts over.
	 */
	private void query(boolean isAppend) {
		// 网络请求
		if (Tools.isNetworkAvailable(AroundHotelActivity.this)) {
			mApplication.getClientModel().initByActivity(AroundHotelActivity.this);
			HotelQueryWithLocationParam param = new HotelQueryWithLocationParam(AroundHotelActivity.this);
			param.mAppend = isAppend;
			param.mLa = mHotelFilter.getLatitude();
			param.mLo = mHotelFilter.getLongitude();
			param.brandId = mHotelFilter.getBrandId();
			param.mCheckinTime = mHotelFilter.getCheckInTime();
			param.mCheckoutTime = mHotelFilter.getCheckOutTime();
			param.mGrade = mHotelFilter.getGrade();
			param.mOrder = mHotelSort.getType();
			param.mServings = mHotelFilter.getServings();
			param.mHotelType = mHotelFilter.getHoteltype();
			param.mPrice = mHotelFilter.getPrice();
			// Worked case: in the first query of the process FIRST_ZOOM is 1, so mBta becomes 1
			// and the zoom is not sent; from then on mBta is 0 and mZoom comes from the HotelSort.
			if (FIRST_ZOOM == 1) {
				param.mBta = 1;
				FIRST_ZOOM = 2;
			} else {
				param.mBta = 0;
				param.mZoom = mHotelSort.getZoom();
			}

			param.mHandler = mHandler;
			param.mQueryListener = mQueryListener;
			mQueryModel.queryHotelWithLocation(param);
		} else {
			CustomToast.show(AroundHotelActivity.this, getResources()
					.getString(R.string.error_network_state));
		}
	}

	private QueryListener mQueryListener = new QueryListener() {

		public void onQueryStart() {
			// The footer is hidden while a request runs and shown again once any reply arrives.
			mVLmore.setVisibility(View.GONE);
			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			if (Tools.UMENG) {
				MobclickAgent.onEventBegin(AroundHotelActivity.this, "NEARBY-REQUESTTIME");
			}
		}

		public void onQueryEnd(BaseQueryResult query) {
			if (Tools.UMENG) {
				MobclickAgent.onEventEnd(AroundHotelActivity.this, "NEARBY-REQUESTTIME");
			}
			cancelDialog();
			mPullToRefreshListView.onRefreshComplete();
			if (query != null) {
				mVLmore.setVisibility(View.VISIBLE);
				withLocatinResult = (QueryHotelWithLocatinResult) query;
				// "10000" is treated as success; any other code on a non-null reply falls to
				// noResult.
				if (withLocatinResult != null && withLocatinResult.getApiCode().equals("10000")) {
					// The hint layer is shown once, when the stored value is 3, and the value is
					// then moved to 4 so it does not show again.
					if (Sp.getIsFirstShow() == 3) {
						mAlertDialog.setVisibility(View.VISIBLE);
						Sp.putFirstShow(4);
					}
					// 加载列表页，显示ShowMapButton
					mListView.setVisibility(View.VISIBLE);
					mButtonLayout.setVisibility(View.VISIBLE);
					mNoLayout.setVisibility(View.GONE);
					mShowMap.setVisibility(View.VISIBLE);
					mNoHotelScrollView.setVisibility(View.GONE);
					int mZoom = withLocatinResult.getZoom();
					setKilometerPop(mZoom, isKilometerPop);
					mAllHotelCount = withLocatinResult.getAllCount();
					// Read before setItems, so this is the number of rows loaded before this
					// reply.
					int adapterCount = mHotelListAdapter.getCount();
					// More pages are offered only when fewer rows are loaded than the total and
					// the total is above 15, e.g. 15 loaded of 40 adds the footer and enables
					// pulling, while 12 of 12 removes it.
					if (adapterCount < mAllHotelCount && mAllHotelCount > 15) {
						if (mListView.getFooterViewsCount() <= 0) {
							mListView.addFooterView(mVLmore);// 添加底页

						}
						enableRefresh();
					} else {
						if (mListView.getFooterViewsCount() > 0) {
							mListView.removeFooterView(mVLmore);
						}
						stopRefresh();
					}
					hotelList = withLocatinResult.getHotelList();
					if (hotelList != null && hotelList.size() > 0) {
						// 检测酒店图片
						checkHotelIcon(hotelList);
					}
					mHotelListAdapter.setItems(hotelList,
							SORT_TYPE_FLAG, mHotelFilter);
					mListView.setAdapter(mHotelListAdapter);
					// Scrolls to 15 rows before the old row count, e.g. 30 rows loaded before this
					// reply puts row 15 at the top.
					mListView.setSelection(adapterCount - 15);
				} else {
					noResult();
				}
			} else {
				noResult();
			}
		}

		@Override
		public void onQueryError(String apiCode) {
			cancelDialog();
			if ("20000".equals(apiCode)) {// err server 重新请求
				// "20000" re-sends the query, appending if rows are already loaded; each further
				// "20000" reply triggers another attempt.
				query(mHotelListAdapter.getCount() != 0);
			} else if ("10001".equals(apiCode) || "10003".equals(apiCode)) {// err data
				noResult();
			} else if ("10002".equals(apiCode)) {// network time out 网络请求超时
				CustomToast.show(AroundHotelActivity.this,getResources().getString(R.string.network_timeout));
				noResult();
			} else if ("10006".equals(apiCode)) {// err param 参数有错
				// A parameter error only shows a toast and leaves the list and layouts as they
				// were; codes not listed here only close the dialog.
				CustomToast.show(AroundHotelActivity.this,getResources().getString(R.string.error_parameter));
			}
		}

		@Override
		public void onQueryCanceled() {
			cancelDialog();
		}

	};

	// 条目的点击跳转
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the detail screen with the tapped hotel and the current filter, so the detail page
		// uses the same dates.
		if (mHotelListAdapter != null) {
			Intent intent = new Intent(AroundHotelActivity.this,
					QueryHotelDetailsActivity.class);
			intent.putExtra(QueryHotelListResultActivity.HOTEL_ITEM,
					mHotelListAdapter.getItem(position));
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivity(intent);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(AroundHotelActivity.this, "NEARBY-DETAIL");
			}
		}

	}

	/**
	 * 显示距离的Pop
	 */
	protected void setKilometerPop(int zoom, boolean isPop) {
		// Maps the server zoom to a popup row: 1 to 2 gives row 0, 3 to 4 row 1, 5 to 6 row 2 and
		// above 6 row 3, e.g. zoom 5 checks row 2; zoom 0 or below leaves the checked row
		// unchanged.
		if (isPop && mKilometerAdapter != null) {
			if (zoom > 0 && zoom <= 2) {
				mKilometerAdapter.notifyKilo(0, true);
			} else if (zoom > 2 && zoom <= 4) {
				mKilometerAdapter.notifyKilo(1, true);
			} else if (zoom > 4 && zoom <= 6) {
				mKilometerAdapter.notifyKilo(2, true);
			} else if (zoom > 6) {
				mKilometerAdapter.notifyKilo(3, true);
			}
			// The button label becomes the text of the last checked row, keeping it in step with
			// the popup.
			List<KiloMeter> mList = mKilometerAdapter.getList();
			if (mList != null && mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).isChecked()) {
						mDistanceButton.setText(((KiloMeter) mKilometerAdapter.getItem(i))
								.getKilo());
					}
				}
			}
		}
	}

	/**
	 * Swaps the list, bottom bar and map button for the scrollable no-hotel layout with its call
	 * button.
	 */
	protected void noResult() {
		mListView.setVisibility(View.GONE);
		mNoLayout.setVisibility(View.VISIBLE);
		mButtonLayout.setVisibility(View.GONE);
		mNoHotelScrollView.setVisibility(View.VISIBLE);
		mShowMap.setVisibility(View.INVISIBLE);

	}

	/**
	 * 下载图片的方法
	 */
	protected void checkHotelIcon(List<Hotel> items) {
		// A download is queued only when the file is missing, the icon directory exists, the hotel
		// has an image URL and Tools.isGetPicture allows it; finished downloads come back through
		// LoadImageReceiver by HOTEL_ICON_FLAG.
		for (int i = 0; i < items.size(); i++) {
			Hotel mHotelItem = items.get(i);
			if (!Tools.isEmpty(mHotelItem.getImageName())) {
				String mFileName = mHotelItem.getImageName();
				// Creates the icon directory if the application has no path yet, so the File below
				// has a parent.
				if (SclTools.isEmpty(mApplication.getIconsPath())) {
					mApplication.createPath();
				}
				File mHeadFile = new File(mApplication.getIconsPath(),
						mFileName);
				if (!mHeadFile.exists()
						&& !SclTools.isEmpty(mApplication.getIconsPath())
						&& !SclTools.isEmpty(mHotelItem.getImage())
						&& Tools.isGetPicture(this)) {
					SclDownloadImageModel.Image image = new SclDownloadImageModel.Image();
					image.mFlag = LoadImageReceiver.HOTEL_ICON_FLAG;
					image.mName = mFileName;
					image.mUrl = mHotelItem.getImage();
					image.mPath = mApplication.getIconsPath();
					mSclDownloadImageModel.appendImage(image);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.return_button:
			this.finish();
			break;
		case R.id.left_button:

			// The map screen gets the loaded hotels, the centre coordinates, city and filter, and
			// answers through REQUESTCODE_LOCATION.
			if (hotelList != null && hotelList.size() > 0) {
				intent = new Intent(AroundHotelActivity.this,
						ShowMapActivity.class);
				intent.putParcelableArrayListExtra(
						"hotle_list", hotelList);
				intent.putExtra("flag_page",
						AroundHotelActivity.FLAG_AROUND);
				intent.putExtra("titel_name", "附近酒店");
				intent.putExtra(LATITUDE_LOCATION, mLatitude);
				intent.putExtra(LONGITUDE_LOCATION, mLongitude);
				intent.putExtra(QueryHotelActivity.CHECKIN_CITY, mLocationCity);
				intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT,
						mHotelFilter);
				startActivityForResult(intent, REQUESTCODE_LOCATION);
				if (Tools.UMENG) {
					MobclickAgent.onEvent(AroundHotelActivity.this, "NEARBY-MAP");
				}
			}

			break;
		case R.id.right_button:
			// Calls only when a default number is stored; the analytics event is sent either way.
			String telNumber = Sp.getDefaultTel();
			if (!SclTools.isEmpty(telNumber)) {
				callTelNumber.callTel(telNumber);
			}
			if (Tools.UMENG) {
				MobclickAgent.onEvent(AroundHotelActivity.this,"NEARBY-RIGHT-CALL");
			}
			break;
		case R.id.change_calander_layout:
			intent = new Intent(AroundHotelActivity.this,
					SclCalendarActivity.class);
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivityForResult(intent, REQUESTCODE_CHECK_TIME);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(AroundHotelActivity.this, "NEARBY-CALENDAR");
			}
			break;
		case R.id.alert_delete_layout:
			mAlertDialog.setVisibility(View.GONE);
			break;

		case R.id.ButtonListMore:
			query(true);
			break;
		case R.id.recomment_button:

			// Resets the bottom buttons from the filter, highlights the distance button and shows
			// the popup at the bottom-left with a y offset equal to the button height.
			initBottmoBg(mHotelFilter);
			mDistanceButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hotel_bottom_selected_bg));
			mPopView.showAtLocation((View) findViewById(R.id.recomment_button),
					Gravity.BOTTOM | Gravity.LEFT, 0, findViewById(
							R.id.recomment_button).getHeight());
			break;
		case R.id.select_price_button:

			// initButtonBg resets both sort arrows, so only the pressed button shows a direction.
			initButtonBg();
			if (!mHotelFilter.isHasParamAround()) {
				mCustomImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hotel_order_filter_up));
			}
			mPriceButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hotel_bottom_selected_bg));
			// The first press sorts by price ascending and the next descending, alternating on
			// each press.
			if (flagPrice) {
				mPriceImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hotel_order_up));
				mHotelSort.setType("price_asc");
				flagPrice = false;
			} else if (!flagPrice) {
				mPriceImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hotel_order_down_ext));
				mHotelSort.setType("price_desc");
				flagPrice = true;
			}
			SORT_TYPE_FLAG = false;
			if (Tools.UMENG) {
				MobclickAgent.onEvent(AroundHotelActivity.this, "NEARBY-PRICE");
			}
			// The list is cleared and hidden before the new query so old rows do not show under
			// the new sort.
			refreshAdapter();
			query(false);
			break;
		case R.id.select_praise_button:

			initButtonBg();
			if (!mHotelFilter.isHasParamAround()) {
				mCustomImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hotel_order_filter_up));
			}
			mPraiseButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hotel_bottom_selected_bg));
			// Praise starts descending on the first press, the reverse of price, then alternates.
			if (flagPraiserate) {
				mPraiseImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hotel_order_down_ext));
				mHotelSort.setType("praiserate_desc");
				flagPraiserate = false;
			} else if (!flagPraiserate) {
				mPraiseImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hotel_order_up));
				mHotelSort.setType("praiserate_asc");
				flagPraiserate = true;
			}
			SORT_TYPE_FLAG = true;
			if (Tools.UMENG) {
				MobclickAgent.onEvent(AroundHotelActivity.this, "NEARBY-PRAISE");
			}
			refreshAdapter();
			query(false);
			break;
		case R.id.select_custom:

			// Opens the filter screen with the city and current filter; its answer is handled
			// under REQUESTCODE_AROUND.
			intent = new Intent(AroundHotelActivity.this,
					SiftListAndAroundActivty.class);
			intent.putExtra("flag_page",
					AroundHotelActivity.FLAG_AROUND);
			intent.putExtra("checkin_city", mLocationCity);
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivityForResult(intent, REQUESTCODE_AROUND);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(AroundHotelActivity.this, "NEARBY-SELECT");
			}
			break;
		case R.id.call_tel_button:
			if (!SclTools.isEmpty(Sp.getDefaultTel())) {
				callTelNumber.callTel(Sp.getDefaultTel());
			}
			break;
		}
	}

	/**
	 * 初始化和刷新Adapter
	 */

	private void refreshAdapter() {
		// Empties the adapter and hides the list; a successful reply in onQueryEnd shows the list
		// again.
		if (mHotelListAdapter != null && mHotelListAdapter.getCount() > 0) {
			mHotelListAdapter.clear();
		}
		mListView.setVisibility(View.GONE);
	}

	/**
	 * 消失pop
	 */
	private void dismissPop() {
		// Only dismisses when showing, so it can be called after any popup row click.
		if (mPopView.isShowing()) {
			mPopView.dismiss();
		}
	}

	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (mKilometerAdapter != null) {
				if (Tools.UMENG) {
					MobclickAgent.onEvent(AroundHotelActivity.this, "NEARBY-DISTANCE");
				}
				// The row's value becomes the sort zoom and its label the button text, with the
				// sort type cleared so the distance range drives the next query.
				String mZoom = ((KiloMeter) mKilometerAdapter.getItem(position)).getValue();
				mDistanceButton.setText(((KiloMeter) mKilometerAdapter.getItem(position))
						.getKilo());
				// Marks the tapped row checked so setKilometerPop and the popup agree on the
				// choice.
				mKilometerAdapter.notifyKilo(position, true);

				mHotelSort.setType("");
				mHotelSort.setZoom(mZoom);
				SORT_TYPE_FLAG = false;
				// Starts over rather than appending because the range changed.
				query(false);
			}
			dismissPop();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_CHECK_TIME:
			// 2000 is the calendar's result code; the returned filter replaces the current one and
			// new dates are shown, but a new query runs only when return_flag is true.
			if (resultCode == 2000) {
				if (data != null) {
					mHotelFilter = (HotelFilter) data
							.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
					boolean flag = data.getBooleanExtra("return_flag", false);
					if (mHotelFilter != null) {
						long checkInTime = mHotelFilter.getCheckInTime();
						long checkOutTime = mHotelFilter.getCheckOutTime();
						setCalMessage(checkInTime, checkOutTime);
						if (flag) {
							query(false);
						}
					}
				}
			}
			break;
		case REQUESTCODE_AROUND:
			// The filter screen's result replaces the filter; only when is_change_shaixuanbg is
			// true are the buttons reset, the sort type cleared and a fresh query run.
			if (resultCode == 3000) {
				if (data != null) {
					mHotelFilter = (HotelFilter) data
							.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
					boolean flag = data.getBooleanExtra(
							"is_change_shaixuanbg", false);
					if (flag) {
						initButtonBg();
						mCustomButton.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.hotel_bottom_selected_bg));
						mCustomImage.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.hotel_order_filter_up));
						mHotelSort.setType("");
						SORT_TYPE_FLAG = false;
						initBottmoBg(mHotelFilter);
						query(false);
					}
				}
			}
			break;
		case REQUESTCODE_LOCATION:
			// The map screen hands back its filter, city, zoom (2 when absent) and hotel list;
			// they are shown directly with no new query.
			if (resultCode == 3334) {
				if (data != null) {
					mHotelFilter = (HotelFilter) data
							.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
					mLocationCity = data
							.getStringExtra("location_city");
					int mZoom = data.getIntExtra("location_zoom",
							2);
					hotelList = data
							.getParcelableArrayListExtra("location_list");
					if (hotelList != null && hotelList.size() > 0) {
						if (mHotelListAdapter != null && mListView != null) {
							mHotelListAdapter.setItems(hotelList, false,
									mHotelFilter);
							mHotelListAdapter.isLocation(true);
							mListView.setAdapter(mHotelListAdapter);
							// With fewer than 15 hotels there is no further page, so the load-more
							// footer is removed.
							if (hotelList.size() < 15) {
								if (mListView.getFooterViewsCount() > 0) {
									mListView.removeFooterView(mVLmore);
								}
							}
							setKilometerPop(mZoom, true);
							checkHotelIcon(hotelList);
							if (!mHotelFilter.isHasParamAround()) {
								mCustomImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_order_filter_up));
							} else {
								mCustomImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_order_filter_down));
							}
						}
					}
					// The bottom bar is shown whenever the map answered with data, even if its
					// list was empty.
					mButtonLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}

	private PullToRefreshBase.OnRefreshListener refreshMoreListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Pulling the list loads the next page by appending.
			query(true);
		}
	};

	/**
	 * 停止
	 */
	private void stopRefresh() {

		// Disables the pull gesture when no more pages exist; enableRefresh below turns it back
		// on.
		mPullToRefreshListView.setPullToRefreshEnabled(false);
	}

	/**
	 * 启用刷新
	 */
	private void enableRefresh() {
		mPullToRefreshListView.setPullToRefreshEnabled(true);
	}

	/**
	 * 从新将按钮背景恢复默认值
	 */
	private void initButtonBg() {
		// Puts all four bottom buttons back to the default background and resets the three arrows;
		// callers then highlight the active one.
		mDistanceButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_bottom_default_bg));
		mPriceButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_bottom_default_bg));
		mPraiseButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_bottom_default_bg));
		mCustomButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_bottom_default_bg));
		mCustomImage.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_order_filter_down));
		mPraiseImage.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_order_down));
		mPriceImage.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_order_down));
	}

	/**
	 * 判断底部Button的背景。
	 */
	private void initBottmoBg(HotelFilter mHotelFilter) {
		// With no around-filter parameters set, only the filter arrow is turned up; otherwise the
		// distance button is highlighted. The parameter shadows the field of the same name.
		if (mHotelFilter != null) {
			if (!mHotelFilter.isHasParamAround()) {
				initButtonBg();
				mCustomImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.hotel_order_filter_up));
			} else {
				initButtonBg();
				mDistanceButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.hotel_bottom_selected_bg));
			}
		}
	}

	/**
	 * 关闭dialog
	 */

	private void cancelDialog() {
		// Closes the dialog only when it is showing, so it can be called from each listener
		// callback and from onPause.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
	}

	/**
	 * 设置日期
	 * 
	 * @param checkinTime 入住时间（秒）
	 * @param checkoutTime 离店时间（秒）
	 */
	private void setCalMessage(long checkinTime, long checkoutTime) {
		Calendar mCalendar = Calendar.getInstance();
		// Times are in seconds, so they are multiplied by 1000; Calendar months start at 0, hence
		// the plus one when shown.
		mCalendar.setTimeInMillis(checkinTime * 1000);
		int mMonthIn = mCalendar.get(Calendar.MONTH);
		int mDayIn = mCalendar.get(Calendar.DAY_OF_MONTH);
		int mWeekIn = mCalendar.get(Calendar.DAY_OF_WEEK);
		mCalendar.setTimeInMillis(checkoutTime * 1000);
		int mMonthOut = mCalendar.get(Calendar.MONTH);
		int mDayOut = mCalendar.get(Calendar.DAY_OF_MONTH);
		int mWeekOut = mCalendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes the week array from
		// 0.
		mCheckInTime.setText((mMonthIn + 1) + "月" + mDayIn + "  "
				+ week[mWeekIn - 1]);
		mCheckOutTime.setText((mMonthOut + 1) + "月" + mDayOut + "  "
				+ week[mWeekOut - 1]);
		// After the second setTimeInMillis the calendar holds the checkout time; nights are the
		// millisecond gap divided by one day and truncated, e.g. 86,400 seconds apart gives 1
		// night.
		long mDays = (mCalendar.getTimeInMillis() - (checkinTime * 1000))
				/ (24 * 60 * 60 * 1000);
		mDaysText.setText(mDays + "晚");
	}

	@Override
	public void swipe(MotionEvent e1, MotionEvent e2) {
		// e1 is the start of the gesture and e2 its end; it returns early without both events or
		// without mBaseView.
		if (e1 == null || e2 == null || mBaseView == null) {
			return;
		}
		float rightX = e1.getX();
		float rightY = e1.getY();

		float leftX = e2.getX();
		float leftY = e2.getY();

		// Only right-to-left swipes are handled: the start and end must fall on the same row and
		// move more than 30 pixels, e.g. x 200 to x 150 on one row moves 50 and makes the adapter
		// update that row.
		if (rightX > leftX) {
			Log.i("AroundHotel", "rightX=====" + rightX + "leftX=====" + leftX);
			int positionFirst = mListView.pointToPosition((int) rightX,
					(int) rightY);
			int postitonSecond = mListView.pointToPosition((int) leftX,
					(int) leftY);
			if (positionFirst == postitonSecond
					&& Math.abs(rightX - leftX) > 30) {
				if (mHotelListAdapter != null) {
					mHotelListAdapter.notifyView(positionFirst);
				}
				if (Tools.UMENG) {
					MobclickAgent.onEvent(AroundHotelActivity.this,"RESULT-SLIDE");
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When hosted from the sliding menu, Back returns false without calling the default
			// handler, so this activity does not close itself.
			if (isFromSlidingmenu) {
				return false;
			}
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 广播用于更新
	private class LoadImageReceiver extends BroadcastReceiver {

		// 酒店图标下载的标识
		public static final String HOTEL_ICON_FLAG = "hotel_icon_flag";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts tagged with the hotel icon flag refresh the list; other image
			// downloads are ignored.
			String imageFlag = intent.getStringExtra("image_flag");

			if (HOTEL_ICON_FLAG.equals(imageFlag)) {
				mHotelListAdapter.notifyDataSetChanged();
			}

		}

	}

	// 初始化广播接收者
	private LoadImageReceiver mLoadImageReceiver;

}
