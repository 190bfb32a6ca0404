/*
 * Lets the user type or pick a hotel search keyword, or jump to another filter category, and hands
 * the edited HotelFilter back to the caller as an activity result. onCreate builds the views,
 * wires the listeners and shows the current filter values on the filter buttons. The start button
 * swaps the filter panel for a list that shows the saved keyword history; once the input holds
 * non-blank text, the list shows server suggestions instead. Confirming with the ensure button,
 * Enter or a list item saves the keyword to the front of the history in Sp and finishes through
 * returnBack with KEYWORD_INPUT_RESULTCODE. The star, brand, area and facility buttons finish at
 * once with the filter and their own result code, and mHotelFilter is the state all of these paths
 * read and return.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.adapter.ManualKeyListadapter;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.bean.client.BaseQueryResult;
import com.quavitia.dalritec.hotel.bean.client.QuerySuggestResult;
import com.quavitia.dalritec.hotel.bean.query.QueryListener;
import com.quavitia.dalritec.hotel.bean.query.QuerySuggestParam;
import com.quavitia.dalritec.hotel.model.QueryModel;
import com.quavitia.dalritec.hotel.util.LandmarkSp;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 点击选择关键字
 * 筛选选择前手动输入关键字
 *
 */
public class ChooseKeywordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** 当前城市 */
	private String mCity;
	// 重置按钮
	private Button mResetButton;
	//返回按钮
	private Button mReturnButton;
	// 清除按钮
	private Button mClearButton, mEnsureButton, mCancelButton, mStartButton;
	// EditText搜索
	private EditText mKeyMessage, mEditText;
	// 提示消息
	private TextView mMessage;
	//Title
	private TextView mHeadText;
	/**
	 * mClearLayout and mCancelLayout are larger tap areas that forward their clicks to
	 * mClearButton and mCancelButton; mSuggestLayout and mManualInputList fade in together when
	 * input starts.
	 */
	private RelativeLayout mClearLayout, mCancelLayout, mSuggestLayout, mHeadLayout;
	/**
	 * mEditLayout and mKeyLayout, with mHeadLayout, make up the filter panel that fades out while
	 * the keyword input is active.
	 */
	private RelativeLayout mEditLayout, mKeyLayout;
	// 动态输入关键字列表
	private ListView mManualInputList;
	
	/**
	 * One adapter serves both the saved history and the server suggestions; setItems swaps its
	 * contents and SEARCH_HISTORY_OR_SUGGEST records which one is showing.
	 */
	private ManualKeyListadapter mKeyListAdapter;
	// 筛选条件中的按钮层
	private RelativeLayout mPriceLayout, mGradeLayout, mBrandLayout, mAreaLayout, mFacilityLayout;
	// 价格按钮
	private Button mPriceButton;
	// 酒店星级按钮
	private Button mStarButton;
	// 酒店品牌按钮
	private Button mBrandButton;
	// 商圈按钮
	private Button mBusinessButton;
	// 设施按钮
	private Button mFacilitiesButton;
	/** 数据model */
	private QueryModel mQueryModel;
	/**
	 * Created in initUI, so it posts to the main thread; setManualStoreData posts its delayed
	 * history load here and querySuggest hands it to the query model.
	 */
	private Handler mHandler;
	
	/**
	 * Set only by resetKeyData; the return and Back paths pass it as the "changed" flag, so a
	 * reset alone is reported back to the caller even when no keyword was chosen.
	 */
	private boolean IS_CHANGE = false;

	public static final String FLAG_FROM = "flag_from";

	/**
	 * Extra key for the boolean that returnBack puts on every result intent.
	 */
	public static final String IS_CHANGED_FLAG = "is_changed_flag";

	/**
	 * These codes are passed to setResult by the filter buttons, so the caller can tell which
	 * category the user wants from the result code alone.
	 */
	public static final int BUSINESSAREA_REQUESTCODE = 3002;
	public static final int KEYWORD_INPUT_RESULTCODE = 3005;
	public static final int HOTELSTAR_REQUESTCODE = 8002;
	public static final int HOTELBRAND_REQUESTCODE = 6002;
	/**
	 * Extra key for the title text put on the filter-button results.
	 */
	public static String TITLE_TEXT = "title_text";
	/** 判断是搜索历史还是搜索建议 */
	private int SEARCH_HISTORY_OR_SUGGEST = 0;
	/** 保存选择 */ 
	private HotelFilter mHotelFilter;
	/**
	 * Order matters: initUI must fill the view fields and mHotelFilter before setOnClickListener
	 * and getDateList use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_choose_keyword_activity);

		initUI();
		setOnClickListener();
		getDateList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// return
		case R.id.return_button: {
			returnBack(IS_CHANGE, null);
		}
			break;
		// reset
		case R.id.key_reset_button: {
			resetKeyData();
		}
			break;
		// 选择酒店星级
		case R.id.star_rated_button: {
			Intent intent = new Intent(ChooseKeywordActivity.this, QueryHotelActivity.class);
			intent.putExtra(FLAG_FROM, "grade");
			intent.putExtra(TITLE_TEXT, "酒店星级");
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			setResult(HOTELSTAR_REQUESTCODE, intent);
			finish();
			if (Tools.UMENG)
			 MobclickAgent.onEvent(this, "HOME-ITEM-STAR");
		}
			break;

		// 选择品牌按钮
		case R.id.hotel_brand_button: {
			Intent intentBrand = new Intent(ChooseKeywordActivity.this, QueryHotelActivity.class);
			intentBrand.putExtra(TITLE_TEXT, "品牌筛选");
			intentBrand.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			setResult(HOTELBRAND_REQUESTCODE, intentBrand);
			finish();
			if (Tools.UMENG)
			 MobclickAgent.onEvent(this, "HOME-ITEM-BRAND");
		}
			break;

		// 选择商圈按钮
		case R.id.buiness_area_button: {
			Intent intentArea = new Intent(this, QueryHotelActivity.class);
			intentArea.putExtra(TITLE_TEXT, "商圈区域位置筛选");
			intentArea.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			setResult(BUSINESSAREA_REQUESTCODE, intentArea);
			finish();
			if (Tools.UMENG)
			 MobclickAgent.onEvent(this, "HOME-ITEM-ZONE");
		}
			break;

		// 选择设施按钮
		case R.id.hotel_facilities_button: {
			Intent inte = new Intent(this, QueryHotelActivity.class);
			inte.putExtra(FLAG_FROM, "facilities");
			inte.putExtra(TITLE_TEXT, "酒店设施");
			inte.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			setResult(HOTELSTAR_REQUESTCODE, inte);
			finish();
			if (Tools.UMENG)
				MobclickAgent.onEvent(this, "HOME-ITEM-EQUIPMENT");
		}
			break;
		case R.id.cancel_button: {
			lostFocues();
		}
			break;

		// Both layout cases re-dispatch to the real button, so the clear and cancel logic lives
		// only in the button cases below.
		case R.id.clear_layout: {
			mClearButton.performClick();
		}
			break;

		case R.id.cancel_button_layout: {
			mCancelButton.performClick();
		}
			break;

		case R.id.clear_button: {
			// Clearing fires inputWatcher with empty text, which hides the clear area and reloads
			// the history list.
			mEditText.setText("");
		}
			break;

		case R.id.ensure_button: {
			ensureKeyButton();
		}
			break;
			
		case R.id.start_button:
			obtainFocues();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the caller's extras (last keyword, filter, check-in city), registers this activity
	 * with the application, finds every view and prefills the keyword display.
	 */
	private void initUI() {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			mBundle.getString(QueryHotelActivity.CHECKIN_CITY);
		}

		TheApplication mApplication = (TheApplication) getApplication();
		List<Activity> mListActivty = mApplication.getActivityList();
		// Adds this activity to the application's activity list; the name check keeps
		// QueryHotelActivity itself out.
		if (!getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
		
		mHandler = new Handler();
		mQueryModel = mApplication.getQueryModel();
		mKeyListAdapter = new ManualKeyListadapter(mApplication);
		
		// The caller's last keyword only prefills mKeyMessage, the read-only display; the typing
		// field mEditText starts empty.
		String keyLastSelected = getIntent().getStringExtra(QueryHotelActivity.KEY_WORD_SEARCH);
		mHotelFilter = (HotelFilter) getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
		// querySuggest does nothing while mCity is empty, so without this extra only the saved
		// history is ever listed.
		mCity = getIntent().getStringExtra(QueryHotelActivity.CHECKIN_CITY);
		
		findViewById(R.id.left_button).setVisibility(View.GONE);
		findViewById(R.id.right_button).setVisibility(View.GONE);
		
		mResetButton = (Button) findViewById(R.id.key_reset_button);
		mResetButton.setBackgroundResource(R.drawable.hotel_button_reset);
		mReturnButton = (Button) findViewById(R.id.return_button);
		mClearButton = (Button) findViewById(R.id.clear_button);
		mClearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
		mCancelLayout = (RelativeLayout) findViewById(R.id.cancel_button_layout);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mStartButton = (Button) findViewById(R.id.start_button);
		mKeyMessage = (EditText) findViewById(R.id.edittext_search_other);
		mSuggestLayout = (RelativeLayout) findViewById(R.id.suggest_layout);
		mEnsureButton = (Button) findViewById(R.id.ensure_button);
		mMessage = (TextView) findViewById(R.id.choosekey_alert_messgee);
		mHeadLayout = (RelativeLayout) findViewById(R.id.keyword_page_layout_head);
		mEditLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
		mKeyLayout = (RelativeLayout) findViewById(R.id.custom_select_layout);
		mManualInputList = (ListView) findViewById(R.id.manual_input_keylist);
		mPriceLayout = (RelativeLayout) findViewById(R.id.price_layout);
		mPriceButton = (Button) findViewById(R.id.hotel_price_button);
		mGradeLayout = (RelativeLayout) findViewById(R.id.star_layout);
		mStarButton = (Button) findViewById(R.id.star_rated_button);
		mBrandLayout = (RelativeLayout) findViewById(R.id.brand_layout);
		mBrandButton = (Button) findViewById(R.id.hotel_brand_button);
		mAreaLayout = (RelativeLayout) findViewById(R.id.area_layout);
		mBusinessButton = (Button) findViewById(R.id.buiness_area_button);
		mFacilityLayout = (RelativeLayout) findViewById(R.id.facilities_layout);
		mFacilitiesButton = (Button) findViewById(R.id.hotel_facilities_button);
		mHeadText = (TextView) findViewById(R.id.text_title);
		mEditText = (EditText) findViewById(R.id.edittext_search);

		mHeadText.setText("关键词");
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_return));
		if (!Tools.isEmpty(keyLastSelected)) {
			mKeyMessage.setText(keyLastSelected);
		}
	}

	@Override
	public void swipe(MotionEvent ev1, MotionEvent ev2) {
		
	}

	private void setOnClickListener() {
		mStartButton.setOnClickListener(this);
		mEnsureButton.setOnClickListener(this);
		mResetButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mCancelLayout.setOnClickListener(this);
		mClearLayout.setOnClickListener(this);
		mClearButton.setOnClickListener(this);
		mReturnButton.setOnClickListener(this);
		mStarButton.setOnClickListener(this);
		mBrandButton.setOnClickListener(this);
		mBusinessButton.setOnClickListener(this);
		mFacilitiesButton.setOnClickListener(this);
		mPriceButton.setOnClickListener(this);
		// Enter, text changes and list clicks on mEditText and mManualInputList get their own
		// listeners; the buttons all share onClick.
		mEditText.setOnKeyListener(keyListener);
		mEditText.addTextChangedListener(inputWatcher);
		mManualInputList.setOnItemClickListener(choseItemKeyListener);
		mManualInputList.setOnScrollListener(mManualInputScrollListener);
	}

	/**
	 * Returns true for every Enter event, down and up, so the EditText never handles Enter itself;
	 * only ACTION_DOWN confirms, so one press confirms once.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isContinue = false;

			int action = event.getAction();
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				switch (action) {
				case KeyEvent.ACTION_DOWN: {
					ensureKeyButton();
				}
					break;
				}
				isContinue = true;
			}
			return isContinue;
		}
	};

	/**
	 * Runs on each edit; for example typing " ab " queries suggestions for "ab", while deleting
	 * down to blanks shows the history again after the 300 ms delay.
	 */
	private TextWatcher inputWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			if (!SclTools.isEmpty(text.toString().trim())) {
				mClearLayout.setVisibility(View.VISIBLE);
				querySuggest(text.toString().trim());
			} else {
				mClearLayout.setVisibility(View.INVISIBLE);
				setManualStoreData();
			}	
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	/**
	 * The tapped string is saved to history and returned at once as the new key; the flag only
	 * chooses which analytics event fires.
	 */
	private AdapterView.OnItemClickListener choseItemKeyListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mKeyListAdapter != null) {
				String mKey = (String) mKeyListAdapter.getItem(position);
				
				if (SEARCH_HISTORY_OR_SUGGEST == 1) {//搜索建议
					if (Tools.UMENG) {
						MobclickAgent.onEvent(ChooseKeywordActivity.this, "SELECT-SUGGESTION");
					}	
				}else if (SEARCH_HISTORY_OR_SUGGEST == 2) {//搜索历史
					if (Tools.UMENG) {
						MobclickAgent.onEvent(ChooseKeywordActivity.this, "SELECT-HISTORY");
					}
				}
				
				storeInputKey(mKey);
				returnBack(true, mKey);
			}
		}
	};

	/**
	 * Fills the filter panel: the price row is always hidden, each other row is hidden when its
	 * option list in LandmarkSp is null or empty, and the buttons show any values already in the
	 * filter.
	 */
	private void getDateList() {
		mPriceLayout.setVisibility(View.GONE);
		
		if (LandmarkSp.getHotelGradeList() == null || LandmarkSp.getHotelGradeList().size() <= 0) {
			mGradeLayout.setVisibility(View.GONE);
		}
		if (LandmarkSp.getHotelBrandList() == null || LandmarkSp.getHotelBrandList().size() <= 0) {
			mBrandLayout.setVisibility(View.GONE);
		}
		// The area row stays visible if any one of the six location lists has entries; it is
		// hidden only when all six are null or empty.
		if (((LandmarkSp.getBusinesAreaList() == null || LandmarkSp.getBusinesAreaList().size() <= 0)
				&& (LandmarkSp.getPowerAreaList() == null || LandmarkSp.getPowerAreaList().size() <= 0)
				&& (LandmarkSp.getHotAreaList() == null || LandmarkSp.getHotAreaList().size() <= 0)
				&& (LandmarkSp.getHospitalList() == null || LandmarkSp.getHospitalList().size() <= 0)
				&& (LandmarkSp.getTrafficList() == null || LandmarkSp.getTrafficList().size() <= 0) && (LandmarkSp
				.getScenicList() == null || LandmarkSp.getScenicList().size() <= 0))) {
			mAreaLayout.setVisibility(View.GONE);
		}
		if (LandmarkSp.getFacilityList() == null || LandmarkSp.getFacilityList().size() <= 0) {
			mFacilityLayout.setVisibility(View.GONE);
		}

		if (mHotelFilter != null) {
			if (!SclTools.isEmpty(mHotelFilter.getGradeValue())) {
				mStarButton.setText(mHotelFilter.getGradeValue());
			}
			if (!SclTools.isEmpty(mHotelFilter.getBrandIdValue())) {
				mBrandButton.setText(mHotelFilter.getBrandIdValue());
			}
			if (!SclTools.isEmpty(mHotelFilter.getAreaNameValue())) {
				mBusinessButton.setText(mHotelFilter.getAreaNameValue());
			}
			if (!SclTools.isEmpty(mHotelFilter.getServingsValue())) {
				mFacilitiesButton.setText(mHotelFilter.getServingsValue());
			}
		}
	}

	/**
	 * Resets every filter except price: button labels go back to "不限" and the key becomes the
	 * just-cleared empty text.
	 */
	private void resetKeyData() {
		mKeyMessage.setText("");
		mStarButton.setText("不限");
		mBrandButton.setText("不限");
		mBusinessButton.setText("不限");
		mFacilitiesButton.setText("不限");
		mHotelFilter.clearExceptPrice();
		mHotelFilter.setKey(mKeyMessage.getText().toString());
		IS_CHANGE = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops a pending suggestion query so its listener does not update this screen's list
		// while it is paused.
		mQueryModel.stopQuerySuggest();
	}
	
	private QueryListener mQueryListener = new QueryListener() {

		@Override
		public void onQueryStart() {}
		
		@Override
		public void onQueryError(String errorCode) {}
		
		// Only a result whose API code equals "10000" and whose suggestion list is non-empty
		// replaces the list; any other result leaves the history or previous suggestions on
		// screen.
		@Override
		public void onQueryEnd(BaseQueryResult queryResult) {
			if (queryResult != null) {
				QuerySuggestResult mQuerySuggestResult = (QuerySuggestResult) queryResult;
				if (mQuerySuggestResult != null && mQuerySuggestResult.getApiCode().equals("10000")) {
					List<String> mList = mQuerySuggestResult.getSuggestList();
					if (mList != null && mList.size() > 0) {
						if (mKeyListAdapter != null) {
							mManualInputList.setVisibility(View.VISIBLE);
							mMessage.setVisibility(View.GONE);
							mKeyListAdapter.setItems(mList);
							mManualInputList.setAdapter(mKeyListAdapter);
							SEARCH_HISTORY_OR_SUGGEST = 1;//搜索建议
						}
					}
				}
			}
		}

		@Override
		public void onQueryCanceled() {}
	};
	
	/**
	 * The keyword list's clicks go to choseItemKeyListener, set in setOnClickListener; this
	 * implementation does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Reads the typed text trimmed; a blank input is not saved to history but is still returned as
	 * an empty, non-null key, which sets the filter key to "".
	 */
	private void ensureKeyButton() {
		Tools.hideKeyInput(ChooseKeywordActivity.this, mEditText);
		storeInputKey(mEditText.getText().toString().trim());
		returnBack(true, mEditText.getText().toString().trim());
		if (Tools.UMENG) {
			MobclickAgent.onEvent(this, "SELECT-INPUT");
		}
	}
	
	/**
	 * Returns true for every key, so the activity consumes all key-down events; only Back does
	 * anything, returning without a new keyword.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBack(IS_CHANGE, null);
		}
		return true;
	}

	/**
	 * Moves the key to the front of the saved history: an existing copy is dropped first, then
	 * index 9 is dropped if more than nine remain, so a ten-item list stays at ten.
	 */
	public void storeInputKey(String key) {
		if (!SclTools.isEmpty(key)) {
			List<String> mManualKeyList = Sp.getManualKeyList();
			if (mManualKeyList != null && mManualKeyList.size() > 0) {
				for (int i = 0; i < mManualKeyList.size(); i++) {
					if (key.equals(mManualKeyList.get(i))) {
						mManualKeyList.remove(i);
					}
				}
			}
			// Example: ten saved keys and a new one, so the tenth (index 9) is removed and the new
			// key inserted at 0, leaving ten; if the key was already saved, its removal leaves
			// nine and nothing more is trimmed.
			if (mManualKeyList != null && mManualKeyList.size() > 9) {
				mManualKeyList.remove(9);
			}
			mManualKeyList.add(0, key);
			Sp.putManualKeyList(mManualKeyList);
		}
	}

	/**
	 * Every confirm and return path ends here with KEYWORD_INPUT_RESULTCODE; the key is written
	 * into the filter only when flag is true and key is non-null.
	 */
	private void returnBack(boolean flag, String key) {
		Intent intent = new Intent();
		if (flag && key != null) {
			mHotelFilter.setKey(key);
		}
		intent.putExtra(IS_CHANGED_FLAG, flag);
		intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
		setResult(KEYWORD_INPUT_RESULTCODE, intent);
		finish();
	}

	
	// 获取焦点，开始输入关键字
	private void obtainFocues() {
		// Starts from an empty field, which through inputWatcher also schedules the history load.
		mEditText.setText("");
		mEditText.requestFocus();
		Tools.showKeyInput(ChooseKeywordActivity.this, mEditText);
		// The filter panel fades out in 200 ms while the list fades in over 400 ms; the views are
		// set invisible or visible in onAnimationEnd because an alpha animation does not keep its
		// end state.
		AlphaAnimation searchListAnim = new AlphaAnimation(1, 0);
		searchListAnim.setDuration(200);
		searchListAnim.setInterpolator(new DecelerateInterpolator());
		searchListAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mKeyLayout.setVisibility(View.INVISIBLE);
				mHeadLayout.setVisibility(View.INVISIBLE);
				mEditLayout.setVisibility(View.INVISIBLE);
			}
		});
		// One animation object with one listener drives all three panel views, so its end callback
		// hides them together.
		mKeyLayout.startAnimation(searchListAnim);
		mHeadLayout.startAnimation(searchListAnim);
		mEditLayout.setAnimation(searchListAnim);

		AlphaAnimation manualListAnim = new AlphaAnimation(0, 1);
		manualListAnim.setDuration(400);
		manualListAnim.setInterpolator(new DecelerateInterpolator());
		manualListAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mManualInputList.setVisibility(View.VISIBLE);
				mSuggestLayout.setVisibility(View.VISIBLE);
			}
		});
		mManualInputList.startAnimation(manualListAnim);
		mSuggestLayout.startAnimation(manualListAnim);

		setManualStoreData();
	}

	private void lostFocues() {
		// Copies the typed text into the display field, so an edit left by cancelling shows in the
		// panel without being confirmed or saved.
		mKeyMessage.setText(mEditText.getText());
		Tools.hideKeyInput(ChooseKeywordActivity.this, mEditText);
		// The reverse of obtainFocues: the panel fades in over 400 ms and the list fades out in
		// 200 ms, each fixing its final visibility when its animation ends.
		AlphaAnimation searchListAnim = new AlphaAnimation(0, 1);
		searchListAnim.setDuration(400);
		searchListAnim.setInterpolator(new DecelerateInterpolator());
		searchListAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mKeyLayout.setVisibility(View.VISIBLE);
				mHeadLayout.setVisibility(View.VISIBLE);
				mEditLayout.setVisibility(View.VISIBLE);
			}
		});
		mKeyLayout.startAnimation(searchListAnim);
		mHeadLayout.startAnimation(searchListAnim);
		mEditLayout.startAnimation(searchListAnim);

		AlphaAnimation manualListAnim = new AlphaAnimation(1, 0);
		manualListAnim.setDuration(200);
		manualListAnim.setInterpolator(new DecelerateInterpolator());
		manualListAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mManualInputList.setVisibility(View.INVISIBLE);
				mSuggestLayout.setVisibility(View.INVISIBLE);
			}
		});
		mManualInputList.startAnimation(manualListAnim);
		mSuggestLayout.startAnimation(manualListAnim);
	}
	private AbsListView.OnScrollListener mManualInputScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Hides the keyboard when the user starts dragging the list, so it does not cover the
			// results.
			if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
				Tools.hideKeyInput(ChooseKeywordActivity.this, mEditText);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	};
	/**
	 * Loads the saved history 300 ms later on the main thread; an empty or missing history shows
	 * the message text and hides the list instead.
	 */
	private void setManualStoreData() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				List<String> mManualList = Sp.getManualKeyList();
				if (mManualList != null && mManualList.size() > 0 && mKeyListAdapter != null) {
					mMessage.setVisibility(View.GONE);
					mManualInputList.setVisibility(View.VISIBLE);
					mKeyListAdapter.setItems(mManualList);
					mManualInputList.setAdapter(mKeyListAdapter);
					SEARCH_HISTORY_OR_SUGGEST = 2;//搜索历史
				} else {
					mMessage.setVisibility(View.VISIBLE);
					mManualInputList.setVisibility(View.INVISIBLE);
				}
			}
		}, 300);
	}
	
	/**
	 * 查询关键词搜索建议
	 * @param keyword - 关键词
	 */
	protected void querySuggest(String keyword) {
		// Sends nothing unless both the keyword and the city are non-empty; results come back
		// through mQueryListener on mHandler.
		if (!SclTools.isEmpty(keyword) && !SclTools.isEmpty(mCity)) {
			QuerySuggestParam param = new QuerySuggestParam(this);
			param.mCity = mCity;
			param.mKey = keyword;
			param.mHandler = mHandler;
			param.mQueryListener = mQueryListener;
			mQueryModel.querySuggestDetail(param);
		}
	}
}
