/*
 * Hotel search results screen: it drives a HotelListActModel and shows the model's hotels either
 * in a pull-to-load XListView or as markers on a Baidu MapView. A tab bar opens a sort panel, a
 * price panel, a grade panel or a sliding "more filters" page. The model reports back through
 * onUpdateHotels, onUpdateViewsWithActModel and the query start and complete hooks, which toggle
 * the loading dialog, the empty-state tips and the map markers. The open panel is tracked in
 * sortFilterState, isMapShowed and the panels' visibility. Each close path hides every panel,
 * resets sortFilterState to None, then calls updateTabbarButtons and updateSortButton so the tab
 * styling matches. ContentPagerAdapter supplies the two pages of the more-filters pager and sends
 * most of its buttons back to this activity's onClick.
 */
package com.quavitia.hotel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.quavitia.apps.MainApplication;
import com.quavitia.core.KxActModel;
import com.quavitia.core.DalritecViewPager;
import com.quavitia.core.query.QueryResult;
import com.quavitia.util.Tools;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.hotel.adapter.HotelListAdapter;
import com.quavitia.hotel.view.HotelListFilterMorePageView;
import com.quavitia.hotel.view.HotelLoadView;
import com.quavitia.hotel.view.HotelMapItemizedOverlay;
import com.quavitia.hotel.view.HotelMapItemizedOverlay.HotelMapItemClickListener;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.hotel.HotelDetailActModel;
import com.quavitia.model.hotel.HotelListActModel;
import com.quavitia.model.hotel.bean.Hotel;
import com.quavitia.model.hotel.bean.HotelBrand;
import com.quavitia.model.hotel.bean.HotelServing;
import com.quavitia.dalritec.huoche.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * The activity is itself the listener for most of what it registers: button clicks, list scroll
 * and item clicks, map touches and gestures, overlay marker taps, model hotel updates, pager page
 * changes and XListView pull events. A single onClick switch on view id serves every button
 * registered with this.
 */
public class HotelListActivity extends KxUMActivity implements
        OnClickListener, OnScrollListener, HotelMapItemClickListener,
        OnItemClickListener, OnTouchListener, OnGestureListener,
        HotelListActModel.OnUpdateHotelsListener,
        DalritecViewPager.OnPageChangeListener, XListView.IXListViewListener {

    /**
     * Codes for which tab-bar panel is open. Interface fields are implicitly static final
     * constants, which is what lets updateTabbarButtons use them as switch labels. The code only
     * compares the values and never does arithmetic with them.
     */
    public interface SortFilterState {
        public static int None = 0;
        public static int DidShowSort = 17;
        public static int DidShowFilterPrice = 18;
        public static int DidShowFilterGrade = 19;
        public static int DidShowFilterMore = 20;
    }

    private KxTitleView titleView;
    private Button selectDateButton;
    private Button filterPriceGradeOKButton;
    private Button filterPriceGradeCancelButton;

    /**
     * Parent container shown while the sort panel or the price/grade panel is open. The
     * more-filters pager sits outside it, so opening that pager hides this container.
     */
    private RelativeLayout sortItemRoot;

    // 主功能区
    private XListView resultList; // 列表视图
    private HotelListAdapter listAdapter; // 列表视图适配器
    private boolean canShowLoadMoreDialog = true; // 查询时是否显示加载框，加载更多时置为false，查询完成后置为true

    /**
     * Containers for the two result modes. Only one is visible once a mode switch has finished,
     * and isMapShowed records which mode is intended.
     */
    private RelativeLayout lists;
    private RelativeLayout maps;

    // map
    private MapView mapView;
    /**
     * True while in map mode. Only the list/map title button changes it. It changes what the sort
     * button does, which analytics event names are sent and which empty-state tip can appear.
     */
    private boolean isMapShowed;
    private HotelMapItemizedOverlay itemOverlay;// mapView所要显示的OverlayItem
    /**
     * Exposes the current mode to any code holding this activity.
     */
    public boolean isMapShowed() {
        return isMapShowed;
    }
    /**
     * Fed every map touch by onTouch. Of its callbacks, only onLongPress does anything.
     */
    private GestureDetector mapViewGestureDetector;
    /**
     * Map manager obtained from the application object. This activity starts it in onResume and
     * stops it in onPause.
     */
    private BMapManager bMapManager = null;

    // 排序、筛选栏
    private RelativeLayout filter;
    /**
     * Holds the sort options view, which is rebuilt from the model each time the panel opens.
     * onCreate sizes it to a quarter of the screen width.
     */
    private FrameLayout sortRoot;
    /**
     * The price and grade option holders both live inside the filter container. The click handlers
     * keep at most one of them visible.
     */
    private FrameLayout filterPrice;
    private FrameLayout filterGrade;
    private Button sortButton;
    private ImageView sortIcon;
    private TextView sortText;
    private Button filterPriceButton;
    private ImageView filterPriceIcon;
    private TextView filterPriceText;
    private Button filterGradeButton;
    private ImageView filterGradeIcon;
    private TextView filterGradeText;
    private Button filterMoreButton;

    // 更多筛选页
    private DalritecViewPager filterMorePager;
    /**
     * Owns the two pages of filterMorePager: a blank page 0 and the filter content on page 1.
     */
    private ContentPagerAdapter filterMorePageAdapter;

    /**
     * None whenever all panels are closed. updateTabbarButtons and updateSortButton read it, so
     * every change to it is followed by calls to both.
     */
    private int sortFilterState = SortFilterState.None;

    /**
     * Supplies the model object. Every handler in this class obtains it through getActModel and
     * casts it back to HotelListActModel.
     */
    @Override
    protected KxActModel onCreateActModel() {
        return new HotelListActModel(app);
    }

    /**
     * Redraws the title, the date label, the sort label and the list rows from the model's current
     * state.
     */
    @Override
    public void onUpdateViewsWithActModel(KxActModel model) {
        super.onUpdateViewsWithActModel(model);
        HotelListActModel shlmodel = (HotelListActModel) model;
        // A nearby or map-point search is titled "身边" followed by "酒店". Any other search shows the
        // model's city name followed by "酒店".
        titleView
                .setTitle(((shlmodel.isNearby() || shlmodel.isMapPoint()) ? "身边"
                        : shlmodel.getCity()) + "酒店");
        selectDateButton.setText(shlmodel.getCheckTimeString());
        updateSortButton();
        // listAdapter is assigned only late in onCreate, after super.onCreate, hence the null
        // check.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }

        // The load-more footer is visible only while the model says more results can be fetched.
        resultList.showFooterView(shlmodel.canShowLoadMore());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        bMapManager = ((MainApplication) getApplication()).getBaiduMapManager();
        setContentView(R.layout.activity_hotel_list);

        // Left title button leaves the screen, right button 1 toggles between list and map, right
        // button 2 opens keyword search.
        titleView = (KxTitleView) findViewById(R.id.title_view);
        titleView.setLeftButtonBackgroundResource(R.drawable.btn_hotel_back_menu);
        titleView.setTitle("酒店列表");
        titleView.setLeftButtonOnClickListener(titleLeftClickListener);
        titleView.setRightButton1BackgroundResource(R.drawable.btn_map_menu);
        titleView.setRightButton1OnClickListener(listMapClickListener);
        titleView.setRightButton2BackgroundResource(R.drawable.btn_search_menu);
        titleView.setRightButton2OnClickListener(keywordClickListener);

        // 日历
        selectDateButton = (Button) findViewById(R.id.select_date_button);
        // This listener is also re-attached in onResume, because the date handler in onClick
        // detaches it before launching the picker.
        selectDateButton.setOnClickListener(this);
        filterPriceGradeOKButton = (Button) findViewById(R.id.ok);
        filterPriceGradeCancelButton = (Button) findViewById(R.id.cancel);

        // 排序、筛选栏
        sortItemRoot = (RelativeLayout) findViewById(R.id.sort_item_root);
        // All panels start invisible, which matches sortFilterState starting at None.
        sortItemRoot.setVisibility(View.INVISIBLE);
        sortRoot = (FrameLayout) findViewById(R.id.tabbar_sort);
        sortRoot.setVisibility(View.INVISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The sort column is one quarter of the screen width and pinned to the bottom of its
        // parent. For example, a 1080 px wide display gives a 270 px column.
        RelativeLayout.LayoutParams slp = new LayoutParams(dm.widthPixels / 4,
                LayoutParams.MATCH_PARENT);
        slp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sortRoot.setLayoutParams(slp);

        filter = (RelativeLayout) findViewById(R.id.tabbar_filter);
        filter.setVisibility(View.INVISIBLE);
        filterPrice = (FrameLayout) findViewById(R.id.tabbar_filter_price);
        filterPrice.setVisibility(View.INVISIBLE);
        filterGrade = (FrameLayout) findViewById(R.id.tabbar_filter_grade);
        filterGrade.setVisibility(View.INVISIBLE);

        // 排序、筛选栏
        sortButton = (Button) findViewById(R.id.sort);
        sortIcon = (ImageView) findViewById(R.id.sort_icon);
        sortText = (TextView) findViewById(R.id.sort_text);
        filterPriceButton = (Button) findViewById(R.id.filter_price);
        filterPriceIcon = (ImageView) findViewById(R.id.filter_price_icon);
        filterPriceText = (TextView) findViewById(R.id.filter_price_text);
        filterGradeButton = (Button) findViewById(R.id.filter_grade);
        filterGradeIcon = (ImageView) findViewById(R.id.filter_grade_icon);
        filterGradeText = (TextView) findViewById(R.id.filter_grade_text);
        filterMoreButton = (Button) findViewById(R.id.filter_more);

        // 更多筛选页
        filterMorePager = (DalritecViewPager) findViewById(R.id.tabbar_filter_more_view);
        filterMorePager.setOnPageChangeListener(this);
        filterMorePageAdapter = new ContentPagerAdapter(this, filterMoreTitleViewLeftClickListener);
        filterMorePager.setAdapter(filterMorePageAdapter);
        filterMorePager.setVisibility(View.INVISIBLE);

        // 关闭界面
        findViewById(R.id.sort_item_close).setOnClickListener(this);
        filterPriceGradeOKButton.setOnClickListener(this);
        filterPriceGradeCancelButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        filterPriceButton.setOnClickListener(this);
        filterGradeButton.setOnClickListener(this);
        filterMoreButton.setOnClickListener(this);

        lists = (RelativeLayout) findViewById(R.id.lists);
        maps = (RelativeLayout) findViewById(R.id.maps);
        // The screen always opens in list mode with the map container hidden.
        lists.setVisibility(View.VISIBLE);
        maps.setVisibility(View.INVISIBLE);
        isMapShowed = false;

        // The views above are bound before super.onCreate. getActModel is used only after it.
        super.onCreate(savedInstanceState);

        // listView
        resultList = (XListView) findViewById(R.id.result_list);
        resultList.setOnScrollListener(this);
        resultList.setOnItemClickListener(this);
        resultList.setXListViewListener(this);
        // Pull-to-load is enabled but the footer starts hidden. onUpdateViewsWithActModel shows it
        // once the model reports more results can be loaded.
        resultList.setPullLoadEnable(true);
        resultList.showFooterView(false);
        listAdapter = new HotelListAdapter(this);
        resultList.setAdapter(listAdapter);
        // init
        HotelListActModel model = (HotelListActModel) getActModel();// 初始化Activity的数据模型
        // The listener is registered before the first request so its results reach onUpdateHotels.
        // A false flag marks a fresh query; only onLoadMore passes true.
        model.setOnUpdateHotelsListener(this); // 更新酒店列表
        model.httpHotelList(false);
        // 统计
        MobclickAgent.onEvent(this, "LIST-IN");
        if(model.isNearby()){
            MobclickAgent.onEvent(this, "NEARBY-IN");
        } else {
            MobclickAgent.onEvent(this, "HOME-IN");
        }

        // map
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The map is created in code and inserted at child index 0 of the maps container, so it
        // draws beneath any children the layout declares there.
        mapView = new MapView(this);
        mapView.setLayoutParams(lp);
        maps.addView(mapView, 0);
        mapView.setClickable(true);
        // Touches go to onTouch, which only feeds the gesture detector, so a long press on the map
        // can start a search around that point.
        mapView.setOnTouchListener(this);
        mapViewGestureDetector = new GestureDetector(this, this);
        mapView.setBuiltInZoomControls(true);
        MapController mapController = mapView.getController();
        // Starts centred on the model's city point at zoom level 12.
        mapController.setCenter(model.getCityGeoPoint());
        mapController.setZoom(12);
        // 添加ItemizedOverlay实例到mapView
        Drawable mark = getResources().getDrawable(R.drawable.icon_hotel_location);
        // Any earlier overlay is removed before a new one is added, so the map never holds two
        // hotel overlays.
        if (itemOverlay != null) {
            mapView.getOverlays().remove(itemOverlay);
        }
        itemOverlay = new HotelMapItemizedOverlay(mark, mapView);
        itemOverlay.setContext(this);
        itemOverlay.setModel(model);
        // Price labels on the markers are 15 dp, converted to pixels for this display's density.
        itemOverlay.setPriceTextSize(Tools.dp2px(this, 15)); // 设置价格字体为15dp
        itemOverlay.setItemClickListener(this);
        mapView.getOverlays().add(itemOverlay);
        mapView.onResume();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the date button listener that onClick removes before launching the date picker,
        // so the button works again after returning.
        selectDateButton.setOnClickListener(this);
        if (mapView != null)
            mapView.onResume();
        // Map and map manager are resumed and started with the activity, and paused and stopped in
        // onPause.
        if (bMapManager != null)
            bMapManager.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
        if (bMapManager != null)
            bMapManager.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is released only after the base class has finished its own teardown.
        if (mapView != null)
            mapView.destroy();
    }

    /**
     * Loading dialog used for fresh queries. Its close button cancels the pending hotel request,
     * hides the dialog and finishes the activity instead of leaving a half-loaded list.
     */
    @Override
    protected View onCreateLoadDialog() {
        HotelLoadView view = new HotelLoadView(this, "正在加载中");
        view.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelListActModel model = (HotelListActModel) getActModel();
                model.cancelHttpHotelList();
                hideLoadDialog();
                finish();
            }
        });

        return view;
    }

    @Override
    public void onQueryStart(String query) {
        super.onQueryStart(query);
        // Load-more requests clear canShowLoadMoreDialog first, so paging shows only the list
        // footer and not the blocking dialog.
        if (canShowLoadMoreDialog) {
            showLoadDialog();
        }
        // Both empty-state tips are hidden while a query runs. updateNullTipState decides again
        // once hotels arrive.
        this.getHandler().post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.null_tip).setVisibility(View.GONE);
                findViewById(R.id.map_null_tip).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onQueryCompleled(QueryResult result) {
        super.onQueryCompleled(result);
        // Resetting the flag here means the next query shows the dialog unless onLoadMore clears
        // the flag again. stopLoadMore ends the footer's loading state for both kinds of query.
        canShowLoadMoreDialog = true;
        resultList.stopLoadMore();
        hideLoadDialog();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        // Back closes the more-filters page when it is visible and consumes the key. Because of
        // the short-circuit on the next line, super.onKeyDown is then not called, so the activity
        // stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterMorePager.getVisibility() == View.VISIBLE) {
                sortRoot.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.INVISIBLE);
                filterMorePager.setVisibility(View.INVISIBLE);
                sortItemRoot.setVisibility(View.INVISIBLE);
                sortFilterState = SortFilterState.None;
                updateTabbarButtons();
                updateSortButton();
                consume = true;
            }
        }
        consume = consume || super.onKeyDown(keyCode, event);
        return consume;
    }

    /**
     * Opens keyword search, passing the current city under the extra key shown.
     */
    private OnClickListener keywordClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 跳转到关键字选择
            HotelListActModel model = (HotelListActModel) getActModel();
            Intent intent = new Intent(HotelListActivity.this,
                    HotelListSelectKeywordActivity.class);
            intent.putExtra("HotelSelectKeywordActivity.SelectedCity", model.getCity());
            startActivity(intent);
        }
    };

    private OnClickListener listMapClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Map to list: the list jumps back to the position saved when the map opened. For
            // example, if row 12 was first visible before switching to the map, the list returns
            // to row 12.
            if (maps.getVisibility() == View.VISIBLE) {
                isMapShowed = false;
                titleView.setRightButton1BackgroundResource(R.drawable.btn_map_menu);
                HotelListActModel model = (HotelListActModel) getActModel();
                resultList.setSelection(model.getMapOffset()); // 列表偏移到地图对应的位置
                animShowList();
                if(((HotelListActModel) getActModel()).isNearby()){
                    MobclickAgent.onEvent(HotelListActivity.this, "NEARBY-MAP-LIST");
                }
            } else {
                isMapShowed = true;
                titleView.setRightButton1BackgroundResource(R.drawable.btn_list_menu);
                HotelListActModel model = (HotelListActModel) getActModel();
                // List to map: the first visible row is saved for the return trip, and the markers
                // are refreshed before the map fades in.
                model.setMapOffset(resultList.getFirstVisiblePosition());
                updateMapItemizedOverla();
                animShowMap();
                if(((HotelListActModel) getActModel()).isNearby()){
                    MobclickAgent.onEvent(HotelListActivity.this, "NEARBY-LIST-MAP");
                }
            }
            // Both modes change the sort button's meaning and which empty tip applies, so both are
            // refreshed after every toggle.
            updateSortButton();
            updateNullTipState();
        }
    };

    /**
     * Refreshes the map markers from the model. The work is posted to the handler so it runs as a
     * separate step after the current callback returns.
     */
    private void updateMapItemizedOverla() {
        if (itemOverlay != null) {
            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    itemOverlay.updateItems();
                }
            });
        }
    }

    /**
     * The back button on the more-filters title bar closes every panel, like the other close
     * paths.
     */
    private OnClickListener filterMoreTitleViewLeftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            sortRoot.setVisibility(View.INVISIBLE);
            filter.setVisibility(View.INVISIBLE);
            filterMorePager.setVisibility(View.INVISIBLE);
            sortItemRoot.setVisibility(View.INVISIBLE);
            sortFilterState = SortFilterState.None;
            updateTabbarButtons();
            updateSortButton();
        }
    };

    private OnClickListener titleLeftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Sets the sort tab's icon and label. In map mode the tab becomes a "换一批" action that asks the
     * model for another set of map hotels.
     */
    private void updateSortButton() {
        if (isMapShowed) {
            sortIcon.setBackgroundResource(R.drawable.hotel_list_sort_update_icon);
            sortText.setText("换一批");
        } else {
            HotelListActModel model = (HotelListActModel) getActModel();
            // While the sort panel is open, the selected-style icon and text colour are used. Sort
            // types 0 to 3 map to default or distance, price ascending, price descending and
            // praise. Any other value leaves the icon and text unchanged.
            if (sortFilterState == SortFilterState.DidShowSort) {
                switch (model.getSortType()) {
                    case 0:
                        sortIcon.setBackgroundResource(R.drawable.list_tabbar_sort_selected_icon);
                        sortText.setTextColor(getResources().getColor(
                                R.color.list_tabbar_text_select_color));
                        // Sort type 0 is labelled by distance for nearby searches and as the
                        // default order otherwise.
                        sortText.setText(model.isNearby() ? "距离排序" : "默认排序");
                        break;
                    case 1:
                        sortIcon.setBackgroundResource(R.drawable.hotel_list_sort_price_asc_selected_icon);
                        sortText.setTextColor(getResources().getColor(
                                R.color.list_tabbar_text_select_color));
                        sortText.setText("价格");
                        break;
                    case 2:
                        sortIcon.setBackgroundResource(R.drawable.hotel_list_sort_price_desc_selected_icon);
                        sortText.setTextColor(getResources().getColor(
                                R.color.list_tabbar_text_select_color));
                        sortText.setText("价格");
                        break;
                    case 3:
                        sortIcon.setBackgroundResource(R.drawable.hotel_list_sort_praise_selected_icon);
                        sortText.setTextColor(getResources().getColor(
                                R.color.list_tabbar_text_select_color));
                        sortText.setText("好评");
                        break;
                }
            } else {
                switch (model.getSortType()) {
                    case 0:
                        sortIcon.setBackgroundResource(R.drawable.list_tabbar_sort_icon);
                        sortText.setTextColor(getResources().getColor(
                                R.color.list_tabbar_text_color));
                        sortText.setText(model.isNearby() ? "距离排序" : "默认排序");
                        break;
                    case 1:
                        sortIcon.setBackgroundResource(R.drawable.hotel_list_sort_price_asc_icon);
                        sortText.setTextColor(getResources().getColor(
                                R.color.list_tabbar_text_color));
                        sortText.setText("价格");
                        break;
                    case 2:
                        sortIcon.setBackgroundResource(R.drawable.hotel_list_sort_price_desc_icon);
                        sortText.setTextColor(getResources().getColor(
                                R.color.list_tabbar_text_color));
                        sortText.setText("价格");
                        break;
                    case 3:
                        sortIcon.setBackgroundResource(R.drawable.hotel_list_sort_praise_icon);
                        sortText.setTextColor(getResources().getColor(
                                R.color.list_tabbar_text_color));
                        sortText.setText("好评");
                        break;
                }
            }
        }
    }

    /**
     * Styles the price, grade and button backgrounds to mark the open panel. The sort tab's icon
     * and text are left to updateSortButton, so the two methods are always called together.
     */
    private void updateTabbarButtons() {
        // 更新 Tabbar items
        switch (sortFilterState) {
            case SortFilterState.DidShowFilterGrade:
                filterPriceIcon.setBackgroundResource(R.drawable.list_tabbar_filter_price_icon);
                filterGradeIcon.setBackgroundResource(R.drawable.list_tabbar_filter_grade_selected_icon);
                filterPriceText.setTextColor(getResources().getColor(
                        R.color.list_tabbar_text_color));
                filterGradeText.setTextColor(getResources().getColor(
                        R.color.list_tabbar_text_select_color));
                sortButton.setBackgroundResource(R.drawable.btn_select_item);
                filterPriceButton.setBackgroundResource(R.drawable.btn_select_item);
                // The tab whose panel is open gets a fixed colour background. The other tabs keep
                // the selector drawable.
                filterGradeButton.setBackgroundColor(0xFFDCDCDC);
                filterMoreButton.setBackgroundResource(R.drawable.btn_select_item);
                break;
            // The more-filters state highlights no tab: every button and icon stays in its normal
            // style.
            case SortFilterState.DidShowFilterMore:
                filterPriceIcon.setBackgroundResource(R.drawable.list_tabbar_filter_price_icon);
                filterGradeIcon.setBackgroundResource(R.drawable.list_tabbar_filter_grade_icon);
                filterPriceText.setTextColor(getResources().getColor(
                        R.color.list_tabbar_text_color));
                filterGradeText.setTextColor(getResources().getColor(
                        R.color.list_tabbar_text_color));
                sortButton.setBackgroundResource(R.drawable.btn_select_item);
                filterPriceButton.setBackgroundResource(R.drawable.btn_select_item);
                filterGradeButton.setBackgroundResource(R.drawable.btn_select_item);
                filterMoreButton.setBackgroundResource(R.drawable.btn_select_item);
                break;
            case SortFilterState.DidShowFilterPrice:
                filterPriceIcon.setBackgroundResource(R.drawable.list_tabbar_filter_price_selected_icon);
                filterGradeIcon.setBackgroundResource(R.drawable.list_tabbar_filter_grade_icon);
                filterPriceText.setTextColor(getResources().getColor(
                        R.color.list_tabbar_text_select_color));
                filterGradeText.setTextColor(getResources().getColor(
                        R.color.list_tabbar_text_color));
                sortButton.setBackgroundResource(R.drawable.btn_select_item);
                filterPriceButton.setBackgroundColor(0xFFDCDCDC);
                filterGradeButton.setBackgroundResource(R.drawable.btn_select_item);
                filterMoreButton.setBackgroundResource(R.drawable.btn_select_item);
                break;
            case SortFilterState.DidShowSort:
                filterPriceIcon.setBackgroundResource(R.drawable.list_tabbar_filter_price_icon);
                filterGradeIcon.setBackgroundResource(R.drawable.list_tabbar_filter_grade_icon);
                filterPriceText.setTextColor(getResources().getColor(
                        R.color.list_tabbar_text_color));
                filterGradeText.setTextColor(getResources().getColor(
                        R.color.list_tabbar_text_color));
                sortButton.setBackgroundColor(0xFFDCDCDC);
                filterPriceButton.setBackgroundResource(R.drawable.btn_select_item);
                filterGradeButton.setBackgroundResource(R.drawable.btn_select_item);
                filterMoreButton.setBackgroundResource(R.drawable.btn_select_item);
                break;
            case SortFilterState.None:
            default:
                filterPriceIcon.setBackgroundResource(R.drawable.list_tabbar_filter_price_icon);
                filterGradeIcon.setBackgroundResource(R.drawable.list_tabbar_filter_grade_icon);
                filterPriceText.setTextColor(getResources().getColor(
                        R.color.list_tabbar_text_color));
                filterGradeText.setTextColor(getResources().getColor(
                        R.color.list_tabbar_text_color));
                sortButton.setBackgroundResource(R.drawable.btn_select_item);
                filterPriceButton.setBackgroundResource(R.drawable.btn_select_item);
                filterGradeButton.setBackgroundResource(R.drawable.btn_select_item);
                filterMoreButton.setBackgroundResource(R.drawable.btn_select_item);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_date_button: {
                // The listener is detached so a second tap cannot launch a second date picker.
                // onResume attaches it again.
                selectDateButton.setOnClickListener(null);
                // 跳转到日期选择
                HotelListActModel model = (HotelListActModel) getActModel();
                Intent intent = new Intent(this, HotelListSelectDateActivity.class);
                intent.putExtra("HotelSelectDateActivity.SelectedDate", model.getCheckDate());
                startActivity(intent);
                if(((HotelListActModel) getActModel()).isNearby()){
                    MobclickAgent.onEvent(this, isMapShowed ? "NEARBY-MAP-CALENDAR" : "NEARBY-CALENDAR");
                }else{
                    MobclickAgent.onEvent(this, isMapShowed ? "LIST-MAP-CALENDAR" : "LIST-CALENDAR");
                }
                break;
            }
            // The price and grade panels share one OK/Cancel pair. OK commits whichever panel
            // sortFilterState says is open; Cancel, or OK with no such panel open, just closes.
            case R.id.cancel:
            case R.id.ok:
                if (sortFilterState == SortFilterState.DidShowFilterPrice && v.getId() == R.id.ok) {
                    HotelListActModel model = (HotelListActModel) getActModel();
                    model.completeFilterPrice();
                } else if (sortFilterState == SortFilterState.DidShowFilterGrade &&
                        v.getId() == R.id.ok) {
                    HotelListActModel model = (HotelListActModel) getActModel();
                    model.completeFilterGrade();
                }

                // The shared close sequence: hide every panel, reset the state to None, then
                // restyle the tabs and the sort button.
                sortRoot.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.INVISIBLE);
                filterMorePager.setVisibility(View.INVISIBLE);
                sortItemRoot.setVisibility(View.INVISIBLE);
                sortFilterState = SortFilterState.None;
                updateTabbarButtons();
                updateSortButton();
                break;
            case R.id.sort_item_close: { // 关闭排序、筛选子项目
                sortRoot.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.INVISIBLE);
                filterMorePager.setVisibility(View.INVISIBLE);
                sortItemRoot.setVisibility(View.INVISIBLE);
                sortFilterState = SortFilterState.None;
                updateTabbarButtons();
                updateSortButton();
                break;
            }
            case R.id.sort: { // 排序
                // In map mode the sort tab asks the model to refresh the map hotels and closes any
                // open panel instead of opening the sort list.
                if (isMapShowed) { // 当显示地图时表示换一批操作
                    HotelListActModel model = (HotelListActModel) getActModel();
                    model.updateMapHotelOverlay();
                    sortRoot.setVisibility(View.INVISIBLE);
                    filter.setVisibility(View.INVISIBLE);
                    filterMorePager.setVisibility(View.INVISIBLE);
                    sortItemRoot.setVisibility(View.INVISIBLE);
                    sortFilterState = SortFilterState.None;
                    updateTabbarButtons();
                    updateSortButton();
                } else {
                    // A second tap on the sort tab while its panel is open closes it.
                    if ((sortItemRoot.getVisibility() == View.VISIBLE)
                            && (sortRoot.getVisibility() == View.VISIBLE)) {
                        sortRoot.setVisibility(View.INVISIBLE);
                        filter.setVisibility(View.INVISIBLE);
                        filterMorePager.setVisibility(View.INVISIBLE);
                        sortItemRoot.setVisibility(View.INVISIBLE);
                        sortFilterState = SortFilterState.None;
                        updateTabbarButtons();
                        updateSortButton();
                    } else {
                        sortRoot.setVisibility(View.VISIBLE);
                        filter.setVisibility(View.INVISIBLE);
                        filterMorePager.setVisibility(View.INVISIBLE);
                        sortItemRoot.setVisibility(View.VISIBLE);
                        HotelListActModel model = (HotelListActModel) getActModel();
                        // Cleared first so the holder contains exactly one options view each time
                        // it opens.
                        sortRoot.removeAllViews();
                        sortRoot.addView(model.getSortItems(this));
                        sortFilterState = SortFilterState.DidShowSort;
                        updateTabbarButtons();
                        updateSortButton();
                    }
                }
                break;
            }
            case R.id.filter_price: { // 价格筛选
                // The price panel is already showing in this case only when the filter container
                // and its price child are both visible. A second tap on the price tab then closes
                // everything. Otherwise the grade panel is open, and the tap switches it to price.
                if ((sortItemRoot.getVisibility() == View.VISIBLE)
                        && (filter.getVisibility() == View.VISIBLE)) {
                    if (filterPrice.getVisibility() == View.VISIBLE) {
                        // 价格筛选已经显示的情况则关闭
                        sortRoot.setVisibility(View.INVISIBLE);
                        filterPrice.setVisibility(View.INVISIBLE);
                        filterGrade.setVisibility(View.INVISIBLE);
                        filter.setVisibility(View.INVISIBLE);
                        filterMorePager.setVisibility(View.INVISIBLE);
                        sortItemRoot.setVisibility(View.INVISIBLE);
                        sortFilterState = SortFilterState.None;
                    } else {
                        // 其他情况则显示价格筛选
                        sortRoot.setVisibility(View.INVISIBLE);
                        filterPrice.setVisibility(View.VISIBLE);
                        filterGrade.setVisibility(View.INVISIBLE);
                        filter.setVisibility(View.VISIBLE);
                        filterMorePager.setVisibility(View.INVISIBLE);
                        sortItemRoot.setVisibility(View.VISIBLE);
                        HotelListActModel model = (HotelListActModel) getActModel();
                        filterPrice.removeAllViews();
                        filterPrice.addView(model.getFilterPriceItems());
                        sortFilterState = SortFilterState.DidShowFilterPrice;
                        if(((HotelListActModel) getActModel()).isNearby()){
                            MobclickAgent.onEvent(this, isMapShowed ? "NEARBY-MAP-PRICE" : "NEARBY-PRICE");
                        }else{
                            MobclickAgent.onEvent(this, isMapShowed ? "LIST-MAP-PRICE" : "LIST-PRICE");
                        }
                    }
                    updateTabbarButtons();
                    updateSortButton();
                } else {
                    // Opened from a fully closed state or from the sort panel. The price options
                    // are rebuilt from the model.
                    sortRoot.setVisibility(View.INVISIBLE);
                    filterPrice.setVisibility(View.VISIBLE);
                    filterGrade.setVisibility(View.INVISIBLE);
                    filter.setVisibility(View.VISIBLE);
                    filterMorePager.setVisibility(View.INVISIBLE);
                    sortItemRoot.setVisibility(View.VISIBLE);
                    HotelListActModel model = (HotelListActModel) getActModel();
                    filterPrice.removeAllViews();
                    filterPrice.addView(model.getFilterPriceItems());
                    sortFilterState = SortFilterState.DidShowFilterPrice;
                    updateTabbarButtons();
                    updateSortButton();
                    if(((HotelListActModel) getActModel()).isNearby()){
                        MobclickAgent.onEvent(this, isMapShowed ? "NEARBY-MAP-PRICE" : "NEARBY-PRICE");
                    }else{
                        MobclickAgent.onEvent(this, isMapShowed ? "LIST-MAP-PRICE" : "LIST-PRICE");
                    }
                }
                break;
            }
            case R.id.filter_grade: { // 星级筛选
                // Mirrors the price tab: a tap toggles the grade panel, or switches to it from the
                // price panel, rebuilding the options from the model each time.
                if ((sortItemRoot.getVisibility() == View.VISIBLE)
                        && (filter.getVisibility() == View.VISIBLE)) {
                    if (filterGrade.getVisibility() == View.VISIBLE) {
                        // 星级筛选已经显示的情况则关闭
                        sortRoot.setVisibility(View.INVISIBLE);
                        filterPrice.setVisibility(View.INVISIBLE);
                        filterGrade.setVisibility(View.INVISIBLE);
                        filter.setVisibility(View.INVISIBLE);
                        filterMorePager.setVisibility(View.INVISIBLE);
                        sortItemRoot.setVisibility(View.INVISIBLE);
                        sortFilterState = SortFilterState.None;
                    } else {
                        // 其他情况则显示星级筛选
                        sortRoot.setVisibility(View.INVISIBLE);
                        filterPrice.setVisibility(View.INVISIBLE);
                        filterGrade.setVisibility(View.VISIBLE);
                        filter.setVisibility(View.VISIBLE);
                        filterMorePager.setVisibility(View.INVISIBLE);
                        sortItemRoot.setVisibility(View.VISIBLE);
                        HotelListActModel model = (HotelListActModel) getActModel();
                        filterGrade.removeAllViews();
                        filterGrade.addView(model.getFilterGradeItems());
                        sortFilterState = SortFilterState.DidShowFilterGrade;
                        if(((HotelListActModel) getActModel()).isNearby()){
                            MobclickAgent.onEvent(this, isMapShowed ? "NEARBY-MAP-STAR" : "NEARBY-STAR");
                        }else{
                            MobclickAgent.onEvent(this, isMapShowed ? "LIST-MAP-STAR" : "LIST-STAR");
                        }
                    }
                    updateTabbarButtons();
                    updateSortButton();
                } else {
                    sortRoot.setVisibility(View.INVISIBLE);
                    filterPrice.setVisibility(View.INVISIBLE);
                    filterGrade.setVisibility(View.VISIBLE);
                    filter.setVisibility(View.VISIBLE);
                    filterMorePager.setVisibility(View.INVISIBLE);
                    sortItemRoot.setVisibility(View.VISIBLE);
                    HotelListActModel model = (HotelListActModel) getActModel();
                    filterGrade.removeAllViews();
                    filterGrade.addView(model.getFilterGradeItems());
                    sortFilterState = SortFilterState.DidShowFilterGrade;
                    updateTabbarButtons();
                    updateSortButton();
                    if(((HotelListActModel) getActModel()).isNearby()){
                        MobclickAgent.onEvent(this, isMapShowed ? "NEARBY-MAP-STAR" : "NEARBY-STAR");
                    }else{
                        MobclickAgent.onEvent(this, isMapShowed ? "LIST-MAP-STAR" : "LIST-STAR");
                    }
                }
                break;
            }
            case R.id.filter_more: { // 更多筛选
                // Toggles the more-filters page. A tap while it is visible closes everything.
                if (filterMorePager.getVisibility() == View.VISIBLE) {
                    sortRoot.setVisibility(View.INVISIBLE);
                    filter.setVisibility(View.INVISIBLE);
                    filterMorePager.setVisibility(View.INVISIBLE);
                    sortItemRoot.setVisibility(View.INVISIBLE);
                    sortFilterState = SortFilterState.None;
                    updateTabbarButtons();
                    updateSortButton();
                } else {
                    sortRoot.setVisibility(View.INVISIBLE);
                    filter.setVisibility(View.INVISIBLE);

                    HotelListActModel model = (HotelListActModel) getActModel();
                    // The page content is rebuilt from the model's current brands, servings and
                    // area choices. The false flag is passed; the adapter's cancel handler passes
                    // true.
                    filterMorePageAdapter.updateContentViews(model, false);

                    filterMorePager.setVisibility(View.VISIBLE);
                    // The pager is shown first and then animated from the blank page 0 to the
                    // content page 1, so the filters slide in. Swiping back to page 0 closes them
                    // in onPageScrollStateChanged.
                    filterMorePager.setCurrentItem(1, true);

                    sortItemRoot.setVisibility(View.INVISIBLE);
                    sortFilterState = SortFilterState.DidShowFilterMore;
                    updateTabbarButtons();
                    updateSortButton();

                    if (model.isNearby()) {
                        MobclickAgent.onEvent(this, isMapShowed ? "NEARBY-MAP-FILTER" : "NEARBY-FILTER");
                    } else {
                        MobclickAgent.onEvent(this, isMapShowed ? "LIST-MAP-FILTER" : "LIST-FILTER");
                    }
                }
                break;
            }
            // Close button on the filter content page, wired to this activity by
            // ContentPagerAdapter.
            case R.id.filter_more_close: { // 关闭更多筛选
                sortRoot.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.INVISIBLE);
                filterMorePager.setVisibility(View.INVISIBLE);
                sortItemRoot.setVisibility(View.INVISIBLE);
                sortFilterState = SortFilterState.None;
                updateTabbarButtons();
                updateSortButton();
                break;
            }
            case R.id.tabbar_filter_more_buttons_cancel: { // 取消更多筛选
                sortRoot.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.INVISIBLE);
                filterMorePager.setVisibility(View.INVISIBLE);
                sortItemRoot.setVisibility(View.INVISIBLE);
                sortFilterState = SortFilterState.None;
                updateTabbarButtons();
                updateSortButton();
                break;
            }
            // OK on the more-filters page asks the model to apply the chosen options, then closes
            // all panels.
            case R.id.tabbar_filter_more_buttons_ok: { // 更新筛选
                HotelListActModel model = (HotelListActModel) getActModel();
                model.completeFilterMore();
                sortRoot.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.INVISIBLE);
                filterMorePager.setVisibility(View.INVISIBLE);
                sortItemRoot.setVisibility(View.INVISIBLE);
                sortFilterState = SortFilterState.None;
                updateTabbarButtons();
                updateSortButton();
                break;
            }
            case R.id.sort_price_asc: { // 价格升序
                HotelListActModel model = (HotelListActModel) getActModel();
                // Sort types used by updateSortButton: 1 is price ascending, 2 price descending, 3
                // praise, 0 default. Each choice sets the type and starts a fresh query.
                model.setSortType(1);
                model.httpHotelList(false);
                sortRoot.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.INVISIBLE);
                filterMorePager.setVisibility(View.INVISIBLE);
                sortItemRoot.setVisibility(View.INVISIBLE);
                sortFilterState = SortFilterState.None;
                updateTabbarButtons();
                updateSortButton();
                if(((HotelListActModel) getActModel()).isNearby()){
                    MobclickAgent.onEvent(this, isMapShowed ? "NEARBY-MAP-PRICE-SORTA" : "NEARBY-PRICE-SORTA");
                }else{
                    MobclickAgent.onEvent(this, isMapShowed ? "LIST-MAP-PRICE-SORTA" : "LIST-PRICE-SORTA");
                }
                break;
            }
            case R.id.sort_price_desc: {
                HotelListActModel model = (HotelListActModel) getActModel();
                model.setSortType(2);
                model.httpHotelList(false);
                sortRoot.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.INVISIBLE);
                filterMorePager.setVisibility(View.INVISIBLE);
                sortItemRoot.setVisibility(View.INVISIBLE);
                sortFilterState = SortFilterState.None;
                updateTabbarButtons();
                updateSortButton();
                if(((HotelListActModel) getActModel()).isNearby()){
                    MobclickAgent.onEvent(this, isMapShowed ? "NEARBY-MAP-PRICE-SORTB" : "NEARBY-PRICE-SORTB");
                }else{
                    MobclickAgent.onEvent(this, isMapShowed ? "LIST-MAP-PRICE-SORTB" : "LIST-PRICE-SORTB");
                }
                break;
            }
            case R.id.sort_praise: {
                HotelListActModel model = (HotelListActModel) getActModel();
                model.setSortType(3);
                model.httpHotelList(false);
                sortRoot.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.INVISIBLE);
                filterMorePager.setVisibility(View.INVISIBLE);
                sortItemRoot.setVisibility(View.INVISIBLE);
                sortFilterState = SortFilterState.None;
                updateTabbarButtons();
                updateSortButton();
                if(((HotelListActModel) getActModel()).isNearby()){
                    MobclickAgent.onEvent(this, isMapShowed ? "NEARBY-MAP-COMMENT" : "NEARBY-COMMENT");
                }else{
                    MobclickAgent.onEvent(this, isMapShowed ? "LIST-MAP-COMMENT" : "LIST-COMMENT");
                }
                break;
            }
            case R.id.sort_none: {
                HotelListActModel model = (HotelListActModel) getActModel();
                model.setSortType(0);
                model.httpHotelList(false);
                sortRoot.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.INVISIBLE);
                filterMorePager.setVisibility(View.INVISIBLE);
                sortItemRoot.setVisibility(View.INVISIBLE);
                sortFilterState = SortFilterState.None;
                updateTabbarButtons();
                updateSortButton();
                // This event is counted only for nearby searches in list mode.
                if(((HotelListActModel) getActModel()).isNearby() && !isMapShowed){
                    MobclickAgent.onEvent(this, "NEARBY-REQUESTTIME");
                }
                break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Fades the list from opaque to transparent over 300 ms. The containers swap visibility when
     * the fade starts, so the map is visible from the first frame.
     */
    private void animShowMap() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                lists.setVisibility(View.INVISIBLE);
                maps.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // clearAnimation drops any fade still running, so a quick second toggle starts from a
        // clean state.
        lists.clearAnimation();
        lists.startAnimation(anim);
    }

    /**
     * Fades the list in over 300 ms. The map is hidden and the list marked visible only when the
     * fade ends.
     */
    private void animShowList() {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lists.setVisibility(View.VISIBLE);
                maps.setVisibility(View.INVISIBLE);
            }
        });
        lists.clearAnimation();
        lists.startAnimation(anim);
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        // Taps at or past the adapter count are ignored. For example, with 10 hotels, positions 0
        // to 9 open details and position 10 does nothing.
        if (listAdapter.getCount() > 0 && pos < listAdapter.getCount()) {
            Hotel hotel = listAdapter.getItem(pos);
            toHotelDetailActivity(hotel);
            // 友盟统计
            if(((HotelListActModel) getActModel()).isNearby()){
                MobclickAgent.onEvent(this, "NEARBY-DETAILBUTTON");
            }else{
                MobclickAgent.onEvent(this, "LIST-CLICKHOTEL");
            }
        }
    }

    /**
     * Called when a map marker is tapped; it opens the same detail screen as a list tap.
     */
    @Override
    public void onItemClicked(Hotel hotel) {
        toHotelDetailActivity(hotel);
        if(((HotelListActModel) getActModel()).isNearby()){
            MobclickAgent.onEvent(this, "NEARBY-MAP-DETAILBUTTON");
        }else{
            MobclickAgent.onEvent(this, "LIST-CLICKHOTEL");
        }
    }

    /**
     * Hands the chosen hotel to the detail screen through a model stored on the application under
     * HotelDetailActivity's class name. The model is created and stored on first use and reused
     * afterwards. It is filled with the list model and hotel before the activity starts, so it is
     * ready when the detail screen opens.
     */
    private void toHotelDetailActivity(Hotel hotel) {
        HotelListActModel model = (HotelListActModel) getActModel();
        HotelDetailActModel hdmodel = (HotelDetailActModel) app
                .getActModelWithActivityName(HotelDetailActivity.class.getName());
        if (hdmodel == null) {
            hdmodel = new HotelDetailActModel(app);
            app.putActModelWithActivityName(HotelDetailActivity.class.getName(),
                    hdmodel);
        }
        hdmodel.setHasHotelInfo(model, hotel);
        Intent intent = new Intent(this, HotelDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the map still pans and zooms normally
        // while the detector watches for a long press.
        mapViewGestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Android vibration pattern: wait 0 ms, vibrate 50 ms, pause 100 ms, vibrate 50 ms. The -1
        // means the pattern is not repeated.
        vib.vibrate(new long[] {
            0, 50, 100, 50
        }, -1);
        // The press position in pixels is converted to a map coordinate, and hotels around that
        // point are requested. If there is no projection or no point, nothing happens.
        Projection projection = mapView.getProjection();
        if (projection != null) {
            GeoPoint geo = projection.fromPixels((int) e.getX(),
                    (int) e.getY());
            if (geo != null) {
                HotelListActModel model = (HotelListActModel) getActModel();
                model.httpMapPointHotelList(geo);
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onUpdateHotels(ArrayList<Hotel> hotels) {
        // Markers are refreshed only in map mode. Switching to the map refreshes them at that
        // moment anyway.
        if (isMapShowed)
            updateMapItemizedOverla();
        updateNullTipState();
    }

    /**
     * List tip: shown only when there are no hotels and the list is on screen. Map tip: shown
     * whenever there are no hotels. Both are set through a handler post, like the other view
     * updates triggered by model callbacks.
     */
    private void updateNullTipState() {
        this.getHandler().post(new Runnable() {
            @Override
            public void run() {
                HotelListActModel model = (HotelListActModel) getActModel();
                findViewById(R.id.null_tip).setVisibility(
                        model.getShowHotels().size() <= 0 && !isMapShowed ? View.VISIBLE : View.GONE);
                findViewById(R.id.map_null_tip).setVisibility(
                        model.getShowHotels().size() <= 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Page 0 is the blank page and gets a transparent background, so the screen behind stays
     * visible as the filter content slides away. Page 1 gets a fixed background colour.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            filterMorePager.setBackgroundColor(Color.TRANSPARENT);
        } else {
            filterMorePager.setBackgroundColor(0xAA000000);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Acts only once scrolling has settled. Resting on page 0 means the user swiped the filter
        // page away, so its content is cleared and all panels close. Resting on page 1 does
        // nothing.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (filterMorePager.getCurrentItem() == 0) {
                filterMorePageAdapter.removeContentAllViews();
                // 关闭界面
                sortRoot.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.INVISIBLE);
                filterMorePager.setVisibility(View.INVISIBLE);
                sortItemRoot.setVisibility(View.INVISIBLE);
                sortFilterState = SortFilterState.None;
                updateTabbarButtons();
                updateSortButton();
            } else if (filterMorePager.getCurrentItem() == 1) {
            }
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Load-more runs only when results are already showing. It suppresses the loading dialog and
     * passes true to request further results.
     */
    @Override
    public void onLoadMore() {
        HotelListActModel model = (HotelListActModel) getActModel();
        if (model.getShowHotels().size() > 0) {
            canShowLoadMoreDialog = false;
            model.httpHotelList(true);
        }
    }

    /**
     * Pager adapter with two prebuilt pages that it reuses and never recreates: an empty
     * full-width layout at position 0 and the inflated filter content at position 1. Close and OK
     * go to the activity's onClick. The title's back button uses the listener passed in. Cancel is
     * handled here and resets the options while leaving the page open.
     */
    private static class ContentPagerAdapter extends PagerAdapter implements OnClickListener {
        private KxTitleView filterMoreTitleView;
        private Button filterMoreCancelButton;
        private Button filterMoreOKButton;
        private LinearLayout content;

        private LinearLayout leftView;
        private RelativeLayout contentView;
        private HotelListActModel model;

        public ContentPagerAdapter(HotelListActivity act, OnClickListener listener) {
            DisplayMetrics dm = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Both pages are exactly one screen wide, so each page fills the pager's width.
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(dm.widthPixels, LayoutParams.MATCH_PARENT);
            leftView = new LinearLayout(act);
            leftView.setLayoutParams(lp);
            leftView.setOrientation(LinearLayout.HORIZONTAL);
            contentView = (RelativeLayout) LayoutInflater.from(act).inflate(
                    R.layout.view_hotel_list_filter_more_items, null);
            ((Button) contentView.findViewById(R.id.filter_more_close)).setOnClickListener(act);
            ViewGroup.LayoutParams contentParams = new LinearLayout.LayoutParams(dm.widthPixels,
                    LayoutParams.MATCH_PARENT);
            contentView.setLayoutParams(contentParams);

            filterMoreTitleView = (KxTitleView) contentView.findViewById(R.id.tabbar_filter_more_title_view);
            filterMoreTitleView.setTitle("酒店筛选");
            filterMoreTitleView.setLeftButtonBackgroundResource(R.drawable.btn_hotel_back_menu);
            filterMoreTitleView.setLeftButtonOnClickListener(listener);
            filterMoreOKButton = (Button) contentView.findViewById(R.id.tabbar_filter_more_buttons_ok);
            filterMoreCancelButton = (Button) contentView.findViewById(R.id.tabbar_filter_more_buttons_cancel);
            filterMoreOKButton.setOnClickListener(act);
            // Cancel comes to this adapter's onClick, which rebuilds the content with the reset
            // flag rather than closing the page.
            filterMoreCancelButton.setOnClickListener(this);
            content = (LinearLayout) contentView.findViewById(R.id.tabbar_filter_more_content);
        }

        /**
         * Rebuilds the content from the model in a fixed order: the brand page if the model has
         * brands, the serving page if it has servings, then the district page for city searches or
         * the zoom page for nearby and map-point searches. For example, a nearby search with
         * brands but no servings shows the brand page followed by the zoom page.
         */
        public void updateContentViews(HotelListActModel model, boolean isReset) {
            // Stored so the cancel handler can rebuild with the same model later.
            this.model = model;
            content.removeAllViews();
            ArrayList<HotelBrand> brands = this.model.getBrands();
            if (brands.size() > 0) {
                HotelListFilterMorePageView filterMoreBrandPage = this.model
                        .getFilterMoreBrandPage(isReset);
                content.addView(filterMoreBrandPage);
            }
            ArrayList<HotelServing> servings = this.model.getServings();
            if (servings.size() > 0) {
                HotelListFilterMorePageView filterMoreServingPage = this.model
                        .getFilterMoreServingPage(isReset);
                content.addView(filterMoreServingPage);
            }
            HotelListFilterMorePageView filterMoreDistrictPage = this.model
                    .getFilterMoreDistrictPage(isReset);
            // Nearby and map-point searches get the zoom page in place of the district page.
            if (model.isNearby() || model.isMapPoint()) {
                content.removeView(filterMoreDistrictPage);
            } else {
                content.addView(filterMoreDistrictPage);
            }
            HotelListFilterMorePageView filterMoreZoomPage = this.model.getFilterMoreZoomPage(isReset);
            if (model.isNearby() || model.isMapPoint()) {
                content.addView(filterMoreZoomPage);
            } else {
                content.removeView(filterMoreZoomPage);
            }

            // Notifies the pager that the adapter's data has changed once the content has been
            // rebuilt.
            notifyDataSetChanged();
        }

        public void removeContentAllViews() {
            if (content != null) {
                content.removeAllViews();
            }
        }

        /**
         * Always two pages: the blank page and the filter content.
         */
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every position has an empty title.
            switch (position) {
                case 0:
                case 1:
                    return "";
            }
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup view = null;
            switch (position) {
                case 0:
                    view = leftView;
                    break;
                case 1:
                    view = contentView;
                    break;
            }
            // The prebuilt view itself serves as the page key, which isViewFromObject checks by
            // identity.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same prebuilt view that instantiateItem added for that position, so it
            // can be added again later.
            container.removeView(position == 0 ? leftView : contentView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onClick(View v) {
            // Cancel restores the default choices by rebuilding every page with the reset flag
            // set.
            if (v.getId() == R.id.tabbar_filter_more_buttons_cancel) {
                updateContentViews(model, true);
            }
        }
    }
}
