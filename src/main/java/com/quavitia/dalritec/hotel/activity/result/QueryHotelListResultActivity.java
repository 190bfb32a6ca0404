/*
 * Shows a city's hotel search results for the chosen stay dates. The HotelFilter comes from the
 * launching intent, from plain city and time extras, or from a link URI. query() copies that
 * filter, the sort type and the zoom range into a HotelQueryParam for the application's
 * QueryModel. Results return through mQueryListener, which fills the shared HotelListAdapter and
 * picks the main pull-to-refresh list, the no-hotel second list or the empty view, plus a
 * load-more or wider-range footer. Sort buttons, a keyword search mode with history and
 * suggestions, and the calendar, map and filter screens all change mHotelFilter or mHotelSort and
 * query again.
 */
package com.quavitia.dalritec.hotel.activity.result;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.BaseActivity;
import com.quavitia.dalritec.hotel.QueryHotelActivity;
import com.quavitia.dalritec.hotel.ShowMapActivity;
import com.quavitia.dalritec.hotel.SiftListAndAroundActivty;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.adapter.HotelListAdapter;
import com.quavitia.dalritec.hotel.adapter.ManualKeyListadapter;
import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.bean.HotelSort;
import com.quavitia.dalritec.hotel.bean.client.BaseQueryResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelResult;
import com.quavitia.dalritec.hotel.bean.client.QuerySuggestResult;
import com.quavitia.dalritec.hotel.bean.query.HotelQueryParam;
import com.quavitia.dalritec.hotel.bean.query.QueryListener;
import com.quavitia.dalritec.hotel.bean.query.QuerySuggestParam;
import com.quavitia.dalritec.hotel.calendar.SclCalendarActivity;
import com.quavitia.dalritec.hotel.custom.CustomToast;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.dialog.LoadingDialog;
import com.quavitia.dalritec.hotel.model.QueryModel;
import com.quavitia.dalritec.hotel.pulltorefresh.PullToRefreshBase;
import com.quavitia.dalritec.hotel.pulltorefresh.PullToRefreshListView;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.image.SclDownloadImageModel;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 查询结果列表界面
 */
public class QueryHotelListResultActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Extra key under which onItemClick hands the tapped hotel to the details screen; the
     * receiving screen must read it with the same key.
     */
    public static String HOTEL_ITEM = "hotel_item";

    /**
     * Passed to the adapter with every setItems call from a query result. Only the praise sort
     * sets it to true; the recommend button, the price sort and an applied filter reset it to
     * false.
     */
    private boolean SORT_TYPE_FLAG = false;

    /**
     * The three request codes sent to startActivityForResult. onActivityResult acts on each only
     * when the matching result code (3334 for the map, 2000 for the calendar, 3000 for the filter)
     * comes back with data.
     */
    private static final int REQUESTCODE_LOCATION_MAP = 3332;

    private static final int REQUEST_CHECKIN_TIME = 2002;

    private static final int REQUEST_CODE_SIFT = 4001;

    //header
    private RelativeLayout mHeadLayout, mEditLayout, mSuggestLayout, mClearLayout, mCancelLayout;

    private Button mClearButton, mStartSearchButton, mEnsureButton, mCancelButton, mTeleButton, mShowMap, mReturnButton,
            mRecommentButton, mPriceButton, mPraiseButton,
            mCustomButton, mBListMore;

    private ImageView mPriceImage, mPraiseImage, mCustomImage;

    private RelativeLayout mCalendarLayout, mAlertDialog;

    private EditText mSearchEidt, mKeyMessage;

    /**
     * Tag for the list context. It is given to the adapter and sent as "flag_page" to the map and
     * filter screens.
     */
    public static final String FLAG_LIST = "hotel_list";

    private TextView mDefaultText, mCalCheckin, mCalCheckout, mDaysText, mMessageTextView, mTitelText;

    /**
     * Weekday labels from R.array.week_items. showCalMessage indexes them with
     * Calendar.DAY_OF_WEEK minus 1, so the array needs at least seven entries and index 0 is shown
     * for Sunday.
     */
    private String[] week;

    /**
     * onResume registers it and onPause unregisters it for the image-download-finished action. It
     * redraws the hotel list only when the broadcast's image_flag equals HOTEL_ICON_FLAG, the flag
     * that checkHotelIcon puts on every icon download it queues.
     */
    private class LoadImageReceiver extends BroadcastReceiver {
        public static final String HOTEL_ICON_FLAG = "hotel_icon_flag";

        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("image_flag");
            // Broadcasts for other image flags are ignored, so downloads queued elsewhere with a
            // different flag never redraw this list.
            if (HOTEL_ICON_FLAG.equals(flag)) {
                // 刷新界面
                mHotelListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Created once in initData and reused for each register and unregister pair across resume and
     * pause.
     */
    private LoadImageReceiver mLoadImageReceiver;

    //有刷新的listView
    private PullToRefreshListView mPullToRefreshListView;

    /**
     * flagPrice and flagPraiserate hold the direction the next price or praise tap will use.
     * isNoResultFlag is true while the main list shows a normal result and picks the analytics
     * event on item click. isDefalut tells queryZoom whether a range query appends (true) or
     * replaces the rows (false).
     */
    private boolean flagPrice = true, flagPraiserate = true, isNoResultFlag = false, isDefalut = false;

    /**
     * Only its type is read: query sends it as the order, and an empty string is used for the
     * recommended order.
     */
    private HotelSort mHotelSort;

    private QueryModel mQueryModel;

    private HotelFilter mHotelFilter;

    /**
     * The hotels of the latest result, or the list picked on the map. It must be an ArrayList
     * because onClick passes it to putParcelableArrayListExtra.
     */
    private ArrayList<Hotel> mHotels;

    /**
     * The server's total hotel count. onQueryEnd compares it with the adapter's row count to
     * choose the footer.
     */
    private int mAllHotelCount;

    private ListView mListView;

    private LoadingDialog mLoadingDialog;

    private Handler mHandler;

    private String mSelectCity;

    /**
     * 0 means the footer button loads the next page. Values 1 to 4 come from setZoomSort and make
     * the button request the zoom ranges "1;3", "2;4", "3;5" or "4;5". Price and praise sorting
     * set it back to 0.
     */
    private int TAG_ZOOM = 0;

    /**
     * True between obtainFocues and lostFocues. onKeyDown uses it so Back leaves search mode
     * instead of the screen.
     */
    private boolean isShowEditText = false;

    private LayoutInflater mLif;

    private RelativeLayout mBottomLayout;

    /**
     * Scratch storage for setKeyMessageOnEidt. Both are emptied at the start of each call before
     * the summary is rebuilt.
     */
    private List<String> mStringList;

    private StringBuffer mStringBuffer;

    /**
     * SEARCH_HISTORY_OR_SUGGEST is 2 after history is shown and 1 after suggestions are shown; it
     * only picks the analytics event when a key is tapped. editHeight is the header size in pixels
     * used by the search-mode animations.
     */
    private int SEARCH_HISTORY_OR_SUGGEST = 0, editHeight;

    private CallTelNumber callTelNumber;

    private HotelListAdapter mHotelListAdapter;

    private QueryHotelResult mQueryHotelResult;

    private ListView mManualInputList;

    private RelativeLayout mNoHotelLayout, mMessageAlert;

    /**
     * The list shown inside the no-hotel layout when a result takes the requestIs10001 path. It
     * shares mHotelListAdapter with the main list.
     */
    private ListView mSecondList;

    private float startX, startY, endX, endY;

    /**
     * Rows under the start and end points of the last swipe, filled in swipe() and compared there.
     */
    private int positionFirst, postitonSecond;

    private SclDownloadImageModel mSclDownloadImageModel;

    private ManualKeyListadapter mKeyListAdapter;

    private ScrollView mNoHotelScrollView;

    /**
     * Footer view inflated in initUI. Its button mBListMore reads either "加载更多" or a distance
     * range, depending on TAG_ZOOM.
     */
    private View mVLmore;

    private TheApplication mApplication;

    /**
     * Callbacks for hotel queries. onQueryStart makes the map button unclickable, hides the footer
     * and shows the loading dialog. It also begins a timed analytics event that onQueryEnd ends.
     */
    private QueryListener mQueryListener = new QueryListener() {
        @Override
        public void onQueryStart() {
            mShowMap.setClickable(false);
            mVLmore.setVisibility(View.GONE);
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
            if (Tools.UMENG) {
                MobclickAgent.onEventBegin(QueryHotelListResultActivity.this, "RESULT-REQUESTTIME");
            }
        }

        @Override
        public void onQueryError(String strCode) {
            cancelDialog();
            // Code "20000" issues the same query again, appending when the adapter already has
            // rows and replacing when it is empty.
            if ("20000".equals(strCode)) {
                query((mHotelListAdapter.getCount() != 0));

            } else if ("10002".equals(strCode)
                    || "10003".equals(strCode)) {
                CustomToast.show(QueryHotelListResultActivity.this,
                        QueryHotelListResultActivity.this.getResources().getString(R.string.network_timeout));
                noResult();
            } else if ("10006".equals(strCode)) {
                CustomToast.show(QueryHotelListResultActivity.this,
                        QueryHotelListResultActivity.this.getResources().getString(R.string.error_parameter));
            }
        }

        @Override
        public void onQueryCanceled() {
            cancelDialog();
        }

        @Override
        public void onQueryEnd(BaseQueryResult queryResult) {
            if (Tools.UMENG) {
                MobclickAgent.onEventEnd(QueryHotelListResultActivity.this, "RESULT-REQUESTTIME");
            }
            // The pull indicator is reset before any result checks, so it also stops spinning when
            // the result is empty or unusable.
            mPullToRefreshListView.onRefreshComplete();
            cancelDialog();
            if (queryResult != null) {
                mQueryHotelResult = (QueryHotelResult) queryResult;
                if (mQueryHotelResult != null) {
                    // When the stored first-show value is 3, the hint overlay is shown and the
                    // value is set to 4, so later results skip this step.
                    if (Sp.getIsFirstShow() == 3) {
                        mAlertDialog.setVisibility(View.VISIBLE);
                        Sp.putFirstShow(4);
                    }
                    mShowMap.setVisibility(View.VISIBLE);
                    mHotels = (ArrayList<Hotel>)mQueryHotelResult.getHotels();
                    if (mHotels != null && mHotels.size() > 0) {
                        // Queues icon downloads for hotels whose icon file is not yet on disk.
                        // LoadImageReceiver redraws the rows when they finish.
                        checkHotelIcon(mHotels);
                    }
                    mAllHotelCount = mQueryHotelResult.getAllCount();
                    mHotelListAdapter.setItems(mHotels, SORT_TYPE_FLAG, mHotelFilter);
                    // Normal result: the main list and bottom bar are shown, the empty-state views
                    // are hidden and the map button becomes clickable again.
                    if (queryResult.requestIs10000()) {
                        isNoResultFlag = true;
                        mNoHotelScrollView.setVisibility(View.GONE);
                        mNoHotelLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        mBottomLayout.setVisibility(View.VISIBLE);
                        mListView.setFocusable(true);
                        mListView.setFocusableInTouchMode(true);
                        mVLmore.setVisibility(View.VISIBLE);
                        mShowMap.setClickable(true);
                        int count = mHotelListAdapter.getCount();
                        // Example: 15 rows of 40 gives the "加载更多" footer and pull-to-refresh
                        // enabled. 40 of 40 removes the footer and disables pulling. The
                        // getFooterViewsCount check keeps one footer from being added twice.
                        if (count < mAllHotelCount && mAllHotelCount > 15) {
                            if (mListView.getFooterViewsCount() <= 0) {
                                isDefalut = true;
                                mListView.addFooterView(mVLmore);
                            }
                            mBListMore.setText("加载更多");
                            enableRefresh();
                        }else if (count == mAllHotelCount
                                &&(mAllHotelCount < 15 || mAllHotelCount > 15 )) {
                            if (mListView.getFooterViewsCount() > 0) {
                                mListView.removeFooterView(mVLmore);
                            }
                            stopRefresh();
                        } else {
                            // Only when the adapter holds more rows than a total above 15 does the
                            // footer switch to the distance label from the result's zoom. In that
                            // case isDefalut is cleared, so the range query replaces the rows.
                            if (mAllHotelCount > 15 && mListView.getFooterViewsCount() >= 0) {
                                isDefalut = false;
                                setZoomSort(mQueryHotelResult.getZoom());
                            }
                            stopRefresh();
                        }
                        mListView.setAdapter(mHotelListAdapter);
                        // Scrolls back by 15 rows from the end. For example, 45 rows selects row
                        // 30, keeping the newest 15 rows in view after an append.
                        mListView.setSelection(count - 15);
                    } else if (queryResult.requestIs10001()) {
                        isNoResultFlag = false;
                        mNoHotelScrollView.setVisibility(View.VISIBLE);
                        mNoHotelLayout.setVisibility(View.VISIBLE);
                        mMessageAlert.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        mBottomLayout.setVisibility(View.GONE);
                        mSecondList.setVisibility(View.VISIBLE);
                        mSecondList.setFocusable(true);
                        mSecondList.setFocusableInTouchMode(true);
                        mVLmore.setVisibility(View.GONE);
                        mShowMap.setClickable(true);
                        mSecondList.setAdapter(mHotelListAdapter);
                    } else {
                        noResult();
                    }

                } else {
                    noResult();
                }
                if (mHotelListAdapter != null) {
                    // After any result, an empty adapter hides the default text and makes the map
                    // button invisible, even when the 10000 path showed it.
                    if (mHotelListAdapter.getCount() == 0) {
                        mDefaultText.setVisibility(View.GONE);
                        mShowMap.setVisibility(View.INVISIBLE);
                    }
                }
                // Redraws the filter icon to match whether the filter now has any parameter set.
                sortBgisHightLight();
            } else {
                noResult();
            }
        }
    };

    private View.OnTouchListener secondeTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                startY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                endX = event.getX();
                endY = event.getY();
                int positionFirst = mSecondList.pointToPosition((int) startX, (int) startY);
                int postitonSecond = mSecondList.pointToPosition((int) endX, (int) endY);
                if (positionFirst == postitonSecond) {
                    if (Math.abs(startX - endX) > 50) {
                        if (mHotelListAdapter != null) {
                            mHotelListAdapter.notifyView(positionFirst);
                        }
                        if (Tools.UMENG) {
                            MobclickAgent.onEvent(QueryHotelListResultActivity.this, "RESULT-SLIDE");
                        }
                    }
                }
            }
            return false;
        }

    };

    /**
     * The order matters. initData must create mHotelFilter and the adapter before initUI and
     * setOnClickListener read them. query(false) runs last and reads mHotelFilter fields directly,
     * so a filter must come from the intent, the city extras or the link.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_list_all);
        initData();
        initUI();
        setOnClickListener();
        initBottmoBg(mHotelFilter);
        query(false);
    }

    /**
     * Runs on every start, so a city returned from the map screen is reflected in the title.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mTitelText != null && !SclTools.isEmpty(mSelectCity)) {
            mTitelText.setText(mSelectCity + "酒店");
        }
    }

    /**
     * Reads the shared models from TheApplication and builds the helpers and adapters. It then
     * takes the city and filter from the intent, and lets the plain extras or a link URI fill them
     * in.
     */
    private void initData() {
        mApplication = (TheApplication)getApplication();
        mQueryModel = mApplication.getQueryModel();
        week = getResources().getStringArray(R.array.week_items);
        mHandler = new Handler();
        mStringList = new ArrayList<String>();
        mStringBuffer = new StringBuffer();
        callTelNumber = new CallTelNumber(this, mHandler);
        editHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_hide_height);
        // The dimension value is passed through Tools.dp2px; the result sizes the header and the
        // edit layout in the search-mode animations.
        editHeight = Tools.dp2px(this, editHeight);
        mKeyListAdapter = new ManualKeyListadapter(mApplication);
        mHotelListAdapter = new HotelListAdapter(mApplication, this, FLAG_LIST);
        List<Activity> mListActivty = mApplication.getActivityList();
        // Adds this screen to the application's shared activity list unless the runtime class is
        // QueryHotelActivity.
        if (!this.getClass().getName().equals(QueryHotelActivity.class.getName())) {
            mListActivty.add(this);
        }
        mSclDownloadImageModel = mApplication.getDownloadImageModel();
        mLif = LayoutInflater.from(mApplication);
        mHotelSort = new HotelSort();
        mLoadImageReceiver = new LoadImageReceiver();
        mSelectCity = getIntent().getStringExtra(QueryHotelActivity.CHECKIN_CITY);
        // Either extra may be missing; the blocks below only fill in values when the normal extras
        // left the city empty or a URI is present.
        mHotelFilter = (HotelFilter) getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
        // 火车票应用按组件名打开时，城市和入住、离店时间（秒）放在 city、checkintime、checkouttime 中
        if (mSelectCity == null && getIntent().hasExtra("city")) {
            // A filter is created when none came with the intent, so the times have somewhere to
            // go. A missing time extra becomes 0.
            if (null == mHotelFilter) {
                mHotelFilter = new HotelFilter();
            }
            mSelectCity = getIntent().getStringExtra("city");
            mHotelFilter.setCheckInTime(getIntent().getLongExtra("checkintime", 0));
            mHotelFilter.setCheckOutTime(getIntent().getLongExtra("checkouttime", 0));
        }

        // 通过链接打开时，从 URI 中读取城市和入住、离店时间
        Uri uri = getIntent().getData();
        if (uri != null) {

            // When opened by a link, the app path, Tools and the client model's site root are set
            // up here, before the query in onCreate uses them.
            if (null == mHotelFilter) {
                mHotelFilter = new HotelFilter();
            }

            mApplication.createPath();
            Tools.set(this);

            mApplication.getClientModel().setSiteRootUrl(this);
            mApplication.getClientModel().initByActivity(this);

            // The link's city overrides any city taken from the extras above.
            mSelectCity = uri.getQueryParameter("city");
            // A missing or non-numeric time parameter leaves the filter's times as they are. The
            // values are seconds, since showCalMessage multiplies them by 1000.
            try {
                mHotelFilter.setCheckInTime(Long.valueOf(uri.getQueryParameter("checkintime")));
                mHotelFilter.setCheckOutTime(Long.valueOf(uri.getQueryParameter("checkouttime")));
            } catch (NumberFormatException e) {
                // keep the current times
            }

        }
    }

    /**
     * Looks up every view once. mListView is the inner list of the pull-to-refresh widget, so
     * footers and selection go to it. It ends by showing the filter summary in the keyword box.
     */
    private void initUI() {
        mCalendarLayout = (RelativeLayout)findViewById(R.id.change_calander_layout);
        mHeadLayout = (RelativeLayout)findViewById(R.id.head_layout);
        mEditLayout = (RelativeLayout)findViewById(R.id.layout_include_1);
        mKeyMessage = (EditText)findViewById(R.id.edittext_search_other);
        mStartSearchButton = (Button)findViewById(R.id.start_button);
        mSuggestLayout = (RelativeLayout)findViewById(R.id.suggest_layout);
        mManualInputList = (ListView)findViewById(R.id.manual_input_keylist);
        mSearchEidt = (EditText)findViewById(R.id.edittext_search);
        mClearButton = (Button)findViewById(R.id.clear_button);
        mClearLayout = (RelativeLayout)findViewById(R.id.clear_layout);
        mCancelLayout = (RelativeLayout)findViewById(R.id.cancel_button_layout);
        mEnsureButton = (Button)findViewById(R.id.ensure_button);
        mCancelButton = (Button)findViewById(R.id.cancel_button);
        mMessageTextView = (TextView)findViewById(R.id.alert_messgee);
        mTitelText = (TextView)findViewById(R.id.text_title);
        mReturnButton = (Button)findViewById(R.id.return_button);
        mShowMap = (Button)findViewById(R.id.left_button);
        mTeleButton = (Button)findViewById(R.id.right_button);
        mDefaultText = (TextView)findViewById(R.id.default_text);
        mAlertDialog = (RelativeLayout)findViewById(R.id.alert_delete_layout);
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.hotel_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        mCalCheckin = (TextView)findViewById(R.id.calendar_checkin_text);
        mCalCheckout = (TextView)findViewById(R.id.calendar_checkout_text);
        mDaysText = (TextView)findViewById(R.id.days_text);
        mRecommentButton = (Button)findViewById(R.id.recomment_button);
        mPriceButton = (Button)findViewById(R.id.select_price_button);
        mPraiseButton = (Button)findViewById(R.id.select_praise_button);
        mCustomButton = (Button)findViewById(R.id.select_custom);
        mPriceImage = (ImageView)findViewById(R.id.price_order_iamge);
        mPraiseImage = (ImageView)findViewById(R.id.praise_order_iamge);
        mCustomImage = (ImageView)findViewById(R.id.select_order_iamge);
        mBottomLayout = (RelativeLayout)findViewById(R.id.layout_include_bottom);
        mNoHotelScrollView = (ScrollView)findViewById(R.id.no_list_scroll);
        mNoHotelLayout = (RelativeLayout)findViewById(R.id.no_hotel_layout);
        mSecondList = (ListView)findViewById(R.id.no_hotel_listview);
        mMessageAlert = (RelativeLayout)findViewById(R.id.message_alert_layout);
        Button mCallButton = (Button)findViewById(R.id.call_tel_button);
        mCallButton.setOnClickListener(this);
        // Inflated without a parent so it can later be added to and removed from the list as a
        // footer.
        mVLmore = mLif.inflate(R.layout.hotel_list_more_view, null);
        mBListMore = (Button)mVLmore.findViewById(R.id.ButtonListMore);
        mRecommentButton.setText("星途推荐");
        mReturnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_return));
        mShowMap.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_map));
        mTeleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_telphone));
        setKeyMessageOnEidt(mHotelFilter);
    }

    /**
     * Wires the click, key, text, scroll, refresh and touch listeners, then creates the loading
     * dialog and shows the stay dates.
     */
    private void setOnClickListener() {
        mCancelLayout.setOnClickListener(this);
        mEnsureButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mClearLayout.setOnClickListener(this);
        mClearButton.setOnClickListener(this);
        mStartSearchButton.setOnClickListener(this);
        mAlertDialog.setOnClickListener(this);
        mCalendarLayout.setOnClickListener(this);
        mReturnButton.setOnClickListener(this);
        mTeleButton.setOnClickListener(this);
        mShowMap.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mSecondList.setOnItemClickListener(this);
        mRecommentButton.setOnClickListener(this);
        mPriceButton.setOnClickListener(this);
        mPraiseButton.setOnClickListener(this);
        mPraiseButton.setOnClickListener(this);
        mCustomButton.setOnClickListener(this);
        mBListMore.setOnClickListener(this);
        mSearchEidt.setOnKeyListener(keyListener);
        mSearchEidt.addTextChangedListener(inputWatcher);
        mManualInputList.setOnItemClickListener(choseItemKeyListener);
        mManualInputList.setOnScrollListener(mManualInputScrollListener);
        mPullToRefreshListView.setOnRefreshListener(refreshMoreListener);
        // The gestureListener from BaseActivity is attached to both lists and the empty-state
        // scroll view. swipe() checks mBaseView to tell which list the gesture belongs to.
        mListView.setOnTouchListener(gestureListener);
        mSecondList.setOnTouchListener(gestureListener);
        mNoHotelScrollView.setOnTouchListener(gestureListener);
        mLoadingDialog = new LoadingDialog(this,
                getResources().getString(R.string.loading_data_waite),
                false, new Runnable() {
            @Override
            public void run() {
                // The Runnable given to the dialog stops the hotel query and closes this screen.
                if (mQueryModel != null) {
                    mQueryModel.stopQueryHotel();
                }
                QueryHotelListResultActivity.this.finish();
            }
        });
        // The date bar is filled only when a filter exists, since showCalMessage reads its times.
        if (mHotelFilter != null) {
            showCalMessage(mHotelFilter.getCheckInTime(), mHotelFilter.getCheckOutTime());
        }
    }

    /**
     * Registers the image receiver on each resume, paired with the unregister in onPause, so the
     * list redraws only while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Tools.UMENG) {
            MobclickAgent.onEvent(this, "RESULT-IN");
        }
        if (mLoadImageReceiver != null) {
            registerReceiver(mLoadImageReceiver, new IntentFilter(
                    "com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
        }
    }

    /**
     * Leaving the foreground dismisses the dialog and stops both the suggestion query and the
     * hotel query.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelDialog();
        mQueryModel.stopQuerySuggest();
        mQueryModel.stopQueryHotel();
        if (mLoadImageReceiver != null) {
            unregisterReceiver(mLoadImageReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds one hotel request from the current filter and sort. append is true for load-more,
     * pull-to-refresh and the "20000" retry, and false for new searches. The result comes back on
     * mHandler through mQueryListener.
     */
    private void query(boolean append) {
        mApplication.getClientModel().initByActivity(this);
        HotelQueryParam p = new HotelQueryParam(this);
        p.mAppend = append;
        p.mCity = mSelectCity;
        p.mLa = mHotelFilter.getLatitude();
        p.mLo = mHotelFilter.getLongitude();
        p.mLandmark = mHotelFilter.getLandmrak();
        p.mKey = mHotelFilter.getKey();
        p.brandId = mHotelFilter.getBrandId();
        p.mCheckinTime = mHotelFilter.getCheckInTime();
        p.mCheckoutTime = mHotelFilter.getCheckOutTime();
        p.mGrade = mHotelFilter.getGrade();
        p.mOrder = mHotelSort.getType();
        p.mHotelType = mHotelFilter.getHoteltype();
        p.mPrice = mHotelFilter.getPrice();
        p.mServings = mHotelFilter.getServings();
        p.location = mHotelFilter.getLocaton();
        p.region = mHotelFilter.getRegion();
        // The zoom string is whatever was last set: "" after recommend or filter changes, "0;1"
        // after price or praise sorting, or a range from the footer button.
        p.mZoom = mHotelFilter.getZoom();
        p.mHandler = mHandler;
        p.mQueryListener = mQueryListener;
        mQueryModel.queryHotel(p);
    }

    /**
     * Shows the empty layout without its message and hides the main list and map button. The
     * bottom bar keeps its current visibility.
     */
    private void noResult() {
        mNoHotelLayout.setVisibility(View.VISIBLE);
        mNoHotelScrollView.setVisibility(View.VISIBLE);
        mMessageAlert.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mShowMap.setVisibility(View.INVISIBLE);
        if (Tools.UMENG) {
            MobclickAgent.onEvent(this, "RESULT-NOLIST");
        }
    }

    // 根据返回的 zoom 设置查看更大范围的按钮文字
    protected void setZoomSort(int zoom) {
        // Zoom 0 or 5 returns before any change, so no footer is added and TAG_ZOOM is kept.
        // Example: zoom 2 sets the label to "查看2-4公里数据" and TAG_ZOOM to 2, so the next footer tap
        // sends the range "2;4". Other values skip the labels but still add the footer.
        if ((zoom == 0) || (zoom == 5)) {
            return;
        } else if (zoom == 1) {
            mBListMore.setText("查看1-3公里数据");
            TAG_ZOOM = 1;
        } else if (zoom == 2) {
            mBListMore.setText("查看2-4公里数据");
            TAG_ZOOM = 2;
        } else if (zoom == 3) {
            mBListMore.setText("查看3-5公里数据");
            TAG_ZOOM = 3;
        } else if (zoom == 4) {
            mBListMore.setText("查看4-5公里数据");
            TAG_ZOOM = 4;
        }
        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mVLmore);
        }
    }

    /**
     * Queues a download for each hotel whose named icon file is missing. This happens only when
     * the icons path is known, the hotel has an image URL and Tools.isGetPicture allows it. Hotels
     * without an image name are skipped.
     */
    private void checkHotelIcon(List<Hotel> items) {
        for (int i = 0; i < items.size(); i++) {
            Hotel h = items.get(i);
            if (!Tools.isEmpty(h.getImageName())) {
                String name = h.getImageName();
                // If the icons path is still empty, the application is asked to create it before
                // the file is checked.
                if (SclTools.isEmpty(mApplication.getIconsPath())) {
                    mApplication.createPath();
                }
                File file = new File(mApplication.getIconsPath(), name);
                if (!file.exists()
                        && !SclTools.isEmpty(mApplication.getIconsPath())
                        && !SclTools.isEmpty(h.getImage())
                        && Tools.isGetPicture(this)) {
                    SclDownloadImageModel.Image dimi = new SclDownloadImageModel.Image();
                    // Tagging the download with HOTEL_ICON_FLAG is what lets LoadImageReceiver
                    // redraw this list once the file arrives.
                    dimi.mFlag = LoadImageReceiver.HOTEL_ICON_FLAG;
                    dimi.mName = name;
                    dimi.mUrl = h.getImage();
                    dimi.mPath = mApplication.getIconsPath();
                    mSclDownloadImageModel.appendImage(dimi);
                }
            }
        }
    }

    /**
     * Opens details for the tapped row with the current filter. Both lists share this handler, and
     * isNoResultFlag chooses the analytics event for the main list or the no-hotel list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (mHotelListAdapter != null) {
            Intent intent = new Intent(this, QueryHotelDetailsActivity.class);
            intent.putExtra(HOTEL_ITEM, mHotelListAdapter.getItem(position));
            intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
            startActivity(intent);
            if (isNoResultFlag) {
                if (Tools.UMENG) {
                 MobclickAgent.onEvent(this, "RESULT-DETAIL");
               }
            } else {
                if (Tools.UMENG) {
                    MobclickAgent.onEvent(this, "RESULT-NOLISTDETAIL");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.return_button://返回
            finish();
            break;
        case R.id.left_button://查看地图
            // The map opens only when hotels are loaded. It gets the list, title, filter and city,
            // and may return a new filter, city and hotel list under REQUESTCODE_LOCATION_MAP.
            if (mHotels != null && mHotels.size() > 0) {
                Intent intent = new Intent(this, ShowMapActivity.class);
                intent.putParcelableArrayListExtra("hotle_list", mHotels);
                intent.putExtra("flag_page", FLAG_LIST);
                intent.putExtra("titel_name", mTitelText.getText().toString());
                intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
                intent.putExtra(QueryHotelActivity.CHECKIN_CITY, mSelectCity);
                startActivityForResult(intent, REQUESTCODE_LOCATION_MAP);
                if (Tools.UMENG) {
                    MobclickAgent.onEvent(this, "RESULT-MAP");
                }
            }
            break;
        case R.id.right_button://打电话
            callTel();
            if (Tools.UMENG) {
                MobclickAgent.onEvent(this, "RESULT-RIGHT-CALL");
            }
            break;
        case R.id.change_calander_layout://选择日期
            Intent checkIntent = new Intent(this, SclCalendarActivity.class);
            checkIntent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
            startActivityForResult(checkIntent, REQUEST_CHECKIN_TIME);
            if (Tools.UMENG) {
                MobclickAgent.onEvent(this, "RESULT-CALENDAR");
            }
            break;
        case R.id.alert_delete_layout://跳转提示图片
            mAlertDialog.setVisibility(View.GONE);
            break;
        case R.id.ButtonListMore://加载更多
            // A non-zero TAG_ZOOM turns the footer tap into a range query: TAG_ZOOM 3, for
            // example, sets zoom "3;5" and calls queryZoom, which appends or replaces according to
            // isDefalut.
            if (mHotelFilter != null) {
                if (TAG_ZOOM != 0) {
                    if (TAG_ZOOM == 1) {
                        mHotelFilter.setZoom("1;3");
                        queryZoom();
                    } else if (TAG_ZOOM == 2) {
                        mHotelFilter.setZoom("2;4");
                        queryZoom();
                    } else if (TAG_ZOOM == 3) {
                        mHotelFilter.setZoom("3;5");
                        queryZoom();
                    } else if (TAG_ZOOM == 4) {
                        mHotelFilter.setZoom("4;5");
                        queryZoom();
                    }
                }
            }
            // Runs on a "load more" press only when no zoom query was made above.
            if (TAG_ZOOM == 0) {
                query(true);
            }
            break;
        case R.id.recomment_button:
            // initButtonBg resets every button, sortBgisHightLight then restores the filter icon
            // to the filter's state, and only after that is the pressed button highlighted. The
            // recommend tap clears the sort type and zoom but leaves TAG_ZOOM unchanged.
            initButtonBg();
            sortBgisHightLight();
            mRecommentButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_bottom_selected_bg));
            mHotelSort.setType("");
            SORT_TYPE_FLAG = false;
            mHotelFilter.setZoom("");
            query(false);
            break;
        case R.id.select_price_button:
            initButtonBg();
            sortBgisHightLight();
            mPriceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_bottom_selected_bg));
            // The price order alternates on each tap, starting ascending: first tap "price_asc",
            // second "price_desc", third "price_asc" again.
            if (flagPrice) {
                mPriceImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_order_up));
                mHotelSort.setType("price_asc");
                flagPrice = false;
            } else {
                mPriceImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_order_down_ext));
                mHotelSort.setType("price_desc");
                flagPrice = true;
            }
            SORT_TYPE_FLAG = false;
            if (Tools.UMENG) {
                MobclickAgent.onEvent(this, "RESULT-PRICE");
            }
            TAG_ZOOM = 0;
            // Old rows are cleared and the list hidden before a fresh query with zoom "0;1".
            // isDefalut is set so a later range query from the footer appends.
            refreshAdapter();
            mHotelFilter.setZoom("0;1");
            isDefalut = true;
            query(false);
            break;
        case R.id.select_praise_button:
            initButtonBg();
            sortBgisHightLight();
            mPraiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_bottom_selected_bg));
            // The praise order alternates on each tap, starting descending, and sets
            // SORT_TYPE_FLAG to true for the adapter.
            if (flagPraiserate) {
                mPraiseImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_order_down_ext));
                mHotelSort.setType("praiserate_desc");
                flagPraiserate = false;
            } else {
                mPraiseImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_order_up));
                mHotelSort.setType("praiserate_asc");
                flagPraiserate = true;
            }
            SORT_TYPE_FLAG = true;
            if (Tools.UMENG) {
                MobclickAgent.onEvent(this, "RESULT-PRAISE");
            }
            TAG_ZOOM = 0;
            refreshAdapter();
            isDefalut = true;
            mHotelFilter.setZoom("0;1");
            query(false);
            break;
        case R.id.select_custom://筛选
            // An area value equal to "标记位置" is changed to "不限" before the filter screen receives
            // the filter.
            if (!SclTools.isEmpty(mHotelFilter.getAreaNameValue())
                    && mHotelFilter.getAreaNameValue().equals("标记位置")) {
                mHotelFilter.setAreaNameValue("不限");
            }
            Intent keyIntent = new Intent(this, SiftListAndAroundActivty.class);
            keyIntent.putExtra("flag_page", FLAG_LIST);
            keyIntent.putExtra("checkin_city", mSelectCity);
            keyIntent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
            startActivityForResult(keyIntent, REQUEST_CODE_SIFT);
            if (Tools.UMENG) {
                MobclickAgent.onEvent(this, "RESULT-SELECT");
            }
            break;
        case R.id.cancel_button://取消搜索
            lostFocues();
            break;
        case R.id.clear_layout://清除文字
            // The hot-area layouts forward to their buttons by performClick. The cancel area runs
            // the ensure button, which searches with the current text.
            mClearButton.performClick();
            break;
        case R.id.cancel_button_layout://取消搜索热区
            mEnsureButton.performClick();
            break;
        case R.id.clear_button://清除文本文字
            mSearchEidt.setText("");
            break;
        case R.id.ensure_button://点击搜索
            // The typed text is trimmed, saved to history and applied as the new key; an empty key
            // is applied but not saved.
            String mString = mSearchEidt.getText().toString().trim();
            saveInputKey(mString);
            ensureSearchKey(mString);
            break;
        case R.id.start_button://开始搜索
            obtainFocues();
            break;
        case R.id.call_tel_button://底部打电话
            callTel();
            if (Tools.UMENG) {
                MobclickAgent.onEvent(this, "RESULT-NOLISTCALL");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Dials only when a default number is stored; otherwise the tap does nothing.
     */
    private void callTel() {
        if (!SclTools.isEmpty(Sp.getDefaultTel())) {
            callTelNumber.callTel(Sp.getDefaultTel());
        }
    }

    /**
     * The filter icon shows filter_up when the filter has no parameters and filter_down when it
     * has any.
     */
    private void sortBgisHightLight() {
        if (!mHotelFilter.isHasParam()) {
            mCustomImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_order_filter_up));
        } else {
            mCustomImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_order_filter_down));
        }
    }

    // 查看范围
    private void queryZoom() {
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mVLmore);
        }
        if (isDefalut) {
            query(true);
        } else {
            if (mHotelListAdapter != null) {
                mHotelListAdapter.clear();
            }
            query(false);
        }
    }

    /**
     * Empties the adapter and hides the main list. A later result on the 10000 path makes it
     * visible again.
     */
    private void refreshAdapter() {
        if (mHotelListAdapter != null && mHotelListAdapter.getCount() > 0) {
            mHotelListAdapter.clear();
        }
        mListView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CHECKIN_TIME:
            // Calendar result: the date bar is redrawn whenever a filter comes back, but the list
            // is queried again only when return_flag is true.
            if (resultCode == 2000 && data != null) {
                mHotelFilter = (HotelFilter) data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
                boolean flag = data.getBooleanExtra("return_flag", false);
                if (mHotelFilter != null) {
                    showCalMessage(mHotelFilter.getCheckInTime(), mHotelFilter.getCheckOutTime());
                    if (flag) {
                        refreshAdapter();
                        query(false);
                    }

                }
            }
            break;
        case REQUESTCODE_LOCATION_MAP:
            // Map result: the hotels chosen on the map are shown directly, with no query, and the
            // adapter is switched to location mode. The footer is dropped for fewer than 15
            // hotels, and the bottom bar is shown even when the returned list is empty.
            if (resultCode == 3334 && data != null) {
                mHotelFilter = (HotelFilter) data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
                mSelectCity = data.getStringExtra("location_city");
                mHotels = data.getParcelableArrayListExtra("location_list");
                if (mHotels != null && mHotels.size() > 0) {
                    if (mHotelListAdapter != null && mListView != null) {
                        mHotelListAdapter.setItems(mHotels,false, mHotelFilter);
                        mHotelListAdapter.isLocation(true);
                        mListView.setAdapter(mHotelListAdapter);
                        if (mHotels.size() < 15) {
                            if (mListView.getFooterViewsCount() > 0) {
                                mListView.removeFooterView(mVLmore);
                            }
                        }
                        checkHotelIcon(mHotels);
                        sortBgisHightLight();
                    }
                }
                mBottomLayout.setVisibility(View.VISIBLE);
            }
            break;
        case REQUEST_CODE_SIFT:
            // Filter result: only when is_change_shaixuanbg is true are the sort and zoom reset,
            // the buttons and summary redrawn, and a fresh query made.
            if (resultCode == 3000 && data != null) {
                mHotelFilter = (HotelFilter) data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
                boolean flag = data.getBooleanExtra("is_change_shaixuanbg", false);
                if (flag) {
                    refreshAdapter();
                    mHotelSort.setType("");
                    SORT_TYPE_FLAG = false;
                    mHotelFilter.setZoom("");
                    initBottmoBg(mHotelFilter);
                    setKeyMessageOnEidt(mHotelFilter);
                    query(false);
                }
            }
            break;
        }
    }

    /**
     * Pull-to-refresh is enabled only by the branch of onQueryEnd that finds more hotels than the
     * adapter holds; both other branches disable it.
     */
    private void enableRefresh() {
        mPullToRefreshListView.setPullToRefreshEnabled(true);
    }

    private void stopRefresh() {
        mPullToRefreshListView.setPullToRefreshEnabled(false);
    }

    /**
     * Builds the keyword box text from the current mHotelFilter's key, price, area, grade and
     * brand values, skipping empty ones and "不限", in that order. Example: key "K" and price "P"
     * give "K + P"; no values give an empty box.
     */
    private void setKeyMessageOnEidt(HotelFilter hotelFilter) {
        if (mHotelFilter != null) {
            if (mStringList != null && mStringList.size() > 0) {
                mStringList.clear();
            }
            if (mStringBuffer != null && mStringBuffer.length() > 0) {
                mStringBuffer.setLength(0);
            }
            if (!SclTools.isEmpty(mHotelFilter.getKey())
                    && !mHotelFilter.getKey().equals("不限")) {
                mStringList.add(mHotelFilter.getKey());
            }
            if (!SclTools.isEmpty(mHotelFilter.getPriceValue())
                    && !mHotelFilter.getPriceValue().equals("不限")) {
                mStringList.add(mHotelFilter.getPriceValue());
            }
            if (!SclTools.isEmpty(mHotelFilter.getAreaNameValue())
                    && !mHotelFilter.getAreaNameValue().equals("不限")) {
                mStringList.add(mHotelFilter.getAreaNameValue());
            }
            if (!SclTools.isEmpty(mHotelFilter.getGradeValue()) 
                    && !mHotelFilter.getGradeValue().equals("不限")) {
                mStringList.add(mHotelFilter.getGradeValue());
            }
            if (!SclTools.isEmpty(mHotelFilter.getBrandIdValue())
                    && !mHotelFilter.getBrandIdValue().equals("不限")) {
                mStringList.add(mHotelFilter.getBrandIdValue());
            }
            if (mStringList != null && mStringList.size() > 0) {
                for (int i = 0; i < mStringList.size(); i++) {
                    mStringBuffer.append(mStringList.get(i));
                    if (i != mStringList.size() - 1) {
                        mStringBuffer.append(" + ");
                    }
                }
            }
            mKeyMessage.setText(!SclTools.isEmpty(mStringBuffer.toString()) ? mStringBuffer
                    .toString() : "");
        }
    }

    /**
     * Applies a search key: collapses search mode, stores the key in the filter, calls
     * clearExceptListKey, clears the sort and empties the list. The query is posted 300 ms later
     * on mHandler, matching the length of the head and list fades started by lostFocues.
     */
    private void ensureSearchKey(String key) {
        setSearchKey(key);
        lostFocues();
        mHotelFilter.setKey(key);
        mKeyMessage.setText(key);
        mHotelFilter.clearExceptListKey();
        mHotelSort.setType("");
        refreshAdapter();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                query(false);
            }
        }, 300);
    }

    /**
     * Keeps the saved history most recent first, with at most 10 entries. A repeated key is
     * removed from its old place before it goes to the front. With 10 entries and a new key, index
     * 9 is dropped and the new key is added at index 0, leaving 10. Blank keys are not saved.
     */
    protected void saveInputKey(String mString) {
        if (!SclTools.isEmpty(mString)) {
            List<String> mManualKeyList = Sp.getManualKeyList();
            if (mManualKeyList != null && mManualKeyList.size() > 0) {
                for (int i = 0; i < mManualKeyList.size(); i++) {
                    if (mString.equals(mManualKeyList.get(i))) {
                        mManualKeyList.remove(i);
                    }
                }
            }
            if (mManualKeyList != null && mManualKeyList.size() > 9) {
                mManualKeyList.remove(9);
            }
            mManualKeyList.add(0, mString);
            Sp.putManualKeyList(mManualKeyList);
        }
    }

    /**
     * Puts all four bottom buttons and the three order images back to their defaults, including
     * filter_down on the filter icon; callers then highlight their own choice.
     */
    private void initButtonBg() {
        mRecommentButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_bottom_default_bg));
        mPriceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_bottom_default_bg));
        mPraiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_bottom_default_bg));
        mCustomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_bottom_default_bg));
        mCustomImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_order_filter_down));
        mPraiseImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_order_down));
        mPriceImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_order_down));
    }

    /**
     * Dismisses and cancels the loading dialog, but only while it is showing, so it is harmless to
     * call when no query is running.
     */
    private void cancelDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog.cancel();
        }
    }

    /**
     * Both branches highlight the recommend button. Only a filter with no parameters also switches
     * the filter icon to filter_up; otherwise it keeps the filter_down that initButtonBg set.
     */
    private void initBottmoBg(HotelFilter hotelFilter) {
        if (hotelFilter != null) {
            if (!hotelFilter.isHasParam()) {
                initButtonBg();
                mRecommentButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_bottom_selected_bg));
                mCustomImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_order_filter_up));
            } else {
                initButtonBg();
                mRecommentButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_bottom_selected_bg));
            }
        }
    }

    /**
     * Both times are seconds and are shown in the device's default time zone. Calendar months are
     * zero-based, hence the plus one. Nights are the whole-day difference with integer division,
     * so 172800 seconds give "2晚" and 100000 seconds give "1晚".
     */
    private void showCalMessage(long checkinTime, long checkoutTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(checkinTime * 1000);
        int monthIn = c.get(Calendar.MONTH);
        int dayIn = c.get(Calendar.DATE);
        int weekIn = c.get(Calendar.DAY_OF_WEEK);
        c.setTimeInMillis(checkoutTime * 1000);
        int monthOut = c.get(Calendar.MONTH);
        int dayOut = c.get(Calendar.DATE);
        int weekOut = c.get(Calendar.DAY_OF_WEEK);
        mCalCheckin.setText((monthIn + 1) + "月" + dayIn + "  " + week[weekIn - 1]);
        mCalCheckout.setText((monthOut + 1) + "月" + dayOut + "  " + week[weekOut - 1]);
        long days = (checkoutTime - checkinTime) / (24 * 3600);
        mDaysText.setText(days + "晚");
    }

    /**
     * Enters keyword search mode. It clears the box and shows the keyboard, slides the header and
     * edit bar up by their own height, and fades out the calendar, bottom bar and result list
     * while the key list fades in. Clearing the text also fires inputWatcher, which loads the
     * history.
     */
    private void obtainFocues() {
        isShowEditText = true;
        mSearchEidt.setText("");
        mSearchEidt.requestFocus();
        Tools.showKeyInput(this, mSearchEidt);
        TranslateAnimation animHead = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        animHead.setDuration(300);
        animHead.setInterpolator(new DecelerateInterpolator());
        animHead.setFillEnabled(true);
        animHead.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of the slide the header gets zero height, so the edit layout takes
                // its place at the top.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                mHeadLayout.setLayoutParams(lp);
            }
        });
        mHeadLayout.setAnimation(animHead);
        TranslateAnimation animEdit = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        animEdit.setDuration(300);
        animEdit.setInterpolator(new DecelerateInterpolator());
        animEdit.setFillEnabled(true);
        animEdit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, editHeight);
                lp.setMargins(0, editHeight, 0, 0);
                mEditLayout.setLayoutParams(lp);
            }
        });
        mEditLayout.setAnimation(animEdit);
        AlphaAnimation searchListAnim = new AlphaAnimation(1, 0);
        searchListAnim.setDuration(300);
        searchListAnim.setInterpolator(new DecelerateInterpolator());
        searchListAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mNoHotelScrollView.setVisibility(View.INVISIBLE);
                mSuggestLayout.setVisibility(View.VISIBLE);
                mCancelLayout.setVisibility(View.VISIBLE);
            }
        });
        // The same fade-out instance drives three views, and its end listener hides the
        // empty-state scroll view and shows the suggestion area.
        mCalendarLayout.startAnimation(searchListAnim);
        mBottomLayout.startAnimation(searchListAnim);
        mPullToRefreshListView.startAnimation(searchListAnim);
        AlphaAnimation manualListAnim = new AlphaAnimation(0, 1);
        manualListAnim.setDuration(300);
        manualListAnim.setInterpolator(new DecelerateInterpolator());
        manualListAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mSuggestLayout.setVisibility(View.VISIBLE);
                mManualInputList.setVisibility(View.VISIBLE);
                mCancelLayout.setVisibility(View.VISIBLE);
            }
        });
        mManualInputList.startAnimation(manualListAnim);
        // After the 300 ms animations, the saved history is loaded and focus is requested again on
        // the search box.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                setManualStoreData();
                mSearchEidt.requestFocus();
            }
        }, 300);
    }

    /**
     * Leaves search mode, reversing obtainFocues. It hides the keyboard, restores the header to
     * editHeight, fades the results, calendar and bottom bar back in, and hides the suggestion
     * layout and key list when the fades end.
     */
    private void lostFocues() {
        isShowEditText = false;
        Tools.hideKeyInput(this, mSearchEidt);
        TranslateAnimation animHead = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animHead.setDuration(300);
        animHead.setInterpolator(new DecelerateInterpolator());
        animHead.setFillEnabled(true);
        animHead.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, editHeight);
                mHeadLayout.setLayoutParams(lp);
            }
        });
        mHeadLayout.setAnimation(animHead);
        TranslateAnimation animEdit = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        // The edit bar's animation runs 600 ms, twice the other animations, before its final
        // layout with top margin editHeight is applied.
        animEdit.setDuration(600);
        animEdit.setInterpolator(new DecelerateInterpolator());
        animEdit.setFillEnabled(true);
        animEdit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, editHeight);
                lp.setMargins(0, editHeight, 0, 0);
                mEditLayout.setLayoutParams(lp);
            }
        });
        mEditLayout.setAnimation(animEdit);
        AlphaAnimation searchListAnim = new AlphaAnimation(0, 1);
        searchListAnim.setDuration(300);
        searchListAnim.setInterpolator(new DecelerateInterpolator());
        searchListAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mPullToRefreshListView.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.VISIBLE);
                mCalendarLayout.setVisibility(View.VISIBLE);
                mSuggestLayout.setVisibility(View.INVISIBLE);
                mManualInputList.setVisibility(View.INVISIBLE);
            }
        });
        mCalendarLayout.startAnimation(searchListAnim);
        mBottomLayout.startAnimation(searchListAnim);
        mPullToRefreshListView.startAnimation(searchListAnim);
        AlphaAnimation manualListAnim = new AlphaAnimation(1, 0);
        manualListAnim.setDuration(300);
        manualListAnim.setInterpolator(new DecelerateInterpolator());
        manualListAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mPullToRefreshListView.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.VISIBLE);
                mCalendarLayout.setVisibility(View.VISIBLE);
                mSuggestLayout.setVisibility(View.INVISIBLE);
                mManualInputList.setVisibility(View.INVISIBLE);
            }
        });
        mManualInputList.startAnimation(manualListAnim);
        mSuggestLayout.startAnimation(manualListAnim);
    }

    /**
     * Writes a non-blank key into the keyword box; a blank key leaves the box unchanged.
     */
    private void setSearchKey(String key) {
        if (!SclTools.isEmpty(key)) {
            mKeyMessage.setText(key);
        }
    }

    /**
     * Shows the saved history in the key list and marks the list as history. When no history is
     * saved, the message text is shown instead and the list keeps whatever it held.
     */
    private void setManualStoreData() {
        List<String> mManualList = Sp.getManualKeyList();
        if (mManualList != null && mManualList.size() > 0 && mKeyListAdapter != null) {
            mMessageTextView.setVisibility(View.GONE);
            mKeyListAdapter.clear();
            mKeyListAdapter.setItems(mManualList);
            mManualInputList.setAdapter(mKeyListAdapter);
            SEARCH_HISTORY_OR_SUGGEST = 2;
        } else {
            mMessageTextView.setVisibility(View.VISIBLE);
        }
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter is consumed for both key-down and key-up so the box never gets it. The search
            // runs only on key-down, so one press searches once.
            boolean flag = false;
            int action = event.getAction();
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                switch (action) {
                case KeyEvent.ACTION_DOWN:
                    String mString = mSearchEidt.getText().toString().trim();
                    saveInputKey(mString);
                    ensureSearchKey(mString);
                    if (Tools.UMENG) {
                        MobclickAgent.onEvent(QueryHotelListResultActivity.this, "SELECT-INPUT");
                    }
                    break;
                default:
                    break;
                }
                flag = true;
                break;
            }
            return flag;
        }
    };

    private AdapterView.OnItemClickListener choseItemKeyListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mKeyListAdapter != null) {
                // A tapped history or suggestion entry is used exactly like typed text: saved to
                // the front of the history and applied as the search key.
                String mKey = (String)mKeyListAdapter.getItem(position);
                if (mKey != null) {
                    if (SEARCH_HISTORY_OR_SUGGEST == 1) {
                        if (Tools.UMENG) {
                            MobclickAgent.onEvent(QueryHotelListResultActivity.this, "SELECT-SUGGESTION");
                        }
                    } else if (SEARCH_HISTORY_OR_SUGGEST == 2) {
                        if (Tools.UMENG) {
                            MobclickAgent.onEvent(QueryHotelListResultActivity.this, "SELECT-HISTORY");
                        }
                    }
                    saveInputKey(mKey);
                    ensureSearchKey(mKey);
                }
            }
        }
    };

    /**
     * 下拉刷新数据
     */
    private PullToRefreshBase.OnRefreshListener refreshMoreListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Pulling loads the next page, appending to the rows already shown.
            query(true);
        }
    };

    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-blank text shows the clear button and asks for suggestions. Blank text hides the
            // clear button and shows the saved history again.
            if (!SclTools.isEmpty(s.toString().trim())) {
                mClearLayout.setVisibility(View.VISIBLE);
                querySuggest(s.toString());
            } else {
                setManualStoreData();
                mClearLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private QueryListener mQuerySuggestListener = new QueryListener() {

        @Override
        public void onQueryStart() {

        }

        @Override
        public void onQueryEnd(BaseQueryResult queryResult) {
            if (queryResult != null) {
                QuerySuggestResult mQuerySuggestResult = (QuerySuggestResult)queryResult;
                // Only API code "10000" with a non-empty list replaces the key list with
                // suggestions. Other results, errors and cancels leave the list as it was.
                if (mQuerySuggestResult != null && mQuerySuggestResult.getApiCode().equals("10000")) {
                    List<String> mList = mQuerySuggestResult.getSuggestList();
                    if (mList != null && mList.size() > 0) {
                        if (mKeyListAdapter != null) {
                            mMessageTextView.setVisibility(View.GONE);
                            mKeyListAdapter.setItems(mList);
                            mManualInputList.setAdapter(mKeyListAdapter);
                            SEARCH_HISTORY_OR_SUGGEST = 1;
                        }
                    }
                }
            }
        }

        @Override
        public void onQueryError(String strCode) {
        }

        @Override
        public void onQueryCanceled() {
        }

    };

    // 查询输入关键字的搜索建议
    protected void querySuggest(String str) {
        // Suggestions need both non-empty text and a selected city; otherwise no request is sent.
        if (!SclTools.isEmpty(str) && !SclTools.isEmpty(mSelectCity)) {
            QuerySuggestParam q = new QuerySuggestParam(this);
            q.mCity = mSelectCity;
            q.mKey = str;
            q.mHandler = mHandler;
            q.mQueryListener = mQuerySuggestListener;
            mQueryModel.querySuggestDetail(q);
        }
    }

    private AbsListView.OnScrollListener mManualInputScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Starting a finger scroll on the key list hides the soft keyboard.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                Tools.hideKeyInput(QueryHotelListResultActivity.this, mSearchEidt);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public void swipe(MotionEvent e1, MotionEvent e2) {
        // A swipe counts only when it starts and ends on the same row and moves more than 50
        // pixels across. Example: from x 10 to x 80 on row 3 notifies row 3; a move to x 50 does
        // not. mBaseView's id picks which list the positions come from.
        if (e1 != null && e2 != null && mBaseView != null) {
            float startX = e1.getX();
            float startY = e1.getY();
            float endX = e2.getX();
            float endY = e2.getY();
            if (mBaseView.getId() == R.id.no_hotel_listview) {
                positionFirst = mSecondList.pointToPosition((int) startX, (int) startY);
                postitonSecond = mSecondList.pointToPosition((int) endX, (int) endY);
            } else {
                positionFirst = mListView.pointToPosition((int) startX, (int) startY);
                postitonSecond = mListView.pointToPosition((int) endX, (int) endY);
            }
            if (positionFirst == postitonSecond) {
                if (Math.abs(startX - endX) > 50) {
                    if (mHotelListAdapter != null) {
                        mHotelListAdapter.notifyView(positionFirst);
                    }
                    if (Tools.UMENG) {
                        MobclickAgent.onEvent(QueryHotelListResultActivity.this, "RESULT-SLIDE");
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // While search mode is open, Back collapses it and is consumed; otherwise the normal Back
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowEditText) {
            lostFocues();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
