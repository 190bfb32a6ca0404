/*
 * Shows the details of one train passed in by the launching Intent: its title, stations, times,
 * the seats on sale for a chosen date, a timetable overlay opened on demand, and a jump to the
 * order screen for a booked seat. onCreate wires views and listeners, then hands the train, a date
 * listener and the start date to a HuocheDetailActModel. The model drives the screen back through
 * onUpdateViewsWithActModel and onDateChanged, while onQueryStart and onQueryCompleled show and
 * hide the loading view. The buySeat and timetable fields carry state between clicks.
 */
package com.quavitia.huoche;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResult;
import com.quavitia.huoche.adapter.HuocheDetailSeatAdapter;
import com.quavitia.huoche.adapter.HuocheDetailTimetableAdapter;
import com.quavitia.huoche.view.HuocheLoadView;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.huoche.HuocheDetailActModel;
import com.quavitia.model.huoche.bean.Huoche;
import com.quavitia.model.huoche.bean.HuocheSeat;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Is its own click listener for every button, receives date changes from the model, and receives
 * booking clicks from the seat adapter.
 */
public class HuocheDetailActivity extends KxUMActivity implements View.OnClickListener, HuocheDetailActModel.OnCheckDateListener, HuocheDetailSeatAdapter.OnBookingClickListener {

	/**
	 * Required extra holding a Parcelable Huoche, which onCreate reads with no null check;
	 * Params_InitDate is an optional long of epoch millis that defaults to the current time.
	 */
	public static final String Params_Huoche = "HuocheDetailActivity.Params_Huoche";
	public static final String Params_InitDate = "HuocheDetailActivity.Params_InitDate";

	public static final String TARGET_GANHUOCHE = "&target=ganhuoche&pagetype=m.android";
	public static final String BUYURL = "http://m.trainshop.example/train-buy.html";
	public static final String TARGET_TIEYOU = "&target=tieyou&pagetype=m.android";

	private Huoche huoche;

	private ListView seatList;
	private HuocheDetailSeatAdapter huocheDetailSeatAdapter;
	private RelativeLayout buyRoot;
	private FrameLayout timetableRoot;
	private ListView timetableList;
	private HuocheDetailTimetableAdapter huocheDetailTimetableAdapter;
	/**
	 * Seat picked for purchase; onBooking sets it, and every path that opens the order screen or
	 * closes the buy panel resets it to null.
	 */
	private HuocheSeat buySeat;

	/**
	 * Inflated timetable overlay; null means the overlay is closed. It stops a second inflation
	 * and tells onUpdateViewsWithActModel whether to refresh the timetable list.
	 */
	private RelativeLayout timetable;

	@Override
	public void onUpdateViewsWithActModel(KxActModel actModel) {
		super.onUpdateViewsWithActModel(actModel);

		HuocheDetailActModel dmodel = (HuocheDetailActModel) actModel;

		Button date = (Button) findViewById(R.id.date);
		date.setText(dmodel.getCheckInTimeString());

		// The adapter is only assigned in onCreate, so an update that arrives earlier is skipped.
		if (huocheDetailSeatAdapter != null) {
			huocheDetailSeatAdapter.updateSeats(dmodel.getHuocheSeats());
		}

		if (timetable != null) {
			if (huocheDetailTimetableAdapter != null) {

				if (timetableList != null) {
					huocheDetailTimetableAdapter.notifyDataSetChanged();
					timetableList.setSelection(dmodel.getFirstPos());
				}

			}
		}
		// Checked on every update, so each refresh while offline shows the "page failed to load,
		// check the network" toast again.
		if (!networkState(this)) {
			Toast.makeText(HuocheDetailActivity.this, "页面加载失败,请检查网络!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected KxActModel onCreateActModel() {
		return new HuocheDetailActModel(app);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up and wired before super.onCreate, and the act model is fetched only
		// after it returns.
		setContentView(R.layout.activity_huoche_detail);

		// Adds this screen to the list kept by Tools; a null list just skips the step.
		List<Activity> lac = Tools.getListActivity();
		if (lac != null) {
			lac.add(this);
		}

		((Button) findViewById(R.id.back)).setOnClickListener(this);
		((Button) findViewById(R.id.timetable)).setOnClickListener(this);
		((Button) findViewById(R.id.left_date)).setOnClickListener(this);
		((Button) findViewById(R.id.right_date)).setOnClickListener(this);
		findViewById(R.id.book_hotel).setOnClickListener(this);

		// A missing extra, or a train with an empty name, throws on the next lines.
		huoche = getIntent().getParcelableExtra(Params_Huoche);
		String titleStr = huoche.getName().toUpperCase();
		// Example: name "g1234" is upper-cased to "G1234" and becomes "G1234高铁"; a leading D
		// appends "动车"; any other letter leaves the title unchanged.
		if (titleStr.charAt(0) == 'G') {
			titleStr += "高铁";
		} else if (titleStr.charAt(0) == 'D') {
			titleStr += "动车";
		}
		((TextView) findViewById(R.id.title)).setText(titleStr);

		seatList = (ListView) findViewById(R.id.result_list);
		huocheDetailSeatAdapter = new HuocheDetailSeatAdapter(this);
		// Booking taps in a seat row come back to onBooking.
		huocheDetailSeatAdapter.setOnBookingClickListener(this);
		seatList.setAdapter(huocheDetailSeatAdapter);

		buyRoot = (RelativeLayout) findViewById(R.id.buy_root);
		((Button) findViewById(R.id.buy_bg)).setOnClickListener(this);
		((Button) findViewById(R.id.buy_ganhuoche)).setOnClickListener(this);
		((Button) findViewById(R.id.buy_tieyou)).setOnClickListener(this);
		((Button) findViewById(R.id.cancel)).setOnClickListener(this);

		timetableRoot = (FrameLayout) findViewById(R.id.timetable_root);

		super.onCreate(savedInstanceState);

		HuocheDetailActModel model = (HuocheDetailActModel) getActModel();
		model.setHuoche(huoche);
		model.setOnCheckDateListener(this);
		// The listener is set before checkLeftDate, so any onDateChanged call that the check makes
		// reaches this activity.
		model.setCheckInCalendar(getIntent().getLongExtra(Params_InitDate, System.currentTimeMillis()));
		model.checkLeftDate();

		((TextView) findViewById(R.id.time)).setText(Html.fromHtml(huoche.getNamedesc() + "<br />" + huoche.getUsetime()));
		((TextView) findViewById(R.id.depart)).setText(huoche.getDepart());
		((TextView) findViewById(R.id.arrive)).setText(huoche.getArrive());
		((TextView) findViewById(R.id.depart_time)).setText(huoche.getDeparttime());
		((TextView) findViewById(R.id.arrive_time)).setText(huoche.getArrivetime());
		updateDepartArrivePoints();

		//友盟统计
		MobclickAgent.onEvent(HuocheDetailActivity.this, "traindetails_enter");
		//Flurry统计
		FlurryAgent.onEvent("traindetails_enter");
		//Google统计
		EasyTracker et = EasyTracker.getInstance(this);
		if (et != null)
			et.send(MapBuilder.createEvent("traindetails", "traindetails_enter", "", null).build());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected View onCreateLoadDialog() {
		// The close button cancels the timetable request, hides the dialog and finishes the whole
		// screen, not only the dialog.
		HuocheLoadView lv = new HuocheLoadView(this, "正在加载中");
		lv.setCloseClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HuocheDetailActModel model = (HuocheDetailActModel) getActModel();
				model.cancelHttpHuocheTimetable();
				hideLoadDialog();
				finish();
			}
		});
		return lv;
	}

	@Override
	public void onQueryStart(String logtag) {
		super.onQueryStart(logtag);
		showLoadDialog();
	}

	@Override
	public void onQueryCompleled(QueryResult result) {
		super.onQueryCompleled(result);
		hideLoadDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The cancel button and the dim backdrop both close the buy panel and drop the picked
			// seat.
			case R.id.cancel:
			case R.id.buy_bg:
				buyRoot.setVisibility(View.GONE);
				buySeat = null;
				break;

			case R.id.back:
				finish();
				break;
			case R.id.timetable:
				// Only the first tap builds the overlay; more taps while it is open do nothing.
				// The adapter shares the model, so the data fetched by httpHuocheTimetable reaches
				// the list through onUpdateViewsWithActModel.
				if (timetable == null) {
					HuocheDetailActModel model = (HuocheDetailActModel) getActModel();

					// Inflated with no parent, then attached to timetableRoot by hand.
					timetable = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_huoche_detail_timetable, null);
					timetableRoot.addView(timetable);
					((Button) timetable.findViewById(R.id.timetable_bg)).setOnClickListener(this);
					timetableList = (ListView) timetable.findViewById(R.id.timetable_list);
					huocheDetailTimetableAdapter = new HuocheDetailTimetableAdapter(HuocheDetailActivity.this, model);
					timetableList.setAdapter(huocheDetailTimetableAdapter);
					model.httpHuocheTimetable();
					//友盟统计
					MobclickAgent.onEvent(HuocheDetailActivity.this, "traindetail-timetab");
					//Flurry统计
					FlurryAgent.onEvent("traindetails_timetab");
					//Google统计
					EasyTracker et = EasyTracker.getInstance(this);
					if (et != null)
						et.send(MapBuilder.createEvent("traindetails", "traindetails_timetab", "", null).build());
				}
				break;
			// Braces give each case its own scope for model, since all switch cases share one
			// block. The model moves the date, then seats are fetched again for the new date.
			case R.id.left_date: {
				HuocheDetailActModel model = (HuocheDetailActModel) getActModel();
				model.leftDate();
				model.httpHuocheYupiao();
			}
				break;
			case R.id.right_date: {
				HuocheDetailActModel model = (HuocheDetailActModel) getActModel();
				model.rightDate();
				model.httpHuocheYupiao();
			}
				break;
			// Clearing timetable means the next timetable tap rebuilds the overlay and fetches the
			// data again.
			case R.id.timetable_bg:
				timetableRoot.removeAllViews();
				timetable = null;
				break;
			case R.id.book_hotel: {
				// ACTION_CALL dials right away, with no dialer screen, and Android needs the
				// CALL_PHONE permission for it.
				Intent mint = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + "5550100"));
				startActivity(mint);

				//友盟统计
				MobclickAgent.onEvent(HuocheDetailActivity.this, "traindetails_ad_hotel");
				//Flurry统计
				FlurryAgent.onEvent("traindetails_ad_hotel");
				//Google统计
				EasyTracker et = EasyTracker.getInstance(this);
				if (et != null)
					et.send(MapBuilder.createEvent("traindetails", "traindetails_ad_hotel", "", null).build());
				break;
			}
			// Does the same work as gofillOrder: opens the order screen only if a seat is picked,
			// and always closes the panel and logs the event.
			case R.id.buy_ganhuoche: {
				if (buySeat != null) {
					HuocheDetailActModel model = (HuocheDetailActModel) getActModel();
					long time = model.getDepartCalendar().getTimeInMillis();
					Intent intent = new Intent(this, HuocheOrderTicketActivity.class);
					intent.putExtra("HuocheOrderTicketActivity.huocheseat", buySeat);
					intent.putExtra("HuocheOrderTicketActivity.huoche", huoche);
					intent.putExtra("HuocheOrderTicketActivity.huochetime", time);
					startActivity(intent);
				}
				buyRoot.setVisibility(View.GONE);
				buySeat = null;

				//友盟统计
				MobclickAgent.onEvent(HuocheDetailActivity.this, "traindetails_ganhuoche_button");
				//Flurry统计
				FlurryAgent.onEvent("traindetails_ganhuoche_button");
				//Google统计
				EasyTracker et = EasyTracker.getInstance(this);
				if (et != null)
					et.send(MapBuilder.createEvent("traindetails", "traindetails_ganhuoche_button", "", null).build());
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Sends the seat, the train and the departure time in millis from the model's depart calendar
	 * to HuocheOrderTicketActivity, under keys that screen reads. With no seat it only hides the
	 * panel and logs the event.
	 */
	private void gofillOrder() {
		if (buySeat != null) {
			HuocheDetailActModel model = (HuocheDetailActModel) getActModel();
			long time = model.getDepartCalendar().getTimeInMillis();
			Intent intent = new Intent(this, HuocheOrderTicketActivity.class);
			intent.putExtra("HuocheOrderTicketActivity.huocheseat", buySeat);
			intent.putExtra("HuocheOrderTicketActivity.huoche", huoche);
			intent.putExtra("HuocheOrderTicketActivity.huochetime", time);
			startActivity(intent);
		}
		buyRoot.setVisibility(View.GONE);
		buySeat = null;

		//友盟统计
		MobclickAgent.onEvent(HuocheDetailActivity.this, "traindetails_ganhuoche_button");
		//Flurry统计
		FlurryAgent.onEvent("traindetails_ganhuoche_button");
		//Google统计
		EasyTracker et = EasyTracker.getInstance(this);
		if (et != null)
			et.send(MapBuilder.createEvent("traindetails", "traindetails_ganhuoche_button", "", null).build());
	}

	/**
	 * Sets the horizontal padding of the line background and of the stop points from the train's
	 * from/to stop values. p and ap are both 35dp. Example: fromstop 2 and tostop 3 give the
	 * background left 0 and right 35dp, and the points left 70dp and right 35dp. Pairs not listed
	 * keep the layout's padding.
	 */
	private void updateDepartArrivePoints() {
		if (huoche != null) {
			RelativeLayout bg = (RelativeLayout) findViewById(R.id.line_point_bg);
			RelativeLayout ps = (RelativeLayout) findViewById(R.id.line_points);

			int ap = com.quavitia.util.Tools.dp2px(this, 35.0F);
			if (huoche.getFromstop() == 1) {
				if (huoche.getTostop() == 3) {
					int p = com.quavitia.util.Tools.dp2px(this, 35.0F);
					bg.setPadding(p, 0, p, 0);
					ps.setPadding(p, 0, p, 0);
				} else if (huoche.getTostop() == 2) {
					int p = com.quavitia.util.Tools.dp2px(this, 35.0F);
					bg.setPadding(p, 0, p - ap, 0);
					ps.setPadding(p, 0, p + ap, 0);
				}
			} else if (huoche.getFromstop() == 2) {
				if (huoche.getTostop() == 3) {
					int p = com.quavitia.util.Tools.dp2px(this, 35.0F);
					bg.setPadding(p - ap, 0, p, 0);
					ps.setPadding(p + ap, 0, p, 0);
				} else if (huoche.getTostop() == 2) {
					int p = com.quavitia.util.Tools.dp2px(this, 35.0F);
					bg.setPadding(p - ap, 0, p - ap, 0);
					ps.setPadding(p + ap, 0, p + ap, 0);
				}
			}
		}
	}

	/**
	 * 判断网络连接是否正常
	 */
	public static boolean networkState(Context c) {
		// A null context, or no active network, gives false; otherwise the active network's
		// isAvailable decides.
		if (c != null) {
			//获取连接管理器
			ConnectivityManager mConnectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			//获取当前网络状态
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			//判断是否有网络
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * INVISIBLE rather than GONE keeps the space of the hidden earlier-date button, so the row
	 * does not shift.
	 */
	@Override
	public void onDateChanged(boolean canNextLeft) {
		((Button) findViewById(R.id.left_date)).setVisibility(canNextLeft ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onBooking(HuocheSeat seat) {
		//友盟统计
		MobclickAgent.onEvent(HuocheDetailActivity.this, "traindetails_subscribe_button");
		//Flurry统计
		FlurryAgent.onEvent("traindetails_subscribe_button");
		//Google统计
		EasyTracker et = EasyTracker.getInstance(this);
		if (et != null)
			et.send(MapBuilder.createEvent("traindetails", "traindetails-subscribe-button", "", null).build());

		// The picked seat goes straight to gofillOrder, which opens the order screen and then
		// clears it.
		buySeat = seat;

		gofillOrder();
	}

}
