/*
 * Shows Daishoudian points near a chosen position, both on a Baidu map and in a list. A location
 * fix from the Baidu location client, or a one-second long press on the map, sets mCenterByNearby
 * and starts a reverse geocode. The geocode callback redraws the center marker, moves the map
 * there and calls queryByNearby. That method authenticates first when needed and then sends a
 * location query. The query listener stores the result, and resumeNearbyMapView fills the list and
 * map markers from it. The first located center and its results are kept so the current-position
 * button can restore them, and queryIsAction decides whether late results are still applied.
 */
package com.quavitia.dalritec.huoche;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.quavitia.dalritec.huoche.activity.tab.CheciDetailActivity;
import com.quavitia.dalritec.huoche.adapter.DaishoudianListItemAdapter;
import com.quavitia.dalritec.huoche.bean.Daishoudian;
import com.quavitia.dalritec.huoche.bean.MapFlagOverlayItem;
import com.quavitia.dalritec.huoche.bean.client.AuthResult;
import com.quavitia.dalritec.huoche.bean.client.BaseQueryResult;
import com.quavitia.dalritec.huoche.bean.client.QueryDaishoudianDetailResult;
import com.quavitia.dalritec.huoche.bean.ditu.LocationOverlay;
import com.quavitia.dalritec.huoche.bean.ditu.MapFlagOverlay;
import com.quavitia.dalritec.huoche.dialog.CallDialog;
import com.quavitia.dalritec.huoche.dialog.LoadToast;
import com.quavitia.dalritec.huoche.huoche.query.DaishoudianForLocationQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.QueryListener;
import com.quavitia.dalritec.huoche.model.HuoCheAuthModel;
import com.quavitia.dalritec.huoche.model.HuoCheQueryModel;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Search state lives in instance fields used on the main thread; only the long-press timer fires
 * on its own thread, and it hands work back through mHandler.
 */
public class QueryDaishoudianActivity extends MapActivity {
    private static final String DEBUG_TAG = "QueryDaishoudianActivity"; 

    /**
     * Static handle set to the newest instance in onCreate; this class never clears it.
     */
    public static QueryDaishoudianActivity ME = null;
    private HuocheTheApplication mApplication;
    private HuoCheQueryModel mQueryModel;
    private HuoCheAuthModel mAuthModel;
    private BMapManager mBMapManager;
    
    private RelativeLayout mRlNearby, mRlResult,mRlResultList;
    private TextView mTvTitle;
    public static final String TITLE = "title";
    private ListView mLvResultList;
    private Handler mHandler;
    
    private LoadToast mLoadToast;
    
    private MapView mDaishoudianMap;
    private MyLocationOverlay mLocationOverlay = null;
    private MapController mMapController;
    public static final int ZOOM = 14;
    private MKSearch mMKSearch;
    /**
     * mCenterByNearby is the point the next nearby query searches around. mGeoPoingFirstLocation
     * holds the client's fix and is compared by reference in MyLocationListener to tell a located
     * center from a long-pressed one.
     */
    private GeoPoint mCenterByNearby, mGeoPoingFirstLocation;
    private String cityByNearby;
    
    /**
     * Stays true until the first query result arrives; that result becomes mItemsFirstLocation for
     * the current-position button.
     */
    private boolean isFirstLocation = true;
    private MKLocationManager mMKLocationManager;             
    private MapFlagOverlay mMapFlagOverlay;    
    private Drawable mMarker;
 // 长按事件监听
    private Vibrator mVibrator;
    /**
     * Non-null only while a pending long press can still fire; each ACTION_DOWN creates a fresh
     * timer.
     */
    private Timer mLongClickTimer;
    /**
     * Screen position of the last ACTION_DOWN, used as the origin of the move distance that
     * cancels a long press.
     */
    private int[] mMoveOldPoint;
    
 // 百度地图Android定位SDK
    private LocationClient mLocationClient;
    private MyLocationListener locationListener = new MyLocationListener();
    
    /**
     * mItemsByNearby is what the list and markers show; mItemsFirstLocation is the snapshot taken
     * from the first result.
     */
    private List<Daishoudian>  mItemsByNearby,mItemsFirstLocation;
    private QueryDaishoudianDetailResult  mDaishoudianresultByNearby;
    private DaishoudianListItemAdapter mDaishoudianListItemAdapter;
    
    private String  cityBySpecified;
    
    /**
     * True while the map is shown and the result list is hidden; the list button toggles it.
     */
    private boolean isMap = true;
    
    // 附近搜索
    private static final int INPUT_LIST_RESULT = 108869;
    /**
     * Request code INPUT_LIST_RESULT together with this tag selects the city reply handled in
     * onActivityResult.
     */
    private static final String RESULT_CITY_TAG = "city";
    
    private Button mBCity;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.huoche_daishoudian_activity);
        ME = this;
        mApplication = (HuocheTheApplication) getApplication();
        mQueryModel = mApplication.getQueryModelHuoChe();
        mAuthModel = mApplication.getAuthModel();
        mBMapManager = mApplication.getBMapManager();
        mHandler = new Handler();
        
        // Binds this map activity to the application's shared BMapManager before the MapView is
        // looked up below.
        super.initMapActivity(mBMapManager);
        
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // 震动
        mMoveOldPoint = new int[] { 0, 0 };
        mMarker = getResources().getDrawable(R.drawable.huoche_current_p_up);
        
        mRlNearby = (RelativeLayout) findViewById(R.id.RelativeLayoutNearby);
        mRlResult = (RelativeLayout) findViewById(R.id.RelativeLayoutResult);
        mTvTitle = (TextView) findViewById(R.id.TextViewTitle);
        // An empty or missing title later makes showIncheciDetail reveal the back and title views.
        mTvTitle.setText(getIntent().getStringExtra(TITLE));
        
        mRlResultList = (RelativeLayout) findViewById(R.id.RelativeLayoutResultList);
        // The list starts hidden because the map is shown first.
        mRlResultList.setVisibility(View.INVISIBLE);
        
        mLvResultList = (ListView)findViewById(R.id.ListViewResultList);
        mDaishoudianListItemAdapter = new DaishoudianListItemAdapter(mApplication);
        mLvResultList.setAdapter(mDaishoudianListItemAdapter);
        
        // Each row's call button reports back to callClickListener, which dials the row's phone
        // number.
        mDaishoudianListItemAdapter.setCallClickListener(callClickListener);
        
        mLoadToast = new LoadToast(this);
        
        // 加载百度地图框架
        mMKLocationManager = mBMapManager.getLocationManager();
        mMKSearch = new MKSearch();
        mMKSearch.init(mBMapManager, mMKSearchListener);
        
        //注册定位事件
        mMKLocationManager.enableProvider(1);
        // Both providers 1 and 0 are enabled here; provider 0 is turned off again after the first
        // non-null fix in MyLocationListener.
        mMKLocationManager.enableProvider(0);
        
        mDaishoudianMap = (MapView) findViewById(R.id.MapViewDaishoudianMap);
        
        // 设置显示级别
        mMapController = mDaishoudianMap.getController();   
        mMapController.setZoom(ZOOM);  
        // Touches are watched only to detect a long press; the listener does not consume them.
        mDaishoudianMap.setOnTouchListener(mapTouchListener);
        
        mLocationOverlay = new MyLocationOverlay(this, mDaishoudianMap);
        // This overlay is dropped whenever onGetAddrResult, refresh or the current-position button
        // clears all overlays.
        mDaishoudianMap.getOverlays().add(mLocationOverlay);
        
        mRlNearby.setVisibility(View.VISIBLE);
        // Until a location fix arrives, the nearby panel is visible and the result panel is
        // hidden.
        mRlResult.setVisibility(View.INVISIBLE);
        
        showIncheciDetail();    
        
        // The location client is started last, so every view and listener its callback touches
        // already exists.
        baiDuLocation();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stop in onPause, so the map engine only runs while the activity is in the
        // foreground.
        mBMapManager.start();
        mLoadToast.onResume();
        if (Tools.UMENG) {
            MobclickAgent.onResume(this);
        }
    }
    
    
    @Override
    public void onPause() {
        super.onPause();
        mBMapManager.stop();
        mLoadToast.onPause();
        if (Tools.UMENG) {
            MobclickAgent.onPause(this);
        }
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without passing it to the superclass; every other
        // key goes to super.onKeyDown.
        return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
    }

    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoadToast.cancel();
        // Stops both query kinds so no listener callback reaches this finished activity.
        mQueryModel.stopQueryDaishoudianForLocation();
        mQueryModel.stopQueryDaishoudianForCity();
        // The location client comes from the application, so this activity's listener is removed
        // and the client stopped here.
        mLocationClient.unRegisterLocationListener(locationListener);
        mLocationClient.stop();
    }
    
    
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    
    /**
     * 查询后设置地图点的信息
     * 
     * @param items
     */
    private void setMapPointAfterQuery(List<Daishoudian> items) {
        // The previous markers and their popup are removed first, so a null or empty list leaves
        // the map with no markers.
        if (mMapFlagOverlay != null) {
            mMapFlagOverlay.removePopView();
            mDaishoudianMap.getOverlays().remove(mMapFlagOverlay);
            mMapFlagOverlay = null;
        }
        if (items != null && items.size() > 0) {
            List<MapFlagOverlayItem> mfoItems = new ArrayList<MapFlagOverlayItem>();
            // Copies name, address, phone, extra text and coordinates of each point into one
            // marker item, in list order.
            for (int i = 0; i < items.size(); i++) {
                MapFlagOverlayItem mfoi = new MapFlagOverlayItem();
                Daishoudian dsd = items.get(i);
                mfoi.mName = dsd.mName;
                mfoi.mAddress = dsd.mAddress;
                mfoi.mPhone = dsd.mPhone;
                mfoi.mExt = dsd.mExt;
                mfoi.mLa = dsd.mLa;
                mfoi.mLo = dsd.mLo;
                mfoItems.add(mfoi);
            }
            
            mMapFlagOverlay = new MapFlagOverlay(mApplication, mDaishoudianMap, mMarker, mfoItems);
            mDaishoudianMap.getOverlays().add(mMapFlagOverlay);             
        }
    }

    
    
    private void setListAfterQuery(int allCount, List<Daishoudian> items) {
        // Null or empty input returns early and leaves the adapter contents untouched.
        if (items == null || items.size() <= 0)
            return;
        mDaishoudianListItemAdapter.setItems(items);        
    }
    
    
    
    // -----------------------常驻控件操作
    
    
    
    /**
     * 设置地图点
     * 
     * @param dla 纬度（度）
     * @param dlo 经度（度）
     * @param isgps 是否是gps坐标
     */
    protected void setPointToMap(double dla, double dlo, boolean isgps) {
        // Degrees become microdegree ints, truncated by the cast; 39.915 gives 39915000.
        int la = (int) (dla * 1E6);
        int lo = (int) (dlo * 1E6);
        setPointToMap(la, lo, isgps);
    }
    
    
    
    /**
     * 长按触摸后根据坐标请求地址信息
     * @param x 屏幕x坐标
     * @param y 屏幕y坐标
     */
    private void onLongClicked(final int x,final int y) {
        
        // The timer fires on its own thread, so the map work is posted to the main thread through
        // mHandler.
        mHandler.post(new Runnable() {
            
            public void run() {
                // All of the long-press work depends on a vibrator being present, not only the
                // vibration itself.
                if (mVibrator != null) {
                    mVibrator.vibrate(50);
                    // The pressed pixel becomes the new search center; the reverse geocode result
                    // then runs the nearby query around it.
                    mCenterByNearby = mDaishoudianMap.getProjection().fromPixels(
                            x,
                            y);
                    mMKSearch.reverseGeocode(mCenterByNearby);
                }
            }
        });
    }
    

    private void setPointToMap(int la, int lo, boolean isgps) {
        // The map only moves when both values are positive; zero or negative coordinates are
        // ignored.
        if (la > 0 && lo > 0) {
            // Converts from WGS84 when isgps is true, otherwise from GCJ, into Baidu coordinates,
            // then decodes the bundle into a GeoPoint.
            GeoPoint point = CoordinateConvert.bundleDecode(  
                    isgps ? CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(la, lo)) : CoordinateConvert.fromGcjToBaidu(new GeoPoint(la, lo)));
            mMapController.animateTo(point);    
        }
    }
    
    
    
    private void setPointToMap(GeoPoint point) {
        // A null point leaves the map where it is.
        if (point != null) {
            mMapController.animateTo(point);
        }
    }
    

    
    private View.OnTouchListener mapTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:   
                    final int x = (int) event.getX();   
                    final int y = (int) event.getY();   
                    mMoveOldPoint[0] = x;   
                    mMoveOldPoint[1] = y;   
                    // A press held for 1000 ms without being cancelled triggers onLongClicked at
                    // the down position, and then the timer discards itself.
                    mLongClickTimer = new Timer();
                    mLongClickTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            onLongClicked(x, y);
                            mLongClickTimer.cancel();
                            mLongClickTimer = null;
                        }

                    }, 1000);
                    break; 
                case MotionEvent.ACTION_MOVE:   
                    int tmpX = (int) event.getX();   
                    int tmpY = (int) event.getY();   
                    // 因为移动的距离   
                    int distance = Math.abs(tmpX - mMoveOldPoint[0])   
                            + Math.abs(tmpY - mMoveOldPoint[1]);   
                    // Uses the sum of horizontal and vertical movement. Moving 15 px right and 10
                    // px down gives 25 and cancels the press; 12 and 6 gives 18 and keeps it.
                    if (distance > 20 && mLongClickTimer != null) {   
                        // 移动距离大于20，取消长按事件   
                        mLongClickTimer.cancel();
                        mLongClickTimer = null;
                    }   
                    break;   
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:   
                case MotionEvent.ACTION_OUTSIDE:   
                    // Lifting or cancelling before the second passes drops the pending long press.
                    if (mLongClickTimer != null) {
                        mLongClickTimer.cancel();
                        mLongClickTimer = null;
                    }
                    break;   
            }   
            // Returns false so the MapView still receives every event and panning and zooming keep
            // working.
            return false; 
        }
    };
    
    
    
    
    // ---------------------百度和 custom类---------------------
    
    private MKSearchListener mMKSearchListener = new MKSearchListener() {

        @Override
        public void onGetAddrResult(MKAddrInfo res, int error) {

            // Clears every overlay, including the markers and mLocationOverlay, and then draws
            // only the center marker; the markers return when the query result arrives.
            mDaishoudianMap.getOverlays().clear();
            mDaishoudianMap.getOverlays().add(
                    new LocationOverlay(mApplication, mCenterByNearby));
            setPointToMap(mCenterByNearby);
            
            // A null result starts no query; the error code is never read.
            if ( null != res ) {
                if ( Tools.DEBUG ) Log.i("test", "location to dingwei city");
                List<MKPoiInfo>  l = res.poiList ;
                // Takes the city of the first POI. With no POIs the query still runs, using the
                // city kept from the location fix or an earlier lookup.
                if ( null != l && l.size() > 0 ){
                    cityByNearby = l.get(0).city;
                    queryByNearby(false);
                }
                else {
                queryByNearby(false);
                }
            }
            
            
        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

        }

        @Override
        public void onGetPoiResult(MKPoiResult res, int type, int error) {

        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

        }
        
        @Override
        public void onGetBusDetailResult(MKBusLineResult res, int error) {}

        @Override
        public void onGetPoiDetailSearchResult(int type, int error) {}

        @Override
        public void onGetRGCShareUrlResult(String url, int error) {}

        @Override
        public void onGetSuggestionResult(MKSuggestionResult res, int error) {
            
        }
    };   

    
    
    private QueryListener mQueryByNearbyListener = new QueryListener() {

        @Override
        public void onQueryStart() {
            // A query tip registered from CheciDetailActivity is shown alongside the loading
            // toast.
            mLoadToast.show();
            if ( null != mOnMapQueryTip){
                 mOnMapQueryTip.show();
            }
        }

        @Override
        public void onQueryError(String code) {
            mLoadToast.cancel();
            // The error toast appears only while queryIsAction is set, so errors after stopQuery
            // stay silent.
            if ( queryIsAction){
            Toast.makeText(mApplication, "附近2公里内没有代售点，请重新选择.", Toast.LENGTH_SHORT)
            .show();
            }
        }

        @Override
        public void onQueryCanceled() {
            mLoadToast.cancel();
            if ( null != mOnMapQueryTip){
                mOnMapQueryTip.cancel();
           }
        }

        @Override
        public void onQueryEnd(BaseQueryResult result) {
            mLoadToast.cancel();
            // Results, and the cancelling of the query tip, are only handled while queryIsAction
            // is set; after stopQuery both are skipped until the next queryByNearby.
            if ( queryIsAction ){
                if ( null != mOnMapQueryTip){
                    mOnMapQueryTip.cancel();
               }
            if (null != result) {
            // The location query's result carries both the point list and the total count that
            // resumeNearbyMapView reads.
            mDaishoudianresultByNearby = (QueryDaishoudianDetailResult) result;
            mItemsByNearby = mDaishoudianresultByNearby.getDaishoudians();
            // Only the first result after startup is kept as the snapshot for the current-position
            // button.
            if ( isFirstLocation ){
                mItemsFirstLocation = mItemsByNearby;
                isFirstLocation = false;
            }
            resumeNearbyMapView();
            }
            }
        }
    };
    
    
    private void queryByNearby(final boolean append) {
        // Re-arms result handling that stopQuery may have turned off.
        queryIsAction = true;
        // When mAuthModel.isAuthLonglongage() is true, authentication runs first and the query is
        // sent only from onAuthEnd; an auth error or cancel sends no query.
        if (mAuthModel.isAuthLonglongage()) {
            mAuthModel.auth(mHandler, new HuoCheAuthModel.AuthListener() {

                @Override
                public void onAuthStart() {
                    mLoadToast.show();
                }

                @Override
                public void onAuthError() {
                    mLoadToast.cancel();
                }

                @Override
                public void onAuthEnd(AuthResult result) {
                    mLoadToast.cancel();
                    qnearby(append);
                }

                @Override
                public void onAuthCanceled() {
                    mLoadToast.cancel();
                }
            });
        } else {
            qnearby(append);
        }
    }
    
    
    private void qnearby(final boolean append) {
        // Without a center nothing is sent, and no listener callback fires.
        if (mCenterByNearby != null) {
            DaishoudianForLocationQueryParam param = new DaishoudianForLocationQueryParam(this);
            param.mAppend = append;
            // Microdegrees go back to degrees for the request; 39915000 / 1E6 gives 39.915.
            param.mLa = mCenterByNearby.getLatitudeE6() / 1E6;
            param.mLo = mCenterByNearby.getLongitudeE6() / 1E6;
            param.mSend = "";
            // The city comes from the location fix or the reverse geocode and may still be null.
            param.mCity = cityByNearby;
            param.mHandler = mHandler;
            param.mQueryListener = mQueryByNearbyListener;
            mQueryModel.queryDaishoudianForLocation(param);
            if ( Tools.DEBUG ) Log.i("test", "cityByNerBBy = " + cityByNearby);
        }
    }
    
    
    private void resumeNearbyMapView() {
        
            // Loads the current results into the adapter before the count is read from it.
            mDaishoudianListItemAdapter.setItems(mItemsByNearby);
            int allCount = mDaishoudianresultByNearby.getAllCount();
            int count = mDaishoudianListItemAdapter.getCount();
            if (count < allCount) {
                if (mLvResultList.getFooterViewsCount() <= 0) {
                }
            } else {
                if (mLvResultList.getFooterViewsCount() > 0) {
                }
            }
            
            // Setting the adapter again resets the list, and the selection is then moved 15 rows
            // before the end; with 20 items it lands on row 5.
            mLvResultList.setAdapter(mDaishoudianListItemAdapter);
            mLvResultList.setSelection(count - 15);
            
            // Markers and list rows are both rebuilt from the same item list.
            setMapPointAfterQuery(mItemsByNearby);
            setListAfterQuery(allCount, mItemsByNearby);
            
        
    // An empty result shows the no-points toast even when no query error was reported.
    if (count <= 0) {
        
        Toast.makeText(mApplication, "附近2公里内没有代售点，请重新选择.", Toast.LENGTH_SHORT)
        .show();
               
    }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INPUT_LIST_RESULT:
                // Only a successful reply with data is read; a cancelled pick changes nothing.
                if (RESULT_OK == resultCode && null != data) {
                    String tag = data.getStringExtra("result_tag");
                    if (RESULT_CITY_TAG.equals(tag)) {
                        cityBySpecified = data.getStringExtra("result");
                        mBCity.setText(cityBySpecified);
                        // The chosen city is written to preferences as well as shown on the city
                        // button.
                        Sp.putDSDChengshi(cityBySpecified);
                        if ( Tools.DEBUG ) Log.i(DEBUG_TAG, "OnActivityResult City : " + cityBySpecified);
                    }
                }
                break;
        
            default:
                break;
        }
    }
    
    
    
    
    
    // ---------------------定制电话 监听---------------------
    
    
    private View.OnClickListener callClickListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            // The row position is read from the clicked view's tag and looked up in the adapter.
            int pos = (Integer)v.getTag();
            Daishoudian daishoudian = mDaishoudianListItemAdapter.getItem(pos);
            // The call dialog opens only for a point that has a non-empty phone number.
            if (daishoudian!= null && !Tools.isEmpty(daishoudian.mPhone)) {
                new CallDialog(QueryDaishoudianActivity.this,
                        R.string.call_daishoudian, daishoudian.mPhone);
            }
        }
    };
    
    
    
    // 附近的加载  
    
    
    public static CheciDetailActivity.OnMapQueryTip mOnMapQueryTip;
    /**
     * The field is static, so the tip set here is shared by every instance until it is replaced.
     */
    public static void setQueryTipInCheCiDetailsShow(CheciDetailActivity.OnMapQueryTip listener){
        mOnMapQueryTip = listener;
    }
    
    private void showIncheciDetail(){
        // A stored 0 means the tips have not been seen yet: they stay visible, and -1 is saved so
        // later openings hide them at once.
        if ( Sp.getMapShowInDetailTip() == 0 ){
        Sp.putMapShowInDetailTip(-1);
        }else {
        findViewById(R.id.Button_tip).setVisibility(View.GONE);
        findViewById(R.id.TextView_liebiao_tip).setVisibility(View.GONE);
        findViewById(R.id.TextView_current_position_tip).setVisibility(View.GONE);
        findViewById(R.id.TextView_shouzhi_tip).setVisibility(View.GONE);
        }
        
        // An empty title shows the back and title views, which are needed when no title was passed
        // in.
        if ( Tools.isEmpty(mTvTitle.getText().toString()) ){
            findViewById(R.id.TextView_back_in_checi_details).setVisibility(View.VISIBLE);
            findViewById(R.id.TextView_Title_in_checi_details).setVisibility(View.VISIBLE);
        }
        
        findViewById(R.id.TextView_back_in_checi_details).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        findViewById(R.id.Button_tip).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                findViewById(R.id.TextView_liebiao_tip).setVisibility(View.GONE);
                findViewById(R.id.TextView_current_position_tip).setVisibility(View.GONE);
                findViewById(R.id.TextView_shouzhi_tip).setVisibility(View.GONE);
               
            }
        });
        
        findViewById(R.id.TextView_liebiao).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each tap swaps between map and list, hides the current-position button in list
                // mode, and changes the toggle's icon.
                isMap = !isMap;
                if ( isMap ){
                    mRlResultList.setVisibility(View.GONE);
                    mDaishoudianMap.setVisibility(View.VISIBLE);
                    findViewById(R.id.TextView_liebiao).setBackgroundResource(R.drawable.huoche_map_liebiao);
                    findViewById(R.id.TextView_current_position).setVisibility(View.VISIBLE);
                }
                else {
                    mRlResultList.setVisibility(View.VISIBLE);
                    mDaishoudianMap.setVisibility(View.GONE);
                    findViewById(R.id.TextView_liebiao).setBackgroundResource(R.drawable.huoche_map_current_position_tip);
                    findViewById(R.id.TextView_current_position).setVisibility(View.GONE);
                }
            }
        });
        
        findViewById(R.id.TextView_current_position).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
              // Restores the first located center and its results, and does nothing while either
              // is null. Since the center is now that same object again, later location fixes can
              // move it once more.
              mCenterByNearby = mGeoPoingFirstLocation;
              mItemsByNearby = mItemsFirstLocation;
                
                if ( null != mCenterByNearby && null != mItemsByNearby){
                    mDaishoudianMap.getOverlays().clear();
                    mDaishoudianMap.getOverlays().add(
                            new LocationOverlay(mApplication, mCenterByNearby));
                    setPointToMap(mCenterByNearby);
                    resumeNearbyMapView();
                }
              
            }
        });
        
    }
    
    /**
     * Redraws the center marker, the markers and the list from stored results without sending a
     * new query.
     */
    public void refresh(){
        if (null != mCenterByNearby && null != mItemsByNearby){
            mDaishoudianMap.getOverlays().clear();
            mDaishoudianMap.getOverlays().add(
                    new LocationOverlay(mApplication, mCenterByNearby));
            setPointToMap(mCenterByNearby);
            resumeNearbyMapView();
        }
      
    }
    
    private class MyLocationListener implements BDLocationListener {
        
        public void onReceiveLocation(BDLocation location) {
            if ( Tools.DEBUG ) Log.i("test","定位成功");
            // Each non-null fix re-centers the map and starts a new reverse geocode unless a long
            // press chose the center.
            if (location != null) {
                // A center chosen by long press is kept until the current-position button restores
                // the located center.
                if (mCenterByNearby != null && mCenterByNearby != mGeoPoingFirstLocation) {
                    return;
                }
                mRlNearby.setVisibility(View.INVISIBLE);
                mRlResult.setVisibility(View.VISIBLE);
                // Degrees become microdegree ints, so 39.915 gives 39915000. The fix is already
                // bd09ll, so it goes straight to setPointToMap(GeoPoint) without conversion.
                mCenterByNearby = new GeoPoint( (int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6) );
                mGeoPoingFirstLocation = mCenterByNearby;
                
                // Provider 0, enabled in onCreate, is switched off once a fix has arrived.
                mMKLocationManager.disableProvider( 0 );
                cityByNearby = location.getCity();
                
                // The reverse geocode result, not this callback, is what starts the nearby query.
                mMKSearch.reverseGeocode(mCenterByNearby);
                
                if ( Tools.DEBUG ) Log.i("test", "location is dingwei");
                
                if ( Tools.DEBUG ) Log.i(DEBUG_TAG, "LocationListener : " + mCenterByNearby.toString().toString());
               if ( Tools.DEBUG ) Log.i("test", "新百度 city = " + location.getCity() + "地址：" + location.getAddrStr());
               setPointToMap(mCenterByNearby);
            } else if (mLocationClient != null && mLocationClient.isStarted()) {
                // A null fix while the client is running makes it ask again with GPS turned on.
                setLocationOption(true);
                mLocationClient.requestLocation();
            }
        }

        public void onReceivePoi(BDLocation poi) {
        }
    }
    
    
    private void baiDuLocation() {
        // The client is shared through the application, which is why onDestroy unregisters this
        // listener.
        mLocationClient = mApplication.getBaiDuLocationClient();
        mLocationClient.registerLocationListener( locationListener );    //注册监听函数
        // The first request runs without GPS; GPS is only switched on after a null fix.
        setLocationOption(false);
        mLocationClient.start();
    }

    
    private void setLocationOption(boolean isOpen){
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(isOpen);                  //是否打开GPS
        // bd09ll is Baidu's latitude and longitude format, which matches the map, so fixes are
        // used without conversion.
        option.setCoorType("bd09ll".toString());    //设置返回值的坐标类型。
        option.setAddrType("all".toString());       //设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
        option.setPriority(2);                      //设置定位优先级
        // The client keeps reporting at this interval. Each non-null fix re-centers the map and
        // runs the reverse geocode again, unless a long press chose the center.
        option.setScanSpan(800);                    //设置发起定位请求的间隔时间为800ms
        // The option object is rebuilt on every call, so each call replaces every setting at once.
        mLocationClient.setLocOption(option);
    }
    
    public void stopQuery(){
        // Cancels the running location query and clears queryIsAction, so results that still
        // arrive are ignored until queryByNearby runs again.
        mQueryModel.stopQueryDaishoudianForLocation();
        mLoadToast.cancel();
        queryIsAction = false;
    }
    
    /**
     * Set by queryByNearby and cleared by stopQuery; the query listener checks it before applying
     * results or showing the error toast.
     */
    private boolean queryIsAction = true;
    
}
