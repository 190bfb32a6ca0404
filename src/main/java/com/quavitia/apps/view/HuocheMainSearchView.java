/*
 * Builds the train search screen: a styled title bar, city and date inputs, a banner strip and a
 * collapsible list of past searches, all inflated once by init from every constructor. Clicks on
 * the city and date fields start selection activities, and chosen values are written back through
 * setCheckCities and setCheckDate. The history block stays hidden until updateSearchHistorys
 * receives entries; tapping an entry fills the cities and reports it, and a long press reports it
 * for deletion, both through the listener the host sets. The banner strip decides whether the
 * history list starts visible, and banner clicks open a web page and log analytics events.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.huoche.HuocheSelectCityActivity;
import com.quavitia.huoche.HuocheSelectDateActivity;
import com.quavitia.huoche.HuocheWebViewActivity;
import com.quavitia.huoche.adapter.HuocheSearchHistoryAdapter;
import com.quavitia.huoche.view.HuocheCitiesInputView;
import com.quavitia.huoche.view.HuocheDateInputView;
import com.quavitia.model.huoche.bean.HuocheSearchHistory;
import com.quavitia.model.huoche.bean.PlaneBanner;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.view.PlaneBannersView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

public class HuocheMainSearchView extends FrameLayout implements PlaneBannersView.OnBannerItemClickListener {

	/**
	 * Callbacks the host sets to receive taps on history entries and long-press deletions.
	 */
	public static interface OnSelectedSearchHistoryListener {
		void onSelectedSearchHistory(HuocheSearchHistory history);
		void onClickSearchHistoryTitle(ListView searchHistortList,boolean banneshow);
		void onDeleteSearchHistory(HuocheSearchHistory history);
	}

	private View root;
	private KxTitleView titleView;
	private HuocheCitiesInputView citiesInputView;
	private HuocheDateInputView dateInputView;
	private PlaneBannersView bannersView;
	private ListView searchHistortList;
	private RelativeLayout searchHistortRoot;
	private HuocheSearchHistoryAdapter huocheSearchHistoryAdapter;
	private OnSelectedSearchHistoryListener onSelectedSearchHistoryListener;
	private ArrayList<PlaneBanner> banners = new ArrayList<PlaneBanner>();

	public HuocheMainSearchView(Context context) {
		super(context);
		init(context);
	}

	public HuocheMainSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HuocheMainSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setOnSelectedSearchHistoryListener(OnSelectedSearchHistoryListener listener) {
		onSelectedSearchHistoryListener = listener;
	}

	/**
	 * Writes both city fields, both for the host and internally when a history entry is tapped;
	 * the date is left untouched.
	 */
	public void setCheckCities(String depart, String arrive) {
		citiesInputView.setDepart(depart);
		citiesInputView.setArrive(arrive);
	}

	public void setCheckDate(Calendar cal) {
		dateInputView.setDate(cal);
	}

	public void setOnSwapClickListener(View.OnClickListener listener) {
		if (citiesInputView != null) {
			citiesInputView.setOnSwapClickListener(listener);
		}
	}

	/**
	 * The search button is looked up by an id from another widget package's resources; if the
	 * inflated layout has no view with that id, findViewById returns null and the listener is
	 * silently dropped.
	 */
	public void setOnSearchClickListener(OnClickListener listener) {

		Button b = (Button) findViewById(com.meituan.widget.R.id.search_button);
		if (b != null) {
			b.setOnClickListener(listener);
		}
	}

	private void init(Context context) {

		// Inflated without a parent and then added, so the root gets this FrameLayout's default
		// layout parameters rather than any layout_ attributes declared on its XML root.
		root = LayoutInflater.from(context).inflate(R.layout.view_huoche_main_search, null);
		addView(root);

		titleView = (KxTitleView) findViewById(R.id.title_view);

		titleView.setBackgroundColor(getResources().getColor(R.color.train_green));
		titleView.setBottomLineColor(0xFF2AA274);
		titleView.setTitleTextColor(getResources().getColor(R.color.train_white));
		titleView.setTitleTextSize(18);

		titleView.setTitle(getResources().getString(R.string.train_tab_title_book));

		 citiesInputView = (HuocheCitiesInputView) findViewById(R.id.input_cities);
		citiesInputView.setDepartClickListener(departClickListener);
		citiesInputView.setArriveClickListener(arriveClickListener);

		dateInputView = (HuocheDateInputView) findViewById(R.id.input_date);
		dateInputView.setDateClickListener(dateClickListener);
		searchHistortRoot = (RelativeLayout) findViewById(R.id.history_root);
		// Hidden from the start; only updateSearchHistorys with a non-empty list makes the history
		// block appear.
		searchHistortRoot.setVisibility(View.GONE);
		findViewById(R.id.history_label_root).setOnClickListener(onClickHistoryTitleListener);
		searchHistortList = (ListView) findViewById(R.id.history_list);
		huocheSearchHistoryAdapter = new HuocheSearchHistoryAdapter(context);
		searchHistortList.setAdapter(huocheSearchHistoryAdapter);
		searchHistortList.setOnItemClickListener(searchHistortItemClickListener);
		searchHistortList.setOnItemLongClickListener(searchHistortItemLongClickListener);

		bannersView = (PlaneBannersView) findViewById(R.id.huoche_banner);
		bannersView.setOnBannerItemClickListener(this);
		
		// Hide the search history while banners are displayed
		bannersView.setCallBack(new Runnable() {
			
			@Override
			public void run() {
				// INVISIBLE rather than GONE, so the list keeps its space in the layout.
				searchHistortList.setVisibility(View.INVISIBLE);
				
			}
		});
	
		banners.clear();
		// Must run after searchHistortList and bannersView are assigned above: if banners show,
		// the list starts INVISIBLE, otherwise VISIBLE.
		firstCansHhowBanner();
	}

	private View.OnClickListener departClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Opens the city picker with a departure-city title; the activity is started plainly,
			// so no result is read here.
			Intent i = new Intent(HuocheMainSearchView.this.getContext(), HuocheSelectCityActivity.class);
			i.putExtra("HuocheSelectCityActivity.Title", "选择出发城市");
			HuocheMainSearchView.this.getContext().startActivity(i);
		}
	};

	private View.OnClickListener arriveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(HuocheMainSearchView.this.getContext(), HuocheSelectCityActivity.class);
			// Same picker and extra key as the departure click; only the title text differs.
			i.putExtra("HuocheSelectCityActivity.Title", "选择到达城市");
			HuocheMainSearchView.this.getContext().startActivity(i);
		}
	};

	private View.OnClickListener dateClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent i = new Intent(HuocheMainSearchView.this.getContext(), HuocheSelectDateActivity.class);
			// Passes the date currently shown under the SelectedDate key.
			i.putExtra("HuocheSelectDateActivity.SelectedDate", dateInputView.getDate());
			HuocheMainSearchView.this.getContext().startActivity(i);
		}
	};
	private View.OnClickListener onClickHistoryTitleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The toggle in canSHowBaners only runs once a history listener has been set.
			if (onSelectedSearchHistoryListener != null) {
				canSHowBaners();
			}
		}
	};
	

	
	private AdapterView.OnItemClickListener searchHistortItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

			// pos indexes the adapter directly, which holds as long as the list has no header
			// views.
			HuocheSearchHistory sh = huocheSearchHistoryAdapter.getItem(pos);
			// Only the cities are copied from the entry; the date field keeps its current value
			// before the host is told.
			setCheckCities(sh.getDepart(), sh.getArrive());
			if (onSelectedSearchHistoryListener != null) {
				onSelectedSearchHistoryListener.onSelectedSearchHistory(sh);
			}
		}

	};
	
	private AdapterView.OnItemLongClickListener searchHistortItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {

			HuocheSearchHistory sh = huocheSearchHistoryAdapter.getItem(pos);
			if (onSelectedSearchHistoryListener != null) {
				onSelectedSearchHistoryListener.onDeleteSearchHistory(sh);
			}
			// Returning true consumes the long press, so the ordinary item click does not also
			// fire after it.
			return true;
		}

	};

	// Toggles the history list when banners are shown, otherwise always shows it
	private void canSHowBaners() {
		// Example: with banners shown, a VISIBLE list becomes INVISIBLE and an INVISIBLE one
		// becomes VISIBLE on each title tap; with no banners, every tap leaves it VISIBLE.
		if (bannersView.getBannerShow()) {
			if (searchHistortList.getVisibility() == View.VISIBLE) {
				searchHistortList.setVisibility(View.INVISIBLE);
			}else {
				searchHistortList.setVisibility(View.VISIBLE);
			}
		}else {
			searchHistortList.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sets the starting visibility once at init; unlike canSHowBaners it never toggles, it simply
	 * mirrors the banner show flag.
	 */
	private void firstCansHhowBanner() {
		if (bannersView.getBannerShow()) {
			searchHistortList.setVisibility(View.INVISIBLE);
		}else {
			searchHistortList.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * A null or empty list hides the whole history block and leaves the adapter holding its
	 * previous entries; only a non-empty list is pushed to the adapter.
	 */
	public void updateSearchHistorys(ArrayList<HuocheSearchHistory> histories) {
		if (histories != null && histories.size() > 0) {
			searchHistortRoot.setVisibility(View.VISIBLE);
			huocheSearchHistoryAdapter.updateHuocheSearchHistorys(histories);
		} else {
			searchHistortRoot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBannerClicked(PlaneBanner banner) {
		// Banners without a detail URL are ignored entirely, so they neither navigate nor log
		// events.
		if (banner != null && !TextUtils.isEmpty(banner.getDetailUrl())) {
			Intent intent = new Intent(getContext(), HuocheWebViewActivity.class);
			intent.putExtra("title", banner.getTitle());
			intent.putExtra("h5url", banner.getDetailUrl());
			getContext().startActivity(intent);
			// The click is reported to three analytics services: a generic home-click event and a
			// per-banner event to Umeng, and two events each to Flurry and Google Analytics.
			MobclickAgent.onEvent(getContext(), "home.activity.click");
			MobclickAgent.onEvent(getContext(), banner.getAdId());

			FlurryAgent.onEvent("home.activity.click");
			FlurryAgent.onEvent("banner.getAdId()");
			
			EasyTracker t = EasyTracker.getInstance(getContext());
			// EasyTracker is null-checked before sending; when it is absent only the Google
			// Analytics events are lost.
			if (t != null) {
				t.send(MapBuilder.createEvent("home", "home.activity.click", "", null).build());
				t.send(MapBuilder.createEvent("home", "banner.getAdId()", "", null).build());
			}
		}

	}
}
