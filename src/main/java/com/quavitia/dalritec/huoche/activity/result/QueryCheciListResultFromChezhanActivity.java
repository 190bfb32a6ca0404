/*
 * An Android screen that lists the trains between a station and a stop passed in as intent extras,
 * on top of the list screen its base class provides. onCreate stores both extras, adds an ad view
 * if one is returned, marks the shared query object and starts the first query. query
 * re-authenticates first when mAuthModel reports the stored auth as stale; sendChezhanQuery then
 * packs station, stop, sort order and filter values into a ChezhanQueryParam for mQueryModel.
 * mQueryListener receives the outcome and either converts each returned Checi into a YupiaoCheci
 * for the list adapter or reacts to the error code.
 */
package com.quavitia.dalritec.huoche.activity.result;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.bean.Checi;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci;
import com.quavitia.dalritec.huoche.bean.client.AuthResult;
import com.quavitia.dalritec.huoche.bean.client.BaseQueryResult;
import com.quavitia.dalritec.huoche.bean.client.QueryChezhanResult;
import com.quavitia.dalritec.huoche.dialog.LoadErrorDialog;
import com.quavitia.dalritec.huoche.huoche.query.ChezhanQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.QueryListener;
import com.quavitia.dalritec.huoche.model.HuoCheAuthModel;
import com.quavitia.dalritec.huoche.showad.DownloadApp;
import com.quavitia.dalritec.huoche.showad.ShowAdTools;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class QueryCheciListResultFromChezhanActivity extends QueryCheciListBaseResultActivity {

    public static final String STATION_KEY = "station";
    public static final String STOP_KEY = "stop";

    private String mStation;
    private String mStop;

    /** 广告view */
    private View adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras are stored before super.onCreate runs, so they are already set for anything
        // the base class calls during its own onCreate.
        mStation = getIntent().getStringExtra(STATION_KEY);
        mStop = getIntent().getStringExtra(STOP_KEY);
        super.onCreate(savedInstanceState);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTvTitle.setLayoutParams(params);
        allView.findViewById(R.id.RelativeLayout_all).setVisibility(View.VISIBLE);

        mQueryModel.mTmpObject.setFromType(2);

        showAD(mStation);
        query(false);
    }

    /**
     * Passes the value 7 to ShowAdTools, plus the station when there is one; a returned view is
     * added to layout and shown with the divider line, while a null result hides the layout.
     */
    private void showAD(String mStation) {
        // 显示广告
        if (!Tools.isEmpty(mStation)) {
            adView = ShowAdTools.getView(QueryCheciListResultFromChezhanActivity.this,mApplication, 7, mStation);
        } else {
            adView = ShowAdTools.getView(QueryCheciListResultFromChezhanActivity.this,mApplication, 7);
        }
        if (adView != null) {
            layout.addView(adView);
            layout.setVisibility(View.VISIBLE);
            mLineView.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        DownloadApp.setDialogShowInCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the station query through the shared query model once the base class has finished
        // its own teardown.
        mQueryModel.stopQueryChezhan();
    }
    
    @Override
    protected void zhanzhanOffline() {
        
    }

    @Override
    protected void fancheng() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void sortAndSelect(View v) {
    }

    @Override
    protected void queryWeather() {
    }

    @Override
    protected void query(final boolean append) {
        
        // With a stale auth the query is sent only from onAuthEnd, so an auth error or cancel just
        // hides the loading toast and leaves the list as it was.
        if(mAuthModel.isAuthLonglongage()){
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
                    sendChezhanQuery(append);
                }

                @Override
                public void onAuthCanceled() {
                    mLoadToast.cancel();
                }
            });
        }else{
            sendChezhanQuery(append);
        }
    }

    private void sendChezhanQuery(boolean append) {
        // If the station or stop is empty or the filter is still null, nothing is sent and no
        // listener callback fires.
        if(!Tools.isEmpty(mStation)&&!Tools.isEmpty(mStop)&&mShikeFilter!=null){
            ChezhanQueryParam param = new ChezhanQueryParam(this);
            param.mAppend = append;
            
            param.mStation = mStation;
            param.mStop = mStop;
            // The date is always sent as 0 from this screen.
            param.mDate = 0;
            param.mOrder = mShikeSort.getType();
            
            // Departure time, arrival time, train type and seat type all come from the current
            // filter, so a changed filter takes effect on the next query.
            param.mDeparttime=mShikeFilter.getFachetime();
            param.mArrivetime = mShikeFilter.getDaodatime();
            param.mType = mShikeFilter.getChetype();
            param.mSeat = mShikeFilter.getSeatype();
            
            param.mHandler = mHandler;
            param.mQueryListener = mQueryListener;
            mQueryModel.queryChezhan(param);
        }
    }

    private QueryListener mQueryListener = new QueryListener() {

        @Override
        public void onQueryStart() {
            mLoadToast.show();
        }

        @Override
        public void onQueryError(String code) {
            mLoadToast.cancel();
            // The list is cleared on every error, before the code is examined.
            clearList();
            // Code "20000" drops the stored auths and repeats the query; append is false when the
            // adapter is empty and true otherwise, e.g. 3 items gives true.
            if("20000".equals(code)){
                Sp.clearAuths();
                query(mCheciListItemAdapter.getCount()==0 ? false : true);
            }else if("10001".equals(code)){
                if(mShikeFilter.hasFilter()){
                    Toast.makeText(mApplication, "没有符合条件的车次，请变更过滤条件", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(mApplication, "没有"+mStation+"的车次", Toast.LENGTH_LONG).show();
                }
                stopRefresh();
            }else if("10006".equals(code)){
                stopRefresh();
            }else{
                // Any other code opens a LoadErrorDialog whose runnable retries with the same
                // append rule as above.
                new LoadErrorDialog(QueryCheciListResultFromChezhanActivity.this, new Runnable() {
                    public void run() {
                        query(mCheciListItemAdapter.getCount() == 0 ? false : true);
                    }
                });
            }
        }

        @Override
        public void onQueryCanceled() {
            mLoadToast.cancel();
        }

        @Override
        public void onQueryEnd(BaseQueryResult result) {
            mLoadToast.cancel();
            if (result != null) {
                // The cast throws ClassCastException if the result is any other BaseQueryResult
                // subtype.
                QueryChezhanResult chezhanresult = (QueryChezhanResult) result;
                
                mAllCount = chezhanresult.getAllCount();
                mChetypes = chezhanresult.getChetypes();
                mSeatypes = chezhanresult.getSeatypes();
                
                List<Checi> checis = chezhanresult.getChecis();
                ArrayList<YupiaoCheci> ycs = new ArrayList<YupiaoCheci>();
                // Every returned Checi is copied into a new YupiaoCheci, and the whole converted
                // list is handed to setItems.
                for(Checi cc:checis){
                    YupiaoCheci yc = new YupiaoCheci();
                    yc.copyFromCheci(cc);
                    ycs.add(yc);
                }

                mCheciListItemAdapter.setItems(ycs);
                
                // The total count is shown between two string resources.
                mTvAllCount.setText(QueryCheciListResultFromChezhanActivity.this.getString(R.string.all_count_left)+mAllCount+QueryCheciListResultFromChezhanActivity.this.getString(R.string.all_count_right));
                int count = mCheciListItemAdapter.getCount();
                if (count < mAllCount) {
                    if (mLvResultList.getFooterViewsCount() <= 0) {
                    }
                } else {
                    if (mLvResultList.getFooterViewsCount() > 0) {
                    }
                    stopRefresh();
                }
                mLvResultList.setAdapter(mCheciListItemAdapter);
                // Scrolls to 15 rows before the end, e.g. 40 items selects position 25.
                mLvResultList.setSelection(count-15);
            }
        }

    };
    private void stopRefresh() {
    }

}
