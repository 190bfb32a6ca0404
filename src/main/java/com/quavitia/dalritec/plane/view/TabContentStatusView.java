/*
 * A two-tab search panel: one tab searches by departure and arrival cities, the other by flight
 * number, and both share a travel date. init inflates the layout, restores the last inputs from
 * the "STATUS_INPUT_DATA" preferences and opens tab 0 without animation. Touching a tab button
 * calls selectTab, which recolours the buttons, slides the matching input in and moves the
 * selector. The single search button forwards to the listener registered for the current tab.
 * Depart, arrive and flight number are saved under the keys DEPART, ARRIVE and FN, which init
 * reads back.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.FollowedFlightListActivity;
import com.quavitia.dalritec.plane.MainActivity;

public class TabContentStatusView extends RelativeLayout {
	private TabSelectorView selectorView;

	/**
	 * Starts at -1 so that the first selectTab(0, false) call in init is not skipped by the
	 * same-index guard.
	 */
	private int tabIndex = -1;
	private Button tabSearch, tabFn;

	private TabSearchInputView searchInput;
	private TabFnInputView fnInput;

	private OnClickListener daSearchClickListener, fnSearchClickListener;

	private SharedPreferences sp;
	private SharedPreferences.Editor spe;

	public TabContentStatusView(Context context) {
		super(context);
		init(context);
	}

	public TabContentStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabContentStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Set by init before anything else runs, so it is never null when a listener fires.
	 */
	private Context context;

	private void startNextActivity(Intent intent) {
		// When hosted by MainActivity, navigation goes through that activity's own
		// startNextActivity; any other context falls back to plain startActivity.
		if (context instanceof MainActivity) {
			((MainActivity) context).startNextActivity(intent);
		} else {
			context.startActivity(intent);
		}
	}

	private void init(Context context) {
		this.context = context;
		sp = this.context.getSharedPreferences("STATUS_INPUT_DATA", Context.MODE_PRIVATE);
		// The editor is only created when preferences are available; init's restore step checks sp
		// for the same reason.
		if (sp != null)
			spe = sp.edit();
		View view = LayoutInflater.from(context).inflate(R.layout.plane_view_main_tab_status, null);
		addView(view);
		tabSearch = (Button) view.findViewById(R.id.tabsearch);
		tabFn = (Button) view.findViewById(R.id.tabfn);
		// A touch listener is used instead of a click listener, so the tab switches on finger
		// down.
		tabSearch.setOnTouchListener(tabTouchListener);
		tabFn.setOnTouchListener(tabTouchListener);

		selectorView = (TabSelectorView) view.findViewById(R.id.tab_selector);
		searchInput = (TabSearchInputView) view.findViewById(R.id.search_input);
		fnInput = (TabFnInputView) view.findViewById(R.id.fn_input);
		searchInput.setSwapClickListener(daSwapClickListener);

		((Button) findViewById(R.id.ButtonFollowedFlightList)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TabContentStatusView.this.context, FollowedFlightListActivity.class);
				startNextActivity(intent);
			}
		});

		((Button) findViewById(R.id.search)).setOnClickListener(searchStatusClickListener);

		// On first run nothing is saved yet, so the literal defaults fill the inputs.
		if (sp != null) {
			searchInput.setDepart(sp.getString("DEPART", "北京"));
			searchInput.setArrive(sp.getString("ARRIVE", "上海"));
			fnInput.setFn(sp.getString("FN", "CA1501"));
		}

		selectTab(0, false);
	}

	/**
	 * Any index other than 0 or 1 changes nothing, and tabIndex keeps its old value.
	 */
	private void selectTab(int index, boolean inputAnim) {
		if (tabIndex == index)
			return;
		switch (index) {
		case 0:
			tabIndex = index;
			tabSearch.setTextColor(getResources().getColor(R.color.plane_tab_button_sele_color));
			tabFn.setTextColor(getResources().getColor(R.color.plane_tab_button_none_color));
			searchInput.show(inputAnim);
			fnInput.hide(inputAnim);
			selectorView.showLeft();
			break;
		case 1:
			tabIndex = index;
			tabSearch.setTextColor(getResources().getColor(R.color.plane_tab_button_none_color));
			tabFn.setTextColor(getResources().getColor(R.color.plane_tab_button_sele_color));
			searchInput.hide(inputAnim);
			fnInput.show(inputAnim);
			selectorView.showRight();
			break;
		}
	}

	public void setFollowedFlightTipVisibility(boolean v) {
		findViewById(R.id.flight_statuc_tip).setVisibility(v ? View.VISIBLE : View.INVISIBLE);
	}

	private OnTouchListener tabTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (view.getId()) {
				case R.id.tabsearch:
					selectTab(0, true);
					break;
				case R.id.tabfn:
					selectTab(1, true);
					break;
				}
			}
			// Returning false leaves the event to the button, so its normal pressed handling still
			// runs.
			return false;
		}
	};

	/**
	 * Given to the route input's swap control; it stores the current depart and arrive values
	 * under the keys that init restores.
	 */
	private OnClickListener daSwapClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (spe != null) {
				spe.putString("DEPART", searchInput.getDepart());
				spe.putString("ARRIVE", searchInput.getArrive());
				spe.commit();
			}

		}
	};

	public String getDate() {
		return searchInput.getDate();
	}

	/**
	 * Returns {year, zero-based month, day}; for example "2013-3-15" gives {2013, 2, 15}. When
	 * there are not three parts, all entries stay 0. Parsing stops at the first bad part and keeps
	 * the earlier entries, so "2013-x-15" gives {2013, 0, 0}.
	 */
	public int[] getSearchDateYearMonthDay() {
		int[] ds = new int[3];
		String date = getDate();
		String[] dss = date.split("-");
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

	public void setDate(int y, int m, int d) {
		// m is zero-based, matching getSearchDateYearMonthDay; (2013, 2, 15) becomes "2013-3-15".
		// The string is sent to both inputs so the two tabs show the same date.
		String date = y + "-" + (m + 1) + "-" + d;
		searchInput.setDate(date);
		fnInput.setDate(date);
	}

	public String getFn() {
		return fnInput.getFn();
	}

	public void setFn(String fn) {
		// Uppercased before saving, so the stored value matches what getFn later returns.
		String sfn = fn.toUpperCase();
		spe.putString("FN", sfn);
		spe.commit();
		fnInput.setFn(sfn);
	}

	public String getDepart() {
		return searchInput.getDepart();
	}

	public void setDepart(String depart) {
		spe.putString("DEPART", depart);
		spe.commit();
		searchInput.setDepart(depart);
	}

	public String getArrive() {
		return searchInput.getArrive();
	}

	public void setArrive(String arrive) {
		spe.putString("ARRIVE", arrive);
		spe.commit();
		searchInput.setArrive(arrive);
	}

	private OnClickListener searchStatusClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Only the flight-number branch saves its input here; the route values are saved by
			// their setters and by the swap listener.
			if (tabIndex == 0) {
				if (daSearchClickListener != null)
					daSearchClickListener.onClick(arg0);
			} else if (tabIndex == 1) {
				spe.putString("FN", fnInput.getFn());
				spe.commit();
				if (fnSearchClickListener != null)
					fnSearchClickListener.onClick(arg0);
			}
		}
	};

	public void setDepartClickListener(OnClickListener listener) {
		searchInput.setDepartClickListener(listener);
	}

	public void setArriveClickListener(OnClickListener listener) {
		searchInput.setArriveClickListener(listener);
	}

	/**
	 * One listener serves the date buttons on both tabs.
	 */
	public void setDateClickListener(OnClickListener listener) {
		searchInput.setDateClickListener(listener);
		fnInput.setDateClickListener(listener);
	}

	public void setDepartArriveSearchClickListener(OnClickListener listener) {
		daSearchClickListener = listener;
	}

	public void setFnSearchClickListener(OnClickListener listener) {
		fnSearchClickListener = listener;
	}

}
