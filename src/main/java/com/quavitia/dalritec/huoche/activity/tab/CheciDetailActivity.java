/*
 * Shows the details of one train and, for a transfer trip, of a second train, inside a
 * ScrollLayout whose first page is a dimmed strip and whose second page holds the content;
 * scrolling back to the first page finishes the activity. The first train comes entirely from
 * intent extras. The second is loaded either online, by a train query chained into a
 * station-to-station price query, or offline, from the local database on a worker thread that
 * hands the result to a main-thread Handler. In the transfer case the content stays hidden until
 * showSelf runs at the end of either path. A favourite toggle reads and writes the list held by Sp
 * on a worker thread and posts the result to CollectionHandler for the UI, and footer buttons
 * either embed the agent-outlet activity or open a hotel app through a URI scheme.
 */
package com.quavitia.dalritec.huoche.activity.tab;

import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.dalritec.huoche.HomeSubmitLogActivity;
import com.quavitia.dalritec.huoche.HuocheMainActivity;
import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.QueryDaishoudianActivity;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.activity.result.QueryCheciListResultFromZhanzhanActivity;
import com.quavitia.dalritec.huoche.bean.CheCiDetailResultInfo;
import com.quavitia.dalritec.huoche.bean.CheZhanToCity;
import com.quavitia.dalritec.huoche.bean.CheciDetail;
import com.quavitia.dalritec.huoche.bean.SeatType;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci;
import com.quavitia.dalritec.huoche.bean.ZhongZhuan;
import com.quavitia.dalritec.huoche.bean.client.BaseQueryResult;
import com.quavitia.dalritec.huoche.bean.client.QueryCheciDetailResult;
import com.quavitia.dalritec.huoche.bean.client.QueryZhanzhanDetailResult_2;
import com.quavitia.dalritec.huoche.huoche.query.CheciQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.QueryListener;
import com.quavitia.dalritec.huoche.huoche.query.ZhanzhanDetailQueryParam;
import com.quavitia.dalritec.huoche.model.HuoCheDataBaseModelForOffLine;
import com.quavitia.dalritec.huoche.model.HuoCheQueryModel;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;
import com.quavitia.dalritec.huoche.view.AlphaAnimationSlf;
import com.quavitia.dalritec.huoche.view.CheciDetailsListView;
import com.quavitia.dalritec.huoche.view.ScrollLayout;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 车次详情界面及车次查询
 */
public class CheciDetailActivity extends HomeSubmitLogActivity {
    /**
     * Log tag, used only when Tools.DEBUG is set or when the hotel app cannot be started.
     */
    public static final String DEBUG_TAG = "CheciDetailActivity";

    private HuocheTheApplication mApplication;

    public static final String YUPIAOCHECI = "yupiaocheci";
    /**
     * Extra keys read from the launching intent; the date, tickets, stop list, result info, second
     * train number and zzl2 extras are read with literal keys instead.
     */
    public static final String TITLE = "title";
    public static final String ARRIVECITY = "arrivecity";
    public static final String SET_TMPOBJECT_KEY = "usetmpobject";
    public static final String CHECI_KEY = "checicc";
    /**
     * Message code that checiOffline sends to mHandlerOffline when the offline lookup for the
     * second train is done.
     */
    public static final int OFFLINECHECI_ZHONGZHUAN = 5;
    /**
     * Set to the newest instance in onCreate, so other screens can reach it through this static
     * field.
     */
    public static CheciDetailActivity ME = null;
    private CheciDetailsListView mCheciDetailsListView;
    private CheciDetailsListView mCheciDetailsListView2;
    private TextView mTvTitle;
    private HuoCheQueryModel mQueryModel;
    /**
     * Width of one price cell: three cells per row after 14dp of margin, e.g. a 1080px screen at
     * density 3 gives (1080 - 42) / 3 = 346px.
     */
    private int mPriceItemWide;
    private RelativeLayout mRlTab;
    /**
     * The detail page, inflated without a parent and added as the second page of mScrollLayout in
     * addAllView.
     */
    private View allView;
    private ScrollLayout mScrollLayout;
    /**
     * Seat prices of the second train, built in queryZhanzhanPrice; it stays null until that query
     * succeeds, and collectionCheci2 then saves the favourite without tickets.
     */
    private ArrayList<YupiaoCheci.Ticket> mTickets2;
    private TextView mTvCheci1;// zz的第一个车次
    private TextView mTvCheci2;// zz的第二个车次
    private String mDate;
    /**
     * First and second train numbers; an empty number2 is what marks the trip as a non-transfer
     * one throughout this class.
     */
    private String number1;
    private String number2;
    /**
     * mHandler is handed to the online queries of the second train; mHandlerOffline receives the
     * offline result on the main thread.
     */
    private Handler mHandler, mHandlerOffline;
    /**
     * Filled either by a successful online train query or by the worker thread in checiOffline.
     */
    private QueryCheciDetailResult mQueryCheciDetailResult;// 第二个车次的详情
    /**
     * Second leg of the transfer, parsed from the "zzl2" JSON extra; it stays null when the extra
     * is not JSON.
     */
    private ZhongZhuan.ZhongZhuanList zzl2;// 当前主界面的zz数据

    private TextView mTvCollection;// 收藏图标
    private LocalActivityManager mLocalActivityManager;
    private LinearLayout mLinearLayoutDaiShouDian;
    private CollectionHandler mCollectionHandler;
    /**
     * Tickets and stop list of the first train, passed in by the launching screen.
     */
    private ArrayList<YupiaoCheci.Ticket> mTicket;
    private ArrayList<CheciDetail> checis;
    private String mArriveCity;
    private CheCiDetailResultInfo mCheciDetailResultInfo;
    /**
     * True only when the remote config value equals "show" in any letter case; here it is only
     * logged.
     */
    private boolean mShowToolButtonCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.huoche_checi_detail_activity_parent);
        mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
        allView = View.inflate(this, R.layout.huoche_checi_detail_activity, null);
        ME = this;
        mApplication = (HuocheTheApplication) getApplication();
        mQueryModel = mApplication.getQueryModelHuoChe();
        int scrrenwide = getWindowManager().getDefaultDisplay().getWidth();
        mPriceItemWide = (int) ((scrrenwide - Tools.dp2px(mApplication, 14f)) / 3f);

        // Unchecked casts of serialized extras; each field is null when its extra is absent.
        mTicket = (ArrayList<YupiaoCheci.Ticket>) getIntent().getSerializableExtra("tickets");
        checis = (ArrayList<CheciDetail>) getIntent().getSerializableExtra("checidetails");
        mCheciDetailResultInfo = (CheCiDetailResultInfo) getIntent().getSerializableExtra("cdrf");
        mArriveCity = getIntent().getStringExtra(ARRIVECITY);
        mTvTitle = (TextView) allView.findViewById(R.id.TextViewTitle);
        mTvTitle.setText(getIntent().getStringExtra(TITLE));
        mTvCollection = (TextView) allView.findViewById(R.id.TextView_collection);

        mDate = getIntent().getStringExtra("date");

        // Runs after mCheciDetailResultInfo is read, because it falls back to that object's
        // arrival station.
        cheZhanToCity();

        mLinearLayoutDaiShouDian = (LinearLayout) allView.findViewById(R.id.LinearLayout_daishoudian);
        // The local activity manager is kept because the agent-outlet footer tab embeds another
        // activity's window through it.
        mLocalActivityManager = this.getLocalActivityManager();
        allView.findViewById(R.id.Button_lieche_details).setOnClickListener(footerClickListener);
        allView.findViewById(R.id.Button_dai_shou_dian).setOnClickListener(footerClickListener);
        allView.findViewById(R.id.Button_hotel).setOnClickListener(footerClickListener);
        hotemClickChage();
        // The first list gets its width, info, prices and date before its header and adapter; the
        // second list repeats this same order.
        mCheciDetailsListView = (CheciDetailsListView) allView.findViewById(R.id.ListViewDetailList);
        mCheciDetailsListView.setPriceItemWide(mPriceItemWide);
        mCheciDetailsListView.setCheciInfo(mCheciDetailResultInfo, checis);
        mCheciDetailsListView.setPricesView(mTicket);
        mCheciDetailsListView.setDate(mDate);
        mCheciDetailsListView.buyFromTieYou(this);
        mCheciDetailsListView.buyFromGanHuoChe(this);
        mCheciDetailsListView.addHeadViewSelf();
        mCheciDetailsListView.setAdapterSelf();

        // Remote config from the analytics SDK; a missing or empty value leaves the flag false.
        String show = MobclickAgent.getConfigParams(this, "CHECI_DETAIL_TOOLBUTTON_CALL");
        mShowToolButtonCall = !Tools.isEmpty(show) && "show".equals(show.toLowerCase());
        if (Tools.DEBUG) {
            Log.i(DEBUG_TAG, "ShowToolButtonCall = " + mShowToolButtonCall);
        }

        // Order matters: mHandlerOffline must exist before zhongZhuan, which may start
        // checiOffline whose thread posts to it. collectionListener needs the result info for its
        // initial icon, and addAllView attaches the finished page last.
        backAndCloseDSDActivity();
        initHandlerOffline();
        zhongZhuan();
        collectionListener();
        addAllView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks the query model to stop the train and station-to-station queries that zhongZhuan
        // may have started for the second train.
        mQueryModel.stopQueryCheci();
        mQueryModel.stopQueryZhanzhanDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void addAllView() {
        // Page 0 is a translucent black view (alpha 0x99, about 60%), so swiping the detail page
        // aside shows a dimmed background.
        TextView tv = new TextView(this);
        tv.setBackgroundColor(0x99000000);
        mScrollLayout.addView(tv);
        mScrollLayout.addView(allView);
        // Starts on page 1, the detail page; page 0 exists only as a swipe-away target.
        mScrollLayout.setDefaultScreen(1);
        mScrollLayout.setDisplayW(Tools.getDisPlayWH(this)[0]);
        mScrollLayout.setOnScrollXpositionListener(new ScrollLayout.OnScrollXpositionListener() {
            @Override
            public void scrollX(int x) {
                // Reaching x == 0 means the dim page is fully shown, either from a swipe or from
                // the back button's snapToScreen(0), and the activity closes.
                if (x == 0) {
                    CheciDetailActivity.this.finish();
                }
            }
        });
    }

    /**
     * Makes the content visible and attaches a fade animation; when the animation ends, it
     * dismisses the loading dialogs of the screens that open this one. Non-transfer trips call it
     * at once, and transfer trips call it at the end of each query outcome.
     */
    private void showSelf() {
        allView.findViewById(R.id.RelativeLayout_all).setVisibility(View.VISIBLE);
        AlphaAnimationSlf anim = new AlphaAnimationSlf(mApplication);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                cancelLoadingDialogForOtherActivity();
            }
        });
        ((RelativeLayout) allView.findViewById(R.id.RelativeLayout_all)).setAnimation(anim);
    }

    // 内部方法
    private void cheZhanToCity() {
        // When the intent gave none, it takes the arrival station from the result info. The
        // station (given or taken) maps to its city, keeping the station name when no city is found.
        if (Tools.isEmpty(mArriveCity)) {
            if (mCheciDetailResultInfo != null) {
                mArriveCity = mCheciDetailResultInfo.mArrive;
            }
        }
        // The original station name is kept so that a failed city lookup can restore it.
        String temp = mArriveCity;
        mArriveCity = CheZhanToCity.getCityByCheZhan(mArriveCity);
        if (Tools.isEmpty(mArriveCity)) {
            mArriveCity = temp;// 找不到对应城市时使用到达站名
        }
    }

    // 中转方法==================================================================
    private void zhongZhuan() {
        mTvCheci1 = (TextView) allView.findViewById(R.id.TextView_checi_before);
        mTvCheci2 = (TextView) allView.findViewById(R.id.TextView_checi_after);
        number1 = getIntent().getStringExtra(CHECI_KEY);
        number2 = getIntent().getStringExtra("number2");

        mRlTab = (RelativeLayout) allView.findViewById(R.id.TableLayout_cehcidetails);
        // Without a second number, the train tab bar is hidden and the page is shown straight
        // away.
        if (SclTools.isEmpty(number2)) {// 如果number2为空，就不是中转车次
            mRlTab.setVisibility(View.GONE);
            showSelf();
            return;
        }

        // For a transfer, the content stays hidden until the second train has loaded or failed and
        // showSelf has run.
        allView.findViewById(R.id.RelativeLayout_all).setVisibility(View.GONE);

        mCheciDetailsListView2 = (CheciDetailsListView) allView.findViewById(R.id.ListViewDetailList_2);

        mHandler = new Handler();
        String json = getIntent().getStringExtra("zzl2");
        if (Tools.isJsonString(json)) {
            zzl2 = new ZhongZhuan.ZhongZhuanList(json);
        }

        mRlTab.setVisibility(View.VISIBLE);
        mTvCheci1.setOnClickListener(onClickListener);
        mTvCheci2.setOnClickListener(onClickListener);

        mTvCheci1.setText(number1);
        mTvCheci2.setText(number2);

        // Combined numbers such as "K101/K104" are wider, so both tabs switch to 17sp when either
        // label contains a slash; otherwise both use 20sp.
        if (mTvCheci1.getText().toString().contains("/") || mTvCheci2.getText().toString().contains("/")) {
            mTvCheci1.setTextSize(17f);
            mTvCheci2.setTextSize(17f);
        } else {
            mTvCheci1.setTextSize(20f);
            mTvCheci2.setTextSize(20f);
        }
        ((TextView) allView.findViewById(R.id.TextView_zhongzhuan)).setText(zzl2.depert);
        // With a network connection, the second train is queried online; without one, it is read
        // from the local database.
        if (Tools.getNetStateType(mApplication)) {
            queryCheCiDetail();
        } else {
            checiOffline(zzl2);
        }
    }

    /**
     * Fetches the second train's full stop list; on success it keeps the result and chains into
     * the price query. An error, a cancel, a null result or a failed requestIs10000 check reveals
     * the page with the second list left unset.
     */
    private void queryCheCiDetail() {
        CheciQueryParam param = new CheciQueryParam(CheciDetailActivity.this);
        param.mNumber = number2;
        param.mHandler = mHandler;
        param.mQueryListener = new QueryListener() {
            @Override
            public void onQueryStart() {
            }
            @Override
            public void onQueryError(String errorMsg) {
                showSelf();
            }
            @Override
            public void onQueryEnd(BaseQueryResult result) {
                if (result != null && result.requestIs10000()) {
                    mQueryCheciDetailResult = (QueryCheciDetailResult) result;
                    queryZhanzhanPrice((QueryCheciDetailResult) result);
                } else {
                    showSelf();
                }
            }
            @Override
            public void onQueryCanceled() {
                showSelf();
            }
        };
        mQueryModel.queryCheci(param);
    }

    // 第二个车次 queryZhanzhanDetail
    private void queryZhanzhanPrice(final QueryCheciDetailResult cdr) {
        // Queries the fares of number2 between the second leg's departure and arrival stations,
        // then fills the second list from those fares and the stop list from cdr.
        ZhanzhanDetailQueryParam param1 = new ZhanzhanDetailQueryParam(CheciDetailActivity.this);
        param1.depart = zzl2.depert;
        param1.arrive = zzl2.arrive;
        param1.mNumber = number2;
        param1.mHandler = mHandler;
        param1.mQueryListener = new QueryListener() {
            @Override
            public void onQueryStart() {
            }
            @Override
            public void onQueryError(String errorMsg) {
                showSelf();
            }
            @Override
            public void onQueryEnd(BaseQueryResult result) {
                if (result != null && result.requestIs10000()) {
                    QueryZhanzhanDetailResult_2 zhanzhandetailresult = (QueryZhanzhanDetailResult_2) result;
                    List<CheciDetail> checis_2 = zhanzhandetailresult.getZhanzhanDetail();
                    int index = 0;
                    // Picks the first row whose departure station equals cdr.getArrive(); when
                    // none matches, index stays 0, so the first row is used.
                    for (int i = 0; i < checis_2.size(); i++) {
                        // 找到从中转站出发的那一条
                        if (cdr.getArrive().equals(checis_2.get(i).mDepart)) {
                            index = i;
                            break;
                        }
                    }

                    // An empty result skips the list setup and only reveals the page; the index 0
                    // left above is never read in that case.
                    if (checis_2.size() > 0) {
                        mTickets2 = new ArrayList<YupiaoCheci.Ticket>();
                        // The seat loop runs between SeatType.removeTpye and SeatType.addType. A
                        // price key with no seat name is dropped, and a price of "-" is shown as
                        // the no-price text.
                        SeatType.removeTpye();
                        for (String key : checis_2.get(index).mPrices.keySet()) {
                            String str = SeatType.getNameByType(key);
                            YupiaoCheci.Ticket t = new YupiaoCheci.Ticket();
                            if (!Tools.isEmpty(str)) {
                                t.isShowCount = false;
                                t.mSeat = str;
                                t.mPrice = checis_2.get(index).mPrices.get(key);
                                if ("-".equals(t.mPrice)) {
                                    t.mPrice = "暂无价格";
                                }
                                mTickets2.add(t);
                            }
                        }
                        SeatType.addType();

                        mCheciDetailsListView2.setPriceItemWide(mPriceItemWide);
                        // The header info is built from zzl2, while the stop rows come from the
                        // second train's detail result.
                        mCheciDetailsListView2.setCheciInfo(new CheCiDetailResultInfo(zzl2), cdr.getCheciDetails());
                        mCheciDetailsListView2.setPricesView(mTickets2);
                        mCheciDetailsListView2.setDate(mDate);
                        mCheciDetailsListView2.buyFromTieYou(CheciDetailActivity.this);
                        mCheciDetailsListView2.buyFromGanHuoChe(CheciDetailActivity.this);
                        mCheciDetailsListView2.addHeadViewSelf();
                        mCheciDetailsListView2.setAdapterSelf();
                        showSelf();
                    } else {
                        showSelf();
                    }
                } else {
                    showSelf();
                }
            }
            @Override
            public void onQueryCanceled() {
                showSelf();
            }
        };
        mQueryModel.queryZhanzhanDetail(param1);
    }

    private void initHandlerOffline() {
        // Created in onCreate on the main thread, so handleMessage runs there and may touch views
        // posted from the worker in checiOffline.
        mHandlerOffline = new Handler() {// 在主线程中更新UI
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case OFFLINECHECI_ZHONGZHUAN:// 离线的中转车次
                        // 离线中转暂时不显示票价信息
                        if (mQueryCheciDetailResult != null) {
                            // msg.obj is the same leg object that was passed to checiOffline; the
                            // offline path shows the second train with an empty price list.
                            ZhongZhuan.ZhongZhuanList zzl2 = (ZhongZhuan.ZhongZhuanList) msg.obj;
                            mCheciDetailsListView2.setPriceItemWide(mPriceItemWide);
                            mCheciDetailsListView2.setCheciInfo(new CheCiDetailResultInfo(zzl2),
                                    mQueryCheciDetailResult.getCheciDetails());
                            mCheciDetailsListView2.setPricesView(new ArrayList<YupiaoCheci.Ticket>());
                            mCheciDetailsListView2.setDate(mDate);
                            mCheciDetailsListView2.buyFromTieYou(CheciDetailActivity.this);
                            mCheciDetailsListView2.buyFromGanHuoChe(CheciDetailActivity.this);
                            mCheciDetailsListView2.addHeadViewSelf();
                            mCheciDetailsListView2.setAdapterSelf();
                            showSelf();
                        }
                        break;
                }
            }
        };
    }

    // 离线版中转车次
    private void checiOffline(final ZhongZhuan.ZhongZhuanList zzl2) {
        // The database lookup runs off the main thread. mQueryCheciDetailResult is assigned before
        // the message is sent, so the handler sees the result, and nothing is sent when zzl2 is
        // null.
        new Thread(new Runnable() {
            public void run() {
                if (zzl2 != null) {
                    HuoCheDataBaseModelForOffLine dbm = new HuoCheDataBaseModelForOffLine(mApplication);
                    mQueryCheciDetailResult = dbm.queryForCheci(zzl2.number);
                    Message message = new Message();
                    message.what = OFFLINECHECI_ZHONGZHUAN;
                    message.obj = zzl2;
                    mHandlerOffline.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Tab switch for transfer trips: the chosen tab gets the green underline and text while the
     * other turns grey, the matching list is shown, and the favourite icon is refreshed for train
     * 1 or 2. Both tabs log the same analytics event.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.TextView_checi_before:
                    allView.findViewById(R.id.TextView_checi_before_line)
                            .setBackgroundColor(0xFF53A800);
                    allView.findViewById(R.id.TextView_checi_after_line)
                            .setBackgroundColor(0xFFD4D4D4);
                    mCheciDetailsListView2.setVisibility(View.GONE);
                    mCheciDetailsListView.setVisibility(View.VISIBLE);
                    mTvCheci1.setTextColor(0xFF53A800);
                    mTvCheci2.setTextColor(0xFF838383);
                    // 刷新收藏图标状态
                    isCollection(1);
                    break;
                case R.id.TextView_checi_after:
                    allView.findViewById(R.id.TextView_checi_before_line)
                            .setBackgroundColor(0xFFD4D4D4);
                    allView.findViewById(R.id.TextView_checi_after_line)
                            .setBackgroundColor(0xFF53A800);
                    mCheciDetailsListView2.setVisibility(View.VISIBLE);
                    mCheciDetailsListView.setVisibility(View.GONE);

                    mTvCheci2.setTextColor(0xFF53A800);
                    mTvCheci1.setTextColor(0xFF838383);
                    // 刷新收藏图标状态
                    isCollection(2);
                    break;
            }
            if (Tools.UMENG) {
                MobclickAgent.onEvent(CheciDetailActivity.this, "Detailzhongzhuan-tab");
            }
        }
    };

    // footer底下标签栏设置
    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every footer action needs a network connection; without one, only a toast is shown
            // and the tab state stays as it was.
            if (Tools.getNetStateType(mApplication)) {
                switch (view.getId()) {
                    case R.id.Button_lieche_details:
                        // Flinging is turned back on here and for the hotel button, after the
                        // agent-outlet tab turned it off while its embedded page is shown.
                        mScrollLayout.setCanFling(true);
                        // Leaving the agent-outlet tab stops any query still running in that
                        // embedded activity before its container is hidden.
                        if (QueryDaishoudianActivity.ME != null) {
                            QueryDaishoudianActivity.ME.stopQuery();
                        }
                        view.setBackgroundColor(0xFFFFFFFF);
                        allView.findViewById(R.id.TextView_dai_shou_dian_line)
                                .setBackgroundColor(0xFFCCCCCC);
                        allView.findViewById(R.id.Button_dai_shou_dian).setBackgroundColor(0xFFDDDDDD);
                        allView.findViewById(R.id.TexView_lieche_detail_line).setBackgroundColor(0xFF53A800);
                        mLinearLayoutDaiShouDian.setVisibility(View.GONE);
                        break;
                    case R.id.Button_dai_shou_dian:
                        mScrollLayout.setCanFling(false);
                        view.setBackgroundColor(0xFFFFFFFF);
                        allView.findViewById(R.id.TextView_dai_shou_dian_line).setBackgroundColor(0xFF53A800);
                        allView.findViewById(R.id.Button_lieche_details).setBackgroundColor(0xFFDDDDDD);
                        allView.findViewById(R.id.TexView_lieche_detail_line).setBackgroundColor(0xFFCCCCCC);
                        // The agent-outlet activity is started under the id "daishoudian", and its
                        // window's decor view is moved into the container; removeAllViews first
                        // keeps a single copy attached when the tab is pressed again.
                        Intent intent = new Intent(CheciDetailActivity.this, QueryDaishoudianActivity.class);
                        View detailView = getActivityContentView("daishoudian", intent);
                        mLinearLayoutDaiShouDian.setVisibility(View.VISIBLE);
                        mLinearLayoutDaiShouDian.removeAllViews();
                        mLinearLayoutDaiShouDian.addView(detailView);
                        if (Tools.UMENG) {
                            MobclickAgent.onEvent(CheciDetailActivity.this, "DETAIL-Weather");
                        }
                        break;
                    case R.id.Button_hotel:
                        mScrollLayout.setCanFling(true);
                        startHotelAppWithScheme();
                        if (Tools.UMENG) {
                            MobclickAgent.onEvent(CheciDetailActivity.this, "DETAIL-Hotel");
                        }
                        break;
                }
            } else {
                Toast.makeText(mApplication, "网络异常,请查看网络状态", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void backAndCloseDSDActivity() {
        // The back button snaps to the dim page, and the scroll listener from addAllView then
        // finishes the activity.
        allView.findViewById(R.id.TextView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScrollLayout.snapToScreen(0);
            }
        });
        // Any agent-outlet activity still recorded in its static field is finished when this
        // screen is built.
        if (QueryDaishoudianActivity.ME != null) {
            QueryDaishoudianActivity.ME.finish();
        }
    }

    // 车次收藏----------
    private void collectionListener() {
        mCollectionHandler = new CollectionHandler();
        mTvCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-transfer trip always toggles train 0; a transfer trip toggles whichever
                // train's list is visible. The index here is 0/1, while isCollection uses 1/2.
                if (SclTools.isEmpty(number2)) {// 第一个车次
                    startCollection(0);
                } else if (mCheciDetailsListView.getVisibility() == View.VISIBLE) {// 如果第1个车次可见
                    // 收藏第1个车次
                    startCollection(0);
                } else {
                    // 收藏第2个车次
                    startCollection(1);
                }
            }
        });
        // Sets the icon for the first train, which is the tab shown first.
        isCollection(1);
    }

    /**
     * Sets the favourite icon for train 1 (the intent's info) or train 2 (built from zzl2) by
     * checking whether any saved entry has the same number; for any other argument, ypc is
     * compared without copying any info. For example, a saved list holding "G1" and "D5" with
     * ypc.mNumber "D5" leaves flag at -1, so the filled icon is shown.
     */
    private void isCollection(int checi) {
        ArrayList<YupiaoCheci> list = Sp.getCollection();
        YupiaoCheci ypc = new YupiaoCheci();
        if (checi == 1) {
            ypc.copyFromeCheciDetailsInfo(mCheciDetailResultInfo);
        } else if (checi == 2) {
            ypc.copyFromeCheciDetailsInfo(new CheCiDetailResultInfo(zzl2));
        }
        int flag = 0;// 0不存在，-1 存在
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mNumber.equals(ypc.mNumber)) {
                flag = -1;
            }
        }
        if (flag == 0) {
            mTvCollection.setBackgroundResource(R.drawable.huoche_collection_no);
        } else if (flag == -1) {
            mTvCollection.setBackgroundResource(R.drawable.huoche_collection_has);
        }
    }

    /**
     * @param checi 如果有中转，0 表示第一个车次（向前），1 表示第二个车次（向后）
     */
    private void startCollection(final int checi) {
        // The favourite list is read and written on a worker thread; all UI changes go through
        // mCollectionHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (checi == 0) {
                    collectionCheci1();
                } else if (checi == 1) {
                    collectionCheci2();
                }
            }
        }).start();
    }

    /**
     * Toggles the first train: when no saved entry has its number, it is put at the front of the
     * list (newest first), saved, and message 1 is posted; otherwise cancelCollection(0) removes
     * it. Tickets are copied in only when the intent supplied them.
     */
    private void collectionCheci1() {
        ArrayList<YupiaoCheci> list = Sp.getCollection();
        YupiaoCheci ypc = new YupiaoCheci();
        ypc.copyFromeCheciDetailsInfo(mCheciDetailResultInfo);
        ypc.countAll = -1;
        if (mTicket != null) {
            ypc.mTickets.clear();
            ypc.mTickets.addAll(mTicket);
            ypc.makePriceIncludeTicket();
        }
        int flag = 0;// 0不存在，-1 存在
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mNumber.equals(ypc.mNumber)) {
                flag = -1;
            }
        }
        if (flag == 0) {
            list.add(0, ypc);
            Sp.putColleection(list);
            mCollectionHandler.sendEmptyMessage(1);
        } else {
            cancelCollection(0);// 0 取消第一个车次的收藏
        }
    }

    /**
     * Same toggle for the second train, built from zzl2 and the fares in mTickets2.
     */
    private void collectionCheci2() {
        ArrayList<YupiaoCheci> list = Sp.getCollection();
        YupiaoCheci ypc = new YupiaoCheci();
        ypc.copyFromeCheciDetailsInfo(new CheCiDetailResultInfo(zzl2));
        ypc.countAll = -1;
        if (mTickets2 != null) {
            ypc.mTickets.clear();
            ypc.mTickets.addAll(mTickets2);
            ypc.makePriceIncludeTicket();
        }
        int flag = 0;// 0不存在，-1 存在
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mNumber.equals(ypc.mNumber)) {
                flag = -1;
            }
        }
        if (flag == 0) {
            list.add(0, ypc);
            Sp.putColleection(list);
            mCollectionHandler.sendEmptyMessage(1);
        } else {
            cancelCollection(1);// 1 取消第二个车次的收藏
        }
    }

    /**
     * Removes the first saved entry whose number equals number1 (posCheci 0) or number2 (any other
     * value), saves the list and posts message 0. The bounds check leaves an empty list untouched,
     * with no message posted.
     */
    private void cancelCollection(int posCheci) {// posCheci==0 取消第一个车次
        int pos = 0;
        ArrayList<YupiaoCheci> list = Sp.getCollection();
        for (int i = 0; i < list.size(); i++) {
            if (posCheci == 0) {
                if (list.get(i).mNumber.equals(number1)) {
                    pos = i;
                    break;
                }
            } else {
                if (list.get(i).mNumber.equals(number2)) {
                    pos = i;
                    break;
                }
            }
        }
        if (pos >= 0 && pos < list.size()) {
            list.remove(pos);
            Sp.putColleection(list);
            mCollectionHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Created in collectionListener on the main thread, so the worker threads' messages update the
     * icon there. Message 0 means removed and 1 means added; both refresh the main screen's
     * favourite list when that screen's instance is recorded.
     */
    private class CollectionHandler extends Handler {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// 取消收藏
                    Toast.makeText(mApplication, "已经取消收藏", Toast.LENGTH_SHORT).show();
                    mTvCollection.setBackgroundResource(R.drawable.huoche_collection_no);
                    // 刷新收藏夹的listview
                    if (HuocheMainActivity.ME != null) {
                        HuocheMainActivity.ME.updateCollection();
                    }
                    break;
                case 1:// 添加收藏
                    Toast.makeText(mApplication, "收藏成功", Toast.LENGTH_SHORT).show();
                    mTvCollection.setBackgroundResource(R.drawable.huoche_collection_has);
                    // 刷新收藏夹的listview
                    if (HuocheMainActivity.ME != null) {
                        HuocheMainActivity.ME.updateCollection();
                    }
                    break;
            }

        }
    }

    // 酒店==========
    private void hotemClickChage() {
        // Press feedback for the hotel button: a white background and green underline while
        // pressed, restored on release. Returning false leaves the touch unconsumed, so
        // footerClickListener still gets the click.
        allView.findViewById(R.id.Button_hotel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int key = event.getAction();
                switch (key) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(0xFFFFFFFF);
                        allView.findViewById(R.id.TextView_hotel_line)
                                .setBackgroundColor(0xFF53A800);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(0xFFDDDDDD);
                        allView.findViewById(R.id.TextView_hotel_line)
                                .setBackgroundColor(0xFFCCCCCC);
                        break;
                }
                return false;
            }
        });
    }

    // 点击酒店标签,通过scheme打开酒店应用中到达城市的列表页
    private void startHotelAppWithScheme() {
        // The check-in and check-out values are Unix seconds, now and one day later; the
        // millisecond values are divided by 1000 and truncated, e.g. 1,234,567 ms becomes 1234.
        initCal();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = "kxhotel://com.quavitia.listpage_of_huoche?city=" + mArriveCity + "&checkintime="
                + String.valueOf(startTime / 1000) + "&checkouttime=" + String.valueOf(endTime / 1000);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // NEW_TASK starts the hotel app in its own task. When no installed app handles the scheme,
        // the ActivityNotFoundException is only logged.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(DEBUG_TAG, "hotel app not available", e);
        }
    }

    // 日历=========
    private long startTime;// 当前时间
    private long endTime;// 第二天时间

    /**
     * Fills startTime and endTime in milliseconds for the hotel link. Calendar.add carries across
     * month ends, e.g. adding one day to the 31st gives the 1st of the next month.
     */
    private void initCal() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        startTime = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, 1);
        endTime = c.getTimeInMillis();
        Time time = new Time();
        time.set(startTime);
    }

    // 打开代售点的activity时候调用的
    private View getActivityContentView(String id, Intent intent) {
        // Starts the intent in the local activity manager under the given id and returns its
        // window's decor view, made focusable; it returns null when the intent is null or no
        // window comes back, and throws when there is no manager.
        if (null == mLocalActivityManager) {
            throw new IllegalStateException("mLocalActivityManager == null");
        }
        Window wd = null;
        View view = null;
        if (null != intent) {
            wd = mLocalActivityManager.startActivity(id, intent);
            if (null != wd) {
                view = wd.getDecorView();
            }
            if (null != view) {
                view.setVisibility(View.VISIBLE);
                view.setFocusableInTouchMode(true);
                ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
        return view;
    }

    /**
     * Dismisses dialogs held by the lists; the second list exists only for transfer trips, hence
     * the null check.
     */
    public void cancelDialog() {// 取消列表中对话框的显示
        mCheciDetailsListView.cancelDialog();
        if (mCheciDetailsListView2 != null) {
            mCheciDetailsListView2.cancelDialog();
        }
    }

    /**
     * Dismisses the loading dialog of each of the three screens that can open this one, but only
     * for those whose instance is recorded in their static ME field.
     */
    private void cancelLoadingDialogForOtherActivity() {
        if (QueryCheciListResultFromZhanzhanActivity.ME != null) {
            QueryCheciListResultFromZhanzhanActivity.ME.cancelLoadingDialog();
        }
        if (CollectionActivity.ME != null) {
            CollectionActivity.ME.cancelLoadingDialog();
        }
        if (HuocheMainActivity.ME != null) {
            HuocheMainActivity.ME.cancelCollectionDialog();
        }
    }

    public interface OnMapQueryTip {
        void cancel();

        void show();
    }

}// class
