/*
 * Lists popular nearby hotels passed in through the launching Intent, together with the active
 * HotelFilter. onCreate reads the data and registers a download receiver, wires the buttons and
 * list, queues downloads for missing hotel thumbnails, and then binds the adapter. A
 * download-finished broadcast with this screen's flag refreshes the list. Tapping a row opens
 * QueryHotelDetailsActivity with that hotel and the same filter. The header buttons go back, dial
 * the default phone number, or call closeAllActivityExcept with QueryHotelActivity. onTouch
 * detects horizontal swipes within one row and passes that row's position to the adapter's
 * notifyView, and analytics events are sent through MobclickAgent only while Tools.UMENG is true.
 */
package com.quavitia.dalritec.hotel.activity.result;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.BaseActivity;
import com.quavitia.dalritec.hotel.QueryHotelActivity;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.adapter.RecommendHotelAdapter;
import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.image.SclDownloadImageModel;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 人气附近的酒店
 */
public class HotelPopularAroundActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {
	private ListView mRecommendList;
	private RecommendHotelAdapter mRecommendHotelAdapter;
	private ArrayList<Hotel> recommends;
	private HotelFilter mHotelFilter;
	private TheApplication mApplication;
	private List<Activity> mListActivty;
	/**
	 * Set by onTouch: the start values on ACTION_DOWN and the end values on ACTION_UP of the same
	 * gesture.
	 */
	private float startX, startY, endX, endY;
	private SclDownloadImageModel mSclDownloadImageModel;
	private LoadImageReceiver mLoadImageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_popular_arond_activity);
		intiData();
		initUI();
		// Must follow intiData, which sets mApplication and the download model that checkHotelIcon
		// uses, and precede setAdapter so downloads start before the list first renders.
		checkHotelIcon(recommends);
		setAdapter();
	}

	private void intiData() {
		mApplication = (TheApplication) getApplication();
		mSclDownloadImageModel = mApplication.getDownloadImageModel();
		mLoadImageReceiver = new LoadImageReceiver();
		registerReceiver(mLoadImageReceiver, new IntentFilter("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		// Both extras are read once here; mHotelFilter is later forwarded unchanged to the details
		// screen.
		recommends = getIntent().getParcelableArrayListExtra(QueryHotelDetailsActivity.HOTEL_RECOMMEND);
		mHotelFilter = (HotelFilter) getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
		mRecommendHotelAdapter = new RecommendHotelAdapter(mApplication);
		mListActivty = mApplication.getActivityList();
		if (!this.getClass().getName().equals(QueryHotelActivity.class.getName()))
			mListActivty.add(this);
	}

	private void initUI() {
		Button mReturnButton = (Button) findViewById(R.id.return_button);
		Button mTelButton = (Button) findViewById(R.id.left_button);
		Button mReHomeButton = (Button) findViewById(R.id.right_button);
		TextView mHeadText = (TextView) findViewById(R.id.text_title);
		mRecommendList = (ListView) findViewById(R.id.recommend_list);
		mReturnButton.setOnClickListener(this);
		mTelButton.setOnClickListener(this);
		mReHomeButton.setOnClickListener(this);
		mRecommendList.setOnItemClickListener(this);
		mRecommendList.setOnTouchListener(this);
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_return));
		mTelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_telphone));
		mReHomeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_return_home));
		mHeadText.setText("附近人气酒店");
	}

	/**
	 * Works like the image queueing on the gallery screen, with one extra condition: nothing is
	 * queued while Tools.isGetPicture(this) returns false. A null or empty list does nothing.
	 */
	private void checkHotelIcon(ArrayList<Hotel> items) {
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				Hotel mRecommend = items.get(i);
				if (!Tools.isEmpty(mRecommend.getImageName())) {
					String name = mRecommend.getImageName();
					if (SclTools.isEmpty(mApplication.getIconsPath())) {
						mApplication.createPath();
					}
					File file = new File(mApplication.getIconsPath(), name);
					if (!file.exists() && !SclTools.isEmpty(mApplication.getIconsPath())
							&& !SclTools.isEmpty(mRecommend.getImage()) && Tools.isGetPicture(this)) {
						SclDownloadImageModel.Image image = new SclDownloadImageModel.Image();
						// The receiver compares against this flag, so only thumbnails queued here
						// trigger a list refresh.
						image.mFlag = LoadImageReceiver.RECOMMEND_HOTEL_ICON_FLAG;
						image.mName = name;
						image.mUrl = mRecommend.getImage();
						image.mPath = mApplication.getIconsPath();
						mSclDownloadImageModel.appendImage(image);
					}
				}
			}
		}
	}

	private void setAdapter() {
		if (mRecommendHotelAdapter != null) {
			mRecommendHotelAdapter.setItems(recommends);
			mRecommendList.setAdapter(mRecommendHotelAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Tools.UMENG)
			MobclickAgent.onEvent(HotelPopularAroundActivity.this, "RECOMMEND-IN");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in intiData.
		unregisterReceiver(mLoadImageReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mRecommendHotelAdapter != null) {
			Intent intent = new Intent(HotelPopularAroundActivity.this, QueryHotelDetailsActivity.class);
			// The clicked hotel comes from the adapter at that position, and the filter received
			// on entry is passed on unchanged.
			intent.putExtra(QueryHotelListResultActivity.HOTEL_ITEM, (Hotel) mRecommendHotelAdapter.getItem(position));
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivity(intent);
			if (Tools.UMENG)
				MobclickAgent.onEvent(HotelPopularAroundActivity.this, "RECOMMEND-DETAIL");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_button:
			finish();
			break;
		case R.id.left_button:
			// With an empty default number no call is attempted, but the analytics event below is
			// still sent.
			String telNumber = Sp.getDefaultTel();
			if (!SclTools.isEmpty(telNumber)) {
				final CallTelNumber mCallTelNumber = new CallTelNumber(this, new Handler());
				mCallTelNumber.callTel(telNumber);
			}
			if (Tools.UMENG)
				MobclickAgent.onEvent(HotelPopularAroundActivity.this, "RECOMMEND-RIGHT-CALL");
			break;
		case R.id.right_button:
			// This activity was added to the application's activity list in intiData, and that
			// list is what the application call works with.
			mApplication.closeAllActivityExcept(QueryHotelActivity.class);
			break;
		}
	}

	@Override
	public void swipe(MotionEvent first, MotionEvent second) {
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
			startY = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			endX = event.getX();
			endY = event.getY();
			// pointToPosition maps each touch point to a list row, so the swipe counts only when
			// it starts and ends on the same row.
			int positionFirst = mRecommendList.pointToPosition((int) startX, (int) startY);
			int postitonSecond = mRecommendList.pointToPosition((int) endX, (int) endY);
			// a horizontal swipe within one row toggles that row's view
			if (positionFirst == postitonSecond && Math.abs(startX - endX) > 100.0F
					&& mRecommendHotelAdapter != null)
				mRecommendHotelAdapter.notifyView(positionFirst);
		}
		// Returning false leaves the event to the ListView, so scrolling and item clicks still
		// work after a swipe check.
		return false;
	}

	/**
	 * Refreshes the list only when the broadcast's image_flag extra equals
	 * RECOMMEND_HOTEL_ICON_FLAG. A missing or different flag is ignored.
	 */
	private class LoadImageReceiver extends BroadcastReceiver {

		public static final String RECOMMEND_HOTEL_ICON_FLAG = "recommend_hotel_icon_flag";

		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("image_flag");
			if (RECOMMEND_HOTEL_ICON_FLAG.equals(flag)) {
				mRecommendHotelAdapter.notifyDataSetChanged();
			}
		}

	}
}
