/*
 * Lets the user pick a departure or arrival city from an always-expanded grouped list, or from a
 * filtered list built by typing into a search box, and returns the choice to the caller as an
 * activity result. onCreate fills the adapter from lists cached in Tools, then wires a side letter
 * bar, a floating letter overlay and the search bar. Touch, scroll and letter-bar events share the
 * flags mShowABC, mReady and mShowing to decide when the overlay shows and hides. Text changes
 * refilter the list through setLikeList, and tapping a child ends the activity with the chosen
 * name.
 */
package com.quavitia.dalritec.huoche.inputsearch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.adapter.ExpandableListAdapter;
import com.quavitia.dalritec.huoche.model.HuoCheDatabaseModel;
import com.quavitia.dalritec.huoche.util.Tools;
import com.quavitia.dalritec.huoche.view.KeyboardListenRelativeLayout;
import com.quavitia.dalritec.huoche.view.MyLetterListView;
import com.quavitia.dalritec.huoche.view.OpenSearchButton;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListViews extends Activity {
    /**
     * RESULT_TAG names the extra that selects which field is being filled; DEPERT and ARRIVE are
     * the keys for both the incoming values and the returned result.
     */
    public static final String RESULT = "resultofcity";
    public static final String DEPERT = "depert";
    public static final String ARRIVE = "arrive";
    public static final String RESULT_TAG = "input_result_tag";

    private HuocheTheApplication mTheApplication;
    private HuoCheDatabaseModel mDatabaseModel;
    private KeyboardListenRelativeLayout mKeyboardListenRelativeLayout;
    /**
     * Stored as the type of the single placeholder child shown when a search finds no matches.
     */
    private static final String NO_NAME = "暂未收录";
    private ExpandableListAdapter mExpandListAdapter;
    private ExpandableListView mLvResultList;
    private List<String> mResultNames;

    private MyLetterListView mMyLetterListView;
    private boolean mShowABC;
    /**
     * Section letters in the order of titlesInt: index i of both arrays must describe the same
     * group, or letter jumps land on the wrong row.
     */
    private String[] titles = { "A", "B", "C", "D", "E", "F", "G", "H", "J",
            "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };
    /**
     * Per-letter child counts, taken from Tools.titlesInt in addExtra; stays null if that source
     * is null.
     */
    private int[] titlesInt;
    private String depart;
    private String arrive;
    private String mCityFrom;
    private String[] mRemenCity;
    private TextView mDialogText;
    private Handler mHandler;
    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN, so the letter overlay only appears
     * after a real drag.
     */
    private int mMoveCount;
    /**
     * True only between a resume (or the deferred window add) and the next pause or destroy;
     * onScroll shows nothing while it is false.
     */
    private boolean mReady;
    /**
     * Whether the overlay is currently visible, so removeWindow hides it only once and onScroll
     * shows it only once per scroll burst.
     */
    private boolean mShowing;
    private WindowManager mWindowManager;
    private RemoveWindow mRemoveWindow = new RemoveWindow();
    private RelativeLayout mView;
    private RelativeLayout mRlInputBelow;
    private EditText searchInput;
    /**
     * Flat list with one entry per visible list row, indexed by the position onScroll reports;
     * each entry's type supplies the overlay text.
     */
    private List<ExpandableListAdapter.ChildItem> mList = new ArrayList<ExpandableListAdapter.ChildItem>();

    private Button deleteSearchInput;
    private RelativeLayout searchRoot;
    private OpenSearchButton openSearch;
    private Button searchOk;
    /**
     * Header height in pixels, read in search().
     */
    private int height = 0;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.huoche_expand_ablelistview);
        mKeyboardListenRelativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.RelativeLayout_keyboard);

        mTheApplication = (HuocheTheApplication)getApplication();
        mDatabaseModel = mTheApplication.getDatabaseModelHuoChe(); 

        mMyLetterListView = (MyLetterListView) findViewById(R.id.MyLetterListView_abc);
        mMyLetterListView.setVisibility(View.VISIBLE);

        mRemenCity = mDatabaseModel.getHotCity();
        mResultNames = new ArrayList<String>();

        // Which field this pick is for; onChildClick compares it against "depart" and ARRIVE and
        // does nothing for any other value.
        mCityFrom = getIntent().getStringExtra(RESULT_TAG);
        depart = getIntent().getStringExtra(DEPERT);
        arrive = getIntent().getStringExtra(ARRIVE);

        mLvResultList = (ExpandableListView) findViewById(R.id.ExpandableListView_demo);
        mLvResultList.setOnGroupClickListener(onGroupClickListener);
        mLvResultList.setOnChildClickListener(onChildclickListener);

        mExpandListAdapter = new ExpandableListAdapter(this);

        mLvResultList.setAdapter(mExpandListAdapter);
        // Must run after setAdapter so the groups zhangkai expands already exist in the list.
        addCityListFromeWelcome();

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        mLvResultList.setOnScrollListener(onScrollListener);
        mHandler = new Handler();

        // The overlay is inflated detached and added to the WindowManager later; it starts hidden
        // and only scrolling or keyboard changes reveal it.
        mView = (RelativeLayout) View.inflate(this, R.layout.huoche_list_position, null);

        mDialogText = (TextView) mView.findViewById(R.id.TextViewInfo);
        mView.setVisibility(View.GONE);
        mDialogText.setVisibility(View.INVISIBLE);

        // Posted rather than run inline, so the overlay window is added on a later pass of the
        // main loop after onCreate returns; onDestroy removes the same view.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                // NOT_FOCUSABLE and NOT_TOUCHABLE let the overlay float over the list without
                // taking focus or touches away from the activity.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);

                mWindowManager.addView(mView, lp);
            }
        });
        mMyLetterListView
                .setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // Each letter's group takes one header row plus its children, after the
                        // hot-city group's header and mRemenCity.length rows. Example: 10 hot
                        // cities, A with 3 children, B with 2; for "B" count reaches 4+3=7, so
                        // selection is 7-2+10=15, which is B's header row (hot header 0, hot rows
                        // 1-10, A header 11, A rows 12-14).
                        mShowABC = true;
                        int count = 0;
                        for (int i = 0; i < titles.length; i++) {
                            int arrayLength = titlesInt[i];
                            count += arrayLength + 1;
                            if (titles[i].equals(s)) {
                                mLvResultList.setSelection(count - arrayLength + mRemenCity.length);
                            }
                        }
                        // The "热" entry on the bar jumps to the first row, the hot-city group.
                        if ("热".equals(s))
                            mLvResultList.setSelection(0);

                    }
                });

        mLvResultList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mMoveCount++;
                    // Ten moves are the threshold; a short tap or small jitter keeps mShowABC
                    // false and the overlay hidden.
                    if (mMoveCount > 10) {
                        mShowABC = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mMoveCount = 0;
                    mShowABC = false;
                }
                // Returning false leaves the event to the list, so scrolling and clicks keep
                // working.
                return false;
            }
        });
        mMyLetterListView.setOnUpLitener(new MyLetterListView.onUpListener() {
            @Override
            public void onupListener() {
                if (Tools.UMENG) {
                    MobclickAgent.onEvent(ExpandableListViews.this, "city_select_page_letter");
                }
            }
        });
        mKeyboardListenRelativeLayout
                .setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
                    @Override
                    public void onKeyboardStateChanged(int state) {
                        // -3: keyboard shown, -2: keyboard hidden
                        if (state == -3) {
                            mMyLetterListView.setVisibility(View.INVISIBLE);
                            mView.setVisibility(View.INVISIBLE);
                        } else if (state == -2) {
                            // When the keyboard hides, the letter bar and overlay come back only
                            // if no search text is left, since a filtered list has no letter
                            // sections.
                            if (searchInput.getText().length() == 0) {
                                mMyLetterListView.setVisibility(View.VISIBLE);
                                mView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        search();
    }

    /**
     * Clearing the text fires searchInputTextWatcher, which restores the full city list.
     */
    private OnClickListener deleteSearchInputClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            searchInput.setText("");
        }
    };

    /**
     * Looks up and wires the search bar views; searchInput is assigned here, so this must run
     * before the keyboard listener or watcher ever touches it.
     */
    private void search() {
        height = getResources().getDimensionPixelSize(R.dimen.header);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mRlInputBelow = (RelativeLayout) findViewById(R.id.RelativeLayout_input_below);
        searchRoot = (RelativeLayout) findViewById(R.id.RelativeLayout_all_anim);
        openSearch = (OpenSearchButton) findViewById(R.id.open_search);

        Button button = (Button) findViewById(R.id.Button_opensearch);
        button.setOnClickListener(openSearchClickListener);

        openSearch.setOnClickListener(openSearchClickListener);
        // Gives the search button the layout below the input to animate, with a distance of 110dp
        // converted to pixels.
        openSearch.setRelativeLayoutForAnimation(mRlInputBelow, SclTools.dp2px(mTheApplication, 110));

        deleteSearchInput = (Button) findViewById(R.id.delete_search_input);
        deleteSearchInput.setOnClickListener(deleteSearchInputClickListener);

        searchOk = (Button) findViewById(R.id.search_ok);
        searchOk.setOnClickListener(searchOkClickListener);

        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(searchInputTextWatcher);
    }

    private OnClickListener openSearchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing any running animation first keeps a quick second tap from mixing old and
            // new animations.
            searchOk.clearAnimation();
            searchRoot.clearAnimation();
            searchInput.setText("");
            // Detached so repeated taps can't restart the open sequence; searchOkClickListener's
            // deferred runnable reattaches it.
            openSearch.setOnClickListener(null);
            findViewById(R.id.EditText_opensearch).setVisibility(View.GONE);
            findViewById(R.id.Button_opensearch).setVisibility(View.GONE);

            // The confirm button fades in over the platform's long animation time and only becomes
            // visible and clickable when the fade ends.
            AlphaAnimation searchOkInputAnim = new AlphaAnimation(0, 1);
            searchOkInputAnim.setDuration(getResources().getInteger(
                    android.R.integer.config_longAnimTime));
            searchOkInputAnim
                    .setInterpolator(new AccelerateInterpolator());
            searchOkInputAnim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    searchOk.setVisibility(View.VISIBLE);
                    searchOk.setOnClickListener(searchOkClickListener);
                }
            });
            searchOk.startAnimation(searchOkInputAnim);
            // Toggles the soft keyboard, which normally shows it at this point since the search
            // box is closed.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
            openSearch.startScaleInAnimation(ExpandableListViews.this,
                    new Runnable() {
                        @Override
                        public void run() {
                            // Posted to searchInput so the view swap and focus request run on the
                            // UI thread after the scale-in finishes.
                            searchInput.post(new Runnable() {
                                @Override
                                public void run() {
                                    openSearch.setVisibility(View.INVISIBLE);
                                    searchInput.setVisibility(View.VISIBLE);
                                    searchInput.requestFocus();
                                }
                            });
                        }
                    });

            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            anim.setDuration(getResources().getInteger(
                            android.R.integer.config_mediumAnimTime));
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setFillEnabled(true);
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, height);
                }
            });
        }
    };

    private OnClickListener searchOkClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            searchOk.clearAnimation();
            searchRoot.clearAnimation();
            // Clearing the text fires the watcher, which resets the list to all cities before the
            // search box closes.
            searchInput.setText("");
            // Blocks repeated taps until the next open sequence's fade-in reattaches the listener.
            searchOk.setOnClickListener(null);

            // Fades the confirm button out over the short animation time; it is set invisible as
            // soon as the fade starts.
            AlphaAnimation searchOkInputAnim = new AlphaAnimation(1, 0);
            searchOkInputAnim.setDuration(getResources().getInteger(
                    android.R.integer.config_shortAnimTime));
            searchOkInputAnim
                    .setInterpolator(new AccelerateInterpolator());
            searchOkInputAnim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    searchOk.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            searchOk.startAnimation(searchOkInputAnim);

            searchInput.setVisibility(View.INVISIBLE);
            openSearch.setVisibility(View.VISIBLE);
            // Hides the keyboard tied to the search field's window; the keyboard listener then
            // decides whether the letter bar returns.
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            openSearch.startScaleOutAnimation(ExpandableListViews.this,
                    new Runnable() {
                        @Override
                        public void run() {
                            // Reattaching and showing the placeholder is posted to the main
                            // handler so it runs after the scale-out callback returns.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    openSearch.setOnClickListener(openSearchClickListener);
                                    findViewById(R.id.EditText_opensearch).setVisibility(View.VISIBLE);
                                    findViewById(R.id.Button_opensearch).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });

            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            anim.setDuration(getResources().getInteger(
                            android.R.integer.config_mediumAnimTime));
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setFillEnabled(true);
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, height);
                    lp.topMargin = SclTools.dp2px(mTheApplication, 60);
                }
            });
        }
    };

    private TextWatcher searchInputTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The delete button only shows while there is text to delete.
            if (SclTools.isEmpty(s.toString()))
                deleteSearchInput.setVisibility(View.INVISIBLE);
            else
                deleteSearchInput.setVisibility(View.VISIBLE);

            // Rebuilds the list for every change, including the change to empty, which restores
            // the full list.
            setLikeList(s.toString());

            // While the keyboard is up the letter bar and overlay stay hidden; once it is down
            // they show only for an empty query.
            if (mKeyboardListenRelativeLayout.isKeyBoardShow()) {
                mMyLetterListView.setVisibility(View.INVISIBLE);
                mView.setVisibility(View.INVISIBLE);
            } else {
                if (SclTools.isEmpty(s.toString())) {
                    mMyLetterListView.setVisibility(View.VISIBLE);
                    mView.setVisibility(View.VISIBLE);
                } else {
                    mMyLetterListView.setVisibility(View.INVISIBLE);
                    mView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics calls happen only when Tools.UMENG is set.
        if (Tools.UMENG) {
            MobclickAgent.onResume(this);
        }
        mReady = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Tools.UMENG) {
            MobclickAgent.onPause(this);
        }
        // Hides any visible overlay and clears mReady so scroll events during the pause can't show
        // it again.
        removeWindow();
        mReady = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addView posted in onCreate; the overlay window is owned by this activity
        // and must be removed with it.
        mWindowManager.removeView(mView);
        mReady = false;
    }

    /**
     * Hides the overlay and its text; the mShowing check makes repeated calls do nothing.
     */
    private void removeWindow() {
        if (mShowing) {
            mShowing = false;
            mView.setVisibility(View.GONE);
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posted with a delay from onScroll so the overlay hides one second after the last scroll
     * event.
     */
    private final class RemoveWindow implements Runnable {
        @Override
        public void run() {
            removeWindow();
        }
    }

    private OnGroupClickListener onGroupClickListener = new OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                int groupPosition, long id) {

            // Returning true consumes group clicks, so groups can't be collapsed; zhangkai keeps
            // them all expanded.
            return true;
        }
    };

    private OnChildClickListener onChildclickListener = new OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
            // Only the text before the first space is taken: a child named "X Y" yields "X". If
            // the split gives no parts, the value from the incoming intent is kept.
            String strName = mExpandListAdapter.getChild(groupPosition,
                    childPosition).name;
            String[] str = strName.split(" ");
            if (!Tools.isEmpty(mCityFrom)) {
                // -3: keyboard is shown, toggle it away
                if (mKeyboardListenRelativeLayout.currentType == -3) {
                    imm.toggleSoftInput(
                            InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    if (Tools.DEBUG)
                        Log.i("test", "show");
                }

                // The departure case compares against the literal "depart"; the result carries the
                // chosen name under DEPERT and an empty string under ARRIVE.
                if ("depart".equals(mCityFrom)) {
                    if (str.length > 0)
                        depart = str[0];
                    Intent res = new Intent();
                    res.putExtra(DEPERT, depart);
                    res.putExtra(ARRIVE, "");
                    setResult(RESULT_OK, res);
                    ExpandableListViews.this.finish();
                } else if (ARRIVE.equals(mCityFrom)) {
                    if (str.length > 0)
                        arrive = str[0];
                    Intent res = new Intent();
                    res.putExtra(DEPERT, "");
                    res.putExtra(ARRIVE, arrive);
                    setResult(RESULT_OK, res);
                    ExpandableListViews.this.finish();
                }
            }

            return false;
        }
    };

    private OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // The overlay only reacts to drags (mShowABC) while the letter bar is on screen and
            // the activity is ready.
            if (mShowABC && mMyLetterListView.getVisibility() == View.VISIBLE) {
                if (mReady) {
                    // mList must cover every row index the list can report, since the row's type
                    // supplies the overlay text.
                    String firstLetter = mList.get(firstVisibleItem).type;
                    if (!mShowing) {
                        mShowing = true;
                        mView.setVisibility(View.VISIBLE);
                        mDialogText.setVisibility(View.VISIBLE);
                    }
                    // The hot-city group gets a two-line label at a smaller size; any other
                    // section shows its single letter.
                    if ("热门城市".equals(firstLetter)) {
                        mDialogText.setText(Html.fromHtml("热门<br />城市"));
                        mDialogText.setTextSize(Tools.dp2px(ExpandableListViews.this, 20));
                    } else {
                        mDialogText.setText(firstLetter);
                        mDialogText.setTextSize(Tools.dp2px(ExpandableListViews.this, 25));
                    }
                    // Removing the pending hide before posting a new one restarts the one-second
                    // timer on each scroll event.
                    mHandler.removeCallbacks(mRemoveWindow);
                    mHandler.postDelayed(mRemoveWindow, 1000);
                }
            }
        }
    };

    /**
     * The result groups of the latest non-empty search, rebuilt on every call to setLikeList.
     */
    private ArrayList<ExpandableListAdapter.Item> mItemsKeyNotNull;

    /**
     * An empty key restores the cached full list; any other key queries the database into one
     * group with an empty title, adds a placeholder group when nothing matches, then expands all
     * groups and highlights the key in the adapter.
     */
    private void setLikeList(String key) {
        if (Tools.isEmpty(key)) {
            addCityList();
            mExpandListAdapter.changeColorByInputString(key);

        } else {

            // 从数据库中查询出所有匹配的数据
            mResultNames.clear();
            mDatabaseModel.getChengshiNames(key,
                    mResultNames);
            ExpandableListAdapter.ChildItem mci;
            List<ExpandableListAdapter.ChildItem> mListCi = new ArrayList<ExpandableListAdapter.ChildItem>();
            ExpandableListAdapter.GroupItem gi = new ExpandableListAdapter.GroupItem();
            gi.title = "";
            for (String chengshi : mResultNames) {
                mci = new ExpandableListAdapter.ChildItem();
                mci.name = chengshi;
                // Children inherit the group's empty title as their type, so search rows carry no
                // section letter.
                mci.type = gi.title;
                mListCi.add(mci);
            }
            mItemsKeyNotNull = new ArrayList<ExpandableListAdapter.Item>();
            add(gi, (ArrayList<ExpandableListAdapter.ChildItem>) mListCi, mItemsKeyNotNull);
            // 无匹配结果时，情况给NO_NAME值

            if (mListCi.size() <= 0) {
                List<ExpandableListAdapter.ChildItem> mListCi1 = new ArrayList<ExpandableListAdapter.ChildItem>();
                ExpandableListAdapter.GroupItem gi1 = new ExpandableListAdapter.GroupItem();
                gi1.title = "";
                mci = new ExpandableListAdapter.ChildItem();
                mci.type = NO_NAME;
                mListCi1.add(mci);
                add(gi1, (ArrayList<ExpandableListAdapter.ChildItem>) mListCi1, mItemsKeyNotNull);
            }

            // 设置适配器
            mExpandListAdapter.setItem(mItemsKeyNotNull);
            zhangkai();
            mExpandListAdapter.changeColorByInputString(key);
        }
    }

    /**
     * Appends a new Item unless an existing Item's group equals the given group, in which case the
     * children are appended to that Item; the call returns early only when both group and children
     * are null.
     */
    private void add(ExpandableListAdapter.GroupItem group, ArrayList<ExpandableListAdapter.ChildItem> children,
            ArrayList<ExpandableListAdapter.Item> mItems) {
        if (group == null && children == null)
            return;
        int hasIndex = -1;
        for (int i = 0; i < mItems.size(); i++) {
            if(group.equals(mItems.get(i).group)){
                hasIndex = i;
                break;
            }
        }
        if (hasIndex == -1)
            mItems.add(new ExpandableListAdapter.Item(group, children));
        else
            mItems.get(hasIndex).children.addAll(children);
    }

    /**
     * Loads the shared full city list, then the shared per-letter counts and row list used by
     * letter jumps and the overlay.
     */
    private void addCityListFromeWelcome() {
        addCityList();
        addExtra();
    }

    /**
     * Expands every group the adapter reports, since group clicks are consumed and users can't
     * expand groups themselves.
     */
    private void zhangkai() {
        for (int i = 0; i < mExpandListAdapter.getGroupCount(); i++) {
            mLvResultList.expandGroup(i);
        }
    }

    /**
     * Uses the list cached in Tools when it exists; groups are expanded either way.
     */
    private void addCityList() {
        if (Tools.mItemsCityList != null) {
            mExpandListAdapter.setItem(Tools.mItemsCityList);
        }
        zhangkai();
    }

    /**
     * Each shared value replaces the field only when non-null, otherwise the field keeps its
     * current value.
     */
    private void addExtra() {
        if (Tools.titlesInt != null)
            titlesInt = Tools.titlesInt;
        if (Tools.mList != null)
            mList = Tools.mList;
    }
}
