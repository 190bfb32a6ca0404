/*
 * Shows a hotel's images in a sliding gallery, with the image title above and an "n / total"
 * counter below that follow the current selection. onCreate runs initData, initUI and setData in
 * that order: initData registers a broadcast receiver and reads the image list from the launching
 * Intent, then setData queues downloads for images not yet on disk and binds the list to the
 * adapter. When a download-finished broadcast carries this screen's large-image flag, the receiver
 * refreshes the adapter. Tapping the gallery, the outer layout or the return image closes the
 * screen, and onDestroy unregisters the receiver and calls the adapter's recyle.
 */
package com.quavitia.dalritec.hotel.activity.result;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.BaseActivity;
import com.quavitia.dalritec.hotel.QueryHotelActivity;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.adapter.HotelImageListAdapter;
import com.quavitia.dalritec.hotel.bean.HotelDetail;
import com.quavitia.dalritec.hotel.gallery.AutoSlideGallery;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.image.SclDownloadImageModel;
import com.dalritec.libs.util.SclTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotelImageListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private TextView mHeadText;
	private TextView mBottomText;
	private ImageView mReturnImage;
	private RelativeLayout imageLayout;
	private AutoSlideGallery mAutoSlideGallery;
	private TheApplication mApplication;
	private List<Activity> mListActivty;
	private ArrayList<HotelDetail.HotelImage> mImageList;
	private HotelImageListAdapter mHotelImageListAdapter;
	private SclDownloadImageModel mSclDownloadImageModel;
	private LoadImageReceiver mLoadImageReceiver;

	/**
	 * The order of the three calls matters: setData uses the adapter and list built in initData
	 * and the gallery found in initUI, which is still null before initUI runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_imagelist_activity);
		initData();
		initUI();
		setData();
	}

	private void initData() {
		mApplication = (TheApplication) getApplication();
		mSclDownloadImageModel = mApplication.getDownloadImageModel();
		mLoadImageReceiver = new LoadImageReceiver();
		// Registered here and unregistered in onDestroy, so the receiver only gets broadcasts
		// while this activity exists.
		registerReceiver(mLoadImageReceiver, new IntentFilter("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		mImageList = getIntent().getParcelableArrayListExtra(QueryHotelDetailsActivity.HOTEL_IMAGELIST);
		mHotelImageListAdapter = new HotelImageListAdapter(mApplication);
		mListActivty = mApplication.getActivityList();
		// Adds this activity to the application-wide list from getActivityList unless its class is
		// QueryHotelActivity.
		if (!this.getClass().getName().equals(QueryHotelActivity.class.getName()))
			mListActivty.add(this);
	}

	private void initUI() {
		mHeadText = (TextView) findViewById(R.id.head_text);
		mBottomText = (TextView) findViewById(R.id.bottom_text);
		imageLayout = (RelativeLayout) findViewById(R.id.LinearLayout_total);
		mAutoSlideGallery = (AutoSlideGallery) findViewById(R.id.Gallery_Larage_Image);
		mReturnImage = (ImageView) findViewById(R.id.return_iamge);
		mAutoSlideGallery.setOnItemSelectedListener(this);
		mAutoSlideGallery.setOnItemClickListener(this);
		imageLayout.setOnClickListener(onClickListener);
		mReturnImage.setOnClickListener(onClickListener);
	}

	private void setData() {
		downHotelImgae(mImageList);
		if (mHotelImageListAdapter != null) {
			mHotelImageListAdapter.setItems(mImageList);
			// The adapter gets the display width in pixels.
			mHotelImageListAdapter.setDidplayWidth(getWindowManager().getDefaultDisplay().getWidth());
			mAutoSlideGallery.setAdapter(mHotelImageListAdapter);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * A null or empty list does nothing. For each image with a non-empty name, the icons directory
	 * is created if its path is empty. A download is queued only when no file of that name exists
	 * there, the path is non-empty after createPath, and the image URL is non-empty. Example:
	 * three images, one already on disk and one with an empty URL, queue one download.
	 */
	private void downHotelImgae(ArrayList<HotelDetail.HotelImage> mImage) {
		if (mImage != null && mImage.size() > 0) {
			for (int i = 0; i < mImage.size(); i++) {
				HotelDetail.HotelImage hotelImage = mImage.get(i);
				if (!Tools.isEmpty(hotelImage.getImageName())) {
					String name = hotelImage.getImageName();
					if (SclTools.isEmpty(mApplication.getIconsPath())) {
						mApplication.createPath();
					}
					File file = new File(mApplication.getIconsPath(), name);
					if (!file.exists() && !SclTools.isEmpty(mApplication.getIconsPath())
							&& !SclTools.isEmpty(hotelImage.getImage())) {
						SclDownloadImageModel.Image image = new SclDownloadImageModel.Image();
						// The flag comes back in the finished broadcast, which lets
						// LoadImageReceiver ignore downloads started by other screens.
						image.mFlag = LoadImageReceiver.HOTEL_ICON_FLAG_IMAGE_LARGE;
						image.mName = name;
						image.mUrl = hotelImage.getImage();
						image.mPath = mApplication.getIconsPath();
						mSclDownloadImageModel.appendImage(image);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoadImageReceiver);
		if (mHotelImageListAdapter != null) {
			mHotelImageListAdapter.recyle();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mHotelImageListAdapter != null) {
			// The position indexes the adapter directly. The counter is 1-based, so position 0 of
			// 5 images shows "1 / 5".
			mHeadText.setText(((HotelDetail.HotelImage) mHotelImageListAdapter.getItem(position)).mTitle);
			mBottomText.setText(String.valueOf(position + 1) + " / " + mHotelImageListAdapter.getCount());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		finish();
	}

	@Override
	public void swipe(MotionEvent first, MotionEvent second) {
	};

	/**
	 * Refreshes the gallery only when the broadcast's image_flag extra equals
	 * HOTEL_ICON_FLAG_IMAGE_LARGE. A missing or different flag is ignored.
	 */
	private class LoadImageReceiver extends BroadcastReceiver {

		public static final String HOTEL_ICON_FLAG_IMAGE_LARGE = "hotel_icon_flag_image_large";

		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("image_flag");
			if (HOTEL_ICON_FLAG_IMAGE_LARGE.equals(flag)) {
				mHotelImageListAdapter.notifyDataSetChanged();
			}
		}

	}
}
