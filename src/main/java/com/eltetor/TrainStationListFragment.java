/*
 * Shows a searchable list of train stations and returns the one the user picks to the host
 * activity. The station list is fetched through TrainRestAdapter with a 30-minute cache max-age.
 * bindData turns it into recent and hot grids, added as list headers, plus letter-grouped rows,
 * and fills the parallel lists mSectionNames and mSectionPositions that the letter bar and the
 * scroll overlay read. Typing pushes keywords into a debounced PublishSubject that fetches
 * suggestions and swaps the adapter's rows, and clearing the text restores showList. onCreate
 * builds the suggestion pipeline and cache, onViewCreated wires the views, and onActivityCreated
 * starts loading.
 */
package com.eltetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrazo.CollectionUtils;
import com.ralrazo.DisplayUtil;
import com.google.gson.Gson;
import com.quavitia.dalritec.huoche.R;
import com.meituan.widget.alphabet.ConfigurableLettersBar;
import com.rentarex.TrainRestAdapter;
import com.squareup.okhttp.CacheControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class TrainStationListFragment extends TrafficRxBaseDetailFragment
        implements ConfigurableLettersBar.OnTouchingLetterChangedListener,
        AbsListView.OnScrollListener, TextWatcher,
        View.OnFocusChangeListener, TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener {
    /**
     * Argument and extra keys; of these, only ARG_STATION_CODE is read in this class, in onCreate.
     */
    public static final String ARG_STATION_CODE = "station_code";
    public static final String ARG_STATION_NAME = "station_name";
    public static final String ARG_CALLBACK = "callback";
    public static final String ARG_STATION_IS_CITY = "is_city";
    /**
     * 热门标识
     */
    private static final int TYPE_HOT_CITY = 2;

    public static final int CODE_CITY_WITHOUT_STATION = 410;

    private static final int TYPE_RECENT_CITY = 1;
    /**
     * 拼音检索右侧的组件宽度
     */
    public final static int INDEX_VIEW_WIDTH = 30;

    private static final int CONST_TWO = 2;

    /**
     * Thirty minutes in milliseconds; loadStationData divides it by 1000 to send max-age=1800
     * seconds.
     */
    private static final long VALIDITY = 30 * 60 * 1000L;

    private static final String PREFERENCE_LAST_MODIFIED = "train_station_last_modified";

    /**
     * Grid spacing and margins below are in dp units; getGridLayout multiplies the margins by
     * screen density, so at density 2 the left, right and bottom margins become 14, 40 and 20 px.
     */
    private static final int COLUMN_SPACE = 6;

    private static final int ROW_SPACE = 5;

    /**
     * Also caps the recent-station row: bindRecent shows at most this many entries.
     */
    private static final int COLUMN_COUNT = 3;

    private static final int MARGIN_BOTTOM = 10;

    private static final int MARGIN_LEFT = 7;

    private static final int MARGIN_RIGHT = 20;

    /**
     * Debounce window in milliseconds; only a keyword left unchanged this long is sent for
     * suggestions.
     */
    private static final int FETCH_SUG_TIME_DELAY = 200;

    private static final int TITLE_PADDING_LEFT = 15;

    //////// 控件相关
    private ListView listView;
    private EditText mSearchEditText;
    private LinearLayout mHotHeader;
    private LinearLayout mRecentHeader;

    /**
     * Last measured header heights, recorded by setHeaderLayoutListener and used as negative
     * bottom padding to collapse the headers during a search.
     */
    private int recentHeaderHeight;
    private int hotHeaderHeight;
    /**
     * True while headers are collapsed; hideHeader checks it so padding is not applied again when
     * already hidden.
     */
    private boolean mHiddenHeader;
    private ConfigurableLettersBar mAlphaBar;
    private TextView mOverlayText;

    private TextView viewNoStaion;
    /**
     * Parallel lists: entry i of each names a section and gives its ListView position, counting
     * header views. bindStation appends one extra trailing position with no name, so positions
     * holds one more entry than names.
     */
    private List<String> mSectionNames;
    private List<Integer> mSectionPositions;

    /**
     * Set while a finger drags on the letter bar, so onScroll does not overwrite the overlay
     * letter chosen there.
     */
    private boolean mOnScrollLetter = false;
    private boolean mOnScroll = false;
    private boolean mInSearchMode;
    /**
     * Running ListView position counter shared by bindRecent, bindHot and bindStation while
     * sections are built.
     */
    private int position;

    private Handler mHandler;

    private String callback;

    private final static long ALPHA_OVERLAY_DELAYED = 500;
    /**
     * Hides the letter overlay; always posted with a 500 ms delay after a removeCallbacks, so at
     * most one hide is pending.
     */
    private final Runnable mAlphaOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            mOverlayText.setVisibility(View.GONE);
        }
    };

    /**
     * Station passed in by the caller; moved to the front of the recent list and highlighted in
     * the grids.
     */
    private String curStationCode;

    private TrainCurrentStationCached cached;

    private List<TrainStation> mStations;

    private TrainStationListAdapter adapter;
    private List<Object> showList;

    private PublishSubject<String> publishSubject;
    private Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so the handler posts to the main thread's looper.
        mHandler = new Handler();

        if (getArguments() != null) {
            curStationCode = getArguments().getString(ARG_STATION_CODE);
        }

        // The suggestion stream is built once here and unsubscribed in onDestroyView.
        initSuggestRequest();

        cached = TrainCurrentStationCached.getInstance(getActivity());
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(getContext())
                .inflate(R.layout.trip_train_layout_station_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.color.kx_background_color);
        initViews(view);
        listView.setDivider(null);
        listView.setSelector(R.color.train_transparent);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setFastScrollEnabled(false);

        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setBackgroundResource(R.color.kx_background_color);
        mAlphaBar.setOnTouchingLetterChangedListener(this);
        listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        setHeaderLayoutListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadStationData();
    }

    /**
     * 从缓存中提取数据，如果没有缓存或者缓存过期
     * 进行网络请求
     */
    private void loadStationData() {
        // setState gets 0 before the request, then 1 with data, 2 when the list is empty, and 3 on
        // error.
        setState(0);
        // The Cache-Control string lets a cached response up to 1800 seconds old be used. Work
        // runs on the io scheduler and results arrive on the main thread.
        TrainRestAdapter.getInstance(getContext().getApplicationContext())
                .getTrainStationList(new CacheControl.Builder()
                        .maxAge((int) VALIDITY / 1000, TimeUnit.SECONDS)
                        .build().toString())
                .subscribeOn(Schedulers.io())
                .compose(this.avoidStateLoss())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TrainStationResult>() {
                    @Override
                    public void call(TrainStationResult stationResult) {
                        List<TrainStation> stationList = stationResult.data;
                        // bindData must run before createAdapter and setAlphas, because it builds
                        // showList and mSectionNames.
                        if (!CollectionUtils.isEmpty(stationList)) {
                            setState(1);
                            mStations = stationList;
                            if (mStations != null) {
                                bindData();
                                listView.setAdapter(createAdapter());
                                mAlphaBar.setAlphas(mSectionNames.toArray(new String[mSectionNames.size()]));
                            }
                        } else {
                            // The fragment may be detached by the time the response arrives; the
                            // state is only changed while it is still added.
                            if (getActivity() != null && isAdded()) {
                                setState(2);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (getActivity() != null && isAdded()) {
                            setState(3);
                        }
                    }
                });
    }

    private void initSuggestRequest() {
        publishSubject = PublishSubject.create();
        // debounce collapses fast typing: typing "b", "be" and "bei" within 200 ms of each other
        // sends only "bei". flatMap does not cancel earlier requests, so the filter drops any
        // response whose keyword no longer matches the current text. onErrorReturn maps a failed
        // request to null, so one failed request does not end the whole stream.
        subscription = publishSubject.asObservable()
                .debounce(FETCH_SUG_TIME_DELAY, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<String, Observable<TrainStationSuggestResult>>() {
                    @Override
                    public Observable<TrainStationSuggestResult> call(final String s) {
                        return TrainRestAdapter.getInstance(getContext().getApplicationContext()).getStationSugList(s, CacheControl.FORCE_NETWORK.toString())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .onErrorReturn(new Func1<Throwable, TrainStationSuggestResult>() {
                                    @Override
                                    public TrainStationSuggestResult call(Throwable throwable) {
                                        return null;
                                    }
                                })
                                .filter(new Func1<TrainStationSuggestResult, Boolean>() {
                                    @Override
                                    public Boolean call(TrainStationSuggestResult trainStationSuggests) {
                                        return TextUtils.equals(s, mSearchEditText.getEditableText().toString());
                                    }
                                });
                    }
                })
                .subscribe(new Action1<TrainStationSuggestResult>() {
                    @Override
                    public void call(TrainStationSuggestResult result) {
                        // Results can arrive after the activity finishes or before the station
                        // list has produced an adapter; both are ignored.
                        if (getActivity() == null || getActivity().isFinishing() || adapter == null) {
                            return;
                        }

                        // a failed request arrives here as null
                        List<TrainStationSuggest> trainStationSuggests = result == null ? null : result.data;
                        if (!CollectionUtils.isEmpty(trainStationSuggests)) {
                            adapter.setData(getTrainSuggests(trainStationSuggests));
                        } else {
                            // The no-station text is made visible after clear so it ends up shown
                            // for an empty or failed result.
                            adapter.clear();
                            viewNoStaion.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Reached only if the outer stream itself fails; after that the subject
                        // delivers nothing further.
                        adapter.clear();
                        viewNoStaion.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Stops pending suggestion deliveries that would touch views being destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }


    /**
     * Sorts in place by upper-cased pinyin. A null pinyin compares as "", so those stations sort
     * first; bindStation later skips them.
     */
    private void sortStationByLetter(List<TrainStation> stations) {
        Collections.sort(stations, new Comparator<TrainStation>() {
            @Override
            public int compare(TrainStation t1, TrainStation t2) {
                String pinyin1 = t1.getStationPinyin() == null
                        ? "" : t1.getStationPinyin().toUpperCase();
                String pinyin2 = t2.getStationPinyin() == null
                        ? "" : t2.getStationPinyin().toUpperCase();
                return pinyin1.compareTo(pinyin2);
            }
        });
    }

    private void bindData() {
        mSectionNames = new ArrayList<>();
        mSectionPositions = new ArrayList<>();
        position = 0;
        // When the headers are already attached, a later rebind (for example via refresh) still
        // rebuilds sections but does not add them again.
        final boolean showHeaders = (listView.getHeaderViewsCount() <= 1);

        // The order matters: position and the section lists must follow the list's top-to-bottom
        // order of recent, hot, then letters.
        bindRecent(showHeaders);
        bindHot(showHeaders);
        bindStation();
    }

    @NonNull
    private TrainStation convertStationBean(TrainLocationResult.DataBean.StationListBean stationListBean) {
        TrainStation station = new TrainStation(stationListBean.getStationTelecode());
        station.setCityId(stationListBean.getMeituanCityId());
        station.setCityName(stationListBean.getCityName());
        station.setIsCity(stationListBean.isIscity());
        station.setStationJianPin(stationListBean.getStationJianpin());
        station.setStationPinyin(stationListBean.getStationPinyin());
        station.setStationName(stationListBean.getStationName());
        return station;
    }

    /**
     * Setting the text to "" also fires afterTextChanged, which leaves search mode and restores
     * the full list.
     */
    private void searchCancel() {
        if (adapter != null && showList != null) {
            adapter.setData(showList);
        }
        mSearchEditText.clearFocus();
        mAlphaBar.setVisibility(View.VISIBLE);
        mSearchEditText.setText("");
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Linear scan returning the first station with the given code; null when the code is null,
     * nothing is loaded, or no station matches.
     */
    private TrainStation getStation(String code) {
        if (code == null || mStations == null) {
            return null;
        }
        for (TrainStation station : mStations) {
            if (code.equals(station.getStationCode())) {
                return station;
            }
        }
        return null;
    }

    private void bindRecent(boolean add2Header) {
        // A null recent list skips the whole recent section, including its section label.
        List<TrainStation> cities = cached.getRecentStations();
        if (cities == null) {
            return;
        }
        // Moves the current station to the front. Any existing entry with the same code is removed
        // first, and the break after removing stops the for-each loop before it can iterate the
        // changed list.
        if (!TextUtils.isEmpty(curStationCode)) {
            TrainStation city = getStation(curStationCode);
            if (city != null) {
                for (TrainStation old : cities) {
                    if (curStationCode.equals(old.getStationCode())) {
                        cities.remove(old);
                        break;
                    }
                }
                cities.add(0, city);
            }
        }
        if (cities != null) {
            // The reordered full list is written back to the cache before it is trimmed for
            // display; for example, 5 recent stations are kept in the cache but only 3 are shown.
            cached.updateRecentCities(cities);
            cities = cities.subList(0, Math.min(COLUMN_COUNT, cities.size()));
        }
        if (!CollectionUtils.isEmpty(cities)) {
            // Each header occupies one ListView position, so the section label takes the current
            // counter value and advances it.
            mSectionNames.add("最近");
            mSectionPositions.add(position++);
            if (add2Header) {
                mRecentHeader.addView(getGridLayout(cities, TYPE_RECENT_CITY));
                listView.addHeaderView(mRecentHeader, null, false);
            }
        }
    }

    private MtGridLayout getGridLayout(final List<TrainStation> stations, final int type) {
        MtGridLayout grid = new MtGridLayout(getActivity());
        final ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final float density = DisplayUtil.getDensity(getContext());
        // At density 3 these margins become left 21, top 30, right 60 and bottom 30 px.
        final int MARGIN_BOTTOM_PX = (int) (density * MARGIN_BOTTOM);
        int top = (int) (density * 10);
        final int MARGIN_LEFT_PX = (int) (density * MARGIN_LEFT);
        final int MARGIN_RIGHT_PX = (int) (density * MARGIN_RIGHT);

        ((LinearLayout.LayoutParams) params).setMargins(MARGIN_LEFT_PX, top,
                MARGIN_RIGHT_PX, MARGIN_BOTTOM_PX);
        grid.setLayoutParams(params);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setColumnCount(COLUMN_COUNT);
        grid.setColumnSpace(COLUMN_SPACE);
        grid.setRowSpace(ROW_SPACE);
        grid.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are acted on only when the cell's tag is an Integer, used as the index
                // into stations.
                if (view.getTag() instanceof Integer) {
                    final int position = (Integer) view.getTag();
                    TrainStation city = stations.get(position);
                    selectStation(city);
                    final Context context = view.getContext().getApplicationContext();
                }
            }
        });
        // The grid adapter highlights the cell matching curStationCode.
        grid.setAdapter(new StaionGridLayoutAdapter(getActivity(), stations, curStationCode));
        grid.setClickable(true);


        return grid;
    }

    /**
     * Collects hot stations in mStations' current order. bindHot runs before bindStation sorts
     * mStations in place, so hot stations keep the order they arrived in.
     */
    private void bindHot(boolean add2Header) {
        List<TrainStation> cities = new ArrayList<>();
        for (TrainStation station : mStations) {
            if (station.getIsHot()) {
                cities.add(station);
            }
        }
        if (!CollectionUtils.isEmpty(cities)) {
            mSectionNames.add("热门");
            mSectionPositions.add(position++);
            if (add2Header) {
                mHotHeader.addView(getGridLayout(cities, TYPE_HOT_CITY));
                listView.addHeaderView(mHotHeader, null, false);
            }
        }
    }

    /**
     * Builds showList as letter strings interleaved with stations. Stations with empty pinyin are
     * counted in skipped and left out. Trace with position 2 and sorted pinyin "", "aba",
     * "anshan", "beijing": "A" gets 2+1-1+0=2 and "B" gets 2+3-1+1=5. The trailing entry is
     * 2+4-1-1+2=6, the last row.
     */
    private void bindStation() {
        sortStationByLetter(mStations);
        showList = new ArrayList<>();
        char currentChar = ' ';
        int titleCount = 0;
        int skipped = 0;
        List<TrainStation> tmp = new ArrayList<>();
        for (int i = 0, n = mStations.size(); i < n; i++) {
            String stive = mStations.get(i).getStationPinyin();
            if (TextUtils.isEmpty(stive)) {
                skipped++;
                continue;
            }
            final char headerChar = stive.toUpperCase().charAt(0);
            // A leading space never starts a new section; such a station joins the current group.
            if (headerChar != ' ' && headerChar != currentChar) {
                // Stations are buffered in tmp and flushed when the next letter begins, so each
                // letter string precedes its group; the final group is flushed after the loop.
                showList.addAll(tmp);
                tmp = new ArrayList<>();
                currentChar = headerChar;
                showList.add(String.valueOf(currentChar));
                mSectionNames.add(String.valueOf(currentChar));
                mSectionPositions.add(position + i - skipped + titleCount++);
            }
            tmp.add(mStations.get(i));
        }
        mSectionPositions.add(position + mStations.size() - skipped - 1 + titleCount);
        if (!CollectionUtils.isEmpty(tmp)) {
            showList.addAll(tmp);
        }
    }

    private void hideHeader(boolean hide) {
        // mHiddenHeader is updated only after both calls, so both headers are judged against the
        // same previous state.
        hideHeader(hide, mRecentHeader, recentHeaderHeight);
        hideHeader(hide, mHotHeader, hotHeaderHeight);
        mHiddenHeader = hide;
    }

    private void hideHeader(boolean hide, View header, int height) {
        if (!hide) {
            header.setPadding(0, 0, 0, 0);
        } else if (!mHiddenHeader) {
            // Negative bottom padding equal to the measured height pulls the header up to nothing.
            // A height of 0, meaning not yet measured, leaves it unchanged.
            header.setPadding(0, 0, 0, -height);
        }
    }

    protected BaseAdapter createAdapter() {
        adapter = new TrainStationListAdapter(getActivity(), showList);
        // The no-station text follows the adapter: hidden on onChanged, shown on onInvalidated.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                super.onInvalidated();
                viewNoStaion.setVisibility(View.VISIBLE);
            }

            @Override
            public void onChanged() {
                super.onChanged();
                viewNoStaion.setVisibility(View.GONE);

            }
        });

        return adapter;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onTouchingLetterChanged(int section) {
        hideSoftInput();
        mOnScrollLetter = true;
        mOverlayText.setText(mSectionNames.get(section));
        if (mOverlayText.getVisibility() == View.GONE) {
            mOverlayText.setVisibility(View.VISIBLE);
        }
        listView.setSelection(mSectionPositions.get(section));
    }

    @Override
    public void onActionUp() {
        mOnScrollLetter = false;
        mHandler.removeCallbacks(mAlphaOverlayRunnable);
        mHandler.postDelayed(mAlphaOverlayRunnable, ALPHA_OVERLAY_DELAYED);
    }

    private void setHeaderLayoutListener() {
        mRecentHeader.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Only positive heights are stored, so a zero height, as when collapsed,
                        // does not overwrite the last real height.
                        if (mRecentHeader.getHeight() > 0) {
                            recentHeaderHeight = mRecentHeader.getHeight();
                        }
                    }
                });

        mHotHeader.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mHotHeader.getHeight() > 0) {
                            hotHeaderHeight = mHotHeader.getHeight();
                        }
                    }
                });
    }

    private void initViews(View view) {
        // The layout's search field must be an MtEditTextWithClearButton, or the casts below throw
        // ClassCastException.
        mSearchEditText = (EditText)
                view.findViewById(R.id.citylist_search);
        mSearchEditText.setHint(getString(R.string.trip_train_city_list_search_text_train));
        ((MtEditTextWithClearButton) mSearchEditText)
                .setMtOnFocusListener(this);
        mSearchEditText.clearFocus();
        ((MtEditTextWithClearButton) mSearchEditText)
                .setMtOnFocusListener(this);
        mSearchEditText.clearFocus();
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);

        listView = (ListView)view.
                findViewById(R.id.city_list);
        mAlphaBar = (ConfigurableLettersBar)
                view.findViewById(R.id.citylist_alpha_bar);
        mOverlayText = (TextView) view.
                findViewById(R.id.alpha_text);
        viewNoStaion = (TextView) view.
                findViewById(R.id.trip_train_tv_no_city);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Each header is a vertical LinearLayout holding an inflated title; bindRecent and bindHot
        // later append their grid below it.
        mRecentHeader = new LinearLayout(getActivity());
        mRecentHeader.setOrientation(LinearLayout.VERTICAL);
        LinearLayout recentHeader = (LinearLayout) inflater.inflate
                (R.layout.trip_train_city_list_header_title, null);
        ((TextView) recentHeader.findViewById(R.id.trip_train_city_list_tv_header_title))
                .setText(R.string.trip_train_city_list_title_recent_train);
        mRecentHeader.addView(recentHeader);


        mHotHeader = new LinearLayout(getActivity());
        mHotHeader.setOrientation(LinearLayout.VERTICAL);
        LinearLayout hotHeader = (LinearLayout) inflater.inflate
                (R.layout.trip_train_city_list_header_title, null);
        ((TextView) hotHeader.findViewById(R.id.trip_train_city_list_tv_header_title))
                .setText(R.string.trip_train_citylist_title_hot);
        mHotHeader.addView(hotHeader);


        mAlphaBar.setOnTouchingLetterChangedListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // mOnScroll is true for any non-idle state, including touch scroll and fling.
        if (scrollState == SCROLL_STATE_IDLE) {
            mOnScroll = false;
        } else {
            mOnScroll = true;
        }
        // When scrolling stops outside search mode and without a letter drag, the overlay is
        // scheduled to hide.
        if (!mInSearchMode && !mOnScrollLetter
                && scrollState == SCROLL_STATE_IDLE) {
            mHandler.removeCallbacks(mAlphaOverlayRunnable);
            mHandler.postDelayed(mAlphaOverlayRunnable, ALPHA_OVERLAY_DELAYED);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScroll) {
            // Any user scroll dismisses the keyboard, even in search mode.
            hideSoftInput();
        }
        if (mInSearchMode || mOnScrollLetter || adapter == null || !mOnScroll) {
            return;
        }
        // Finds the first section starting after the top row; the one before it holds that row.
        // With positions [0,1,2,5,6] and names recent, hot, A, B, a top row of 3 stops at 5 and
        // shows "A".
        for (int i = 0; i < mSectionPositions.size(); i++) {
            if (mSectionPositions.get(i) > firstVisibleItem) {
                mOverlayText.setText(mSectionNames.get(i - 1));
                break;
            }
        }
        if (mOverlayText.getVisibility() == View.GONE) {
            mOverlayText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Headers collapse while there is search text and expand again when it is cleared.
        if (TextUtils.isEmpty(s)) {
            hideHeader(false);
        } else {
            hideHeader(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Search mode hides the letter bar, because section positions do not apply to suggestion
        // rows.
        if (TextUtils.isEmpty(s)) {
            mInSearchMode = false;
            mAlphaBar.setVisibility(View.VISIBLE);
        } else {
            mInSearchMode = true;
            mAlphaBar.setVisibility(View.GONE);
        }

        final String str = s.toString();
        if (!TextUtils.isEmpty(str)) {
            loadTrainStationSuggest(str);
        } else {
            viewNoStaion.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setData(showList);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    private void hideSoftInput() {
        // Skipped when the fragment is not attached, because getActivity() would then be null.
        if (isAdded()) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && mSearchEditText != null) {
                imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
            }
        }
    }

    private void selectStation(TrainStation station) {
        // A station without a code is ignored. Otherwise it is added to the recent cache, and the
        // activity finishes with RESULT_OK and the station as JSON under "result".
        if (!TextUtils.isEmpty(station.getStationCode())) {
            cached.addStation(station);
            final Intent intent = new Intent();
            intent.putExtra("result", new Gson().toJson(station));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    private void selectStationSuggest(TrainStationSuggest suggest) {
        if (!TextUtils.isEmpty(suggest.getStationCode())) {
            // Builds a TrainStation from the suggestion's fields so the caller receives the same
            // JSON shape as for a list pick.
            TrainStation station = new TrainStation();
            station.setStationName(suggest.getStationName());
            station.setStationCode(suggest.getStationCode());
            station.setCityName(suggest.getCityName());
            station.setStationJianPin(suggest.getStationJianPi());
            station.setStationPinyin(suggest.getStationPinyin());

            cached.addStation(station);
            // The selection is reported with empty callbacks, so its result and errors are
            // ignored.
            reportSelectStation(suggest.getStationCode());
            final Intent intent = new Intent();
            intent.putExtra("result", new Gson().toJson(station));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header views. With 2 headers, a tap at position 3 maps to
        // adapter item 1. Letter string rows match neither branch, so tapping them does nothing.
        position -= listView.getHeaderViewsCount();
        if (adapter != null && position < adapter.getCount()) {
            Object item = adapter.getItem(position);
            if (item instanceof TrainStation) {
                if (!TextUtils.isEmpty(((TrainStation) item).getStationCode())) {
                    selectStation((TrainStation) item);
                }
            } else if (item instanceof TrainStationSuggest) {
                if (!TextUtils.isEmpty(((TrainStationSuggest) item).getStationCode())) {
                    selectStationSuggest(((TrainStationSuggest) item));
                }
            }
        }
    }

    private void loadTrainStationSuggest(String keyword) {
        // Keywords are dropped until the station list has loaded and created the adapter.
        if (adapter != null) {
            publishSubject.onNext(keyword);
        }
    }

    private void reportSelectStation(String stationCode) {
        if (!TextUtils.isEmpty(stationCode) && getContext() != null) {
            TrainRestAdapter.getInstance(getContext().getApplicationContext())
                    .reportSuggestStation(stationCode, CacheControl.FORCE_NETWORK.toString())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        }
    }

    /**
     * Copies into a List<Object>, the row type the adapter uses for its mixed letter and station
     * rows.
     */
    private List<Object> getTrainSuggests(List<TrainStationSuggest> stations) {
        List<Object> suggests = new ArrayList<>();

        for (TrainStationSuggest station : stations) {
            suggests.add(station);
        }
        return suggests;
    }

    @Override
    protected void refresh() {
        loadStationData();
    }

    /**
     * Grid cell adapter for the recent and hot grids; it marks the caller's current station.
     */
    private static class StaionGridLayoutAdapter extends TrafficBasicGridLayoutAdapter<TrainStation> {
        private String curStationCode;
        private LayoutInflater inflater;

        public StaionGridLayoutAdapter(Context context, List<TrainStation> data, String curStationCode) {
            super(context);
            this.curStationCode = curStationCode;
            this.resource = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position) {
            // A new cell is inflated on every call, so only the selected state needs resetting in
            // the else branch.
            final TextView view = (TextView) inflater.
                    inflate(R.layout.trip_train_layout_search_hot_item, null);
            view.setText(resource.get(position).getStationName());
            if (!TextUtils.isEmpty(curStationCode) && curStationCode.equals(
                    resource.get(position).getStationCode())) {
                view.setTextColor(context.getResources().
                        getColor(R.color.trip_train_theme_color));
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }

            return view;
        }
    }
}
