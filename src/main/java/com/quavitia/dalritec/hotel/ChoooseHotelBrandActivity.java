/*
 * Two-pane hotel brand picker. The left list shows grade names, taken as the keys of the brand
 * maps from LandmarkSp, and the right list shows the brands under the chosen grade. The
 * HotelFilter sent by the caller is read in initData. Tapping a brand writes its value and title
 * into that filter and returns the filter with HOTELBRAND_RESULT_OK. onCreate must call initData,
 * initUI, setClickListener and setData in that order, because each step uses fields set by the one
 * before.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.adapter.HotelBrandAdapter;
import com.quavitia.dalritec.hotel.adapter.HotelGradeAdapter;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.bean.NewLandmark;
import com.quavitia.dalritec.hotel.util.LandmarkSp;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChoooseHotelBrandActivity extends BaseActivity implements
		View.OnClickListener {

	private TheApplication mApplication;
	/**
	 * Each element maps a grade name to its brands; lookups scan the maps in list order.
	 */
	private List<Map<String, List<NewLandmark>>> mHotelBrands;

	private Button mReturnButton;
	private TextView mHeadName;
	private String mTitleName;
	private ListView mGradeLeftList;
	private ListView mBrandRightList;

	private HotelBrandAdapter mHotelBrandAdapter;
	private HotelGradeAdapter mHotelGradeAdapter;

	private Map<String, List<NewLandmark>> mapData;
	private List<String> keyString;

	private HotelFilter mHotelFilter;

	/**
	 * Result code set together with the updated filter when a brand is chosen.
	 */
	public static final int HOTELBRAND_RESULT_OK = 6001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_choose_hotelbrand_activity);
		initData();
		initUI();
		setClickListener();
		setData();
	}

	private void initData() {
		mApplication = (TheApplication) getApplication();
		mTitleName = getIntent().getStringExtra(
				QueryHotelActivity.HEAD_TITLE);
		mHotelFilter = getIntent().getParcelableExtra(
				QueryHotelActivity.HOTELFILTER_SELECT);

		List<Activity> mListActivty = mApplication.getActivityList();
		if (!this.getClass().getName()
				.equals(QueryHotelActivity.class.getName()))
			mListActivty.add(this);

		mHotelBrandAdapter = new HotelBrandAdapter(mApplication);
		mHotelGradeAdapter = new HotelGradeAdapter(mApplication);
	}

	private void initUI() {
		findViewById(R.id.left_button).setVisibility(View.GONE);
		findViewById(R.id.right_button).setVisibility(View.GONE);
		mReturnButton = (Button) findViewById(R.id.return_button);

		mGradeLeftList = (ListView) findViewById(R.id.left_list);
		mBrandRightList = (ListView) findViewById(R.id.right_list);

		mHeadName = (TextView) findViewById(R.id.text_title);
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_button_return));
		mHeadName.setText(mTitleName);
	}

	private void setClickListener() {
		mReturnButton.setOnClickListener(this);
		mGradeLeftList.setOnItemClickListener(leftGradeItemClickListener);
		mBrandRightList.setOnItemClickListener(rightBrandsItemClickListener);
	}

	/**
	 * 给酒店级别的界面赋值
	 */
	private void setData() {
		// The left pane receives every grade name. The right pane starts with the brands of the
		// first grade, passed along with the filter's current brand value.
		mHotelBrands = LandmarkSp.getHotelBrandList();
		List<String> bandName = initAdapter(mHotelBrands);
		mHotelGradeAdapter.setItems(bandName);
		mGradeLeftList.setAdapter(mHotelGradeAdapter);

		// 右侧品牌选择处理
		List<NewLandmark> brandList = getBrandsWithKey(bandName.get(0));
		mHotelBrandAdapter.setItems(brandList, mHotelFilter.getBrandIdValue());
		mBrandRightList.setAdapter(mHotelBrandAdapter);
	}

	/**
	 * Gathers every key of every non-null map, in list order, into keyString. For example, maps
	 * {A, B} and {C} yield [A, B, C], with order inside one map following its keySet iteration.
	 * Returns null for a null or empty list, and leaves the mapData field pointing at the last map
	 * it read.
	 */
	protected List<String> initAdapter(List<Map<String, List<NewLandmark>>> mHotel) {
		keyString = new ArrayList<String>();
		if (mHotel == null || mHotel.size() <= 0)
			return null;
		for (int i = 0; i < mHotel.size(); i++) {
			mapData = mHotel.get(i);
			if (mapData != null) {
				Set<String> keySet = mapData.keySet();
				Iterator<String> it = keySet.iterator();
				while (it.hasNext()) {
					keyString.add(it.next());
				}
			}
		}
		return keyString;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after a 100 ms delay so the rows have been laid out; before layout getChildAt(0)
		// returns null, which the check skips. It highlights the first grade to match the brands
		// shown at start.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mGradeLeftList.setSelection(0);
				if (mGradeLeftList != null && mGradeLeftList.getChildAt(0) != null) {
					mGradeLeftList.getChildAt(0).setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.hotel_list_position_bg));
				}
			}
		}, 100);

	}

	/**
	 * 通过酒店等级keyName,list<Landmark>值
	 * 
	 * @param keyName
	 * @return List<NewLandmark>
	 */
	private List<NewLandmark> getBrandsWithKey(String keyName) {
		// Returns the brand list of the first map, in list order, that holds keyName. Returns null
		// for an empty key, no brand data, or no match. The local mapData hides the field of the
		// same name.
		if (SclTools.isEmpty(keyName) || mHotelBrands == null
				|| mHotelBrands.size() <= 0)
			return null;
		Map<String, List<NewLandmark>> mapData = null;
		for (int i = 0; i < mHotelBrands.size(); i++) {
			mapData = mHotelBrands.get(i);
			if (mapData != null) {
				Set<String> keySet = mapData.keySet();
				Iterator<String> iterator = keySet.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (keyName.equals(key)) {
						return mapData.get(key);
					}
				}
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_button:
			finish();
			break;
		}

	}

	/**
	 * ListView左侧点击事件
	 */
	private AdapterView.OnItemClickListener leftGradeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Reloads the right pane with the brands of the tapped grade, keeping the filter's
			// brand value.
			if (mHotelGradeAdapter != null) {
				String name = (String) mHotelGradeAdapter.getItem(position);
				List<NewLandmark> list = getBrandsWithKey(name);
				mHotelBrandAdapter.setItems(list,
						mHotelFilter.getBrandIdValue());
				mBrandRightList.setAdapter(mHotelBrandAdapter);

				// 修改选中selector
				if (mGradeLeftList != null) {
					// Every visible row is reset to the base color before the clicked row gets the
					// highlight drawable.
					for (int i = 0; i < mGradeLeftList.getChildCount(); i++) {
						// getChildCount counts only the rows currently on screen, so only those
						// are reset.
						mGradeLeftList.getChildAt(i).setBackgroundColor(
								getResources().getColor(R.color.hotel_base_color));
					}
					view.setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.hotel_list_position_bg));
				}
			}
		}
	};

	/**
	 * rightBrandsItemClickListener,右侧list选择品牌点击事件
	 */
	private AdapterView.OnItemClickListener rightBrandsItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (mHotelBrandAdapter != null) {
				Intent intent = new Intent();
				// If the item is null, the filter goes back unchanged but still carries the OK
				// result code.
				NewLandmark selectLandmark = (NewLandmark) mHotelBrandAdapter.getItem(position);
				if (selectLandmark != null) {
					// The landmark's value becomes the brand id and its title becomes the brand id
					// value.
					mHotelFilter.setBrandId(selectLandmark.getValue());
					mHotelFilter.setBrandIdValue(selectLandmark.getTitle());
				}
				intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT,
						mHotelFilter);
				setResult(HOTELBRAND_RESULT_OK, intent);
				finish();
			}
		}
	};

	/**
	 * 左右滑动
	 */
	@Override
	public void swipe(MotionEvent motionEvent, MotionEvent motionEvent2) {
	}
}
