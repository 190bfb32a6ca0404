/*
 * Base screen for a list of train results, built as a two-screen ScrollLayout: a translucent first
 * screen and the result view, with swiping back to the first screen closing the activity. onCreate
 * inflates and wires the result view, reads the title and travel date from the intent, and
 * attaches everything to the scroll layout last. mNowCal holds the date being shown; the previous
 * and next buttons shift it by one day and refresh the date label and previous-button state. They
 * then either stop the model's running query and call query(false), or call zhanzhanOffline when
 * there is no network. Subclasses supply the querying, sorting/filtering, return-trip and offline
 * behaviour through the abstract methods.
 */
package com.quavitia.dalritec.huoche.activity.result;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.MainRootActivity;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.adapter.CheciListItemAdapter;
import com.quavitia.dalritec.huoche.adapter.CheciListItemZhongZhuanAdapter;
import com.quavitia.dalritec.huoche.bean.ShikeFilter;
import com.quavitia.dalritec.huoche.bean.ShikeSort;
import com.quavitia.dalritec.huoche.bean.Weather;
import com.quavitia.dalritec.huoche.dialog.LoadToast;
import com.quavitia.dalritec.huoche.model.HuoCheAuthModel;
import com.quavitia.dalritec.huoche.model.HuoCheQueryModel;
import com.quavitia.dalritec.huoche.util.Tools;
import com.quavitia.dalritec.huoche.view.CheCiHorizontalScrollView;
import com.quavitia.dalritec.huoche.view.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Subclasses must implement sortAndSelect, zhanzhanOffline, query, queryWeather and fancheng; the
 * shared date, sort and filter state they read lives in the protected fields below.
 */
public abstract class QueryCheciListBaseResultActivity extends MainRootActivity {

    protected HuocheTheApplication mApplication;
    protected LayoutInflater mLif;
    protected LoadToast mLoadToast;

    protected ScrollLayout mScrollLayout;
    protected View allView;
    protected RelativeLayout layout;
    protected Button mBNext, mBPrev;
    /**
     * Date of the listed trains, taken from the DATE extra; the previous and next listeners move
     * it by exactly one day.
     */
    protected Calendar mNowCal;

    protected Handler mHandler;

    protected HuoCheQueryModel mQueryModel;
    protected List<String> mSeatypes;
    protected List<String> mChetypes;
    protected HuoCheAuthModel mAuthModel;

    protected CheciListItemAdapter mCheciListItemAdapter;
    protected CheciListItemZhongZhuanAdapter mCheciListItemZhongZhuanAdapter;

    protected int mAllCount;
    // UI
    protected ListView mLvZhongZhuanList;
    protected ListView mLvResultList;
    protected TextView mTvTitle, mTvAllCount, mTvNoWeatherTitle;

    protected Button mBtnStartTime, mBtnArriveTime, mBtnStayTime, mBtnSelect;

    protected RelativeLayout mRelativeLayoutWeather;
    protected TextView mTemp;
    protected TextView mWeatherDes;
    protected ImageView mWeatherImage;
    protected List<Weather> mWeatherList;
    protected Button mBtnGoWeather, mBtnNoWeather;
    protected ViewFlipper mFliper;
    protected TextView mTvDateHide;
    protected View more;
    protected Button mBtnMore;

    protected View mLineView;

    protected CheCiHorizontalScrollView mHorizontalScrollView;
    // Data
    protected ShikeFilter mShikeFilter = new ShikeFilter();
    protected ShikeSort mShikeSort = new ShikeSort();

    /**
     * Intent extra keys; onCreate reads TITLE as a string and DATE as epoch milliseconds.
     */
    public static final String TITLE = "title";
    public static final String DATE = "date";
    public static final String ZHONG_ZHUAN_ITEM = "zhongzhuanitem";
    public static final String TRAVEL_DOWNLOAD_URL = "http://download.example/travel-app.apk";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mApplication = (HuocheTheApplication) this.getApplication();
        mHandler = new Handler();
        mQueryModel = mApplication.getQueryModelHuoChe();
        mAuthModel = mApplication.getAuthModel();
        mLif = LayoutInflater.from(mApplication);
        mLoadToast = new LoadToast(this);

        setContentView(R.layout.huoche_query_checi_list_result_activity_parent);
        mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
        // Inflated with no parent because it is added to mScrollLayout as its second screen in
        // addAllView, after all of its children are wired.
        allView = mLif.inflate(R.layout.huoche_query_checi_list_result_activity, null);
        // The main content block starts invisible; each list shows it once it is filled in.
        allView.findViewById(R.id.RelativeLayout_all).setVisibility(View.INVISIBLE);

        inithorioinView();

        mTvTitle = (TextView) allView.findViewById(R.id.TextViewTitle);
        mTvTitle.setText(getIntent().getStringExtra(TITLE));
        mTvNoWeatherTitle = (TextView) allView.findViewById(R.id.TextView_no_weather_title);
        mTvAllCount = (TextView) allView.findViewById(R.id.TextViewAllCount);

        mLvResultList = (ListView) allView.findViewById(R.id.ListViewResultList);
        mCheciListItemAdapter = new CheciListItemAdapter(mApplication);

        // The adapter receives the full screen width in pixels.
        mCheciListItemAdapter.setDisplayWidth(getWindowManager().getDefaultDisplay().getWidth());

        mLvResultList.setAdapter(mCheciListItemAdapter);

        mLvZhongZhuanList = (ListView) allView.findViewById(R.id.ListViewResultList_zhong_zhuan);
        mCheciListItemZhongZhuanAdapter = new CheciListItemZhongZhuanAdapter(mApplication);

        mBtnStartTime = (Button) allView.findViewById(R.id.Button_start_time_click);
        mBtnArriveTime = (Button) allView.findViewById(R.id.Button_arrive_time_click);
        mBtnStayTime = (Button) allView.findViewById(R.id.Button_stay_time_click);
        mBtnSelect = (Button) allView.findViewById(R.id.Button_select_click);

        // All four sort and filter buttons share one listener, so sortAndSelect receives the
        // tapped view to tell them apart.
        mBtnStartTime.setOnClickListener(sortAndSelectClickListener);
        mBtnArriveTime.setOnClickListener(sortAndSelectClickListener);
        mBtnStayTime.setOnClickListener(sortAndSelectClickListener);
        mBtnSelect.setOnClickListener(sortAndSelectClickListener);

        mRelativeLayoutWeather = (RelativeLayout) allView.findViewById(R.id.relativeLayout_weather);
        mTemp = (TextView) allView.findViewById(R.id.textView_temp);
        mWeatherDes = (TextView) allView.findViewById(R.id.textView_des);
        mWeatherImage = (ImageView) allView.findViewById(R.id.imageView_weather_image);
        mBtnGoWeather = (Button) allView.findViewById(R.id.Button_go);
        mBtnNoWeather = (Button) allView.findViewById(R.id.Button_no_weather);

        layout = (RelativeLayout) allView.findViewById(R.id.showad_layout);
        mLineView = allView.findViewById(R.id.showad_line);

        mNowCal = Calendar.getInstance();
        // If the caller passes no DATE extra, the list starts at the current time.
        mNowCal.setTimeInMillis(getIntent().getLongExtra(DATE, System.currentTimeMillis()));

        mBPrev = (Button) allView.findViewById(R.id.Button_click_left);
        // Swaps the arrow image on press and release; returning false leaves the event unconsumed,
        // so prevClickListener still receives the click.
        mBPrev.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int key = event.getAction();
                switch (key) {
                    case MotionEvent.ACTION_DOWN:
                        allView.findViewById(R.id.ButtonChangeDateLeft).setBackgroundResource(R.drawable.huoche_pre2);
                        break;
                    case MotionEvent.ACTION_UP:
                        allView.findViewById(R.id.ButtonChangeDateLeft).setBackgroundResource(R.drawable.huoche_pre);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mBPrev.setOnClickListener(prevClickListener);
        // Runs only after mNowCal is set, because it decides from that date whether going back a
        // day is allowed.
        checkButtonPrevEnabled();

        mBNext = (Button) allView.findViewById(R.id.Button_click_right);
        mBNext.setOnClickListener(nextClickListener);
        allView.findViewById(R.id.Button_fancheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancheng();
            }
        });
        mBNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int key = event.getAction();
                switch (key) {
                    case MotionEvent.ACTION_DOWN:
                        allView.findViewById(R.id.ButtonChangeDateRight).setBackgroundResource(R.drawable.huoche_next2);
                        break;
                    case MotionEvent.ACTION_UP:
                        allView.findViewById(R.id.ButtonChangeDateRight).setBackgroundResource(R.drawable.huoche_next);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Needs mNowCal to be set already, since it writes the first date label.
        setFilper();

        // Footer view with a "more" button, inflated here and kept in fields.
        more = View.inflate(this.getApplicationContext(), R.layout.huoche_list_more_view, null);
        mBtnMore = (Button) more.findViewById(R.id.ButtonListMore);

        // Called last, so the scroll layout receives allView with every listener already attached.
        addAllView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLoadToast.onResume();
        // Resets to screen 1 on each resume, so the results are shown rather than the translucent
        // first screen.
        mScrollLayout.setDefaultScreen(1);
        if (Tools.DEBUG) Log.w("test", "onresume");
    }

    @Override
    public void onPause() {
        super.onPause();
        mLoadToast.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoadToast.cancel();
    }

    private void inithorioinView() {
    }

    private void addAllView() {
        // Screen 0 is an empty view with a 0x99 alpha black background, so the previous activity
        // shows through while the user swipes back.
        TextView tv = new TextView(this);
        tv.setBackgroundColor(0x99000000);
        mScrollLayout.addView(tv);
        mScrollLayout.addView(allView);
        // Screen index 1 is allView; without this the layout would open on the translucent screen.
        mScrollLayout.setDefaultScreen(1);
        int wh[] = Tools.getScreenWH(this);
        mScrollLayout.setDisplayW(wh[0]);
        // Scrolling back to the transparent first screen closes the activity
        mScrollLayout.setOnScrollXpositionListener(new ScrollLayout.OnScrollXpositionListener() {

                @Override
                public void scrollX(int x) {
                    // x is 0 only when the layout has scrolled fully onto the translucent screen,
                    // and that is the point where the activity finishes.
                    if (x == 0) {
                        QueryCheciListBaseResultActivity.this.finish();
                    }
                }
            });
        allView.findViewById(R.id.TextView_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Animates to screen 0 instead of finishing directly; the scroll listener
                    // above then finishes once x reaches 0.
                    mScrollLayout.snapToScreen(0);
                }
            });
        if (Tools.DEBUG) Log.w("test", "ScrollLayout_setchildview");
    }

    /**
     * Empties the count label and the item list; setting the adapter again makes the ListView
     * rebuild from the new empty list.
     */
    protected void clearList() {
        mTvAllCount.setText("");
        mCheciListItemAdapter.setItems(new ArrayList<>());
        mLvResultList.setAdapter(mCheciListItemAdapter);
    }

    /**
     * Disables going back when the shown date is today or earlier, so the list can never move to a
     * past day. For example, with today's date the button is disabled and its label dimmed to
     * 0x99cccccc; one day ahead it is enabled and dark again.
     */
    private void checkButtonPrevEnabled() {
        boolean isNoEnabled = (Tools.isBeforToday(mNowCal.getTimeInMillis()) || Tools.isToday(mNowCal
            .getTimeInMillis()));
        mBPrev.setEnabled(!isNoEnabled);
        if (isNoEnabled) {
            ((TextView) allView.findViewById(R.id.TextView_qian)).setTextColor(0x99cccccc);
        } else {
            ((TextView) allView.findViewById(R.id.TextView_qian)).setTextColor(0xff333333);
        }
    }

    private void setFilper() {
        mFliper = (ViewFlipper) allView.findViewById(R.id.flipper);
        mTvDateHide = (TextView) allView.findViewById(R.id.TextView_Date_hide);
        changeShowDateTextViewText();
    }

    /**
     * Builds the label as year, unit string, month, unit string, day, unit string; Calendar.MONTH
     * counts from 0, so March gives 2 and is shown as 3.
     */
    protected void changeShowDateTextViewText() {
        String nian = String.valueOf(mNowCal.get(Calendar.YEAR));
        String yue = String.valueOf(mNowCal.get(Calendar.MONTH) + 1);
        String ri = String.valueOf(mNowCal.get(Calendar.DAY_OF_MONTH));

        mTvDateHide.setText(nian + getString(R.string.nian) + yue + getString(R.string.yue) + ri
                + getString(R.string.ri));

        // Leaves the flipper stopped with the push-up animations installed, so any later flip of
        // the date views uses them.
        mFliper.startFlipping();
        mFliper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.huoche_push_up_in));
        mFliper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.huoche_push_up_out));
        mFliper.stopFlipping();
    }

    private View.OnClickListener sortAndSelectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are ignored while the adapter's full item list is empty, so sortAndSelect only
            // runs when there are results to sort or filter.
            if (mCheciListItemAdapter.mItemsAll.size() > 0) {
                sortAndSelect(v);
            }
        }
    };

    protected abstract void sortAndSelect(View v);

    private View.OnClickListener prevClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The date changes on both paths; only the online path logs the analytics event, stops
            // the model's station query and calls query(false).
            if (Tools.getNetStateType(mApplication)) {
                if (Tools.UMENG) MobclickAgent.onEvent(QueryCheciListBaseResultActivity.this, "LIST- Dateforward");
                // The date must change first, because both the label update and the
                // previous-button check read mNowCal.
                mNowCal.add(Calendar.DAY_OF_MONTH, -1);
                changeShowDateTextViewText();
                checkButtonPrevEnabled();
                // Asks the query model to stop its current station query before a new one is
                // started for the new date.
                mQueryModel.stopQueryZhanzhan();
                query(false);
            } else {
                mNowCal.add(Calendar.DAY_OF_MONTH, -1);
                changeShowDateTextViewText();
                checkButtonPrevEnabled();
                zhanzhanOffline();
            }
        }
    };

    protected abstract void zhanzhanOffline();

    protected abstract void query(boolean showSeat);

    protected abstract void queryWeather();

    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Tools.getNetStateType(mApplication)) {
                if (Tools.UMENG) MobclickAgent.onEvent(QueryCheciListBaseResultActivity.this, "LIST- Datebackward");
                // There is no upper limit going forward; moving from today to tomorrow makes
                // checkButtonPrevEnabled enable the previous button again.
                mNowCal.add(Calendar.DAY_OF_MONTH, 1);
                changeShowDateTextViewText();
                checkButtonPrevEnabled();
                mQueryModel.stopQueryZhanzhan();
                query(false);
            } else {
                mNowCal.add(Calendar.DAY_OF_MONTH, 1);
                changeShowDateTextViewText();
                checkButtonPrevEnabled();
                zhanzhanOffline();
            }
        }
    };

    /**
     * Offers every sort name in the order given by Tools.nameListSort; the array copy is needed
     * because AlertDialog.Builder.setItems takes a CharSequence array.
     */
    protected void showSortDialog() {
        List<String> names = ShikeSort.getAllName();
        Tools.nameListSort(names);
        final String[] items = new String[names.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = names.get(i);
        }
        AlertDialog dlg = new AlertDialog.Builder(this)
            .setTitle(R.string.select_sort_dlg_title)
            .setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is mapped back through its name, not its index, because sorting
                    // the names can change their order relative to the sort types.
                    mShikeSort.setType(ShikeSort.getTypeByName(items[which]));
                    // Runs the query again so the list is rebuilt with the chosen sort type; seats
                    // are not requested.
                    query(false);
                }
            }).create();
        dlg.show();
    }

    protected abstract void fancheng();

    /**
     * Returns true only if an installed package has exactly this name, checking the installed
     * packages one by one; a null argument throws NullPointerException at the equals call.
     */
    protected boolean packageName(String string) {
        PackageManager packageManager = mApplication.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo pi = packageInfoList.get(i);
            if (string.equals(pi.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The handler body is empty, so list taps have no effect unless a subclass assigns its own
     * listener to this protected field.
     */
    protected AdapterView.OnItemClickListener resultListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

    };

}
