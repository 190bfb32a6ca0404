/*
 * Builds the hotel filter screen for a chosen check-in city: price, star grade, brand, area and
 * facility options, each opening its own chooser screen. When the city's option lists are not
 * already cached in LandmarkSp for this city, query asks QueryModel for them and
 * mQueryBrandsListener stores them in LandmarkSp. isShowLayout then hides sections with no options
 * and copies the current HotelFilter values onto the buttons. Each chooser receives mHotelFilter
 * and returns a replacement through onActivityResult, and the ensure or return button sends the
 * filter back to the caller. onPause stops a running query and onResume starts it again.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.bean.AreaPosInfo;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.bean.Landmark;
import com.quavitia.dalritec.hotel.bean.NewLandmark;
import com.quavitia.dalritec.hotel.bean.client.BaseQueryResult;
import com.quavitia.dalritec.hotel.bean.client.QueryBrandsByCityResult;
import com.quavitia.dalritec.hotel.bean.query.QueryBrandsByCityParams;
import com.quavitia.dalritec.hotel.bean.query.QueryListener;
import com.quavitia.dalritec.hotel.custom.CustomToast;
import com.quavitia.dalritec.hotel.dialog.LoadingDialog;
import com.quavitia.dalritec.hotel.model.QueryModel;
import com.quavitia.dalritec.hotel.util.LandmarkSp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SiftListAndAroundActivty extends BaseActivity implements View.OnClickListener {

    /**
     * Result code sent to the caller by returnPage for both the ensure and the return button, so
     * the caller tells them apart by the IS_CHANGE_SHAIXUANBG extra.
     */
    public static final int RESULTCODE_RETURN = 3000;
    /**
     * Extra key for the boolean returned with the filter; it carries IS_RETURN_FLAG, true only
     * when the ensure button closed the screen.
     */
    public static final String IS_CHANGE_SHAIXUANBG = "is_change_shaixuanbg";
    public static final String CHECKIN_CITY = "checkin_city";//传入传出入住城市
    private static final int PRICE_REQUEST = 400; // 价格
    private static final int FACILI_REQUEST = 500; // 设施
    private static final int AREA_REQUEST = 600; // 区域位置
    private static final int BRAND_REQUEST = 700; // 品牌
    private static final int GRADE_REQUEST = 800; // 星级
    private RelativeLayout mPriceLayout;
    private Button mPriceButton;
    private RelativeLayout mGradeLayout;
    private Button mStarButton;
    private RelativeLayout mBrandLayout;
    private Button mBrandButton;
    private RelativeLayout mAreaLayout;
    private Button mBusinessButton;
    private RelativeLayout mFacilityLayout;
    private Button mFacilitiesButton;
    private Button mResetButton;//重置
    private Button mReturnButton;//返回
    private TheApplication mApplication;
    private HotelFilter mHotelFilter;
    private String selectedCity; // 当前城市
    private RelativeLayout mCustomLayout;
    private Button mEnsureButton;
    private QueryModel mQueryModel;
    private LoadingDialog mLoadingDialog;
    private Handler mHandler;
    /**
     * Set just before returnPage: true for the ensure button, false for the return button;
     * returnPage reads it to decide whether to clear the filter key.
     */
    private boolean IS_RETURN_FLAG = false; // 是否是确定按钮返回的
    /**
     * Set true in onQueryStart and false in onQueryEnd and onQueryError; onPause reads it to know
     * whether a query was cut off.
     */
    private boolean mQuerying = false; // 品牌查询是否进行中
    /**
     * Copied from mQuerying in onPause and cleared in onResume before the query is started again.
     */
    private boolean mRequeryOnResume = false; // 恢复时是否重新查询
    private boolean isFromMap; // 是否来自酒店地图
    private String mFlagPage;
    private TextView mHeadText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_sift_list_around);
        initData();
        initUI();
        ClickListener();
        // Uses the cache only when it belongs to the same city: with cached city "A" and selected
        // "A", isShowLayout works from LandmarkSp with no request; with "B" selected, or with no
        // cached city, the lists are fetched again. A null selectedCity never equals a cached
        // city, so it also triggers a query.
        if (!SclTools.isEmpty(LandmarkSp.getCheckinCity())) {
            if (!LandmarkSp.getCheckinCity().equals(selectedCity)) {
                query(selectedCity);
            } else {
                isShowLayout();
            }
        } else {
            query(selectedCity);
        }
    }

    /**
     * Reads the launch extras and must run before initUI and the first query, because
     * selectedCity, mFlagPage and mHotelFilter are used by both.
     */
    private void initData() {
        mApplication = (TheApplication) getApplication();
        mQueryModel = mApplication.getQueryModel();
        mHandler = new Handler();
        selectedCity = getIntent().getStringExtra(CHECKIN_CITY);
        mFlagPage = getIntent().getStringExtra("flag_page");
        mHotelFilter = getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
        isFromMap = getIntent().getBooleanExtra("is_from_map", false);
        // Registers this screen in the application's shared activity list; the class-name test
        // only excludes QueryHotelActivity.
        List<Activity> mListActivty = mApplication.getActivityList();
        if (!getClass().getName().equals(QueryHotelActivity.class.getName())) {
            mListActivty.add(this);
        }
    }

    private void initUI() {
        // Hides the title bar's left button; the right button is reused as the reset button below.
        findViewById(R.id.left_button).setVisibility(View.GONE);
        mResetButton = (Button) findViewById(R.id.right_button);
        mReturnButton = (Button) findViewById(R.id.return_button);
        mReturnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_return));
        mCustomLayout = (RelativeLayout) findViewById(R.id.custom_select_layout);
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
        mEnsureButton = (Button) findViewById(R.id.ensure_button);
        mHeadText = (TextView) findViewById(R.id.text_title);
    }

    /**
     * Wires every button to onClick and builds the loading dialog; it has to run after initUI,
     * since it uses the views found there.
     */
    private void ClickListener() {
        mResetButton.setOnClickListener(this);
        mReturnButton.setOnClickListener(this);
        mPriceButton.setOnClickListener(this);
        mStarButton.setOnClickListener(this);
        mBrandButton.setOnClickListener(this);
        mBusinessButton.setOnClickListener(this);
        mFacilitiesButton.setOnClickListener(this);
        mEnsureButton.setOnClickListener(this);
        // The Runnable given to the dialog stops the brand query and closes the screen when the
        // dialog runs it.
        mLoadingDialog = new LoadingDialog(this, getResources().getString(R.string.loading_data_waite), false,
                new Runnable() {
                    @Override
                    public void run() {
                        if (mQueryModel != null) {
                            mQueryModel.stopQueryBrandsList();
                        }
                        finish();
                    }
                });
    }

    /*
     *判断请求的数据是否存在，不存在则隐藏
     */
    private void isShowLayout() {
        // 价格
        if (LandmarkSp.getHotelPriceList() == null || LandmarkSp.getHotelPriceList().size() <= 0) {
            // Each section is hidden when its list read back from LandmarkSp is null or empty; a
            // section is never made visible again here.
            mPriceLayout.setVisibility(View.GONE);
        }
        // 星级
        if (LandmarkSp.getHotelGradeList() == null || LandmarkSp.getHotelGradeList().size() <= 0) {
            mGradeLayout.setVisibility(View.GONE);
        }
        // 品牌
        if (LandmarkSp.getHotelBrandList() == null || LandmarkSp.getHotelBrandList().size() <= 0) {
            mBrandLayout.setVisibility(View.GONE);
        }
        // 商圈 景点 热点 医院 交通 周边景点
        if ((LandmarkSp.getBusinesAreaList() == null || LandmarkSp.getBusinesAreaList().size() <= 0)
                && (LandmarkSp.getPowerAreaList() == null || LandmarkSp.getPowerAreaList().size() <= 0)
                && (LandmarkSp.getHotAreaList() == null || LandmarkSp.getHotAreaList().size() <= 0)
                && (LandmarkSp.getHospitalList() == null || LandmarkSp.getHospitalList().size() <= 0)
                && (LandmarkSp.getTrafficList() == null || LandmarkSp.getTrafficList().size() <= 0)
                && (LandmarkSp.getScenicList() == null || LandmarkSp.getScenicList().size() <= 0)) {
            // The area section is hidden only when all six area lists are empty; one non-empty
            // list keeps it shown.
            mAreaLayout.setVisibility(View.GONE);
        }
        // 设施
        if (LandmarkSp.getFacilityList() == null || LandmarkSp.getFacilityList().size() <= 0) {
            mFacilityLayout.setVisibility(View.GONE);
        }
        // Button texts are filled only for a known flag page, and only from non-empty filter
        // values, so buttons otherwise keep their layout text.
        if (!SclTools.isEmpty(mFlagPage)) {
            if (mFlagPage.equals("hotel_around")) {//周边
                // The around page always hides the area section and skips the area text, whatever
                // the cached area lists hold.
                mAreaLayout.setVisibility(View.GONE);
                mHeadText.setText(getResources().getString(R.string.around_custom_select));
                if (!SclTools.isEmpty(mHotelFilter.getPriceValue()))
                    mPriceButton.setText(mHotelFilter.getPriceValue());
                if (!SclTools.isEmpty(mHotelFilter.getGradeValue()))
                    mStarButton.setText(mHotelFilter.getGradeValue());
                if (!SclTools.isEmpty(mHotelFilter.getBrandIdValue()))
                    mBrandButton.setText(mHotelFilter.getBrandIdValue());
                if (!SclTools.isEmpty(mHotelFilter.getServingsValue()))
                    mFacilitiesButton.setText(mHotelFilter.getServingsValue());
            } else if (mFlagPage.equals("hotel_list")) {//列表
                mHeadText.setText(getResources().getString(R.string.custom_select));
                if (!SclTools.isEmpty(mHotelFilter.getPriceValue()))
                    mPriceButton.setText(mHotelFilter.getPriceValue());
                if (!SclTools.isEmpty(mHotelFilter.getGradeValue()))
                    mStarButton.setText(mHotelFilter.getGradeValue());
                if (!SclTools.isEmpty(mHotelFilter.getBrandIdValue()))
                    mBrandButton.setText(mHotelFilter.getBrandIdValue());
                if (!SclTools.isEmpty(mHotelFilter.getServingsValue()))
                    mFacilitiesButton.setText(mHotelFilter.getServingsValue());
                if (!SclTools.isEmpty(mHotelFilter.getAreaNameValue()))
                    mBusinessButton.setText(mHotelFilter.getAreaNameValue());
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the screen stops any running query and dismisses the dialog, so an unfinished
        // load is started again on return.
        mRequeryOnResume = mQuerying;
        // Stops the request and dismisses the dialog after mRequeryOnResume has captured
        // mQuerying; reading it later would see a state already changed by the stop.
        mQueryModel.stopQueryBrandsList();
        cancleDialog();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The flag is cleared before query runs so that a later resume does not start the same
        // request twice.
        if (mRequeryOnResume) {
            mRequeryOnResume = false;
            query(selectedCity);
        }
    }

    @Override
    public void onClick(View view) {
        // Every option button acts only while mHotelFilter is non-null, because the chooser
        // screens are given that filter as their starting state.
        switch (view.getId()) {
            case R.id.return_button:
                // Return keeps the filter key and reports false, so the caller can tell this apart
                // from the ensure button.
                IS_RETURN_FLAG = false;
                returnPage(mHotelFilter);
                break;
            case R.id.hotel_price_button:
                if (mHotelFilter != null)
                {
                    Intent intnetPrice = new Intent(this, ChoosePriceActivity.class);
                    intnetPrice.putExtra(QueryHotelActivity.HEAD_TITLE, "价格筛选");
                    intnetPrice.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
                    startActivityForResult(intnetPrice, PRICE_REQUEST);
                    // Analytics events are sent only when Tools.UMENG is on, and the map-specific
                    // event only when the screen was opened from the hotel map.
                    if (Tools.UMENG) MobclickAgent.onEvent(this, "SELECT-PRICE");
                    if (isFromMap && Tools.UMENG) MobclickAgent.onEvent(this, "RESULT-MAP-SELECT-PRICE");
                }
                break;
            case R.id.star_rated_button:
                if (mHotelFilter != null)
                {
                    Intent intnet = new Intent(this, ChooseNewLandmarkActivity.class);
                    // Grade and facilities share ChooseNewLandmarkActivity; the "flag_from" extra
                    // tells it which list to show.
                    intnet.putExtra("flag_from", "grade");
                    intnet.putExtra(QueryHotelActivity.HEAD_TITLE, "星级筛选");
                    intnet.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
                    startActivityForResult(intnet, GRADE_REQUEST);
                    if (Tools.UMENG) MobclickAgent.onEvent(this, "SELECT-GRAND");
                    if (isFromMap && Tools.UMENG) MobclickAgent.onEvent(this, "RESULT-MAP-SELECT-GRAND");
                }
                break;
            case R.id.hotel_brand_button:
                if (mHotelFilter != null)
                {
                    Intent intent = new Intent(this, ChoooseHotelBrandActivity.class);
                    intent.putExtra(QueryHotelActivity.HEAD_TITLE, "品牌筛选");
                    intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
                    startActivityForResult(intent, BRAND_REQUEST);
                    if (Tools.UMENG) MobclickAgent.onEvent(this, "SELECT-BRAND");
                    if (isFromMap && Tools.UMENG) MobclickAgent.onEvent(this, "RESULT-MAP-SELECT-BRAND");
                }
                break;
            case R.id.buiness_area_button:
                if (mHotelFilter != null)
                {
                    Intent intentArea = new Intent(this, ChooseBusinessAreaAcitivity.class);
                    intentArea.putExtra(QueryHotelActivity.HEAD_TITLE, "商圈区域位置筛选");
                    intentArea.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
                    startActivityForResult(intentArea, AREA_REQUEST);
                    if (Tools.UMENG) MobclickAgent.onEvent(this, "SELECT-ZONE");
                }
                break;
            case R.id.hotel_facilities_button:
                if (mHotelFilter != null)
                {
                    Intent i = new Intent(this, ChooseNewLandmarkActivity.class);
                    i.putExtra("flag_from", "facilities");
                    i.putExtra(QueryHotelActivity.HEAD_TITLE, "酒店设施筛选");
                    i.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
                    startActivityForResult(i, FACILI_REQUEST);
                    if (Tools.UMENG) MobclickAgent.onEvent(this, "SELECT-EQUIPMENT");
                    if (isFromMap && Tools.UMENG) MobclickAgent.onEvent(this, "RESULT-MAP-SELECT-EQUIPMENT");
                }
                break;
            case R.id.right_button:
                // Reset changes only the button texts and the filter; the cached option lists and
                // section visibility stay as they are.
                mPriceButton.setText("不限");
                mStarButton.setText("不限");
                mBrandButton.setText("不限");
                mFacilitiesButton.setText("不限");
                mBusinessButton.setText("不限");
                // The around page keeps time and location in the filter, the list page keeps only
                // time; with no or an unknown flag page the filter itself is left unchanged.
                if (!SclTools.isEmpty(mFlagPage)) {
                    if (mFlagPage.equals("hotel_around")) {//周边
                        mHotelFilter.clearExceptTimeAndLocation();
                    } else if (mFlagPage.equals("hotel_list")) {//列表
                        mHotelFilter.clearExceptTime();
                    }
                }
                break;
            case R.id.ensure_button:
                // Ensure clears the filter key in returnPage before the filter is sent back.
                IS_RETURN_FLAG = true;
                returnPage(mHotelFilter);
                break;
            default:
                break;
        }
    }

    /**
     * The parameter shadows the field of the same name; with a null filter nothing is returned and
     * the screen stays open.
     */
    private void returnPage(HotelFilter mHotelFilter) {
        if (mHotelFilter != null)
        {
            Intent intentExt = new Intent();
            if (IS_RETURN_FLAG)
            {
                // Only the ensure path empties the key; the return path sends the key back as it
                // was.
                mHotelFilter.setKey("");
            }
            intentExt.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
            intentExt.putExtra(IS_CHANGE_SHAIXUANBG, IS_RETURN_FLAG);
            // The filter goes back under HOTELFILTER_SELECT together with the ensure flag, and
            // finish closes this screen.
            setResult(RESULTCODE_RETURN, intentExt);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code accepts only its own result code: 4001 for price, 6001 for brand, 8001
        // for grade, 5001 for area and 8006 for facilities; any other code, or null data, leaves
        // the filter unchanged.
        switch (requestCode)
        {
            case PRICE_REQUEST:
                if (resultCode == 4001 && data != null)
                {
                    // The returned filter replaces mHotelFilter outright; if the extra is absent
                    // it becomes null, and the option buttons and returnPage then do nothing.
                    mHotelFilter = data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
                    if (mHotelFilter != null)
                    {
                        mPriceButton.setText(mHotelFilter.getPriceValue());
                    }
                }
                break;
            case BRAND_REQUEST:
                if (resultCode == 6001 && data != null)
                {
                    mHotelFilter = data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
                    if (mHotelFilter != null)
                    {
                        mBrandButton.setText(mHotelFilter.getBrandIdValue());
                    }
                }
                break;
            case GRADE_REQUEST:
                if (resultCode == 8001 && data != null)
                {
                    mHotelFilter = data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
                    if (mHotelFilter != null)
                    {
                        mStarButton.setText(mHotelFilter.getGradeValue());
                    }
                }
                break;
            case AREA_REQUEST:
                if (resultCode == 5001 && data != null)
                {
                    mHotelFilter = data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
                    // Unlike the other sections, the area text is set only when the returned name
                    // is non-empty, so an empty area keeps the earlier button text.
                    if (mHotelFilter != null && !SclTools.isEmpty(mHotelFilter.getAreaNameValue()))
                    {
                        mBusinessButton.setText(mHotelFilter.getAreaNameValue());
                    }
                }
                break;
            case FACILI_REQUEST:
                if (resultCode == 8006 && data != null)
                {
                    mHotelFilter = data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
                    if (mHotelFilter != null)
                    {
                        mFacilitiesButton.setText(mHotelFilter.getServingsValue());
                    }
                }
                break;
        }
    }

    private void query(String city) {

        // Builds the request for one city; the shared Handler and mQueryBrandsListener go with it,
        // and results arrive through the listener callbacks.
        QueryBrandsByCityParams params = new QueryBrandsByCityParams(mApplication);
        params.setmCity(city);
        params.mHandler = mHandler;
        params.mQueryListener = mQueryBrandsListener;
        mQueryModel.queyrBrandsList(params);
    }


    /**
     * Receives the result of query: it stores every list in LandmarkSp, hides sections that have
     * no data and keeps mQuerying in step with the request.
     */
    private QueryListener mQueryBrandsListener = new QueryListener() {
        @Override
        public void onQueryStart() {
            mQuerying = true;
            // The filter sections and ensure button stay hidden until a non-null result arrives;
            // after an error they remain hidden.
            mCustomLayout.setVisibility(View.GONE);
            mEnsureButton.setVisibility(View.GONE);
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) mLoadingDialog.show();
        }
        @Override
        public void onQueryEnd(BaseQueryResult result) {
            mQuerying = false;
            cancleDialog();
            // A null result shows nothing, leaving the screen empty apart from the title bar.
            if (result != null) {
                mCustomLayout.setVisibility(View.VISIBLE);
                mEnsureButton.setVisibility(View.VISIBLE);
                QueryBrandsByCityResult brandsByCityResult = (QueryBrandsByCityResult) result;
                if (brandsByCityResult != null) {
                    // The city is cached together with the lists, which lets onCreate skip the
                    // request the next time the same city is opened.
                    LandmarkSp.putCheckinCity(selectedCity);
                    // 价格
                    ArrayList<NewLandmark> mPriceList = brandsByCityResult.getPriceList();
                    LandmarkSp.putHotelPriceList(mPriceList);
                    if (mPriceList == null || mPriceList.size() == 0)
                        mPriceLayout.setVisibility(View.GONE);
                    // 星级
                    ArrayList<NewLandmark> mGradeList = brandsByCityResult.getGradeList();
                    LandmarkSp.putHotelGradeList(mGradeList);
                    if (mGradeList == null || mGradeList.size() == 0)
                        mGradeLayout.setVisibility(View.GONE);
                    // 品牌
                    List<Map<String, List<NewLandmark>>> mHotelBrandMap = brandsByCityResult.getHotelBrandList();
                    LandmarkSp.putHotelBrandsList(mHotelBrandMap);
                    if (mHotelBrandMap == null || mHotelBrandMap.size() == 0)
                        mBrandLayout.setVisibility(View.GONE);
                    // 地铁
                    List<Landmark> mSubwayList = brandsByCityResult.getSubwayAreaList();
                    LandmarkSp.putCitySubwayList(mSubwayList);
                    // 交通
                    List<Landmark> mTrafficList = brandsByCityResult.getTrafficList();
                    LandmarkSp.putTrafficList(mTrafficList);
                    // 周边景点数据数组
                    List<AreaPosInfo> mAroundScenicList = brandsByCityResult.getArounScenicList();
                    LandmarkSp.putScenicList(mAroundScenicList);
                    // 商圈
                    List<AreaPosInfo> mBusinessList = brandsByCityResult.getBusinessAreaList();
                    LandmarkSp.putBusinessAreaList(mBusinessList);
                    // 景点
                    List<AreaPosInfo> mPowerArea = brandsByCityResult.getPowerAreaList();
                    LandmarkSp.putPowerAreaList(mPowerArea);
                    // 热点
                    List<AreaPosInfo> mHotAreaList = brandsByCityResult.getHotelLandmarkList();
                    LandmarkSp.putHotAreaList(mHotAreaList);
                    // 学校数组
                    List<AreaPosInfo> mSchoolAreaList = brandsByCityResult.getSchoolAreaList();
                    LandmarkSp.putShoolAreaList(mSchoolAreaList);
                    // 医院数组
                    List<AreaPosInfo> mHospitalAreaList = brandsByCityResult.getHospitalAreaList();
                    LandmarkSp.putHospitalAreaList(mHospitalAreaList);

                    //设施
                    ArrayList<NewLandmark> mFacilityList = brandsByCityResult.getHotelFacility();
                    LandmarkSp.putHotelFacility(mFacilityList);

                    // This test only checks for null lists, including subway and school lists that
                    // isShowLayout does not look at; empty lists are handled afterwards by
                    // isShowLayout.
                    if (mSubwayList == null && mTrafficList == null && mAroundScenicList == null
                            && mBusinessList == null && mPowerArea == null && mHotAreaList == null
                            && mSchoolAreaList == null && mHospitalAreaList == null) {
                        mAreaLayout.setVisibility(View.GONE);
                    }
                    // Runs after all lists are stored, so it reads the fresh data from LandmarkSp
                    // and also sets the title and button texts.
                    isShowLayout();
                }
            }
        }

        @Override
        public void onQueryError(String errorCode) {
            mQuerying = false;
            cancleDialog();
            // Code "20000" shows no message; 10001, 10002 and 10003 show the network timeout text,
            // 10006 the parameter error text, and any other code shows nothing.
            if (!"20000".equals(errorCode)) {
                if ("10001".equals(errorCode)
                        || "10003".equals(errorCode)
                        || "10002".equals(errorCode)) {
                    CustomToast.show(SiftListAndAroundActivty.this, getResources().getString(R.string.network_timeout));
                } else if ("10006".equals(errorCode)) {
                    CustomToast.show(SiftListAndAroundActivty.this, getResources().getString(R.string.error_parameter));
                }
            }
        }

        @Override
        public void onQueryCanceled() {
            // A cancelled query only dismisses the dialog and does not change the layout.
            cancleDialog();
        }
    };

    /**
     * Swipe gestures are ignored on this screen.
     */
    @Override
    public void swipe(MotionEvent m1, MotionEvent m2) {
    }

    /**
     * Acts only while the dialog is showing; it dismisses and cancels it, then clears the field,
     * so later calls do nothing.
     */
    private void cancleDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }
}
