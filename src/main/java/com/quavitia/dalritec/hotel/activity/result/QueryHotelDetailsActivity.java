/*
 * Shows one hotel's detail screen. It reads the selected Hotel and HotelFilter from the launching
 * intent, sends a detail query through QueryModel and, when the listener gets a result with api
 * code "10000", fills the header, rating texts, facility icons and an expandable room list. Most
 * later actions read the shared mHotelDetail and mQueryHotelDetailResult fields, so they do
 * nothing or fall back until a query has succeeded. Clicks fan out from one onClick switch to
 * calling, online booking, maps, comments, pictures, favourites, sharing and a date picker whose
 * result can re-run the query. Two popup windows dim the screen while shown, and a broadcast
 * receiver swaps in the hotel picture once its download finishes.
 */
package com.quavitia.dalritec.hotel.activity.result;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.BaseActivity;
import com.quavitia.dalritec.hotel.QueryHotelActivity;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.activity.tab.ShareMessageWithWeixin;
import com.quavitia.dalritec.hotel.adapter.HotelDetailAdapter;
import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.bean.HotelDetail;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.bean.HotelOta;
import com.quavitia.dalritec.hotel.bean.Room;
import com.quavitia.dalritec.hotel.bean.client.BaseQueryResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelDetailResult;
import com.quavitia.dalritec.hotel.bean.query.HotelDetailQueryParam;
import com.quavitia.dalritec.hotel.bean.query.QueryListener;
import com.quavitia.dalritec.hotel.calendar.SclCalendarActivity;
import com.quavitia.dalritec.hotel.custom.CustomExpandableListView;
import com.quavitia.dalritec.hotel.custom.CustomToast;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.dialog.LoadingDialog;
import com.quavitia.dalritec.hotel.dialog.ShowDialog;
import com.quavitia.dalritec.hotel.model.ClientModel;
import com.quavitia.dalritec.hotel.model.QueryModel;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.image.SclDownloadImageModel;
import com.dalritec.libs.util.SclTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QueryHotelDetailsActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Request code for the date picker opened from the date row; onActivityResult handles only
	 * this code.
	 */
	private static final int REQUEST_CODE_CHECK_TIME = 2003;

	/**
	 * Single main-thread Handler shared with the query parameters, the room adapter and
	 * CallTelNumber.
	 */
	private Handler mHandler;

	private IWXAPI iwxapi; // 微信分享的api接口

	private ShowDialog mShowDialog;
	private TheApplication mApplication;
	private QueryModel mQueryModel;
	private ClientModel mClientModel;
	private HotelFilter mHotelFilter;

	/**
	 * Weekday labels from R.array.week_items, indexed by Calendar.DAY_OF_WEEK minus one in
	 * setCalMessage.
	 */
	private String[] week;

	private SclDownloadImageModel mSclDownloadImageModel;
	private LoadImageReceiver mLoadImageReceiver;

	/**
	 * Hotel passed in by the list screen. It supplies the id to query, the title and grade, the
	 * list icon and the fields kept when saving a favourite; when it is null no query is sent.
	 */
	private Hotel mHotelSelected;
	/**
	 * Last detail result, kept for the recommend list and for building a favourite.
	 */
	private QueryHotelDetailResult mQueryHotelDetailResult;

	private PopupWindow mPopView;// 预订弹出框
	private PopupWindow mPopViewShare;// 分享弹出框
	/**
	 * The window's own attribute object. Both popups set alpha to 0.5 when shown, and the hide
	 * methods set it back to 1.0, each time writing it back through setAttributes.
	 */
	private WindowManager.LayoutParams layoutParams; // 设置屏幕透明度添加

	private CallTelNumber callTelNumber; // 打电话类

	/**
	 * Footer row with the expand-all button, added to the room list only when more than ten rooms
	 * arrive.
	 */
	private View moreView; // 房型更多View

	/**
	 * Share link. ClientModel.getH5Url builds it after a query with rooms, and shareWithWeixin
	 * overwrites it with the hotel's tiny URL when one exists.
	 */
	private String urlH5 = null;

	/**
	 * Price of the first room, or empty, passed into the share link.
	 */
	private String price;
	/**
	 * Booking number from the first room's default room; it keeps its previous value when that
	 * default room is null.
	 */
	private String telephone;

	private CustomExpandableListView mCustomExpandableListView;

	private HotelDetailAdapter mHotelDetailAdapter;

	private LoadingDialog mLoadingDialog;

	/**
	 * Detail from the last successful query; it stays null until then, and most click handlers
	 * check it first.
	 */
	private HotelDetail mHotelDetail;

	private FrameLayout mHotelPicLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initData, which looks up the expandable list by id;
		// initData also reads the intent extras that initUI and query depend on, so the order of
		// these four calls matters.
		setContentView(R.layout.hotel_details_activity);
		initData();
		initUI();
		setClickListener();
		query();
	}

	// 初始化数据
	private void initData()
	{
		// The application object holds the shared models, the WeChat API, the download model and
		// the list of open activities.
		mApplication = (TheApplication) getApplication();
		mQueryModel = mApplication.getQueryModel();
		mClientModel = mApplication.getClientModel();
		week = getResources().getStringArray(R.array.week_items);

		iwxapi = mApplication.getWXapi();
		mHandler = new Handler();
		layoutParams = getWindow().getAttributes();
		mSclDownloadImageModel = mApplication.getDownloadImageModel();
		// The receiver is created once here but is only registered between onResume and onPause.
		mLoadImageReceiver = new LoadImageReceiver();
		callTelNumber = new CallTelNumber(this, mHandler);

		mCustomExpandableListView = (CustomExpandableListView) findViewById(R.id.expandable_list_detail);
		mHotelDetailAdapter = new HotelDetailAdapter(this, mCustomExpandableListView, mHandler);
		// Adding this screen to the application's activity list lets closeAllActivityExcept finish
		// it from the home button; only an instance whose runtime class is QueryHotelActivity is
		// left out.
		List<Activity> mListActivty = mApplication.getActivityList();
		if (!this.getClass().getName().equals(QueryHotelActivity.class.getName()))
		{
			mListActivty.add(this);
		}

		mShowDialog = new ShowDialog(this);
		// A null group indicator removes the default expand arrow from the room groups.
		mCustomExpandableListView.setGroupIndicator(null);
		// gestureListener, inherited from BaseActivity, receives touches on the list and on the
		// scroll view; the swipe override near the end of the class is empty.
		mCustomExpandableListView.setOnTouchListener(gestureListener); // 给ListView添加监听,滑动事件
		// Both extras may be absent. However, query reads mHotelFilter without a check whenever
		// the hotel has an id, so a caller that passes a hotel must pass the filter too.
		mHotelSelected = getIntent().getParcelableExtra(QueryHotelListResultActivity.HOTEL_ITEM);
		mHotelFilter = getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
		// Inflated with no parent so that it can be attached later as a list footer.
		moreView = LayoutInflater.from(mApplication).inflate(R.layout.hotel_list_more_view, null);
	}

	// 初始化控件
	private ScrollView mScrollView;

	private RelativeLayout mDetailLayout;
	private RelativeLayout mPopLayout;// PopWindow预订添加
	private RelativeLayout mRenqiLayout;// 人气旅馆添加
	private RelativeLayout mCollectLayout;// 收藏添加
	private RelativeLayout mShowMapLayout;// 跟随地图添加

	private RelativeLayout mShareLayout;// 分享添加

	private Button mReturn;// 返回首页添加

	private TextView mHeadText; // 设置酒店名字添加
	private Button mReturnHome; // 返回酒店首页添加
	private Button mTeleButton; // 打电话页添加
	private Button mReturnButton; // 返回按钮添加
	private Button mGoCommentButton; // 点评按钮添加
	private Button mGoDescription; // 说明按钮添加
	private Button mGoServiceButton; // 设备按钮添加

	private Button mCancelButton; // 取消按钮添加
	private Button mNoListButton;// 查看全部按钮添加
	private Button mShareWeixin; // 分享微信朋友圈添加
	private Button mShareSina; // 分享新浪微博添加
	private Button mShareMessage; // 分享短信添加

	private TextView mCommentAmount; // 评论数添加
	private TextView mScoreText; // 评分添加
	private TextView mGoodPraiseText; // 好评数添加
	private TextView mPraiseText; // 中评数添加
	private TextView mBadPraiseText; // 差评数添加
	private TextView mAmounPic; // 多少张图片添加

	private ImageView mHotelImage; // 当前酒店商家图片添加

	private RelativeLayout mCalLayout; // 大日历控件添加
	private TextView mCalCheckin; // 字段入住text添加
	private TextView mCalCheckout;// 字段离店text添加
	private TextView mDaysText;// 字段住几天text添加

	private RelativeLayout mNoLayout; // 没有房型显示

	private RelativeLayout mListLayout; // NoList低端按钮背景

	private RelativeLayout mNOListLayout; // 没有为查询到房型添加（手动查询）

	private LinearLayout mLinear;
	private TextView mMessageText;

	private void initUI()
	{

		// The scroll view also forwards its touches to gestureListener.
		mScrollView = (ScrollView) findViewById(R.id.ScrollViewRoot);
		mScrollView.setOnTouchListener(gestureListener);
		// 设置头文本字段
		mHeadText = (TextView) findViewById(R.id.text_title);

		TextView mHotelGradeText = (TextView) findViewById(R.id.text_title_grade);
		mReturnHome = (Button) findViewById(R.id.right_button);
		mTeleButton = (Button) findViewById(R.id.left_button);
		// The call button starts hidden; onQueryEnd shows it only when the first room's default
		// room has a booking number.
		mTeleButton.setVisibility(View.INVISIBLE);

		mReturnButton = (Button) findViewById(R.id.return_button);
		mGoCommentButton = (Button) findViewById(R.id.comment_button);

		mHotelPicLayout = (FrameLayout) findViewById(R.id.hotel_pic_layout);

		mGoDescription = (Button) findViewById(R.id.go_description_button);
		mGoServiceButton = (Button) findViewById(R.id.go_service_button);
		mCommentAmount = (TextView) findViewById(R.id.show_comment_text);
		mScoreText = (TextView) findViewById(R.id.show_score_text);
		mGoodPraiseText = (TextView) findViewById(R.id.show_prairie_text);
		mPraiseText = (TextView) findViewById(R.id.middle_prairie_text);
		mBadPraiseText = (TextView) findViewById(R.id.bad_prairie_text);
		mAmounPic = (TextView) findViewById(R.id.show_amount_pic);
		mHotelImage = (ImageView) findViewById(R.id.hotel_imageview);

		mCalLayout = (RelativeLayout) findViewById(R.id.date_layout);
		mCalCheckin = (TextView) findViewById(R.id.calendar_checkin_text);
		mCalCheckout = (TextView) findViewById(R.id.calendar_checkout_text);
		mDaysText = (TextView) findViewById(R.id.days_text);

		mNoLayout = (RelativeLayout) findViewById(R.id.no_fangxing_layout);
		mListLayout = (RelativeLayout) findViewById(R.id.fangxing_list_layout);

		mReturn = (Button) findViewById(R.id.return_home_page);

		mDetailLayout = (RelativeLayout) findViewById(R.id.detail_content);

		mNOListLayout = (RelativeLayout) findViewById(R.id.no_fangxing_layout_list);
		mNoListButton = (Button) findViewById(R.id.return_home_list);

		// The footer button lives inside moreView, not in the activity layout, so it is looked up
		// there.
		Button moreButton = (Button) moreView.findViewById(R.id.ButtonListMore);
		moreButton.setOnClickListener(moreListener);
		moreButton.setText("--展开全部房型--");

		mRenqiLayout = (RelativeLayout) findViewById(R.id.welcome_hotel_layout);

		mShowMapLayout = (RelativeLayout) findViewById(R.id.map_hotel_layout);

		mCollectLayout = (RelativeLayout) findViewById(R.id.collect_layout);

		mShareLayout = (RelativeLayout) findViewById(R.id.share_layout);

		// 设置酒店名称
		if (mHotelSelected != null && !SclTools.isEmpty(mHotelSelected.mName))
		{
			mHeadText.setText(mHotelSelected.mName);
		}

		// 设置酒店星级
		if (mHotelSelected != null && !Tools.isEmpty(mHotelSelected.mGradeDesctiption))
		{
			mHotelGradeText.setText(mHotelSelected.mGradeDesctiption);
		}
		else
		{
			mHotelGradeText.setVisibility(View.INVISIBLE);
		}

		// 设置背景图片代码
		mTeleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_telphone));
		mReturnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_return_home));
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_return));

		/*** 预订PopWindow选择 ***/
		View view = LayoutInflater.from(mApplication).inflate(R.layout.hotel_book_popwindow, null);

		// The booking popup spans the screen width. childClickListener shows it for room options
		// that allow both online and phone booking.
		mPopView = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopView.setAnimationStyle(R.style.MyPopwindow_anim_style);
		mPopView.update();
		// Being focusable and outside-touchable lets the popup receive the back key and close on
		// outside taps.
		mPopView.setFocusable(true);
		mPopView.setOutsideTouchable(true);

		RelativeLayout mPopLayoutBook = (RelativeLayout) view.findViewById(R.id.relativeLayout_pop);
		LinearLayout mLinearBook = (LinearLayout) view.findViewById(R.id.lineare);
		Button mTelButton = (Button) view.findViewById(R.id.call_button);
		Button mOnLineButton = (Button) view.findViewById(R.id.online_button);
		Button mCancelButtonBook = (Button) view.findViewById(R.id.cancle_button_book);
		mMessageText = (TextView) view.findViewById(R.id.message_text);

		mTelButton.setOnClickListener(this);
		mOnLineButton.setOnClickListener(this);
		mCancelButtonBook.setOnClickListener(this);

		// The back key on the popup content closes it through hidePopwindowBook so the dim is
		// reset; returning false leaves the event for other handlers.
		mPopLayoutBook.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						hidePopwindowBook();
					}
				}
				return false;
			}
		});
		// Any touch on the outer linear area closes the booking popup; returning false still lets
		// the touch reach its children.
		mLinearBook.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hidePopwindowBook();
				return false;
			}
		});

		/*** 分享PopWindow选择 ***/
		View viewShare = LayoutInflater.from(mApplication).inflate(R.layout.hotel_share_popwindow, null);

		// The share popup is built the same way as the booking popup; its listeners are attached
		// in setClickListener.
		mPopViewShare = new PopupWindow(viewShare, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopViewShare.setAnimationStyle(R.style.MyPopwindow_anim_style);
		mPopViewShare.update();
		mPopViewShare.setOutsideTouchable(true);
		mPopViewShare.setFocusable(true);

		mPopLayout = (RelativeLayout) viewShare.findViewById(R.id.relativeLayout_pop);
		mLinear = (LinearLayout) viewShare.findViewById(R.id.lineare);
		mCancelButton = (Button) viewShare.findViewById(R.id.cancle_button);
		mShareWeixin = (Button) viewShare.findViewById(R.id.weixin_button);
		mShareSina = (Button) viewShare.findViewById(R.id.sina_button);
		mShareMessage = (Button) viewShare.findViewById(R.id.message_button);
	}

	/**
	 * Every button routes to onClick, which branches on the view id; the room list uses its own
	 * group and child listeners.
	 */
	private void setClickListener()
	{
		mNoListButton.setOnClickListener(this);
		mReturn.setOnClickListener(this);
		mCalLayout.setOnClickListener(this);
		mReturnButton.setOnClickListener(this);
		mReturnHome.setOnClickListener(this);
		mTeleButton.setOnClickListener(this);
		mGoCommentButton.setOnClickListener(this);
		mGoDescription.setOnClickListener(this);
		mGoServiceButton.setOnClickListener(this);
		mHotelPicLayout.setOnClickListener(this);
		mRenqiLayout.setOnClickListener(this);
		mShowMapLayout.setOnClickListener(this);
		mCollectLayout.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		mCustomExpandableListView.setOnGroupClickListener(groupClickListener);
		mCustomExpandableListView.setOnChildClickListener(childClickListener);
		mShareWeixin.setOnClickListener(this);
		mShareSina.setOnClickListener(this);
		mShareMessage.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		// Same back-key and outside-touch handling as the booking popup, but it closes through
		// hidePopwindow.
		mPopLayout.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						hidePopwindow();
					}
				}
				return false;
			}
		});
		mLinear.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hidePopwindow();
				return false;
			}
		});

		// Loading dialog shown by onQueryStart; its cancel action stops the running detail query
		// and closes the screen.
		mLoadingDialog = new LoadingDialog(this, getResources().getString(R.string.loading_data_waite), false,
				new Runnable()
				{
					@Override
					public void run()
					{
						if (mQueryModel != null)
						{
							mQueryModel.stopQueryHotelDetail();
						}
						finish();
					}
				});

		// Fill the date row from the incoming filter; with no filter it keeps its layout text.
		if (mHotelFilter != null)
		{
			setCalMessage(mHotelFilter.getCheckInTime(), mHotelFilter.getCheckOutTime());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics events are sent only when Tools.UMENG is set.
		if (Tools.UMENG)
		{
			MobclickAgent.onEvent(this, "DETAIL-IN");
		}
		if (Tools.DEBUG)
		{
			Log.i("context", "Tools.isGetPicture(this)====" + Tools.isGetPicture(this));
		}

		// This registration pairs with the unregister in onPause, so finished downloads are only
		// seen while the screen is in front.
		if (mLoadImageReceiver != null)
		{
			registerReceiver(mLoadImageReceiver, new IntentFilter(
					"com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The ShowDialog dialogs and the loading dialog are closed whenever the screen leaves the
		// foreground.
		if (mShowDialog != null)
		{
			mShowDialog.dismissDialog();
		}
		// The detail query keeps running while paused and is stopped when the screen is destroyed.
		if (mLoadImageReceiver != null)
		{
			unregisterReceiver(mLoadImageReceiver);
		}

		cancelDialog();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops any detail query that is still running; mQueryModel was set in initData.
		mQueryModel.stopQueryHotelDetail();
	}

	// 请求查询
	private void query()
	{

		// ClientModel is bound to this activity before each query, including the ones re-run after
		// a date change.
		mApplication.getClientModel().initByActivity(this);
		// No query is sent without a hotel id; the loading dialog then never shows and the layout
		// stays as inflated.
		if (mHotelSelected != null && !Tools.isEmpty(mHotelSelected.mId))
		{
			HotelDetailQueryParam param = new HotelDetailQueryParam(this);
			param.mHandler = mHandler;
			param.mHotelid = mHotelSelected.mId;
			// The filter times are sent as decimal strings of the same seconds values that
			// setCalMessage reads.
			param.checkin = "" + mHotelFilter.getCheckInTime();
			param.checkout = "" + mHotelFilter.getCheckOutTime();
			param.mQueryListener = mQueryDetailListener;
			mQueryModel.queryHotelDetail(param);
		}
	}

	/**
	 * Used when the result is not null but its api code is not "10000". It shows the scroll view,
	 * hides the no-room notice and removes the detail block.
	 */
	private void noResultLaout()
	{
		mScrollView.setVisibility(View.VISIBLE);
		mNoLayout.setVisibility(View.INVISIBLE);
		mDetailLayout.setVisibility(View.GONE);
	}

	/**
	 * Used for a null result and for codes 10001, 10002 and 10003. It shows the no-room notice in
	 * place of the detail block.
	 */
	private void noResultLaoutCode()
	{
		mNoLayout.setVisibility(View.VISIBLE);
		mDetailLayout.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Used when the detail loaded but has no rooms. Only the list is swapped for the notice, whose
	 * button calls the default number.
	 */
	private void noResultLaoutOnlyList()
	{
		mCustomExpandableListView.setVisibility(View.GONE);
		mNOListLayout.setVisibility(View.VISIBLE);
		if (Tools.UMENG)
		{
			MobclickAgent.onEvent(this, "DETAIL-NOBOOK");
		}
	}

	/**
	 * Callback passed in the query parameters; QueryModel calls it to report start, error, result
	 * or cancellation.
	 */
	private QueryListener mQueryDetailListener = new QueryListener()
	{

		@Override
		public void onQueryStart()
		{
			// The dialog is shown only once, even if the start is reported again.
			if (mLoadingDialog != null && !mLoadingDialog.isShowing())
			{
				mLoadingDialog.show();
			}
		}

		@Override
		public void onQueryError(String code)
		{
			// Every outcome closes the loading dialog first.
			cancelDialog();

			// Code 20000 changes nothing, 10006 only shows a toast, and any code not listed here
			// also changes nothing.
			if ("20000".equals(code))
			{
				// 不做处理
			}
			else if ("10001".equals(code) || "10003".equals(code))
			{
				// 返回首页
				noResultLaoutCode();
			}
			else if ("10002".equals(code))
			{
				// 显示网络状况不好，稍后再试

				CustomToast.show(QueryHotelDetailsActivity.this,
						QueryHotelDetailsActivity.this.getResources().getString(R.string.network_timeout));
				noResultLaoutCode();

			}
			else if ("10006".equals(code))
			{
				CustomToast.show(QueryHotelDetailsActivity.this,
						QueryHotelDetailsActivity.this.getResources().getString(R.string.error_parameter));
			}
		}

		@Override
		public void onQueryEnd(BaseQueryResult result)
		{
			cancelDialog();

			if (result != null)
			{

				// The cast assumes the detail query hands back a QueryHotelDetailResult; any other
				// type would throw here.
				mQueryHotelDetailResult = (QueryHotelDetailResult) result;

				// Only api code "10000" loads the detail; any other code goes to noResultLaout.
				if (mQueryHotelDetailResult != null && mQueryHotelDetailResult.getApiCode().equals("10000"))
				{

					mHotelDetail = mQueryHotelDetailResult.getHotelDetail();

					if (mHotelDetail != null)
					{
						// 有了详情请求数据之后，装载界面
						getHotelInformation(mHotelDetail);
						setServiceContent(mHotelDetail);

						mScrollView.setVisibility(View.VISIBLE);
						mNOListLayout.setVisibility(View.GONE);
						mNoLayout.setVisibility(View.GONE);

						/* 房型 */
						// 防止为0报错
						if (!(mHotelDetail.mRooms != null && mHotelDetail.mRooms.size() > 0))
						{
							noResultLaoutOnlyList();
						}
						else
						{
							setRoomList(mHotelDetail.mRooms);
							mCustomExpandableListView.setVisibility(View.VISIBLE);
							// The top call button appears only when the first room's default room
							// has a booking number.
							if (mHotelDetail.mRooms.get(0).getmDefaultRoom() != null
									&& !SclTools.isEmpty(mHotelDetail.mRooms.get(0).getmDefaultRoom()
											.getmDefaultBookingCpcall()))
							{
								mTeleButton.setVisibility(View.VISIBLE);
							}

							// Price and telephone come from the first room. For example, a
							// first-room price of "268" sets price to "268", which is then sent
							// into getH5Url below.
							if (mHotelDetail.getmRooms() != null && mHotelDetail.getmRooms().size() > 0
									&& mHotelDetail.getmRooms().get(0) != null
									&& !SclTools.isEmpty(mHotelDetail.getmRooms().get(0).getmPrice()))
							{
								price = mHotelDetail.getmRooms().get(0).getmPrice();
								if (mHotelDetail.getmRooms().get(0).getmDefaultRoom() != null)
								{
									telephone = mHotelDetail.getmRooms().get(0).getmDefaultRoom()
											.getmDefaultBookingCpcall();
								}
							}
							else
							{
								price = "";
							}
							// The share link is rebuilt on every successful query with rooms, from
							// the encrypted id, name, address, price, phone and both coordinate
							// pairs.
							urlH5 = mClientModel.getH5Url(mHotelDetail.mEncryptId, mHotelDetail.mName,
									mHotelDetail.mAddress, price, telephone, mHotelDetail.mLa, mHotelDetail.mLo,
									mHotelDetail.mLag, mHotelDetail.mLog);
						}

						if (mHotelDetailAdapter != null)
						{
							// 点评数刷新
							mHotelDetailAdapter.notifyDataSetChanged();
						}
					}

				}
				else
				{
					// 防止mQueryHotelDetailResult 为空
					noResultLaout();
				}
			}
			else
			{
				noResultLaoutCode();
			}
		}

		@Override
		public void onQueryCanceled()
		{
			cancelDialog();
		}
	};

	private View.OnClickListener moreListener = new View.OnClickListener()
	{
		/**
		 * 点击更多房型	
		 */
		@Override
		public void onClick(View v)
		{
			// Tapping the footer swaps the first-ten view for the whole room list and removes the
			// footer. For example, 15 rooms go from 10 shown to 15.
			if (mHotelDetail != null && mHotelDetail.mRooms != null)
			{
				mHotelDetailAdapter.setItems(mHotelDetail.mRooms);
				mCustomExpandableListView.removeFooterView(moreView);
			}

			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-MOREROOM");
			}

		}
	};

	/**
	 * Fills the rating and summary views from the detail. An empty score or rating text keeps its
	 * view's previous value, while an empty comment count clears its view; for example, a comment
	 * amount of "52" shows "52条评论".
	 */
	protected void getHotelInformation(HotelDetail mHotel)
	{
		if (!SclTools.isEmpty(mHotel.mDaodaoscore))
		{
			mScoreText.setText(mHotel.mDaodaoscore);
		}
		if (!SclTools.isEmpty(mHotel.mCommentAmount))
		{
			mCommentAmount.setText(mHotel.mCommentAmount + "条评论");
		}
		else
		{
			mCommentAmount.setText("");
		}
		if (!SclTools.isEmpty(mHotel.mGoodCommentParent))
		{
			mGoodPraiseText.setText("好评:" + mHotel.mGoodCommentParent);
		}
		if (!SclTools.isEmpty(mHotel.mModerateCommentParent))
		{
			mPraiseText.setText("中评:" + mHotel.mModerateCommentParent);
		}
		if (!SclTools.isEmpty(mHotel.mBadCommentParent))
		{
			mBadPraiseText.setText("差评:" + mHotel.mBadCommentParent);
		}
		// The description button shows the address, or the hotel name when there is no address.
		if (!SclTools.isEmpty(mHotel.mAddress))
		{
			mGoDescription.setText(mHotel.mAddress);
		}
		else
		{
			mGoDescription.setText(mHotel.mName);
		}
		// A null image list shows a count of zero pictures.
		if (mHotel.mImages != null && mHotel.mImages.size() >= 0)
		{
			int mPicAmount = mHotel.mImages.size();
			mAmounPic.setText("共" + mPicAmount + "张");
		}
		else
		{
			mAmounPic.setText("共0张");
		}

		// The picture is chosen in this order. First comes the selected hotel's icon, loaded
		// through loadIcon; if that gives no bitmap, checkoutIcon fetches the first detail image
		// and LoadImageReceiver shows it later.
		if (mHotelSelected != null)
		{
			mHotelSelected.loadIcon(mApplication);
			if (mHotelSelected.mIcon != null)
			{
				mHotelImage.setBackgroundDrawable(new BitmapDrawable(mHotelSelected.mIcon));
			}
			else
			{
				if (mHotel != null && mHotel.mImages != null && mHotel.mImages.size() > 0)
				{
					checkoutIcon(mHotel.mImages.get(0));
				}
			}
		}
		else
		{
			if (mHotel != null && mHotel.mImages != null && mHotel.mImages.size() > 0)
			{
				checkoutIcon(mHotel.mImages.get(0));
			}
		}

	}

	/**
	 * Queues a download of one detail image into the application's icon folder when the file is
	 * not there yet; it draws nothing itself.
	 */
	private void checkoutIcon(HotelDetail.HotelImage mHotelImage)
	{
		if (!Tools.isEmpty(mHotelImage.getImageName()))
		{
			String name = mHotelImage.getImageName();

			// 第一次的时候需要初始化Path
			if (SclTools.isEmpty(mApplication.getIconsPath()))
			{
				mApplication.createPath();
			}

			File file = new File(mApplication.getIconsPath(), name);

			// The download is skipped when the file is already cached, when no icon folder could
			// be made, when the image has no URL, or when Sp.getStateGetPic() returns true.
			if (!file.exists() && !SclTools.isEmpty(mApplication.getIconsPath()))
			{
				if (!SclTools.isEmpty(mHotelImage.getImage()) && !Sp.getStateGetPic())
				{
					SclDownloadImageModel.Image dimi = new SclDownloadImageModel.Image();
					// LoadImageReceiver matches this flag to know that the finished download
					// belongs to this screen.
					dimi.mFlag = LoadImageReceiver.HOTEL_ICON_FLAG_DETAIL;
					dimi.mName = name;
					dimi.mUrl = mHotelImage.getImage();
					dimi.mPath = mApplication.getIconsPath();
					mSclDownloadImageModel.appendImage(dimi);
				}

			}
		}

	}

	/**
	 * Only turns facility icons on. A field that is empty leaves its icon as the layout set it, so
	 * a later query never hides an icon that was shown earlier.
	 */
	protected void setServiceContent(HotelDetail mHotelDet)
	{
		if (!SclTools.isEmpty(mHotelDet.mBigbedroom))
		{
			findViewById(R.id.bigbedroom_pic).setVisibility(View.VISIBLE);
		}

		if (!SclTools.isEmpty(mHotelDet.mEntertainment))
		{
			findViewById(R.id.entertainment_pic).setVisibility(View.VISIBLE);
		}
		if (!SclTools.isEmpty(mHotelDet.mMeeting))
		{
			findViewById(R.id.meeting_pic).setVisibility(View.VISIBLE);
		}
		if (!SclTools.isEmpty(mHotelDet.mInternet))
		{
			findViewById(R.id.internet_pic).setVisibility(View.VISIBLE);
		}
		if (!SclTools.isEmpty(mHotelDet.mPark))
		{
			findViewById(R.id.park_pic).setVisibility(View.VISIBLE);
		}
	}

	// 向listview添加数据
	protected void setRoomList(ArrayList<Room> mRooms)
	{
		// 增加数据适配器
		if (mRooms != null)
		{
			// Lists with more than ten rooms show only the first ten, plus the expand footer.
			// subList gives a view backed by the full list; for example, 15 rooms show 10 until
			// the footer is tapped.
			if (mRooms.size() > 10)
			{
				List<Room> mRoom = mRooms.subList(0, 10);
				mHotelDetailAdapter.setItems(mRoom);
				// Removing the footer before adding it keeps a single footer when a later query
				// runs this again. Adding it before setAdapter also follows the order that older
				// ListView versions require.
				mCustomExpandableListView.removeFooterView(moreView);
				mCustomExpandableListView.addFooterView(moreView);
			}
			else
			{
				mHotelDetailAdapter.setItems(mRooms);
			}
			// The adapter is set again on each call, and the first room group is opened by
			// default.
			mCustomExpandableListView.setAdapter(mHotelDetailAdapter);
			if (mCustomExpandableListView != null && mCustomExpandableListView.getCount() > 0)
			{
				mCustomExpandableListView.expandGroup(0);
			}

		}

	}

	// 详情展开的房型中的子项
	private HotelOta hotelOta;

	/**
	 * 房型展开子项
	 */
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener()
	{
		// Keeps at most one room group open: every other group is collapsed and the tapped one is
		// toggled. Returning true stops ExpandableListView from toggling the group a second time.
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
		{
			if (mHotelDetailAdapter != null)
			{
				for (int i = 0; i < mHotelDetailAdapter.getGroupCount(); i++)
				{
					// 子条目以及展开互斥
					if (i != groupPosition)
					{
						mCustomExpandableListView.collapseGroup(i);
					}
					else
					{
						if (mCustomExpandableListView.isGroupExpanded(groupPosition))
						{
							mCustomExpandableListView.collapseGroup(groupPosition);
						}
						else
						{
							mCustomExpandableListView.expandGroup(groupPosition);
						}
					}
				}
			}
			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-ROOM");
			}

			return true;
		}
	};
	/**
	 * Handles taps on a booking option under a room; the chosen option is kept in hotelOta for the
	 * booking popup's buttons.
	 */
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			if (mHotelDetailAdapter != null)
			{
				hotelOta = (HotelOta) mHotelDetailAdapter.getChild(groupPosition, childPosition);

				// Only options whose book state is "1" act. The two flags then pick the action:
				// both "1" opens the booking popup; online "0" with call "1" dials; online "1"
				// with call "0" opens the booking URL; any other pair does nothing.
				if (hotelOta != null && !SclTools.isEmpty(hotelOta.getmBookState())
						&& hotelOta.getmBookState().equals("1"))
				{

					String number = hotelOta.getmOtaTelephone();

					if (!SclTools.isEmpty(hotelOta.getmBookingcpc())
							&& !SclTools.isEmpty(hotelOta.getmBookingCpccall()))
					{
						// 是否可网络订房
						if (hotelOta.getmBookingcpc().equals("1") && hotelOta.getmBookingCpccall().equals("1"))
						{

							// An empty or "0" cashback hides the message. A value of "20", for
							// example, shows the cashback line with 20 in colour.
							if (SclTools.isEmpty(hotelOta.getmPrize()) || hotelOta.getmPrize().equals("0"))
							{
								mMessageText.setVisibility(View.GONE);
							}
							else
							{
								mMessageText.setVisibility(View.VISIBLE);
								mMessageText
										.setText(Html.fromHtml("立即在线预定，入住后即可获得<font color='#953c98'>" + hotelOta.getmPrize()
												+ "元</font>返现。"));
							}

							// Dim the screen before the popup is shown; hidePopwindowBook restores
							// full opacity.
							layoutParams.alpha = 0.5f;
							getWindow().setAttributes(layoutParams);
							mPopView.showAtLocation((View) findViewById(R.id.share_layout),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

							if (Tools.UMENG)
							{
								MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "BOOK-IN");
							}

						}

						// 不可网络订，就打电话
						else if (hotelOta.getmBookingcpc().equals("0") && hotelOta.getmBookingCpccall().equals("1"))
						{
							if (!SclTools.isEmpty(number))
								callTelNumber.callTel(number);

							if (Tools.UMENG)
							{
								MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-CALL");
							}

						}

						else if (hotelOta.getmBookingcpc().equals("1") && hotelOta.getmBookingCpccall().equals("0"))
						{
							Intent intent = new Intent(QueryHotelDetailsActivity.this, ShowOtaBookActivity.class);
							intent.putExtra(HOTEL_BOOKURL, hotelOta.getmBookUrl());
							startActivity(intent);

							if (Tools.UMENG)
							{
								MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-ONLINE");
							}

						}
					}

				}

				// This event is sent for every child tap while the adapter exists, whatever the
				// booking state.
				if (Tools.UMENG)
				{
					MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-BOOK");
				}
			}
			// Returning true marks the child click as handled.
			return true;
		}
	};

	@Override
	public void onClick(View v)
	{
		// Single click handler for the activity's views and both popups, branching on the view id.
		switch (v.getId())
		{
		case R.id.return_button:
			finish();
			break;

		case R.id.call_button:

			// 订房PopWindow的电话弹出
			if (hotelOta != null && !SclTools.isEmpty(hotelOta.getmOtaTelephone()))
			{
				callTelNumber.callTel(hotelOta.getmOtaTelephone());
			}
			hidePopwindowBook();

			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "BOOK-CALL");
			}

			break;

		case R.id.online_button:

			// 订房PopWindow的在线订房
			if (hotelOta != null)
			{
				// Passes the chosen option's booking URL, cashback and phone to the booking
				// screen.
				Intent intentBook = new Intent(QueryHotelDetailsActivity.this, ShowOtaBookActivity.class);
				intentBook.putExtra(HOTEL_BOOKURL, hotelOta.getmBookUrl());
				intentBook.putExtra(HOTEL_PRIZE, hotelOta.getmPrize());
				intentBook.putExtra(HOTEL_TELEPHONE, hotelOta.getmOtaTelephone());
				startActivity(intentBook);
			}
			hidePopwindowBook();

			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "BOOK-ONLINE");
			}

			break;
		case R.id.cancle_button_book:
			hidePopwindowBook();
			break;

		case R.id.left_button:
			// The top button dials the first room's default OTA number. Only when the detail has
			// no rooms or no default room does it fall back to the stored default number from Sp.
			if (mHotelDetail != null && mHotelDetail.mRooms != null && mHotelDetail.mRooms.size() > 0
					&& mHotelDetail.mRooms.get(0) != null && mHotelDetail.mRooms.get(0).getmDefaultRoom() != null)
			{
				String telNumber = mHotelDetail.mRooms.get(0).getmDefaultRoom().getmDefaultOtatelphone();
				if (!SclTools.isEmpty(telNumber))
				{
					callTelNumber.callTel(telNumber);
				}
			}
			else
			{
				// 当接口为空的时候拿默认的第一个电话
				if (!SclTools.isEmpty(Sp.getDefaultTel()))
					callTelNumber.callTel(Sp.getDefaultTel());
			}

			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-TOPCALL");
			}

			break;
		case R.id.right_button:
			// Finishes every activity in the application's list except the search screen.
			this.mApplication.closeAllActivityExcept(QueryHotelActivity.class);
			break;

		case R.id.comment_button:
			// 进入酒店评论界面
			if (mHotelDetail != null)
			{
				Intent commentIntent = new Intent(QueryHotelDetailsActivity.this, HotelCommentActivity.class);

				// The default room is passed only when the first room has one; the hotel id is
				// always passed.
				if (mHotelDetail.mRooms != null && mHotelDetail.mRooms.size() > 0
						&& mHotelDetail.mRooms.get(0).getmDefaultRoom() != null)
				{
					commentIntent.putExtra(HOTEL_DEAULT_ROOM, mHotelDetail.mRooms.get(0).getmDefaultRoom());
				}
				commentIntent.putExtra(HOTEL_ID, mHotelDetail.mId);
				startActivity(commentIntent);

				if (Tools.UMENG)
				{
					MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-COMMENT");
				}
			}
			break;

		case R.id.hotel_pic_layout:

			// 查看酒店的图片

			if (!Tools.isGetPicture(QueryHotelDetailsActivity.this))
			{
				if (mShowDialog != null)
				{
					mShowDialog.showAlert("提示：", "您以开启节省流量设置，查看图片需关闭此设置!", "关闭设置", "取消", new Runnable()
					{

						@Override
						public void run()
						{
							Sp.putStateGetPic(!Sp.getStateGetPic());

							goShowHotelPic();
						}
					});
				}

			}
			else
			{
				goShowHotelPic();
			}
			break;

		case R.id.go_description_button:
			gotoHotelMap();

			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-MAP");
			}
			break;

		case R.id.go_service_button:
			// 设备简介跳转

			if (mHotelDetail != null)
			{
				Intent intentService = new Intent(QueryHotelDetailsActivity.this, HotelBriefActivity.class);
				intentService.putExtra(HOTELDETAILS_ITEM, mHotelDetail);
				if (mHotelDetail.mRooms != null && mHotelDetail.mRooms.size() > 0
						&& mHotelDetail.mRooms.get(0).getmDefaultRoom() != null)
				{
					intentService.putExtra(HOTEL_DEAULT_ROOM, mHotelDetail.mRooms.get(0).getmDefaultRoom());
				}
				startActivity(intentService);

				if (Tools.UMENG)
				{
					MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-EQUIPMENT");
				}
			}
			break;

		// Opens the date picker with the current filter; its answer arrives in onActivityResult.
		case R.id.date_layout:
			Intent intent = new Intent(QueryHotelDetailsActivity.this, SclCalendarActivity.class);
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivityForResult(intent, REQUEST_CODE_CHECK_TIME);

			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-CALENDAR");
			}
			break;

		case R.id.return_home_list:
			// Calls the stored default number from the no-room notice.
			String telNumberDefault = Sp.getDefaultTel();
			if (!SclTools.isEmpty(telNumberDefault))
			{
				callTelNumber.callTel(telNumberDefault);
			}
			break;
		case R.id.welcome_hotel_layout:

			// 在此处查看人气旅馆的列表显示信息
			if (mQueryHotelDetailResult != null && mQueryHotelDetailResult.getRecommendList() != null
					&& mQueryHotelDetailResult.getRecommendList().size() > 0)
			{
				Intent intentRenqi = new Intent(QueryHotelDetailsActivity.this, HotelPopularAroundActivity.class);
				intentRenqi.putParcelableArrayListExtra(HOTEL_RECOMMEND, mQueryHotelDetailResult.getRecommendList());
				intentRenqi.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
				startActivity(intentRenqi);
				if (Tools.UMENG)
				{
					MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-RECOMMEND");
				}
			}
			else
			{
				CustomToast.show(QueryHotelDetailsActivity.this, "附近没有人气酒店");
			}
			break;

		case R.id.map_hotel_layout:
			// 在此跳转到跟随地图
			gotoHotelMap();

			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-FOLLOW");
			}
			break;
		case R.id.collect_layout:
			// 在此收藏当前酒店
			if (mQueryHotelDetailResult != null && mHotelSelected != null)
			{
				Hotel mHotel = new Hotel();
				List<Hotel> temp = Sp.getMyCollectHotels();
				for (int i = 0; i < temp.size(); i++)
				{
					if (temp.get(i).mId.equals(mHotelSelected.mId))
					{
						Hotel mC = temp.get(i);
						temp.remove(mC);
					}
				}
				// Most fields come from the detail result; the grade and image come from the
				// selected hotel.
				mHotel.mId = mQueryHotelDetailResult.getHotelDetail().mId;
				mHotel.mName = mQueryHotelDetailResult.getHotelDetail().mName;
				mHotel.mAround = mQueryHotelDetailResult.getHotelDetail().mLandmark;
				mHotel.mHoteladdress = mQueryHotelDetailResult.getHotelDetail().mAddress;
				mHotel.mCommentScore = mQueryHotelDetailResult.getHotelDetail().mDaodaoscore;
				mHotel.mGradeDesctiption = mHotelSelected.mGradeDesctiption;
				mHotel.mCommentAmount = mQueryHotelDetailResult.getHotelDetail().mCommentAmount;
				if (mHotelSelected != null)
				{
					mHotel.mImage = mHotelSelected.mImage;
					mHotel.mImageName = mHotelSelected.mImageName;
				}

				temp.add(mHotel);
				Sp.putMyCollectHotels(temp);
				CustomToast.show(QueryHotelDetailsActivity.this, "收藏成功");

				if (Tools.UMENG)
				{
					MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-COLLECTION");
				}
			}
			break;
		case R.id.share_layout:
			// 在此查看分享部分
			if (mPopViewShare.isShowing())
			{
				mPopViewShare.dismiss();
			}
			else
			{
				layoutParams.alpha = 0.5f;
				getWindow().setAttributes(layoutParams);
				mPopViewShare.showAtLocation((RelativeLayout) findViewById(R.id.share_layout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-SHARE");
			}

			break;
		case R.id.return_home_page:
			finish();
			break;
		case R.id.cancle_button:
			hidePopwindow();
			break;
		case R.id.weixin_button:
			// 分享当前界面到微信朋友圈
			if (Tools.packageName(mApplication, "com.tencent.mm"))
			{

				shareWithWeixin();

			}
			else
			{
				CustomToast.show(this, getResources().getString(R.string.no_tencent_weixin));
			}

			hidePopwindow();
			break;
		case R.id.message_button:
			// 分享当前界面到短信
			shareWithShortMessage();
			hidePopwindow();
			break;

		}

	}

	/**
	 * Opens the gallery only when the detail has at least one image.
	 */
	private void goShowHotelPic()
	{
		if (mHotelDetail != null && mHotelDetail.getmImages() != null && mHotelDetail.getmImages().size() > 0)
		{
			Intent mPicIntent = new Intent(QueryHotelDetailsActivity.this, HotelImageListActivity.class);
			mPicIntent.putParcelableArrayListExtra(HOTEL_IMAGELIST, mHotelDetail.getmImages());
			startActivity(mPicIntent);

			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(QueryHotelDetailsActivity.this, "DETAIL-PICTURE");
			}
		}
	}

	private void hidePopwindow()
	{
		// Each hide method restores full window opacity only when its popup was showing.
		if (mPopViewShare != null && mPopViewShare.isShowing())
		{
			mPopViewShare.dismiss();
			layoutParams.alpha = 1.0f;
			getWindow().setAttributes(layoutParams);
		}

	}

	private void hidePopwindowBook()
	{

		if (mPopView != null && mPopView.isShowing())
		{
			mPopView.dismiss();
			layoutParams.alpha = 1.0f;
			getWindow().setAttributes(layoutParams);

		}
	}

	// 分享当前界面到微信朋友圈
	private void shareWithWeixin()
	{
		// Builds the share title, text, image and link. For example, a name "A" with a first-room
		// price of "300" gives the title "A     ￥300"; without a loaded detail, both texts stay
		// null.
		String title = null;
		String mContextMess = null;

		if (mHotelDetail != null)
		{
			if (!SclTools.isEmpty(mHotelDetail.mName) && mHotelDetail.getmRooms() != null
					&& mHotelDetail.getmRooms().size() > 0
					&& !SclTools.isEmpty(mHotelDetail.getmRooms().get(0).getmPrice()))
			{
				title = mHotelDetail.mName + "     ￥" + mHotelDetail.getmRooms().get(0).getmPrice();
			}
			else if (!SclTools.isEmpty(mHotelDetail.mName))
			{
				title = mHotelDetail.mName;
			}
			else
			{
				title = "酷讯无线";
			}

			if (!SclTools.isEmpty(mHotelDetail.mAddress))
			{
				mContextMess = mHotelDetail.mAddress + "(点这里查看详情)";
			}
			else
			{
				mContextMess = "酷讯酒店，出门必备利器，你也来下载一个";
			}
			// A tiny URL replaces urlH5 for this share and for later ones.
			if (!SclTools.isEmpty(mHotelDetail.mTinyURL))
			{
				urlH5 = mHotelDetail.mTinyURL;
			}
		}

		// The image is the selected hotel's icon, or else the bitmap of the bundled hotel_icon
		// drawable; the cast assumes that drawable is a BitmapDrawable.
		Bitmap bitmap = null;
		// 没有酒店图标时，通过BitmapDrawable取默认图标的bitmap
		if (mHotelSelected.mIcon != null)
		{
			bitmap = mHotelSelected.mIcon;
		}
		else
		{
			Drawable mBitmap;
			mBitmap = mApplication.getResources().getDrawable(R.drawable.hotel_icon);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) mBitmap;
			bitmap = bitmapDrawable.getBitmap();
		}
		ShareMessageWithWeixin withWeixin = new ShareMessageWithWeixin();
		withWeixin.sendMessge(iwxapi, title, bitmap, mContextMess, urlH5);
	}

	private void shareWithShortMessage()
	{
		// Sends the hotel name, address and tiny URL by SMS; a null field appears as the text
		// "null" through string concatenation.
		if (mHotelDetail != null)
		{
			String message = "亲," + "我住在这里【" + mHotelDetail.mName + "】,地址【" + mHotelDetail.mAddress + "】,来找我把."
					+ mHotelDetail.mTinyURL;
			Tools.sendSMS(message, this);
		}

	}

	/**
	 * 加载进度ProgressDialog
	 */
	private void cancelDialog()
	{
		// Called from every query callback and from onPause; it does nothing when the dialog is
		// not showing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
		{
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
	}

	/**
	 * Swipe hook from BaseActivity; this screen ignores swipes.
	 */
	@Override
	public void swipe(MotionEvent m1, MotionEvent m2)
	{

	}

	/**
	 * Receives the application-wide download-finished broadcast. For this screen's flag, it loads
	 * the first detail image from disk and sets it as the hotel picture.
	 */
	private class LoadImageReceiver extends BroadcastReceiver
	{
		/**
		 * Flag that checkoutIcon puts on download requests, compared here with the broadcast's
		 * image_flag extra.
		 */
		public static final String HOTEL_ICON_FLAG_DETAIL = "hotel_icon_flag_detail";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String flag = intent.getStringExtra("image_flag");
			if (HOTEL_ICON_FLAG_DETAIL.equals(flag)) // 酒店listicon
			{
				if (mHotelDetail != null && mHotelDetail.mImages != null && mHotelDetail.mImages.size() > 0)
				{

					mHotelDetail.getmImages().get(0).loadIcon(mApplication);
					if (mHotelDetail.getmImages().get(0).mIcon != null)
					{
						mHotelImage.setBackgroundDrawable(new BitmapDrawable(mHotelDetail.getmImages().get(0).mIcon));
					}
				}

			}

		}
	}

	/**
	 * Intent extra keys shared with the comment, brief, map, image-list, recommend and booking
	 * screens.
	 */
	public static String HOTEL_ID = "hotel_id";
	public static String HOTEL_DEAULT_ROOM = "hotel_deault_fangxing";
	public static String HOTEL_RECOMMEND = "hotel_recommend";
	public static String HOTEL_IMAGELIST = "hotel_imagelist";
	public static String HOTEL_BOOKURL = "hotel_bookurl";
	public static String HOTEL_TELEPHONE = "hotel_telephone";
	public static String HOTEL_PRIZE = "hotel_prize";

	public static final String HOTELDETAILS_ITEM = "hoteldetails_item";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case REQUEST_CODE_CHECK_TIME:
			// Only result code 2000 with data is handled. The date row is refreshed from the
			// returned filter, and query runs again only when return_flag is true.
			if ((resultCode == 2000) && (data != null))
			{
				mHotelFilter = data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
				boolean flag = data.getBooleanExtra("return_flag", false); // 主要是为了判断是否跟原来的时间相同
				if (mHotelFilter != null)
				{
					setCalMessage(mHotelFilter.getCheckInTime(), mHotelFilter.getCheckOutTime());

					if (flag)
					{
						query();
					}
				}
			}
			break;
		}
	}

	private void gotoHotelMap()
	{
		// Opens the map screen with the whole detail and, when present, the first room's default
		// room; it does nothing before a detail has loaded.
		if (mHotelDetail != null)
		{
			Intent intentMap = new Intent(QueryHotelDetailsActivity.this, ShowAddressMapActivity.class);
			intentMap.putExtra(HOTELDETAILS_ITEM, mHotelDetail);
			if (mHotelDetail.mRooms != null && mHotelDetail.mRooms.size() > 0
					&& mHotelDetail.mRooms.get(0).getmDefaultRoom() != null)
			{
				intentMap.putExtra(HOTEL_DEAULT_ROOM, mHotelDetail.mRooms.get(0).getmDefaultRoom());
			}
			startActivity(intentMap);
		}

	}

	private void setCalMessage(long checkInTime, long checkOutTime)
	{
		// The times are seconds since the epoch, so they are multiplied by 1000 in long arithmetic
		// before being given to Calendar.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(1000 * checkInTime);

		int monthIn = calendar.get(Calendar.MONTH);
		int dayIn = calendar.get(Calendar.DAY_OF_MONTH);
		int weekIn = calendar.get(Calendar.DAY_OF_WEEK);

		calendar.setTimeInMillis(1000 * checkOutTime);
		int monthOut = calendar.get(Calendar.MONTH);
		int dayOut = calendar.get(Calendar.DAY_OF_MONTH);
		int weekOut = calendar.get(Calendar.DAY_OF_WEEK);

		// MONTH is zero-based, hence the plus one; DAY_OF_WEEK runs from 1 for Sunday, hence the
		// minus one for the week index.
		mCalCheckin.setText(monthIn + 1 + "月" + dayIn + "  " + week[weekIn - 1]);
		mCalCheckout.setText(monthOut + 1 + "月" + dayOut + "  " + week[weekOut - 1]);
		// Nights are the whole number of 86400-second days between the two times; for example,
		// times 172800 seconds apart give "2晚".
		mDaysText.setText((checkOutTime - checkInTime) / (24 * 60 * 60) + "晚");
	}

}
