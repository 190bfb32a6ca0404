/*
 * Shows the flight search results for one route and date, together with a strip of trend prices by
 * date, sort and filter controls, a tap-to-book path and a long-press list of ticket agents. Every
 * network request goes through the inherited startQuery under an action name, and onQueryStart,
 * onQueryError and onQueryEnd branch on that name. The route and date fields are shared by all of
 * them, and some calls must come first: a flight or agent tap stores checkFlight and checkOtaSign
 * before "getOTADetail" runs, and initCommitOrderInfo later reads both. Likewise a long press
 * stores longClickFlight, and the "getOTA" result is attached to it. Flight results are written
 * into Tools' static result fields, and the adapter, the filter panel and the icons are then
 * refreshed from them.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.FlightListAdapter;
import com.quavitia.dalritec.plane.bean.Flight;
import com.quavitia.dalritec.plane.bean.Ota;
import com.quavitia.dalritec.plane.bean.QushiPrice;
import com.quavitia.dalritec.plane.model.CitiesDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.CheckFlightPriceResult;
import com.quavitia.dalritec.plane.model.http.FlightOtaDetailResult;
import com.quavitia.dalritec.plane.model.http.FlightOtaListResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.FlightListFilterView;
import com.quavitia.dalritec.plane.view.LoadDialog;
import com.quavitia.dalritec.plane.view.PriceDateView;
import com.quavitia.dalritec.plane.view.SclProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class FlightListActivity extends RootNextAnimActivity
{
	/**
	 * These keys name the intent extras that carry the route and date. They are also the keys
	 * under which onSaveInstanceState writes the route into the "SaveFlightListQueryParams"
	 * preferences.
	 */
	public static final String DEPART = "depart";
	public static final String ARRIVE = "arrive";
	public static final String DATE = "date";
	public static final String RESULT_SEARCH_DATE_TAG = "search_date";
	/**
	 * These request codes are matched in onActivityResult. SELECT_DATE_RESULT is the code used
	 * when the return-flight calendar is opened.
	 */
	public static final int SELECT_DATE_RESULT = 10268;
	public static final int SORT_RESULT = 20869;

	/**
	 * depart and arrive hold city names, which the code turns into codes only when it queries.
	 * date is "year-month-day" with a month that starts at 1 and no zero padding, because it is
	 * built as ds[0] + "-" + (ds[1] + 1) + "-" + ds[2].
	 */
	private String depart;
	private String arrive;
	private String date;

	private Button backFlight;
	private PriceDateView priceDateView;
	private Button refreshButton;
	private TableLayout sortRoot;
	private ListView resultList;
	private FlightListAdapter flightListAdapter;
	/**
	 * Holds the most recent alert. checkDataValid and onActivityResult cancel it before the list
	 * is queried or shown again.
	 */
	private AlertDialog dlg;
	/**
	 * The flight whose agent detail is being fetched. initCommitOrderInfo reads it once
	 * "getOTADetail" succeeds.
	 */
	private Flight checkFlight;
	/**
	 * The route as first received from the intent. isBackPrice compares the current route against
	 * it to tell whether the direction has been reversed.
	 */
	private String InitDepart;
	private String InitArrive;
	/**
	 * The flight that is waiting for its "getOTA" agent list. It is cleared when its expanded list
	 * is collapsed.
	 */
	private Flight longClickFlight;
	/**
	 * Each load dialog is set back to null after it is cancelled. The null check in
	 * showLoadFlightListDlg depends on this so that two list dialogs are never stacked.
	 */
	private LoadDialog flightListLoadDialog;
	private LoadDialog flightOtaListLoadDialog;
	private LoadDialog flightOtaDetailLoadDialog;
	private TextView header;
	private RelativeLayout contentView;
	private FlightListFilterView filterRoot;
	private DownloadImageReceiver downloadImageReceiver;
	private IntentFilter reSearchIntentFilter;
	private ReSearchReceiver reSearchReceiver;
	private SclProgressBar headerProgressBar;

	/**
	 * Set to true by refresh, by a trend-price tap and by checkDataValid. The next
	 * "getflightwiththreecode" start clears it once, after showing the load dialog and clearing
	 * the filters.
	 */
	private boolean isQushiPriceStart = false;

	/**
	 * The sign of the agent the user picked. initCommitOrderInfo writes it over the sign in the
	 * detail response's Ota.
	 */
	private String checkOtaSign = "";

	/**
	 * Redraws the list when an image download finishes, so rows can pick up newly fetched airline
	 * icons.
	 */
	private class DownloadImageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			String flag = intent.getStringExtra("image_flag");

			// Both the action and the "flight_icon" flag must match, so other image downloads do
			// not redraw the list.
			if ("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(action) && "flight_icon".equals(flag))
			{
				flightListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Closes this screen with no transition animation when the re-search broadcast arrives. It is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private class ReSearchReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Opens the calendar for the opposite direction, starting from the current date.
	 */
	private View.OnClickListener backFlightClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Turns date into year, zero-based month and day for the calendar. For example, the
			// month part "7" becomes 6. If the date is malformed, any part that was not parsed
			// stays 0.
			int[] dateInts = new int[3];
			String[] dateStrs = date.split("-");
			if (dateStrs.length == 3)
			{
				try
				{
					dateInts[0] = Integer.parseInt(dateStrs[0]);
					dateInts[1] = Integer.parseInt(dateStrs[1]) - 1;
					dateInts[2] = Integer.parseInt(dateStrs[2]);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
			
			Tools.backupLastFlightListResult();
			Intent intent = new Intent(FlightListActivity.this, SclCalendarActivity.class);
			intent.putExtra("result_tag", RESULT_SEARCH_DATE_TAG);
			intent.putExtra("date", new int[]
			{ dateInts[0], dateInts[1], dateInts[2] });
			// The flag is inverted because the calendar is picking a date for the reverse of the
			// route shown now.
			intent.putExtra("is_back_price", !isBackPrice());
			intent.putExtra("from_back_flight", true);
			// depart and arrive are passed swapped. onActivityResult swaps the fields to match
			// when a date comes back.
			intent.putExtra("depart", arrive);
			intent.putExtra("arrive", depart);
			startInputActivityForResult(intent, SELECT_DATE_RESULT);

			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(FlightListActivity.this, "flight_list_filter_return");
			}
		}
	};

	/**
	 * Hides the refresh button and marks the next list query as a fresh start. It then shows the
	 * load dialog, re-selects the date on the strip and queries again.
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			refreshButton.setVisibility(View.INVISIBLE);
			isQushiPriceStart = true;
			showLoadFlightListDlg();
			if (priceDateView != null)
			{
				priceDateView.updateSelector(date);
			}
			queryFlightList(depart, arrive, date);
		}
	};

	/**
	 * Switches the search to the tapped trend-price date. The month is used as stored in
	 * QushiPrice, without subtracting 1, which matches how onQueryEnd builds QushiPrice from date.
	 * No query starts while priceDateView is still null.
	 */
	private View.OnClickListener qushiPriceItemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			QushiPrice qp = (QushiPrice) v.getTag();
			if (qp != null)
			{
				isQushiPriceStart = true;
				date = qp.year + "-" + qp.month + "-" + qp.day;
				if (priceDateView != null)
				{
					priceDateView.updateSelector(date, new Runnable()
					{
						@Override
						public void run()
						{
							// The dialog and the query are posted through handler rather than run
							// inside the selector's completion callback.
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									showLoadFlightListDlg();
									queryFlightList(depart, arrive, date);
								}
							});
						}
					});
				}
			}
		}
	};

	/**
	 * Fetches agent detail for the flight's cheapest agent sign. checkFlight and checkOtaSign are
	 * set first because the "getOTADetail" result handler reads them.
	 */
	private View.OnClickListener flightClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(FlightListActivity.this, "flight_click_list");
			}
			
			Flight flight = (Flight) v.getTag();
			if (flight != null)
			{
				checkFlight = flight;
				checkOtaSign = flight.getMinOtaSign();
				startQuery("getOTADetail", "sign=?", new String[]
				{ flight.getMinOtaSign() });
			}

			// Re-applies the date selection on the strip after the tap event has finished.
			if (priceDateView != null)
			{
				priceDateView.post(new Runnable()
				{
					@Override
					public void run()
					{
						priceDateView.updateSelector(date);
					}
				});
			}
		}
	};

	/**
	 * An agent row's Ota carries its parent flight in longClickFlight. That flight becomes
	 * checkFlight, and this agent's sign is requested in place of the cheapest one.
	 */
	private View.OnClickListener otaClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Ota ota = (Ota) v.getTag();
			if (ota != null && ota.longClickFlight != null)
			{
				checkFlight = ota.longClickFlight;
				checkOtaSign = ota.mSign;
				startQuery("getOTADetail", "sign=?", new String[]
				{ ota.mSign });
			}
		}
	};

	/**
	 * Collapses the agents of an expanded flight. Otherwise it asks "getOTA" for this flight's
	 * agents, using the city codes, date, flight number and query id.
	 */
	private View.OnLongClickListener flightLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(FlightListActivity.this, "flight_list_longpress");
			}

			longClickFlight = (Flight) v.getTag();
			if (longClickFlight != null)
			{
				if (longClickFlight.isExpandOta())
				{
					flightListAdapter.expandFlightOtas(longClickFlight, false);
					longClickFlight = null;
				}
				else
				{
					// The city database is opened only for the two name-to-code lookups and closed
					// straight after.
					CitiesDatabaseHelper cdh = CitiesDatabaseHelper.getCitiesDatabaseHelper(FlightListActivity.this);
					cdh.open();
					String departCode = cdh.getCodeByName(depart);
					String arriveCode = cdh.getCodeByName(arrive);
					cdh.close();

					startQuery("getOTA", "depart=?&arrive=?&date=?&number=?&queryid=?", new String[]
					{ departCode, arriveCode, date, longClickFlight.getFn(), longClickFlight.getQueryId() });
				}
			}

			if (priceDateView != null)
			{
				priceDateView.post(new Runnable()
				{
					@Override
					public void run()
					{
						priceDateView.updateSelector(date);
					}
				});
			}

			// Returning true consumes the long press, so the row's click listener does not fire as
			// well.
			return true;
		}
	};

	/**
	 * Re-applies the date selection on the strip when the user starts dragging the list.
	 */
	private AbsListView.OnScrollListener resultListScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
			{
				if (priceDateView != null)
				{
					priceDateView.post(new Runnable()
					{
						@Override
						public void run()
						{
							priceDateView.updateSelector(date);
						}
					});
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}
	};

	/**
	 * Applies the filters only when the adapter reports that they leave at least one result.
	 * Otherwise it restores the previous filters and shows a no-result alert. The return value
	 * tells the filter view whether the selection was accepted.
	 */
	private FlightListFilterView.CompleteListener filterCompleteListener = new FlightListFilterView.CompleteListener()
	{
		@Override
		public boolean onCompleted(ArrayList<String> selectedFilterTimes, ArrayList<String> selectedFilterCos)
		{
			boolean can = flightListAdapter.checkFilter(selectedFilterTimes, selectedFilterCos);
			if (can)
			{
				flightListAdapter.filter(selectedFilterTimes, selectedFilterCos);
			}
			else
			{
				flightListAdapter.restoreLastFilters();
				AlertDialog dlg = new AlertDialog.Builder(FlightListActivity.this).create();
				dlg.setMessage("筛选无结果，请更换其他筛选条件！");
				dlg.setButton("关闭", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				dlg.show();

				if (Tools.UMENG)
				{
					MobclickAgent.onEvent(FlightListActivity.this, "flight_list_filter_fail");
				}
			}

			updateFilterIcon();
			return can;
		}
	};

	@Override
	protected String getUserLogFlag()
	{
		return "B";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Both receivers are registered before any view setup. onDestroy unregisters them.
		downloadImageReceiver = new DownloadImageReceiver();
		IntentFilter filter = new IntentFilter("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH");
		registerReceiver(downloadImageReceiver, filter);

		reSearchReceiver = new ReSearchReceiver();
		reSearchIntentFilter = new IntentFilter();
		reSearchIntentFilter.addAction("UserCenterOrderDetailActivity.BroadcastReSearch");
		registerReceiver(reSearchReceiver, reSearchIntentFilter);

		contentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.plane_flight_list_activity, null);
		setContentView(contentView);

		Button backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// These intent values may be replaced below by a route saved in preferences. The header
		// labels keep showing the intent values.
		depart = getIntent().getStringExtra(DEPART);
		arrive = getIntent().getStringExtra(ARRIVE);
		date = getIntent().getStringExtra(DATE);

		((TextView) findViewById(R.id.header_depart)).setText(depart);
		((TextView) findViewById(R.id.header_arrive)).setText(arrive);

		// The original direction is captured before any swap from the return-flight calendar can
		// change depart and arrive.
		InitDepart = depart;
		InitArrive = arrive;

		headerProgressBar = (SclProgressBar) findViewById(R.id.progress_bar);

		backFlight = (Button) findViewById(R.id.back_flight);
		backFlight.setOnClickListener(backFlightClickListener);

		refreshButton = (Button) findViewById(R.id.ButtonRefresh);
		refreshButton.setVisibility(View.INVISIBLE);
		refreshButton.setOnClickListener(refreshClickListener);

		final FrameLayout priceDateViewRoot = (FrameLayout) findViewById(R.id.price_date_root);

		// Build the price calendar off the UI thread, then attach it on the UI thread
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// priceDateView is only assigned on this background thread. Listeners that may run
				// earlier check it for null.
				priceDateView = new PriceDateView(FlightListActivity.this);
				priceDateView.setItemClickListener(qushiPriceItemClickListener);
				priceDateView.updateQushiPrice(isBackPrice());
				priceDateView.updateSelector(date);

				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						priceDateViewRoot.addView(priceDateView);
					}
				});
			}
		}).start();

		// A blank 42dp header is added before setAdapter, because older ListView versions only
		// accept header views before an adapter is set.
		header = new TextView(this);
		header.setHeight(Tools.dp2px(this, 42.0F));
		resultList = (ListView) findViewById(R.id.result_list);
		resultList.addHeaderView(header);

		flightListAdapter = new FlightListAdapter(this);
		flightListAdapter.setFlightClickListener(flightClickListener);
		flightListAdapter.setFlightLongClickListener(flightLongClickListener);
		flightListAdapter.setOtaClickListener(otaClickListener);
		resultList.setAdapter(flightListAdapter);
		resultList.setOnScrollListener(resultListScrollListener);

		// The sort row stays hidden until hideHeaderProgressBar shows it.
		sortRoot = (TableLayout) findViewById(R.id.sort_root);
		sortRoot.setVisibility(View.GONE);

		filterRoot = (FlightListFilterView) findViewById(R.id.filter_root);
		filterRoot.setVisibility(View.INVISIBLE);
		filterRoot.setCompleteListener(filterCompleteListener);
		filterRoot.updateFilterTimeItems(flightListAdapter.getHasDepartTimes());
		filterRoot.updateFilterCoItems(Tools.LastFlightListResult.getCoList());

		updateSortIcon();
		updateFilterIcon();
		
		checkShowLongpressTip();
		
		// A list query may still be running from before this screen opened. The progress bar is
		// set to match it.
		boolean isQuerying = queryIsRunning("getflightwiththreecode");
		if (isQuerying)
		{
			showHeaderProgressBar();
		}
		else
		{
			hideHeaderProgressBar();
		}
		
		// If any earlier onSaveInstanceState stored all three values, they replace the intent's
		// route. Both the trend prices and the flight list are then queried again.
		SharedPreferences sp = getSharedPreferences("SaveFlightListQueryParams", MODE_PRIVATE);
		String tmpDepart = sp.getString(FlightListActivity.DEPART, "");
		String tmpArrive = sp.getString(FlightListActivity.ARRIVE, "");
		String tmpDate = sp.getString(FlightListActivity.DATE, "");
		if (!Tools.isEmpty(tmpDepart) && !Tools.isEmpty(tmpArrive) && !Tools.isEmpty(tmpDate))
		{
			depart = tmpDepart;
			arrive = tmpArrive;
			date = tmpDate;

			queryCalendarQushiPrice(depart, arrive);
			queryFlightList(depart, arrive, date);
		}
		else
		{
			// With no saved route, trend prices are fetched only if no stored trend result exists.
			if (Tools.LastQushiPriceResult == null || Tools.LastQushiPriceResult.size() <= 0)
			{
				queryCalendarQushiPrice(depart, arrive);
			}
		}
		
		if (Tools.UMENG)
		{
			MobclickAgent.onEvent(this, "flight_list_view");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Re-queries the list if more than the stale interval has passed since the last recorded
		// check.
		checkDataValid(false);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// The filter panel is closed whenever the screen is paused.
		filterRoot.hide();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		unregisterReceiver(downloadImageReceiver);
		unregisterReceiver(reSearchReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Saves the current route and date. commit writes synchronously before the state is saved.
		SharedPreferences sp = getSharedPreferences("SaveFlightListQueryParams", MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(DEPART, depart);
		spe.putString(ARRIVE, arrive);
		spe.putString(DATE, date);
		spe.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SORT_RESULT && resultCode == RESULT_OK && data != null)
		{
			// A sort type that is missing from the result falls back to 0.
			flightListAdapter.sort(data.getIntExtra("sort_type", 0));
		}
		else if (requestCode == SELECT_DATE_RESULT)
		{
			if (RESULT_OK == resultCode)
			{
				if (data != null)
				{
					// The calendar returns the month starting at 0. For example, {y, 2, 9} becomes
					// "y-3-9". The route is swapped whenever data is present, even if the date
					// array is missing.
					int[] ds = data.getIntArrayExtra("date_selected_result");
					if (ds != null && ds.length == 3)
					{
						date = ds[0] + "-" + (ds[1] + 1) + "-" + ds[2]; 
					}

					String stmp = depart;
					depart = arrive;
					arrive = stmp;
					
					((TextView) findViewById(R.id.header_depart)).setText(depart);
					((TextView) findViewById(R.id.header_arrive)).setText(arrive);
				}
			}

			// Views are refreshed even when the calendar was cancelled, since a list query may
			// have changed the stored results meanwhile.
			flightListAdapter.updateItems();
			priceDateView.updateQushiPrice(isBackPrice());
			priceDateView.updateSelector(date);
			filterRoot.updateFilterTimeItems(flightListAdapter.getHasDepartTimes());
			filterRoot.updateFilterCoItems(Tools.LastFlightListResult.getCoList());
			updateSortIcon();
			updateFilterIcon();

			// If no list query is still running, any pending alert is dismissed. The refresh and
			// return-flight buttons are then set by whether any rows exist.
			boolean isQuerying = queryIsRunning("getflightwiththreecode");
			if (isQuerying)
			{
				showHeaderProgressBar();
			}
			else
			{
				hideHeaderProgressBar();
				if (dlg != null)
				{
					dlg.cancel();
				}
				dlg = null;
				refreshButton.setVisibility(flightListAdapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
				backFlight.setVisibility(flightListAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes an open filter panel. Only when the panel is closed does it reach the
		// default handling.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (filterRoot.isShowing())
			{
				filterRoot.hide();
				handled = true;
			}
			else
			{
				handled = super.onKeyDown(keyCode, event);
			}
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	/**
	 * Covers the whole screen with a tip image until it is tapped once. The tap removes the image
	 * and stores false, so the tip is not shown again.
	 */
	private void checkShowLongpressTip()
	{
		final SharedPreferences sp = getSharedPreferences("ShowLongpressTip", MODE_PRIVATE);
		boolean needShow = sp.getBoolean("ShowLongpressTip", true);
		if (needShow)
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			final ImageButton tip = new ImageButton(this);
			tip.setLayoutParams(layoutParams);
			tip.setBackgroundColor(0xaa000000);
			tip.setImageResource(R.drawable.plane_guider);
			contentView.addView(tip);

			tip.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					contentView.removeView(tip);
					sp.edit().putBoolean("ShowLongpressTip", false).commit();
				}
			});
		}
	}
	
	/**
	 * True only when the current route is the exact reverse of the initial one. For an initial A
	 * to B, the route B to A gives true, while A to B or B to C gives false.
	 */
	private boolean isBackPrice()
	{
		return depart.equals(InitArrive) && arrive.equals(InitDepart);
	}

	/**
	 * Click handler for the sort and filter buttons. Pressing price when the sort type is 0 or 1
	 * toggles the price order; otherwise it switches to type 0. Time behaves the same way with
	 * types 2 and 3, falling back to type 2. The filter button loads the last applied filters into
	 * the panel before showing it.
	 */
	public void sortButtonClick(View view)
	{
		int sortType = flightListAdapter.getSortType();
		int mode = 0;
		switch (view.getId())
		{
		case R.id.sort_price:
			if (sortType == 0 || sortType == 1)
			{
				flightListAdapter.changePriceSort();
			}
			else
			{
				flightListAdapter.sort(0);
			}

			updateSortIcon();

			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(FlightListActivity.this, "flight_list_sort_price");
			}
			break;
		case R.id.sort_time:
			if (sortType == 2 
			 || sortType == 3)
			{
				flightListAdapter.changeDepartTimeSort();
			}
			else
			{
				mode = 2;
				flightListAdapter.sort(mode);
			}
			updateSortIcon();

			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(FlightListActivity.this, "flight_list_filter_time");
			}
			break;
		case R.id.filter:
			filterRoot.updateSelectedItems(flightListAdapter.getLastFilterTimes(), flightListAdapter.getLastFilterCos());
			filterRoot.show();
			if (Tools.UMENG)
			{
				MobclickAgent.onEvent(FlightListActivity.this, "flight_list_filter");
			}
			break;
		}
	}

	/**
	 * Types 0 and 1 highlight the price arrow, up and down. Types 2 and 3 highlight the time arrow
	 * the same way. Any other value leaves both icons unchanged.
	 */
	private void updateSortIcon()
	{
		int sortType = flightListAdapter.getSortType();
		View sortPriceIcon = findViewById(R.id.sort_price_icon);
		View sortTimeIcon = findViewById(R.id.sort_time_icon);
		switch (sortType)
		{
		case 0:
			sortPriceIcon.setBackgroundResource(R.drawable.plane_fancheng_arrow_press_up);
			sortTimeIcon.setBackgroundResource(R.drawable.plane_fancheng_arrow_nor);
			break;
		case 1:
			sortPriceIcon.setBackgroundResource(R.drawable.plane_fancheng_arrow_press_d);
			sortTimeIcon.setBackgroundResource(R.drawable.plane_fancheng_arrow_nor);
			break;
		case 2:
			sortPriceIcon.setBackgroundResource(R.drawable.plane_fancheng_arrow_nor);
			sortTimeIcon.setBackgroundResource(R.drawable.plane_fancheng_arrow_press_up);
			break;
		case 3:
			sortPriceIcon.setBackgroundResource(R.drawable.plane_fancheng_arrow_nor);
			sortTimeIcon.setBackgroundResource(R.drawable.plane_fancheng_arrow_press_d);
			break;
		}
	}

	/**
	 * The filter icon uses its pressed image while any filter is applied.
	 */
	private void updateFilterIcon()
	{
		boolean isUsedFilter = flightListAdapter.isUsedFilter();
		View filterIcon = findViewById(R.id.filter_icon);
		filterIcon.setBackgroundResource(isUsedFilter ? R.drawable.plane_fancheng_filte_press : R.drawable.plane_fancheng_filte_nor);
	}

	/**
	 * Sends the East-8 calendar from getEast8CalendarTimeIs0 as a date in seconds, by dividing its
	 * milliseconds by 1000.
	 */
	private void queryCalendarQushiPrice(String depart, String arrive)
	{
		Calendar east8Calendar = Tools.getEast8CalendarTimeIs0();
		startQuery("getFlightWithQushi", "depart=?&arrive=?&date=?", new String[]
		{ depart, arrive, String.valueOf(east8Calendar.getTimeInMillis() / 1000) });
	}

	/**
	 * Turns the city names into codes through the city database, then starts the list query with
	 * those codes.
	 */
	private void queryFlightList(String depart, String arrive, String date)
	{
		CitiesDatabaseHelper cdh = CitiesDatabaseHelper.getCitiesDatabaseHelper(this);
		cdh.open();
		String departCode = cdh.getCodeByName(depart);
		String arriveCode = cdh.getCodeByName(arrive);
		cdh.close();

		startQuery("getflightwiththreecode", "depart=?&arrive=?&date=?", new String[]
		{ departCode, arriveCode, date });
	}

	/**
	 * Builds the booking input for the detail screen. It parses date with the month starting at 0,
	 * sets that day on an East-8 calendar and fills an empty CheckFlightPriceResult with the
	 * route, time, checkFlight and a copy of the agent.
	 */
	private void initCommitOrderInfo(String depart, String arrive, String date, Ota ota)
	{
		int[] dateInts = new int[3];
		String[] dateStrs = date.split("-");
		if (dateStrs.length == 3)
		{
			try
			{
				dateInts[0] = Integer.parseInt(dateStrs[0]);
				dateInts[1] = Integer.parseInt(dateStrs[1]) - 1;
				dateInts[2] = Integer.parseInt(dateStrs[2]);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}

		Calendar east8Calendar = Tools.getEast8CalendarTimeIs0();
		east8Calendar.set(dateInts[0], dateInts[1], dateInts[2]);

		Ota checkOta = new Ota();
		// The copy is what receives checkOtaSign, so the response's Ota object itself is not
		// changed.
		checkOta.copyFrom(ota);
		checkOta.mSign = checkOtaSign;
		
		CheckFlightPriceResult cfpresult = new CheckFlightPriceResult(new JSONObject().toString());
		cfpresult.setInitFlightOta(this, depart, arrive, east8Calendar.getTimeInMillis(), checkFlight, checkOta);

		// The lowest list price and the flight's price string are compared as text, and the result
		// is sent as "price_is_low".
		String listlowprice = String.valueOf(flightListAdapter.getLowestPrice());
		toFlightDetail(checkFlight.getPriceString().equals(listlowprice), checkFlight.getQueryId(), cfpresult.getJSONString());
	}

	private void toFlightDetail(boolean priceislow, String queryid, String result)
	{
		Intent intent = new Intent(FlightListActivity.this, FlightDetailActivity.class);
		intent.putExtra("price_is_low", priceislow);
		intent.putExtra("queryid_result", queryid);
		intent.putExtra("check_flight_price_result", result);
		startNextActivity(intent);
	}
	
	/**
	 * While loading, the spinner runs and the return-flight button, the refresh button and both
	 * sort rows are hidden.
	 */
	private void showHeaderProgressBar()
	{
		headerProgressBar.start();
		headerProgressBar.setVisibility(View.VISIBLE);
		backFlight.setVisibility(View.INVISIBLE);
		refreshButton.setVisibility(View.INVISIBLE);
		sortRoot.setVisibility(View.GONE);
		findViewById(R.id.sort_root_).setVisibility(View.GONE);
	}
	
	/**
	 * The sort row is shown only when more than one flight is listed. The return-flight button is
	 * shown when at least one flight is listed.
	 */
	private void hideHeaderProgressBar()
	{
		headerProgressBar.stop();
		headerProgressBar.setVisibility(View.INVISIBLE);
		findViewById(R.id.sort_root_).setVisibility(View.VISIBLE);
		sortRoot.setVisibility(flightListAdapter.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
		backFlight.setVisibility(flightListAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Re-queries when more than 1200 seconds have passed since the stored timestamp. A missing
	 * timestamp or isForce counts as 0, so the list is then always stale.
	 */
	private void checkDataValid(boolean isForce)
	{
		SharedPreferences sp = getSharedPreferences("FlightDataValid", MODE_PRIVATE);
		long savedDate = sp.getLong("FlightDataValid", 0);
		if (isForce)
		{
			savedDate = 0;
		}
		
		Calendar east8Calendar = Tools.getEast8Calendar();
		long nowDate = east8Calendar.getTimeInMillis();

		// Flight data is considered stale after 20 minutes
		if (nowDate - savedDate > 1200 * 1000)
		{
			// The timestamp is updated before checking for a running query, so a skipped refresh
			// still resets the interval.
			sp.edit().putLong("FlightDataValid", nowDate).commit();
			
			boolean isQuerying = queryIsRunning("getflightwiththreecode");
			if (!isQuerying)
			{
				if (dlg != null)
				{
					dlg.cancel();
				}
				
				isQushiPriceStart = true;
				queryFlightList(depart, arrive, date);
			}
		}
	}

	/**
	 * Creates the list load dialog only if none is showing. Cancelling it hides the spinner,
	 * cancels the list query and shows refresh when the list is empty.
	 */
	private void showLoadFlightListDlg()
	{
		if (flightListLoadDialog == null)
		{
			flightListLoadDialog = new LoadDialog(this, "正在加载航班信息", new Runnable()
			{
				@Override
				public void run()
				{
					hideHeaderProgressBar();
					flightListLoadDialog = null;
					cancelQuery("getflightwiththreecode");
					refreshButton.setVisibility(flightListAdapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
				}
			});
			flightListLoadDialog.show();
		}
	}

	/**
	 * For the trend query, the stored prices are updated from queryHelper unless the screen is
	 * paused. For the list query, the spinner is shown. After a fresh start, filters are cleared
	 * and the list, the filter options and the icons are rebuilt from whatever queryHelper holds
	 * at that point.
	 */
	@Override
	protected void onQueryStart(String queryAction)
	{
		if ("getFlightWithQushi".equals(queryAction))
		{
			if (!inOnPause)
			{
				Tools.updateCalendarQushiPriceResult(queryHelper);
			}
		}
		else if ("getflightwiththreecode".equals(queryAction))
		{
			showHeaderProgressBar();
			if (isQushiPriceStart)
			{
				isQushiPriceStart = false;
				showLoadFlightListDlg();
				flightListAdapter.cleanFilters();
				Tools.updateLastFlightListResult(queryHelper, queryAction);
				flightListAdapter.updateItems();
				filterRoot.updateFilterTimeItems(flightListAdapter.getHasDepartTimes());
				filterRoot.updateFilterCoItems(Tools.LastFlightListResult.getCoList());
				updateSortIcon();
				updateFilterIcon();
			}
		}
		else if ("getOTA".equals(queryAction))
		{
			// Each agent query gets a new dialog, and cancelling the dialog cancels the query.
			flightOtaListLoadDialog = new LoadDialog(this, "正在加载更多机票代理商信息", new Runnable()
			{
				@Override
				public void run()
				{
					cancelQuery("getOTA");
				}
			});
			flightOtaListLoadDialog.show();
		}
		else if ("getOTADetail".equals(queryAction))
		{
			flightOtaDetailLoadDialog = new LoadDialog(this, "正在加载代理商详细信息", new Runnable()
			{
				@Override
				public void run()
				{
					cancelQuery("getOTADetail");
				}
			});
			flightOtaDetailLoadDialog.show();
		}
	}

	/**
	 * For a failed list query, the "no flights" alert is shown only when no rows are shown;
	 * existing rows stay.
	 */
	@Override
	protected void onQueryError(String queryAction)
	{
		if ("getflightwiththreecode".equals(queryAction))
		{
			hideHeaderProgressBar();

			if (flightListAdapter.getCount() <= 0)
			{
				dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("没有搜索到符合您的搜索条件的航班");
				dlg.setButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				dlg.show();
			}

			if (flightListLoadDialog != null)
			{
				flightListLoadDialog.cancel();
				flightListLoadDialog = null;
			}

			if (Tools.UMENG)
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("depart", depart);
				params.put("arrive", arrive);
				params.put("date", date);

				MobclickAgent.onEvent(this, "flight_view_fail", params);
			}
		}
		else if ("getOTA".equals(queryAction))
		{
			// Agent list and agent detail failures show an alert and close their load dialog.
			dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage("无法加载机票代理商信息，请选择其它航班或重试");
			dlg.setButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			dlg.show();

			if (flightOtaListLoadDialog != null)
			{
				flightOtaListLoadDialog.cancel();
				flightOtaListLoadDialog = null;
			}
		}
		else if ("getOTADetail".equals(queryAction))
		{
			dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage("无法加载机票代理商信息，请选择其它代理商或重试");
			dlg.setButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			dlg.show();

			if (flightOtaDetailLoadDialog != null)
			{
				flightOtaDetailLoadDialog.cancel();
				flightOtaDetailLoadDialog = null;
			}
		}
	}

	/**
	 * Handles each finished query by its action name. For the list query, "{}" stands for an empty
	 * result and only the refresh button is shown.
	 */
	@Override
	protected void onQueryEnd(String queryAction, String result)
	{
		if ("getFlightWithQushi".equals(queryAction))
		{
			if (!inOnPause)
			{
				Tools.updateCalendarQushiPriceResult(queryHelper);
				if (priceDateView != null)
				{
					priceDateView.updateQushiPrice(isBackPrice());
					priceDateView.updateSelector(date);
				}
			}
		}
		else if ("getflightwiththreecode".equals(queryAction))
		{
			if (!"{}".equals(result))
			{
				Tools.updateLastFlightListResult(queryHelper, queryAction);
				flightListAdapter.updateItems();
				filterRoot.updateFilterTimeItems(flightListAdapter.getHasDepartTimes());
				filterRoot.updateFilterCoItems(Tools.LastFlightListResult.getCoList());
				updateSortIcon();
				updateFilterIcon();

				// The load dialog is closed only here when rows exist. The zero-row branch below
				// closes it too.
				if (flightListAdapter.getCount() > 0 && flightListLoadDialog != null)
				{
					flightListLoadDialog.cancel();
					flightListLoadDialog = null;
				}

				if (flightListAdapter.getCount() > 0)
				{
					// The month is kept as written in date, starting at 1, so it matches the
					// QushiPrice fields set by the trend-price tap.
					int[] ds = new int[3];
					String[] dss = date.split("-");
					if (dss.length == 3)
					{
						try
						{
							ds[0] = Integer.parseInt(dss[0]);
							ds[1] = Integer.parseInt(dss[1]);
							ds[2] = Integer.parseInt(dss[2]);
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
					QushiPrice qp = new QushiPrice();
					qp.year = ds[0];
					qp.month = ds[1];
					qp.day = ds[2];

					// The trend list is chosen by Tools.IS_BACK_FLIGHT, not by isBackPrice().
					// indexOf finds the date's entry through QushiPrice.equals.
					boolean backPrice = Tools.IS_BACK_FLIGHT;
					ArrayList<QushiPrice> list = backPrice ? Tools.LastBackQushiPriceResult : Tools.LastQushiPriceResult;
					int index = list.indexOf(qp);
					String lowestprice = String.valueOf(flightListAdapter.getLowestPrice());
					// A date that is missing is added with the lowest listed price. An existing
					// entry has its price overwritten. Either way, the strip is redrawn.
					if (index == -1)
					{
						qp.mPrice = lowestprice;
						list.add(qp);
						if (priceDateView != null)
						{
							priceDateView.updateQushiPrice(backPrice);
							priceDateView.updateSelector(date);
						}
					}
					if (index >= 0 && index < list.size())
					{
						QushiPrice item = list.get(index);
						item.mPrice = lowestprice;
						if (priceDateView != null)
						{
							priceDateView.updateQushiPrice(backPrice);
							priceDateView.updateSelector(date);
						}
					}
				}
				else
				{
					hideHeaderProgressBar();

					refreshButton.setVisibility(View.VISIBLE);
					if (flightListAdapter.getCount() <= 0)
					{
						dlg = new AlertDialog.Builder(this).create();
						dlg.setMessage("没有搜索到符合您的搜索条件的航班");
						dlg.setButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
						dlg.show();
					}

					if (flightListLoadDialog != null)
					{
						flightListLoadDialog.cancel();
						flightListLoadDialog = null;
					}
				}
			}
			else
			{
				refreshButton.setVisibility(View.VISIBLE);
			}

			// If another list query is still running, the spinner stays. Otherwise the "no
			// flights" alert and the failure event follow only for a "{}" result with no rows.
			boolean isQuerying = queryIsRunning("getflightwiththreecode");
			if (isQuerying)
			{
				showHeaderProgressBar();
			}
			else
			{
				hideHeaderProgressBar();

				if (flightListAdapter.getCount() <= 0 && "{}".equals(result))
				{
					dlg = new AlertDialog.Builder(this).create();
					dlg.setMessage("没有搜索到符合您的搜索条件的航班");
					dlg.setButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					dlg.show();

					if (Tools.UMENG)
					{
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("depart", depart);
						params.put("arrive", arrive);
						params.put("date", date);

						MobclickAgent.onEvent(this, "flight_view_fail", params);
					}
				}
				if (flightListLoadDialog != null)
				{
					flightListLoadDialog.cancel();
					flightListLoadDialog = null;
				}
			}
		}
		else if ("getOTA".equals(queryAction))
		{
			FlightOtaListResult folResult = new FlightOtaListResult(result);
			ArrayList<Ota> otas = folResult.getOtaList();
			// Agents are attached and expanded only when the api code is "10000" and the list is
			// not empty. Any other outcome shows the agent-failure alert.
			if ("10000".equals(folResult.getApiCode()) && otas.size() > 0)
			{
				if (longClickFlight != null)
				{
					longClickFlight.setOtas(otas);
					flightListAdapter.expandFlightOtas(longClickFlight, true);
				}
			}
			else
			{
				dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("无法加载机票代理商信息，请选择其它航班或重试");
				dlg.setButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				dlg.show();
			}

			if (flightOtaListLoadDialog != null)
			{
				flightOtaListLoadDialog.cancel();
				flightOtaListLoadDialog = null;
			}
		}
		else if ("getOTADetail".equals(queryAction))
		{
			FlightOtaDetailResult fodr = new FlightOtaDetailResult(result);
			// "10000" opens the detail screen. "10001" shows a price-change alert whose button
			// forces a fresh list query through checkDataValid(true). Any other code shows the
			// agent-failure alert.
			if ("10000".equals(fodr.getApiCode()))
			{
				if (checkFlight != null)
				{
					initCommitOrderInfo(depart, arrive, date, fodr.getOta());
				}
			}
			else if ("10001".equals(fodr.getApiCode()))
			{
				dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("机票价格变动频繁，我们需要为您重新搜索最新报价");
				dlg.setButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						checkDataValid(true);
					}
				});
				dlg.show();
			}
			else
			{
				dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("无法加载机票代理商信息，请选择其它代理商或重试");
				dlg.setButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				dlg.show();
			}

			if (flightOtaDetailLoadDialog != null)
			{
				flightOtaDetailLoadDialog.cancel();
				flightOtaDetailLoadDialog = null;
			}
		}
	}
}
