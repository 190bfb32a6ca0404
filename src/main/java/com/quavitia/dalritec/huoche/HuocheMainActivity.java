/*
 * Runs the app's main screen as an ActivityGroup: a sliding PageContentView shows a side menu of
 * header rows, and a content frame embeds the decor view of a child activity started through
 * LocalActivityManager under a view tag. Tapping a menu row picks a child activity, sets the menu
 * button icon and content margins, and swaps the embedded view. Back returns to the timetable
 * view, and from there it takes two presses to exit. On create it asks the query model for the
 * presale day count and the offline-data version; a menu row can then download a new offline
 * database through DownloadService, replace the offline folder's files and record version and time
 * in Sp. A receiver finishes the activity when a force-update broadcast names this app, and the
 * static ME lets other activities reach the running instance.
 */
package com.quavitia.dalritec.huoche;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.dalritec.huoche.bean.KeyValue;
import com.quavitia.dalritec.huoche.bean.client.BaseQueryResult;
import com.quavitia.dalritec.huoche.bean.client.QueryOffLineResult;
import com.quavitia.dalritec.huoche.bean.client.QueryYuShouQDayResult;
import com.quavitia.dalritec.huoche.download.DownLoadTools;
import com.quavitia.dalritec.huoche.download.DownloadService;
import com.quavitia.dalritec.huoche.download.DownloadTask;
import com.quavitia.dalritec.huoche.download.DownloadTaskListener;
import com.quavitia.dalritec.huoche.huoche.query.OffLineQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.QueryListener;
import com.quavitia.dalritec.huoche.huoche.query.YuShouQiDayQueryParam;
import com.quavitia.dalritec.huoche.model.HuoCheDataBaseModelForOffLine;
import com.quavitia.dalritec.huoche.model.HuoCheQueryModel;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;
import com.quavitia.dalritec.huoche.view.HistoryAndCollectionView;
import com.quavitia.dalritec.huoche.view_4_3.PageContentView;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.util.Calendar;

public class HuocheMainActivity extends ActivityGroup {
	/**
	 * Set in onCreate to the newest instance so other activities can call the public methods
	 * below; nothing here clears it.
	 */
	public static HuocheMainActivity ME = null;
	
	public static final String ReRegisterAppBroadcast = "ReRegisterAppBroadcast";
	public static final String PauseBottomHeightAreaNoTouchBroadcast = "PauseBottomHeightAreaNoTouchBroadcast";
	public static final String ResumeBottomHeightAreaNoTouchBroadcast = "ResumeBottomHeightAreaNoTouchBroadcast";

	/**
	 * Tag of the view now in the content frame. It is only ever assigned one of the VIEW_TAG_
	 * constants, so the == comparisons in this class, which compare references, match as intended.
	 */
	private String currViewTag = VIEW_TAG_LIECHESHIKE;
	public static final String VIEW_TAG_LIECHESHIKE = "liecheshike";
	public static final String VIEW_TAG_DAISHOUDIAN = "daishoudian";
	public static final String VIEW_TAG_ABOUTOUR    = "aboutour";
	public static final String VIEW_TAG_ORDER_SEARCH = "ordersearch";
	public static final String VIEW_TAG_MORE_APP = "moreapp";
	public static final String VIEW_TAG_UPDATE_LIXIN = "update_lixian";
	public static final String VIEW_TAG_YONGHUFANKUI = "yonghufankui";
	/**
	 * Back presses that still only show a warning before the next one exits. onResume and every
	 * touch reset it to 1, so leaving needs two Back presses with no touch between them.
	 */
	private int mBackCount;

	/**
	 * Distance in pixels the content slides. initHorizontalScrollView replaces this value with
	 * screen width minus 70dp; for example 1080 px at density 3 gives 1080 − 210 = 870.
	 */
	private int pageMoveWidth = 700;
	
	private Button bContentMenu;
	private DisplayMetrics dm;
	private FrameLayout flContent;
	private RelativeLayout flContentRoot;
	private Button bContentMask;
	private Button bCotentMaskRight;
	private PageContentView hsvRoot;
	
	private LocalActivityManager mLocalActivityManager;
	
	/**
	 * Row labels, matched to mHeadViewIcon by index. addHeadView stores each index as the row tag
	 * that onHeadViewItemClickListener switches on, and the last row also carries the offline
	 * progress views.
	 */
	private String[] mHeadViewContent = new String[]{"列车时刻", "代售点查询", "用户反馈", "关于我们", "订单查询", "更多应用", "购票、退票指南", "更新离线数据"};
	private int[] mHeadViewIcon = new int[]{R.drawable.huoche_trainm, R.drawable.huoche_point, R.drawable.huoche_userfankui, R.drawable.huoche_aboutkuxun, R.drawable.huoche_order, R.drawable.huoche_more_app, R.drawable.huoche_zhinan, R.drawable.huoche_offline};
	private View mHeadView;
	private LinearLayout mLinearLayout;
	private ListView mListViewContent;
	private InputMethodManager imm;
	/**
	 * Set when the menu button closed the order-search keyboard instead of sliding;
	 * keyBoardCallBackFromeOrderSearch then does the deferred hide.
	 */
	private boolean isBack;
	private HuocheTheApplication mTheApplication;
	private Handler mHandler;
	private HuoCheQueryModel mQueryModel;
	/**
	 * Latest offline-version result. finishDownload reads its version, so a query must have
	 * succeeded before any download finishes.
	 */
	private QueryOffLineResult res;
	private ProgressBar mProgressBar1;
	private TextView mTextViewDown;
	private HistoryAndCollectionView mHistoryAndCollectionView;
	/**
	 * True while a user-started offline query runs, so that menu row 7 won't start a second one.
	 */
	private boolean offlineIsDown;
	private View mQiangZhiShengJi;
	private RelativeLayout rlMenus;
	
	@Override
	public void onResume() {
		super.onResume();
		mBackCount = 1;
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rt = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the timetable view, a visible mask means the content is slid aside, so Back
			// restores the margins and slides it back; otherwise the press counts toward exit. On
			// any other view, Back returns to the timetable.
			if (currViewTag == VIEW_TAG_LIECHESHIKE) {
				if (bContentMask.getVisibility() == View.VISIBLE) {
					setHsrootMargin(false);
					hsvRoot.show();
				} else {
					if (backTip()) finish();
				}
			} else {
				showSearchViewWithAnimation();
			}
		} else {
			rt = super.onKeyDown(keyCode, event);
		}
		return rt;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mBackCount = 1;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Starting with mBackCount at 1, the first call drops it to 0, shows the toast and returns
	 * false. The second call returns true and the caller finishes the activity.
	 */
	private boolean backTip() {
		boolean rt = false;
		if (mBackCount > 0) {
			mBackCount--;
			Toast.makeText(this, R.string.back_tip, Toast.LENGTH_SHORT).show();
		} else {
			rt = true;
		}
		return rt;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTheApplication = (HuocheTheApplication) getApplication();
		mQueryModel = mTheApplication.getQueryModelHuoChe();
		mHandler = new Handler();
		ME = this;
		// The order matters. The layout must be set before initHorizontalScrollView finds views
		// and reads screen metrics. initListView must fill mLinearLayout before the offline query
		// result touches its last row. setKongBg needs hsvRoot, which initHorizontalScrollView
		// assigns.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.huoche_activity_pagemain);
		mLocalActivityManager = this.getLocalActivityManager();
		imm  = (InputMethodManager)getSystemService(HuocheMainActivity.INPUT_METHOD_SERVICE);
		registerReceiver(forceUpdateReceiver, forceUpdateReceiverFilter);
		initHorizontalScrollView();
		initListView();
		initHistoryAndCollection();
		queryOffline(false);
		queryYuShouQiDay();
		setBg();
		setKongBg();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(forceUpdateReceiver);
	}
	
	/**
	 * Called back after the order-search keyboard closes. If the menu button deferred a hide
	 * (isBack) while off the timetable view, this completes the hide and clears the flag.
	 */
	public void keyBoardCallBackFromeOrderSearch(){
		if(isBack){
			if(!isShike()){
				hsvRoot.hide();
				isBack = false;
			}
		}
	}
	
	/**
	 * Tiles the background bitmap in both directions instead of stretching it.
	 */
	private void setBg() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.huoche_page_main_bg);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);
		findViewById(R.id.RelativeLayout_all).setBackgroundDrawable(drawable);
	}
	
	/**
	 * Gives the content root the full screen width plus margins of pageMoveWidth. True sets only
	 * the left margin; false sets both left and right. Callers pass false for the timetable view
	 * and true for other pages.
	 */
	public void setHsrootMargin(boolean isLeft) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT); 
		if (isLeft) {
			lp.leftMargin = pageMoveWidth;
		} else {
			lp.leftMargin = pageMoveWidth;
			lp.rightMargin = pageMoveWidth;
		}
		flContentRoot.setLayoutParams(lp);
	}
	
	/**
	 * Same layout as setHsrootMargin(false); used once during setup.
	 */
	public void setHsrootMargin() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT); 
		lp.leftMargin = pageMoveWidth;
		lp.rightMargin = pageMoveWidth;
		flContentRoot.setLayoutParams(lp);
	}
	
	private void initHorizontalScrollView() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		rlMenus = (RelativeLayout) findViewById(R.id.RelativeLayoutViewMenus);
		hsvRoot = (PageContentView) findViewById(R.id.PageContentViewRootView);
		flContentRoot = (RelativeLayout) findViewById(R.id.PageContentRootView);
		flContent = (FrameLayout) findViewById(R.id.PageContentView);
		bContentMenu = (Button) findViewById(R.id.ButtonPageMenu);
		bContentMask = (Button) findViewById(R.id.ButtonContentMask);
		bCotentMaskRight = (Button) findViewById(R.id.ButtonContentMask_Right);
		
		// The slide width leaves a 70dp strip of content visible at the edge.
		pageMoveWidth = dm.widthPixels - Tools.dp2px(this, 70.0F);
		
		hsvRoot.setScrollListener(pageScrollListener);
		hsvRoot.setContentLeftWidth(pageMoveWidth);
		hsvRoot.setContentRightWieth(pageMoveWidth);
		hsvRoot.setDisplayWidth(dm.widthPixels);		
		hsvRoot.setOnScrollFinish(onScrollFinish);
		setHsrootMargin();
		bContentMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.requestFocus();
				// A scroll position of 0 means the menu panel is showing, so tap slides to the
				// content. Otherwise, when the order-search keyboard is open off the timetable
				// view, tap only closes the keyboard and defers the slide through isBack. In any
				// other case it slides to the menu.
				if(hsvRoot.getScrollX() == 0){
					hsvRoot.show();
					if(Tools.DEBUG)Log.i("test", "show");
				}else{
					if(OrderSearchActivity.ME!= null && OrderSearchActivity.ME.keyBoardIsShow() && !isShike()){
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						isBack = true;
						if(Tools.DEBUG)Log.i("test", "hide not move");
					}else{
						hsvRoot.hide();
						if(Tools.DEBUG)Log.i("test", "hide");
					}
				}
			}
		});
		
		bContentMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hsvRoot.show();
				if(Tools.DEBUG)Log.i("test", "bcontentmask");
			}
		});
		bCotentMaskRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hsvRoot.show();
				if(Tools.DEBUG)Log.i("test", "bcontentmask right");
			}
		});
		// The application flag picks the start state. When set, the view starts not shown, the
		// flag is cleared and the shadow is hidden. Otherwise showOnce runs with the shadow
		// visible.
		if(mTheApplication.getPageContentViewOnce()) {
			hsvRoot.isShow = false;
			mTheApplication.setPageContentViewOnce(false);
			findViewById(R.id.Button_shadow).setVisibility(View.GONE);
		} else {
			hsvRoot.showOnce();
			findViewById(R.id.Button_shadow).setVisibility(View.VISIBLE);
		}
		// Setup always embeds the timetable activity first, to match currViewTag's starting value.
		flContent.removeAllViews();
		flContent.addView(getContentView(VIEW_TAG_LIECHESHIKE, new Intent(this, QueryShikeActivity.class)));
		currViewTag = VIEW_TAG_LIECHESHIKE;
		if(Tools.UMENG)MobclickAgent.onEvent(this, "home_view");
	}
	
	/**
	 * The content mask is visible while the content is hidden so tapping it slides the content
	 * back; it goes away as soon as showing starts.
	 */
	private PageContentView.ScrollListener pageScrollListener = new PageContentView.ScrollListener() {
		
		@Override
		public void onShowStarted() {
			bContentMask.setVisibility(View.GONE);
		}
		
		@Override
		public void onHideStarted() {
			bContentMask.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onScrollBy(int dx) {
		}
	};
	/**
	 * The header view holds every menu row. The header is added before the adapter is set, as
	 * ListView requires on older platform versions, and the null adapter leaves the header as the
	 * only content.
	 */
	private void initListView() {
		mListViewContent = (ListView) findViewById(R.id.ListView_content);
		mHeadView = View.inflate(getApplicationContext(), R.layout.huoche_headview_for_pagemain_activity, null);
		mLinearLayout = (LinearLayout) mHeadView.findViewById(R.id.LinearLayout_page_heads);
		addHeadView();
		mListViewContent.addHeaderView(mHeadView);
		mListViewContent.setAdapter(null);
	}
	

	private PageContentView.OnScrollFinish onScrollFinish = new PageContentView.OnScrollFinish() {
		@Override
		public void finish(int dx) {
		}
	};
	private void initHistoryAndCollection() {
		mHistoryAndCollectionView = (HistoryAndCollectionView) findViewById(R.id.history_and_collection);
		// A history pick fills the timetable activity's cities and slides back to it. If that
		// activity isn't running, the click does nothing.
		mHistoryAndCollectionView.setOnHistoryItemClickListener(new HistoryAndCollectionView.OnHistoryItemClickListener() {
			@Override
			public void onHistoryItemClick(KeyValue kv) {
				if(QueryShikeActivity.ME != null){
					QueryShikeActivity.ME.updateCityFromeHistory(kv);
					hsvRoot.show();
				}
			}
		});
	}
	
	public void updateHistory() {
		mHistoryAndCollectionView.updateHistory();
	}
	
	public void updateCollection() {
		mHistoryAndCollectionView.updateCollection();
	}
	
	public void cancelCollectionDialog() {
		mHistoryAndCollectionView.cancelLoadingDialog();
	}
	
	private View.OnClickListener onHeadViewItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// pos is the row index that addHeadView set as the tag. Content pages use the back
			// icon with margin(true) and the timetable uses the menu icon with margin(false). Rows
			// 2 and 7 embed nothing, so they keep the icon and margins that match the current tag.
			int pos = (Integer) v.getTag();
			Intent intent;
			switch (pos) {
			case 0:
				bContentMenu.setBackgroundResource(R.drawable.huoche_mulu);
				setHsrootMargin(false);
				intent = new Intent(HuocheMainActivity.this, QueryShikeActivity.class);
				setCurrentView(getContentView(VIEW_TAG_LIECHESHIKE, intent));
				if(Tools.UMENG)MobclickAgent.onEvent(HuocheMainActivity.this, "HOME-SHIKE");
				break;
			case 1:
				bContentMenu.setBackgroundResource(R.drawable.huoche_back);
				setHsrootMargin(true);
				intent = new Intent(HuocheMainActivity.this, QueryDaishoudianActivity.class);
				setCurrentView(getContentView(VIEW_TAG_DAISHOUDIAN, intent));
				// LocalActivityManager can reuse an activity already running under this tag, so
				// the existing instance is refreshed directly through ME.
				if(QueryDaishoudianActivity.ME != null){
					QueryDaishoudianActivity.ME.refresh();
				}
				if(Tools.UMENG)MobclickAgent.onEvent(HuocheMainActivity.this, "HOME-DAISHOUDIAN");
				break;
			case 2:
				if(currViewTag == VIEW_TAG_LIECHESHIKE){
					bContentMenu.setBackgroundResource(R.drawable.huoche_mulu);
					setHsrootMargin(false);
				}else{
					bContentMenu.setBackgroundResource(R.drawable.huoche_back);
					setHsrootMargin(true);
				}
				UMFeedbackService.openUmengFeedbackSDK(HuocheMainActivity.this);
				if(Tools.UMENG)MobclickAgent.onEvent(HuocheMainActivity.this, "HOME-FANKUI");
				break;
			case 3:
				bContentMenu.setBackgroundResource(R.drawable.huoche_back);
				setHsrootMargin(true);
				intent = new Intent(HuocheMainActivity.this, AboutQuavitiaActivity.class);
				setCurrentView(getContentView(VIEW_TAG_ABOUTOUR, intent));
				if(Tools.UMENG)MobclickAgent.onEvent(HuocheMainActivity.this, "HOME-GENGDUO");
				break;
				
			case 4:
				bContentMenu.setBackgroundResource(R.drawable.huoche_back);
				setHsrootMargin(true);
				intent = new Intent(HuocheMainActivity.this, OrderSearchActivity.class);
				setCurrentView(getContentView(VIEW_TAG_ORDER_SEARCH, intent));
				break;
			case 5:
				bContentMenu.setBackgroundResource(R.drawable.huoche_back);
				setHsrootMargin(true);
				// Rows 5 and 6 share VIEW_TAG_MORE_APP with different extras, so a running
				// MoreAppActivity is first told which page to show through updateUrl (1 here, 2
				// for row 6).
				if(MoreAppActivity.ME!= null)MoreAppActivity.ME.updateUrl(1);
				intent = new Intent(HuocheMainActivity.this, MoreAppActivity.class);
				intent.putExtra("title", "实用软件必备");
				intent.putExtra("url", "http://m.travel.example/train-appcooperation.html");
				intent.putExtra("tuijian", true);
				setCurrentView(getContentView(VIEW_TAG_MORE_APP, intent));
				if(Tools.UMENG)MobclickAgent.onEvent(HuocheMainActivity.this, "home_liuliang_moreapp");
				break;
				
			case 6:
				bContentMenu.setBackgroundResource(R.drawable.huoche_back);
				setHsrootMargin(true);
				if(MoreAppActivity.ME!= null)MoreAppActivity.ME.updateUrl(2);
				intent = new Intent(HuocheMainActivity.this, MoreAppActivity.class);
				intent.putExtra("title", "购票、退票指南");
				intent.putExtra("url", "file:///android_asset/buy.html");
				intent.putExtra("tuijian", true);
				setCurrentView(getContentView(VIEW_TAG_MORE_APP, intent));
				break;
				
			case 7:
				if(currViewTag == VIEW_TAG_LIECHESHIKE){
					bContentMenu.setBackgroundResource(R.drawable.huoche_mulu);
					setHsrootMargin(false);
				}else{
					bContentMenu.setBackgroundResource(R.drawable.huoche_back);
					setHsrootMargin(true);
				}
				
				// A manual update needs a network connection and is ignored while an earlier
				// manual query still runs (offlineIsDown).
				if(Tools.getNetStateType(mTheApplication)){
					if(offlineIsDown == false){
						queryOffline(true);
					}
				}else{
					Toast.makeText(mTheApplication, "网络异常,请检查网络状态!", Toast.LENGTH_LONG).show();
				}
				
				if(Tools.UMENG)MobclickAgent.onEvent(HuocheMainActivity.this, "Home-Offlinedata");
				break;
			default:
				break;
			}
		}
	};
	public boolean isShike() {
		return currViewTag == VIEW_TAG_LIECHESHIKE;
	}
	
	public boolean isOrder(){
		return currViewTag == VIEW_TAG_ORDER_SEARCH;
	}
	
	/**
	 * Replaces the embedded view and slides the content into view. The caller has already set
	 * currViewTag through getContentView.
	 */
	private void setCurrentView(View v) {
		flContent.removeAllViews();
		flContent.addView(v);
		hsvRoot.show();
	}

	/**
	 * Sets currViewTag before starting the activity, so even a null result leaves the tag changed.
	 * startActivity keys activities by id, and the returned decor view is made visible and
	 * focusable so its children get focus first.
	 */
	private View getContentView(String id, Intent intent) {
		currViewTag = id;
		if (mLocalActivityManager == null) {
	        throw new IllegalStateException("mLocalActivityManager == null");
	    }
		Window w = mLocalActivityManager.startActivity(id, intent);
		View v = w != null ? w.getDecorView() : null;
		if(v != null){
			v.setVisibility(View.VISIBLE);
	        v.setFocusableInTouchMode(true);
	        ((ViewGroup) v).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	        
		}
	    return v;
	}
	
	/**
	 * Back from any non-timetable page calls this. It restores the timetable icon and margins and
	 * re-embeds that activity.
	 */
	private void showSearchViewWithAnimation() {
		bContentMenu.setBackgroundResource(R.drawable.huoche_mulu);
		setHsrootMargin(false);
		flContent.removeAllViews();
		flContent.addView(getContentView(VIEW_TAG_LIECHESHIKE, new Intent(this, QueryShikeActivity.class)));
		hsvRoot.show();
		currViewTag = VIEW_TAG_LIECHESHIKE;
	}

	/**
	 * Fetches the presale day count into Tools.YUSHOUQIDAY_FROM_SERVER. An error or a non-10000
	 * result falls back to Tools.YUSHOUQIDAY, and a null result leaves the value unchanged.
	 */
	private void queryYuShouQiDay(){
		YuShouQiDayQueryParam params = new YuShouQiDayQueryParam(this.getApplicationContext());
		params.mHandler = mHandler;
		params.mQueryListener = new QueryListener() {

			@Override
			public void onQueryStart() {
			}

			@Override
			public void onQueryError(String error) {
				Tools.YUSHOUQIDAY_FROM_SERVER = Tools.YUSHOUQIDAY;
			}

			@Override
			public void onQueryEnd(BaseQueryResult result) {
				if(result != null){
					QueryYuShouQDayResult res = (QueryYuShouQDayResult) result;
					if(res.requestIs10000()){
						Tools.YUSHOUQIDAY_FROM_SERVER = res.getYuShouQi();
					}else{
						Tools.YUSHOUQIDAY_FROM_SERVER = Tools.YUSHOUQIDAY;
					}
				}
			}

			@Override
			public void onQueryCanceled() {
			}
		};
		mQueryModel.queryYuShouQiDay(params);
	}

	/**
	 * With isDownload false (onCreate) this only checks the version and toggles the "new" badge on
	 * the last menu row. With true (menu row 7) a successful result starts the download.
	 * offlineIsDown is set on start and cleared on end, error or cancel, but only for manual
	 * queries.
	 */
	private void queryOffline(final boolean isDownload){
		OffLineQueryParam params = new OffLineQueryParam(mTheApplication);
		params.version = Sp.getOffLineVersion();
		params.mHandler = mHandler;
		params.mQueryListener = new QueryListener() {
			
			@Override
			public void onQueryStart() {
				if(isDownload){
					offlineIsDown = true;
				}
			}
			
			@Override
			public void onQueryError(String error) {
				// A manual query that fails is reported with the same toast as when the newest
				// file already exists.
				if(isDownload){
					offlineIsDown = false;
					Toast.makeText(mTheApplication, "已是最新离线数据", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onQueryEnd(BaseQueryResult result) {
				if(isDownload){
					offlineIsDown = false;
				}
				if(result != null){
					res = (QueryOffLineResult) result;
					if(res.requestIs10000() && isDownload){
						Sp.putHasZuiXinOfflineIsUpdte(false);
						// Target file is offline path + "/" + DB name + version + postfix; for
						// version 5 that is ".../<name>5<postfix>".
						startOffLine(res.getUrl(), mTheApplication.getOfflinePath() + "/" + HuoCheDataBaseModelForOffLine.QUAVITIA_DB_NAME + res.getVersion() + HuoCheDataBaseModelForOffLine.QUAVITIA_DB_NAME_POST_FIX);
					}else if(res.requestIs10000() && !isDownload){
						Sp.putHasZuiXinOfflineIsUpdte(false);
						if(Tools.DEBUG)Log.i("test", "Sp.getOffLineVersion() = " + Sp.getOffLineVersion() + "  res.getVersion()" + res.getVersion());
						// The badge shows only when the server version is newer; for example
						// stored 3 and server 4 shows it, while stored 4 and server 4 hides it.
						if(Sp.getOffLineVersion() < res.getVersion()){
							mLinearLayout.getChildAt(mLinearLayout.getChildCount() - 1).findViewById(R.id.TextView_new).setVisibility(View.VISIBLE);
						}else{
							mLinearLayout.getChildAt(mLinearLayout.getChildCount() - 1).findViewById(R.id.TextView_new).setVisibility(View.GONE);
						}
					}
				}
				
			}
			
			@Override
			public void onQueryCanceled() {
				if(isDownload){
					offlineIsDown = false;
				}
			}
		};
		mQueryModel.queryOffLine(params);
	}
	private String mOfflinePathAndName;
	
	/**
	 * An empty URL does nothing. If a file for this version already exists, the user is told the
	 * data is current. Otherwise the target path is saved for finishDownload, the listener is
	 * registered and the download starts.
	 */
	private void startOffLine(String url, String fileName){
		if(!SclTools.isEmpty(url)){
			File file = new File(fileName);
			if(!file.exists()){
				mOfflinePathAndName = fileName;
				DownloadService.setDownloadTaskListener(downLoadListener);
				DownLoadTools.downLoad(this, url);
			}else{
				Toast.makeText(mTheApplication, "已是最新离线数据", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private DownloadTaskListener downLoadListener = new DownloadTaskListener() {
		
		private static final long serialVersionUID = -2942341349560868896L;

		@Override
		public void pauseDownload(DownloadTask mTask) {
			if(Tools.DEBUG){
				Log.i("test", "下载开始");
			}
		}

		@Override
		public void continueDownload(DownloadTask mTask) {
		}
		
		@Override
		public void deleteNotification(DownloadTask mTask) {
			if(DownloadService.ME != null){
				DownloadService.ME.removeDownloadTask(mTask);
			}
		}

		@Override
		public void updateProcess(DownloadTask mTask) {
			//计算百分比
			mProgressBar1.setProgress((int) (mTask.getDownloadSize() * 100L / mTask.getTotalSize()));
			mTextViewDown.setText((int) (mTask.getDownloadSize() * 100L / mTask.getTotalSize()) + "%");
		}

		@Override
		public void finishDownload(DownloadTask mTask) {
			if(DownloadService.ME != null){
				DownloadService.ME.removeDownloadTask(mTask);
			}
			
			// Runs only when startOffLine set a target. It deletes every file in the offline
			// folder first, so just the new database remains. Then it renames the downloaded file
			// into place, records its modified time and the show flag, hides the progress row and
			// saves the version from res.
			if(!SclTools.isEmpty(mOfflinePathAndName)){
				File dir = new File(mTheApplication.getOfflinePath());
				if(dir.exists() && dir.isDirectory()){
					File[] files = dir.listFiles();
					for (int i = 0; i < files.length; i++) {
						files[i].delete();
					}
				}
				File file = new File(mOfflinePathAndName);
				mTask.getFile().renameTo(file);
				if(Tools.DEBUG)Log.i("test", "rename to ");
				Sp.putLastOffLineUpdateTime(file.lastModified());
				Sp.putLastOffLineUpdateTimeIsShow(true);
				ShowOffLineProgress(false);
				
				Sp.putHasZuiXinOfflineIsUpdte(true);
				
				Toast.makeText(mTheApplication, "下载成功", Toast.LENGTH_SHORT).show();
				Sp.putOffLineVersion(res.getVersion());
				if(Tools.DEBUG)Log.i("test", "下载成功 v = " + res.getVersion());
			}
			
			// The listener is removed once any download finishes, so the next startOffLine must
			// register it again.
			DownloadService.setDownloadTaskListener(null);
			if(Tools.DEBUG){
				Log.i("test", "下载完成" + mTask.getDownloadSize() * 100L / mTask.getTotalSize() + "%" + "toalsize = " + mTask.getTotalSize());
			}
		}
		
		@Override
		public void preDownload(DownloadTask mTask) {
			ShowOffLineProgress(true);
		}

		@Override
		public void errorDownload(DownloadTask mTask, Throwable error) {
			if(DownloadService.ME != null){
				DownloadService.ME.removeDownloadTask(mTask);
			}
			// On failure the progress area of the last menu row is hidden; the "new" badge is left
			// as it was.
			mLinearLayout.getChildAt(mLinearLayout.getChildCount() - 1).findViewById(R.id.RelativeLayout_progress).setVisibility(View.GONE);
			Toast.makeText(mTheApplication, "下载失败", Toast.LENGTH_SHORT).show();
			if(Tools.DEBUG){
				Log.i("test", "error = " + error);
			}
		}
	};

	/** 强制升级的广播 **/
	private ForceUpdateReceiver forceUpdateReceiver = new ForceUpdateReceiver();
	private IntentFilter forceUpdateReceiverFilter = new IntentFilter(ForceUpdateReceiver.NEED_FORCE_UPDATE_BROADCAST);
	/**
	 * Finishes this activity when the broadcast's APPNAME extra equals the APP_NAME meta-data of
	 * this package. A missing extra, missing meta-data or a mismatch leaves it running.
	 */
	private class ForceUpdateReceiver extends BroadcastReceiver{
		public static final String NEED_FORCE_UPDATE_BROADCAST = "com.quavitia.app.services.apkpackage.ForceUpdateReceiver.NEED_FORCE_UPDATE_BROADCAST";

		@Override
		public void onReceive(Context context, Intent intent) {
			String appname = intent.getStringExtra("APPNAME");
			if(!Tools.isEmpty(appname)){
				try {
					ApplicationInfo ai;
					try {
						ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
						if(ai != null){
							Bundle bu = ai.metaData;
							if(bu != null){
								String app_name = bu.getString("APP_NAME");
								if(!Tools.isEmpty(app_name) && appname.equals(app_name)){
									finish();
								}
							}
						}
						
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} finally{
					
				}
			}
		}
		
	}
	
	/**
	 * Inflates one row per label, tags it with its index and hooks the shared click listener. Only
	 * the last row keeps references to the progress bar and percent text, and it shows the last
	 * update date as year/month/day. Month is Calendar.MONTH + 1 because Calendar counts months
	 * from 0, so index 2 shows as 3.
	 */
	private void addHeadView() {
		for (int i = 0; i < mHeadViewContent.length; i++) {
			View v = View.inflate(getApplicationContext(), R.layout.huoche_headview_for_pagemain_activity_item, null);
			
			TextView tVIcon = (TextView) v.findViewById(R.id.TextView_icon);
			TextView tVContent = (TextView) v.findViewById(R.id.TextView_content);
			tVContent.setText(mHeadViewContent[i]);
			
			tVIcon.setBackgroundResource(mHeadViewIcon[i]);
			if(i == mHeadViewContent.length - 1){
				mProgressBar1 = (ProgressBar) v.findViewById(R.id.progressBar1);
				mTextViewDown = (TextView) v.findViewById(R.id.TextView_shuzhi);
				if(Sp.getLastOffLineUpdateTimeIsShow()){
					v.findViewById(R.id.TextView_last_update_time).setVisibility(View.VISIBLE);
					v.findViewById(R.id.TextView_last_update_time_text).setVisibility(View.VISIBLE);
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(Sp.getLastOffLineUpdateTime());
					if(Tools.DEBUG)Log.i("test", "show_data = " + Sp.getLastOffLineUpdateTime());
					((TextView)v.findViewById(R.id.TextView_last_update_time)).setText(cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH));
				}else{
					v.findViewById(R.id.TextView_last_update_time).setVisibility(View.GONE);
					v.findViewById(R.id.TextView_last_update_time_text).setVisibility(View.GONE);
				}
			}
			
			v.setTag(i);
			v.setOnClickListener(onHeadViewItemClickListener);
			mLinearLayout.addView(v);
		}
	}

	/**
	 * Both callbacks show the menus and hide the history panel and right mask; they differ only in
	 * the shadow button's visibility.
	 */
	private void setKongBg(){
		hsvRoot.setOnShowShadwoListener(new PageContentView.OnShowShadwoListener() {
			
			@Override
			public void showShadow() {
				findViewById(R.id.Button_shadow).setVisibility(View.VISIBLE);
				rlMenus.setVisibility(View.VISIBLE);
				mHistoryAndCollectionView.setVisibility(View.GONE);
				bCotentMaskRight.setVisibility(View.GONE);
			}
			
			@Override
			public void cancelShadow() {
				findViewById(R.id.Button_shadow).setVisibility(View.GONE);
				rlMenus.setVisibility(View.VISIBLE);
				mHistoryAndCollectionView.setVisibility(View.GONE);
				bCotentMaskRight.setVisibility(View.GONE);
			}
		});
	}
	
	public void actionShiKe() {
		// A scroll position of twice pageMoveWidth (1740 when the width is 870) means the history
		// panel is open, so it slides back to pageMoveWidth. The post runs the scroll after
		// pending layout. Otherwise it opens the history panel and moves to it.
		if(hsvRoot.getScrollX() == pageMoveWidth * 2){
			hsvRoot.post(new Runnable() {
				@Override
				public void run() {
					hsvRoot.smoothScrollTo(pageMoveWidth, 0);
				}
			});
			bCotentMaskRight.setVisibility(View.GONE);
		}else{
			showHistoryAndCollection();
			hsvRoot.moveToLeft();
		}
	}
	
	/**
	 * Swaps the side panel to history: the menus and shadow are hidden, and the right mask is
	 * shown so a tap on the content slides it back.
	 */
	public void showHistoryAndCollection() {
		findViewById(R.id.Button_shadow).setVisibility(View.GONE);
		rlMenus.setVisibility(View.GONE);
		mHistoryAndCollectionView.setVisibility(View.VISIBLE);
		bCotentMaskRight.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The reverse of showHistoryAndCollection: the menus are shown and the history panel and right
	 * mask are hidden.
	 */
	public void showContentListView() {
		findViewById(R.id.Button_shadow).setVisibility(View.GONE);
		rlMenus.setVisibility(View.VISIBLE);
		mHistoryAndCollectionView.setVisibility(View.GONE);
		bCotentMaskRight.setVisibility(View.GONE);
	}
	
	/**
	 * Refreshes the last row's update-date labels from Sp, then shows the progress area for true.
	 * For false it hides both the progress area and the "new" badge.
	 */
	private void ShowOffLineProgress(boolean tf){
		View v = mLinearLayout.getChildAt(mLinearLayout.getChildCount() - 1);
		if(Sp.getLastOffLineUpdateTimeIsShow()){
			v.findViewById(R.id.TextView_last_update_time).setVisibility(View.VISIBLE);
			v.findViewById(R.id.TextView_last_update_time_text).setVisibility(View.VISIBLE);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Sp.getLastOffLineUpdateTime());
			((TextView)v.findViewById(R.id.TextView_last_update_time)).setText(cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH));
		}else{
			v.findViewById(R.id.TextView_last_update_time).setVisibility(View.GONE);
			v.findViewById(R.id.TextView_last_update_time_text).setVisibility(View.GONE);
		}
		if(tf){
			v.findViewById(R.id.RelativeLayout_progress).setVisibility(View.VISIBLE);
		}else{
			v.findViewById(R.id.RelativeLayout_progress).setVisibility(View.GONE);
			v.findViewById(R.id.TextView_new).setVisibility(View.GONE);
		}
	}
}
