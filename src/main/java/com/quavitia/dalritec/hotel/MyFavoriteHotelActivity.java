/*
 * Shows the user's saved favorite hotels, read from Sp, in a swipe-to-delete list, or a
 * placeholder layout when none are saved. onCreate finds the views, builds a default filter
 * (check-in tomorrow, check-out the day after) and loads the list. onResume reloads the list and
 * registers a receiver for finished image downloads, which onPause unregisters. Tapping a row
 * opens the hotel's details with the default filter. Deleting a row removes the same position from
 * the stored list and writes it back, while hotel icons that are missing on disk are queued for
 * download and the list redraws when the matching broadcast arrives.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.activity.result.QueryHotelDetailsActivity;
import com.quavitia.dalritec.hotel.activity.result.QueryHotelListResultActivity;
import com.quavitia.dalritec.hotel.adapter.HotelFavoriteAdapter;
import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.swipe.SwipeDeleteListView;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.image.SclDownloadImageModel;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class MyFavoriteHotelActivity extends BaseActivity implements
		SwipeDeleteListView.OnItemDeletedListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private List<Hotel> favoriteHotels;
	/**
	 * Set from the "is_from_slidingmenu" extra; when true, onKeyDown leaves the back key
	 * unhandled.
	 */
	private boolean isFromSclidingMenu;
	
	private RelativeLayout mFavLayout;
	private RelativeLayout mNoCollectLayout;
	private Button mReturnButton;
	private Button mReturnHome;
	private SwipeDeleteListView mMyFavList;
	private TheApplication mApplication;

	// 收藏酒店适配器
	private HotelFavoriteAdapter mHotelFavoriteAdapter;

	// 用于传给跳转的页面 默认值
	private HotelFilter mHotelFilter;

	// 载图管理
	private SclDownloadImageModel mSclDownloadImageModel;

	// 载图接收器
	private LoadImageReceiver mLoadImageReceiver;

	/**
	 * The order matters: initUI finds the views that initData attaches listeners to, and initData
	 * creates mApplication and the adapter that initFavoriteHotels needs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_myfavorite_hotel_activity);
		initUI();
		initData();
		initFavoriteHotels();
	}
	
	private void initUI() {
		isFromSclidingMenu = this.getIntent().getBooleanExtra(
				"is_from_slidingmenu", false);

		mReturnButton = (Button) findViewById(R.id.return_button);
		mMyFavList = (SwipeDeleteListView) findViewById(R.id.myfavorite_listview);
		TextView mTitleText = (TextView) findViewById(R.id.text_title);
		findViewById(R.id.left_button).setVisibility(View.GONE);
		findViewById(R.id.right_button).setOnClickListener(this);
		mFavLayout = (RelativeLayout) findViewById(R.id.relative_layout_favor);
		mNoCollectLayout = (RelativeLayout)findViewById(R.id.no_collect_layout);
		mReturnHome = (Button) findViewById(R.id.return_home_page);
		// The home button is hidden here, but initData still gives it a click listener.
		mReturnHome.setVisibility(View.INVISIBLE);
		mTitleText.setText("我的收藏");
		findViewById(R.id.right_button).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.hotel_button_telphone));
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_button_return));
	}

	private void initData() {
		mApplication = (TheApplication) getApplication();
		mHotelFilter = new HotelFilter();
		// Adds this activity to the application's activity list, which the return-home click later
		// trims through closeAllActivityExcept.
		List<Activity> mListActivty = mApplication.getActivityList();
		if (!(getClass().getName()).equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
		mHotelFavoriteAdapter = new HotelFavoriteAdapter(
				mApplication);
		mSclDownloadImageModel = mApplication.getDownloadImageModel();
		mLoadImageReceiver = new LoadImageReceiver();
		mReturnHome.setOnClickListener(this);
		mReturnButton.setOnClickListener(this);
		// Check-in is tomorrow at 00:00:00 local time, stored in seconds. set() does not clear
		// MILLISECOND, and dividing by 1000 drops it. Example: at 15:30 on the 10th, check-in is
		// the 11th at 00:00 and check-out is the 12th at 00:00.
		Calendar checkIn = Calendar.getInstance();
		checkIn.setTimeInMillis(System.currentTimeMillis());
		checkIn.add(Calendar.DATE, 1);
		checkIn.set(checkIn.get(Calendar.YEAR), checkIn.get(Calendar.MONTH),
				checkIn.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		mHotelFilter.setCheckInTime(checkIn.getTimeInMillis() / 1000);

		// Check-out is the check-in date plus one day, truncated to midnight the same way.
		checkIn.add(Calendar.DATE, 1);
		checkIn.set(checkIn.get(Calendar.YEAR), checkIn.get(Calendar.MONTH),
				checkIn.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		mHotelFilter.setCheckOutTime(checkIn.getTimeInMillis() / 1000);
		mMyFavList.setOnItemDeletedListener(this);
		mMyFavList.setOnItemClickListener(this);
		mMyFavList.setOnItemLongClickListener(this);
	}

	/**
	 * Shows the list only when storage holds at least one hotel and the adapter and list view
	 * exist; otherwise it shows the placeholder. onResume calls it again, so changes made on other
	 * screens appear on return.
	 */
	private void initFavoriteHotels() {
		favoriteHotels = Sp.getMyCollectHotels();
		if (favoriteHotels != null && favoriteHotels.size() > 0
				&& mHotelFavoriteAdapter != null && mMyFavList != null) {
			// init list
			checkHotelIcon(favoriteHotels);
			mHotelFavoriteAdapter.setItems(favoriteHotels);
			mMyFavList.setAdapter(mHotelFavoriteAdapter);
			mHotelFavoriteAdapter.notifyDataSetChanged();
			mMyFavList.setVisibility(View.VISIBLE);
			mFavLayout.setVisibility(View.VISIBLE);
			mNoCollectLayout.setVisibility(View.GONE);
		} else {
			noFavHotel();
		}
	}

	/**
	 * Runs the same three setup steps as onCreate.
	 */
	public void updateDate () {
		initUI();
		initData();
		initFavoriteHotels();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initFavoriteHotels();
		// Analytics events are sent only while Tools.UMENG is set.
		if (Tools.UMENG) {
			MobclickAgent.onEvent(this, "COLLECTION-IN");
		}
		if (mLoadImageReceiver != null) {
			// Registered here and unregistered in onPause, so download broadcasts update the list
			// only while the screen is resumed.
			registerReceiver(
					mLoadImageReceiver,
					new IntentFilter(
							"com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLoadImageReceiver != null) {
			unregisterReceiver(mLoadImageReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mHotelFavoriteAdapter != null) {
			Intent intent = new Intent(this, QueryHotelDetailsActivity.class);
			// Passes the hotel at the tapped position and the default filter under keys defined by
			// the list-result and query activities.
			intent.putExtra(QueryHotelListResultActivity.HOTEL_ITEM,
					(Hotel) mHotelFavoriteAdapter.getItem(position));
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT,
					mHotelFilter);
			startActivity(intent);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "COLLECTION-DETAIL");
			}
		}
	}

	// 验证本地位图
	private void checkHotelIcon(List<Hotel> items) {
		// For each hotel with an image name, looks for that file in the icons directory. If the
		// file is missing, has a URL and Tools.isGetPicture allows it, the image is queued with
		// FAVORITE_HOTEL_ICON_FLAG so the receiver can tell when it finishes.
		for (int i = 0; i < items.size(); ++i) {
			Hotel h = items.get(i);
			if (!Tools.isEmpty(h.getImageName())) {
				String name = h.getImageName();
				// When the application or its icons path is empty, the method returns, so no later
				// hotel is checked either.
				if (mApplication == null
						|| SclTools.isEmpty(mApplication.getIconsPath())) {
					return;
				}
				// Makes sure the icons directory exists before the file is checked.
				mApplication.createPath();
				File file = new File(mApplication.getIconsPath(),
						name);
				if (!file.exists()
						&& !SclTools.isEmpty(mApplication
								.getIconsPath())
						&& !SclTools.isEmpty(h.getImage())
						&& Tools.isGetPicture(this)) {
					SclDownloadImageModel.Image dimi = new SclDownloadImageModel.Image();
					dimi.mFlag = LoadImageReceiver.FAVORITE_HOTEL_ICON_FLAG;
					dimi.mName = name;
					dimi.mUrl = h.getImage();
					dimi.mPath = mApplication.getIconsPath();
					mSclDownloadImageModel.appendImage(dimi);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_home_page:
			// Closes every tracked activity except QueryHotelActivity.
			mApplication.closeAllActivityExcept(QueryHotelActivity.class);
			break;
		case R.id.return_button:
			finish();
			break;
		case R.id.right_button:
			String telNumber = Sp.getDefaultTel();
			// Dials only when a default number is stored, but the analytics event below is logged
			// either way.
			if (!SclTools.isEmpty(telNumber)) {
				CallTelNumber callTelNumber = new CallTelNumber(MyFavoriteHotelActivity.this, new Handler ());
				callTelNumber.callTel(telNumber);

			}
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "COLLECTION-CALL");
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 滑动删除的动画效果
	 * 
	 * @param rowView
	 * @param positon
	 */
	private void removeListItemRight(final View rowView, final int positon) {
		// animation
		Animation animation = AnimationUtils.loadAnimation(rowView.getContext(), R.anim.hotel_item_anim_left);
		// The stored list changes only after the slide-out animation ends, so the row animates
		// away before the data is removed.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
		
				List<Hotel> temp = Sp.getMyCollectHotels();
				if (temp != null && temp.size() > 0) {
					// The position is an index into the stored list, which is the list the adapter
					// shows. It must be in range, or List.remove throws IndexOutOfBoundsException.
					temp.remove(positon);
					Sp.putMyCollectHotels(temp);
					mHotelFavoriteAdapter.setItems(temp);
					refreshUI();
				}
			}

		});
		rowView.startAnimation(animation);
	}

	/***
	 * 刷新UI
	 */
	private void refreshUI() {
		// Only switches to the placeholder when storage is empty; a non-empty result relies on the
		// caller having already given the adapter its items.
		if (Sp.getMyCollectHotels() == null
				|| Sp.getMyCollectHotels().size() <= 0) {
			noFavHotel();
		}
	}

	/***
	 * 没有收藏的酒店显示图片提示你攒没有收藏的酒店
	 */
	private void noFavHotel() {
		mMyFavList.setVisibility(View.GONE);
		mFavLayout.setVisibility(View.GONE);
		mNoCollectLayout.setVisibility(View.VISIBLE);
	}

	/***
	 * 滑动删除
	 * 
	 * @param firstEvent
	 * @param secondEvent
	 */
	@Override
	public void swipe(final MotionEvent firstEvent, MotionEvent secondEvent) {

		// mBaseView comes from BaseActivity and is cast to ListView below, so it must be the list
		// view.
		if (firstEvent != null && secondEvent != null && mBaseView != null) {
			final float rightX = firstEvent.getX();
			final float rightY = firstEvent.getY();
			final float leftX = secondEvent.getX();
			final float lefty = secondEvent.getY();
			// 第一个显示位置
			final int firstVisiblePosition = mMyFavList
					.getFirstVisiblePosition();
			// 按下的位置
			final int positionOne = mMyFavList.pointToPosition((int) rightX,
					(int) rightY);
			// 抬起时的位置
			final int positionTwo = mMyFavList.pointToPosition((int) leftX,
					(int) lefty);
			// Counts as a delete swipe only when press and release land on the same row and move
			// more than 50 pixels sideways. Example: a press at x=300 and release at x=220 (80 px)
			// deletes; a release at x=260 (40 px) is ignored.
			if (positionOne == positionTwo
					&& (Math.abs(rightX - leftX) > 50)) {
				View mView = ((ListView) mBaseView).getChildAt(positionOne);// 当前显示项
				// If looking up the child by adapter position gives null, tries again with
				// position minus the first visible position, which is the child's index among the
				// visible rows.
				if (mView == null) {
					mView = ((ListView) mBaseView).getChildAt(positionOne
							- firstVisiblePosition);
				}
				if (mView != null) {
					removeListItemRight(mView, positionOne);
				}
			}
		}

	}

	/*
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves the back press unhandled here when the screen was opened from the
		// sliding menu.
		if (keyCode == KeyEvent.KEYCODE_BACK && isFromSclidingMenu)
			return false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	/*
	 * 删除酒店
	 */
	@Override
	public void onItemDeleted(SwipeDeleteListView listView,int position) {
		// Removes the position from the in-memory list and from a fresh copy of the stored list,
		// then saves that copy and gives it to the adapter. Example: with three favorites,
		// deleting position 1 leaves two; deleting the last one makes refreshUI show the
		// placeholder.
		favoriteHotels.remove(position);
		List<Hotel> temp = Sp.getMyCollectHotels();
		if (temp != null && temp.size() > 0) {
			temp.remove(position);
			Sp.putMyCollectHotels(temp);
			mHotelFavoriteAdapter.setItems(temp);
			refreshUI();
		}

		// Redraws the list after setItems so the deleted row disappears.
		if (mHotelFavoriteAdapter != null) {
			mHotelFavoriteAdapter.notifyDataSetChanged();
		}
	}

	private class LoadImageReceiver extends BroadcastReceiver {
		public static final String FAVORITE_HOTEL_ICON_FLAG = "favorite_hotel_icon_flag";

		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent
					.getStringExtra("image_flag");
			// Only broadcasts whose "image_flag" equals the flag that checkHotelIcon sets trigger
			// a redraw; other image downloads are ignored.
			if (FAVORITE_HOTEL_ICON_FLAG.equals(flag)) {
				// update hotel filed icon
				mHotelFavoriteAdapter.notifyDataSetChanged();
			}
		}
	}
}
