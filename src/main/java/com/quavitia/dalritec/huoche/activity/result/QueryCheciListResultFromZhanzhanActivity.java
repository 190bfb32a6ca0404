/*
 * Shows the trains found between two stations, either as a direct-train list with optional
 * remaining-ticket counts or as a list of transfer routes. The lists start from JSON intent extras
 * and are refreshed by network queries. Queries go through mQueryModel with listeners that update
 * the adapters. Each query also starts a 10-second timer; if no answer stops it, the offline
 * database is read on background threads whose results come back through mHandlerOffline. Direct
 * results can be enriched with ticket counts from quavitia12306Util, whose status listener merges
 * them by train number. A filter popup keeps working selections apart from applied snapshots so
 * unconfirmed edits can be rolled back, and row taps open CheciDetailActivity once
 * mQueryCheciDetailResult holds the train's detail.
 */
package com.quavitia.dalritec.huoche.activity.result;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.dalritec.huoche.MoreAppActivity;
import com.quavitia.dalritec.huoche.QueryShikeActivity;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.activity.tab.CheciDetailActivity;
import com.quavitia.dalritec.huoche.bean.CheCiDetailResultInfo;
import com.quavitia.dalritec.huoche.bean.Checi;
import com.quavitia.dalritec.huoche.bean.CheciDetail;
import com.quavitia.dalritec.huoche.bean.SeatType;
import com.quavitia.dalritec.huoche.bean.Weather;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci;
import com.quavitia.dalritec.huoche.bean.ZhongZhuan;
import com.quavitia.dalritec.huoche.bean.client.AuthResult;
import com.quavitia.dalritec.huoche.bean.client.BaseQueryResult;
import com.quavitia.dalritec.huoche.bean.client.QueryCheciDetailResult;
import com.quavitia.dalritec.huoche.bean.client.QueryWeatherResult;
import com.quavitia.dalritec.huoche.bean.client.QueryYupiaoZhanzhanResult;
import com.quavitia.dalritec.huoche.bean.client.QueryZhanzhanDetailResult_2;
import com.quavitia.dalritec.huoche.bean.client.QueryZhanzhanResult;
import com.quavitia.dalritec.huoche.dialog.LoadingDialog;
import com.quavitia.dalritec.huoche.dialog.LoadingDialogForBuy;
import com.quavitia.dalritec.huoche.huoche.query.CheciQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.QueryListener;
import com.quavitia.dalritec.huoche.huoche.query.WeatherQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.ZhanzhanDetailQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.ZhanzhanQueryParam;
import com.quavitia.dalritec.huoche.model.HuoCheAuthModel;
import com.quavitia.dalritec.huoche.model.HuoCheDataBaseModelForOffLine;
import com.quavitia.dalritec.huoche.model.HuoCheQueryModel;
import com.quavitia.dalritec.huoche.util.Quavitia12306Util;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;
import com.quavitia.dalritec.huoche.view.AlphaAnimationSlf;
import com.quavitia.dalritec.huoche.view.BookingView;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Relies on fields set up by QueryCheciListBaseResultActivity's onCreate (allView, the two
 * adapters, mQueryModel, mNowCal, the title and count views), so everything here that touches them
 * runs after super.onCreate.
 */
public class QueryCheciListResultFromZhanzhanActivity extends QueryCheciListBaseResultActivity {

	private static final String DEBUG_TAG = "QueryCheciListResultFromZhanzhanActivity";
	/**
	 * Intent extra keys for the two station names and two booleans; when either boolean is true,
	 * the train-type filter starts on its second entry instead of the first.
	 */
	public static final String DEPART_KEY = "depart";
	public static final String ARRIVE_KEY = "arrive";
	public static final String ONLY_DONGCHE_KEY = "onlydongche";
	public static final String QUERY_GAOTIE_KEY = "gaotie";
	
	
	private String mDepart;
	private String mArrive;
	private boolean mOnlyDongche;
	private boolean mIsQueryGaotie;
	/**
	 * Read from the showYupiao extra; when true, a direct result inside the presale range is
	 * followed by a remaining-ticket request before the list is shown.
	 */
	private boolean isShowYuPiao;
	/**
	 * Raw direct results from the latest online or offline station query; setAdapterForN0YuPiAo
	 * and the remaining-ticket merge both rebuild the adapter's rows from this list, so it must be
	 * replaced before either runs.
	 */
	private List<Checi> checis ;
	
	private LoadingDialogForBuy mLoadingDialogForBuy;
	
	/**
	 * Offline fallback timer: started by query() and stopped by every result path; if it fires
	 * first, zhanzhanOffline reads the offline database instead.
	 */
	private Timer mTimer;
	private Handler mHandlerOffline;
	/**
	 * True while a loading dialog is up and not cancelled by the user; the online detail listener
	 * opens the detail screen only while it is true.
	 */
	private boolean isFinish;
	
	/**
	 * Adapter position of the row whose booking button was tapped; tieyou and ganhuoche read it
	 * later, when an entry of the booking sheet is chosen.
	 */
	private int mItemPosition;
	private BookingView mLinearLayoutBooking;
	
	/**
	 * Message codes for mHandlerOffline: the station-pair rows, one direct train's detail, and one
	 * transfer route's detail.
	 */
	public static final int OFFLINECHEZHAN = 3;
	public static final int OFFLINECHECI = 4;
	public static final int OFFLINECHECI_ZHONGZHUAN = 5;
	
	
	private LoadingDialog mLoadingDialog;
	public static QueryCheciListResultFromZhanzhanActivity ME = null;
	
	private Quavitia12306Util quavitia12306Util;
	
	/**
	 * Latest train detail, from the network or the offline database; both goCheCiDetails overloads
	 * read its details, so it must be filled for the right train before they are called.
	 */
	private QueryCheciDetailResult mQueryCheciDetailResult;
	
	/**
	 * Parsed remaining-ticket answer, searched by train number when counts are merged into the
	 * rows.
	 */
	private QueryYupiaoZhanzhanResult mQueryYupiaoZhanzhanResult;
	
	
	
	private LinearLayout mLinearLayoutZhongZhuan;
	private View mViewZhongZhuanPaixu;
	
	/**
	 * Transfer routes currently shown; replaced when a station query returns transfer data.
	 */
	private List<ZhongZhuan> mListZhongZhuan;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mDepart = getIntent().getStringExtra(DEPART_KEY);
		mArrive = getIntent().getStringExtra(ARRIVE_KEY);
		mOnlyDongche = getIntent().getBooleanExtra(ONLY_DONGCHE_KEY, false);
		mIsQueryGaotie = getIntent().getBooleanExtra(QUERY_GAOTIE_KEY, false);
		if(!mOnlyDongche && mIsQueryGaotie){
			
		}
		
		super.onCreate(savedInstanceState);
		
		ME = QueryCheciListResultFromZhanzhanActivity.this;
		
		// 设置标题
		mTvTitle.setText(mDepart + "-" + mArrive);
		checis = new ArrayList<Checi>();
		// Remaining-ticket mode is off when the extra is missing.
		isShowYuPiao = getIntent().getBooleanExtra("showYupiao", false);
		// quavitia12306Util reports through quavitia12306UtilStatusListener on mHandler; refresh()
		// is also called again whenever a ticket answer lacks apiCode 10000.
		quavitia12306Util = new Quavitia12306Util(this, mHandler, quavitia12306UtilStatusListener);
		quavitia12306Util.refresh();
		
		mQueryModel.mTmpObject.setFromType(1);
		
		mBtnGoWeather.setOnClickListener(mWeatherOnClickListener);
		mBtnNoWeather.setOnClickListener(mWeatherOnClickListener);
		// The no-weather button starts visible and is hidden by the weather listener only after a
		// successful weather answer.
		mBtnNoWeather.setVisibility(View.VISIBLE);
		queryWeather();
		
		mLvResultList.setOnItemClickListener(resultListItemClickListener);
		mCheciListItemAdapter.setOnDetailListener(onDetailsListener);
		
		mLinearLayoutBooking = (BookingView)allView.findViewById(R.id.LinearLayout_booking);
		mLinearLayoutBooking.setOnClickListenerBooking(onBookingClickListener);
		mCheciListItemAdapter.setOnBookListener(onBookingListener);
		mCheciListItemAdapter.setOnItemListener(onItemListener);
		
		mLvZhongZhuanList.setOnItemClickListener(onZhongZhuanItemClickListener);
		
		// The items extra holds a JSON array of direct trains; each element is re-serialised for
		// the YupiaoCheci constructor. On a JSONException the rows added before the failing
		// element are kept and the rest are dropped; an empty extra leaves the list empty.
		String jsonarray = getIntent().getStringExtra("items");
		ArrayList<YupiaoCheci> items = new ArrayList<YupiaoCheci>();
		if(!SclTools.isEmpty(jsonarray)){
		
			try {
				JSONArray array = (JSONArray) new JSONTokener(jsonarray).nextValue();
				for (int i = 0; i < array.length(); i++) {
					items.add(new YupiaoCheci(array.getJSONObject(i).toString()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Must run before onShaiXuanContent, because addShaiXuanContent copies the mCanClick
		// arrays into each filter item's isClick, so the clickable slots have to be computed from
		// these rows first.
		setlectNotClick(items);
		onShaiXuanContent();
		
		// The initial filter is applied straight after the rows are set, so the count shown is the
		// filtered count.
		mCheciListItemAdapter.setItems(items);
		mCheciListItemAdapter.shaiXuan(mListShaiXuanCheCiType, mListShaiXuanArriveTime, mListShaiXuanDepertTime);
		mTvAllCount.setText(mCheciListItemAdapter.getCount() + "条");
		
		mBtnMore.setOnClickListener(onMoreListener);
		// Tapping outside the filter popup closes it without applying the edit; showBeforeStatus
		// restores the last applied selections.
		allView.findViewById(R.id.TextView_all).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allView.findViewById(R.id.RelativeLayout_shaixuan_qipao).setVisibility(View.GONE);
				v.setVisibility(View.INVISIBLE);
				if(Tools.DEBUG){
					Log.i("test", "xiaoshi  textview alll");
				}
				showBeforeStatus();
			}
		});
		
		// Must exist before any offline read, because the background threads post their results to
		// it.
		initHandlerOffline();
		
		// Runs after the direct rows are set, so its no-data check sees them; when transfer data
		// is present it switches the screen to the transfer list instead.
		zhongZhuan();
		
		isOffline();
		
		showSelf();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok = false;
		// While the booking sheet is open, back closes it, re-enables flinging (turned off when
		// the sheet opened) and consumes the key; otherwise the base class handles it.
		if(mLinearLayoutBooking.getVisibility() == View.VISIBLE) {
			mLinearLayoutBooking.hide();
			mLinearLayoutBooking.setVisibility(View.GONE);
			mScrollLayout.setCanFling(true);
			ok = true;
		}else {
			ok = super.onKeyDown(keyCode, event);
		}
		return ok;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Fades the root layout in; the follow-up work waits for the animation to end, so
	 * QueryShikeActivity's dialog, when that activity's ME is set, is closed only once this screen
	 * is showing.
	 */
	private void showSelf(){
		// 显示整个页面
		allView.findViewById(R.id.RelativeLayout_all).setVisibility(View.VISIBLE);
		AlphaAnimationSlf anim = new AlphaAnimationSlf(this);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(QueryShikeActivity.ME != null){
					QueryShikeActivity.ME.cancelLoadingDialog();
				}
				// The offline toast appears only when the screen was opened in offline mode and
				// either list has rows; Sp.getHasZuiXinOfflineIsUpdte picks between the plain
				// message and the one asking for an update of the offline data.
				if(getIntent().getBooleanExtra("offline", false) && (mCheciListItemAdapter.getCount() != 0 || mCheciListItemZhongZhuanAdapter.getCount() != 0)){
					if(Sp.getHasZuiXinOfflineIsUpdte()){
						Toast.makeText(mApplication, "您的网络不稳定，正在使用离线数据。", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(mApplication, "您的网络不稳定，正在使用非最新的离线数据，供参考，请及时更新。", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		allView.findViewById(R.id.RelativeLayout_all).setAnimation(anim);
	}
	
	@Override
	protected void queryWeather() {
		if(!Tools.isEmpty(mArrive)){
			WeatherQueryParam param = new WeatherQueryParam(this);
			param.mCity = mArrive;
			param.mHandler = mHandler;
			param.mQueryListener = mQueryWeatherListener;
			mQueryModel.queryWeather(param);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the station query and the fallback timer so neither answers after the screen is
		// gone; the timer would otherwise call zhanzhanOffline, which opens a dialog on this
		// activity.
		super.onDestroy();
		mQueryModel.stopQueryZhanzhan();
		stopTimer();
	}
	
	@Override
	protected void fancheng() {
		// 取消当前正在进行的查询
		mQueryModel.stopQueryZhanzhan();
		
		String tmp = mDepart;
		mDepart = mArrive;
		mArrive = tmp;
		
		Sp.putZZDepart(mDepart);
		Sp.putZZArrive(mArrive);
		
		query(false);
		queryWeather();
	}
	
	/**
	 * Chooses the screen mode from the zhongzhuanitem extra: a non-empty value gives transfer mode
	 * with its own list and sort bar, anything else gives direct mode.
	 */
	private void zhongZhuan(){
		String zhongzhuan = getIntent().getStringExtra("zhongzhuanitem");
		mListZhongZhuan = new ArrayList<ZhongZhuan>();
		
		if(!SclTools.isEmpty(zhongzhuan)){
			mLinearLayoutZhongZhuan = (LinearLayout)allView.findViewById(R.id.LinearLayout_zhongzhuan_paixu);
			// The transfer sort bar is inflated only in this mode; mViewZhongZhuanPaixu,
			// mBtnSpendTime and mBtnPrice stay unset in direct mode, so onZhongZhuanClickListener
			// can only work here.
			mViewZhongZhuanPaixu = View.inflate(mApplication, R.layout.huoche_zhongzhuan_paixu_bottom, null);
			mLinearLayoutZhongZhuan.addView(mViewZhongZhuanPaixu);
			
			mBtnSpendTime = (Button) mViewZhongZhuanPaixu.findViewById(R.id.Button_spend_time_click);
			mBtnPrice = (Button) mViewZhongZhuanPaixu.findViewById(R.id.Button_price_click);
			
			mBtnSpendTime.setOnClickListener(onZhongZhuanClickListener);
			mBtnPrice.setOnClickListener(onZhongZhuanClickListener);
			
			try {
				// Each element is re-serialised for the ZhongZhuan constructor; on a JSONException
				// the routes already added are kept.
				JSONArray array =  (JSONArray) new JSONTokener(zhongzhuan).nextValue();
				if(array != null){
					for(int i = 0; i < array.length(); i++){
						mListZhongZhuan.add(new ZhongZhuan(array.optJSONObject(i).toString()));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			mCheciListItemZhongZhuanAdapter.setItems(mListZhongZhuan);
			mLvZhongZhuanList.setAdapter(mCheciListItemZhongZhuanAdapter);
			mLvZhongZhuanList.setVisibility(View.VISIBLE);
			mLvResultList.setVisibility(View.GONE);
			
			mTvAllCount.setText(mCheciListItemZhongZhuanAdapter.getCount() + "条");
			mLinearLayoutZhongZhuan.setVisibility(View.VISIBLE);
			// The direct sort table is hidden because its buttons sort mCheciListItemAdapter, not
			// the transfer list.
			allView.findViewById(R.id.TableLayoutSort).setVisibility(View.GONE);
		}else{
			mLvZhongZhuanList.setVisibility(View.GONE);
			mLvResultList.setVisibility(View.VISIBLE);
			// The no-data tips show only when getCount() is at most zero and getItemAllSize() is
			// zero; if either reports rows, the tips are cleared.
			if(mCheciListItemAdapter.getCount() <= 0 && mCheciListItemAdapter.getItemAllSize() == 0){
				showNoData();
				mLvResultList.setVisibility(View.GONE);
			}else{
				cancelNoData();
			}
			allView.findViewById(R.id.TableLayoutSort).setVisibility(View.VISIBLE);
		}
	}
	
	private void isOffline(){
		// Offline mode hides the date selector; zhanzhanOffline passes only the two station names
		// to the database, with no date.
		boolean isOffLine = getIntent().getBooleanExtra("offline", false);
		if(isOffLine){
			allView.findViewById(R.id.RelativeLayout_date_select).setVisibility(View.GONE);
			if(Tools.DEBUG){
				Log.i("test", "offline");
			}
		}else{
			allView.findViewById(R.id.RelativeLayout_date_select).setVisibility(View.VISIBLE);
			if(Tools.DEBUG){
				Log.i("test", "line");
			}
		}
	}
	
	/**
	 * Every loading path comes through here: isFinish goes true, any earlier dialog is dismissed,
	 * and a new one is built with an empty Runnable. A user cancel stops the detail, train and
	 * station queries, raises the static HuoCheQueryModel.stop flag and clears isFinish, which
	 * keeps a late detail answer from opening the detail screen.
	 */
	private void showLoadingDialog(){
		isFinish = true;
		cancelLoadingDialog();
		mLoadingDialog = new LoadingDialog(this, new Runnable() {
			@Override
			public void run(){
			}
		});
		mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mQueryModel.stopQueryZhanzhanDetail();
				mQueryModel.stopQueryCheci();
				mQueryModel.stopQueryZhanzhan();
				HuoCheQueryModel.stop = true;
				isFinish = false;
			}
		});
	}
	
	public void cancelLoadingDialog(){
		if(mLoadingDialog != null){
			// dismiss, not cancel: cancel would run the user-cancel listener, which stops every
			// query (and the weather or remaining-ticket answers still on their way).
			mLoadingDialog.dismiss();
			mLoadingDialog.clearAnimnation();
		}
		// Can be called when no dialog exists; the field simply stays null, which is why the many
		// result paths call it without checking first.
		mLoadingDialog = null;
		if(Tools.UMENG){
			Log.i("test", "cancel cancel");
		}
	}
	
	/**
	 * Builds a new buy dialog from the given texts on each call; cancelLoadingDialogForBuy closes
	 * it.
	 */
	public void showLoadingDialogForBuy(Activity activity, String content, String message){
			mLoadingDialogForBuy = new LoadingDialogForBuy(activity, content, message);
	}
	
	public void cancelLoadingDialogForBuy(){
		// Does nothing when no buy dialog was shown; otherwise cancels it, clears its animation
		// and drops the reference.
		if(mLoadingDialogForBuy != null){
			mLoadingDialogForBuy.cancel();
			mLoadingDialogForBuy.clearAnimnation();
			mLoadingDialogForBuy = null;
		}
	}
	
	/**
	 * Shows the two empty-result tips; tapping the second opens the Umeng feedback screen. The
	 * listener is attached again on every call.
	 */
	private void showNoData(){
		allView.findViewById(R.id.TextView_no_data_tip1).setVisibility(View.VISIBLE);
		allView.findViewById(R.id.TextView_no_data_tip2).setVisibility(View.VISIBLE);
		allView.findViewById(R.id.TextView_no_data_tip2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UMFeedbackService.openUmengFeedbackSDK(QueryCheciListResultFromZhanzhanActivity.this);
				if(Tools.DEBUG){
					Log.i("test", "fanhui");
				}
			}
		});
	}
	
	private void cancelNoData(){
		allView.findViewById(R.id.TextView_no_data_tip1).setVisibility(View.GONE);
		allView.findViewById(R.id.TextView_no_data_tip2).setVisibility(View.GONE);
	}
	
	/**
	 * Schedules one run 10000 ms later. The TimerTask runs on the timer's own thread, so it posts
	 * to mHandler to call zhanzhanOffline there. Any result path that calls stopTimer within those
	 * 10 seconds prevents the offline fallback.
	 */
	private void startTimer(){
		mTimer = new Timer();
		if(Tools.DEBUG){
			Log.i("test", "timer start !");
		}
        mTimer.schedule(new TimerTask() {
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                    	zhanzhanOffline();
                    	if(Tools.DEBUG){
                    		Log.i("test", "timer work no yupiao !");
                    	}
                    }
                });
            }
		}, 10000L);
	}
	
	/**
	 * Cancelling drops the task if it has not run yet; nulling the field makes later calls do
	 * nothing.
	 */
	private void stopTimer(){
        if (mTimer != null){
        	mTimer.cancel();
        	mTimer = null;
        	if(Tools.DEBUG){
        		Log.i("test", "timer cancel !");
        	}
        }
	}
	
	/**
	 * new Handler() binds to the looper of the thread that creates it; built in onCreate, it runs
	 * handleMessage on the main thread, so the database threads hand their results here before any
	 * view is touched.
	 */
	private void initHandlerOffline(){
		mHandlerOffline = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// msg.obj is the list from queryForZhanZhan and replaces checis. An empty list
				// only shows a no-direct-trains toast and leaves the adapter's rows as they were;
				// a non-empty one rebuilds the rows without ticket counts and reapplies sort and
				// filter. The timer and dialog stop in both cases.
				case OFFLINECHEZHAN:
					checis.clear();
					checis.addAll((ArrayList) msg.obj);
					if(checis.size() == 0){
						Toast.makeText(mApplication, mDepart + "-" + mArrive + "没有直达车次", Toast.LENGTH_LONG).show();
					}else{
						setAdapterForN0YuPiAo();
						isQueryed();						
					}
					stopTimer();
					cancelLoadingDialog();
					break;
				case OFFLINECHECI:
					isFinish = true;
					YupiaoCheci checi = (YupiaoCheci) msg.obj;
					if(checi != null && isFinish){
						// countAll below zero marks a row built without remaining-ticket data, as
						// setAdapterForN0YuPiAo does with -1; its tickets are told not to show
						// counts before the detail screen opens.
						if(checi.countAll < 0 ){
							for(int i = 0; i < checi.mTickets.size(); i++ ){
								checi.mTickets.get(i).isShowCount = false;
							}
						}
						goCheCiDetails(checi);
					}
					break;
				case OFFLINECHECI_ZHONGZHUAN:
					isFinish = true;
					// The route's detail result was stored by checiOffline before this message was
					// sent.
					ZhongZhuan zhongzhuan = (ZhongZhuan) msg.obj;
					goCheCiDetails(zhongzhuan);
					break;

				default:
					break;
				}
			}
			
		};
	}
	
	@Override
	protected void zhanzhanOffline(){
		showLoadingDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HuoCheDataBaseModelForOffLine dbm = new HuoCheDataBaseModelForOffLine(mApplication);
				Message message = new Message();
				message.what = OFFLINECHEZHAN;
				message.obj = dbm.queryForZhanZhan(mDepart, mArrive);
				mHandlerOffline.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * mQueryCheciDetailResult is written on the worker thread before sendMessage, and the handler
	 * reads it only after the message arrives, so goCheCiDetails sees the detail for this train.
	 */
	private void checiOffline(final YupiaoCheci checi){
		showLoadingDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(checi != null){
					HuoCheDataBaseModelForOffLine dbm = new HuoCheDataBaseModelForOffLine(mApplication);
					mQueryCheciDetailResult = dbm.queryForCheci(checi.mNumber);
					Message message = new Message();
					message.what = OFFLINECHECI;
					message.obj = checi;
					mHandlerOffline.sendMessage(message);
				}
			}
		}).start();
	}
	
	private void checiOffline(final ZhongZhuan zhongzhuan){
		showLoadingDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(zhongzhuan != null){
					HuoCheDataBaseModelForOffLine dbm = new HuoCheDataBaseModelForOffLine(mApplication);
					// Only the first leg's train is looked up, and only when the route has more
					// than one leg; with a single leg the earlier detail result stays in the
					// field.
					if(zhongzhuan.zhongZhuanList.size() > 1){
						mQueryCheciDetailResult = dbm.queryForCheci(zhongzhuan.zhongZhuanList.get(0).number);
					}
					Message message = new Message();
					message.what = OFFLINECHECI_ZHONGZHUAN;
					message.obj = zhongzhuan;
					mHandlerOffline.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 *  车次查询监听
	 */
	private QueryListener mQueryListener = new QueryListener() {
		
		@Override
		public void onQueryStart() {
			// Shows the dialog and labels the more button as loading (正在加载...) while a page is
			// fetched.
			showLoadingDialog();
			mBtnMore.setText("正在加载...");
			if(Tools.DEBUG){
				Log.i("test", "q  onQueryStarts");
			}
		}
		
		@Override
		public void onQueryError(String code) {
			// Every error closes the dialog, stops the fallback timer and restores the title
			// before the code is examined.
			cancelLoadingDialog();
			stopTimer();
			if(Tools.DEBUG){
				Log.i("test", "q  onQueryError");
			}
			mTvTitle.setText(mDepart + "-" + mArrive);
			// Code 20000 clears the stored auths through Sp and runs the query again, appending
			// when rows already exist; code 10001 hides both lists, shows the no-data tips and
			// sets the count to 0; other codes, 10006 included, do nothing more.
			if("20000".equals(code)){
				Sp.clearAuths();
				// Going through query() again also restarts the fallback timer.
				query(mCheciListItemAdapter.getCount() == 0? false : true);
			}else if("10001".equals(code)){
				showNoData();
				mLvResultList.setVisibility(View.GONE);
				mLvZhongZhuanList.setVisibility(View.GONE);
				mTvAllCount.setText("0条");
			}else if("10006".equals(code)){
				
			}
		}
		
		@Override
		public void onQueryCanceled() {
			cancelLoadingDialog();
			stopTimer();
		}
		
		@Override
		public void onQueryEnd(BaseQueryResult result) {
			// A null result only closes the dialog and stops the timer. Otherwise the result is
			// cast to QueryZhanzhanResult and either the transfer list or the direct list is
			// shown.
			if(result != null){
				QueryZhanzhanResult zhanzhanresult = (QueryZhanzhanResult) result;
				// Transfer routes replace mListZhongZhuan and are re-sorted by the active transfer
				// column: spend time unless price was tapped last. When getZhongZhuan() returns
				// null, nothing on screen changes.
				if(zhanzhanresult.zhongZhuanIsAvailable()){
					mListZhongZhuan = zhanzhanresult.getZhongZhuan();
					if(mListZhongZhuan != null){
						mCheciListItemZhongZhuanAdapter.setItems(mListZhongZhuan);
						mTvAllCount.setText(mCheciListItemZhongZhuanAdapter.getCount() + "条");
						mLvZhongZhuanList.setAdapter(mCheciListItemZhongZhuanAdapter);
						if(mCurrentSortZhongZhuan == R.id.Button_spend_time_click){
							mCheciListItemZhongZhuanAdapter.spendTiemSort(mSpendTime);
						}else {
							mCheciListItemZhongZhuanAdapter.priceSort(mPrice);
						}
						cancelLoadingDialog();
						stopTimer();
						mLvResultList.setVisibility(View.GONE);
						mLvZhongZhuanList.setVisibility(View.VISIBLE);
						cancelNoData();
					}
				}else{
					// Direct results replace checis; the rows are rebuilt from it either right
					// away by setAdapterForN0YuPiAo or later, when the ticket answer is merged.
					mAllCount = zhanzhanresult.getAllCount();
					mChetypes = zhanzhanresult.getChetypes();
					mSeatypes = zhanzhanresult.getSeatypes();
					checis = zhanzhanresult.getChecis();
					mLvResultList.setVisibility(View.VISIBLE);
					mLvZhongZhuanList.setVisibility(View.GONE);
					cancelNoData();
					// With remaining tickets requested and the date inside the presale range, the
					// loading dialog and the timer are left running. quavitia12306UtilStatusListener
					// stops both when onDidGetSurplusTicketData or hideProgressTip arrives.
					if(isShowYuPiao){
						// 如果为true就查余票，否就则直接显示
						if(Tools.isInLimiteData(mNowCal)){
							// The ticket request takes the chosen day in milliseconds, while q()
							// sends the list query the same day in whole seconds.
							long timeInMillis = mNowCal.getTimeInMillis();
							if(quavitia12306Util.isShowVCode()){
							}
							quavitia12306Util.postParamsTo12306(mDepart, mArrive, timeInMillis, "0");
						}else {
							stopTimer();
							setAdapterForN0YuPiAo();
							isQueryed();
							cancelLoadingDialog();
							Toast.makeText(mApplication, "不在预售期范围内", Toast.LENGTH_SHORT).show();
						}
					}else {
						// Without ticket mode the price-only list is shown at once; the presale
						// toast still appears when the date lies outside the range.
						stopTimer();
						setAdapterForN0YuPiAo();
						isQueryed();
						cancelLoadingDialog();
						if(!Tools.isInLimiteData(mNowCal)){
							Toast.makeText(mApplication, "不在预售期范围内", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else{
				cancelLoadingDialog();
				stopTimer();
			}
		}
	};
	
	/**
	 *  天气查询监听
	 */
	private QueryListener mQueryWeatherListener = new QueryListener() {
		
		@Override
		public void onQueryStart() {
		}
		
		@Override
		public void onQueryError(String code) {
			// Any non-null error code hides the weather panel; a null code leaves it as it is.
			if(code != null){
				mRelativeLayoutWeather.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onQueryCanceled() {
		}
		
		@Override
		public void onQueryEnd(BaseQueryResult result) {
			// Only a QueryWeatherResult with apiCode 10000 fills the panel; any other answer hides
			// it. The entry at index 1 is shown, so the list needs at least two entries, and
			// getBitMap is called before weather.bit is read.
			if(result != null && result instanceof QueryWeatherResult){
				if(result.getApiCode().equals("10000")){
					QueryWeatherResult weatherResult = (QueryWeatherResult) result;
					mWeatherList = weatherResult.getmList();
					Weather weather = mWeatherList.get(1);
					mTemp.setText(weather.mtemp);
					mWeatherDes.setText(weather.mWeatherDes);
					weather.getBitMap(weather.mImageName, mApplication);
					mWeatherImage.setImageBitmap(weather.bit);
					mBtnNoWeather.setVisibility(View.GONE);
					mRelativeLayoutWeather.setVisibility(View.VISIBLE);
					if(Tools.DEBUG){
						Log.i(DEBUG_TAG, "QueryListener Weather Count = " + mWeatherList.size());
					}
				}else{
					mRelativeLayoutWeather.setVisibility(View.GONE);
				}
			}
		}
	};
	
	@Override
	protected void query(boolean append) {
		// Entry point for every station query: after a swap, on the auth-error retry and from the
		// more button. An auth that isAuthLonglongage reports as stale is renewed first, and q
		// runs in onAuthEnd; on an auth error or cancel nothing is queried. The fallback timer
		// starts in every case, so unless an answer stops it within 10 seconds the offline data is
		// shown.
		if(mAuthModel.isAuthLonglongage()){
			mAuthModel.auth(mHandler, new HuoCheAuthModel.AuthListener() {
				
				@Override
				public void onAuthStart() {
				}
				
				@Override
				public void onAuthError() {
				}
				
				@Override
				public void onAuthEnd(AuthResult result) {
					q(append);
				}
				
				@Override
				public void onAuthCanceled() {
				}
			});
		}else{
			q(append);
		}
		startTimer();
	}
	
	private void q(boolean append) {
		// Sends nothing unless both station names are non-empty and mShikeFilter exists; the timer
		// started by query() still runs then. The date goes out in whole seconds: 12,345,999 ms
		// becomes 12345.
		if ((!Tools.isEmpty(mDepart))
				&& (!Tools.isEmpty(mArrive))
				&& (mShikeFilter != null)) {
			ZhanzhanQueryParam param = new ZhanzhanQueryParam(this);
			param.mAppend = append;
			param.mDepart = mDepart;
			param.mArrive = mArrive;
			param.mDate = mNowCal.getTimeInMillis() / 1000;
			// Sort order and the departure time, arrival time, train type and seat filters come
			// from mShikeSort and mShikeFilter as they stand at send time.
			param.mOrder = mShikeSort.getType();
			param.mDeparttime = mShikeFilter.getFachetime();
			param.mArrivetime = mShikeFilter.getDaodatime();
			param.mType = mShikeFilter.getChetype();
			param.mSeat = mShikeFilter.getSeatype();
			param.mHandler = mHandler;
			param.mQueryListener = mQueryListener;
			mQueryModel.queryZhanzhan(param);
		}
	}
	
	private boolean getNetStatus() {
		// Callers take true as online and false as offline when choosing where a train's detail
		// comes from.
		return Tools.getNetStateType(mApplication);
	}

	private void isQueryed() {
		// Reapplies the active sort with its stored direction, then the filter, then refreshes the
		// count and the no-data tips. When the filter tab was the last one tapped, mCurrentSort
		// holds Button_select_click and no sort is reapplied.
		switch (mCurrentSort) {
		case R.id.Button_start_time_click:
			if(sortDepertTime){
				mCheciListItemAdapter.sortDepertTime(sortDepertTime);
			}else{
				mCheciListItemAdapter.sortDepertTime(sortDepertTime);
			}
			break;
		case R.id.Button_arrive_time_click:
			if(sortArriveTime){
				mCheciListItemAdapter.sortArriveTime(sortArriveTime);
			}else{
				mCheciListItemAdapter.sortArriveTime(sortArriveTime);
			}
			break;
		case R.id.Button_stay_time_click:
			if(sortRunTime){
				mCheciListItemAdapter.sortRunTime(sortRunTime);
			}else{
				mCheciListItemAdapter.sortRunTime(sortRunTime);
			}
			break;
		default:
			break;
		}
		mCheciListItemAdapter.shaiXuan(mListShaiXuanCheCiType, mListShaiXuanArriveTime, mListShaiXuanDepertTime);
		
		mTvAllCount.setText(mCheciListItemAdapter.getCount() + "条");
		if(mCheciListItemAdapter.getCount() <= 0 && mCheciListItemAdapter.getItemAllSize() == 0){
			showNoData();
		}else {
			cancelNoData();
		}
	}

	@Override
	protected void sortAndSelect(View v) {
		// 首先判断是否有选中项
		if((mCheciListItemAdapter.currentPos >= 0) && (mCheciListItemAdapter.currentPos < mCheciListItemAdapter.getCount())){
			mCheciListItemAdapter.closeYuPiaoForSelect(mCheciListItemAdapter.currentPos);
		}
		switch (v.getId()) {
		case R.id.Button_start_time_click:
			// Tapping the active sort button flips its direction; tapping another keeps that
			// column's stored direction. Example: with start time active and ascending, a second
			// tap sets sortDepertTime false and shows the down icon. This comparison must run
			// before mCurrentSort is updated at the end of the method, or every tap would look
			// like a repeat.
			if(mCurrentSort == R.id.Button_start_time_click){
				sortDepertTime = !sortDepertTime;
			}
			if(sortDepertTime){
				allView.findViewById(R.id.ImageView_start_time_sort).setBackgroundResource(R.drawable.huoche_up_select);
				mCheciListItemAdapter.sortDepertTime(sortDepertTime);
			}else {
				allView.findViewById(R.id.ImageView_start_time_sort).setBackgroundResource(R.drawable.huoche_down_select);
				mCheciListItemAdapter.sortDepertTime(sortDepertTime);
			}
			// The active tab gets a white background and a coloured underline; the other three are
			// reset, and their icons show their stored direction without the selected style.
			allView.findViewById(R.id.RelativeLayout_start_time).setBackgroundColor(Color.WHITE);
			allView.findViewById(R.id.TextView_start_time_line).setBackgroundColor(0xff6ca30a);
			allView.findViewById(R.id.RelativeLayout_arrive_time).setBackgroundColor(0XffDDDDDD);
			allView.findViewById(R.id.TextView_arrive_time_line).setBackgroundColor(0xFFCCCCCC);
			allView.findViewById(R.id.RelativeLayout_stay_time).setBackgroundColor(0XffDDDDDD);
			allView.findViewById(R.id.TextView_stay_time_line).setBackgroundColor(0xFFCCCCCC);
			allView.findViewById(R.id.RelativeLayout_select).setBackgroundColor(0XffDDDDDD);
			allView.findViewById(R.id.TextView_select_line).setBackgroundColor(0xFFCCCCCC);
			if(sortArriveTime){
				allView.findViewById(R.id.ImageView_arrive_time_sort).setBackgroundResource(R.drawable.huoche_up);
			}else {
				allView.findViewById(R.id.ImageView_arrive_time_sort).setBackgroundResource(R.drawable.huoche_down);
			}
			if(sortRunTime){
				allView.findViewById(R.id.ImageView_stay_time_Sort).setBackgroundResource(R.drawable.huoche_up);
			}else {
				allView.findViewById(R.id.ImageView_stay_time_Sort).setBackgroundResource(R.drawable.huoche_down);
			}
			allView.findViewById(R.id.ImageView_select).setBackgroundResource(R.drawable.huoche_shaixuan_nor);
			allView.findViewById(R.id.RelativeLayout_shaixuan_qipao).setVisibility(View.GONE);
			if(Tools.UMENG){
				MobclickAgent.onEvent(this, "LIST-Sequeencesetoff");
			}
			break;
		case R.id.Button_arrive_time_click:
			if(mCurrentSort == R.id.Button_arrive_time_click){
				sortArriveTime = !sortArriveTime;
			}
			if(sortArriveTime){
				allView.findViewById(R.id.ImageView_arrive_time_sort).setBackgroundResource(R.drawable.huoche_up_select);
				mCheciListItemAdapter.sortArriveTime(sortArriveTime);
			}else {
				allView.findViewById(R.id.ImageView_arrive_time_sort).setBackgroundResource(R.drawable.huoche_down_select);
				mCheciListItemAdapter.sortArriveTime(sortArriveTime);
			}
			allView.findViewById(R.id.RelativeLayout_start_time).setBackgroundColor(0XffDDDDDD);
			allView.findViewById(R.id.TextView_start_time_line).setBackgroundColor(0xFFCCCCCC);
			allView.findViewById(R.id.RelativeLayout_arrive_time).setBackgroundColor(Color.WHITE);
			allView.findViewById(R.id.TextView_arrive_time_line).setBackgroundColor(0xff6ca30a);
			allView.findViewById(R.id.RelativeLayout_stay_time).setBackgroundColor(0XffDDDDDD);
			allView.findViewById(R.id.TextView_stay_time_line).setBackgroundColor(0xFFCCCCCC);
			allView.findViewById(R.id.RelativeLayout_select).setBackgroundColor(0XffDDDDDD);
			allView.findViewById(R.id.TextView_select_line).setBackgroundColor(0xFFCCCCCC);
			if(sortDepertTime){
				allView.findViewById(R.id.ImageView_start_time_sort).setBackgroundResource(R.drawable.huoche_up);
			}else {
				allView.findViewById(R.id.ImageView_start_time_sort).setBackgroundResource(R.drawable.huoche_down);
			}
			if(sortRunTime){
				allView.findViewById(R.id.ImageView_stay_time_Sort).setBackgroundResource(R.drawable.huoche_up);
			}else {
				allView.findViewById(R.id.ImageView_stay_time_Sort).setBackgroundResource(R.drawable.huoche_down);
			}
			allView.findViewById(R.id.ImageView_select).setBackgroundResource(R.drawable.huoche_shaixuan_nor);
			allView.findViewById(R.id.RelativeLayout_shaixuan_qipao).setVisibility(View.GONE);
			if(Tools.UMENG){
				MobclickAgent.onEvent(this, "LIST-Sequeencearrive");
			}
			break;
		case R.id.Button_stay_time_click:
			if(mCurrentSort == R.id.Button_stay_time_click){
				sortRunTime = !sortRunTime;
			}
			if(sortRunTime){
				allView.findViewById(R.id.ImageView_stay_time_Sort).setBackgroundResource(R.drawable.huoche_up_select);
				mCheciListItemAdapter.sortRunTime(sortRunTime);
			}else {
				allView.findViewById(R.id.ImageView_stay_time_Sort).setBackgroundResource(R.drawable.huoche_down_select);
				mCheciListItemAdapter.sortRunTime(sortRunTime);
			}
			allView.findViewById(R.id.RelativeLayout_start_time).setBackgroundColor(0XffDDDDDD);
			allView.findViewById(R.id.TextView_start_time_line).setBackgroundColor(0xFFCCCCCC);
			allView.findViewById(R.id.RelativeLayout_arrive_time).setBackgroundColor(0XffDDDDDD);
			allView.findViewById(R.id.TextView_arrive_time_line).setBackgroundColor(0xFFCCCCCC);
			allView.findViewById(R.id.RelativeLayout_stay_time).setBackgroundColor(Color.WHITE);
			allView.findViewById(R.id.TextView_stay_time_line).setBackgroundColor(0xff6ca30a);
			allView.findViewById(R.id.RelativeLayout_select).setBackgroundColor(0XffDDDDDD);
			allView.findViewById(R.id.TextView_select_line).setBackgroundColor(0xFFCCCCCC);
			if(sortDepertTime){
				allView.findViewById(R.id.ImageView_start_time_sort).setBackgroundResource(R.drawable.huoche_up);
			}else {
				allView.findViewById(R.id.ImageView_start_time_sort).setBackgroundResource(R.drawable.huoche_down);
			}
			if(sortArriveTime){
				allView.findViewById(R.id.ImageView_arrive_time_sort).setBackgroundResource(R.drawable.huoche_up);
			}else {
				allView.findViewById(R.id.ImageView_arrive_time_sort).setBackgroundResource(R.drawable.huoche_down);
			}
			allView.findViewById(R.id.ImageView_select).setBackgroundResource(R.drawable.huoche_shaixuan_nor);
			allView.findViewById(R.id.RelativeLayout_shaixuan_qipao).setVisibility(View.GONE);
			if(Tools.UMENG){
				MobclickAgent.onEvent(this, "LIST- Consuming");
			}
			break;
		case R.id.Button_select_click:
			allView.findViewById(R.id.ImageView_select).setBackgroundResource(R.drawable.huoche_shaixuan_select);
			allView.findViewById(R.id.RelativeLayout_start_time).setBackgroundColor(0XffDDDDDD);
			allView.findViewById(R.id.TextView_start_time_line).setBackgroundColor(0xFFCCCCCC);
			allView.findViewById(R.id.RelativeLayout_arrive_time).setBackgroundColor(0XffDDDDDD);
			allView.findViewById(R.id.TextView_arrive_time_line).setBackgroundColor(0xFFCCCCCC);
			allView.findViewById(R.id.RelativeLayout_stay_time).setBackgroundColor(0XffDDDDDD);
			allView.findViewById(R.id.TextView_stay_time_line).setBackgroundColor(0xFFCCCCCC);
			allView.findViewById(R.id.RelativeLayout_select).setBackgroundColor(Color.WHITE);
			allView.findViewById(R.id.TextView_select_line).setBackgroundColor(0xff6ca30a);
			if(sortDepertTime){
				allView.findViewById(R.id.ImageView_start_time_sort).setBackgroundResource(R.drawable.huoche_up);
			}else {
				allView.findViewById(R.id.ImageView_start_time_sort).setBackgroundResource(R.drawable.huoche_down);
			}
			if(sortArriveTime){
				allView.findViewById(R.id.ImageView_arrive_time_sort).setBackgroundResource(R.drawable.huoche_up);
			}else {
				allView.findViewById(R.id.ImageView_arrive_time_sort).setBackgroundResource(R.drawable.huoche_down);
			}
			if(sortRunTime){
				allView.findViewById(R.id.ImageView_stay_time_Sort).setBackgroundResource(R.drawable.huoche_up);
			}else {
				allView.findViewById(R.id.ImageView_stay_time_Sort).setBackgroundResource(R.drawable.huoche_down);
			}
			// The filter tab toggles the popup; closing it this way does not apply the edit but
			// restores the last applied selections through showBeforeStatus.
			if(allView.findViewById(R.id.RelativeLayout_shaixuan_qipao).getVisibility() == View.VISIBLE){
				allView.findViewById(R.id.RelativeLayout_shaixuan_qipao).setVisibility(View.GONE);
				allView.findViewById(R.id.TextView_all).setVisibility(View.GONE);
				if(Tools.DEBUG){
					Log.i("test", "xiaoshi  shaixuan");
				}
				showBeforeStatus();
			}else {
				allView.findViewById(R.id.RelativeLayout_shaixuan_qipao).setVisibility(View.VISIBLE);
				allView.findViewById(R.id.TextView_all).setVisibility(View.VISIBLE);
			}
			if(Tools.UMENG){
				MobclickAgent.onEvent(this, "LIST-Filter");
			}
			break;

		default:
			break;
		}
		mCurrentSort = v.getId();
	}
	
	private void setAdapterForN0YuPiAo(){
		
		// Builds the list without remaining-ticket data: each Checi is copied into a new
		// YupiaoCheci with price-only tickets and countAll -1. That value later makes
		// onItemListener open the detail instead of expanding the row, and makes the detail flows
		// hide ticket counts. Nothing happens when checis is null.
		ArrayList<YupiaoCheci> ycis = new ArrayList<YupiaoCheci>();
		if(checis != null){
			for(int i = 0; i < checis.size(); i++){
				YupiaoCheci yci = new YupiaoCheci();
				yci.copyFromCheci(checis.get(i));
				yci.makeTickIncludePriceNoYuPiao();
				// 无余票信息
				yci.countAll = -1;
				ycis.add(yci);
			}
			mCheciListItemAdapter.setItems(ycis);
			mLvResultList.setAdapter(mCheciListItemAdapter);
			mLvResultList.setVisibility(View.VISIBLE);
			mTvTitle.setText(mDepart + "-" + mArrive);
			mTvAllCount.setText(mCheciListItemAdapter.getCount() + "条");
			// Recomputes which filter slots are clickable for the new rows and redraws the filter
			// lists.
			queryAfterSwlwctNotClick(ycis);
		}
	}
	
	/**
	 *  车次查询监听(查余票)
	 */
	private Quavitia12306Util.StatusListener quavitia12306UtilStatusListener = new Quavitia12306Util.StatusListener() {
		
		@Override
		public void showProgressTip() {
		}
		
		@Override
		public void onDidGetSurplusTicketData(String data) {
			// The timer is stopped first, since this answer ends the wait. Only a JSON object
			// whose apiCode is 10000 replaces the rows; anything else calls
			// quavitia12306Util.refresh() and keeps the current rows. In both cases the list is
			// then re-sorted and filtered, scrolled to the top, the dialog is closed and the more
			// button is relabelled.
			stopTimer();
			try {
				Object value = new JSONTokener(data).nextValue();
				JSONObject obj = value instanceof JSONObject ? (JSONObject) value : null;
				if(obj != null && obj.optString("apiCode").equals("10000")){
					mQueryYupiaoZhanzhanResult = new QueryYupiaoZhanzhanResult(data);
					// 将查余票结果保存于CheciListItemAdapter中。
					// 创建一个新的YupiaoCheci列表 ycis...以free有票信息的Checi对象构建之，并且
					// 将ycis保存至CheciListItemAdapter中，正常更新界面显示。
					ArrayList<YupiaoCheci> ycis = new ArrayList<YupiaoCheci>();
					if(checis != null){
						for(int i = 0; i < checis.size(); i++){
							Checi checi = checis.get(i);
							YupiaoCheci yci = new YupiaoCheci();
							yci.copyFromCheci(checi);
							yci.makeTickIncludePriceNoYuPiao();
							if(mQueryYupiaoZhanzhanResult != null){
								// Trains missing from the ticket answer keep their price-only
								// tickets; matched trains take the answer's tickets, after which
								// makeTicketIncludePrice and setTicketMcountTu run on them in that
								// order.
								YupiaoCheci syci = mQueryYupiaoZhanzhanResult.getYupiaoCheci(checi.mNumber);
								if(syci != null){
									yci.mTickets = syci.mTickets;
									yci.makeTicketIncludePrice();
									yci.setTicketMcountTu(mApplication);
								}
							}
							ycis.add(yci);
						}
					}
					mCheciListItemAdapter.setItems(ycis);
					mTvTitle.setText(mDepart + "-" + mArrive);
					mTvAllCount.setText(mCheciListItemAdapter.getCount() + "条");
					queryAfterSwlwctNotClick(ycis);
				}else {
					quavitia12306Util.refresh();
				}
			} catch (JSONException e) {
				// A parse failure is only logged; the steps below still run and close the dialog.
				e.printStackTrace();
			}
			isQueryed();
			mLvResultList.setSelection(0);
			cancelLoadingDialog();
			mBtnMore.setText("更多");
			if(Tools.DEBUG){
				Log.i("test", "onDidGetSurplusTicketData");
			}
		}

		@Override
		public void onDidGetCodeImage(Bitmap bitmap) {
		}

		@Override
		public void hideProgressTip(boolean hasYuPiao) {
			// Also ends the wait: without remaining tickets the price-only list is built from
			// checis; with them, the rows are left as they are.
			stopTimer();
			if(!hasYuPiao ){
				setAdapterForN0YuPiAo();
				isQueryed();
			}
			cancelLoadingDialog();
			mBtnMore.setText("更多");
			if(Tools.DEBUG){
				Log.i("test", "hideProgressTip");
			}
		}
	};
	
	View.OnClickListener onMoreListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Appends the next page; append travels to the query param through query and q.
			query(true);
		}
	};
	
	/**
	 *  车次详情按钮监听
	 */
	View.OnClickListener onDetailsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The view's tag is read as an Integer adapter position. With a network the detail is
			// fetched online, otherwise from the offline database; both paths end in
			// goCheCiDetails.
			int pos = (Integer) v.getTag();
			if(getNetStatus()){
				queryCheCiDetail(mCheciListItemAdapter.getItem(pos));
			}else{
				checiOffline(mCheciListItemAdapter.getItem(pos));
			}
		}
	};
	
	/**
	 *  天气资讯点击事件
	 */
	private View.OnClickListener mWeatherOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			// Button_go opens the weather screen, passing the arrival city under the ARRIVE key;
			// Button_no_weather only logs an analytics event and falls through to default.
			switch (v.getId()) {
			case R.id.Button_go:
				intent = new Intent(QueryCheciListResultFromZhanzhanActivity.this, QueryWeatherRusultActivity.class);
				intent.putExtra(ARRIVE, mArrive);
				startActivity(intent);
				if(Tools.UMENG){
					MobclickAgent.onEvent(QueryCheciListResultFromZhanzhanActivity.this, "WEATHER-BUTTON");
				}
				break;
			case R.id.Button_no_weather:
				if(Tools.UMENG){
					MobclickAgent.onEvent(QueryCheciListResultFromZhanzhanActivity.this, "WEATHER-NOSHOW");
				}
			default:
				break;
			}
		}
	};
	
	protected AdapterView.OnItemClickListener resultListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		}
	};
	
	/**
	 *  余票的预定按钮监听
	 */
	View.OnClickListener onBookingListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Remembers the row for tieyou and ganhuoche, then opens the booking sheet; flinging
			// stays off until the back key or sheet entry 3 or 4 closes it.
			int pos = (Integer) v.getTag();
			mItemPosition = pos;
			
			mLinearLayoutBooking.setVisibility(View.VISIBLE);
			mLinearLayoutBooking.show();
			mScrollLayout.setCanFling(false);
		}
	};
	
	private BookingView.onItemClickListener onBookingClickListener = new BookingView.onItemClickListener() {
		
		@Override
		public void onCLick(int pos) {
			// Entries 1 and 2 start the two booking flows for the remembered row; entries 3 and 4
			// close the sheet.
			switch (pos) {
			case 1:
				tieyou();
				break;
			case 2:
				ganhuoche();
				break;
			case 3:
			case 4:
				mLinearLayoutBooking.hide();
				mLinearLayoutBooking.setVisibility(View.GONE);
				mScrollLayout.setCanFling(true);
				break;
			default:
				break;
			}
		}
	};
	
	DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is cancelled first; choices 0 and 1 start the same two booking flows as
			// sheet entries 1 and 2.
			dialog.cancel();
			switch(which) {
			case 0:
				tieyou();
				break;
			case 1:
				ganhuoche();
				break;
			default:
				break;
			}
		}
	};
	
	View.OnClickListener onItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Rows whose countAll is above zero expand or collapse their remaining-ticket area in
			// place, and an expanded row is scrolled to with setSelection; rows with zero or
			// negative countAll open the train detail instead.
			int pos = (Integer) v.getTag();
			if(mCheciListItemAdapter.getItem(pos).countAll > 0){
				if(Tools.UMENG){
					MobclickAgent.onEvent(QueryCheciListResultFromZhanzhanActivity.this, "LIST-Zhankai");
				}
				if(mCheciListItemAdapter.getItem(pos).mShowYuPiao){
					mCheciListItemAdapter.closeYuPiaoForSelect(pos);
				}else {
					mCheciListItemAdapter.showYuPiaoForSelect(pos);
					mLvResultList.setSelection(pos);
				}
			}else{
				if(Tools.getNetStateType(mApplication)){
					// 查询车次
					queryCheCiDetail(mCheciListItemAdapter.getItem(pos));
				}else{
					checiOffline(mCheciListItemAdapter.getItem(pos));
				}
			}
		}
	};
	
	View.OnClickListener onCheCiTypeShiDuanOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ShaiXuanItem item = (ShaiXuanItem) v.getTag();
			int pos = item.position;
			// Toggles one train-type entry, but only if its slot is clickable. Tapping index 0
			// resets the list to index 0 alone; tapping any other entry unchecks index 0, and
			// butBuXian then falls back to index 0 when all or none of the other clickable entries
			// are selected. Only the working list changes; Button_ok applies it.
			if(mCanClickCheCiType[pos]){
				int visible = ((TextView)mLinearLayoutCheciType.getChildAt(pos).findViewById(R.id.TextView_image)).getVisibility();
				if(visible == View.VISIBLE){
					((TextView)mLinearLayoutCheciType.getChildAt(pos).findViewById(R.id.TextView_image)).setVisibility(View.INVISIBLE);
					((TextView)mLinearLayoutCheciType.getChildAt(pos).findViewById(R.id.TextView_content)).setTextColor(SHAIXUAN_NOT_SELECT);
					mListShaiXuanCheCiType.get(pos).isSelect = false;
				}else{
					((TextView)mLinearLayoutCheciType.getChildAt(pos).findViewById(R.id.TextView_image)).setVisibility(View.VISIBLE);
					((TextView)mLinearLayoutCheciType.getChildAt(pos).findViewById(R.id.TextView_content)).setTextColor(SHAIXUAN_SELECT);
					mListShaiXuanCheCiType.get(pos).isSelect = true;
				}
				if(pos == 0){
					buxian(mLinearLayoutCheciType, mListShaiXuanCheCiType, mCanClickCheCiType);
				}else{
					notSelectBuXian(mLinearLayoutCheciType, mListShaiXuanCheCiType);
				}
				butBuXian(mLinearLayoutCheciType, mListShaiXuanCheCiType, mCanClickCheCiType);
			}
		}
	};
	
	View.OnClickListener onArriveShiDuanOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ShaiXuanItem item = (ShaiXuanItem) v.getTag();
			int pos = item.position;
			// Same toggle rules as the train-type listener, applied to the arrival-time list.
			if(mCanClickArriveTime[pos]){
				
				int visible = ((TextView)mLinearLayoutArriveShiduan.getChildAt(pos).findViewById(R.id.TextView_image)).getVisibility();
				if(visible == View.VISIBLE){
					((TextView)mLinearLayoutArriveShiduan.getChildAt(pos).findViewById(R.id.TextView_image)).setVisibility(View.INVISIBLE);
					((TextView)mLinearLayoutArriveShiduan.getChildAt(pos).findViewById(R.id.TextView_content)).setTextColor(SHAIXUAN_NOT_SELECT);
					mListShaiXuanArriveTime.get(pos).isSelect = false;
				}else{
					((TextView)mLinearLayoutArriveShiduan.getChildAt(pos).findViewById(R.id.TextView_image)).setVisibility(View.VISIBLE);
					((TextView)mLinearLayoutArriveShiduan.getChildAt(pos).findViewById(R.id.TextView_content)).setTextColor(SHAIXUAN_SELECT);
					mListShaiXuanArriveTime.get(pos).isSelect = true;
				}
				if(pos == 0){
					buxian(mLinearLayoutArriveShiduan, mListShaiXuanArriveTime, mCanClickArriveTime);
				}else{
					notSelectBuXian(mLinearLayoutArriveShiduan, mListShaiXuanArriveTime);
				}
				butBuXian(mLinearLayoutArriveShiduan, mListShaiXuanArriveTime, mCanClickArriveTime);
			}
		}
	};
	
	View.OnClickListener onDepertShiDuanOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ShaiXuanItem item = (ShaiXuanItem) v.getTag();
			int pos = item.position;
			// Same toggle rules as the train-type listener, applied to the departure-time list.
			if(mCanClickDepertTime[pos]){
				int visible = ((TextView)mLinearLayoutDepertShiduan.getChildAt(pos).findViewById(R.id.TextView_image)).getVisibility();
				if(visible == View.VISIBLE){
					((TextView)mLinearLayoutDepertShiduan.getChildAt(pos).findViewById(R.id.TextView_image)).setVisibility(View.INVISIBLE);
					((TextView)mLinearLayoutDepertShiduan.getChildAt(pos).findViewById(R.id.TextView_content)).setTextColor(SHAIXUAN_NOT_SELECT);
					mListShaiXuanDepertTime.get(pos).isSelect = false;
				}else{
					((TextView)mLinearLayoutDepertShiduan.getChildAt(pos).findViewById(R.id.TextView_image)).setVisibility(View.VISIBLE);
					((TextView)mLinearLayoutDepertShiduan.getChildAt(pos).findViewById(R.id.TextView_content)).setTextColor(SHAIXUAN_SELECT);
					mListShaiXuanDepertTime.get(pos).isSelect = true;
				}
				if(pos == 0){
					buxian(mLinearLayoutDepertShiduan, mListShaiXuanDepertTime, mCanClickDepertTime);
				}else{
					notSelectBuXian(mLinearLayoutDepertShiduan, mListShaiXuanDepertTime);
				}
				butBuXian(mLinearLayoutDepertShiduan, mListShaiXuanDepertTime, mCanClickDepertTime);
			}
		}
	};
	
	private void goCheCiDetails(final YupiaoCheci checi){
		// Opens the detail screen only for a non-empty train number, and needs
		// mQueryCheciDetailResult already filled for this train. The date extra adds one to the
		// zero-based Calendar.MONTH and does not pad, so month index 2, day 5 gives a string
		// ending in -3-5; the same day also goes along in milliseconds.
		String number = checi.mNumber;
		if (!Tools.isEmpty(number)) {
			Intent intent = new Intent(this, CheciDetailActivity.class);
			intent.putExtra("title", number);
			intent.putExtra("checicc", number);
			intent.putExtra("tickets", (ArrayList) checi.mTickets);
			intent.putExtra("checidetails", mQueryCheciDetailResult.getCheciDetails());
			intent.putExtra("cdrf", new CheCiDetailResultInfo(checi));
			intent.putExtra("date", mNowCal.get(Calendar.YEAR) + "-" + (mNowCal.get(Calendar.MONTH) + 1)
					+ "-" + mNowCal.get(Calendar.DAY_OF_MONTH));
			intent.putExtra("TimeInMillis", mNowCal.getTimeInMillis());
			intent.putExtra("arrivecity", mArrive);
			startActivity(intent);
			if(Tools.UMENG){
				MobclickAgent.onEvent(this, "LIST-Detail");
			}
		}
	}
	
	private void goCheCiDetails(ZhongZhuan zhongzhuan){
		ZhongZhuan.ZhongZhuanList zzl = null,zzl2 = null;
		String number = "",number2 = "";
		// A route needs at least two legs: with fewer, number stays empty and nothing opens. The
		// first leg supplies the train number and the cdrf info, the second goes along as number2
		// and as its JSON text under zzl2, and the title is the whole station pair.
		if(zhongzhuan.zhongZhuanList.size() > 1){
			zzl = zhongzhuan.zhongZhuanList.get(0);
			number = zzl.number;
			zzl2 = zhongzhuan.zhongZhuanList.get(1);
			number2 = zzl2.number;
			
		}
		if (!Tools.isEmpty(number)) {
			Intent intent = new Intent(QueryCheciListResultFromZhanzhanActivity.this, CheciDetailActivity.class);
			intent.putExtra("title", mDepart + "-" + mArrive);
			intent.putExtra("checicc", number);
			intent.putExtra("tickets", (ArrayList) zhongzhuan.mTickets);
			intent.putExtra("checidetails", mQueryCheciDetailResult.getCheciDetails());
			if(zzl != null)
				intent.putExtra("cdrf", new CheCiDetailResultInfo(zzl));
			intent.putExtra("date", mNowCal.get(Calendar.YEAR) + "-" + (mNowCal.get(Calendar.MONTH) + 1)
					+ "-" + mNowCal.get(Calendar.DAY_OF_MONTH));
			intent.putExtra("TimeInMillis", mNowCal.getTimeInMillis());
			intent.putExtra("arrivecity", mArrive);
			intent.putExtra("number2", number2);
			if (zzl2 != null)
				intent.putExtra("zzl2", zzl2.getJsonObject().toString());
			startActivity(intent);
			if(Tools.UMENG){
				MobclickAgent.onEvent(QueryCheciListResultFromZhanzhanActivity.this, "LIST-Detail");
			}
		}
	}
	
	AdapterView.OnItemClickListener onZhongZhuanItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A null item is ignored; otherwise the route's detail comes from the network or,
			// without one, from the offline database.
			if(mCheciListItemZhongZhuanAdapter.getItem(position) != null){
				if(Tools.getNetStateType(mApplication)){
					// 查询车次
					queryCheCiDetail(mCheciListItemZhongZhuanAdapter.getItem(position));
				}else{
					checiOffline(mCheciListItemZhongZhuanAdapter.getItem(position));
				}
				if(Tools.UMENG){
					MobclickAgent.onEvent(QueryCheciListResultFromZhanzhanActivity.this, "Listzhongzhuan-godetail");
				}
			}
		}
	};
	
	/**
	 * 用于点击查询查车次的车次详情
	 */
	private void queryCheCiDetail(final YupiaoCheci checi){
		// Fetches the train's detail online. On a 10000 answer the result is stored, and the
		// detail screen opens only if the dialog was not cancelled meanwhile (isFinish); rows
		// without ticket data (countAll below zero) have their counts hidden first. Any other
		// ending closes the dialog.
		CheciQueryParam param = new CheciQueryParam(this);
		param.mNumber = checi.mNumber;
		param.mHandler = mHandler;
		param.mQueryListener = new QueryListener() {
			@Override
			public void onQueryStart() {
				showLoadingDialog();
			}
			
			@Override
			public void onQueryError(String code) {
				cancelLoadingDialog();
			}
			
			@Override
			public void onQueryEnd(BaseQueryResult result) {
				if (result != null && result.requestIs10000()) {
					mQueryCheciDetailResult = (QueryCheciDetailResult) result;
					if(checi != null && isFinish){
						if(checi.countAll < 0 ){
							for(int i = 0; i < checi.mTickets.size(); i++ ){
								checi.mTickets.get(i).isShowCount = false;
							}
						}
						goCheCiDetails(checi);
					}
				} else {
					cancelLoadingDialog();
				}
			}
			
			@Override
			public void onQueryCanceled() {
				cancelLoadingDialog();
			}
		};

		mQueryModel.queryCheci(param);
	}
	
	/**
	 * 用于显示中转的车次详细，其中包含了下面查询车次的逻辑
	 */
	private void queryCheCiDetail(final ZhongZhuan zhongzhuan){
		// Two-step chain: the first leg's train detail is fetched and stored, then
		// queryZhanzhanPrice loads that leg's prices before the detail screen opens. A route with
		// no legs queries an empty train number.
		CheciQueryParam param = new CheciQueryParam(this);
		String number = "";
		if(zhongzhuan.zhongZhuanList.size() > 0){
			number = zhongzhuan.zhongZhuanList.get(0).number;
		}
		param.mNumber = number;
		param.mHandler = mHandler;
		param.mQueryListener = new QueryListener() {
			
			@Override
			public void onQueryStart() {
				showLoadingDialog();
			}
			
			@Override
			public void onQueryError(String code) {
				cancelLoadingDialog();
			}
			
			@Override
			public void onQueryEnd(BaseQueryResult result) {
				if (result != null && result.requestIs10000()) {
					mQueryCheciDetailResult = (QueryCheciDetailResult) result;
					queryZhanzhanPrice(zhongzhuan);
				} else {
					cancelLoadingDialog();
				}
			}
			
			@Override
			public void onQueryCanceled() {
				cancelLoadingDialog();
			}
		};
		
		mQueryModel.queryCheci(param);
	}
	
	/**
	 * 用于点击查车次的车次详情的站站查询
	 */
	private void queryZhanzhanPrice(final ZhongZhuan zhongzhuan){
		ZhanzhanDetailQueryParam detailParam = new ZhanzhanDetailQueryParam(this);
		// Queries the first leg between its own departure and arrival stations and turns the
		// returned prices into the route's ticket rows.
		final ZhongZhuan.ZhongZhuanList item = zhongzhuan.zhongZhuanList.get(0);
		detailParam.depart = item.depert;
		detailParam.arrive = item.arrive;
		detailParam.mNumber = item.number;
		detailParam.mHandler = mHandler;
		detailParam.mQueryListener = new QueryListener() {
			
			@Override
			public void onQueryStart() {
			}
			
			@Override
			public void onQueryError(String code) {
				cancelLoadingDialog();
			}
			
			@Override
			public void onQueryEnd(BaseQueryResult result) {
				if (result != null && result.requestIs10000()) {
					QueryZhanzhanDetailResult_2 zhanzhandetailresult = (QueryZhanzhanDetailResult_2) result;
					List<CheciDetail> checis_2 = zhanzhandetailresult.getZhanzhanDetail();
					
					// Picks the detail entry whose mDepart equals the leg's arrival station; if
					// none matches, index stays 0. Example: for entries with mDepart A, B and C
					// and a leg arriving at C, the prices of entry 2 are used.
					int index = 0;
					for(int i = 0; i < checis_2.size(); i++){
						if(item.arrive.equals(checis_2.get(i).mDepart)){
							index = i;
							break;
						}
					}
					
					if(checis_2.size() > 0){
						ArrayList<YupiaoCheci.Ticket> mTickets = new ArrayList<YupiaoCheci.Ticket>();
						// removeTpye and addType are called as a pair around the name lookups.
						// Keys for which getNameByType gives no name are skipped, and a price of -
						// is shown as 暂无价格 (no price yet). The route's tickets are replaced in
						// place, so the same ZhongZhuan object carries them into goCheCiDetails.
						SeatType.removeTpye();
						for (String key : checis_2.get(index).mPrices.keySet()) {
							String str = SeatType.getNameByType(key);
							YupiaoCheci.Ticket t = new YupiaoCheci.Ticket();
							if(!Tools.isEmpty(str)){
								t.isShowCount = false;
								t.mSeat = str;
								t.mPrice = checis_2.get(index).mPrices.get(key);
								if("-".equals(t.mPrice)){
									t.mPrice = "暂无价格";
								}
								mTickets.add(t);
							}
						}
						SeatType.addType();
						zhongzhuan.mTickets.clear();
						zhongzhuan.mTickets.addAll(mTickets);
						
						goCheCiDetails(zhongzhuan);
					}
					
					
				}
			}
			
			@Override
			public void onQueryCanceled() {
				cancelLoadingDialog();
			}
		};
		
		mQueryModel.queryZhanzhanDetail(detailParam);
	}
	
	private void tieyou(){
		if(Tools.DEBUG){
			Log.i("test", "mItemPosition = " + mItemPosition);
		}
		// Books the row remembered in mItemPosition through MoreAppActivity. The address from
		// buyUrl gets the URL-encoded departure, arrival, train number and seat, the date in whole
		// seconds and the TARGET_TIEYOU suffix. The seat is the first ticket whose mCount is not
		// zero; if there is none, seat= is sent empty.
		YupiaoCheci yc = mCheciListItemAdapter.getItem(mItemPosition);
		String depert = URLEncoder.encode(yc.mRoute.mDepart);
		String arrive = URLEncoder.encode(yc.mRoute.mArrive);
		String number = URLEncoder.encode(yc.mNumber);
		// 取第一个有余票的座位
		String seat = "";
		for(YupiaoCheci.Ticket tc: yc.mTickets){
			if(tc.mCount != 0){
				seat = URLEncoder.encode(tc.mSeat);
				break;
			}
		}
		long time = mNowCal.getTimeInMillis()/1000;
		
		Intent intent = new Intent(this, MoreAppActivity.class);
		intent.putExtra("title", "预订车票");
		
		intent.putExtra("url", buyUrl(this) + "?depart=" + depert + "&arrive=" + arrive
				+ "&date=" + time + "&number=" + number + "&seat=" + seat
				+ TARGET_TIEYOU);
		if(Tools.DEBUG){
			Log.i(DEBUG_TAG, buyUrl(this) + "?depart=" + depert + "&arrive=" + arrive
				+ "&date=" + time + "&number=" + number + "&seat=" + seat
				+ TARGET_TIEYOU);
		}
		// The buy dialog shows the train number, the date text and the stations before the web
		// page opens.
		String content = yc.mNumber + " "
					+ mTvDateHide.getText().toString() + " "
					+ yc.mRoute.mDepart + "-" + yc.mRoute.mArrive;
		String message = "即将离开途悦,前往铁友网";
		
			showLoadingDialogForBuy(this, content, message);
		
		startActivity(intent);
		if(Tools.UMENG){
			MobclickAgent.onEvent(this, "Actionsheet-Tieyou");
		}
	}
	
	private void ganhuoche(){
		if(Tools.DEBUG){
			Log.i("test", "mItemPosition = " + mItemPosition);
		}
		// Same request as tieyou, differing only in the TARGET_GANHUOCHE suffix and the dialog
		// message.
		YupiaoCheci yc = mCheciListItemAdapter.getItem(mItemPosition);
		String depert = URLEncoder.encode(yc.mRoute.mDepart);
		String arrive = URLEncoder.encode(yc.mRoute.mArrive);
		String number = URLEncoder.encode(yc.mNumber);
		// 取第一个有余票的座位
		String seat = "";
		for(YupiaoCheci.Ticket tc: yc.mTickets){
			if(tc.mCount != 0){
				seat = URLEncoder.encode(tc.mSeat);
				break;
			}
		}
		long time = mNowCal.getTimeInMillis()/1000;
		
		Intent intent = new Intent(this, MoreAppActivity.class);
		intent.putExtra("title", "预订车票");
		intent.putExtra("url", buyUrl(this) + "?depart=" + depert + "&arrive=" + arrive
				+ "&date=" + time + "&number=" + number + "&seat=" + seat
				+ TARGET_GANHUOCHE);
		if(Tools.DEBUG){
			Log.i(DEBUG_TAG, buyUrl(this) + "?depart=" + depert + "&arrive=" + arrive
				+ "&date=" + time + "&number=" + number + "&seat=" + seat
				+ TARGET_GANHUOCHE);
		}
		String content = yc.mNumber + " "
				+ mTvDateHide.getText().toString() + " "
				+ yc.mRoute.mDepart + "-" + yc.mRoute.mArrive;
		String message = "即将离开途悦,前往赶火车网";
		showLoadingDialogForBuy(this, content, message);
		startActivity(intent);
		if(Tools.UMENG){
			MobclickAgent.onEvent(this, "Actionsheet-Ganhuoche");
		}
	}
	
	/**
	 * 以下是筛选的具体实现（车次类型、到达时段、出发时段）
	 */
	private LinearLayout mLinearLayoutCheciType;
	/**
	 * Containers for the three filter lists; each holds five row views whose child index equals
	 * the matching ShaiXuanItem's position.
	 */
	private LinearLayout mLinearLayoutArriveShiduan;
	private LinearLayout mLinearLayoutDepertShiduan;
	
	/**
	 * Appended after the seat parameter; each suffix starts with & and adds the target and
	 * pagetype parameters.
	 */
	public static final String TARGET_GANHUOCHE = "&target=ganhuoche&pagetype=m.android";
	public static final String TARGET_TIEYOU = "&target=tieyou&pagetype=m.android";
	public static final String BUYURL = "http://203.0.113.47:8099/train-buy.html";

	/**
	 * The booking page's address: the manifest's URL_TRAIN_BUY setting, which takes the place of
	 * the fixed server address above.
	 */
	public static String buyUrl(android.content.Context context) {
		try {
			// Reads the application's manifest meta-data; a missing bundle, a missing or empty
			// URL_TRAIN_BUY value, or a NameNotFoundException all fall back to BUYURL.
			android.content.pm.ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
			String url = ai.metaData != null ? ai.metaData.getString("URL_TRAIN_BUY") : null;
			if (!Tools.isEmpty(url)) {
				return url;
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return BUYURL;
	}
	/**
	 * Extra key under which the weather button passes the arrival city.
	 */
	public static final String ARRIVE = "arrive";
	
	/**
	 * Working selections changed by taps in the popup; Button_ok passes these to the adapter's
	 * filter.
	 */
	private ArrayList<ShaiXuanItem> mListShaiXuanCheCiType;
	private ArrayList<ShaiXuanItem> mListShaiXuanArriveTime;
	private ArrayList<ShaiXuanItem> mListShaiXuanDepertTime;
	
	/**
	 * Snapshots of the last applied selections, copied item by item by storeOk; showBeforeStatus
	 * copies them back to undo edits that were not applied.
	 */
	private ArrayList<ShaiXuanItem> mListShaiXuanCheCiTypeOK;
	private ArrayList<ShaiXuanItem> mListShaiXuanArriveTimeOK;
	private ArrayList<ShaiXuanItem> mListShaiXuanDepertTimeOK;
	
	/**
	 * Sort directions are stored per column, so switching away and back restores the earlier
	 * direction. All start true and mCurrentSort starts on start time, so the first start-time tap
	 * flips that column to false.
	 */
	private boolean sortDepertTime = true;
	private boolean sortArriveTime = true;
	private boolean sortRunTime = true;
	
	private int mCurrentSort = R.id.Button_start_time_click;
	
	/**
	 * Text colours for selected, unselected and unclickable filter entries.
	 */
	private int SHAIXUAN_SELECT = 0xff70e500;
	private int SHAIXUAN_NOT_SELECT = Color.WHITE;
	private int NOT_CLICK_COLOR = 0xff999999;
	
	/**
	 * One filter entry: position is its index in its list and row container, type picks the
	 * listener (0 train type, 1 arrival, 2 departure), and isClick says whether it can be toggled.
	 * The copy constructor copies every field, which keeps storeOk's snapshots apart from the
	 * working items.
	 */
	public class ShaiXuanItem{
		public boolean isSelect;
		public boolean isClick = true;
		public String content;
		public int position = -1;
		public int type = -1;
		
		public ShaiXuanItem(String content) {
			this.content = content;
		}
		
		public ShaiXuanItem(ShaiXuanItem item){
			content = item.content;
			isSelect = item.isSelect;
			isClick = item.isClick;
			position = item.position;
			type = item.type;
		}
		
	}
	
	/**
	 * Clickable flags for the five entries of each list; index 0 is always clickable, and the rest
	 * start false until setlectNotClick finds a row in that slot. Nothing in this class sets them
	 * back to false, so a slot stays clickable after later queries.
	 */
	private boolean[] mCanClickCheCiType = {true, false, false, false, false};
	private boolean[] mCanClickArriveTime = {true, false, false, false, false};
	private boolean[] mCanClickDepertTime = {true, false, false, false, false};
	
	private void onShaiXuanContent() {
		
		// Wires the popup: the three headers show one list at a time, reset returns all three
		// lists to index 0, and OK applies the working lists, snapshots them and shows the
		// empty-filter layout when no row passes.
		mLinearLayoutCheciType = (LinearLayout) allView.findViewById(R.id.LinearLayout_checi_type);
		mLinearLayoutArriveShiduan = (LinearLayout) allView.findViewById(R.id.LinearLayout_arrive_shiduan);
		mLinearLayoutDepertShiduan = (LinearLayout) allView.findViewById(R.id.LinearLayout_depert_shiduan);
		
		allView.findViewById(R.id.TextView_checi_type).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TextView)v).setTextColor(0xff70e500);
				((TextView)allView.findViewById(R.id.TextView_arrive_shiduan)).setTextColor(Color.WHITE);
				((TextView)allView.findViewById(R.id.TextView_depert_shiduan)).setTextColor(Color.WHITE);
				allView.findViewById(R.id.TextView_checi_type_arrow).setVisibility(View.VISIBLE);
				allView.findViewById(R.id.TextView_depert_shiduan_arrow).setVisibility(View.INVISIBLE);
				allView.findViewById(R.id.TextView_arrive_shiduan_arrow).setVisibility(View.INVISIBLE);
				mLinearLayoutCheciType.setVisibility(View.VISIBLE);
				mLinearLayoutArriveShiduan.setVisibility(View.GONE);
				mLinearLayoutDepertShiduan.setVisibility(View.GONE);
			}
		});
		allView.findViewById(R.id.TextView_arrive_shiduan).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TextView)v).setTextColor(0xff70e500);
				((TextView)allView.findViewById(R.id.TextView_checi_type)).setTextColor(Color.WHITE);
				((TextView)allView.findViewById(R.id.TextView_depert_shiduan)).setTextColor(Color.WHITE);
				allView.findViewById(R.id.TextView_checi_type_arrow).setVisibility(View.INVISIBLE);
				allView.findViewById(R.id.TextView_arrive_shiduan_arrow).setVisibility(View.VISIBLE);
				allView.findViewById(R.id.TextView_depert_shiduan_arrow).setVisibility(View.INVISIBLE);
				mLinearLayoutCheciType.setVisibility(View.GONE);
				mLinearLayoutArriveShiduan.setVisibility(View.VISIBLE);
				mLinearLayoutDepertShiduan.setVisibility(View.GONE);
			}
		});
		allView.findViewById(R.id.TextView_depert_shiduan).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TextView)v).setTextColor(0xff70e500);
				((TextView)allView.findViewById(R.id.TextView_checi_type)).setTextColor(Color.WHITE);
				((TextView)allView.findViewById(R.id.TextView_arrive_shiduan)).setTextColor(Color.WHITE);
				allView.findViewById(R.id.TextView_checi_type_arrow).setVisibility(View.INVISIBLE);
				allView.findViewById(R.id.TextView_arrive_shiduan_arrow).setVisibility(View.INVISIBLE);
				allView.findViewById(R.id.TextView_depert_shiduan_arrow).setVisibility(View.VISIBLE);
				mLinearLayoutCheciType.setVisibility(View.GONE);
				mLinearLayoutArriveShiduan.setVisibility(View.GONE);
				mLinearLayoutDepertShiduan.setVisibility(View.VISIBLE);
			}
		});
		
		allView.findViewById(R.id.Button_reset).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reSet();
			}
		});
		
		allView.findViewById(R.id.Button_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Applying and snapshotting happen together, so the snapshot always matches what
				// the adapter filtered by.
				mCheciListItemAdapter.shaiXuan(mListShaiXuanCheCiType, mListShaiXuanArriveTime, mListShaiXuanDepertTime);
				allView.findViewById(R.id.RelativeLayout_shaixuan_qipao).setVisibility(View.GONE);
				mTvAllCount.setText(mCheciListItemAdapter.getCount() + "条");
				allView.findViewById(R.id.TextView_all).setVisibility(View.GONE);
				storeOk(mListShaiXuanCheCiTypeOK, mListShaiXuanCheCiType);
				storeOk(mListShaiXuanArriveTimeOK, mListShaiXuanArriveTime);
				storeOk(mListShaiXuanDepertTimeOK, mListShaiXuanDepertTime);
				if(mCheciListItemAdapter.getCount() == 0){
					findViewById(R.id.RelativeLayout_checi_shaixuan).setVisibility(View.VISIBLE);
				}else {
					findViewById(R.id.RelativeLayout_checi_shaixuan).setVisibility(View.GONE);
				}
			}
		});
		
		addShaiXuanContent();
	}
	
	private void reSet() {
		// Changes only the working lists and their views; nothing is filtered until OK.
		buxian(mLinearLayoutCheciType, mListShaiXuanCheCiType, mCanClickCheCiType);
		
		buxian(mLinearLayoutArriveShiduan, mListShaiXuanArriveTime, mCanClickArriveTime);
		buxian(mLinearLayoutDepertShiduan, mListShaiXuanDepertTime, mCanClickDepertTime);
	}
	
	private void showBeforeStatus() {
		// Undo path: the snapshots are copied over the working lists, then every row is redrawn
		// from them.
		storeOk(mListShaiXuanCheCiType, mListShaiXuanCheCiTypeOK);
		storeOk(mListShaiXuanArriveTime, mListShaiXuanArriveTimeOK);
		storeOk(mListShaiXuanDepertTime, mListShaiXuanDepertTimeOK);
		notOk(mLinearLayoutCheciType, mListShaiXuanCheCiType, mCanClickCheCiType);
		notOk(mLinearLayoutArriveShiduan, mListShaiXuanArriveTime, mCanClickArriveTime);
		notOk(mLinearLayoutDepertShiduan, mListShaiXuanDepertTime, mCanClickDepertTime);
	}
	
	private View addViewQiPao(ShaiXuanItem item) {
		// Builds one row view: the label, a hidden divider for the last entry of each list (其他 or
		// 晚间), the check mark and colour from isClick and isSelect, the item as tag, and the
		// listener chosen by type. An unknown type gets no listener.
		View v = View.inflate(mApplication, R.layout.huoche_qipao_item_view, null);
		TextView mTvContent = (TextView)v.findViewById(R.id.TextView_content);
		TextView mTvImage = (TextView)v.findViewById(R.id.TextView_image);
		
		String content = item.content;
		mTvContent.setText(content);
		if(content.contains("其他") || content.contains("晚间")){
			v.findViewById(R.id.TextView_line).setVisibility(View.INVISIBLE);
		}else {
			v.findViewById(R.id.TextView_line).setVisibility(View.VISIBLE);
		}
		if(item.isClick){
			if(item.isSelect){
				mTvImage.setVisibility(View.VISIBLE);
				mTvContent.setTextColor(SHAIXUAN_SELECT);
			}else {
				mTvImage.setVisibility(View.GONE);
				mTvContent.setTextColor(SHAIXUAN_NOT_SELECT);
			}
		}else{
			mTvImage.setVisibility(View.GONE);
			mTvContent.setTextColor(NOT_CLICK_COLOR);
		}
		v.setTag(item);
		switch (item.type) {
		case 0:
			v.setOnClickListener(onCheCiTypeShiDuanOnClickListener);
			break;
		case 1:
			v.setOnClickListener(onArriveShiDuanOnClickListener);
			break;
		case 2:
			v.setOnClickListener(onDepertShiDuanOnClickListener);
			break;

		default:
			break;
		}
		
		return v;
	}

	private void addShaiXuanContent() {
		
		// Builds the three five-entry lists in one loop. Train type starts on index 1 when
		// mOnlyDongche or mIsQueryGaotie is true, else on index 0; both time lists start on index
		// 0. isClick is copied from the clickable arrays at this moment, so setlectNotClick must
		// already have run. The method ends by taking the first snapshots.
		mLinearLayoutCheciType.setVisibility(View.VISIBLE);
		mLinearLayoutArriveShiduan.setVisibility(View.GONE);
		mLinearLayoutDepertShiduan.setVisibility(View.GONE);
		
		mListShaiXuanCheCiType = new ArrayList<QueryCheciListResultFromZhanzhanActivity.ShaiXuanItem>();
		mListShaiXuanArriveTime = new ArrayList<QueryCheciListResultFromZhanzhanActivity.ShaiXuanItem>();
		mListShaiXuanDepertTime = new ArrayList<QueryCheciListResultFromZhanzhanActivity.ShaiXuanItem>();
		
		mListShaiXuanCheCiTypeOK = new ArrayList<QueryCheciListResultFromZhanzhanActivity.ShaiXuanItem>();
		mListShaiXuanArriveTimeOK = new ArrayList<QueryCheciListResultFromZhanzhanActivity.ShaiXuanItem>();
		mListShaiXuanDepertTimeOK = new ArrayList<QueryCheciListResultFromZhanzhanActivity.ShaiXuanItem>();
		
		String[] ShaiXuanCheCiTypeContent = {"不限车次", "高铁/动车  (G/D)", "特快  (T)",  "快速  (K)", "其他"};
		String[] ShaiXuanArriveTimeContent = {"不限", "凌晨  (00:00 - 06:00)", "上午  (06:00 - 12:00)", "下午  (12:00 - 18:00)", "晚间  (18:00 - 24:00)"};
		String[] ShaiXuanDepertTimeContent = {"不限", "凌晨  (00:00 - 06:00)", "上午  (06:00 - 12:00)", "下午  (12:00 - 18:00)", "晚间  (18:00 - 24:00)"};
		
		// The bound 5 matches the length of each label array and each clickable array.
		for(int i = 0; i < 5; i++){
			ShaiXuanItem item = new ShaiXuanItem(ShaiXuanCheCiTypeContent[i]);
			if(mOnlyDongche || mIsQueryGaotie){
				if(i == 1){
					item.isSelect = true;
				}
			}else{
				if(i == 0){
					item.isSelect = true;
				}	
			}
			item.position = i;
			item.type = 0;
			item.isClick = mCanClickCheCiType[i];
			mListShaiXuanCheCiType.add(item);
			mLinearLayoutCheciType.addView(addViewQiPao(item));
			
			ShaiXuanItem arriveItem = new ShaiXuanItem(ShaiXuanArriveTimeContent[i]);
			arriveItem.position = i;
			arriveItem.type = 1;
			if(i == 0){
				arriveItem.isSelect = true;
			}
			arriveItem.isClick = mCanClickArriveTime[i];
			mListShaiXuanArriveTime.add(arriveItem);
			mLinearLayoutArriveShiduan.addView(addViewQiPao(arriveItem));
			
			item = new ShaiXuanItem(ShaiXuanDepertTimeContent[i]);
			item.position = i;
			item.type = 2;
			if(i == 0){
				item.isSelect = true;
			}
			item.isClick = mCanClickDepertTime[i];
			mListShaiXuanDepertTime.add(item);
			mLinearLayoutDepertShiduan.addView(addViewQiPao(item));
		}
		storeOk(mListShaiXuanCheCiTypeOK, mListShaiXuanCheCiType);
		storeOk(mListShaiXuanArriveTimeOK, mListShaiXuanArriveTime);
		storeOk(mListShaiXuanDepertTimeOK, mListShaiXuanDepertTime);
	}
	
	private void buxian(LinearLayout shaiXuanType, ArrayList<ShaiXuanItem> shaiXuanList, boolean[] canClick) {
		
		// Checks index 0 and unchecks the other clickable rows; unclickable rows keep their greyed
		// look. Every list item except index 0 is deselected, whether clickable or not.
		for(int i = 0; i < shaiXuanType.getChildCount(); i++){
			if(i == 0){
				((TextView)shaiXuanType.getChildAt(i).findViewById(R.id.TextView_image)).setVisibility(View.VISIBLE);
				((TextView)shaiXuanType.getChildAt(i).findViewById(R.id.TextView_content)).setTextColor(SHAIXUAN_SELECT);
			}else if(canClick[i]){
				((TextView)shaiXuanType.getChildAt(i).findViewById(R.id.TextView_image)).setVisibility(View.INVISIBLE);
				((TextView)shaiXuanType.getChildAt(i).findViewById(R.id.TextView_content)).setTextColor(SHAIXUAN_NOT_SELECT);
			}
		}
		for(int i = 0; i < shaiXuanList.size(); i++){
			if(i == 0){
				shaiXuanList.get(0).isSelect = true;
			}else{
				shaiXuanList.get(i).isSelect = false;
			}
		}
	}
	
	private void notSelectBuXian(LinearLayout shaiXuanType, ArrayList<ShaiXuanItem> shaiXuanList) {
		((TextView)shaiXuanType.getChildAt(0).findViewById(R.id.TextView_image)).setVisibility(View.INVISIBLE);
		((TextView)shaiXuanType.getChildAt(0).findViewById(R.id.TextView_content)).setTextColor(SHAIXUAN_NOT_SELECT);
		shaiXuanList.get(0).isSelect = false;
	}
	
	private void butBuXian(LinearLayout shaiXuanType, ArrayList<ShaiXuanItem> shaiXuanList, boolean[] canClick) {
		// After the loop, temp is true when every entry from index 1 with isClick set is selected,
		// and notSelect is true when none of them is; entries with isClick false leave both
		// unchanged. Either case resets to index 0. Example: clickable entries 1 and 3 both
		// selected gives temp true, so the list returns to 不限; only entry 1 selected gives
		// neither, and the choice stays.
		boolean temp = true;
		boolean notSelect = true;
		for(int i = 1; i < shaiXuanList.size(); i++){
			if(shaiXuanList.get(i).isClick == false){
				if(temp){
					temp = true;
				}else{
					temp = false;
				}
				if(notSelect){
					notSelect = true;
				}else{
					notSelect = false;
				}
			}else{
				if(temp && shaiXuanList.get(i).isSelect){
					temp = true;
				}else {
					temp = false;
				}
				if(notSelect && !shaiXuanList.get(i).isSelect){
					notSelect = true;
				}else{
					notSelect = false;
				}
			}
		}
		if(temp){
			buxian(shaiXuanType, shaiXuanList, canClick);
		}
		if(notSelect){
			buxian(shaiXuanType, shaiXuanList, canClick);
		}
	}
	
	private void notOk(LinearLayout shaiXuanType, ArrayList<ShaiXuanItem> shaiXuanList, boolean[] canClick) {
		
		// Redraws each row from its list item and the clickable flags: clickable rows show their
		// selection, and the others are greyed and unchecked. Needs one child view per list item.
		for(int i = 0; i < shaiXuanList.size(); i++){
			if(canClick[i]){
				if(shaiXuanList.get(i).isSelect){
					((TextView)shaiXuanType.getChildAt(i).findViewById(R.id.TextView_image)).setVisibility(View.VISIBLE);
					((TextView)shaiXuanType.getChildAt(i).findViewById(R.id.TextView_content)).setTextColor(SHAIXUAN_SELECT);
				}else{
					((TextView)shaiXuanType.getChildAt(i).findViewById(R.id.TextView_image)).setVisibility(View.INVISIBLE);
					((TextView)shaiXuanType.getChildAt(i).findViewById(R.id.TextView_content)).setTextColor(SHAIXUAN_NOT_SELECT);
				}
			}else {
				((TextView)shaiXuanType.getChildAt(i).findViewById(R.id.TextView_image)).setVisibility(View.INVISIBLE);
				((TextView)shaiXuanType.getChildAt(i).findViewById(R.id.TextView_content)).setTextColor(NOT_CLICK_COLOR);
			}
		}
	}
	
	private void storeOk(ArrayList<ShaiXuanItem> news, ArrayList<ShaiXuanItem> olds) {
		// Clears news and refills it with copies of olds, so later edits to one list do not show
		// in the other. Argument order sets the direction: (snapshot, working) saves, and
		// (working, snapshot) restores.
		news.clear();
		for(int i =0; i < olds.size(); i++){
			ShaiXuanItem item = new ShaiXuanItem(olds.get(i));
			news.add(item);
		}
	}
	
	private void queryAfterSwlwctNotClick(ArrayList<YupiaoCheci> items) {
		// Recomputes the clickable slots from the new rows and redraws all three lists, so slots
		// that just became available stop looking greyed.
		setlectNotClick(items);
		notOk(mLinearLayoutCheciType, mListShaiXuanCheCiType, mCanClickCheCiType);
		notOk(mLinearLayoutArriveShiduan, mListShaiXuanArriveTime, mCanClickArriveTime);
		notOk(mLinearLayoutDepertShiduan, mListShaiXuanDepertTime, mCanClickDepertTime);
	}
	
	private void setlectNotClick(ArrayList<YupiaoCheci> items) {
		// Marks a filter slot clickable once at least one row falls into it; each hasFind flag
		// stops a slot from being tested again after it is found. Train type follows the first
		// character of mNumber: G, D or C enable entry 1, T entry 2, K entry 3, anything else
		// entry 4. Example: rows G12 and K55 enable entries 1 and 3 only.
		boolean[] hasFindCheCi = {true, true, true, true};
		boolean[] hasFindArrive = {true, true, true, true};
		boolean[] hasFindDepert = {true, true, true, true};
		if(items != null){
			for(int i = 0; i < items.size(); i++){
				YupiaoCheci item = items.get(i);
				int arrive,depert;
				if(hasFindCheCi[0] && ("G".equals(item.mNumber.subSequence(0, 1)) || "D".equals(item.mNumber.subSequence(0, 1)) || "C".equals(item.mNumber.subSequence(0, 1)))){
					mCanClickCheCiType[1] = true;
					hasFindCheCi[0] = false;
				}
				if(hasFindCheCi[1] && ("T".equals(item.mNumber.subSequence(0, 1)))){
					mCanClickCheCiType[2] = true;
					hasFindCheCi[1] = false;
				}
				if(hasFindCheCi[2] && ("K".equals(item.mNumber.subSequence(0, 1)))){
					mCanClickCheCiType[3] = true;
					hasFindCheCi[2] = false;
				}
				if(hasFindCheCi[3] && !("G".equals(item.mNumber.subSequence(0, 1)) || "D".equals(item.mNumber.subSequence(0, 1)) || "C".equals(item.mNumber.subSequence(0, 1)) || "T".equals(item.mNumber.subSequence(0, 1)) || "K".equals(item.mNumber.subSequence(0, 1)))){
					mCanClickCheCiType[4] = true;
					hasFindCheCi[3] = false;
				}
				
				// Arrival uses the first five characters of mArrivetime, departure the whole
				// mDeparttime, both through Tools.getIntegerDate. Buckets are 0 to 10*60, then
				// above 10*60 to 20*60, above 20*60 to 30*60, and above 30*60 to 40*60, enabling
				// entries 1 to 4. Rows need a number of at least one character and an arrival time
				// of at least five, or the substring calls throw.
				arrive = Tools.getIntegerDate(item.mRoute.mArrivetime.substring(0, 5));
				if(hasFindArrive[0] && (arrive >= 0 && arrive <= 10*60)){
					mCanClickArriveTime[1] = true;
					hasFindArrive[0] = false;
				}
				if(hasFindArrive[1] && ((arrive=Tools.getIntegerDate(item.mRoute.mArrivetime.substring(0, 5))) > 10*60 && arrive <= 20*60)){
					mCanClickArriveTime[2] = true;
					hasFindArrive[1] = false;
				}
				if(hasFindArrive[2] && ((arrive=Tools.getIntegerDate(item.mRoute.mArrivetime.substring(0, 5))) > 20*60 && arrive <= 30*60)){
					mCanClickArriveTime[3] = true;
					hasFindArrive[2] = false;
				}
				if(hasFindArrive[3] && ((arrive=Tools.getIntegerDate(item.mRoute.mArrivetime.substring(0, 5))) > 30*60 && arrive <= 40*60)){
					mCanClickArriveTime[4] = true;
					hasFindArrive[3] = false;
				}
				depert = Tools.getIntegerDate(item.mRoute.mDeparttime);
				if(hasFindDepert[0] && (depert>= 0 && depert <= 10*60)){
					mCanClickDepertTime[1] = true;
					hasFindDepert[0] = false;
				}
				if(hasFindDepert[1] && ((depert = Tools.getIntegerDate(item.mRoute.mDeparttime)) > 10*60 && depert<= 20*60)){
					mCanClickDepertTime[2] = true;
					hasFindDepert[1] = false;
				}
				if(hasFindDepert[2] && ((depert= Tools.getIntegerDate(item.mRoute.mDeparttime)) > 20*60 && depert<= 30*60)){
					mCanClickDepertTime[3] = true;
					hasFindDepert[2] = false;
				}
				if(hasFindDepert[3] && ((depert = Tools.getIntegerDate(item.mRoute.mDeparttime)) > 30*60 && depert<= 40*60)){
					mCanClickDepertTime[4] = true;
					hasFindDepert[3] = false;
				}
			}
		}
	}
	
	View.OnClickListener onZhongZhuanClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same flip rule as the direct sort: a tap on the active transfer column reverses it,
			// and a tap on the other keeps that column's stored direction. mCurrentSortZhongZhuan
			// starts on spend time, so the first spend-time tap flips mSpendTime to false, while a
			// first price tap sorts with mPrice still true. Only usable in transfer mode, where
			// mViewZhongZhuanPaixu exists.
			switch (v.getId()) {
			case R.id.Button_spend_time_click:
				if(mCurrentSortZhongZhuan== R.id.Button_spend_time_click){
					mSpendTime = !mSpendTime;
				}
				if(mSpendTime){
					mViewZhongZhuanPaixu.findViewById(R.id.ImageView_spend_time_sort).setBackgroundResource(R.drawable.huoche_up_select);
				}else {
					mViewZhongZhuanPaixu.findViewById(R.id.ImageView_spend_time_sort).setBackgroundResource(R.drawable.huoche_down_select);
				}
				mCheciListItemZhongZhuanAdapter.spendTiemSort(mSpendTime);
				mViewZhongZhuanPaixu.findViewById(R.id.RelativeLayout_spend_time).setBackgroundColor(Color.WHITE);
				mViewZhongZhuanPaixu.findViewById(R.id.TextView_spend_time_line).setBackgroundColor(0xff6ca30a);
				mViewZhongZhuanPaixu.findViewById(R.id.RelativeLayout_price).setBackgroundColor(0XffDDDDDD);
				mViewZhongZhuanPaixu.findViewById(R.id.TextView_price_line).setBackgroundColor(0xFFCCCCCC);
				if(mPrice){
					mViewZhongZhuanPaixu.findViewById(R.id.ImageView_price_sort).setBackgroundResource(R.drawable.huoche_up);
				}else {
					mViewZhongZhuanPaixu.findViewById(R.id.ImageView_price_sort).setBackgroundResource(R.drawable.huoche_down);
				}
				mCurrentSortZhongZhuan = R.id.Button_spend_time_click;
				break;
				
			case R.id.Button_price_click:
				if(mCurrentSortZhongZhuan == R.id.Button_price_click){
					mPrice = !mPrice;
				}
				if(mPrice){
					mViewZhongZhuanPaixu.findViewById(R.id.ImageView_price_sort).setBackgroundResource(R.drawable.huoche_up_select);
				}else {
					mViewZhongZhuanPaixu.findViewById(R.id.ImageView_price_sort).setBackgroundResource(R.drawable.huoche_down_select);
				}
				mCheciListItemZhongZhuanAdapter.priceSort(mPrice);
				mViewZhongZhuanPaixu.findViewById(R.id.RelativeLayout_spend_time).setBackgroundColor(0XffDDDDDD);
				mViewZhongZhuanPaixu.findViewById(R.id.TextView_spend_time_line).setBackgroundColor(0xFFCCCCCC);
				mViewZhongZhuanPaixu.findViewById(R.id.RelativeLayout_price).setBackgroundColor(Color.WHITE);
				mViewZhongZhuanPaixu.findViewById(R.id.TextView_price_line).setBackgroundColor(0xff6ca30a);
				if(mSpendTime){
					mViewZhongZhuanPaixu.findViewById(R.id.ImageView_spend_time_sort).setBackgroundResource(R.drawable.huoche_up);
				}else {
					mViewZhongZhuanPaixu.findViewById(R.id.ImageView_spend_time_sort).setBackgroundResource(R.drawable.huoche_down);
				}
				mCurrentSortZhongZhuan = R.id.Button_price_click;
				break;
			default:
				break;
			}
		}
	};

	private Button mBtnSpendTime;
	private Button mBtnPrice;
	/**
	 * Also read by the station-query listener to re-sort fresh transfer results by the chosen
	 * column.
	 */
	private int mCurrentSortZhongZhuan = R.id.Button_spend_time_click;
	
	private boolean mSpendTime = true;// 时间的降升序
	private boolean mPrice = true;// 价格的降升序
}
