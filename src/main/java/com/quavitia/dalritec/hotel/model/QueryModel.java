/*
 * Runs the app's hotel-related server queries on background threads and reports their progress to
 * listeners. Each public query method starts a QueryTask in its own task slot, unless the task
 * already in that slot is still running. Each stop method cancels that slot's task and clears the
 * slot. A QueryTask first announces the start through the param's handler. In doInBackground it
 * picks the ClientModel call that matches the param's runtime type, then posts end, error or
 * cancel back through the same handler. Hotel, location and comment queries fetch results a page
 * at a time, and the pages gathered so far are kept in QueryModel fields so that later appending
 * queries can extend them.
 */
package com.quavitia.dalritec.hotel.model;

import android.os.AsyncTask;
import android.util.Log;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.client.BaseQueryResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelCommentResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelResult;
import com.quavitia.dalritec.hotel.bean.client.QueryHotelWithLocatinResult;
import com.quavitia.dalritec.hotel.bean.query.BaseQueryParam;
import com.quavitia.dalritec.hotel.bean.query.HotelCommentQueryParam;
import com.quavitia.dalritec.hotel.bean.query.HotelDetailQueryParam;
import com.quavitia.dalritec.hotel.bean.query.HotelQueryParam;
import com.quavitia.dalritec.hotel.bean.query.HotelQueryWithLocationParam;
import com.quavitia.dalritec.hotel.bean.query.QueryBrandsByCityParams;
import com.quavitia.dalritec.hotel.bean.query.QueryHotelCityParam;
import com.quavitia.dalritec.hotel.bean.query.QueryLandMarksByCityParams;
import com.quavitia.dalritec.hotel.bean.query.QuerySuggestParam;
import com.quavitia.dalritec.hotel.util.Tools;

/**
 * Keeps one task field per query kind. Different kinds can run at the same time, but a second
 * request of the same kind is ignored until the first one finishes or is stopped.
 */
public class QueryModel {

    private static final String DEBUG_TAG = "QueryModel";

    /**
     * Page size sent as mLength for paged queries. It is also the divisor that turns the number of
     * items already loaded into the page index mOffset; for example, 45 loaded hotels give offset
     * 3.
     */
    public static final int PAGE_COUNT = 15;

    /**
     * Taken from the application in the constructor; its methods perform the actual requests
     * inside doInBackground on a background thread.
     */
    private ClientModel mClientModel;

    private QueryTask mQueryHotelWithLocatinTask;
    /**
     * Location results gathered over all appending queries so far; background tasks write it, and
     * a non-appending location query resets it to null.
     */
    private QueryHotelWithLocatinResult mQueryHotelWithLocatinResult;

    private QueryTask mQueryHotelTask;
    /**
     * Accumulated plain-hotel pages; shared by every hotel task, since each new QueryTask reads
     * and extends this field rather than keeping its own copy.
     */
    private QueryHotelResult mQueryHotelResult;

    private QueryTask mQueryHotelDetailTask;
    private QueryTask mQueryHotelCommentTask;
    /**
     * Accumulated comment pages, reset and extended in the same way as the hotel pages.
     */
    private QueryHotelCommentResult mQueryHotelCommentResult;

    private QueryTask mQuerySuggestByCitykeyTask;

    private QueryTask mQueryHotelCityTask;

    private QueryTask mQueryLandMarksByCityTask;

    private QueryTask mQueryBrandsByCityTask;

    private boolean TRANSFER_FLAG = false;
    
    /**
     * Page offset used by the most recent plain hotel or location query, returned by
     * getRequestTimes; comment queries leave it unchanged.
     */
    private int mTimes = 0;

    public QueryModel(TheApplication application) {
        mClientModel = application.getClientModel();
    }

    /**
     * If the previous location query is still running, the call is dropped without notice and this
     * param is never used. The guard works because AsyncTask runs onPreExecute synchronously
     * inside execute on the calling thread, so mIsRunning is already true when execute returns.
     */
    public void queryHotelWithLocation(final HotelQueryWithLocationParam pwm_param) {
        if (mQueryHotelWithLocatinTask == null || !mQueryHotelWithLocatinTask.isRunning()) {
            mQueryHotelWithLocatinTask = new QueryTask(pwm_param);
            mQueryHotelWithLocatinTask.execute();

            if (Tools.DEBUG) {
                Log.i(DEBUG_TAG, "QueryHotelWithLocatin Start !");
            }
        }
    }

    /**
     * Same guard as queryHotelWithLocation: an appending call made while a page is still loading
     * is ignored, not queued.
     */
    public void queryHotel(final HotelQueryParam param) {
        if (mQueryHotelTask == null || !mQueryHotelTask.isRunning()) {
            mQueryHotelTask = new QueryTask(param);
            mQueryHotelTask.execute();

            if (Tools.DEBUG) {
                Log.i(DEBUG_TAG, "QueryHotel Start !");
            }
        }
    }

    public void queryHotelDetail(final HotelDetailQueryParam param) {
        if (mQueryHotelDetailTask == null || !mQueryHotelDetailTask.isRunning()) {
            mQueryHotelDetailTask = new QueryTask(param);
            mQueryHotelDetailTask.execute();

            if (Tools.DEBUG) {
                Log.i(DEBUG_TAG, "QueryHotelDetail Start !");
            }
        }
    }

    public void querySuggestDetail(final QuerySuggestParam param) {
        if (mQuerySuggestByCitykeyTask == null || !mQuerySuggestByCitykeyTask.isRunning()) {
            mQuerySuggestByCitykeyTask = new QueryTask(param);
            mQuerySuggestByCitykeyTask.execute();
        }
    }

    public void queryHotelCity(final QueryHotelCityParam param) {
        if (mQueryHotelCityTask == null || !mQueryHotelCityTask.isRunning()) {
            mQueryHotelCityTask = new QueryTask(param);
            mQueryHotelCityTask.execute();
        }
    }

    public void queryHotelComment(final HotelCommentQueryParam param) {
        if (mQueryHotelCommentTask == null || !mQueryHotelCommentTask.isRunning()) {
            mQueryHotelCommentTask = new QueryTask(param);
            mQueryHotelCommentTask.execute();

            if (Tools.DEBUG) {
                Log.i(DEBUG_TAG, "QueryHotelComment Start !");
            }
        }
    }

    public void queryLandmarkByCity(final QueryLandMarksByCityParams landmarks_param) {
        if (mQueryLandMarksByCityTask == null || !mQueryLandMarksByCityTask.isRunning()) {
            mQueryLandMarksByCityTask = new QueryTask(landmarks_param);
            mQueryLandMarksByCityTask.execute();
        }
    }

    /**
     * cancel(false) lets a doInBackground that is already running finish. AsyncTask then calls
     * onCancelled instead of onPostExecute, so the listener gets onQueryCanceled and no result.
     * Clearing the field lets the next query of this kind start at once, without waiting for the
     * old task.
     */
    public void stopQueryLandmarkByCity() {
        if (mQueryLandMarksByCityTask != null) {
            mQueryLandMarksByCityTask.cancel(false);
            mQueryLandMarksByCityTask = null;
        }
    }

    public void queyrBrandsList(final QueryBrandsByCityParams query_params) {
        if (mQueryBrandsByCityTask == null || !mQueryBrandsByCityTask.isRunning()) {
            mQueryBrandsByCityTask = new QueryTask(query_params);
            mQueryBrandsByCityTask.execute();
        }
    }

    public void stopQueryBrandsList() {
        if (mQueryBrandsByCityTask != null) {
            mQueryBrandsByCityTask.cancel(false);
            mQueryBrandsByCityTask = null;
        }
    }

    public void stopQueryHotelCity() {
        if (mQueryHotelCityTask != null) {
            mQueryHotelCityTask.cancel(false);
            mQueryHotelCityTask = null;
        }
    }

    /**
     * Cancelling does not roll back mQueryHotelResult; a background pass that is still in progress
     * can go on writing it.
     */
    public void stopQueryHotel() {
        if (mQueryHotelTask != null) {
            mQueryHotelTask.cancel(false);
            mQueryHotelTask = null;
        }
    }

    public void stopQuerySuggest() {
        if (mQuerySuggestByCitykeyTask != null) {
            mQuerySuggestByCitykeyTask.cancel(false);
            mQuerySuggestByCitykeyTask = null;
        }
    }

    public void stopQueryWithLocation() {
        if (mQueryHotelWithLocatinTask != null) {
            mQueryHotelWithLocatinTask.cancel(false);
            mQueryHotelWithLocatinTask = null;
        }
    }

    public void stopQueryHotelDetail() {
        if (mQueryHotelDetailTask != null) {
            mQueryHotelDetailTask.cancel(false);
            mQueryHotelDetailTask = null;
        }
    }

    public void stopQueryHotelComment() {
        if (mQueryHotelCommentTask != null) {
            mQueryHotelCommentTask.cancel(false);
            mQueryHotelCommentTask = null;
        }
    }
    
    /**
     * Returns the page index of the latest hotel or location request, which is 0 for a first page,
     * i.e. how many full pages were already loaded before that request.
     */
    public int getRequestTimes() {
        return mTimes;
    }

    /**
     * One task class serves every query kind: the param it holds selects the request and also
     * carries the listener and handler used for callbacks. An AsyncTask instance can execute only
     * once, which is why each start method builds a new task.
     */
    private class QueryTask extends AsyncTask<String, String, BaseQueryResult> {
        private BaseQueryParam mQueryParam;

        /**
         * Written only in the main-thread callbacks onPreExecute, onCancelled and onPostExecute;
         * the start methods read it through isRunning to decide whether a new task may begin.
         */
        private boolean mIsRunning;

        /**
         * mIsRunning starts false, so a task that was built but never executed does not block a
         * new start.
         */
        public QueryTask(BaseQueryParam pwm_param) {
            mQueryParam = pwm_param;
            mIsRunning = false;
        }

        /**
         * @return the mIsRunning
         */
        public boolean isRunning() {
            return mIsRunning;
        }

        @Override
        protected BaseQueryResult doInBackground(String... arg0) {
            // Stays null when the param is null, when the param's type matches no branch, or when
            // a request throws; onPostExecute then posts onQueryEnd(null).
            BaseQueryResult pwm_result = null;

            if (mQueryParam != null) {
                try {
                    if (mQueryParam instanceof HotelQueryParam) {
                        // TRANSFER_FLAG belongs to QueryModel, not to the task, so every task's
                        // doInBackground overwrites it. Only the plain hotel query sets it to
                        // true, and onPostExecute checks the task's own param type instead of
                        // reading it.
                        TRANSFER_FLAG = true;

                        HotelQueryParam param = (HotelQueryParam) mQueryParam;
                        // A non-appending query clears the cache first, so the offset below
                        // becomes 0 and the fresh result replaces everything.
                        if (!param.mAppend) {
                            mQueryHotelResult = null;
                        }

                        // page index derived from the number of hotels already loaded
                        int offset = 0;
                        if (mQueryHotelResult != null) {
                            // Integer division: with 30 hotels loaded the next request asks for
                            // offset 2, and with 31 it still asks for 2, because the remainder is
                            // dropped.
                            offset = mQueryHotelResult.getHotels().size() / PAGE_COUNT;
                        }

                        // The computed offset and length are written into the caller's own param
                        // object, so that object holds them after the task has run.
                        param.mOffset = offset;
                        param.mLength = PAGE_COUNT;
                        
                        mTimes = offset;

                        QueryHotelResult result = mClientModel.queryHotel(param);
                        // Appending merges the new page into the cached result, or makes the page
                        // the cache if there was none. pwm_result is therefore the whole
                        // accumulated result, not just the new page.
                        if (param.mAppend) {
                            if (mQueryHotelResult == null) {
                                mQueryHotelResult = result;
                            } else {
                                mQueryHotelResult.addAllFromResult(result);
                            }
                        } else {
                            mQueryHotelResult = result;
                        }

                        pwm_result = mQueryHotelResult;
                    } else if (mQueryParam instanceof HotelQueryWithLocationParam) {
                        TRANSFER_FLAG = false;

                        HotelQueryWithLocationParam param = (HotelQueryWithLocationParam) mQueryParam;
                        if (!param.mAppend) {
                            mQueryHotelWithLocatinResult = null;
                        }

                        // Same paging scheme as the hotel branch, counted by the size of
                        // getHotelList.
                        int offset = 0;
                        if (mQueryHotelWithLocatinResult != null) {
                            offset = mQueryHotelWithLocatinResult.getHotelList().size() / PAGE_COUNT;
                        }

                        param.mOffset = offset;
                        param.mLength = PAGE_COUNT;
                        
                        mTimes = offset;

                        QueryHotelWithLocatinResult result = mClientModel.queryHotelWithLocation(param);
                        if (param.mAppend) {
                            if (mQueryHotelWithLocatinResult == null) {
                                mQueryHotelWithLocatinResult = result;
                            } else {
                                mQueryHotelWithLocatinResult.addAllFromWithLocationResult(result);
                            }
                        } else {
                            mQueryHotelWithLocatinResult = result;
                        }

                        pwm_result = mQueryHotelWithLocatinResult;
                    } else if (mQueryParam instanceof HotelDetailQueryParam) {
                        TRANSFER_FLAG = false;

                        HotelDetailQueryParam hotel_param = (HotelDetailQueryParam) mQueryParam;
                        pwm_result = mClientModel.queryHotelDetail(hotel_param);
                    } else if (mQueryParam instanceof HotelCommentQueryParam) {
                        TRANSFER_FLAG = false;

                        HotelCommentQueryParam param = (HotelCommentQueryParam) mQueryParam;
                        if (!param.mAppend) {
                            mQueryHotelCommentResult = null;
                        }

                        // Paged like the hotel branch, counted by the size of getMineCommentList,
                        // but this branch does not update mTimes.
                        int offset = 0;
                        if (mQueryHotelCommentResult != null) {
                            offset = mQueryHotelCommentResult.getMineCommentList().size() / PAGE_COUNT;
                        }

                        param.mOffset = offset;
                        param.mLength = PAGE_COUNT;

                        QueryHotelCommentResult result = mClientModel.queryHotelComment(param);
                        if (param.mAppend) {
                            if (mQueryHotelCommentResult == null) {
                                mQueryHotelCommentResult = result;
                            } else {
                                mQueryHotelCommentResult.addAllFromResult(result);
                            }
                        } else {
                            mQueryHotelCommentResult = result;
                        }

                        pwm_result = mQueryHotelCommentResult;
                    } else if (mQueryParam instanceof QueryBrandsByCityParams) {
                        TRANSFER_FLAG = false;

                        QueryBrandsByCityParams params = (QueryBrandsByCityParams) mQueryParam;
                        pwm_result = mClientModel.queryBrandsByCity(params);
                    } else if (mQueryParam instanceof QuerySuggestParam) {
                        TRANSFER_FLAG = false;

                        QuerySuggestParam params = (QuerySuggestParam) mQueryParam;
                        pwm_result = mClientModel.getSuggestResutl(params);
                    } else if (mQueryParam instanceof QueryHotelCityParam) {
                        TRANSFER_FLAG = false;

                        QueryHotelCityParam params = (QueryHotelCityParam) mQueryParam;
                        pwm_result = mClientModel.queryCityHotel(params);
                    }
                } catch (Exception ex) {
                    // Any exception, including one from a ClientModel call, ends here. The
                    // listener is sent onQueryError with an empty code, and pwm_result stays null,
                    // so onPostExecute later posts onQueryEnd(null) as well.
                    ex.printStackTrace();
                    if (mQueryParam.mQueryListener != null && mQueryParam.mHandler != null) {
                        mQueryParam.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mQueryParam.mQueryListener.onQueryError("");
                            }
                        });
                    }
                }
            }
            return pwm_result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set here rather than in the constructor, so that isRunning turns true only once
            // execute has been called.
            mIsRunning = true;

            // Every listener callback is posted to the param's handler, and only when both the
            // listener and the handler are set; if either is missing, the task runs silently.
            if (mQueryParam != null && mQueryParam.mQueryListener != null && mQueryParam.mHandler != null) {
                mQueryParam.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mQueryParam.mQueryListener.onQueryStart();
                    }
                });
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Clears the running flag; if a stop method has already nulled this task's field, the
            // start methods will never look at this task again.
            mIsRunning = false;

            if (mQueryParam != null && mQueryParam.mQueryListener != null && mQueryParam.mHandler != null) {
                mQueryParam.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mQueryParam.mQueryListener.onQueryCanceled();
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(final BaseQueryResult result) {
            super.onPostExecute(result);

            // Cleared before dispatch, so by the time the posted listener call runs, another query
            // of the same kind can be started.
            mIsRunning = false;
            if (mQueryParam != null && mQueryParam.mQueryListener != null && mQueryParam.mHandler != null) {
                if(result != null){
                    // A result counts as success if requestIs10000() holds, or if requestIs10001()
                    // holds for a plain hotel query. Anything else is handed to onQueryError
                    // with the result's API code.
                    if (result.requestIs10000() || (mQueryParam instanceof HotelQueryParam && result.requestIs10001())) {
                        mQueryParam.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mQueryParam.mQueryListener.onQueryEnd(result);
                            }
                        });
                    } else {
                        mQueryParam.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mQueryParam.mQueryListener.onQueryError(result.getApiCode());
                            }
                        });
                    }
                }else {
                    // A null result, from an exception or from a param type that no branch
                    // handles, is reported as onQueryEnd(null), so listeners must accept a null
                    // result.
                    mQueryParam.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mQueryParam.mQueryListener.onQueryEnd(result);
                        }
                    });
                }
            }
        }
    }
}
