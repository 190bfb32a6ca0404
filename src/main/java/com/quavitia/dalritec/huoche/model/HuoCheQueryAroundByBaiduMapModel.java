/*
 * Runs nearby point-of-interest searches around one centre point through the Baidu map search API,
 * one keyword at a time, and collects the hits per keyword. A background AsyncTask sends each
 * search and then polls a shared flag until onGetPoiResult, the search callback, has filed that
 * keyword's results and set the flag again. Start, cancel, end and error events reach the caller's
 * QueryListener as Runnables posted to the caller's Handler. The result map is a single instance
 * that is cleared at the start of every query.
 */
package com.quavitia.dalritec.huoche.model;

import android.os.AsyncTask;
import android.os.Handler;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuoCheQueryAroundByBaiduMapModel implements MKSearchListener{
    /**
     * Passed as the radius argument of every poiSearchNearBy call.
     */
    private static final int SEARCHLISTENER_SCOPE = 5000;
    
    private BMapManager mBMapManager;
    private MKSearch mMKSearch;
    
    /**
     * Handshake between the background loop and onGetPoiResult: false while a search is in flight,
     * true once its callback has run.
     */
    private boolean mCanContinue;
    
    private List<String> mKeys;
    private GeoPoint mCenterPoint;
    /**
     * The keyword whose search is in flight; onGetPoiResult files results under it, which relies
     * on only one search being outstanding at a time.
     */
    private String mNowKey;
    private Handler mHandler;
    private QueryListener mQueryListener;
    private QueryTask mQueryTask;
    private Map<String,List<AroundResultInfo>> mResultInfos;
    
    /**
     * Registers this object as the MKSearch listener, so every search result arrives in the onGet*
     * methods below.
     */
    public HuoCheQueryAroundByBaiduMapModel(BMapManager bMapManager) {
        mBMapManager = bMapManager;
        mMKSearch = new MKSearch();
        mMKSearch.init(mBMapManager, this);
        mResultInfos = new HashMap<String,List<AroundResultInfo>>();
    }
    
    /**
     * A task that is still running is cancelled without interruption, and its loop stops at its
     * next isCancelled check, before the new task takes over the same fields and result map.
     */
    public void queryAroundByKeys(List<String> keys,GeoPoint centerPoint,Handler handler,QueryListener listener){
        if(mQueryTask != null){
            mQueryTask.cancel(false);
            mQueryTask = null;
        }
        mKeys = keys;
        mCenterPoint = centerPoint;
        mHandler = handler;
        mQueryListener = listener;
        mQueryTask = new QueryTask();
        mQueryTask.execute();
    }
    
    /**
     * Returns the live map, not a copy, so its contents change when a later query clears and
     * refills it.
     */
    public Map<String,List<AroundResultInfo>> getQueryResult(){
        return mResultInfos;
    }
    
    public interface QueryListener{
        public void onQueryStart();
        public void onQueryCanceled();
        public void onQueryEnd(Map<String,List<AroundResultInfo>> resultInfos);
        public void onQueryError(String error);
    }
    
    /**
     * Plain holder for the fields copied from one MKPoiInfo.
     */
    public static class AroundResultInfo{
        public String mName;
        public String mAddress;
        public String mCity;
        public String mPhoneNum;
        public String mPostCoe;
        public GeoPoint mPoint;
    }
    
    private class QueryTask extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            // Clearing here drops every entry from the previous query, including from any map a
            // caller got earlier.
            mResultInfos.clear();
            mCanContinue = true;
            for (int i = 0; !isCancelled() && i < mKeys.size(); i++) {
                mNowKey = mKeys.get(i);
                // Reset before the search is issued so that the wait below holds until this
                // keyword's callback sets it to true.
                mCanContinue = false;
                mMKSearch.poiSearchNearBy(mNowKey, mCenterPoint, SEARCHLISTENER_SCOPE);
                // Wait until onGetPoiResult reports the result for this key
                while(!mCanContinue){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // onPostExecute ignores this value and reports mResultInfos instead.
            return "OVER";
        }
        
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Each event is skipped when no handler or listener was given.
            if(mHandler != null && mQueryListener != null){
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        mQueryListener.onQueryStart();
                    }
                });
            }
        }
        
        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute once the task was cancelled, so a
            // cancelled query reports no end event.
            super.onCancelled();
            if(mHandler != null && mQueryListener != null){
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        mQueryListener.onQueryCanceled();
                    }
                });
            }
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(mHandler != null && mQueryListener != null){
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        mQueryListener.onQueryEnd(mResultInfos);
                    }
                });
            }
        }
    }

    /**
     * The listener methods other than onGetPoiResult have empty bodies, as this class only issues
     * nearby POI searches.
     */
    @Override
    public void onGetAddrResult(MKAddrInfo result, int error) {
        
    }

    @Override
    public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
        
    }

    @Override
    public void onGetPoiResult(MKPoiResult result, int type, final int iError) {
        // Anything but error code 0 with a non-null POI list goes to the error branch.
        if(iError == 0 && result != null && result.getAllPoi() != null){
            List<MKPoiInfo> pois = result.getAllPoi();
            List<AroundResultInfo> infos = new ArrayList<AroundResultInfo>();
            for (int i = 0; i < pois.size(); i++) {
                MKPoiInfo poiInfo = pois.get(i);
                AroundResultInfo info = new AroundResultInfo();
                info.mName = poiInfo.name;
                info.mAddress = poiInfo.address;
                info.mCity = poiInfo.city;
                info.mPhoneNum = poiInfo.phoneNum;
                info.mPostCoe = poiInfo.postCode;
                info.mPoint = poiInfo.pt;
                infos.add(info);
                // The same list is stored again on each pass, so an empty POI list leaves the
                // keyword with no entry at all; with keys ["a","b"] and no hits for "b", the map
                // ends up holding only "a".
                mResultInfos.put(mNowKey, infos);
            }
        }else if(mHandler != null && mQueryListener != null){
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    mQueryListener.onQueryError(String.valueOf(iError));
                }
            });
        }
        // Set on both paths, which releases the background loop to the next keyword.
        mCanContinue = true;
    }

    @Override
    public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
        
    }

    @Override
    public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
        
    }

    @Override
    public void onGetBusDetailResult(MKBusLineResult result, int error) {
        
    }

    @Override
    public void onGetPoiDetailSearchResult(int type, int error) {
        
    }

    @Override
    public void onGetRGCShareUrlResult(String url, int error) {
        
    }

    @Override
    public void onGetSuggestionResult(MKSuggestionResult result, int error) {
        
    }
}
