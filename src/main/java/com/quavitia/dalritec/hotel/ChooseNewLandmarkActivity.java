/*
 * Shows a list of hotel grade or facility options, chosen by the "flag_from" extra, and returns
 * the user's pick to the caller inside a HotelFilter. onCreate reads the flag and the filter from
 * the Intent and loads the matching option list from LandmarkSp. initUI binds the views, then
 * setOnClickListener fills the adapter with that list and the filter's current choice so it shows
 * as checked. A row tap writes the row's value and title into the filter, returns it with a result
 * code that tells grade from facilities, and finishes; the return button finishes without setting
 * a result.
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

import com.quavitia.dalritec.hotel.adapter.PriceListGuoLvAdapter;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.bean.NewLandmark;
import com.quavitia.dalritec.hotel.util.LandmarkSp;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;

import java.util.List;

public class ChooseNewLandmarkActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**价格列表 **/
	private ListView mPriceList;
	/**价格适配器 **/
	private PriceListGuoLvAdapter mPriceListGuoLvAdapter;
	/**
	 * Options for the current mode; stays null when flag is empty or is neither "grade" nor
	 * "facilities".
	 */
	private List<NewLandmark> priceNew;
	/**返回按钮 **/
	private Button mReturnButton;
	private TheApplication mApplication;
	private String headName;
	private HotelFilter mHotelFilter;
	private TextView mHeadNameText;
	/**
	 * Only "grade" and "facilities" are recognised; the flag picks the option list, the filter
	 * fields written and the result code.
	 */
	private String flag;
	/**
	 * Display title of the earlier choice, read from the filter so the adapter can mark that row.
	 */
	private String lastChoose;
    /**
     * Result codes given to setResult; the caller tells from them which filter field changed.
     */
    public static final int NEWLANDMAI_GRADE = 8001;
    public static final int NEWLANDMAI_FACILITIES = 8006;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_choose_price_activity);
		mApplication = (TheApplication)getApplication();
		List<Activity> mListActivty = mApplication.getActivityList();

		// Adds this screen to the application's shared activity list unless its runtime class is
		// QueryHotelActivity.
		if(!getClass().getName().equals(QueryHotelActivity.class.getName())){
			mListActivty.add(ChooseNewLandmarkActivity.this);	
		}
		flag = getIntent().getStringExtra("flag_from");
		// The filter is dereferenced in setOnClickListener and onItemClick for both recognised
		// modes, so it must be present whenever the flag is "grade" or "facilities".
		mHotelFilter = (HotelFilter)getIntent().getParcelableExtra(
				QueryHotelActivity.HOTELFILTER_SELECT);
		
		if(!SclTools.isEmpty(flag)){
			if(flag.equals("grade")){
				priceNew = LandmarkSp.getHotelGradeList();
			}else if(flag.equals("facilities")){
				priceNew = LandmarkSp.getFacilityList();
			}
		}
		headName = getIntent().getStringExtra(QueryHotelActivity.HEAD_TITLE);
		// Must exist before setOnClickListener runs, since that method fills it with items.
		mPriceListGuoLvAdapter = new PriceListGuoLvAdapter(mApplication);
		initUI();
		setOnClickListener();
	}

	private void initUI() {
		View mLeftTextButton = findViewById(R.id.left_button);
		mLeftTextButton.setVisibility(View.GONE);
		View mRightTextButton = findViewById(R.id.right_button);
		mRightTextButton.setVisibility(View.GONE);
		mReturnButton = (Button) findViewById(R.id.return_button);
		mPriceList = (ListView) findViewById(R.id.price_list);
		mHeadNameText = (TextView) findViewById(R.id.text_title);
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hotel_button_return));
		// List touches go to the inherited gestureListener.
		mPriceList.setOnTouchListener(gestureListener);
	}

	private void setOnClickListener() {
		mPriceList.setOnItemClickListener(this);
		mReturnButton.setOnClickListener(this);
		
		// The title fields (gradeValue, servingsValue) are what onItemClick stores from the row
		// title, so a row titled X chosen earlier comes back here as lastChoose X.
		if(!SclTools.isEmpty(flag) && flag.equals("grade")){
			lastChoose = mHotelFilter.getGradeValue();
		}else if(!SclTools.isEmpty(flag) && flag.equals("facilities")){
			lastChoose = mHotelFilter.getServingsValue();
		}
		mPriceListGuoLvAdapter.setItems(priceNew,lastChoose);
		mPriceList.setAdapter(mPriceListGuoLvAdapter);

		mHeadNameText.setText(headName);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if(mPriceListGuoLvAdapter!=null){

			// Marks the tapped row as checked before its item is read.
			mPriceListGuoLvAdapter.updateChecked(position, true);
			
			NewLandmark landmark = (NewLandmark) mPriceListGuoLvAdapter.getItem(position);
			Intent intent = new Intent();
			if(!SclTools.isEmpty(flag) && flag.equals("grade")){
				if (landmark != null) {
					// The row value goes to grade and its title to gradeValue; facilities uses
					// servings and servingsValue in the same way.
					mHotelFilter.setGrade(landmark.getValue());
					mHotelFilter.setGradeValue(landmark.getTitle());
				}
				// Sent back even when the item was null, in which case the filter is unchanged.
				intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT,
						mHotelFilter);
				setResult(NEWLANDMAI_GRADE, intent);
			}else if(!SclTools.isEmpty(flag) && flag.equals("facilities")){
				if (landmark != null) {
					mHotelFilter.setServings(landmark.getValue());
					mHotelFilter.setServingsValue(landmark.getTitle());
				}
				intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT,
						mHotelFilter);
				setResult(NEWLANDMAI_FACILITIES, intent);
			}
			
			// Runs for every tap; with an unrecognised flag no result is set before closing.
			finish();
		}

	}

	@Override
	public void swipe(MotionEvent e1, MotionEvent e2) {

	}

	@Override
	public void onClick(View v) {
		// Only the return button is handled; it closes without a result.
		switch (v.getId()) {
		case R.id.return_button:
			finish();
			break;
		}
	}

}
