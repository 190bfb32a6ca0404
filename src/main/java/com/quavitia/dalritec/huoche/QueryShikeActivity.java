/*
 * Runs three timetable searches from one form: a city pair with a date, a train number, and a
 * station pair. A city-pair search takes a fresh AtomicBoolean from showLoadingDialog, arms a
 * 10-second Timer, may authenticate first, and then queries the server. Whichever result reaches
 * startZhanzhanList first sets that flag: the server answer, an error, the timer or the offline
 * database thread. Every other path then returns early. A train-number search uses the same flag
 * scheme but ends in the detail screen, and falls back to the offline database on any failure
 * except API_CODE_10001. The station pair goes straight to the list screen with no query here. The
 * timer and offline threads post their work back through mHandler, which is created on the main
 * thread, and the query models are given the same handler.
 */
package com.quavitia.dalritec.huoche;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritec.libs.activity.SclInputSearchActivity;
import com.quavitia.dalritec.huoche.activity.result.QueryCheciListBaseResultActivity;
import com.quavitia.dalritec.huoche.activity.result.QueryCheciListResultFromChezhanActivity;
import com.quavitia.dalritec.huoche.activity.result.QueryCheciListResultFromZhanzhanActivity;
import com.quavitia.dalritec.huoche.activity.tab.CheciDetailActivity;
import com.quavitia.dalritec.huoche.bean.ADInfo;
import com.quavitia.dalritec.huoche.bean.CheCiDetailResultInfo;
import com.quavitia.dalritec.huoche.bean.Checi;
import com.quavitia.dalritec.huoche.bean.CheciDetail;
import com.quavitia.dalritec.huoche.bean.KeyValue;
import com.quavitia.dalritec.huoche.bean.SeatType;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci;
import com.quavitia.dalritec.huoche.bean.client.AuthResult;
import com.quavitia.dalritec.huoche.bean.client.BaseQueryResult;
import com.quavitia.dalritec.huoche.bean.client.QueryCheciDetailResult;
import com.quavitia.dalritec.huoche.bean.client.QueryYupiaoZhanzhanResult;
import com.quavitia.dalritec.huoche.bean.client.QueryZhanzhanResult;
import com.quavitia.dalritec.huoche.dialog.LoadingDialog;
import com.quavitia.dalritec.huoche.dialog.YuPiaoTipDialog;
import com.quavitia.dalritec.huoche.huoche.query.CheciQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.QueryADListInfoParam;
import com.quavitia.dalritec.huoche.huoche.query.QueryListener;
import com.quavitia.dalritec.huoche.huoche.query.ZhanzhanQueryParam;
import com.quavitia.dalritec.huoche.inputsearch.ExpandableListViews;
import com.quavitia.dalritec.huoche.inputsearch.TrainCheciInputSearchActivity;
import com.quavitia.dalritec.huoche.model.HuoCheAuthModel;
import com.quavitia.dalritec.huoche.model.HuoCheDataBaseModelForOffLine;
import com.quavitia.dalritec.huoche.model.HuoCheQueryModel;
import com.quavitia.dalritec.huoche.showad.DownloadApp;
import com.quavitia.dalritec.huoche.showad.StartApp;
import com.quavitia.dalritec.huoche.util.Quavitia12306Util;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;
import com.quavitia.dalritec.huoche.view.TabBarView;
import com.quavitia.dalritec.huoche.view_4_3.SclCalendarActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The timetable search, the main screen's default content (tag liecheshike): city to city with a
 * date, by train number, and station to station. It runs the city-to-city query itself, falls
 * back to the offline database when the server does not answer, and hands the trains to the list
 * screen, which closes the loading dialog here once it shows.
 */
public class QueryShikeActivity extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
	 * newer instance created before the old one is destroyed keeps its reference. Callers must
	 * null-check it.
	 */
	public static QueryShikeActivity ME = null;

	/**
	 * Request codes that onActivityResult uses to tell the city picker, the calendar and the
	 * train-number input apart; they only need to differ from each other.
	 */
	private static final int REQUEST_CITY = 1;
	private static final int REQUEST_DATE = 2;
	private static final int REQUEST_CHECI = 3;

	private HuocheTheApplication mApplication;
	private HuoCheQueryModel mQueryModel;
	private HuoCheAuthModel mAuthModel;
	private Handler mHandler;
	private LoadingDialog mLoadingDialog;

	private TextView mTvTitle;
	private TabBarView mTabBarView;
	private Button mBtnDepart, mBtnArrive, mBtnDate;
	private CheckBox mCbGaotie, mCbYupiao;
	private EditText mEtStation, mEtStop;

	/**
	 * The cities are restored from Sp in onCreate and saved back only when a city-pair search
	 * starts. mDate starts as the current moment, and the calendar changes only its year, month
	 * and day, so its time of day stays the one from creation.
	 */
	private String mDepart;
	private String mArrive;
	private Calendar mDate;
	/**
	 * The latest search's own flag, set when it is dropped (dialog closed) or answered, so its late answer
	 * opens nothing; each search gets a new one, and its callbacks test their own.
	 */
	private AtomicBoolean mCanceled = new AtomicBoolean();
	/** Like the list screen: with no answer after 10 s the offline database answers. */
	private static final long OFFLINE_AFTER_MS = 10000L;
	/**
	 * Non-null only while a city-pair search waits for the server. The timer's posted task tests
	 * it for null and also tests the flag, so a timer cancelled after its task was already posted
	 * still does nothing.
	 */
	private Timer mOfflineTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ME = this;
		mApplication = (HuocheTheApplication) getApplication();
		mQueryModel = mApplication.getQueryModelHuoChe();
		mAuthModel = mApplication.getAuthModel();
		mHandler = new Handler();
		setContentView(R.layout.huoche_query_shike_activity);

		mTvTitle = (TextView) findViewById(R.id.TextView_shike_title);
		mTabBarView = (TabBarView) findViewById(R.id.TabBarView_shike);
		mTabBarView.setNoAppImageHeithr(getWindowManager().getDefaultDisplay().getWidth());
		// Tabs 0 and 2 launch another app only when isHasApp is true; resetTab then puts the tab
		// bar and title back on trains. Without an app, the hotel or plane title set by
		// setTitleShiKe stays.
		mTabBarView.setOnItemClickListener(new TabBarView.onItemClickListener() {
			@Override
			public void onCLick(int pos, boolean isHasApp) {
				setTitleShiKe(pos);
				if (isHasApp && pos == 0) {
					StartApp.startHotelWithPagename(mApplication, new ADInfo.ADAllInfoObj.HotelADInfo(), 0, 0, "");
					resetTab();
				} else if (isHasApp && pos == 2) {
					startPlane();
					resetTab();
				}
			}
		});
		mTabBarView.clickHuoChe();

		mBtnDepart = (Button) findViewById(R.id.Button_depart);
		mBtnArrive = (Button) findViewById(R.id.Button_arrive);
		mBtnDate = (Button) findViewById(R.id.Button_date);
		mCbGaotie = (CheckBox) findViewById(R.id.CheckBox_gaotie);
		mCbYupiao = (CheckBox) findViewById(R.id.CheckBox_yupiao);
		mEtStation = (EditText) findViewById(R.id.EditText_station);
		mEtStop = (EditText) findViewById(R.id.EditText_stop);

		mBtnDepart.setOnClickListener(mCityClickListener);
		mBtnArrive.setOnClickListener(mCityClickListener);
		findViewById(R.id.Button_swap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only swaps the in-memory pair; nothing goes to Sp until a city-pair search runs.
				String tmp = mDepart;
				mDepart = mArrive;
				mArrive = tmp;
				updateForm();
			}
		});
		mBtnDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QueryShikeActivity.this, SclCalendarActivity.class);
				intent.putExtra(SclCalendarActivity.RESULT_TAG, "date");
				// The date goes out as {year, zero-based month, day}, the same layout
				// onActivityResult reads back.
				intent.putExtra(SclCalendarActivity.DATE, new int[] { mDate.get(Calendar.YEAR),
						mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH) });
				startActivityForResult(intent, REQUEST_DATE);
			}
		});
		mCbYupiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tip explains remaining tickets on each tick, until "do not show again" is ticked.
				if (mCbYupiao.isChecked() && Sp.getShowYuPiaoTip() >= 0) {
					// The box is unticked first and only the Runnable handed to the dialog ticks
					// it again, so it stays off unless the dialog runs that Runnable.
					mCbYupiao.setChecked(false);
					new YuPiaoTipDialog(dialogContext(), new Runnable() {
						@Override
						public void run() {
							mCbYupiao.setChecked(true);
						}
					});
				}
			}
		});
		findViewById(R.id.Button_search_zhanzhan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchZhanzhan();
			}
		});
		findViewById(R.id.Button_checi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(QueryShikeActivity.this, TrainCheciInputSearchActivity.class),
						REQUEST_CHECI);
			}
		});
		findViewById(R.id.Button_search_chezhan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchChezhan();
			}
		});
		findViewById(R.id.Button_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The main screen may not exist, so the history action is skipped when ME is null.
				if (HuocheMainActivity.ME != null) {
					HuocheMainActivity.ME.actionShiKe();
				}
			}
		});

		// Empty saved names show as placeholder prompts in updateForm, and searchZhanzhan refuses
		// to run with them.
		mDepart = Sp.getZZDepart();
		mArrive = Sp.getZZArrive();
		mDate = Calendar.getInstance();
		updateForm();
		queryAds();
	}

	/**
	 * Refreshes the ad slots (the station list shows slot 7): the answer is stored by slot
	 * as it is read (QueryAdListInfoResult).
	 */
	private void queryAds() {
		QueryADListInfoParam param = new QueryADListInfoParam(this);
		param.setAppname(getString(R.string.app_name_auth));
		param.mHandler = mHandler;
		mQueryModel.queryADListInfo(param);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any open loading dialog so it does not outlive the window it was shown on.
		cancelLoadingDialog();
		if (ME == this) {
			ME = null;
		}
	}

	private View.OnClickListener mCityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(QueryShikeActivity.this, ExpandableListViews.class);
			// One listener serves both city buttons. The view id decides whether the picker opens
			// for departure or arrival, and both current names go along either way.
			intent.putExtra(ExpandableListViews.RESULT_TAG, v.getId() == R.id.Button_depart ? "depart" : ExpandableListViews.ARRIVE);
			intent.putExtra(ExpandableListViews.DEPERT, mDepart);
			intent.putExtra(ExpandableListViews.ARRIVE, mArrive);
			startActivityForResult(intent, REQUEST_CITY);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing Intent leaves the form unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_CITY) {
			String depart = data.getStringExtra(ExpandableListViews.DEPERT);
			String arrive = data.getStringExtra(ExpandableListViews.ARRIVE);
			// An empty result keeps the previous city, so the picker may return only the one that
			// changed.
			if (!Tools.isEmpty(depart)) {
				mDepart = depart;
			}
			if (!Tools.isEmpty(arrive)) {
				mArrive = arrive;
			}
			updateForm();
		} else if (requestCode == REQUEST_DATE) {
			int[] d = data.getIntArrayExtra(SclCalendarActivity.DATE_SELECTED_RESULT);
			// Fewer than three values are ignored. set changes only the date fields, so the hour
			// and minute mDate already had are kept.
			if (d != null && d.length >= 3) {
				mDate.set(d[0], d[1], d[2]);
				updateForm();
			}
		} else if (requestCode == REQUEST_CHECI) {
			// A chosen train number starts its search at once, with no further button press.
			String number = data.getStringExtra(SclInputSearchActivity.RESULT);
			if (!Tools.isEmpty(number)) {
				searchCheci(number);
			}
		}
	}

	private void updateForm() {
		// Empty names show placeholder text. The month is shown one-based and nothing is
		// zero-padded: with MONTH 0 and DAY_OF_MONTH 5 the text ends in -1-5.
		mBtnDepart.setText(Tools.isEmpty(mDepart) ? "出发城市" : mDepart);
		mBtnArrive.setText(Tools.isEmpty(mArrive) ? "到达城市" : mArrive);
		mBtnDate.setText(mDate.get(Calendar.YEAR) + "-" + (mDate.get(Calendar.MONTH) + 1) + "-"
				+ mDate.get(Calendar.DAY_OF_MONTH));
	}

	/** A dialog needs the host's window when this screen is embedded in the main screen. */
	private Context dialogContext() {
		return getParent() != null ? getParent() : this;
	}

	/**
	 * Puts the tab bar and title back on trains after a hotel or plane app is launched. Position 1
	 * works because setTitleShiKe maps every position other than 0 and 2 to the timetable title.
	 */
	private void resetTab() {
		mTabBarView.clickHuoChe();
		setTitleShiKe(1);
	}

	/******************************************************************
	 * members the main screen, the tab bar and the list screen call
	 ******************************************************************/

	/** A search-history row of the main screen's right pane refills the form. */
	public void updateCityFromeHistory(KeyValue kv) {
		// A null row is ignored. The key becomes the departure and the value the arrival; nothing
		// is saved until a search runs.
		if (kv != null) {
			mDepart = kv.key;
			mArrive = kv.value;
			updateForm();
		}
	}

	public void setTitleShiKe(int pos) {
		// Positions 0 and 2 name the hotel and plane tabs; any other value, including 1, gives the
		// timetable title.
		mTvTitle.setText(pos == 0 ? "酒店" : pos == 2 ? "机票" : "列车时刻");
	}

	public void startPlane() {
		StartApp.startPlaneWithUrlv2(mApplication);
	}

	/** Counts a download of the hotel app (true) or of the plane app (false). */
	public void downloadUmengTongJi(boolean isHotel) {
		// Only the hotel case starts a download here. The plane case only records the event, and
		// events are sent only when Tools.UMENG is on.
		if (isHotel) {
			DownloadApp.downloadQuavitiaHotelApp(mApplication, this);
		}
		if (Tools.UMENG) {
			MobclickAgent.onEvent(this, isHotel ? "HOME-DOWNLOAD-HOTEL" : "HOME-DOWNLOAD-PLANE");
		}
	}

	/**
	 * Opens a search's lifetime. It closes any earlier dialog and sets the previous search's flag
	 * so its pending callbacks return early. Both server queries are stopped before a new flag
	 * replaces mCanceled. The caller keeps the returned flag and tests it in its own callbacks.
	 */
	private AtomicBoolean showLoadingDialog() {
		cancelLoadingDialog();
		// a new search drops the one before it and stops its queries, as the dialog's close does
		mCanceled.set(true);
		mQueryModel.stopQueryZhanzhan();
		mQueryModel.stopQueryCheci();
		// Assigns the field and the local in one step, so the field always names the newest
		// search's flag. The dialog's Runnable captures the local, so it cancels only this search.
		final AtomicBoolean canceled = mCanceled = new AtomicBoolean();
		mLoadingDialog = new LoadingDialog(dialogContext(), new Runnable() {
			@Override
			public void run() {
				// Also stops the timer, so the offline database is not read after the dialog has
				// closed.
				canceled.set(true);
				stopOfflineTimeout();
				mQueryModel.stopQueryZhanzhan();
				mQueryModel.stopQueryCheci();
			}
		});
		return canceled;
	}

	private void stopOfflineTimeout() {
		// Does nothing when no timer is armed. Clearing the field is what the timer's posted task
		// tests.
		if (mOfflineTimer != null) {
			mOfflineTimer.cancel();
			mOfflineTimer = null;
		}
	}

	/**
	 * The list screen calls this once its list shows, and this screen's own answer paths call it
	 * too. It only dismisses the dialog and sets no flag; with no dialog open it just leaves the
	 * field null.
	 */
	public void cancelLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.cancel();
			mLoadingDialog.clearAnimnation();
		}
		mLoadingDialog = null;
	}

	/******************************************************************
	 * city to city
	 ******************************************************************/

	private void searchZhanzhan() {
		// Both cities must be set and must differ; equals is an exact string match.
		if (Tools.isEmpty(mDepart) || Tools.isEmpty(mArrive)) {
			Toast.makeText(this, "请选择出发和到达城市", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mDepart.equals(mArrive)) {
			Toast.makeText(this, "出发和到达城市不能相同", Toast.LENGTH_SHORT).show();
			return;
		}
		// Saving the pair also puts it at the head of the search history.
		Sp.putZZDepart(mDepart);
		Sp.putZZArrive(mArrive);
		// Runs after the save, so the main screen refreshes its history from the pair just stored.
		if (HuocheMainActivity.ME != null) {
			HuocheMainActivity.ME.updateHistory();
		}
		if (Tools.UMENG) {
			MobclickAgent.onEvent(this, "HOME-SEARCH-ZHANZHAN");
		}
		final AtomicBoolean canceled = showLoadingDialog();
		// Copied into finals because the timer fires later, when the form may already hold other
		// values.
		final String depart = mDepart;
		final String arrive = mArrive;
		final long date = mDate.getTimeInMillis();
		// Any timer left from an earlier search is cancelled before the new one is armed, so only
		// one is ever pending.
		stopOfflineTimeout();
		mOfflineTimer = new Timer();
		// TimerTask runs on the Timer's own thread, so the work is posted to mHandler. After 10000
		// ms with no answer, the server query is stopped and the offline database answers. The
		// checks skip this when an answer, a dialog close or a newer search came first.
		mOfflineTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mOfflineTimer != null && !canceled.get()) {
							mQueryModel.stopQueryZhanzhan();
							zhanzhanOffline(depart, arrive, date);
						}
					}
				});
			}
		}, OFFLINE_AFTER_MS);
		// When isAuthLonglongage is true, authentication runs first. Success and error both go on
		// to the query, so a failed authentication does not stop the search; only a cancelled one
		// closes the dialog.
		if (mAuthModel.isAuthLonglongage()) {
			mAuthModel.auth(mHandler, new HuoCheAuthModel.AuthListener() {
				@Override
				public void onAuthStart() {
				}

				@Override
				public void onAuthError() {
					queryZhanzhan(canceled);
				}

				@Override
				public void onAuthEnd(AuthResult result) {
					queryZhanzhan(canceled);
				}

				@Override
				public void onAuthCanceled() {
					// An identity test: if a newer search has replaced mCanceled, its dialog is
					// left open.
					if (canceled == mCanceled) {
						cancelLoadingDialog();
					}
				}
			});
		} else {
			queryZhanzhan(canceled);
		}
	}

	private void queryZhanzhan(final AtomicBoolean canceled) {
		// Authentication callbacks can arrive after the search was dropped, so the flag is tested
		// before any query starts.
		if (canceled.get()) {
			return;
		}
		final String depart = mDepart;
		final String arrive = mArrive;
		final long date = mDate.getTimeInMillis();
		ZhanzhanQueryParam param = new ZhanzhanQueryParam(this);
		param.mDepart = depart;
		param.mArrive = arrive;
		// The date is sent in whole seconds, so 1700000000123 ms becomes 1700000000. One page of
		// up to 200 trains is requested, starting at offset 0.
		param.mDate = date / 1000;
		param.mOffset = 0;
		param.mLength = 200;
		param.mHandler = mHandler;
		param.mQueryListener = new QueryListener() {
			@Override
			public void onQueryStart() {
			}

			@Override
			public void onQueryError(String code) {
				if (canceled.get()) {
					return;
				}
				if (BaseQueryResult.API_CODE_10001.equals(code)) {
					// The server knows no train between the two: the list shows its no-data tip.
					startZhanzhanList(depart, arrive, date, new ArrayList<Checi>(), null, false);
				} else {
					// API_CODE_20000 first clears the stored auths. This code, like every other
					// non-10001 error, then falls back to the offline database.
					if (BaseQueryResult.API_CODE_20000.equals(code)) {
						Sp.clearAuths();
					}
					zhanzhanOffline(depart, arrive, date);
				}
			}

			@Override
			public void onQueryEnd(BaseQueryResult result) {
				if (canceled.get()) {
					return;
				}
				if (!(result instanceof QueryZhanzhanResult)) {
					// No answer from the server: the offline database answers.
					zhanzhanOffline(depart, arrive, date);
					return;
				}
				QueryZhanzhanResult res = (QueryZhanzhanResult) result;
				// Transfer routes take precedence: the answer's data member goes to the list and
				// no trains are passed. Remaining tickets are asked for only when the box is
				// ticked and Tools.isInLimiteData accepts the date; otherwise the trains go
				// straight to the list.
				if (res.zhongZhuanIsAvailable()) {
					startZhanzhanList(depart, arrive, date, null, zhongZhuanJson(res), false);
				} else if (mCbYupiao.isChecked() && Tools.isInLimiteData(dateOf(date))) {
					queryYupiao(depart, arrive, date, res.getChecis());
				} else {
					startZhanzhanList(depart, arrive, date, res.getChecis(), null, false);
				}
			}

			@Override
			public void onQueryCanceled() {
				// Same identity test as the authentication path: a newer search's dialog stays
				// open.
				if (canceled == mCanceled) {
					cancelLoadingDialog();
				}
			}
		};
		mQueryModel.queryZhanzhan(param);
	}

	/**
	 * Parses the raw answer again and returns its data member as text. An unparsable answer, a
	 * root that is not an object, or a missing member each give an empty string, which
	 * startZhanzhanList leaves out of the Intent.
	 */
	private static String zhongZhuanJson(QueryZhanzhanResult res) {
		try {
			JSONObject root = (JSONObject) new JSONTokener(res.getJson()).nextValue();
			return root.optString("data", "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Turns the millisecond value back into a Calendar, the type Tools.isInLimiteData takes.
	 */
	private static Calendar dateOf(long date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		return c;
	}

	/** Asks for the remaining tickets of the trains found, then opens the list with them. */
	private void queryYupiao(final String depart, final String arrive, final long date, final List<Checi> checis) {
		// Reads the field rather than taking a parameter. This runs from the query's end callback
		// right after that callback's flag test, so mCanceled still names this search's flag.
		final AtomicBoolean canceled = mCanceled;
		Quavitia12306Util util = new Quavitia12306Util(this, mHandler, new Quavitia12306Util.StatusListener() {
			@Override
			public void showProgressTip() {
			}

			@Override
			public void hideProgressTip(boolean hasYuPiao) {
				// Either this callback or the one below may open the list. The first to run sets
				// mCanceled, which is this same flag, so the other returns.
				if (!canceled.get()) {
					startZhanzhanList(depart, arrive, date, checis, null, false);
				}
			}

			@Override
			public void onDidGetSurplusTicketData(String data) {
				if (canceled.get()) {
					return;
				}
				QueryYupiaoZhanzhanResult yupiao = new QueryYupiaoZhanzhanResult(data);
				// The ticket answer is used only when requestIs10000 holds; otherwise the trains
				// open without it.
				startZhanzhanList(depart, arrive, date, checis, yupiao.requestIs10000() ? yupiao : null, null, false);
			}

			@Override
			public void onDidGetCodeImage(Bitmap bitmap) {
			}
		});
		// The date goes to Quavitia12306Util in milliseconds, unlike the server query, which gets
		// seconds.
		util.postParamsTo12306(depart, arrive, date, "0");
	}

	private void zhanzhanOffline(final String depart, final String arrive, final long date) {
		// Stopping the timer first keeps the timeout from starting a second database read when an
		// error led here.
		stopOfflineTimeout();
		// Captured before the thread starts, so a newer search's flag cannot make this late result
		// count.
		final AtomicBoolean canceled = mCanceled;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HuoCheDataBaseModelForOffLine dbm = new HuoCheDataBaseModelForOffLine(mApplication);
				final ArrayList<Checi> checis = dbm.queryForZhanZhan(depart, arrive);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!canceled.get()) {
							// Lists built from the offline database carry true for the offline
							// extra.
							startZhanzhanList(depart, arrive, date, checis, null, true);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Opens the train list with the trains as its "items" (price-only tickets), or with the
	 * transfer routes as its "zhongzhuanitem" when there is no direct train.
	 */
	private void startZhanzhanList(String depart, String arrive, long date, List<Checi> checis,
			String zhongzhuan, boolean offline) {
		startZhanzhanList(depart, arrive, date, checis, null, zhongzhuan, offline);
	}

	/** With a remaining-ticket answer, each train found in it carries its seats and counts. */
	private void startZhanzhanList(String depart, String arrive, long date, List<Checi> checis,
			QueryYupiaoZhanzhanResult yupiao, String zhongzhuan, boolean offline) {
		// Stopping the timer here also covers answers that reach this without passing through
		// zhanzhanOffline.
		stopOfflineTimeout();
		// one search gives one answer: the timer's, the auth's or the query's late ones open nothing
		mCanceled.set(true);
		JSONArray items = new JSONArray();
		if (checis != null) {
			// Each train is copied into a YupiaoCheci and makeTickIncludePriceNoYuPiao is applied.
			// A train found by mNumber in the ticket answer takes its mTickets, then gets
			// makeTicketIncludePrice and setTicketMcountTu. Every other train, including all of
			// them when there is no ticket answer, gets countAll -1.
			for (Checi checi : checis) {
				YupiaoCheci yci = new YupiaoCheci();
				yci.copyFromCheci(checi);
				yci.makeTickIncludePriceNoYuPiao();
				YupiaoCheci syci = yupiao == null ? null : yupiao.getYupiaoCheci(checi.mNumber);
				if (syci != null) {
					yci.mTickets = syci.mTickets;
					yci.makeTicketIncludePrice();
					yci.setTicketMcountTu(mApplication);
				} else {
					yci.countAll = -1;
				}
				items.put(yci.getJSONobject());
			}
		}
		Intent intent = new Intent(this, QueryCheciListResultFromZhanzhanActivity.class);
		intent.putExtra(QueryCheciListResultFromZhanzhanActivity.DEPART_KEY, depart);
		intent.putExtra(QueryCheciListResultFromZhanzhanActivity.ARRIVE_KEY, arrive);
		intent.putExtra(QueryCheciListBaseResultActivity.TITLE, depart + "-" + arrive);
		intent.putExtra(QueryCheciListBaseResultActivity.DATE, date);
		// Both high-speed keys carry the same checkbox state. The checkboxes are read when the
		// list opens, not when the search started.
		intent.putExtra(QueryCheciListResultFromZhanzhanActivity.ONLY_DONGCHE_KEY, mCbGaotie.isChecked());
		intent.putExtra(QueryCheciListResultFromZhanzhanActivity.QUERY_GAOTIE_KEY, mCbGaotie.isChecked());
		intent.putExtra("showYupiao", mCbYupiao.isChecked());
		intent.putExtra("offline", offline);
		intent.putExtra("items", items.toString());
		// Empty or missing transfer text leaves the extra out entirely.
		if (!Tools.isEmpty(zhongzhuan)) {
			intent.putExtra(QueryCheciListBaseResultActivity.ZHONG_ZHUAN_ITEM, zhongzhuan);
		}
		startActivity(intent);
	}

	/******************************************************************
	 * train number
	 ******************************************************************/

	private void searchCheci(final String number) {
		// Unlike the city-pair search there is no timer and no authentication step; the offline
		// database is used only after an error or an answer that is not a QueryCheciDetailResult.
		final AtomicBoolean canceled = showLoadingDialog();
		CheciQueryParam param = new CheciQueryParam(this);
		param.mNumber = number;
		param.mHandler = mHandler;
		param.mQueryListener = new QueryListener() {
			@Override
			public void onQueryStart() {
			}

			@Override
			public void onQueryError(String code) {
				if (canceled.get()) {
					return;
				}
				if (BaseQueryResult.API_CODE_10001.equals(code)) {
					// An unknown train number ends the search with a toast and no offline lookup.
					cancelLoadingDialog();
					Toast.makeText(mApplication, "没有找到车次" + number, Toast.LENGTH_SHORT).show();
				} else {
					checiOffline(number);
				}
			}

			@Override
			public void onQueryEnd(BaseQueryResult result) {
				if (canceled.get()) {
					return;
				}
				if (result instanceof QueryCheciDetailResult) {
					// The dialog is closed here before the detail opens, whereas on the city-pair
					// path the list screen closes it.
					cancelLoadingDialog();
					goCheciDetail(number, (QueryCheciDetailResult) result);
				} else {
					checiOffline(number);
				}
			}

			@Override
			public void onQueryCanceled() {
				if (canceled == mCanceled) {
					cancelLoadingDialog();
				}
			}
		};
		mQueryModel.queryCheci(param);
	}

	private void checiOffline(final String number) {
		final AtomicBoolean canceled = mCanceled;
		// Reads the offline database on its own thread and posts back. An empty or null detail
		// list gives the not-found toast; otherwise the detail opens.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HuoCheDataBaseModelForOffLine dbm = new HuoCheDataBaseModelForOffLine(mApplication);
				final QueryCheciDetailResult result = dbm.queryForCheci(number);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (canceled.get()) {
							return;
						}
						cancelLoadingDialog();
						if (result.getCheciDetails() == null || result.getCheciDetails().isEmpty()) {
							Toast.makeText(mApplication, "没有找到车次" + number, Toast.LENGTH_SHORT).show();
						} else {
							goCheciDetail(number, result);
						}
					}
				});
			}
		}).start();
	}

	/** Opens the train's detail, with the whole run's prices as its tickets. */
	private void goCheciDetail(String number, QueryCheciDetailResult result) {
		// Prices come from the last row of the details, so each seat's price covers the whole run.
		// Keys for which SeatType.getNameByType gives no name are dropped. isShowCount is false
		// because this path has no remaining-ticket data.
		ArrayList<CheciDetail> details = result.getCheciDetails();
		ArrayList<YupiaoCheci.Ticket> tickets = new ArrayList<YupiaoCheci.Ticket>();
		if (details != null && details.size() > 0) {
			CheciDetail last = details.get(details.size() - 1);
			for (String key : last.mPrices.keySet()) {
				String name = SeatType.getNameByType(key);
				if (!Tools.isEmpty(name)) {
					YupiaoCheci.Ticket t = new YupiaoCheci.Ticket();
					t.isShowCount = false;
					t.mSeat = name;
					t.mPrice = last.mPrices.get(key);
					tickets.add(t);
				}
			}
		}
		Intent intent = new Intent(this, CheciDetailActivity.class);
		intent.putExtra(CheciDetailActivity.TITLE, number);
		intent.putExtra(CheciDetailActivity.CHECI_KEY, number);
		intent.putExtra("tickets", tickets);
		// A null detail list is replaced with an empty one, so the extra is always present.
		intent.putExtra("checidetails", details == null ? new ArrayList<CheciDetail>() : details);
		intent.putExtra("cdrf", new CheCiDetailResultInfo(result));
		// The date is passed twice: as text with a one-based month and as milliseconds.
		intent.putExtra("date", mDate.get(Calendar.YEAR) + "-" + (mDate.get(Calendar.MONTH) + 1) + "-"
				+ mDate.get(Calendar.DAY_OF_MONTH));
		intent.putExtra("TimeInMillis", mDate.getTimeInMillis());
		startActivity(intent);
	}

	/******************************************************************
	 * station to station
	 ******************************************************************/

	private void searchChezhan() {
		// Both names are trimmed and must be non-empty. No query, loading dialog or flag is
		// involved: the list screen receives only the two names, the title and the date.
		String station = mEtStation.getText().toString().trim();
		String stop = mEtStop.getText().toString().trim();
		if (Tools.isEmpty(station) || Tools.isEmpty(stop)) {
			Toast.makeText(this, "请输入出发和到达车站", Toast.LENGTH_SHORT).show();
			return;
		}
		Tools.closeKeyBoard(this);
		Intent intent = new Intent(this, QueryCheciListResultFromChezhanActivity.class);
		intent.putExtra(QueryCheciListResultFromChezhanActivity.STATION_KEY, station);
		intent.putExtra(QueryCheciListResultFromChezhanActivity.STOP_KEY, stop);
		intent.putExtra(QueryCheciListBaseResultActivity.TITLE, station + "-" + stop);
		intent.putExtra(QueryCheciListBaseResultActivity.DATE, mDate.getTimeInMillis());
		startActivity(intent);
	}
}
