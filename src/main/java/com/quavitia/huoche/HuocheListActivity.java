/*
 * Shows the trains found between two cities for one departure date, with a discounted-flight
 * header, sort buttons, a filter panel and booking buttons. A HuocheListActModel holds the date,
 * cities, sort order, filters and results. The activity asks it for HTTP requests, and the model
 * reports back through onUpdateViewsWithActModel, onHttpHuocheListFinish, onDateChanged and the
 * query start and complete hooks. Booking a seat packs the chosen train, seat and departure time
 * into an Intent for HuocheOrderTicketActivity. Most user actions are also reported to three
 * analytics services.
 */
package com.quavitia.huoche;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResult;
import com.quavitia.core.view.KxPriceView;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.huoche.adapter.HuocheListAdapter;
import com.quavitia.huoche.view.HuocheListFilterView;
import com.quavitia.huoche.view.HuocheLoadView;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.huoche.HuocheListActModel;
import com.quavitia.model.huoche.bean.Huoche;
import com.quavitia.model.huoche.bean.HuocheDisPlane;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the date arrows, sort buttons and filter controls,
 * and as the model's date and HTTP listener, so those events all come back to methods of this
 * class.
 */
public class HuocheListActivity extends KxUMActivity implements View.OnClickListener, HuocheListActModel.OnCheckDateListener, HuocheListActModel.OnHttpChangedListener {
	private KxTitleView titleView;
	
	private Button dateShow;
	private ListView resultList;
	
	private Bitmap orderIcon;
	private Bitmap orderSelectedIcon;
	private Bitmap filterIcon;
	private Bitmap filterSelectedIcon;
	
	private Button orderDepartTime;
	private Button orderArriveTime;
	private Button orderTime;
	private Button filter;
	private FrameLayout filterRoot;
	/**
	 * Non-null exactly while the filter panel sits inside filterRoot, because only the filter
	 * button adds it and every path that removes it also nulls it. The sort-button highlighting
	 * and the back key both test this.
	 */
	private HuocheListFilterView filterContent;
	
	private View.OnClickListener titleLeftClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private HuocheListAdapter huocheListAdapter;
	/**
	 * Handles a booking button inside an expanded train row, opening the order screen for one seat
	 * of one train.
	 */
	private View.OnClickListener onBookingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == null || huocheListAdapter == null) {
				return;
			}
			// tag format: "<train position>_<seat position>"
			String tagString = (String)v.getTag();
			// A tag such as "3_1" splits into train 3 and seat 1; a tag without exactly one
			// underscore is ignored.
			String[] tags = tagString.split("_");
			int pos = 0;
			int seatPos = 0;
			if(tags.length == 2) {
				// If parsing throws, any value not yet parsed stays at its initial 0.
				try {
					pos = Integer.parseInt(tags[0]);
					seatPos = Integer.parseInt(tags[1]);
				} catch (Exception e) {
				}
				// Both indexes are bounds-checked against the adapter's items and the train's seat
				// list before anything is read, so a stale tag from a recycled row cannot index
				// out of range.
				if(pos >=0 && pos < huocheListAdapter.getItmes().size()) {
					Huoche h = huocheListAdapter.getItem(pos);
					if(h != null && h.getSeats() != null) {
							if(seatPos < h.getSeats().size() && seatPos >= 0) {
								HuocheListActModel lmodel = (HuocheListActModel)getActModel();
								Huoche huoche = h;
								if(huoche != null && huoche.getSeats() != null) {
									// The departure time comes from the model's current date, not
									// from the train, so it reflects whatever day the arrows last
									// selected.
									long departTime = lmodel.getDepartCalendar().getTimeInMillis();
									Intent intent = new Intent(HuocheListActivity.this, HuocheOrderTicketActivity.class);
									intent.putExtra("HuocheOrderTicketActivity.huocheseat", (Parcelable)huoche.getSeats().get(seatPos));
									intent.putExtra("HuocheOrderTicketActivity.huoche", huoche);
									intent.putExtra("HuocheOrderTicketActivity.huochetime", departTime);
									startActivity(intent);
									MobclickAgent.onEvent(HuocheListActivity.this, "searchlist_subscribe_button");
									FlurryAgent.onEvent("searchlist_subscribe_button");
									EasyTracker ga = EasyTracker.getInstance(HuocheListActivity.this);
									if(ga != null) {
										ga.send(MapBuilder.createEvent("searchlist", "searchlist_subscribe_button", "", null).build());
									}
								}
							}
					}
				}
			}
		}
	};
	
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == null) {
				return;
			}
			// Row views carry their adapter position as an Integer tag, not the ListView position.
			final int position = (Integer)v.getTag();
			MobclickAgent.onEvent(HuocheListActivity.this, "searchlist_click_train");
			FlurryAgent.onEvent("searchlist_click_train");
			EasyTracker ga = EasyTracker.getInstance(HuocheListActivity.this);
			if(ga != null) {
				ga.send(MapBuilder.createEvent("searchlist", "searchlist_click_train", "", null).build());
			}
			// setShowBookingPosition returning true triggers a second "_on" event on top of the
			// plain click event.
			if(huocheListAdapter.setShowBookingPosition(position)) {
				MobclickAgent.onEvent(HuocheListActivity.this, "searchlist_click_train_on");
				FlurryAgent.onEvent("searchlist_click_train_on");
				if(ga != null) {
					ga.send(MapBuilder.createEvent("searchlist", "searchlist_click_train_on", "", null).build());
				}
			}
			
			// The ListView has one header in front of the train rows, so adapter position p is
			// list position p + 1. For example, clicking train 2 selects list row 3 so the
			// expanded row scrolls into view.
			if(0 <= position && position < huocheListAdapter.getCount() && resultList.getHeaderViewsCount() == 1) {
				resultList.setSelection(position + 1);
			}
		}
	};
	
	private View resultListHeader;
	private RelativeLayout resultListHeaderRoot;
	
	/**
	 * Train rows handle their own clicks, so only the header and footer get past the range check
	 * here.
	 */
	private AdapterView.OnItemClickListener resultOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// position 0 is the discount plane header
			int realPos = position - 1;
			// With 5 trains, the header at position 0 gives realPos -1 and the footer at position
			// 6 gives realPos 5; both fall outside 0..4 and continue.
			if(realPos >= 0 && realPos < huocheListAdapter.getCount()) {
				return;
			}
			
			// The web page opens only when a discounted flight is loaded, but the recommend event
			// is sent either way.
			HuocheDisPlane disPlane = ((HuocheListActModel)getActModel()).getDisPlane();
			if(disPlane != null) {
				Intent intent = new Intent(HuocheListActivity.this, HuocheWebViewActivity.class);
				intent.putExtra("SHOW_TITLE", false);
				intent.putExtra("title", "搜索机票");
				intent.putExtra("load_url", "http://m.travelsite.example/plane.html?fromid=huocheapp");
				startActivity(intent);
			}
			
			MobclickAgent.onEvent(HuocheListActivity.this, "searchlist_flights_recommend");
			FlurryAgent.onEvent("searchlist_flights_recommend");
			EasyTracker ga = EasyTracker.getInstance(HuocheListActivity.this);
			if(ga != null) {
				ga.send(MapBuilder.createEvent("searchlist", "searchlist_flights_recommend", "", null).build());
			}
		}
	};
	
	@Override
	protected KxActModel onCreateActModel() {
		return new HuocheListActModel(app);
	}
	
	@Override
	public void onUpdateViewsWithActModel(KxActModel actModel) {
		super.onUpdateViewsWithActModel(actModel);
		updateDisPlaneViews();
		HuocheListActModel lmodel = (HuocheListActModel)actModel;
		// getDate returns "" for a null calendar, so the label is simply blanked rather than
		// failing.
		dateShow.setText(getDate(lmodel.getDepartCalendar()));
		if(huocheListAdapter != null) {
			huocheListAdapter.setItems(lmodel.getHuoches());
		}
		udpateSortFilterButtons();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up and listeners attached before super.onCreate; the model is first
		// read only after it.
		setContentView(R.layout.activity_huoche_list);
		// Adds this activity to the shared list from Tools when that list exists.
		List<Activity> list= Tools.getListActivity();
		if (list!=null) {
			list.add(this);
		}
		
		titleView = (KxTitleView)findViewById(R.id.title_view);
		titleView.setBackgroundColor(0xff2aa274);
		titleView.setBottomLineColor(0xff2aa274);
		titleView.setTitleTextColor(0xffffffff);
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_huoche_back_menu);
		titleView.setLeftButtonOnClickListener(titleLeftClickListener);
		
		dateShow = (Button)findViewById(R.id.date);
		
		Button leftDate = (Button)findViewById(R.id.left_date);
		leftDate.setOnClickListener(this);
		Button rightDate = (Button)findViewById(R.id.right_date);
		rightDate.setOnClickListener(this);
		
		resultList = (ListView)findViewById(R.id.result_list);
		// A blank 48dp footer pads the end of the list.
		ImageView footer = new ImageView(this);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.quavitia.util.Tools.dp2px(this, 48));
		
		footer.setLayoutParams(lp);
		resultList.addFooterView(footer);
		
		resultList.setOnItemClickListener(resultOnItemClickListener);
		
		// icons are scaled to 2/3 and padded at the bottom so they line up with the button text
		int alineHeight = com.quavitia.util.Tools.dp2px(this, 3);
		// Each icon is scaled to two thirds, using integer division, then drawn at the top of a
		// bitmap alineHeight pixels taller. For example, a 30x30 icon becomes 20x20 inside a 20 by
		// (20 + 3dp) transparent canvas.
		Canvas canvas;
		orderIcon = BitmapFactory.decodeResource(getResources(), R.drawable.huoche_order_icon);
		orderIcon = Bitmap.createScaledBitmap(orderIcon, orderIcon.getWidth() * 2 /3, orderIcon.getHeight() * 2 / 3, true);
		Bitmap ltmp = Bitmap.createBitmap(orderIcon.getWidth(), orderIcon.getHeight() + alineHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(ltmp);
		canvas.drawBitmap(orderIcon, 0, 0, null);
		orderIcon = ltmp;
		
		orderSelectedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.huoche_order_selected_icon);
		orderSelectedIcon = Bitmap.createScaledBitmap(orderSelectedIcon, orderSelectedIcon.getWidth() * 2 /3, orderSelectedIcon.getHeight() * 2 / 3, true);
		Bitmap stmp = Bitmap.createBitmap(orderSelectedIcon.getWidth(), orderSelectedIcon.getHeight() + alineHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(stmp);
		canvas.drawBitmap(orderSelectedIcon, 0, 0, null);
		orderSelectedIcon = stmp;
		
		filterIcon = BitmapFactory.decodeResource(getResources(), R.drawable.huoche_filter_icon);
		filterIcon = Bitmap.createScaledBitmap(filterIcon, filterIcon.getWidth() * 2 /3, filterIcon.getHeight() * 2 / 3, true);
		Bitmap ftmp = Bitmap.createBitmap(filterIcon.getWidth(), filterIcon.getHeight() + alineHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(ftmp);
		canvas.drawBitmap(filterIcon, 0, 0, null);
		filterIcon = ftmp;

		filterSelectedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.huoche_filter_selected_icon);
		filterSelectedIcon = Bitmap.createScaledBitmap(filterSelectedIcon, filterSelectedIcon.getWidth() * 2 /3, filterSelectedIcon.getHeight() * 2 / 3, true);
		Bitmap fstmp = Bitmap.createBitmap(filterSelectedIcon.getWidth(), filterSelectedIcon.getHeight() + alineHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(fstmp);
		canvas.drawBitmap(filterSelectedIcon, 0, 0, null);
		filterSelectedIcon = fstmp;
		
		orderDepartTime = (Button)findViewById(R.id.order_departtime);
		orderArriveTime = (Button)findViewById(R.id.order_arrivetime);
		orderTime = (Button)findViewById(R.id.order_time);
		filter = (Button)findViewById(R.id.filter);
		
		orderDepartTime.setOnClickListener(this);
		orderArriveTime.setOnClickListener(this);
		orderTime.setOnClickListener(this);
		filter.setOnClickListener(this);

		filterRoot = (FrameLayout)findViewById(R.id.filter_root);
		
		// Everything below reads getActModel, so it stays after the super call.
		super.onCreate(savedInstanceState);
		
		HuocheListActModel lmodel = (HuocheListActModel)getActModel();
		lmodel.setOnCheckDateListener(this);
		lmodel.setOnHttpChangedListener(this);
		// Lets the model report through onDateChanged whether an earlier date is allowed, which
		// shows or hides the left arrow.
		lmodel.checkLeftDate();
		
		// The header is added even while hidden, so it always occupies list position 0 and the
		// offsets used by the click listeners stay valid.
		resultListHeader = LayoutInflater.from(this).inflate(R.layout.view_huoche_list_dis_plane, null);
		resultListHeaderRoot = (RelativeLayout)resultListHeader.findViewById(R.id.root);
		resultListHeaderRoot.setVisibility(View.GONE);
		resultList.addHeaderView(resultListHeader);
		
		
		// The adapter is built after the header is added.
		huocheListAdapter = new HuocheListAdapter(this, lmodel);
		huocheListAdapter.setOnBookingCliskListener(onBookingClickListener);
		huocheListAdapter.setOnItemClickListener(onItemClickListener);
		resultList.setAdapter(huocheListAdapter);
		
		titleView.setTitle(lmodel.getDepartCity() + " - " + lmodel.getArriveCity());
		
		// Loads the unsorted list and the flight recommendation; the button refresh after it draws
		// the sort and filter buttons with the model's current order.
		lmodel.httpHuocheListOrderNone();
		lmodel.httpHuocheTjPlane();
		udpateSortFilterButtons();
		
		MobclickAgent.onEvent(this, "searchlist_enter");
		FlurryAgent.onEvent("searchlist_enter");
		EasyTracker ga = EasyTracker.getInstance(this);
		if(ga != null) {
			ga.send(MapBuilder.createEvent("searchlist", "searchlist_enter", "", null).build());
			ga.set("&cd","searchlist");
			ga.send(MapBuilder.createAppView().build());
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private CharSequence getDate(Calendar c) {
		// A null calendar yields an empty label.
		if(c == null) {
			return "";
		}
		// The month and day come without padding, followed by a Chinese weekday. For example, a
		// Tuesday on the fifth of March gives "3月5日 周二".
		SimpleDateFormat df = new SimpleDateFormat("M月d日");
		String cDate = df.format(c.getTime());
		
		String weekDay = "";
		switch(c.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY : {
			weekDay = "周日";
			break;
		}
		case Calendar.MONDAY : {
			weekDay = "周一";
			break;
		}
		case Calendar.TUESDAY : {
			weekDay = "周二";
			break;
		}
		case Calendar.WEDNESDAY : {
			weekDay = "周三";
			break;
		}
		case Calendar.THURSDAY : {
			weekDay = "周四";
			break;
		}
		case Calendar.FRIDAY : {
			weekDay = "周五";
			break;
		}
		case Calendar.SATURDAY : {
			weekDay = "周六";
			break;
		}
		}
		
		return cDate + " " + weekDay;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// While the filter panel is open, back closes it without applying the filter and keeps the
		// activity on screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && filterContent != null) {
			hideFilterView();
			udpateSortFilterButtons();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected View onCreateLoadDialog() {
		HuocheLoadView lv = new HuocheLoadView(this, "正在加载中");
		// Closing the loading view cancels the list request and leaves the screen entirely.
		lv.setCloseClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HuocheListActModel quavitiaModel = (HuocheListActModel)getActModel();
				quavitiaModel.cancelHttpHuocheList();
				hideLoadDialog();
				HuocheListActivity.this.finish();
			}
		});
		return lv;
	}
	
	@Override
	public void onQueryStart(String queryKey) {
		super.onQueryStart(queryKey);
		try {
			// Query keys are JSON strings whose "action" field names the request. Only the
			// train-list request hides the empty tip and shows the loading view; a key that fails
			// to parse is only logged.
			String action = (new JSONObject(queryKey)).optString("action");
			if("HuocheListActModel.HttpHuocheList_QueryAction".equals(action)) {
				// The tip is hidden through the handler rather than directly.
				getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						findViewById(R.id.null_tip).setVisibility(View.GONE);
					}
				});
				showLoadDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onQueryCompleled(QueryResult queryResult) {
		super.onQueryCompleled(queryResult);
		// Matches the action checked in onQueryStart, so the loading view opened for a list
		// request is closed when that request completes.
		if("HuocheListActModel.HttpHuocheList_QueryAction".equals(queryResult.getQuery().getAction())) {
			hideLoadDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.left_date : {
			HuocheListActModel lmodel = (HuocheListActModel)getActModel();
			// The model moves the date first, so the three requests that follow all use the new
			// day. Any loading view still showing is closed before the new list request opens its
			// own.
			lmodel.leftDate();
			hideLoadDialog();
			lmodel.httpHuocheListOrderNone();
			lmodel.httpHuocheTjPlane();
			lmodel.httpHuocheYupiao();
			break;
		}
		case R.id.right_date : {
			HuocheListActModel lmodel = (HuocheListActModel)getActModel();
			lmodel.rightDate();
			hideLoadDialog();
			lmodel.httpHuocheListOrderNone();
			lmodel.httpHuocheTjPlane();
			lmodel.httpHuocheYupiao();
			break;
		}
		case R.id.order_departtime : {
			HuocheListActModel lmodel = (HuocheListActModel)getActModel();
			// A new sort order triggers a fresh request, and any open filter panel is closed
			// without applying its choices.
			lmodel.httpHuocheListOrderDepartTime();
			hideFilterView();
			udpateSortFilterButtons();
			break;
		}
		case R.id.order_arrivetime : {
			HuocheListActModel lmodel = (HuocheListActModel)getActModel();
			lmodel.httpHuocheListOrderArriveTime();
			hideFilterView();
			udpateSortFilterButtons();
			MobclickAgent.onEvent(this, "Arrive_early");
			break;
		}
		case R.id.order_time : {
			HuocheListActModel lmodel = (HuocheListActModel)getActModel();
			lmodel.httpHuocheListOrderTime();
			hideFilterView();
			udpateSortFilterButtons();
			MobclickAgent.onEvent(this, "Short_time");
			break;
		}
		case R.id.filter : {
			// Clears the container on both open and close, so the panel is never added twice.
			filterRoot.removeAllViews();
			// The panel opens with the model's current type, departure and arrival selections. A
			// second press of the filter button closes it without saving.
			if(filterContent == null) {
				HuocheListActModel lmodel = (HuocheListActModel)getActModel();
				filterContent = new HuocheListFilterView(this);
				filterContent.setOKOnClickListener(this);
				filterContent.setCancelOnClickListener(this);
				filterContent.setSelectedTypes(lmodel.getFilterType());
				filterContent.setSelectedDeparts(lmodel.getFilterDeparttime());
				filterContent.setSelectedArrives(lmodel.getFilterArrivetime());
				filterContent.updateAllState();
				filterRoot.addView(filterContent);
			} else {
				// filterRoot was already emptied above, so nulling the field finishes closing the
				// panel.
				filterContent = null;
			}
			udpateSortFilterButtons();
			MobclickAgent.onEvent(this, "Filter");
			break;
		}
		// Both cancel paths close the panel and discard its selections.
		case R.id.filter_bg : 
		case R.id.filter_cancel : {
			hideFilterView();
			udpateSortFilterButtons();
			break;
		}
		case R.id.filter_ok : {
			HuocheListActModel lmodel = (HuocheListActModel)getActModel();
			// The selections must be read before hideFilterView nulls filterContent; this case
			// assumes the OK button is only reachable while the panel is open.
			lmodel.setFilterType(filterContent.getSelectedTypes());
			lmodel.setFilterDeparttime(filterContent.getSelectedDeparts());
			lmodel.setFilterArrivetime(filterContent.getSelectedArrives());
			hideFilterView();
			udpateSortFilterButtons();
			// The filtered list is requested with no sort order.
			lmodel.httpHuocheListOrderNone();
			break;
		}
		}
	}
	
	/**
	 * Keeps filterRoot and filterContent in step, so filterContent != null keeps meaning the panel
	 * is open.
	 */
	private void hideFilterView() {
		filterRoot.removeAllViews();
		filterContent = null;
	}

	@Override
	public void onDateChanged(boolean canNextLeft) {
		// INVISIBLE rather than GONE keeps the arrow's space, so the date label does not shift
		// when the earliest date is reached.
		findViewById(R.id.left_date).setVisibility(canNextLeft ? View.VISIBLE : View.INVISIBLE);
	}
	
	private void updateDisPlaneViews() {
		HuocheListActModel model = (HuocheListActModel)getActModel();
		HuocheDisPlane disPlane = model.getDisPlane();
		// Hiding the header root collapses its content, but the header stays registered in the
		// list.
		if(disPlane == null) {
			resultListHeaderRoot.setVisibility(View.GONE);
		} else {
			((TextView)resultListHeader.findViewById(R.id.da)).setText(String.format("%s - %s  特价机票", disPlane.getDepart(), disPlane.getArrive()));
			((TextView)resultListHeader.findViewById(R.id.date)).setText(String.format("%s    %s %s", disPlane.getDateString(), disPlane.getFn(), disPlane.getCo()));
			((TextView)resultListHeader.findViewById(R.id.dis)).setText(disPlane.getDis());
			
			KxPriceView disPriceView = (KxPriceView)resultListHeader.findViewById(R.id.price);
			disPriceView.setTextBold(false);
			disPriceView.setColor(0xffed6d50);
			disPriceView.setPriceSize(25);
			disPriceView.setPrice(disPlane.getPrice());
			
			resultListHeaderRoot.setVisibility(View.VISIBLE);
		}
	}
	
	private void udpateSortFilterButtons() {
		HuocheListActModel model = (HuocheListActModel)getActModel();
		// while the filter panel is open no sort button is highlighted
		String order = filterContent != null ? "" : model.getOrder() ;
		// An empty order, or an open filter panel, greys all three sort buttons. An order value
		// other than the four handled leaves their colors and texts unchanged.
		if("".equals(order)) {
			orderDepartTime.setTextColor(0xff818a93);
			orderArriveTime.setTextColor(0xff818a93);
			orderTime.setTextColor(0xff818a93);
			
			orderDepartTime.setText(getOrderButtonText(false, "最早出发"));
			orderArriveTime.setText(getOrderButtonText(false, "最早到达"));
			orderTime.setText(getOrderButtonText(false, "耗时最短"));
			
			MobclickAgent.onEvent(this, "searchlist_click_filter");
			FlurryAgent.onEvent("searchlist_click_filter");
			EasyTracker ga = EasyTracker.getInstance(this);
			if(ga != null) {
				ga.send(MapBuilder.createEvent("searchlist", "searchlist_click_filter", "", null).build());
			}
		} else if("departtime".equals(order)) {
			orderDepartTime.setTextColor(0xffffffff);
			orderArriveTime.setTextColor(0xff818a93);
			orderTime.setTextColor(0xff818a93);
			
			orderDepartTime.setText(getOrderButtonText(true, "最早出发"));
			orderArriveTime.setText(getOrderButtonText(false, "最早到达"));
			orderTime.setText(getOrderButtonText(false, "耗时最短"));
		} else if("arrivetime".equals(order)) {
			orderDepartTime.setTextColor(0xff818a93);
			orderArriveTime.setTextColor(0xffffffff);
			orderTime.setTextColor(0xff818a93);
			
			orderDepartTime.setText(getOrderButtonText(false, "最早出发"));
			orderArriveTime.setText(getOrderButtonText(true, "最早到达"));
			orderTime.setText(getOrderButtonText(false, "耗时最短"));
			
			MobclickAgent.onEvent(this, "searchlist_click_arriveearly");
		} else if("time".equals(order)) {
			orderDepartTime.setTextColor(0xff818a93);
			orderArriveTime.setTextColor(0xff818a93);
			orderTime.setTextColor(0xffffffff);
			
			orderDepartTime.setText(getOrderButtonText(false, "最早出发"));
			orderArriveTime.setText(getOrderButtonText(false, "最早到达"));
			orderTime.setText(getOrderButtonText(true, "耗时最短"));
			
			MobclickAgent.onEvent(this, "searchlist_click_shorttime");
			FlurryAgent.onEvent("searchlist_click_shorttime");
			EasyTracker ga = EasyTracker.getInstance(this);
			if(ga != null) {
				ga.send(MapBuilder.createEvent("searchlist", "searchlist_click_shorttime", "", null).build());
			}
		}
		
		// The filter button is highlighted exactly while the panel is open.
		updateFilterButtonText(filterContent != null ? true : false);
	}
	
	private CharSequence getOrderButtonText(boolean selected, final String txt) {
		final Bitmap icon = selected ? orderSelectedIcon : orderIcon;
		// The img tag's source is ignored; the getter always returns the current icon at its full
		// pixel size, placing it after the text.
		return Html.fromHtml(txt + " <img src='grade' />", new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable d = new BitmapDrawable(icon);
				d.setBounds(0, 0, icon.getWidth(), icon.getHeight());
				
				return d;
			}
		}, null);
	}
	
	private CharSequence getFilterButtonText(boolean selected, final String txt) {
		// Same construction as the sort buttons, but using the filter icons.
		final Bitmap icon = selected ? filterSelectedIcon : filterIcon;
		return Html.fromHtml(txt + " <img src='grade' />", new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable d = new BitmapDrawable(icon);
				d.setBounds(0, 0, icon.getWidth(), icon.getHeight());
				
				return d;
			}
		}, null);
	}
	
	private void updateFilterButtonText(boolean selected) {
		filter.setText(getFilterButtonText(selected, "条件筛选"));
		filter.setTextColor(selected ? 0xffffffff : 0xff818a93);
	}

	@Override
	public void onHttpHuocheListFinish() {
		// Runs through the handler. It always rewrites the empty-result message with the model's
		// cities and warns when no network is available.
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				HuocheListActModel model = (HuocheListActModel)getActModel();
				TextView textView = ((TextView)findViewById(R.id.null_tip_text));
				textView.setText(String.format("很抱歉，没有查找到%s—%s的相关车次，请重新查询.", model.getDepartCity(), model.getArriveCity()));
				if(!networkState(HuocheListActivity.this)) {
					Toast.makeText(HuocheListActivity.this, "页面加载失败,请检查网络!", Toast.LENGTH_SHORT).show();
				}
				// With rows, the empty tip is hidden and the sort tab bar shown; with none, the
				// reverse.
				findViewById(R.id.null_tip).setVisibility(huocheListAdapter != null && huocheListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				findViewById(R.id.tabbar_order).setVisibility(huocheListAdapter != null && huocheListAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
				// Only an empty result makes the tip clickable, to retry the search.
				if(huocheListAdapter == null || huocheListAdapter.getCount() <= 0) { 
					findViewById(R.id.null_tip).setOnClickListener(refreshListListener);
				}
			}
		});
	}
	
	private View.OnClickListener refreshListListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			HuocheListActModel model = (HuocheListActModel)getActModel();
			// Retries the same three requests as a date change, for the model's current date.
			hideLoadDialog();
			model.httpHuocheListOrderNone();
			model.httpHuocheTjPlane();
			model.httpHuocheYupiao();
		}
	};
	
	 /**
	    * 判断网络状态的方法.
	    * <p>
	    *     使用android.net.ConnectivityManager.getActiveNetworkInfo()获取
	    * 当前网络.返回的NetworkInfo对象中包下NetworkInfo.isAvailable()
	    * 方法判断当前网络是否可以使用.
	    * </p>
	    * @param context Context
	    * @return 当前网络状态.
	    */
	   public static boolean networkState( Context context){
	       // Returns false for a null context or when there is no active network; otherwise it
	       // reports whether the active network is available.
	       if( context != null){
	           ConnectivityManager mConnectivityManager = (ConnectivityManager)context.
	                   getSystemService( Context.CONNECTIVITY_SERVICE);
	           NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	           if( mNetworkInfo != null){
	               return mNetworkInfo.isAvailable();
	           }
	       }
	       return false;
	   }
}
