/*
 * Shows the hotel price ranges and returns the chosen range to the caller inside a HotelFilter.
 * onCreate reads the title and the filter from the Intent, registers the screen in the
 * application's activity list, then initUI binds the views. setOnClickListner fills the adapter
 * from the LandmarkSp price list, using the filter's current price title to mark the checked row.
 * A row tap stores the row's value and title in the filter, returns it with HOTELPRICE_RESULT_OK
 * and finishes; the return button finishes without a result.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.adapter.HotelPriceAdapter;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.bean.NewLandmark;
import com.quavitia.dalritec.hotel.util.LandmarkSp;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.util.List;

/**
 * <ul>
 * 选择价格的界面
 * </ul>
 * <ul>
 * ChoosePriceActivity
 * </ul>
 */
public class ChoosePriceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 选择价格返回值 **/
	public static final int HOTELPRICE_RESULT_OK = 4001;
	/** 存储价格的传递 **/
	public static String HOTEL_PRICE = "hotel_price";
	/** 已选价格的传递 **/
	public static String LAST_CHOOSE_STAR = "last_choose_star";
	/** 标题名称 **/
	private String headName;
	/** 价格列表 **/
	private ListView mStarList;
	/**
	 * Adapter over the price options from LandmarkSp.
	 */
	private HotelPriceAdapter mHotelStarAdapter;
	private TheApplication mApplication;
	/**
	 * Filter received from the caller; it is changed in place and sent back on a row tap.
	 */
	private HotelFilter mHotelFilter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_choose_price_activity);
		mApplication = (TheApplication) getApplication();
		headName = getIntent().getStringExtra(QueryHotelActivity.HEAD_TITLE);
		mHotelFilter = (HotelFilter) getIntent().getParcelableExtra(
				QueryHotelActivity.HOTELFILTER_SELECT);
		// Created before setOnClickListner, which fills it.
		mHotelStarAdapter = new HotelPriceAdapter(mApplication);
		
		List<Activity> mListActivty = mApplication.getActivityList();

		// Adds this screen to the shared activity list unless its runtime class is
		// QueryHotelActivity.
		if(!getClass().getName().equals(QueryHotelActivity.class.getName())){
			mListActivty.add(ChoosePriceActivity.this);	
		}
		initUI();
		setOnClickListner();
	}

	/**
	 * <ul>
	 * 初始化相应的控件
	 * </ul>
	 */
	private void initUI() {
		View mLeftTextButton = findViewById(R.id.left_button);
		mLeftTextButton.setVisibility(View.GONE);
		View mRightTextButton = findViewById(R.id.right_button);
		mRightTextButton.setVisibility(View.GONE);
		Button mReturnButton = (Button) findViewById(R.id.return_button);
		TextView mTitleText = (TextView) findViewById(R.id.text_title);
		mStarList = (ListView) findViewById(R.id.price_list);
		// List touches go to the inherited gestureListener.
		mStarList.setOnTouchListener(gestureListener);
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_return));
		mReturnButton.setOnClickListener(ChoosePriceActivity.this);
		// An empty title leaves the layout's own title text in place.
		if(!SclTools.isEmpty(headName)){
			mTitleText.setText(headName);
		}
	}

	/**
	 * <ul>
	 * 监听相应的对象
	 * </ul>
	 */
	private void setOnClickListner() {
		mStarList.setOnItemClickListener(this);
		// The adapter is attached only when the price list is non-empty; otherwise the list shows
		// no rows and onItemClick cannot fire.
		if(null != LandmarkSp.getHotelPriceList() && 0 < LandmarkSp.getHotelPriceList().size()){
			// The filter's price title picks the row shown as checked, matching the title stored
			// by onItemClick.
			mHotelStarAdapter.setItems(LandmarkSp.getHotelPriceList(), mHotelFilter.getPriceValue());
			mStarList.setAdapter(mHotelStarAdapter);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

		if (mHotelStarAdapter != null) {
			// Marks the tapped row as checked before its item is read.
			mHotelStarAdapter.updateChecked(position, true);
			Intent starIntent = new Intent();
			NewLandmark landmark = (NewLandmark)mHotelStarAdapter.getItem(position);
			// The row value goes to price and its title to priceValue, the field used to mark the
			// checked row next time.
			mHotelFilter.setPrice(landmark.getValue());
			mHotelFilter.setPriceValue(landmark.getTitle());
			starIntent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			// The caller reads the updated filter under HOTELFILTER_SELECT with result code 4001.
			setResult(HOTELPRICE_RESULT_OK, starIntent);
			finish();
		}
	}

	@Override
	public void swipe(final MotionEvent e1, final MotionEvent e2) {
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Closes without setting a result, so the caller's filter is left as it was.
		case R.id.return_button:
			finish();
			break;
		}
	}

}
