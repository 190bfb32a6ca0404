/*
 * Starts remote queries on background AsyncTasks and keeps one task field per query kind, so a
 * second request of a kind is dropped while the first is still running. Each QueryTask picks its
 * client-model call from the runtime type of its query param. For four paged kinds it also sets
 * the param's offset and length and merges each page into a result kept on this model. Callbacks
 * reach the param's listener only through the param's handler: start, then either cancel or
 * end/error, chosen by the result's API code. Stop methods cancel a slot and clear it, and the
 * static stop flag silences end callbacks until the next task starts.
 */
package com.quavitia.dalritec.huoche.model;

import android.os.AsyncTask;
import android.util.Log;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.bean.TmpObject;
import com.quavitia.dalritec.huoche.bean.client.BaseQueryResult;
import com.quavitia.dalritec.huoche.bean.client.QueryChezhanResult;
import com.quavitia.dalritec.huoche.bean.client.QueryDaishoudianDetailResult;
import com.quavitia.dalritec.huoche.bean.client.QueryZhanzhanResult;
import com.quavitia.dalritec.huoche.huoche.query.AppLogQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.AuthCodeImageQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.BaseQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.CheciQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.ChezhanQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.CityLitUpdateQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.DaishoudianForCityQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.DaishoudianForLocationQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.HangbanInqushiQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.OffLineQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.QueryADListInfoParam;
import com.quavitia.dalritec.huoche.huoche.query.WeatherQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.YiQiWanAdQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.YuShouQiDayQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.YupiaoQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.YupiaoZhanzhanQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.ZhanzhanDetailQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.ZhanzhanQueryParam;
import com.quavitia.dalritec.huoche.util.Tools;

public class HuoCheQueryModel {
	private static final String DEBUG_TAG = "QueryModel";
	/**
	 * Page length for the Chezhan and both Daishoudian paged queries; the Zhanzhan query uses a
	 * fixed 200 instead. The offset sent is a page index, not an item index: 30 stored entries /
	 * 15 = offset 2.
	 */
	public static final int PAGE_COUNT = 15;
	/**
	 * Shared by every instance and every task. When true at onPostExecute, no end or error
	 * callback is posted. Every onPreExecute resets it to false, so it only silences tasks that
	 * finish before some other task starts.
	 */
	public static boolean stop = false;
	/**
	 * Does the actual blocking request and is called only from doInBackground, off the UI thread.
	 */
	private HuoCheClientModel mClientModel;

	/**
	 * Accumulated pages for the paged kinds. They outlive each task, are written from
	 * doInBackground, and are handed to the listener as the result object itself, so an appended
	 * page grows the very object the listener received earlier.
	 */
	private QueryZhanzhanResult mQueryZhanzhanResult;
	private QueryChezhanResult mQueryChezhanResult;
	private QueryDaishoudianDetailResult mQueryDaishoudianDetailForLocationResult;
	private QueryDaishoudianDetailResult mQueryDaishoudianDetailForCityResult;

	/**
	 * One slot per query kind. A query method replaces its slot only when the slot is null or its
	 * task reports not running. A repeat call during a running request is ignored, and that call's
	 * listener gets no callback at all.
	 */
	private QueryTask mQueryZhanzhanTask;
	private QueryTask mQueryCheciTask;
	private QueryTask mQueryHangbanTask;
	private QueryTask mQueryYupiaoDetailTask;
	private QueryTask mQueryYupiaoZhanzhanTask;
	private QueryTask mQueryZhengWanMessageTask;
	private QueryTask mQueryYuShouQiTask;
	private QueryTask mQueryHuoCheZiXunTask;
	private QueryTask mQueryHuoCheZiXunDetailsTask;
	private QueryTask mQueryYiQiWanAdTask;
	private QueryTask mQueryTongJITask;
	private QueryTask mQueryADListTask;
	private QueryTask mQueryChezhanTask;
	private QueryTask mQueryWeatherTask;
	private QueryTask mQueryYuShouQiDayTask;
	private QueryTask mQueryZhanzhanDetailTask;
	private QueryTask mQueryAuthCodeImageTask;
	private QueryTask mQueryOffLineTask;//获取离线更新包
	private QueryTask mQueryCityListUpdateTask;
	private QueryTask mQueryHangbanInqushiTask;
	private QueryTask mQueryDaishoudianForLocationTask;
	private QueryTask mQueryDaishoudianForCityTask;

	public TmpObject mTmpObject;

	/**
	 * Every task routes its network call through the client model, which is taken from the
	 * application once, here.
	 */
	public HuoCheQueryModel(HuocheTheApplication app) {
		mTmpObject = new TmpObject();
		mClientModel = app.getClientModelHuoChe();
	}


	/**
	 * Same shape as every query method. execute() runs onPreExecute synchronously on the calling
	 * thread, so mIsRunning is already true when execute() returns and an immediate second call is
	 * dropped. AsyncTask expects execute() to be called from the UI thread.
	 */
	public void queryZhanzhanDetail(ZhanzhanDetailQueryParam queryParam) {
		if(mQueryZhanzhanDetailTask == null || !mQueryZhanzhanDetailTask.isRunning()
				) {
			mQueryZhanzhanDetailTask = new QueryTask(queryParam);
			mQueryZhanzhanDetailTask.execute();
			if(Tools.DEBUG) {
				Log.i(DEBUG_TAG, "QueryZhanzhanDetailTask Start !");
			}
		}
	}
	public void stopQueryZhanzhanDetail() {
		if(mQueryZhanzhanDetailTask != null) {
			// cancel(false) does not interrupt the background call, which runs to its end.
			// onCancelled then fires instead of onPostExecute, so the listener gets
			// onQueryCanceled and no result. Nulling the slot lets the next query of this kind be
			// queued, but execute() runs the tasks one at a time, so it starts only when this
			// request ends (up to its timeout).
			mQueryZhanzhanDetailTask.cancel(false);
			mQueryZhanzhanDetailTask = null;
		}
	}

	/**
	 * Set mAppend on the param to fetch the next page; with mAppend false the stored pages are
	 * discarded and page 0 is fetched. The task overwrites the param's mOffset and mLength, so
	 * values the caller set there have no effect.
	 */
	public void queryZhanzhan(ZhanzhanQueryParam queryParam) {
		if(mQueryZhanzhanTask == null || !mQueryZhanzhanTask.isRunning()
				) {
			mQueryZhanzhanTask = new QueryTask(queryParam);
			mQueryZhanzhanTask.execute();
			if(Tools.DEBUG) {
				Log.i(DEBUG_TAG, "QueryZhanzhanTask Start !");
			}
		}
	}
	/**
	 * Same guard as the other query methods, only without the debug log.
	 */
	public void queryADListInfo(QueryADListInfoParam queryParam) {
		if(mQueryADListTask == null || !mQueryADListTask.isRunning()
				) {
			mQueryADListTask = new QueryTask(queryParam);
			mQueryADListTask.execute();

		}
	}
	public void stopQueryADListInfo() {
		if(mQueryADListTask != null) {
			mQueryADListTask.cancel(false);
			mQueryADListTask = null;
		}
	}
	public void queryCheci(CheciQueryParam queryParam) {
		if(mQueryCheciTask == null || !mQueryCheciTask.isRunning()
				) {
			mQueryCheciTask = new QueryTask(queryParam);
			mQueryCheciTask.execute();
			if(Tools.DEBUG) {
				Log.i(DEBUG_TAG, "QueryCheciTask Start !");
			}
		}
	}
	public void queryChezhan(ChezhanQueryParam queryParam) {
		if(mQueryChezhanTask == null || !mQueryChezhanTask.isRunning()
				) {
			mQueryChezhanTask = new QueryTask(queryParam);
			mQueryChezhanTask.execute();
			if(Tools.DEBUG) {
				Log.i(DEBUG_TAG, "QueryChezhanTask Start !");
			}
		}
	}
	/**
	 * Location and city results accumulate in separate fields, so paging or resetting one leaves
	 * the other's pages intact.
	 */
	public void queryDaishoudianForLocation(DaishoudianForLocationQueryParam queryParam) {
		if(mQueryDaishoudianForLocationTask == null || !mQueryDaishoudianForLocationTask.isRunning()
				) {
			mQueryDaishoudianForLocationTask = new QueryTask(queryParam);
			mQueryDaishoudianForLocationTask.execute();
			if(Tools.DEBUG) {
				Log.i(DEBUG_TAG, "QueryDaishoudianForLocationTask Start !");
			}
		}
	}
	public void queryDaishoudianForCity(DaishoudianForCityQueryParam queryParam) {
		if(mQueryDaishoudianForCityTask == null || !mQueryDaishoudianForCityTask.isRunning()
				) {
			mQueryDaishoudianForCityTask = new QueryTask(queryParam);
			mQueryDaishoudianForCityTask.execute();
			if(Tools.DEBUG) {
				Log.i(DEBUG_TAG, "QueryDaishoudianForCityTask Start !");
			}
		}
	}
	public void queryYupiaoDetail(YupiaoQueryParam queryParam) {
		if(mQueryYupiaoDetailTask == null || !mQueryYupiaoDetailTask.isRunning()
				) {
			mQueryYupiaoDetailTask = new QueryTask(queryParam);
			mQueryYupiaoDetailTask.execute();
			if(Tools.DEBUG) {
				Log.i(DEBUG_TAG, "QueryYupiaoDetailTask Start !");
			}
		}
	}

	public void queryHangbanInqushi(HangbanInqushiQueryParam queryParam) {
		if(mQueryHangbanTask == null || !mQueryHangbanTask.isRunning()
				) {
			mQueryHangbanInqushiTask = new QueryTask(queryParam);
			mQueryHangbanInqushiTask.execute();
			if(Tools.DEBUG) {
				Log.i(DEBUG_TAG, "QueryHangbanInqushiTask Start !");
			}
		}
	}

	public void queryYupiaoZhanzhan(YupiaoZhanzhanQueryParam queryParam) {
		if(mQueryYupiaoZhanzhanTask == null || !mQueryYupiaoZhanzhanTask.isRunning()
				) {
			mQueryYupiaoZhanzhanTask = new QueryTask(queryParam);
			mQueryYupiaoZhanzhanTask.execute();
			if(Tools.DEBUG) {
				Log.i(DEBUG_TAG, "QueryZhanzhanTask Start !");
			}
		}
	}
	public void queryWeather(WeatherQueryParam queryParam) {
		if(mQueryWeatherTask == null || !mQueryWeatherTask.isRunning()
				) {
			mQueryWeatherTask = new QueryTask(queryParam);
			mQueryWeatherTask.execute();
			if(Tools.DEBUG) {
				Log.i(DEBUG_TAG, "queryWeather Start !");
			}
		}
	}


	public void getAuthCode(AuthCodeImageQueryParam queryParam) {
		if (mQueryAuthCodeImageTask == null || !mQueryAuthCodeImageTask.isRunning()
				) {
			mQueryAuthCodeImageTask = new QueryTask(queryParam);
			mQueryAuthCodeImageTask.execute();
			if (Tools.DEBUG) {
				Log.i(DEBUG_TAG, "AuthCodeImage Start !");
			}
		}
	}

	public void queryYiQiWanAd(YiQiWanAdQueryParam queryParam) {
		if(mQueryYiQiWanAdTask == null || !mQueryYiQiWanAdTask.isRunning()
				) {
			mQueryYiQiWanAdTask = new QueryTask(queryParam);
			mQueryYiQiWanAdTask.execute();
			if(Tools.DEBUG) {
				Log.i(DEBUG_TAG, "QueryYiQiWanAdTask Start !");
			}
		}
	}
	public void queryAppLog(AppLogQueryParam queryParam) {
		if(mQueryTongJITask == null || !mQueryTongJITask.isRunning()
				) {
			mQueryTongJITask = new QueryTask(queryParam);
			mQueryTongJITask.execute();
			if(Tools.DEBUG) {
				Log.i(DEBUG_TAG, "QueryTongJITask Start !");
			}
		}
	}
	/**
	 * Only the param's type matters to doInBackground, which calls queryYuShouQiResult() with no
	 * arguments. Its listener and handler are still used for the callbacks.
	 */
	public void queryYuShouQiDay(YuShouQiDayQueryParam queryParam) {
		if(mQueryYuShouQiDayTask == null || !mQueryYuShouQiDayTask.isRunning()
				) {
			mQueryYuShouQiDayTask = new QueryTask(queryParam);
			mQueryYuShouQiDayTask.execute();
			if(Tools.DEBUG){
				Log.i(DEBUG_TAG,"QueryYuShouQiDayTask Start !");
			}
		}
	}
	public void queryOffLine(OffLineQueryParam queryParam) {
		if(mQueryOffLineTask == null || !mQueryOffLineTask.isRunning()
				) {
			mQueryOffLineTask = new QueryTask(queryParam);
			mQueryOffLineTask.execute();
			if(Tools.DEBUG){
				Log.i(DEBUG_TAG,"mQueryOffLineTask Start !");
			}
		}
	}
	public void queryCityListUpdate(CityLitUpdateQueryParam queryParam) {
		if(mQueryCityListUpdateTask == null || !mQueryCityListUpdateTask.isRunning()
				) {
			mQueryCityListUpdateTask = new QueryTask(queryParam);
			mQueryCityListUpdateTask.execute();
			if(Tools.DEBUG){
				Log.i(DEBUG_TAG,"mQueryCityListUpdateTask Start !");
			}
		}
	}
	/**
	 * Each stop method has this shape; the comment in stopQueryZhanzhanDetail explains what
	 * cancel(false) means for callbacks and for the next query of the same kind.
	 */
	public void stopQueryAuthCodeImage() {
		if (mQueryAuthCodeImageTask != null) {
			mQueryAuthCodeImageTask.cancel(false);
			mQueryAuthCodeImageTask = null;
		}
	}
	public void stopQueryZhanzhan() {
		if(mQueryZhanzhanTask != null) {
			mQueryZhanzhanTask.cancel(false);
			mQueryZhanzhanTask = null;
		}
	}
	public void stopQueryCheci() {
		if(mQueryCheciTask != null) {
			mQueryCheciTask.cancel(false);
			mQueryCheciTask = null;
		}
	}
	public void stopQueryChezhan() {
		if(mQueryChezhanTask != null) {
			mQueryChezhanTask.cancel(false);
			mQueryChezhanTask = null;
		}
	}
	public void stopQueryDaishoudianForLocation() {
		if(mQueryDaishoudianForLocationTask != null) {
			mQueryDaishoudianForLocationTask.cancel(false);
			mQueryDaishoudianForLocationTask = null;
		}
	}
	public void stopQueryDaishoudianForCity() {
		if(mQueryDaishoudianForCityTask != null) {
			mQueryDaishoudianForCityTask.cancel(false);
			mQueryDaishoudianForCityTask = null;
		}
	}
	public void stopQueryYupiaoDetail() {
		if(mQueryYupiaoDetailTask != null) {
			mQueryYupiaoDetailTask.cancel(false);
			mQueryYupiaoDetailTask = null;
		}
	}
	public void stopQueryHangban() {
		if(mQueryHangbanTask != null) {
			mQueryHangbanTask.cancel(false);
			mQueryHangbanTask = null;
		}
	}
	public void stopQueryYupiaoZhanzhan() {
		if(mQueryYupiaoZhanzhanTask != null) {
			mQueryYupiaoZhanzhanTask.cancel(false);
			mQueryYupiaoZhanzhanTask = null;
		}
	}
	public void stopQueryZhengWanMessage() {
		if(mQueryZhengWanMessageTask != null) {
			mQueryZhengWanMessageTask.cancel(false);
			mQueryZhengWanMessageTask = null;
		}
	}
	public void stopQueryWeather() {
		if(mQueryWeatherTask != null) {
			mQueryWeatherTask.cancel(false);
			mQueryWeatherTask = null;
		}
	}
	public void stopQueryYuShouQiMessage() {
		if(mQueryYuShouQiTask != null) {
			mQueryYuShouQiTask.cancel(false);
			mQueryYuShouQiTask = null;
		}
	}
	public void stopQueryHuoCheZiXun() {
		if(mQueryHuoCheZiXunTask != null) {
			mQueryHuoCheZiXunTask.cancel(false);
			mQueryHuoCheZiXunTask = null;
		}
	}
	public void stopQueryHuoCheZiXunDetails() {
		if(mQueryHuoCheZiXunDetailsTask != null) {
			mQueryHuoCheZiXunDetailsTask.cancel(false);
			mQueryHuoCheZiXunDetailsTask = null;
		}
	}
	public void stopQueryYiQiWanAd() {
		if(mQueryYiQiWanAdTask != null) {
			mQueryYiQiWanAdTask.cancel(false);
			mQueryYiQiWanAdTask = null;
		}
	}
	public void stopQueryTongJi() {
		if(mQueryTongJITask != null) {
			mQueryTongJITask.cancel(false);
			mQueryTongJITask = null;
		}
	}
	public void stopQueryYuShouQiDay() {
		if(mQueryYuShouQiDayTask != null) {
			mQueryYuShouQiDayTask.cancel(false);
			mQueryYuShouQiDayTask = null;
		}
	}
	public void stopQueryOffLine() {
		if(mQueryOffLineTask != null) {
			mQueryOffLineTask.cancel(false);
			mQueryOffLineTask = null;
		}
	}
	public void stopQueryCityListUpdate() {
		if(mQueryCityListUpdateTask != null) {
			mQueryCityListUpdateTask.cancel(false);
			mQueryCityListUpdateTask = null;
		}
	}
	/**
	 * Handles exactly one request, since an AsyncTask can be executed only once; that is why each
	 * query method builds a new instance. execute() is given no arguments, so the String params
	 * array is empty and unused by the dispatch.
	 */
	private class QueryTask extends AsyncTask<String, String, BaseQueryResult> {
		private BaseQueryParam mQueryParam;
		/**
		 * True from onPreExecute until onPostExecute or onCancelled, all of which run on the UI
		 * thread. It is the only state the query methods check before starting a new task.
		 */
		private boolean mIsRunning;
		public QueryTask(BaseQueryParam queryParam) {
			mQueryParam = queryParam;
			mIsRunning = false;
		}

		public boolean isRunning() {
			return mIsRunning;
		}

		@Override
		protected BaseQueryResult doInBackground(String... params) {
			// Stays null for a param type that matches no branch below or when the call throws;
			// onPostExecute then reports onQueryEnd(null).
			BaseQueryResult result = null;
			if(mQueryParam != null) {
				try {
					// The first matching instanceof branch wins. If any listed param class extends
					// another, its position in this chain decides which client call it gets.
					if(mQueryParam instanceof YupiaoZhanzhanQueryParam) {
						YupiaoZhanzhanQueryParam queryParam = (YupiaoZhanzhanQueryParam) mQueryParam;
						result = mClientModel.queryYupiaoZhanzhan(queryParam);
					} else if(mQueryParam instanceof ZhanzhanQueryParam) {
						ZhanzhanQueryParam queryParam = (ZhanzhanQueryParam) mQueryParam;
						// A fresh search drops the stored pages so the offset below comes out as
						// 0.
						if(!queryParam.mAppend) {
							mQueryZhanzhanResult = null;
						}
						// Page index from the stored item count at 200 per page: 400 stored gives
						// offset 2. Integer division truncates, so 450 stored also gives 2.
						int offset = 0;
						if(mQueryZhanzhanResult != null) {
							offset = mQueryZhanzhanResult.getChecis().size() / 200;
						}
						// Written into the caller's param object, so these values remain on it
						// after the call.
						queryParam.mOffset = offset;
						queryParam.mLength = 200;
						QueryZhanzhanResult r = mClientModel.queryZhanzhan(queryParam);
						// Appending merges the new page into the stored object, so the result
						// passed on is that whole growing object, not just the new page.
						if(queryParam.mAppend) {
							if(mQueryZhanzhanResult == null) {
								mQueryZhanzhanResult = r;
							} else{
								mQueryZhanzhanResult.addAllFromResult(r);
							}
						} else {
							mQueryZhanzhanResult = r;
						}
						result = mQueryZhanzhanResult;
					} else if(mQueryParam instanceof CheciQueryParam) {
						CheciQueryParam queryParam = (CheciQueryParam) mQueryParam;
						result = mClientModel.queryCheciDetail(queryParam);
					}else if(mQueryParam instanceof QueryADListInfoParam) {
						QueryADListInfoParam queryParam = (QueryADListInfoParam) mQueryParam;
						result = mClientModel.queryADListInfo(queryParam);
					} else if(mQueryParam instanceof ChezhanQueryParam) {
						ChezhanQueryParam queryParam = (ChezhanQueryParam) mQueryParam;
						if(!queryParam.mAppend) {
							mQueryChezhanResult = null;
						}
						int offset = 0;
						if(mQueryChezhanResult != null) {
							// With PAGE_COUNT 15: 30 stored entries give offset 2 and length 15,
							// and 37 stored entries also give offset 2.
							offset = mQueryChezhanResult.getChecis().size() / PAGE_COUNT;
						}
						queryParam.mOffset = offset;
						queryParam.mLength = PAGE_COUNT;
						QueryChezhanResult r = mClientModel.queryChezhan(queryParam);
						if(queryParam.mAppend) {
							if(mQueryChezhanResult == null) {
								mQueryChezhanResult = r;
							} else{
								mQueryChezhanResult.addAllFromResult(r);
							}
						} else {
							mQueryChezhanResult = r;
						}
						result = mQueryChezhanResult;
					} else if(mQueryParam instanceof DaishoudianForLocationQueryParam) {
						DaishoudianForLocationQueryParam queryParam = (DaishoudianForLocationQueryParam) mQueryParam;
						if(!queryParam.mAppend) {
							mQueryDaishoudianDetailForLocationResult = null;
						}
						int offset = 0;
						if(mQueryDaishoudianDetailForLocationResult != null) {
							offset = mQueryDaishoudianDetailForLocationResult.getDaishoudians().size() / PAGE_COUNT;
						}
						queryParam.mOffset = offset;
						queryParam.mLength = PAGE_COUNT;
						QueryDaishoudianDetailResult r = mClientModel.queryDaishoudianForLocationDetail(queryParam);
						if(queryParam.mAppend) {
							if(mQueryDaishoudianDetailForLocationResult == null) {
								mQueryDaishoudianDetailForLocationResult = r;
							} else{
								mQueryDaishoudianDetailForLocationResult.addAllFromResult(r);
							}
						} else {
							mQueryDaishoudianDetailForLocationResult = r;
						}
						result = mQueryDaishoudianDetailForLocationResult;
					} else if(mQueryParam instanceof DaishoudianForCityQueryParam) {
						DaishoudianForCityQueryParam queryParam = (DaishoudianForCityQueryParam) mQueryParam;
						if(!queryParam.mAppend) {
							mQueryDaishoudianDetailForCityResult = null;
						}
						int offset = 0;
						if(mQueryDaishoudianDetailForCityResult != null) {
							offset = mQueryDaishoudianDetailForCityResult.getDaishoudians().size() / PAGE_COUNT;
						}
						queryParam.mOffset = offset;
						queryParam.mLength = PAGE_COUNT;
						QueryDaishoudianDetailResult r = mClientModel.queryDaishoudianForCityDetail(queryParam);
						if(queryParam.mAppend) {
							if(mQueryDaishoudianDetailForCityResult == null) {
								mQueryDaishoudianDetailForCityResult = r;
							} else{
								mQueryDaishoudianDetailForCityResult.addAllFromResult(r);
							}
						} else {
							mQueryDaishoudianDetailForCityResult = r;
						}
						result = mQueryDaishoudianDetailForCityResult;
					} else if(mQueryParam instanceof YupiaoQueryParam) {
						YupiaoQueryParam queryParam = (YupiaoQueryParam) mQueryParam;
						result = mClientModel.queryYupiaoDetail(queryParam);
					} else if (mQueryParam instanceof AuthCodeImageQueryParam) {
						AuthCodeImageQueryParam queryParam = (AuthCodeImageQueryParam) mQueryParam;
						result = mClientModel.getAuthCodeImage(queryParam);
					} else if(mQueryParam instanceof ZhanzhanDetailQueryParam) {
						ZhanzhanDetailQueryParam queryParam = (ZhanzhanDetailQueryParam) mQueryParam;
						result = mClientModel.queryZhanzhanDetail(queryParam);
					} else if(mQueryParam instanceof WeatherQueryParam) {
						WeatherQueryParam queryParam = (WeatherQueryParam) mQueryParam;
						result = mClientModel.queryWeatherResult(queryParam);
					} else if(mQueryParam instanceof YiQiWanAdQueryParam){
						YiQiWanAdQueryParam queryParam = (YiQiWanAdQueryParam) mQueryParam;
						result = mClientModel.queryYiQiWanAd(queryParam);
					} else if(mQueryParam instanceof  AppLogQueryParam) {
						AppLogQueryParam queryParam = (AppLogQueryParam) mQueryParam;
						result = mClientModel.queryAppLog(queryParam);
					}else if(mQueryParam instanceof YuShouQiDayQueryParam) {
						result = mClientModel.queryYuShouQiResult();
					}
					else if(mQueryParam instanceof OffLineQueryParam) {
						OffLineQueryParam queryParam = (OffLineQueryParam) mQueryParam;
						result = mClientModel.queryOffLineResult(queryParam);
					}
					else if(mQueryParam instanceof  CityLitUpdateQueryParam) {
						CityLitUpdateQueryParam queryParam = (CityLitUpdateQueryParam) mQueryParam;
						result = mClientModel.queryCityListUpdateResult(queryParam);
					}
				}catch(Exception e) {
					e.printStackTrace();
					if(mQueryParam.mQueryListener != null && mQueryParam.mHandler != null && !isCancelled()) {
						// doInBackground runs off the UI thread, so the error callback is posted
						// to the handler instead of being called here; a cancelled task reports
						// only onQueryCanceled.
						mQueryParam.mHandler.post(new Runnable() {
							@Override
							public void run() {
								mQueryParam.mQueryListener.onQueryError("");
							}
						});
					}
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resets the shared flag, so starting any query re-enables end callbacks for every
			// task that finishes after this point.
			stop = false;
			// Set before execute() returns; this is what blocks a duplicate start of the same
			// kind.
			mIsRunning = true;
			if(mQueryParam != null 
					&& mQueryParam.mQueryListener != null 
					&& mQueryParam.mHandler != null) {
				// Posted rather than called directly, so onQueryStart runs on the handler's thread
				// and arrives only after execute() has returned.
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
			mIsRunning = false;
			if(mQueryParam != null 
					&& mQueryParam.mQueryListener != null 
					&& mQueryParam.mHandler != null) {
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
			mIsRunning = false;
			// Checked after mIsRunning is cleared, so a silenced task still frees its slot for the
			// next query.
			if(stop) {
				return;
			}
			if(mQueryParam != null 
					&& mQueryParam.mQueryListener != null 
					&& mQueryParam.mHandler != null) {
				if(result!= null) {
					// A non-null result counts as success when requestIs10000() is true or its API
					// code equals "10004". Any other code is handed to onQueryError as the error
					// string.
					if(result.requestIs10000() || result.getApiCode().equals("10004")) {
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
				} else {
					// A null result, from an exception or an unmatched param type, is delivered as
					// a normal end. The listener must accept null in onQueryEnd.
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
