package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quavitia.dalritec.hotel.activity.result.QueryHotelListResultActivity;
import com.quavitia.dalritec.hotel.bean.AreaPosInfo;
import com.quavitia.dalritec.hotel.bean.CallMessage;
import com.quavitia.dalritec.hotel.bean.City;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.bean.Landmark;
import com.quavitia.dalritec.hotel.bean.NewLandmark;
import com.quavitia.dalritec.hotel.bean.ShakeDetector;
import com.quavitia.dalritec.hotel.bean.client.BaseQueryResult;
import com.quavitia.dalritec.hotel.bean.client.DefaultTelRequest;
import com.quavitia.dalritec.hotel.bean.client.QueryBrandsByCityResult;
import com.quavitia.dalritec.hotel.bean.client.QueryCityHotelResult;
import com.quavitia.dalritec.hotel.bean.client.VacationRequest;
import com.quavitia.dalritec.hotel.bean.query.QueryBrandsByCityParams;
import com.quavitia.dalritec.hotel.bean.query.QueryHotelCityParam;
import com.quavitia.dalritec.hotel.bean.query.QueryListener;
import com.quavitia.dalritec.hotel.calendar.SclCalendarActivity;
import com.quavitia.dalritec.hotel.connection.RequestMethod;
import com.quavitia.dalritec.hotel.connection.SclConnection;
import com.quavitia.dalritec.hotel.custom.CustomToast;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.dialog.ShowDialog;
import com.quavitia.dalritec.hotel.model.ClientModel;
import com.quavitia.dalritec.hotel.model.QueryModel;
import com.quavitia.dalritec.hotel.searchcity.SearchCityActivity;
import com.quavitia.dalritec.hotel.util.LandmarkSp;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <br>
 * <br>类描述: 首页界面
 * <br>功能详细描述:主要功能如下
 * 1、所选日期显示   （时间格式：xx月xx日周几, 共x晚）
 * 2、选择入住城市
 */
public class QueryHotelActivity extends BaseActivity implements View.OnClickListener {
	private static String DEBUG_TAG = "QueryHotelActivity";
	//底部按钮
	private Button mFavoBuuton, mArounhotelButton, mTelButton, mMoreButton;
	//中间按钮
	private Button mCheckinCityButton, mTimeCheckinButton, mPriceButton, mKeywordButton, mGoSearchButton;
	
	private RelativeLayout mAlertLayout;
	private ImageView mShakeIV,mShakeImage;
	//请求码
	private static final int CITY_REQUESTCODE = 10000;
	public static final int KEYWORD_REQUESTCODE = 8000;
	public static final int KEYWORD_REQUESTCODE_AGAIN = 8999;
	
	private static final int CHECKIN_REQUESTCODE = 2001;
	private static final int PRICE_REQUESTCODE = 4000;
	
	public static String CHECKIN_CITY = "checkin_city";//入住城市
	public static String ADDRESS_LOCATION = "address_location";//定位地址
	public static String HEAD_TITLE = "head_title";
	public static String HOTELFILTER_SELECT = "hotelfilter_select";
	public static String KEY_WORD_SEARCH = "key_word_search";
	
	private TheApplication mApplication;
	private QueryModel mQueryModel;
	private ClientModel mClientModel;
	private Handler mHandler;
	
	private ShowDialog mShowDialog;
	private RotateAnimation mAnimation;
	
	//Calendar 需要推荐到全局
	private Calendar mCheckInCalendar;
	private String[] week;
	private TextView mMonthText, mWeekText;
	private ArrayList<NewLandmark> mPriceList;
	
	private Vibrator mVibrator = null;//震动
	private HotelFilter mHotelFilter;//筛选条件
	//定位信息
	private LocationClientOption option = null;
	private double longtitude;
	private double latitude;
	private String cityLocation;
	private String addressLocation;
	//判断标识符用来判断是否要直接跳转
	private int FLAG_GO = 0;
	/**
	 * This is set true only when the user taps price or keyword before the city's data is loaded,
	 * and only then does onQueryStart show the still-loading dialog. A city change resets it, so
	 * background preloads stay silent.
	 */
	private boolean isHasGetMes = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_query_hotel_activity);
		
		// The order matters. initMapManager creates mHotelFilter and mHandler, which the date
		// setup and the queries use. initUI must run before the button text is read for
		// queryLandmark. setOnClickListener creates the shake detector that onResume registers.
		initMapManager();
		initUI();
		setOnClickListener();
		//開始初始化數據
		initCalendarData();
		//查詢默認電話號碼
		queryDefaultTel();
		//查詢節假日數據
		queryVacationData();
		//友盟統計
		uMengTongJi();
		//預先加載當前城市的篩選數據
		FLAG_GO = 3;
		queryLandmark(mCheckinCityButton.getText().toString());
		
		//不是同一天時更新城市列表
		if(!Tools.isSameDay()) {
			queryCityList();
		}
	}
	
	private void uMengTongJi() {
		if (Tools.UMENG) {
			MobclickAgent.onEvent(this, "HOME-IN");
		}//首页
		
		if (Tools.UMENG) {//友盟更新
			// The update check is skipped for the channel named here, but feedback notifications
			// stay on for every channel.
			if(!Tools.isChannelMarket(this, "BDtianse_Market")) {
				UmengUpdateAgent.update(this);
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateListener(mUmengUpdateListener);
			} //网上市场的，不友盟更新
			
			UMFeedbackService.enableNewReplyNotification(this, NotificationType.NotificationBar);
			UMFeedbackService.setFeedBackListener(listener);
			UmengUpdateAgent.setOnDownloadListener(umengDownLoadClickListener);
		}
	}
	private void initMapManager() {
		//方便得到数据资料
		mApplication = (TheApplication)this.getApplication();
		mQueryModel = mApplication.getQueryModel();
		mClientModel = mApplication.getClientModel();
		
		mHotelFilter = new HotelFilter();
		mHandler = new Handler();
		mShowDialog = new ShowDialog(QueryHotelActivity.this); 
		//定位
		mLocationClient = mApplication.getLocationClient();
		// The listener is registered before start so the first fix is delivered to it.
		mLocationClient.registerLocationListener(locationListener);
		
		Tools.setLocationOption(mLocationClient, false, 2000);
		mLocationClient.start();
		
		mVibrator =(Vibrator)getSystemService(VIBRATOR_SERVICE);
	}
	
	private void initCalendarData() {
		week = getResources().getStringArray(R.array.week_items);
		
		mCheckInCalendar = Calendar.getInstance();
		mCheckInCalendar.setTimeInMillis(System.currentTimeMillis());
		
		//是否為第一次
		if(SclTools.isEmpty(Sp.getCheckinTime())||!Sp.getCheckinTime().contains(",")) {
			setDefaultTime();
		} else {
			// The saved value is "checkinSeconds,checkoutSeconds", the format onActivityResult
			// writes. A missing value or a missing comma falls back to the default stay.
			String[] time = Sp.getCheckinTime().split(",");
			if(!SclTools.isEmpty(time[0])&&!SclTools.isEmpty(time[1])) {
				// Today is truncated to 00:00 so the comparisons below are made against the start
				// of today.
				mCheckInCalendar.set(mCheckInCalendar.get(Calendar.YEAR), mCheckInCalendar.get(Calendar.MONTH), mCheckInCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				long checkinTime = Long.valueOf(time[0]); 
				long checkoutTime = Long.valueOf(time[1]);
				// All three cases are in seconds. If the stay starts today or later, it is kept as
				// saved. If it has already started, check-in moves to today and check-out is kept.
				// If it is already over, the default of tomorrow for one night is used.
				if(mCheckInCalendar.getTimeInMillis()/1000 <= checkinTime) {
					//设置筛选模式
					mHotelFilter.setCheckInTime(checkinTime);
					mHotelFilter.setCheckOutTime(checkoutTime);
					
					mCheckInCalendar.setTimeInMillis(checkinTime*1000);
					mCheckInCalendar.set(mCheckInCalendar.get(Calendar.YEAR), mCheckInCalendar.get(Calendar.MONTH), mCheckInCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					
					// Nights are whole days between the two times. For example, a gap of 172800 s
					// / 86400 gives 2 nights, and a gap under 86400 s gives 0.
					long nightCount = (mHotelFilter.getCheckOutTime() - mHotelFilter.getCheckInTime())/(24*60*60);
					setCheckinMessage(mCheckInCalendar.get(Calendar.YEAR), mCheckInCalendar.get(Calendar.MONTH), 
							mCheckInCalendar.get(Calendar.DAY_OF_MONTH), mCheckInCalendar.get(Calendar.DAY_OF_WEEK), 
							Integer.valueOf(String.valueOf(nightCount)));
				} else if(mCheckInCalendar.getTimeInMillis()/1000 > checkinTime && mCheckInCalendar.getTimeInMillis()/1000 < checkoutTime) {
					// Only the nights left from today count. For example, a check-out 172800 s
					// after today's 00:00 gives 2.
					long nightCount = (checkoutTime - mCheckInCalendar.getTimeInMillis()/1000)/(24*60*60);
					
					mHotelFilter.setCheckInTime(mCheckInCalendar.getTimeInMillis()/1000);
					mHotelFilter.setCheckOutTime(checkoutTime);
					
					setCheckinMessage(mCheckInCalendar.get(Calendar.YEAR), mCheckInCalendar.get(Calendar.MONTH), 
							mCheckInCalendar.get(Calendar.DAY_OF_MONTH), mCheckInCalendar.get(Calendar.DAY_OF_WEEK), 
							Integer.valueOf(String.valueOf(nightCount)));
				} else if(mCheckInCalendar.getTimeInMillis()/1000 >= checkoutTime) {
					setDefaultTime();
				}
			}
		}
	}
	//设置日期
	private void setDefaultTime() {
		// The default stay is check-in tomorrow at 00:00 and check-out the day after, shown as one
		// night. The calendar is left pointing at the check-out day.
		mCheckInCalendar.add(Calendar.DAY_OF_MONTH, 1);
		mCheckInCalendar.set(mCheckInCalendar.get(Calendar.YEAR), mCheckInCalendar.get(Calendar.MONTH), 
				mCheckInCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		mHotelFilter.setCheckInTime(mCheckInCalendar.getTimeInMillis()/1000);
		
		setCheckinMessage(mCheckInCalendar.get(Calendar.YEAR), mCheckInCalendar.get(Calendar.MONTH), 
				mCheckInCalendar.get(Calendar.DAY_OF_MONTH), mCheckInCalendar.get(Calendar.DAY_OF_WEEK), 1);
		//两天后
		mCheckInCalendar.add(Calendar.DAY_OF_MONTH, 1);
		mCheckInCalendar.set(mCheckInCalendar.get(Calendar.YEAR), mCheckInCalendar.get(Calendar.MONTH), 
				mCheckInCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		mHotelFilter.setCheckOutTime(mCheckInCalendar.getTimeInMillis()/1000);
	}
	
	private void initUI() {
		mFavoBuuton = (Button) findViewById(R.id.left_button);
		mTelButton = (Button) findViewById(R.id.right_button);
		mMoreButton = (Button) findViewById(R.id.return_button);
		
		TextView mTitelText = (TextView) findViewById(R.id.text_title);
		
		mArounhotelButton = (Button) findViewById(R.id.around_hotel_button);
		mCheckinCityButton = (Button) findViewById(R.id.checkin_city_button);
		
		mTimeCheckinButton = (Button) findViewById(R.id.selectdate_checkin);
		
		mShakeImage = (ImageView) findViewById(R.id.shake_image_icon);
		mAlertLayout = (RelativeLayout) findViewById(R.id.alert_delete_layout);
		mShakeIV = (ImageView) findViewById(R.id.shake_iamge);
		
		mMonthText = (TextView) findViewById(R.id.month_day_text);
		
		mWeekText = (TextView) findViewById(R.id.week_day_text);
		
		mPriceButton = (Button) findViewById(R.id.change_price_button);
		mKeywordButton = (Button) findViewById(R.id.change_keyword_button);
		
		mGoSearchButton = (Button) findViewById(R.id.gosearch_button);
		//图标
		mTelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_telphone));
		mMoreButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_return));

		mTitelText.setText("示例旅馆");
		
		if(!SclTools.isEmpty(LandmarkSp.getButtonCheckinCity())) {
			mCheckinCityButton.setText(LandmarkSp.getButtonCheckinCity());
		}
	}

	private void setOnClickListener() {
		mShakeDetector = new ShakeDetector(this);
		mShakeDetector.setOnShakeListener(shakeListener);
		
		mFavoBuuton.setOnClickListener(QueryHotelActivity.this);
		mMoreButton.setOnClickListener(QueryHotelActivity.this);
		mTelButton.setOnClickListener(QueryHotelActivity.this);
		mAlertLayout.setOnClickListener(hideAlertClickListener);
		mShakeIV.setOnClickListener(hideAlertClickListener);
		
		mArounhotelButton.setOnClickListener(QueryHotelActivity.this);
		mCheckinCityButton.setOnClickListener(QueryHotelActivity.this);
		mTimeCheckinButton.setOnClickListener(QueryHotelActivity.this);
		
		mPriceButton.setOnClickListener(QueryHotelActivity.this);
		mKeywordButton.setOnClickListener(QueryHotelActivity.this);
		mGoSearchButton.setOnClickListener(QueryHotelActivity.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mShakeDetector.registerListener();
		// A value of 2 means the first-run hint is still up, and tapping it stores 3.
		if(Sp.getIsFirstShow() == 2) {
			mAlertLayout.setVisibility(View.VISIBLE);
		}
		// This swings the shake icon between -7 and +7 degrees around its centre. Each run takes
		// 50 ms and repeats 10 times, giving 11 runs or about 550 ms on every resume.
		mAnimation = new RotateAnimation(-7.0f, 7.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(50);
		mAnimation.setRepeatCount(10);
		mAnimation.setRepeatMode(RotateAnimation.RESTART);
		mShakeImage.setAnimation(mAnimation);
		
		mAnimation.start();
	}

	@Override
	protected void onPause() {
		mQueryModel.stopQueryBrandsList();
		if(mShowDialog != null) {
			mShowDialog.dismissDialog();
		}
		mShakeDetector.unRegisterListener();
		cancelDialog();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// This stops the location client started in initMapManager.
		mLocationClient.unRegisterLocationListener(locationListener);
		mLocationClient.stop();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_button:
			// 推出
			finish();
			break;
		case R.id.left_button:
			//以後這裏制定的是收藏頁面
			Intent mFavIntent = new Intent(QueryHotelActivity.this,MyFavoriteHotelActivity.class);
    		startActivity(mFavIntent);
			break;
		case R.id.right_button:
			//電話
			String telNumber = Sp.getDefaultTel();
			if(!SclTools.isEmpty(telNumber)) {
				CallTelNumber callTelNumber = new CallTelNumber(QueryHotelActivity.this, mHandler);
				callTelNumber.callTel(telNumber);
			}
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "HOME-TOP-CALL");
			}//TOP-CALL
			break;
		case R.id.around_hotel_button:
			goToAroundAcitivity();
			break;
		case R.id.checkin_city_button:
			goCityList();
			break;
		case R.id.selectdate_checkin:
			//顯示日曆
			Intent checkInTime = new Intent(this, SclCalendarActivity.class);
			//傳遞參數
			checkInTime.putExtra(HOTELFILTER_SELECT, mHotelFilter);
			startActivityForResult(checkInTime, CHECKIN_REQUESTCODE);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "HOME-TIME");
			}//TIME
			break;
		case R.id.change_price_button:
			String checkinCity = mCheckinCityButton.getText().toString();
			if(!SclTools.isEmpty(checkinCity)) {
				// The landmark data in LandmarkSp belongs to the city loaded last. The price page
				// opens at once only when that city is the one on the button. Otherwise the data
				// is fetched first, and FLAG_GO = 1 opens the page when it arrives.
				if(!SclTools.isEmpty(LandmarkSp.getCheckinCity())&&LandmarkSp.getCheckinCity().equals(checkinCity)) {
					Intent intnetPrice = new Intent(QueryHotelActivity.this,ChoosePriceActivity.class);
					intnetPrice.putExtra(HEAD_TITLE, "价格筛选");
					intnetPrice.putExtra(HOTELFILTER_SELECT, mHotelFilter);
					startActivityForResult(intnetPrice, PRICE_REQUESTCODE);
					if (Tools.UMENG) {
						MobclickAgent.onEvent(this, "HOME-PRICE");
					}//PRICE
				} else {
					if(Tools.isNetworkAvailable(QueryHotelActivity.this)) {
						FLAG_GO = 1;
						isHasGetMes = true;
						queryLandmark(checkinCity);
					} else {
						CustomToast.show(QueryHotelActivity.this, getResources().getString(R.string.error_network_state));
					}
				}
			} else {
				showCityDialog();
			}
			break;
		case R.id.change_keyword_button:
			String mCitySelected = mCheckinCityButton.getText().toString();
			if(!SclTools.isEmpty(mCitySelected)) {
				// This follows the same rule as the price button. FLAG_GO = 2 opens the keyword
				// page once the city's data arrives.
				if(!SclTools.isEmpty(LandmarkSp.getCheckinCity())&&LandmarkSp.getCheckinCity().equals(mCitySelected)) {
					Intent mKeyIntent = new Intent(QueryHotelActivity.this,ChooseKeywordActivity.class);
					mKeyIntent.putExtra(KEY_WORD_SEARCH, mKeywordButton.getText().toString());
					mKeyIntent.putExtra(HOTELFILTER_SELECT, mHotelFilter);
					
					mKeyIntent.putExtra(CHECKIN_CITY, mCitySelected);
					
					startActivityForResult(mKeyIntent, KEYWORD_REQUESTCODE);
					if (Tools.UMENG) {
						MobclickAgent.onEvent(this, "HOME-ITEM");//KEY-WORD
					}
				} else {
					if(Tools.isNetworkAvailable(QueryHotelActivity.this)) {
						FLAG_GO = 2;
						isHasGetMes = true;
						queryLandmark(mCitySelected);
					} else {
						CustomToast.show(QueryHotelActivity.this, getResources().getString(R.string.error_network_state));
					}
				}
			} else {
				showCityDialog();
			}
			break;
		case R.id.gosearch_button:
			if(Tools.isNetworkAvailable(QueryHotelActivity.this)) {
				if(!SclTools.isEmpty(mCheckinCityButton.getText().toString())) {
					goHotelListPage();
					if (Tools.UMENG) {
						MobclickAgent.onEvent(this, "HOME-SEARCHBUTTON");//SEARCHBUTTON
					}
				} else {
					showCityDialog();
				}
			} else {
				//网络
				CustomToast.show(QueryHotelActivity.this, getResources().getString(R.string.error_network_state));
			}
			break;
		default:
			break;
		}
	}
	/*******************开始查询**********************/
	private void goToAroundAcitivity() {
		//判断地址是否可以获取到
		if(Tools.isNetworkAvailable(QueryHotelActivity.this)) {
			//判断定位数据问题
			if((latitude!=0&&latitude!=Double.MIN_VALUE)&&
					(longtitude!=0&&longtitude!=Double.MIN_VALUE)) {
				Intent aroundIntent = new Intent(QueryHotelActivity.this,AroundHotelActivity.class);
				aroundIntent.putExtra(ADDRESS_LOCATION, addressLocation);
				aroundIntent.putExtra(CHECKIN_CITY, cityLocation);
				aroundIntent.putExtra("latitude_location", latitude);
				aroundIntent.putExtra("longitude_location", longtitude);
				aroundIntent.putExtra("time_checkin", mHotelFilter.getCheckInTime());
				aroundIntent.putExtra("time_checkout", mHotelFilter.getCheckOutTime());
				
				startActivity(aroundIntent);
				if (Tools.UMENG) {
					MobclickAgent.onEvent(this, "HOME-NEARBY");//NEARBY
				}
			} else {
				if (Tools.UMENG) {
					MobclickAgent.onEvent(this, "LOCATED-RETRY");
				}//LOCATED-RETRY
				Tools.setLocationOption(mLocationClient, true, 2000);
				mLocationClient.start();
			}
		} else {
			//网络问题
			CustomToast.show(QueryHotelActivity.this, getResources().getString(R.string.error_network_state));
		}
	}
	private void goCityList() {
		Intent cityIntent = new Intent(QueryHotelActivity.this,SearchCityActivity.class);
		cityIntent.putExtra(SearchCityActivity.LOCATION_CITY, cityLocation);
		startActivityForResult(cityIntent, CITY_REQUESTCODE);
		if (Tools.UMENG) {
			MobclickAgent.onEvent(this, "HOME-CITY");
		}//CITY
	}
	//显示城市想关的筛选城市
	private void showCityDialog() {
		if(mShowDialog != null) {
			mShowDialog.showAlert("","请选择城市：", "选择城市", "取消", 
					new Runnable() {
				@Override
				public void run() {
					goCityList();
				}
			});
		}
	}
	private void goHotelListPage() {
		Intent listIntent = new Intent(QueryHotelActivity.this,QueryHotelListResultActivity.class);
		listIntent.putExtra(CHECKIN_CITY, mCheckinCityButton.getText().toString());
		listIntent.putExtra(HOTELFILTER_SELECT, mHotelFilter);
		//关键字搜索
		listIntent.putExtra(KEY_WORD_SEARCH, mKeywordButton.getText().toString());
		startActivity(listIntent); 
		// The searched city is saved so it is shown on the next start in place of the located one.
		LandmarkSp.putButtonCheckinCity(mCheckinCityButton.getText().toString());
	}
	/******************程序接口调用时执行***************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHECKIN_REQUESTCODE:
			if(resultCode == 2000) {
				//入住时间选择
				if(data!= null) {
					mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
					if(mHotelFilter != null) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(mHotelFilter.getCheckInTime()*1000);
						long nightCount = (mHotelFilter.getCheckOutTime()-mHotelFilter.getCheckInTime())/(24*60*60);
						
						setCheckinMessage(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
								calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK),
								Integer.valueOf(String.valueOf(nightCount)));
						// This is stored as "checkin,checkout" in seconds, the format
						// initCalendarData reads on the next start.
						Sp.putCheckinTime(mHotelFilter.getCheckInTime()+","+mHotelFilter.getCheckOutTime());
					}
				}
			}
			break;
		case PRICE_REQUESTCODE:
			if(resultCode == 4001) {
				if(data != null) {
					mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
					if(mHotelFilter != null) {
						mPriceButton.setText(mHotelFilter.getPriceValue());
					}
				}
			}
			 break;
		case KEYWORD_REQUESTCODE:
			//前往多选列表
			if(resultCode == 8002&& data != null) {
				//地标多选
				Intent intnet = new Intent(QueryHotelActivity.this,ChooseNewLandmarkActivity.class);
				intnet.putExtra("flag_from", data.getStringExtra("flag_from"));
				intnet.putExtra(HEAD_TITLE, data.getStringExtra(ChooseKeywordActivity.TITLE_TEXT));
				intnet.putExtra(HOTELFILTER_SELECT, mHotelFilter);
				startActivityForResult(intnet, KEYWORD_REQUESTCODE_AGAIN);
			}
			if(resultCode == 6002&& data != null) {
				//品牌
				Intent intent = new Intent(QueryHotelActivity.this,ChoooseHotelBrandActivity.class);
				intent.putExtra(HEAD_TITLE, "品牌筛选");
				intent.putExtra(HOTELFILTER_SELECT, mHotelFilter);
				startActivityForResult(intent, KEYWORD_REQUESTCODE_AGAIN);
			}
			if(resultCode == 3002 && data != null) {
				//商圈選擇界面
				Intent intent = new Intent(QueryHotelActivity.this, ChooseBusinessAreaAcitivity.class);
				intent.putExtra(HEAD_TITLE, data.getStringExtra(ChooseKeywordActivity.TITLE_TEXT));
				intent.putExtra(HOTELFILTER_SELECT, mHotelFilter);
				startActivityForResult(intent, KEYWORD_REQUESTCODE_AGAIN);
			}
			if(resultCode == 3005 && data != null) {
				mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
				boolean flag = data.getBooleanExtra("is_changed_flag", false);
				// The key applies only when the page reports a change, and then every other filter
				// is cleared.
				if(mHotelFilter != null && flag) {
					//已经選中
					mKeywordButton.setText(mHotelFilter.getKey());
					mHotelFilter.clearExceptKey();
				}
			}
			break;
		case KEYWORD_REQUESTCODE_AGAIN:
			//选中地标、星级等
			if(resultCode == 8001 && data != null) {
				mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
				if(mHotelFilter != null) {
					mHotelFilter.clearExceptGrade();
					mKeywordButton.setText(mHotelFilter.getGradeValue());
				}
			}
			if(resultCode == 8006 && data != null) {
				mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
				if(mHotelFilter != null) {
					mHotelFilter.clearExceptServings();
					mKeywordButton.setText(mHotelFilter.getServingsValue());
				}
			}
			if(resultCode == 6001 && data != null) {
				mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
				if(mHotelFilter != null) {
					mHotelFilter.clearExceptBrand();
					mKeywordButton.setText(mHotelFilter.getBrandIdValue());
				}
			}
			if(resultCode == 5001 && data != null) {
				mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
				if(mHotelFilter != null) {
					mHotelFilter.clearExceptArea();
					mKeywordButton.setText(mHotelFilter.getAreaNameValue());
				}
			}
			break;
		// 城市选择
		case CITY_REQUESTCODE:
			if(resultCode == 10001) {
				if(data != null) {
					// A new city invalidates the keyword and price choices, so only the dates are
					// kept.
					mHotelFilter.clearExceptTime();
					mKeywordButton.setText("");
					mPriceButton.setText("");
					String city = data.getStringExtra(SearchCityActivity.CITY_SELECTED);
					mCheckinCityButton.setText(city);
					LandmarkSp.putButtonCheckinCity(city);
					//保存
					isHasGetMes = false;
					FLAG_GO = 3;
					queryLandmark(city);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void setCheckinMessage(int year_checkin,int month_checkin,int day_checkin,int week_checkin,
			int nightCount) {
		// Calendar.MONTH is 0-based, so January shows as 1. DAY_OF_WEEK runs from 1 (Sunday) to 7,
		// so week_items needs seven entries starting with Sunday.
		mMonthText.setText((month_checkin+1)+"月"+day_checkin+"日");
		mWeekText.setText(week[week_checkin-1]+", 共"+nightCount+"晚");
	}
	private void cancelDialog() {
	}
	
	protected void setCheckinCityText(String city) {
		if(SclTools.isEmpty(LandmarkSp.getButtonCheckinCity()))
		{
			mCheckinCityButton.setText(city);
		}
	}
	
	//UI接口结束
	//定位设置
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location != null) {
				latitude = location.getLatitude();
				longtitude = location.getLongitude();
				
				cityLocation = location.getCity();
				addressLocation = location.getAddrStr();
				if(!SclTools.isEmpty(cityLocation)) {
					//去掉末尾的“市”
					if(cityLocation.subSequence(cityLocation.length()-1, cityLocation.length()).equals("市")) {
						cityLocation = cityLocation.substring(0,cityLocation.length()-1);
					}
				}
				// This fills the city button only when no city of the user's own is saved.
				setCheckinCityText(cityLocation);
			} else {
				if(mLocationClient != null&&mLocationClient.isStarted())
				{
					Tools.setLocationOption(mLocationClient, true, 2000);
					mLocationClient.requestLocation();
				}
			}
			if (location == null && option!=null && option.isOpenGps()) {
				CustomToast.show(QueryHotelActivity.this, "定位失败");
			}
		}
		
		@Override
		public void onReceivePoi(BDLocation poi) {
		}
	}
	//功能
	private QueryListener mQueryBrandsListener = new QueryListener() {

		@Override
		public void onQueryStart() {
			if(isHasGetMes) {
				if(mShowDialog != null) {
					mShowDialog.showAlert("提示：", "我还在努力加载中，或者您可以直接搜索试试.", "OK 直接搜", "取消", 
							new Runnable() {

								@Override
								public void run() {
									// This is cleared so the pending load only stores its data and
									// does not open a second page on top of the list page.
									FLAG_GO = 0;
									goHotelListPage();
								}
							});
				}
			}
		}
		@Override
		public void onQueryEnd(BaseQueryResult result) {
			cancelDialog();
			//关键字查询结束
			if(result != null) {
				QueryBrandsByCityResult mCityResult = (QueryBrandsByCityResult)result;
				if(mCityResult != null) {
					//价格（用于选中价格），已加载的城市，品牌和商圈
					LandmarkSp.putCheckinCity(mCheckinCityButton.getText().toString());//stemp记录此城市
					//价格集
					mPriceList = mCityResult.getPriceList();
					LandmarkSp.putHotelPriceList(mPriceList);
					//星级集
					ArrayList<NewLandmark> mGradeList = mCityResult.getGradeList();
					LandmarkSp.putHotelGradeList(mGradeList);
					//品牌集
					List<Map<String, List<NewLandmark>>> mHotelBrandMap = mCityResult.getHotelBrandList();
					LandmarkSp.putHotelBrandsList(mHotelBrandMap);
					//地铁线路
					List<Landmark> mSubwayList = mCityResult.getSubwayAreaList();
					LandmarkSp.putCitySubwayList(mSubwayList);
					//交通线路
					List<Landmark> mTrafficList = mCityResult.getTrafficList();
					LandmarkSp.putTrafficList(mTrafficList);
					//周边景点 - 
					List<AreaPosInfo> mAroundScenicList = mCityResult.getArounScenicList();
					LandmarkSp.putScenicList(mAroundScenicList);
					//商圈
					List<AreaPosInfo> mBusinessList = mCityResult.getBusinessAreaList();
					LandmarkSp.putBusinessAreaList(mBusinessList);
					List<AreaPosInfo> mPowerArea = mCityResult.getPowerAreaList();
					LandmarkSp.putPowerAreaList(mPowerArea);
					//热门地标--
					List<AreaPosInfo> mHotAreaList = mCityResult.getHotelLandmarkList();
					LandmarkSp.putHotAreaList(mHotAreaList);
					//学校--
					List<AreaPosInfo> mSchoolAreaList = mCityResult.getSchoolAreaList();
					LandmarkSp.putShoolAreaList(mSchoolAreaList);
					//医院
					List<AreaPosInfo> mHospitalAreaList = mCityResult.getHospitalAreaList();
					LandmarkSp.putHospitalAreaList(mHospitalAreaList);
					//设施
					ArrayList<NewLandmark> mFacilityList = mCityResult.getHotelFacility();
					LandmarkSp.putHotelFacility(mFacilityList);
					//处理显示
					if(FLAG_GO != 0) {
						gotoNextActivity();
					}
				}
			}
		}

		@Override
		public void onQueryError(String errorCode) {
			cancelDialog();
			// 20000 shows nothing. 10001 and 10002 show a timeout toast, and 10006 shows a
			// parameter error.
			if("20000".equals(errorCode)) {
				
			} else if("10001".equals(errorCode)
					|| "10002".equals(errorCode)) {
				CustomToast.show(QueryHotelActivity.this,getResources().getString(R.string.network_timeout));
			} else if("10006".equals(errorCode)) {
				CustomToast.show(QueryHotelActivity.this,getResources().getString(R.string.error_parameter));
			}
		}
		@Override
		public void onQueryCanceled() {
			cancelDialog();
		}
	};
	// bai du
	private LocationClient mLocationClient = null;
	private MyLocationListener locationListener = new MyLocationListener();
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键时提交通话记录
		if(keyCode == KeyEvent.KEYCODE_BACK){
			List<CallMessage> messages = Sp.getCallMessages();
			if(messages!=null&&messages.size()>0) {
				// Duplicates are removed before upload. The stored list is cleared only when
				// submitLog reports success; otherwise it is kept and sent again on the next back
				// press. The key is always passed on, so back still behaves normally.
				messages = Tools.removeDuplicate(messages);
				boolean result = mClientModel.submitLog(messages);
				if(result) {
					messages.clear();
					Sp.putCallMessage(messages);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	// 摇一摇
	private ShakeDetector mShakeDetector;
	@Override
	public void swipe(MotionEvent m1, MotionEvent m2) {}
	
	private View.OnClickListener hideAlertClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 隐藏
			if(Sp.getIsFirstShow() == 2) {
				Sp.putFirstShow(3);
				mAlertLayout.setVisibility(View.GONE);
			}
			
		}
	};
	private ShakeDetector.onShakeListener shakeListener = new ShakeDetector.onShakeListener() {
		
		@Override
		public void onShake() {
			// Shakes do nothing while the first-run hint (2) is on screen.
			synchronized (this) {
				if(Sp.getIsFirstShow() != 2) {
					goToAroundAcitivity();
					// The 30 ms vibration is run through mHandler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mVibrator != null) {
								mVibrator.vibrate(30);
							}
						}
					});
					if (Tools.UMENG) {
						MobclickAgent.onEvent(QueryHotelActivity.this, "HOME-SHAKE");
					}//SHAKE
					
				}
				
			}
		}
		
	};
	
	//异步查询城市数据
	private QueryListener mQueryCityListListener = new QueryListener() {
		@Override
		public void onQueryStart() {
			if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCityList start!"); 
		}

		@Override
		public void onQueryError(String errorCode) {
			if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCityList error!"); 
			if("10009".equals(errorCode)) {
			}
		}

		@Override
		public void onQueryEnd(BaseQueryResult result) {
			if(Tools.DEBUG) Log.i(DEBUG_TAG, "QueryCityList end!"); 
			if(result != null) {
				// Results of both 10000 and 10009 are stored. The returned data version is saved
				// and sent with the next city request.
				if(result.requestIs10000()||result.requestIs10009()) {
					QueryCityHotelResult mQueryCityHotelResult = (QueryCityHotelResult)result;
					if(mQueryCityHotelResult != null) {
						//保存
						Sp.putCityDataVersion(mQueryCityHotelResult.getDataVersion());
					}
					List<City> mHotCityList = mQueryCityHotelResult.getHotCityList();
					List<City> mCityList = mQueryCityHotelResult.getCityList();
					//本地存儲
					Sp.putCityListData(mCityList);
					Sp.putCityHotList(mHotCityList);
					//記錄獲取城市列表的日期（當天零點）
					Calendar mCalendar = Calendar.getInstance();
					// This records the fetch time as today's 00:00, in seconds.
					mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 
							mCalendar.get(Calendar.DAY_OF_MONTH),0,0,0); 
					mCalendar.setTimeInMillis(mCalendar.getTimeInMillis());
					Sp.putTimeGetCityList(mCalendar.getTimeInMillis()/1000);
				}
			}
		}

		@Override
		public void onQueryCanceled() {}
	};
	// 查询接口函数
	private void queryLandmark(String city) {
		// An empty city name starts no query, so whatever page FLAG_GO asks for is never opened.
		if(!SclTools.isEmpty(city)) {
			QueryBrandsByCityParams params = new QueryBrandsByCityParams(mApplication);
			params.setmCity(city);
			params.mHandler = mHandler;
			params.mQueryListener = mQueryBrandsListener;
			mQueryModel.queyrBrandsList(params);
		}
	}
	// 查询 城市
	private void queryCityList() {
		// The city query is started from a separate thread, and mHandler is passed along with the
		// listener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				QueryHotelCityParam param = new QueryHotelCityParam(mApplication);
				param.version = Sp.getCityDataVersion();
				param.mHandler = mHandler;
				param.mQueryListener = mQueryCityListListener;
				mQueryModel.queryHotelCity(param);
			}
		}).start();
	}
	
	// 查询 電話號碼
	private void queryDefaultTel() {
		// The request is posted rather than run directly, so it is queued after onCreate returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SclConnection conn = new SclConnection(2000);
				DefaultTelRequest request = new DefaultTelRequest(RequestMethod.GET,null,
						mClientModel.getDefaultTel(QueryHotelActivity.this),mHandler);
				conn.appendRequest(request);
			}
		});
	}
	
	private void queryVacationData() {
		// This counts whole days since the stored vacation time. For example, 2,592,000,000 ms /
		// 86,400,000 = 30, which is enough to fetch again.
		long time = (System.currentTimeMillis() - Sp.getTimeFirstVacation())/(1000*60*60*24);
		if(time >= 30) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SclConnection connection = new SclConnection(2000);
					VacationRequest request = new VacationRequest(RequestMethod.GET,null,
							mClientModel.getVacationURL(QueryHotelActivity.this),mHandler);
					connection.appendRequest(request);
				}
			});
		}
	}
	
	/**
	 * This handles only FLAG_GO 1 and 2, and any other value opens nothing.
	 */
	protected void gotoNextActivity() {
		if(FLAG_GO == 1) {
			Intent intnetPrice = new Intent(QueryHotelActivity.this,ChoosePriceActivity.class);
			intnetPrice.putExtra(HEAD_TITLE, "价格筛选");
			intnetPrice.putExtra(HOTELFILTER_SELECT, mHotelFilter);
			startActivityForResult(intnetPrice, PRICE_REQUESTCODE);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "HOME-PRICE");
			}//PRICE
		} else if(FLAG_GO == 2) {
			Intent keyIntent = new Intent(QueryHotelActivity.this,ChooseKeywordActivity.class);
			keyIntent.putExtra(HOTELFILTER_SELECT, mHotelFilter);
			keyIntent.putExtra(KEY_WORD_SEARCH, mKeywordButton.getText().toString());
			keyIntent.putExtra(CHECKIN_CITY, mCheckinCityButton.getText().toString());
			startActivityForResult(keyIntent, KEYWORD_REQUESTCODE);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "HOME-ITEM");
			}
		}
	}
	
	//友盟反馈
    FeedBackListener listener = new FeedBackListener() {
		
		@Override
		public void onSubmitFB(Activity activity) {
			EditText nameText = (EditText) activity.findViewById(R.id.feedback_name);
			Map<String, String> remarkMap = new HashMap<String, String>();
			// The name from the feedback form is stored in the remark map under "name", and
			// onResetFB puts it back into the field.
			remarkMap.put("name", nameText.getText().toString());
			UMFeedbackService.setRemarkMap(remarkMap);
		}
		
		@Override
		public void onResetFB(Activity activity,Map<String, String> contactMap,Map<String, String> remarkMap) {
			EditText nameText = (EditText) activity.findViewById(R.id.feedback_name);
			if(remarkMap != null) {
				nameText.setText(remarkMap.get("name"));
			}
		}
	};
	private UmengUpdateListener mUmengUpdateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
			if(Tools.DEBUG) 
				Log.i(DEBUG_TAG, "UmengUpdateListener UpdateStatus = "+updateStatus);
		}
	};
	
	private UmengDownloadListener umengDownLoadClickListener = new UmengDownloadListener() {
		@Override
		public void OnDownloadEnd(int result) {
			// 1 means the download finished and 0 that it failed. Any other value shows nothing.
			switch(result) {
			case 1:
				//下载完毕
				CustomToast.show(QueryHotelActivity.this,"下载完成！");
				break;
			case 0:
				//下载失败
				CustomToast.show(QueryHotelActivity.this,"下载失败！");
				break;
			default:
				break;
			}
		}
	};
}
