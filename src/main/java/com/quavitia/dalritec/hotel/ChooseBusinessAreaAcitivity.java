/*
 * Lets the user pick an area filter for a hotel search from eight categories: business circles,
 * hot areas, districts, subway, traffic, scenic spots, schools and hospitals. It then hands the
 * updated HotelFilter back to the caller. onCreate loads every category list once from LandmarkSp,
 * hides the tab button of each empty category, and opens the first non-empty one in a fixed
 * priority order. Subway and traffic are shown in an ExpandableListView and the other categories
 * in a flat ListView, with only one of the two visible at a time. The static AREA_FLAG is set
 * whenever a tab opens and decides which filter fields a tapped entry fills: coordinates and
 * landmark (0), region (1) or location (2). A tap writes the filter, returns it under
 * HOTELFILTER_SELECT with BUSINESS_RESULT_CODE, and finishes the activity.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.adapter.BusinessAreaAdapter;
import com.quavitia.dalritec.hotel.adapter.ExpandListAdapter;
import com.quavitia.dalritec.hotel.bean.AreaPosInfo;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.bean.Landmark;
import com.quavitia.dalritec.hotel.util.LandmarkSp;
import com.quavitia.dalritec.huoche.R;

import java.util.List;

/**
 * Tab buttons and flat-list rows are handled by the activity itself, while taps on expandable-list
 * children go to the separate onChildClickListener field.
 */
public class ChooseBusinessAreaAcitivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Finishes without calling setResult, so the caller gets the default canceled result and none
     * of the filter changes made here.
     */
    private Button mReturnButton;

    /**
     * Each category button is hidden in setClickListener when its list is null or empty.
     * changeBackground resets it to the base color, and the highlight drawable marks it as the
     * open tab.
     */
    private Button mBusinessCircleButton;

    private Button mHotAreaButton;

    private Button mSubwayButton;

    private Button mDirstrictButton;

    private Button mTrafficButton;

    private Button mScenicButton;

    private Button mSchoolButton;

    private Button mHostpitalButton;

    /**
     * Flat list for business circles, hot areas, districts, scenic spots, schools and hospitals;
     * it is visible only while the expandable list is gone.
     */
    private ListView mContextList;

    /**
     * Two-level list used only for the subway and traffic landmarks; setExpandableListViewData and
     * hideView toggle it against mContextList.
     */
    private ExpandableListView mExpandableListView;

    /**
     * Shared by every flat tab: each tab switch passes it a new list through setItems, and
     * onItemClick reads the tapped entry back from it by position.
     */
    private BusinessAreaAdapter mBusinessAreaAdapter;

    private ExpandListAdapter mExpandListAdapter;

    private TheApplication mApplication;

    private String mTitleName;

    private TextView mHeadName;

    /**
     * Filter received from the caller under HOTELFILTER_SELECT. The click handlers change this
     * same object and send it back, and every setItems call passes its current area name. If the
     * launching intent lacks this extra, getParcelableExtra yields null and opening any non-empty
     * tab throws NullPointerException.
     */
    private HotelFilter mHotelFilter;

    /**
     * The category lists are read once in initData and not reloaded while the activity lives. Null
     * is treated the same as empty in every check on them.
     */
    private List<AreaPosInfo> mBusinessArea;

    private List<Landmark> mSubwayList;

    private List<Landmark> mTrafficList;

    private List<AreaPosInfo> mScenicList;

    private List<AreaPosInfo> mSchoolList;

    /**
     * Backs the district button, the only tab that sets AREA_FLAG to 1 and so fills the region
     * field.
     */
    private List<AreaPosInfo> mPowerAreaList;

    private List<AreaPosInfo> mHospitalList;

    private List<AreaPosInfo> mHotAreaList;

    /**
     * Custom result code passed to setResult in place of RESULT_OK, so the calling activity must
     * compare against this value to pick up the returned filter.
     */
    public final static int BUSINESS_RESULT_CODE = 0x1389;

    // 0: filter by landmark coordinates, 1: by region, 2: by location
    public static int AREA_FLAG = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_choose_businessarea_activity);

        // The call order matters. initUI builds ExpandListAdapter with the application set in
        // initData, and setClickListener hides buttons based on the lists initData loaded.
        // defaultShow needs both the views from initUI and the filter from initData.
        initData();
        initUI();
        setClickListener();
        defaultShow();
    }

    private void initData() {
        mApplication = (TheApplication) getApplication();
        mBusinessAreaAdapter = new BusinessAreaAdapter(mApplication);
        // Header title and filter both come from the launching intent's extras.
        mTitleName = getIntent().getStringExtra(QueryHotelActivity.HEAD_TITLE);
        mHotelFilter = getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
        // Adds this activity to the application's shared activity list unless its runtime class
        // name equals QueryHotelActivity's.
        List<Activity> mListActivty = mApplication.getActivityList();
        if (!this.getClass().getName().equals(QueryHotelActivity.class.getName())) {
            mListActivty.add(this);
        }
        mBusinessArea = LandmarkSp.getBusinesAreaList();
        mSubwayList = LandmarkSp.getCitySubwayList();
        mScenicList = LandmarkSp.getScenicList();
        mTrafficList = LandmarkSp.getTrafficList();
        mHotAreaList = LandmarkSp.getHotAreaList();
        mPowerAreaList = LandmarkSp.getPowerAreaList();
        mSchoolList = LandmarkSp.getSchoolList();
        mHospitalList = LandmarkSp.getHospitalList();
    }

    private void initUI() {

        // The header's side buttons are not used on this screen.
        findViewById(R.id.left_button).setVisibility(View.GONE);
        findViewById(R.id.right_button).setVisibility(View.GONE);
        mReturnButton = (Button) findViewById(R.id.return_button);
        mContextList = (ListView) findViewById(R.id.context_list);
        mHeadName = (TextView) findViewById(R.id.text_title);
        mBusinessCircleButton = (Button) findViewById(R.id.circle_button);
        mHotAreaButton = (Button) findViewById(R.id.hotarea_button);
        mDirstrictButton = (Button) findViewById(R.id.dirstrict_button);
        mSubwayButton = (Button) findViewById(R.id.subway_button);
        mTrafficButton = (Button) findViewById(R.id.traffic_button);
        mScenicButton = (Button) findViewById(R.id.scenic_button);
        mSchoolButton = (Button) findViewById(R.id.school_button);
        mHostpitalButton = (Button) findViewById(R.id.hospital_button);
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandable_listview);
        mExpandListAdapter = new ExpandListAdapter(mApplication, mExpandableListView);
        // Both lists forward touches to the inherited gestureListener; the swipe callback it leads
        // to is empty in this class.
        mExpandableListView.setOnTouchListener(gestureListener);
        mContextList.setOnTouchListener(gestureListener);
        // Passing null removes the default expand/collapse arrow from group rows.
        mExpandableListView.setGroupIndicator(null);

        mReturnButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hotel_button_return));
        mHeadName.setText(mTitleName);
    }

    private void setClickListener() {
        mReturnButton.setOnClickListener(this);
        mDirstrictButton.setOnClickListener(this);
        mHotAreaButton.setOnClickListener(this);
        mBusinessCircleButton.setOnClickListener(this);
        mSubwayButton.setOnClickListener(this);
        mTrafficButton.setOnClickListener(this);
        mScenicButton.setOnClickListener(this);
        mSchoolButton.setOnClickListener(this);
        mHostpitalButton.setOnClickListener(this);
        mContextList.setOnItemClickListener(this);
        mExpandableListView.setOnChildClickListener(onChildClickListener);
        // Hiding empty categories here means their click cases normally run only with non-empty
        // lists; the size checks inside onClick remain as a second guard.
        if (mBusinessArea == null || mBusinessArea.size() <= 0) {
            mBusinessCircleButton.setVisibility(View.GONE);
        }
        if (mScenicList == null || mScenicList.size() <= 0) {
            mScenicButton.setVisibility(View.GONE);
        }
        if (mHotAreaList == null || mHotAreaList.size() <= 0) {
            mHotAreaButton.setVisibility(View.GONE);
        }
        if (mPowerAreaList == null || mPowerAreaList.size() <= 0) {
            mDirstrictButton.setVisibility(View.GONE);
        }
        if (mSubwayList == null || mSubwayList.size() <= 0) {
            mSubwayButton.setVisibility(View.GONE);
        }
        if (mTrafficList == null || mTrafficList.size() <= 0) {
            mTrafficButton.setVisibility(View.GONE);
        }
        if (mSchoolList == null || mSchoolList.size() <= 0) {
            mSchoolButton.setVisibility(View.GONE);
        }
        if (mHospitalList == null || mHospitalList.size() <= 0) {
            mHostpitalButton.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the first non-empty category in this order: business circle, hot area, district,
     * subway, traffic, school, hospital. Scenic spots are not among the candidates. For example,
     * with no business circles but some hot areas, AREA_FLAG becomes 0 and the hot-area list fills
     * the flat list. If every candidate is empty, no list is loaded and AREA_FLAG keeps the value
     * it already had.
     */
    private void defaultShow() {
        // All tabs are reset to the base color first, so that only the tab chosen below ends up
        // with the highlight drawable.
        changeBackground();
        if (mBusinessArea != null && mBusinessArea.size() > 0) {
            // Business circles filter by location, so AREA_FLAG 2 makes a later tap fill the
            // location field.
            AREA_FLAG = 2;
            hideView();
            mBusinessCircleButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.hotel_list_position_bg));
            mBusinessAreaAdapter.setItems(mBusinessArea, mHotelFilter.getAreaNameValue());
            mContextList.setAdapter(mBusinessAreaAdapter);
        } else if (mHotAreaList != null && mHotAreaList.size() > 0) {
            AREA_FLAG = 0;
            hideView();
            mHotAreaButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.hotel_list_position_bg));
            mBusinessAreaAdapter.setItems(mHotAreaList, mHotelFilter.getAreaNameValue());
            mContextList.setAdapter(mBusinessAreaAdapter);
        } else if (mPowerAreaList != null && mPowerAreaList.size() > 0) {
            AREA_FLAG = 1;
            hideView();
            mDirstrictButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.hotel_list_position_bg));
            mBusinessAreaAdapter.setItems(mPowerAreaList, mHotelFilter.getAreaNameValue());
            mContextList.setAdapter(mBusinessAreaAdapter);
        } else if (mSubwayList != null && mSubwayList.size() > 0) {
            AREA_FLAG = 0;
            mSubwayButton.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.hotel_list_position_bg));
            // No hideView call is needed on the subway and traffic paths, because
            // setExpandableListViewData switches the visible list itself.
            setExpandableListViewData(mSubwayList);
        } else if (mTrafficList != null && mTrafficList.size() > 0) {
            AREA_FLAG = 0;
            mTrafficButton.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.hotel_list_position_bg));
            setExpandableListViewData(mTrafficList);
        } else if (mSchoolList != null && mSchoolList.size() > 0) {
            AREA_FLAG = 0;
            mSchoolButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.hotel_list_position_bg));
            mBusinessAreaAdapter.setItems(mSchoolList, mHotelFilter.getAreaNameValue());
            mContextList.setAdapter(mBusinessAreaAdapter);
        } else if (mHospitalList != null && mHospitalList.size() > 0) {
            AREA_FLAG = 0;
            mHostpitalButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.hotel_list_position_bg));
            mBusinessAreaAdapter.setItems(mHospitalList, mHotelFilter.getAreaNameValue());
            mContextList.setAdapter(mBusinessAreaAdapter);
        }

    }

    @Override
    public void onClick(View v) {
        // Each tab case follows the same steps. It sets AREA_FLAG for the kind of filter its
        // entries produce, switches to the matching list view, resets every tab background,
        // highlights the clicked tab, then loads its list if non-empty.
        switch (v.getId()) {
            case R.id.return_button:
                finish();
                break;
            // Clicking a tab that is already open repeats the same steps and reloads its list.
            case R.id.circle_button:
                AREA_FLAG = 2;
                hideView();
                changeBackground();
                mBusinessCircleButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.hotel_list_position_bg));
                if (mBusinessArea != null && mBusinessArea.size() > 0) {
                    mBusinessAreaAdapter.setItems(mBusinessArea, mHotelFilter.getAreaNameValue());
                    mContextList.setAdapter(mBusinessAreaAdapter);
                }
                break;
            case R.id.hotarea_button:
                AREA_FLAG = 0;
                hideView();
                changeBackground();
                mHotAreaButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.hotel_list_position_bg));
                if (mHotAreaList != null && mHotAreaList.size() > 0) {
                    mBusinessAreaAdapter.setItems(mHotAreaList, mHotelFilter.getAreaNameValue());
                    mContextList.setAdapter(mBusinessAreaAdapter);
                }
                break;
            case R.id.dirstrict_button:
                AREA_FLAG = 1;
                hideView();
                changeBackground();
                mDirstrictButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.hotel_list_position_bg));
                if (mPowerAreaList != null && mPowerAreaList.size() > 0) {
                    mBusinessAreaAdapter.setItems(mPowerAreaList, mHotelFilter.getAreaNameValue());
                    mContextList.setAdapter(mBusinessAreaAdapter);
                }
                break;
            // Visibility here changes only inside setExpandableListViewData, which runs just when
            // the subway list is non-empty.
            case R.id.subway_button:
                AREA_FLAG = 0;
                changeBackground();
                mSubwayButton.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.hotel_list_position_bg));
                if (mSubwayList != null && mSubwayList.size() > 0) {
                    setExpandableListViewData(mSubwayList);
                }
                break;
            case R.id.traffic_button:
                AREA_FLAG = 0;
                // hideView shows the flat list first, but setExpandableListViewData then hides it
                // again, so the traffic tab ends on the expandable list.
                hideView();
                changeBackground();
                mTrafficButton.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.hotel_list_position_bg));
                if (mTrafficList != null && mTrafficList.size() > 0) {
                    setExpandableListViewData(mTrafficList);
                }
                break;
            case R.id.scenic_button:
                AREA_FLAG = 0;
                hideView();
                changeBackground();
                mScenicButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.hotel_list_position_bg));
                if (mScenicList != null && mScenicList.size() > 0) {
                    mBusinessAreaAdapter.setItems(mScenicList, mHotelFilter.getAreaNameValue());
                    mContextList.setAdapter(mBusinessAreaAdapter);
                }
                break;
            case R.id.school_button:
                AREA_FLAG = 0;
                hideView();
                changeBackground();
                mSchoolButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.hotel_list_position_bg));
                if (mSchoolList != null && mSchoolList.size() > 0) {
                    mBusinessAreaAdapter.setItems(mSchoolList, mHotelFilter.getAreaNameValue());
                    mContextList.setAdapter(mBusinessAreaAdapter);
                }
                break;
            case R.id.hospital_button:
                AREA_FLAG = 0;
                hideView();
                changeBackground();
                mHostpitalButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.hotel_list_position_bg));
                if (mHospitalList != null && mHospitalList.size() > 0) {
                    mBusinessAreaAdapter.setItems(mHospitalList, mHotelFilter.getAreaNameValue());
                    mContextList.setAdapter(mBusinessAreaAdapter);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the expandable list, hides the flat one, and loads the landmarks together with the
     * filter's current area name.
     */
    private void setExpandableListViewData(List<Landmark> mList) {
        mExpandableListView.setVisibility(View.VISIBLE);
        mContextList.setVisibility(View.GONE);
        mExpandListAdapter.setItems(mList, mHotelFilter.getAreaNameValue());
        mExpandableListView.setAdapter(mExpandListAdapter);
    }

    /**
     * Only the eight category buttons are reset; the return button keeps its own drawable.
     */
    private void changeBackground() {
        mHotAreaButton.setBackgroundColor(getResources().getColor(R.color.hotel_base_color));
        mDirstrictButton.setBackgroundColor(getResources().getColor(R.color.hotel_base_color));
        mBusinessCircleButton.setBackgroundColor(getResources().getColor(R.color.hotel_base_color));
        mSubwayButton.setBackgroundColor(getResources().getColor(R.color.hotel_base_color));
        mTrafficButton.setBackgroundColor(getResources().getColor(R.color.hotel_base_color));
        mScenicButton.setBackgroundColor(getResources().getColor(R.color.hotel_base_color));
        mSchoolButton.setBackgroundColor(getResources().getColor(R.color.hotel_base_color));
        mHostpitalButton.setBackgroundColor(getResources().getColor(R.color.hotel_base_color));
    }

    /**
     * Makes the flat list visible and hides the expandable one; it is called before a flat
     * category is loaded.
     */
    private void hideView() {
        mContextList.setVisibility(View.VISIBLE);
        mExpandableListView.setVisibility(View.GONE);
    }

    /**
     * Maps the tapped flat-list row to filter fields according to AREA_FLAG. With 0, the entry's
     * title becomes both the area name and the landmark, its latitude and longitude are copied,
     * and clearExceptLaLo runs. With 1, the title becomes the area name, the entry's value becomes
     * the region, and clearExceptRegion runs. With 2, the value becomes the location and
     * clearExceptLocation runs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mBusinessAreaAdapter != null) {
            AreaPosInfo areaPosInfo = (AreaPosInfo) mBusinessAreaAdapter.getItem(position);
            // A null entry skips every setter but still reaches the result below, so the caller
            // gets the filter back unchanged.
            if (areaPosInfo != null) {
                if (AREA_FLAG == 0) {
                    mHotelFilter.setAreaNameValue(areaPosInfo.getTitle());
                    mHotelFilter.setLandmrak(areaPosInfo.getTitle());
                    mHotelFilter.setLatitude(areaPosInfo.getLa());
                    mHotelFilter.setLongitude(areaPosInfo.getLo());
                    mHotelFilter.clearExceptLaLo();
                } else if (AREA_FLAG == 1) {
                    mHotelFilter.setAreaNameValue(areaPosInfo.getTitle());
                    mHotelFilter.setRegion(areaPosInfo.getValue());
                    mHotelFilter.clearExceptRegion();
                } else if (AREA_FLAG == 2) {
                    mHotelFilter.setAreaNameValue(areaPosInfo.getTitle());
                    mHotelFilter.setLocaton(areaPosInfo.getValue());
                    mHotelFilter.clearExceptLocation();
                }
            }
            Intent businessFilterIntent = new Intent();
            businessFilterIntent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
            // The result is set before finish so the caller's onActivityResult receives
            // BUSINESS_RESULT_CODE together with the filter.
            setResult(BUSINESS_RESULT_CODE, businessFilterIntent);
            finish();
        }

    }

    /**
     * Applies the same AREA_FLAG mapping as onItemClick to a tapped subway or traffic child. Both
     * tabs that fill this list set AREA_FLAG to 0, so a child tap normally takes the coordinate
     * branch.
     */
    private ExpandableListView.OnChildClickListener onChildClickListener =
            new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                        int childPosition, long id) {
                    if (mExpandListAdapter != null) {
                        AreaPosInfo areaPosInfo =
                                (AreaPosInfo) mExpandListAdapter.getChild(groupPosition,
                                        childPosition);
                        // As in onItemClick, a null child skips the setters yet still returns the
                        // current filter and finishes.
                        if (areaPosInfo != null) {
                            if (AREA_FLAG == 0) {
                                mHotelFilter.setAreaNameValue(areaPosInfo.getTitle());
                                mHotelFilter.setLandmrak(areaPosInfo.getTitle());
                                mHotelFilter.setLatitude(areaPosInfo.getLa());
                                mHotelFilter.setLongitude(areaPosInfo.getLo());
                                mHotelFilter.clearExceptLaLo();
                            } else if (AREA_FLAG == 1) {
                                mHotelFilter.setAreaNameValue(areaPosInfo.getTitle());
                                mHotelFilter.setRegion(areaPosInfo.getValue());
                                mHotelFilter.clearExceptRegion();
                            }else if (AREA_FLAG == 2) {
                                mHotelFilter.setAreaNameValue(areaPosInfo.getTitle());
                                mHotelFilter.setLocaton(areaPosInfo.getValue());
                                mHotelFilter.clearExceptLocation();
                            }
                        }
                        Intent businessFilterIntent = new Intent();
                        businessFilterIntent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT,
                                mHotelFilter);
                        setResult(BUSINESS_RESULT_CODE, businessFilterIntent);
                        finish();
                    }
                    // Returning false reports the click as not handled; by this point the activity
                    // has already called finish whenever the adapter exists.
                    return false;
                }
            };

    /**
     * Required by the base class; swipes on either list trigger nothing on this screen.
     */
    @Override
    public void swipe(MotionEvent e1, MotionEvent e2) {
    }

}
