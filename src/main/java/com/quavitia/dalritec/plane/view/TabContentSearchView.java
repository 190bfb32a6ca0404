/*
 * Builds a two-tab travel search panel: a search tab and a "tao" tab, each with its own depart and
 * arrive inputs, plus an ad strip and a rotating banner. init inflates the layout, restores the
 * four saved cities from the "SEARCH_INPUT_DATA" preferences and opens the search tab. Every city
 * setter and both swap handlers write through to those preferences at once, so the fields survive
 * a restart. The one search button reaches the outside only through listeners the host registers,
 * picked by tabIndex. checkAdViewShow reads a JSON switch from Umeng online config, shows a cached
 * ad image and queues a download when the image URL changes.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.MainSafeActivity;
import com.quavitia.dalritec.plane.WebViewActivity;
import com.quavitia.dalritec.plane.model.SclDownloadImageHelper;
import com.quavitia.dalritec.plane.model.SearchHistoryDatabaseHelper;
import com.quavitia.dalritec.plane.model.UserLogHelper;
import com.quavitia.dalritec.plane.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TabContentSearchView extends RelativeLayout {
    /**
     * Tag set on each ad image queued for download in checkAdViewShow.
     */
    public static final String DOWNADIMAGE_FLAG = "TITLEADDOWNIMAGE_FLAG";


    private Context context;
    private SharedPreferences sp;
    /**
     * Editor made once in init and shared by every setter and swap handler; each write is guarded
     * because init only creates it when sp is non-null.
     */
    private SharedPreferences.Editor spe;
    private BannersView bannersView;
    private Button tabTao;
    private Button tabSearch;
    private TabSearchInputView searchInput;
    private TabTaoInputView taoInput;
    private TabSelectorView selectorView;
    private Button ad;
    private RelativeLayout adRoot;
    private Button searchHistory;
    /**
     * Holds 0 for the search tab and 1 for the tao tab; it starts at -1 so that selectTab(0,
     * false) in init is not skipped as a repeat.
     */
    private int tabIndex = -1;
    /**
     * Filled from the online config in checkAdViewShow; while it is empty, tapping the ad does
     * nothing.
     */
    private String adPageUrl;

    /**
     * All three constructors share init, so the view behaves the same whether built in code or
     * inflated from XML.
     */
    public TabContentSearchView(final Context context) {
        super(context);
        init(context);
    }

    public TabContentSearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabContentSearchView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Lets a MainActivity host start the screen its own way; any other Context gets a plain
     * startActivity.
     */
    private void startNextActivity(Intent intent) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).startNextActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    private void startInputActivity(Intent intent) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).startInputActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    public boolean isSearchTab() {
        return tabIndex == 0;
    }

    public boolean isTaoTab() {
        return tabIndex == 1;
    }

    public String getSearchDate() {
        return searchInput.getDate();
    }

    /**
     * Month comes back zero-based to match Calendar, so a month part of "3" becomes 2. Input that
     * does not split into three parts gives {0, 0, 0}; if a later part fails to parse, the parts
     * already parsed stay filled.
     */
    public int[] getSearchDateYearMonthDay() {
        int[] ds = new int[3];
        String[] dss = searchInput.getDate().split("-");
        if (dss.length == 3) {
            try {
                ds[0] = Integer.parseInt(dss[0]);
                ds[1] = Integer.parseInt(dss[1]) - 1;
                ds[2] = Integer.parseInt(dss[2]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return ds;
    }

    /**
     * Updates the input first, then commits synchronously, so the value is on disk before this
     * returns.
     */
    public void setSearchDepart(final String depart) {
        searchInput.setDepart(depart);
        if (spe != null) {
            spe.putString("SEARCH_DEPART", depart);
            spe.commit();
        }
    }

    public void setSearchArrive(final String arrive) {
        searchInput.setArrive(arrive);
        if (spe != null) {
            spe.putString("SEARCH_ARRIVE", arrive);
            spe.commit();
        }
    }

    public void setTaoDepart(final String depart) {
        taoInput.setDepart(depart);
        if (spe != null) {
            spe.putString("TAO_DEPART", depart);
            spe.commit();
        }
    }

    public void setTaoArrive(final String arrive) {
        taoInput.setArrive(arrive);
        if (spe != null) {
            spe.putString("TAO_ARRIVE", arrive);
            spe.commit();
        }
    }

    public String getSearchDepart() {
        return searchInput.getDepart();
    }

    public String getSearchArrive() {
        return searchInput.getArrive();
    }

    public String getTaoDepart() {
        return taoInput.getDepart();
    }

    public String getTaoArrive() {
        return taoInput.getArrive();
    }

    /**
     * Applies one history entry to both tabs. Only the search tab takes the date, and the date
     * first passes through checkSearchHistoryDate, which moves a past day up to today.
     */
    public void setSearchHistory(final String depart, final String arrive, final String date) {
        setSearchDepart(depart);
        setSearchArrive(arrive);
        setSearchDate(checkSearchHistoryDate(date));
        setTaoDepart(depart);
        setTaoArrive(arrive);
    }

    public void setSearchDepartClickListener(final OnClickListener listener) {
        searchInput.setDepartClickListener(listener);
    }

    public void setSearchArriveClickListener(final OnClickListener listener) {
        searchInput.setArriveClickListener(listener);
    }

    public void setTaoDepartClickListener(final OnClickListener listener) {
        taoInput.setDepartClickListener(listener);
    }

    public void setTaoArriveClickListener(final OnClickListener listener) {
        taoInput.setArriveClickListener(listener);
    }

    public void setSearchHistoryClickListener(final OnClickListener listener) {
        searchHistory.setOnClickListener(listener);
    }

    /**
     * Called by searchClickListener only while tabIndex is 0; it stays null until the host sets
     * it.
     */
    private OnClickListener searchSearchClickListener;

    public void setSearchSearchClickListener(final OnClickListener listener) {
        searchSearchClickListener = listener;
    }

    private OnClickListener taoSearchClickListener;

    public void setTaoSearchClickListener(final OnClickListener listener) {
        taoSearchClickListener = listener;
    }

    /**
     * Runs after the internal swap handler has copied and saved the cities, so it sees the updated
     * values.
     */
    private OnClickListener searchOnSwapClickListener;

    public void setSearchOnSwapClickListener(final OnClickListener listener) {
        searchOnSwapClickListener = listener;
    }

    private OnClickListener taoOnSwapClickListener;

    public void setTaoOnSwapClickListener(final OnClickListener listener) {
        taoOnSwapClickListener = listener;
    }

    public void setSearchDate(final String date) {
        searchInput.setDate(date);
    }

    public void setSearchDateClickListener(final OnClickListener listener) {
        searchInput.setDateClickListener(listener);
    }

    public void updateBottomBanners() {
        if (bannersView != null) {
            bannersView.updateBanners();
        }
    }

    /**
     * Order matters: the preferences open before any restore, and both input views are looked up
     * before the cities are restored and before selectTab, which calls show and hide on them.
     */
    private void init(final Context context) {
        this.context = context;
        sp = this.context.getSharedPreferences("SEARCH_INPUT_DATA", Context.MODE_PRIVATE);
        if (sp != null) {
            spe = sp.edit();
        }
        final View view = LayoutInflater.from(context).inflate(R.layout.plane_view_main_tab_search, null);
        this.addView(view);
        adRoot = (RelativeLayout) view.findViewById(R.id.ad_root);
        ad = (Button) view.findViewById(R.id.ad);
        ad.setOnClickListener(showAdViewClickListner);
        bannersView = (BannersView) view.findViewById(R.id.banners);
        updateBottomBanners();
        // Refreshes the banners once more after 5000 ms. The TimerTask runs off the UI thread, so
        // the update is posted back to this view's thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateBottomBanners();
                    }
                });
            }
        }, 5000);
        tabSearch = (Button) view.findViewById(R.id.tabsearch);
        tabTao = (Button) view.findViewById(R.id.tabtao);
        tabSearch.setOnTouchListener(tabTouchListener);
        tabTao.setOnTouchListener(tabTouchListener);
        selectorView = (TabSelectorView) view.findViewById(R.id.tab_selector);
        final Button search = (Button) view.findViewById(R.id.search);
        search.setOnClickListener(searchClickListener);
        searchHistory = (Button) view.findViewById(R.id.search_history);
        // Needs searchHistory already assigned, so it has to run after the lookup above.
        updateSearchHistoryVisibility();
        final Button safeTipIcon = (Button) view.findViewById(R.id.safe_tip_icon);
        safeTipIcon.setOnClickListener(safeTipClickListener);
        final Button safeTip = (Button) view.findViewById(R.id.safe_tip);
        safeTip.setOnClickListener(safeTipClickListener);
        searchInput = (TabSearchInputView) view.findViewById(R.id.search_input);
        taoInput = (TabTaoInputView) view.findViewById(R.id.tao_input);
        searchInput.setSwapClickListener(searchSwapClickListener);
        taoInput.setSwapClickListener(taoSwapClickListener);
        if (sp != null) {
            // Fields with no saved value get the default city strings shown here.
            searchInput.setDepart(sp.getString("SEARCH_DEPART", "北京"));
            searchInput.setArrive(sp.getString("SEARCH_ARRIVE", "上海"));
            taoInput.setDepart(sp.getString("TAO_DEPART", "北京"));
            taoInput.setArrive(sp.getString("TAO_ARRIVE", "上海"));
        }
        // Opens the search tab with no animation.
        selectTab(0, false);
    }

    /**
     * Opens a fresh database helper on each call and closes it right after, showing the history
     * button only when at least one record exists.
     */
    public void updateSearchHistoryVisibility() {
        final SearchHistoryDatabaseHelper shdhelper = new SearchHistoryDatabaseHelper(context);
        shdhelper.open();
        searchHistory.setVisibility(shdhelper.hasSearchHistory() ? View.VISIBLE : View.GONE);
        shdhelper.close();
    }

    public void moveToSearchTab() {
        selectTab(0, true);
    }

    /**
     * A repeat of the current index does nothing, and any index other than 0 or 1 is ignored. When
     * Tools.USERLOG is on, each real switch logs "A1" or "A8".
     */
    private void selectTab(final int index, final boolean inputAnim) {
        if (tabIndex != index) {
            switch (index) {
            case 0:
                tabIndex = index;
                tabSearch.setTextColor(getResources().getColor(R.color.plane_tab_button_sele_color));
                tabTao.setTextColor(getResources().getColor(R.color.plane_tab_button_none_color));
                searchInput.show(inputAnim);
                taoInput.hide(inputAnim);
                selectorView.showLeft();
                if (Tools.USERLOG) {
                    UserLogHelper.log(getContext(), "A", "A1");
                }
                break;
            case 1:
                tabIndex = index;
                tabSearch.setTextColor(getResources().getColor(R.color.plane_tab_button_none_color));
                tabTao.setTextColor(getResources().getColor(R.color.plane_tab_button_sele_color));
                searchInput.hide(inputAnim);
                taoInput.show(inputAnim);
                selectorView.showRight();
                if (Tools.USERLOG) {
                    UserLogHelper.log(getContext(), "A", "A8");
                }
                break;
            }
        }
    }

    /**
     * Both dates are compared at midnight, so a history date of today is kept. An earlier date is
     * replaced by today written as year-month-day with no zero padding: month index 2 comes out as
     * "3". Input that does not split into three numeric parts is returned unchanged. Calendar is
     * lenient by default, so an out-of-range day rolls into the next month before the comparison.
     */
    private String checkSearchHistoryDate(final String date) {
        String d = date;
        final String[] ds = date.split("-");
        if (ds.length == 3) {
            try {
                final int year = Integer.parseInt(ds[0]);
                final int month = Integer.parseInt(ds[1]) - 1;
                final int day = Integer.parseInt(ds[2]);
                final Calendar c = Calendar.getInstance();
                c.set(year, month, day, 0, 0, 0);
                c.set(Calendar.MILLISECOND, 0);
                final Calendar nc = Calendar.getInstance();
                nc.set(Calendar.HOUR_OF_DAY, 0);
                nc.set(Calendar.MINUTE, 0);
                nc.set(Calendar.SECOND, 0);
                nc.set(Calendar.MILLISECOND, 0);
                if (c.getTimeInMillis() - nc.getTimeInMillis() < 0) {
                    d = nc.get(Calendar.YEAR) + "-" + (nc.get(Calendar.MONTH) + 1) + "-" + nc.get(Calendar.DAY_OF_MONTH);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return d;
    }

    private OnTouchListener tabTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Switches on ACTION_DOWN, so the tab changes as soon as a finger touches it rather
            // than on release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {
                case R.id.tabsearch:
                    selectTab(0, true);
                    break;
                case R.id.tabtao:
                    selectTab(1, true);
                    break;
                }
            }
            // Returns false so the button still gets its normal touch handling, such as pressed
            // state and clicks.
            return false;
        }
    };

    /**
     * Copies the search tab's current cities into the tao tab, then saves all four keys so both
     * tabs persist as a matched pair.
     */
    private OnClickListener searchSwapClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            taoInput.setDepart(searchInput.getDepart());
            taoInput.setArrive(searchInput.getArrive());
            if (spe != null) {
                spe.putString("SEARCH_DEPART", searchInput.getDepart());
                spe.putString("SEARCH_ARRIVE", searchInput.getArrive());
                spe.putString("TAO_DEPART", taoInput.getDepart());
                spe.putString("TAO_ARRIVE", taoInput.getArrive());
                spe.commit();
            }
            if (searchOnSwapClickListener != null) {
                searchOnSwapClickListener.onClick(v);
            }
        }
    };

    /**
     * Mirror of searchSwapClickListener: the tao tab's cities overwrite the search tab's, and all
     * four keys are saved.
     */
    private OnClickListener taoSwapClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            searchInput.setDepart(taoInput.getDepart());
            searchInput.setArrive(taoInput.getArrive());
            if (spe != null) {
                spe.putString("SEARCH_DEPART", searchInput.getDepart());
                spe.putString("SEARCH_ARRIVE", searchInput.getArrive());
                spe.putString("TAO_DEPART", taoInput.getDepart());
                spe.putString("TAO_ARRIVE", taoInput.getArrive());
                spe.commit();
            }
            if (taoOnSwapClickListener != null) {
                taoOnSwapClickListener.onClick(v);
            }
        }
    };

    private OnClickListener safeTipClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(context, MainSafeActivity.class);
            startInputActivity(intent);
        }
    };

    private OnClickListener searchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // While tabIndex is still -1 neither listener fires.
            if (tabIndex == 0) {
                if (searchSearchClickListener != null) {
                    searchSearchClickListener.onClick(v);
                }
            } else if (tabIndex == 1) {
                if (taoSearchClickListener != null) {
                    taoSearchClickListener.onClick(v);
                }
            }
        }
    };

    /*
     * 
     * 广告相关的代码
     */
    public void showAdImage(final Bitmap bitmap) {
        // A null bitmap hides the ad root with INVISIBLE, which keeps its space in the layout,
        // unlike the GONE that checkAdViewShow sets.
        if (bitmap != null) {
            ad.setBackgroundDrawable(new BitmapDrawable(bitmap));
            adRoot.setVisibility(View.VISIBLE);
        } else {
            ad.setBackgroundColor(Color.TRANSPARENT);
            adRoot.setVisibility(View.INVISIBLE);
        }
    }

    private OnClickListener showAdViewClickListner = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the ad page in WebViewActivity only once a page URL has come from the online
            // config.
            if (!Tools.isEmpty(adPageUrl)) {
                final Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "示例机票活动");
                intent.putExtra("load_url", adPageUrl);
                startNextActivity(intent);
            }
        }
    };

    /**
     * The ad strip is hidden first and only shown again when the config has "on" set to true and a
     * cached image decodes. A missing "image_url" or "page_url" makes getString throw; the
     * exception is caught, so the strip stays hidden. The separate "AdShowed" preferences remember
     * the file name of the last image queued.
     */
    public void checkAdViewShow() {
        final SharedPreferences sp = context.getSharedPreferences("AdShowed", Context.MODE_PRIVATE);
        MobclickAgent.updateOnlineConfig(context);
        adRoot.setVisibility(View.GONE);
        final String result = MobclickAgent.getConfigParams(context, "activity40");
        if (Tools.DEBUG) {
            Log.i("TabContentSearchView", "TitleAdResult = " + result + " ----------------------------------");
        }
        if (!Tools.isEmpty(result) && Tools.isJsonString(result)) {
            try {
                final JSONObject obj = (JSONObject) new JSONTokener(result).nextValue();
                if (obj != null) {
                    final boolean show = obj.optBoolean("on");
                    if (show) {
                        final String imageUrl = obj.getString("image_url");
                        // The MD5 of the URL serves as the cache file name, so a new URL gives a
                        // new name and forces a new download.
                        final String imageName = Tools.MD5(imageUrl);
                        adPageUrl = obj.getString("page_url");
                        final String savedImageName = sp.getString("AD_IMAGE_NAME", "");
                        // Shows the previously cached image right away, even if it belongs to an
                        // older URL, while any new one downloads.
                        Bitmap bitmap = BitmapFactory.decodeFile(Tools.getCachePath() + "/" + savedImageName);
                        if (bitmap != null) {
                            ad.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            adRoot.setVisibility(View.VISIBLE);
                        }
                        if (Tools.DEBUG) {
                            Log.i("TabContentSearchView", "AD_IMAGE_URL = " + imageUrl + " ----------------------------------");
                        }
                        if (Tools.DEBUG) {
                            Log.i("TabContentSearchView", "AD_PAGE_URL = " + adPageUrl + " ----------------------------------");
                        }
                        // Queues a download when the URL's name differs from the saved one or when
                        // the cached file could not be decoded.
                        if (!savedImageName.equals(imageName) || bitmap == null) {
                            final SclDownloadImageHelper sclDownloadImageHelper = new SclDownloadImageHelper(context);
                            final SclDownloadImageHelper.Image image = new SclDownloadImageHelper.Image();
                            image.mCheckFileExists = false;// 确保下载
                            image.mFlag = DOWNADIMAGE_FLAG;
                            image.mName = imageName;
                            image.mPath = Tools.getCachePath();
                            image.mUrl = imageUrl;
                            sclDownloadImageHelper.appendImage(image);
                            // The new name is saved when the download is queued, not when it
                            // finishes, so the next check looks for that file by its new name.
                            sp.edit().putString("AD_IMAGE_NAME", imageName).commit();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
