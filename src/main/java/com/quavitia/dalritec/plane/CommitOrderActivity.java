/*
 * Runs the flight booking form. It shows a flight summary, pickers for passengers, contact and
 * receiver, an insurance section, agency contact rows and a running total. onCreate fills the
 * views from a price-check result passed in the intent, offers to autofill from the last
 * successful order saved in SharedPreferences, and starts a fresh flight price check on the
 * server. A flight check that fails is retried up to five times. An accepted check refreshes the
 * views and copies flight data into the order. Submitting posts an order price check; on success
 * the order is saved locally, a confirmation SMS is requested and the detail screen opens. The
 * flags isCheckFlightPriceRunning and isCheckFlightPriceSuccess, and whether loadDialog is
 * showing, link the click handlers to the query callbacks.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Contacts;
import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.bean.Passenger;
import com.quavitia.dalritec.plane.bean.Receiver;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.CheckFlightPriceResult;
import com.quavitia.dalritec.plane.model.http.CheckOrderPriceResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.CommitOrderFlightOtaDetailView;
import com.quavitia.dalritec.plane.view.CommitOrderInsuranceView;
import com.quavitia.dalritec.plane.view.CommitOrderSelectContactsView;
import com.quavitia.dalritec.plane.view.CommitOrderSelectPassengerView;
import com.quavitia.dalritec.plane.view.CommitOrderSelectReceiverView;
import com.quavitia.dalritec.plane.view.ExitDialog;
import com.quavitia.dalritec.plane.view.FlightDetailView;
import com.quavitia.dalritec.plane.view.LoadDialog;
import com.quavitia.dalritec.plane.view.PriceView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitOrderActivity extends RootNextAnimActivity {
	/**
	 * Intent extra keys. The caller passes the query id and the raw price-check result text under
	 * these names, and onCreate reads both.
	 */
	public static final String QUERYID_RESULT = "queryid_result";
	public static final String CHECH_FLIGHT_PRICE_RESULT = "check_flight_price_result";

	/**
	 * Request codes passed to startInputActivityForResult. onActivityResult matches on them to
	 * tell a pick from a stored list apart from a newly added entry, for passengers, contacts and
	 * receivers.
	 */
	public static final int SELECT_RECEIVER_RESULT = 30864;
	public static final int ADD_RECEIVER_RESULT = 30865;
	public static final int SELECT_CONTACTS_RESULT = 30866;
	public static final int ADD_CONTACTS_RESULT = 30867;
	public static final int SELECT_PASSENGER_RESULT = 30868;
	public static final int ADD_PASSENGER_RESULT = 30869;

	private ScrollView content;
	private View autoFillOrderRoot;
	/**
	 * Measured height of the autofill panel, refreshed by the global layout listener in onCreate.
	 * getFlightDetailY and the scroll target in showOtaDetailClickListener read it, so it stays 0
	 * until the first layout pass.
	 */
	private int autoFillOrderRootHeight;

	private String queryid;
	/**
	 * Latest flight price data. It starts from the intent extra and is overwritten in place by
	 * each accepted server check in onQueryEnd.
	 */
	private CheckFlightPriceResult checkFlightPriceResult;
	/**
	 * Order being built. Passengers, contact, receiver and amounts are set as the user edits,
	 * setOrderDatas fills the flight fields, and checkOrderPrice posts it.
	 */
	private Order order;

	private TextView flightDepartArrive;
	private TextView flightDate;
	private PriceView flightPrice;
	private PriceView airportfeePrice;
	private PriceView fueltaxPrice;
	private TextView flightPriceChangeLabel;
	private PriceView orderAmount;

	private CommitOrderSelectPassengerView selectPassengerView;
	private CommitOrderSelectContactsView selectContactsView;
	private CommitOrderSelectReceiverView selectReceiverView;
	private CommitOrderInsuranceView insuranceView;
	private FlightDetailView flightDetailView;
	private CommitOrderFlightOtaDetailView flightOtaDetailView;
	private Button commitOrder;
	private TextView flightOta;
	private Button flightOtaPhone;
	private TextView flightOtaTime;
	private Button flightOtaEmerPhone;

	/**
	 * Non-null and showing while the user waits on a submit. onQueryEnd and checkReFlightPrice
	 * treat a showing dialog as the sign that a finished price check should continue into
	 * commitOrder or into a retry prompt.
	 */
	private LoadDialog loadDialog;

	/**
	 * Cap on flight price check attempts. onQueryStart increments checkFlightPriceCount, so with a
	 * cap of 5 the fifth failed attempt ends the retries.
	 */
	private final int MaxCheckFlightPriceCount = 5;
	private int checkFlightPriceCount = 0;
	/**
	 * Running is true from the onQueryStart of a flight check until it succeeds or the retries run
	 * out. Success is true only after an accepted result. commitOrderClickListener and the detail
	 * overlay read both flags.
	 */
	private boolean isCheckFlightPriceRunning = false;
	private boolean isCheckFlightPriceSuccess = false;

	@Override
	protected String getUserLogFlag() {
		return "C";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queryid = getIntent().getStringExtra(QUERYID_RESULT);
		// The raw JSON text from the caller is parsed here so the views can be filled before the
		// fresh check started by checkFlightPrice returns.
		checkFlightPriceResult = new CheckFlightPriceResult(getIntent().getStringExtra(CHECH_FLIGHT_PRICE_RESULT));
		setContentView(R.layout.plane_commit_order_activity);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		content = (ScrollView) findViewById(R.id.content);
		autoFillOrderRoot = findViewById(R.id.auto_fill);
		flightDate = (TextView) findViewById(R.id.flight_date);
		flightDepartArrive = (TextView) findViewById(R.id.flight_departarrive);
		flightPrice = (PriceView) findViewById(R.id.flight_price);
		flightPrice.setPriceSize(15);
		airportfeePrice = (PriceView) findViewById(R.id.flight_airportfee_price);
		airportfeePrice.setPriceSize(15);
		fueltaxPrice = (PriceView) findViewById(R.id.flight_fueltax_price);
		fueltaxPrice.setPriceSize(15);

		flightDepartArrive.setText(checkFlightPriceResult.getFlightDepartArrive());
		flightDate.setText(checkFlightPriceResult.getFlightDateString());
		flightPrice.setPrice(checkFlightPriceResult.getAdultPrice());
		airportfeePrice.setPrice(checkFlightPriceResult.getAdultAirportfeePrice());
		fueltaxPrice.setPrice(checkFlightPriceResult.getAdultFueltaxPrice());

		flightPriceChangeLabel = (TextView) findViewById(R.id.flight_price_change_label);
		// Hidden until a server check returns code 50001, which onQueryEnd treats as a price
		// change.
		flightPriceChangeLabel.setVisibility(View.GONE);

		flightDetailView = (FlightDetailView) findViewById(R.id.flight_detail);
		flightDetailView.setFlightDetail(checkFlightPriceResult);
		flightDetailView.setBackgroundResource(R.drawable.plane_list_selector);
		flightDetailView.setOnClickListener(showOtaDetailClickListener);

		flightOtaDetailView = (CommitOrderFlightOtaDetailView) findViewById(R.id.flight_ota_detail);
		// Placed with a Y computed before layout, when autoFillOrderRootHeight is still 0. The
		// layout listener below recomputes it once the panel has a height.
		flightOtaDetailView.setFlightDetail(getFlightDetailY(), checkFlightPriceResult);
		flightOtaDetailView.setCloseClickListener(flightOtaDetailCloseClickListener);
		flightOtaDetailView.setVisibility(View.INVISIBLE);

		selectPassengerView = (CommitOrderSelectPassengerView) findViewById(R.id.select_passenger);
		selectPassengerView.setAddPassengerClickListener(selectPassengerClickListener);
		selectPassengerView.setDeletePassengerClickListener(deletePassengerClickListener);

		selectContactsView = (CommitOrderSelectContactsView) findViewById(R.id.select_contacts);
		selectContactsView.setAddContactsClickListener(selectContactsClickListener);

		insuranceView = (CommitOrderInsuranceView) findViewById(R.id.select_insurance);
		insuranceView.setInsuranceDetail(checkFlightPriceResult);

		selectReceiverView = (CommitOrderSelectReceiverView) findViewById(R.id.select_receiver);
		selectReceiverView.setReceiverDetail(checkFlightPriceResult);
		selectReceiverView.setAddReceiverClickListener(selectReceiverClickListener);
		selectReceiverView.setDeleteReceiverClickListener(deleteReceiverClickListener);

		orderAmount = (PriceView) findViewById(R.id.order_amount);
		orderAmount.setColor(Color.WHITE);
		orderAmount.setPriceSize(20);
		commitOrder = (Button) findViewById(R.id.commit_order);
		commitOrder.setOnClickListener(commitOrderClickListener);

		flightOta = (TextView) findViewById(R.id.flight_ota);
		flightOtaPhone = (Button) findViewById(R.id.flight_ota_phone);
		flightOtaPhone.setOnClickListener(callOtaPhoneClickListener);
		flightOta.setText(checkFlightPriceResult.getOtaName());
		flightOtaPhone.setText(checkFlightPriceResult.getOtaTel());
		flightOtaTime = (TextView) findViewById(R.id.flight_ota_time);
		flightOtaTime.setText(checkFlightPriceResult.getOtaTime());
		flightOtaEmerPhone = (Button) findViewById(R.id.flight_ota_emer_phone);
		flightOtaEmerPhone.setOnClickListener(callOtaEmerPhoneClickListener);
		flightOtaEmerPhone.setText(checkFlightPriceResult.getOtaEmerTel());

		// The service hours row and the emergency phone row are dropped when the result has no
		// value for them.
		findViewById(R.id.flight_ota_time_root).setVisibility(Tools.isEmpty(checkFlightPriceResult.getOtaTime()) ? View.GONE : View.VISIBLE);
		findViewById(R.id.flight_ota_emer_phone_root).setVisibility(Tools.isEmpty(checkFlightPriceResult.getOtaEmerTel()) ? View.GONE : View.VISIBLE);

		// Runs on every layout pass of the tree, so the stored height and the overlay position
		// follow changes such as the autofill panel being hidden.
		autoFillOrderRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				autoFillOrderRootHeight = autoFillOrderRoot.getHeight();
				flightOtaDetailView.setFlightDetail(getFlightDetailY(), checkFlightPriceResult);
			}
		});

		// The order must exist before updateOrderPriceViews writes amounts into it. The price
		// check is started last, so its callbacks find every view already set up.
		order = new Order();
		checkShowFillOrderInfoView();
		updateOrderPriceViews();
		checkFlightPrice();

		if (Tools.UMENG)
			MobclickAgent.onEvent(this, "order_view");

		// When the system recreates the activity from saved state, it closes itself instead of
		// keeping a half-filled form. The setup above has still run by this point.
		if (null != savedInstanceState) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back(), which returns true on every path, so the key is
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return back();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs RESULT_OK and non-null data, so a cancelled picker leaves the form
		// unchanged. A list pick replaces the whole passenger set, while an add appends one
		// passenger; both reprice.
		if (requestCode == SELECT_PASSENGER_RESULT && resultCode == RESULT_OK && data != null) {
			ArrayList<Passenger> passengers = data.getParcelableArrayListExtra("passenger_params");
			selectPassengerView.updatePassengers(passengers);
			updateOrderPriceViews();
		} else if (requestCode == ADD_PASSENGER_RESULT && resultCode == RESULT_OK && data != null) {
			Passenger passenger = data.getParcelableExtra("passenger_params");
			selectPassengerView.addPassenger(passenger);
			updateOrderPriceViews();
		} else if (requestCode == SELECT_CONTACTS_RESULT && resultCode == RESULT_OK && data != null) {
			// Only the first contact in the returned list is used. An empty or missing list
			// changes nothing.
			ArrayList<Contacts> contactses = data.getParcelableArrayListExtra("contacts_params");
			if (null != contactses && contactses.size() > 0) {
				Contacts contacts = contactses.get(0);
				selectContactsView.updateContacts(contacts);
			}
		} else if (requestCode == ADD_CONTACTS_RESULT && resultCode == RESULT_OK && data != null) {
			Contacts contacts = data.getParcelableExtra("contacts_params");
			selectContactsView.updateContacts(contacts);
		} else if (requestCode == SELECT_RECEIVER_RESULT && resultCode == RESULT_OK && data != null) {
			ArrayList<Receiver> receivers = data.getParcelableArrayListExtra("receiver_params");
			if (null != receivers && receivers.size() > 0) {
				Receiver receiver = receivers.get(0);
				// The postcode is refreshed before the express fee is looked up from it. The fee
				// is stored on the receiver so updateOrderPriceViews can add it to the total.
				receiver.updatePostcode(CommitOrderActivity.this);
				receiver.setAmount(checkFlightPriceResult.getOtaExpressPrice(receiver.getPostcode()));
				selectReceiverView.updateReceiver(receiver);
				updateOrderPriceViews();
			}
		} else if (requestCode == ADD_RECEIVER_RESULT && resultCode == RESULT_OK && data != null) {
			// The add branch reads a single parcel and applies the same postcode and fee steps as
			// the select branch.
			Receiver receiver = (Receiver) data.getParcelableExtra("receiver_params");
			receiver.updatePostcode(CommitOrderActivity.this);
			receiver.setAmount(checkFlightPriceResult.getOtaExpressPrice(receiver.getPostcode()));
			selectReceiverView.updateReceiver(receiver);
			updateOrderPriceViews();
		}
	}

	/**
	 * If the detail overlay is open, it closes and the flight row is restored after the hide
	 * finishes. Otherwise an exit confirmation appears, unless checkExit showed its survey
	 * instead. Returns true on every path.
	 */
	private boolean back() {
		if (flightOtaDetailView.isShowing()) {
			flightOtaDetailView.hide(new Runnable() {
				@Override
				public void run() {
					flightDetailView.setVisibility(View.VISIBLE);
				}
			});
		} else if (checkExit()) {
			// Continue keeps the user on the form and only logs an event; exit finishes the
			// activity.
			ExitDialog dlg = new ExitDialog(CommitOrderActivity.this, "订单尚未填写完成", "继续填写", null, new Runnable() {
				@Override
				public void run() {
					if (Tools.UMENG)
						MobclickAgent.onEvent(CommitOrderActivity.this, "booking_exitalert_continue");
				}
			}, new Runnable() {
				@Override
				public void run() {
					finish();
					if (Tools.UMENG)
						MobclickAgent.onEvent(CommitOrderActivity.this, "booking_exitalert_exit");
				}
			});
			dlg.show();

			if (Tools.UMENG)
				MobclickAgent.onEvent(this, "booking_exitalert");
		}

		return true;
	}

	// On a random odd number, asks once why the user leaves; returns false when that survey is shown
	private boolean checkExit() {
		Random ran = new Random();
		// nextInt(10) yields 0 to 9 and five of those values are odd, so about half of exit
		// attempts reach the preference check.
		int i = ran.nextInt(10);
		if (Tools.DEBUG)
			Log.i(CommitOrderActivity.class.getSimpleName(), "CheckExitRandom i = " + i);
		if (i == 1 || i == 3 || i == 5 || i == 7 || i == 9) {
			SharedPreferences sp = getSharedPreferences("COMMIT_ORDER_EXIT", MODE_PRIVATE);
			boolean isExit = sp.getBoolean("COMMIT_ORDER_EXIT", false);
			// The flag is written before the dialog is shown, so the survey appears at most once
			// while this preference is kept, even if the user dismisses it.
			if (!isExit) {
				sp.edit().putBoolean("COMMIT_ORDER_EXIT", true).commit();
				AlertDialog dlg = new AlertDialog.Builder(CommitOrderActivity.this).setItems(new String[] { "担心购票不安全", "重新挑选航班预订", "订单填写过于复杂", "航班价格发生变化", "其他原因" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int which) {
						// Each item index maps to an analytics event, but the event ids do not
						// follow list order: index 3 logs yd_5 and index 4 logs yd_4. Whatever is
						// chosen, the activity then finishes.
						switch (which) {
						case 0:
							if (Tools.UMENG)
								MobclickAgent.onEvent(CommitOrderActivity.this, "yd_2");
							break;
						case 1:
							if (Tools.UMENG)
								MobclickAgent.onEvent(CommitOrderActivity.this, "yd_1");
							break;
						case 2:
							if (Tools.UMENG)
								MobclickAgent.onEvent(CommitOrderActivity.this, "yd_3");
							break;
						case 3:
							if (Tools.UMENG)
								MobclickAgent.onEvent(CommitOrderActivity.this, "yd_5");
							break;
						case 4:
							if (Tools.UMENG)
								MobclickAgent.onEvent(CommitOrderActivity.this, "yd_4");
							break;
						default:
							break;
						}

						CommitOrderActivity.this.finish();
					}
				}).create();
				dlg.setTitle("请告知你退出预订的原因，以便我们更好为你提供。");
				dlg.show();

				return false;
			}
		}
		return true;
	}

	/**
	 * Close button on the overlay: the same hide-then-restore sequence as in back().
	 */
	private View.OnClickListener flightOtaDetailCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (flightOtaDetailView.isShowing()) {
				flightOtaDetailView.hide(new Runnable() {
					@Override
					public void run() {
						flightDetailView.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	};

	private View.OnClickListener showOtaDetailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The scroll target is the autofill panel height less 20dp, which brings the flight
			// row toward the top. With the panel hidden, no scroll target applies.
			boolean needScroll = autoFillOrderRoot.getVisibility() == View.VISIBLE;
			final int sy = (needScroll) ? (autoFillOrderRootHeight - Tools.dp2px(CommitOrderActivity.this, 20)) : 0;
			// Scrolls only when that moves the content down. For example, a target of 280px with
			// scrollY at 300 skips the scroll and shows the overlay at once.
			needScroll = needScroll && sy > content.getScrollY();
			if (needScroll) {
				content.post(new Runnable() {
					@Override
					public void run() {
						content.smoothScrollTo(0, sy);
					}
				});
			}

			if (needScroll) {
				// Waits 180ms for the smooth scroll before getFlightDetailY is measured. It then
				// posts through handler, because a TimerTask runs on the Timer's own thread, not
				// the UI thread.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								flightDetailView.setVisibility(View.INVISIBLE);
								flightOtaDetailView.setFlightDetail(getFlightDetailY(), checkFlightPriceResult);
								// The overlay receives both check flags so it can reflect a
								// running, succeeded or failed price check.
								flightOtaDetailView.show(isCheckFlightPriceRunning, isCheckFlightPriceSuccess);
							}
						});
					}
				}, 180);
			} else {
				flightDetailView.setVisibility(View.INVISIBLE);
				flightOtaDetailView.setFlightDetail(getFlightDetailY(), checkFlightPriceResult);
				flightOtaDetailView.show(isCheckFlightPriceRunning, isCheckFlightPriceSuccess);
			}
			if (Tools.UMENG)
				MobclickAgent.onEvent(CommitOrderActivity.this, "booking_flightdetails");
		}
	};

	private View.OnClickListener selectPassengerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Stored passengers are read synchronously on the UI thread. If any exist, the picker
			// opens with the current selection; if none do, the add screen opens directly. The
			// flight date string is passed in both cases.
			SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(CommitOrderActivity.this);
			syncDatabaseHelper.open();
			ArrayList<Passenger> passengers = syncDatabaseHelper.getPassengerList(false);
			syncDatabaseHelper.close();
			if (passengers.size() > 0) {
				Intent intent = new Intent(CommitOrderActivity.this, CommitOrderPassengerListActivity.class);
				intent.putParcelableArrayListExtra("passenger_params", selectPassengerView.getPassengers());
				intent.putExtra("flight_depart_time_params", checkFlightPriceResult.getFlightDateShortString());
				startInputActivityForResult(intent, SELECT_PASSENGER_RESULT);
			} else {
				Intent intent = new Intent(CommitOrderActivity.this, CommitOrderEditPassengerActivity.class);
				intent.putExtra("flight_depart_time_params", checkFlightPriceResult.getFlightDateShortString());
				startInputActivityForResult(intent, ADD_PASSENGER_RESULT);
			}
			if (Tools.UMENG)
				MobclickAgent.onEvent(CommitOrderActivity.this, "booking_addpassenger");
		}
	};

	/**
	 * Screen Y for the detail overlay: a 100dp base, plus the autofill panel height and an 8dp gap
	 * while the panel is visible, minus the current scroll. For example, if 100dp is 200px, the
	 * panel is 300px, 8dp is 16px and scrollY is 50, the result is 200+300+16-50 = 466px.
	 */
	public int getFlightDetailY() {
		boolean isShowAutoFillOrder = autoFillOrderRoot.getVisibility() == View.VISIBLE;
		int y = Tools.dp2px(CommitOrderActivity.this, 100);
		if (isShowAutoFillOrder) {
			y += autoFillOrderRootHeight + Tools.dp2px(CommitOrderActivity.this, 8);
		}
		y -= content.getScrollY();
		return y;
	}

	private View.OnClickListener selectContactsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(CommitOrderActivity.this);
			syncDatabaseHelper.open();
			ArrayList<Contacts> contactses = syncDatabaseHelper.getContactsList(false);
			syncDatabaseHelper.close();
			if (contactses.size() > 0) {
				Intent intent = new Intent(CommitOrderActivity.this, CommitOrderContactsListActivity.class);
				// The picker gets the current contact wrapped in a one-item list, and returns its
				// pick in the same list form.
				ArrayList<Contacts> scs = new ArrayList<Contacts>();
				scs.add(selectContactsView.getContacts());
				intent.putParcelableArrayListExtra("contacts_params", scs);
				startInputActivityForResult(intent, SELECT_CONTACTS_RESULT);
			} else {
				Intent intent = new Intent(CommitOrderActivity.this, CommitOrderEditContactsActivity.class);
				startInputActivityForResult(intent, ADD_CONTACTS_RESULT);
			}
			if (Tools.UMENG)
				MobclickAgent.onEvent(CommitOrderActivity.this, "booking_addcontact");
		}
	};

	private View.OnClickListener selectReceiverClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(CommitOrderActivity.this);
			syncDatabaseHelper.open();
			ArrayList<Receiver> receivers = syncDatabaseHelper.getReceiverList();
			syncDatabaseHelper.close();
			// Same store-then-picker choice as for passengers. The picker receives the current
			// receiver as a one-item list.
			if (receivers.size() > 0) {
				Intent intent = new Intent(CommitOrderActivity.this, CommitOrderReceiverListActivity.class);
				ArrayList<Receiver> rs = new ArrayList<Receiver>();
				rs.add(selectReceiverView.getReceiver());
				intent.putParcelableArrayListExtra("receiver_params", rs);
				startInputActivityForResult(intent, SELECT_RECEIVER_RESULT);
			} else {
				Intent intent = new Intent(CommitOrderActivity.this, CommitOrderEditReceiverActivity.class);
				startInputActivityForResult(intent, ADD_RECEIVER_RESULT);
			}
			if (Tools.UMENG)
				MobclickAgent.onEvent(CommitOrderActivity.this, "booking_addaddress");
		}
	};

	/**
	 * Deleting a passenger or receiver only needs a reprice here, since the total is rebuilt from
	 * whatever the views now hold.
	 */
	private View.OnClickListener deletePassengerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			updateOrderPriceViews();
		}
	};

	private View.OnClickListener deleteReceiverClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			updateOrderPriceViews();
		}
	};

	private View.OnClickListener callOtaPhoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = checkFlightPriceResult.getOtaTel();
			if (!Tools.isEmpty(phone)) {
				// ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than
				// placing the call. An empty number does nothing.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
				startNextActivity(intent);
			}
		}
	};

	private View.OnClickListener callOtaEmerPhoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = checkFlightPriceResult.getOtaEmerTel();
			if (!Tools.isEmpty(phone)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
				startNextActivity(intent);
			}
		}
	};

	private View.OnClickListener commitOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (Tools.UMENG)
				MobclickAgent.onEvent(CommitOrderActivity.this, "booking_button");
			// Checks run in order: at least one passenger, then checkPassengerList, then an
			// effective contact. The receiver is optional and is set on the order only when
			// effective.
			ArrayList<Passenger> passengers = selectPassengerView.getPassengers();
			if (passengers.size() > 0) {
				if (checkPassengerList(passengers)) {
					if (passengers.size() > 0) {
						order.setPassengers(passengers);
						Contacts contacts = selectContactsView.getContacts();
						if (contacts.isEffective()) {
							order.setContacts(contacts);

							Receiver receiver = selectReceiverView.getReceiver();
							if (receiver.isEffective()) {
								order.setReceiver(receiver);
							}

							// Three cases. If a check is already in flight, only the wait dialog
							// is shown and onQueryEnd continues the submit. If a check has
							// succeeded, the order is posted now. Otherwise a new check starts and
							// the wait dialog shows.
							if (isCheckFlightPriceRunning) {
								loadDialog = new LoadDialog(CommitOrderActivity.this, "正在提交订单，请稍候", null);
								loadDialog.show();
							} else if (isCheckFlightPriceSuccess) {
								commitOrder();
							} else {
								checkFlightPrice();
								loadDialog = new LoadDialog(CommitOrderActivity.this, "正在提交订单，请稍候", null);
								loadDialog.show();
							}
						} else {
							AlertDialog dlg = new AlertDialog.Builder(CommitOrderActivity.this).create();
							dlg.setMessage("请选择联系人");
							dlg.setButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							dlg.show();
						}
					} else {
						AlertDialog dlg = new AlertDialog.Builder(CommitOrderActivity.this).create();
						dlg.setMessage("至少要选择1位乘机人");
						dlg.setButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						dlg.show();
					}
				} else {
					AlertDialog dlg = new AlertDialog.Builder(CommitOrderActivity.this).create();
					dlg.setMessage("最多只能选择9位乘机人，并且要有1位成人(12岁以上)");
					dlg.setButton("知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dlg.show();
				}
			} else {
				AlertDialog dlg = new AlertDialog.Builder(CommitOrderActivity.this).create();
				dlg.setMessage("至少要选择1位成人(12岁以上)");
				dlg.setButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dlg.show();
			}
		}
	};

	/**
	 * True only for a non-null list of at most 9 with at least one adult, so an empty list fails.
	 * For example, 10 adults fail on size, and 2 children with no adult fail the loop.
	 */
	private boolean checkPassengerList(ArrayList<Passenger> passengers) {
		if (null != passengers) {
			if (passengers.size() <= 9) {
				for (Passenger p : passengers) {
					if (p.isAdult()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the total from scratch on each call. For each passenger, type 0 adds the adult sum
	 * price and type 1 the child sum price, each plus the insurance amount when the insurance type
	 * is non-zero; other types add nothing. For example, 2 adults at 1000, 1 child at 500,
	 * insurance 20 and a fee of 10 give 2*1020 + 520 + 10 = 2570.
	 */
	private void updateOrderPriceViews() {
		int sum = 0;
		ArrayList<Passenger> sps = selectPassengerView.getPassengers();
		for (Passenger sp : sps) {
			if (null != sp) {
				boolean hasOtaIns = checkFlightPriceResult.getOtaInsuranceType() != 0;
				int otaInsAmount = (hasOtaIns) ? checkFlightPriceResult.getOtaInsuranceAmount() : 0;
				if (hasOtaIns) {
					// Insurance details are written onto each passenger object so they travel with
					// the order. The amount is added once per passenger and is not multiplied by
					// the count.
					sp.setInsurancecount(checkFlightPriceResult.getOtaInsuranceCount());
					sp.setInsurancename(checkFlightPriceResult.getOtaInsuranceName());
					sp.setInsuranceamount(otaInsAmount);
				}

				// 0: adult, 1: child
				switch (sp.getType()) {
				case 0:
					sum += checkFlightPriceResult.getAdultSumPrice() + otaInsAmount;
					break;
				case 1:
					sum += checkFlightPriceResult.getChildSumPrice() + otaInsAmount;
					break;
				}
			}
		}
		Receiver receiver = selectReceiverView.getReceiver();
		// The receiver's express fee counts only when the receiver has a name.
		if (null != receiver && !Tools.isEmpty(receiver.getName())) {
			sum += receiver.getAmount();
		}
		orderAmount.setPrice(sum);

		// Both order amount fields receive the same sum.
		order.setOrderamount(sum);
		order.setOrderrealamount(sum);
	}

	/**
	 * Shows the autofill panel only when a previous successful order was saved. Its Use button
	 * hides the panel and copies that order into the form. The overlay Y is recomputed after each
	 * visibility change, because the panel height shifts it.
	 */
	private void checkShowFillOrderInfoView() {
		final Order lastOrder = getLastInputSuccessOrderInfo();
		autoFillOrderRoot = findViewById(R.id.auto_fill);
		TextView passengerTip = (TextView) findViewById(R.id.auto_fill_tip1);
		TextView contactsTip = (TextView) findViewById(R.id.auto_fill_tip2);
		TextView receiverTip = (TextView) findViewById(R.id.auto_fill_tip3);
		Button use = (Button) findViewById(R.id.auto_fill_use);
		use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				autoFillOrderRoot.setVisibility(View.GONE);
				flightOtaDetailView.setFlightDetail(getFlightDetailY(), checkFlightPriceResult);
				fillOrderInfoByLastInputSuccessOrder(lastOrder);
				if (Tools.UMENG)
					MobclickAgent.onEvent(CommitOrderActivity.this, "booking_autofill_click");
			}
		});

		if (null == lastOrder) {
			autoFillOrderRoot.setVisibility(View.GONE);
			flightOtaDetailView.setFlightDetail(getFlightDetailY(), checkFlightPriceResult);
		} else {
			autoFillOrderRoot.setVisibility(View.VISIBLE);
			String info = "乘机人: ";
			for (Passenger p : lastOrder.getPassengers()) {
				// Names are joined with ", ", and the trailing separator is cut by dropping the
				// last two characters.
				info += p.getName() + ", ";
			}
			info = info.substring(0, info.length() - 2);
			passengerTip.setText(info);
			info = "联系人: " + lastOrder.getContacts().getName();
			contactsTip.setText(info);
			String address = lastOrder.getReceiverAddress();
			if (Tools.isEmpty(address)) {
				receiverTip.setVisibility(View.GONE);
			} else {
				receiverTip.setVisibility(View.GONE);
				info = "行程单: " + address;
				receiverTip.setText(info);
			}
			flightOtaDetailView.setFlightDetail(getFlightDetailY(), checkFlightPriceResult);
			if (Tools.UMENG)
				MobclickAgent.onEvent(this, "booking_autofill_appears");
		}
	}

	/**
	 * Drops passengers whose age check against the flight date returns a message. All such
	 * messages are shown together in one HTML dialog, separated by <br /> line breaks.
	 */
	private void fillOrderInfoByLastInputSuccessOrder(Order lastOrder) {
		ArrayList<Passenger> passengers = lastOrder.getPassengers();
		String info = "";
		String data = checkFlightPriceResult.getFlightDateShortString();
        ArrayList<Passenger> dps = new ArrayList<Passenger>();
		for (Passenger p : passengers) {
			String ci = p.checkPassengerAge(data);
			if (!Tools.isEmpty(ci)) {
				info += ci + "<br />";
                dps.add(p);
			}
		}
        // Removal happens after the scan, from a separate list, because removing inside the
        // for-each over passengers would throw ConcurrentModificationException.
        for (Iterator<Passenger> iterator = dps.iterator(); iterator.hasNext();) {
            Passenger p = iterator.next();
            passengers.remove(p);
        }
        
		// Strips the trailing <br />, which is six characters long. Text shorter than that holds
		// no separator to strip.
		if (info.length() >= 6) {
			info = info.substring(0, info.length() - 6);
		}
		if (!Tools.isEmpty(info)) {
			AlertDialog dlg = new AlertDialog.Builder(CommitOrderActivity.this).create();
			dlg.setMessage(Html.fromHtml(info));
			dlg.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dlg.show();
		}
		selectPassengerView.updatePassengers(passengers);
		selectContactsView.updateContacts(lastOrder.getContacts());
		Receiver receiver = lastOrder.getReceiver();
		// The express fee is repriced against the current result rather than taken from the saved
		// order.
		receiver.setAmount(checkFlightPriceResult.getOtaExpressPrice(receiver.getPostcode()));
		selectReceiverView.updateReceiver(receiver);
		updateOrderPriceViews();
	}

	/**
	 * Returns null when nothing is saved or the stored text is not valid JSON, since JSONObject
	 * throws in that case. Callers treat null as no autofill.
	 */
	private Order getLastInputSuccessOrderInfo() {
		SharedPreferences sp = getSharedPreferences("LastInputSuccessOrder", MODE_PRIVATE);
		String info = sp.getString("LastInputSuccessOrder", "");
		try {
			JSONObject obj = new JSONObject(info);
			if (null != obj) {
				return new Order(obj);
			}
		} catch (JSONException e) {
		}
		return null;
	}

	private void setLastInputSuccessOrderInfo(Order lastOrder) {
		SharedPreferences sp = getSharedPreferences("LastInputSuccessOrder", MODE_PRIVATE);
		// A null order clears the whole preferences file; otherwise the order's JSON replaces the
		// saved entry. commit writes synchronously.
		if (null == lastOrder) {
			sp.edit().clear().commit();
		} else {
			sp.edit().putString("LastInputSuccessOrder", lastOrder.getJSONObject().toString()).commit();
		}
	}

	private void checkFlightPrice() {
		Calendar east8Calendar = Tools.getEast8CalendarTimeIs0();
		// The calendar's date fields become a year-month-day string. The month gets +1 because
		// Calendar months start at 0, and no zero padding is added.
		east8Calendar.setTimeInMillis(checkFlightPriceResult.getFlightDate());
		String date = east8Calendar.get(Calendar.YEAR) + "-" + (east8Calendar.get(Calendar.MONTH) + 1) + "-" + east8Calendar.get(Calendar.DAY_OF_MONTH);

		// Each ? in the template is filled in order from the array. The outcome arrives in
		// onQueryStart, onQueryEnd or onQueryError under the action name flightpricecheck.
		startQuery("flightpricecheck", "depart=?&arrive=?&date=?&fn=?&queryid=?&otasign=?&sharefn=?", new String[] { checkFlightPriceResult.getFlightDepart(), checkFlightPriceResult.getFlightArrive(), date, checkFlightPriceResult.getFlightFn(), queryid, checkFlightPriceResult.getOtaSign(), checkFlightPriceResult.getFlightShareFn(), });
	}

	private void checkOrderPrice() {
		// Posts the order's commit JSON as the body. The outcome arrives in the query callbacks
		// under the action name orderpricecheck.
		startPost("orderpricecheck", null, null, order.getCommitOrderJSONObject().toString());
	}

	private void sendOrderSuccessSms() {
		startQuery("ordersuccessfulsms", "orderid=?&backdm=?", new String[] { order.getOrderid(), order.getBackdm() });
	}

	/**
	 * Copies flight, agency, insurance and price data from the latest check into the order, then
	 * calls sumPriceUsePriceJSONObject. onQueryEnd runs updateOrderPriceViews right after, which
	 * writes the displayed total into the order's amounts.
	 */
	private void setOrderDatas() {
		// Opens the local database only to read the first account, whose user name becomes the
		// order owner.
		SyncDatabaseHelper sdbh = new SyncDatabaseHelper(this);
		sdbh.open();
		Account account = sdbh.getFirstAccount();
		sdbh.close();

		order.setIsmobile(true);
		order.setOwner(account.getUname());
		order.setOrderstatus("等待支付");
		order.setDm(checkFlightPriceResult.getOtaDm());
		order.setSiteno(checkFlightPriceResult.getOtaSiteno());
		order.setSessid(checkFlightPriceResult.getSessid());
		order.setOtaname(checkFlightPriceResult.getOtaName());
		order.setOtatel(checkFlightPriceResult.getOtaTel());
		order.setOtatime(checkFlightPriceResult.getOtaTime());
		order.setOtaemertel(checkFlightPriceResult.getOtaEmerTel());
		order.setOtamode(checkFlightPriceResult.getOtaMode());
		order.setOtaei(checkFlightPriceResult.getOtaEi());
		order.setFlightSeatspacecode(checkFlightPriceResult.getFlightSeatspaceCode());
		order.setOtainsurancetypeid(checkFlightPriceResult.getOtaInsuranceId());
		order.setAdultpricetext(checkFlightPriceResult.getFlightAdultPriceDescription());
		order.setChildpricetext(checkFlightPriceResult.getFlightChildPriceDescription());
		order.setFlight(checkFlightPriceResult.getFlight());
		order.setPrice(checkFlightPriceResult.getPrice());
		order.sumPriceUsePriceJSONObject();
		order.setStaticdata(checkFlightPriceResult.getStaticdata());
	}

	private void commitOrder() {
		checkOrderPrice();
	}

	private void gotoOrderDetailActivity(CheckOrderPriceResult result) {
		// finish runs after startNextActivity, so this form leaves the back stack. The transition
		// override follows so the new screen uses the forward animation.
		Intent intent = new Intent(CommitOrderActivity.this, CommitOrderDetailActivity.class);
		intent.putExtra("check_order_price_result_params", result.getJSONString());
		intent.putExtra("order_params", order);
		startNextActivity(intent);
		finish();
		overridePendingTransition(R.anim.plane_next_activity_open_enter, R.anim.plane_next_activity_open_exit);
	}

	private void saveOrderGotoOrderDetailActivity(CheckOrderPriceResult result) {
		SyncDatabaseHelper sdbh = new SyncDatabaseHelper(this);
		sdbh.open();
		// The order is stored locally with sync flag "n" first, then the confirmation SMS request
		// is sent, then the detail screen opens.
		order.setSyncflag("n");
		sdbh.insertJSONBean(order);
		sdbh.close();
		sendOrderSuccessSms();

		gotoOrderDetailActivity(result);
	}

	private void checkReFlightPrice() {
		// While attempts remain, another check is scheduled 500ms later on the Timer's thread.
		// Once the cap is reached, both flags are cleared and an open overlay is refreshed. If a
		// submit was waiting, the wait dialog is replaced by a retry prompt, whose retry button
		// resets the counter.
		if (checkFlightPriceCount < MaxCheckFlightPriceCount) {
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					checkFlightPrice();
				}

			}, 500);
		} else {
			isCheckFlightPriceRunning = false;
			isCheckFlightPriceSuccess = false;

			if (flightOtaDetailView.isShowing()) {
				flightOtaDetailView.show(isCheckFlightPriceRunning, isCheckFlightPriceSuccess);
			}

			if (null != loadDialog && loadDialog.isShowing()) {
				loadDialog.cancel();
				loadDialog = null;
				AlertDialog dlg = new AlertDialog.Builder(CommitOrderActivity.this).create();
				dlg.setCancelable(false);
				dlg.setMessage("提交订单失败，是否要重新提交");
				dlg.setButton("重新提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkFlightPriceCount = 0;
						checkFlightPrice();
						loadDialog = new LoadDialog(CommitOrderActivity.this, "正在提交订单，请稍候", null);
						loadDialog.show();
					}
				});
				dlg.setButton2("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dlg.show();
			}
		}
	}

	@Override
	protected void onQueryStart(String queryAction) {
		if ("flightpricecheck".equals(queryAction)) {
			isCheckFlightPriceRunning = true;
			checkFlightPriceCount++;
			isCheckFlightPriceSuccess = false;
		} else if ("orderpricecheck".equals(queryAction)) {
			// Keeps a wait dialog already showing from a submit, so only one spinner appears.
			if (null == loadDialog || !loadDialog.isShowing()) {
				loadDialog = new LoadDialog(this, "正在提交订单，请稍候", null);
				loadDialog.show();
			}
		}
	}

	@Override
	protected void onQueryError(String queryAction) {
		if ("flightpricecheck".equals(queryAction)) {
			checkReFlightPrice();
		} else if ("orderpricecheck".equals(queryAction)) {
			// The retry prompt appears only when a wait dialog exists. Its retry button goes
			// straight to the order post and skips the flight check.
			if (null != loadDialog) {
				loadDialog.cancel();
				loadDialog = null;
				AlertDialog dlg = new AlertDialog.Builder(CommitOrderActivity.this).create();
				dlg.setCancelable(false);
				dlg.setMessage("提交订单失败，是否要重新提交");
				dlg.setButton("重新提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						commitOrder();
					}
				});
				dlg.setButton2("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dlg.show();

				if (Tools.UMENG)
					MobclickAgent.onEvent(this, "order_s_fail");
			}
		}
	}

	@Override
	protected void onQueryEnd(String queryAction, final String result) {
		if ("flightpricecheck".equals(queryAction)) {
			CheckFlightPriceResult cfpresult = new CheckFlightPriceResult(result);
			// Codes 10000 and 50001 are accepted, and 50001 also marks a price change. Any other
			// code counts as a failed attempt and goes through the retry path.
			if (!"10000".equals(cfpresult.getApiCode()) && !"50001".equals(cfpresult.getApiCode())) {
				checkReFlightPrice();
			} else {
				// Copies the fresh JSON into the existing result object, so every view holding it
				// sees the new data, then refreshes each view.
				checkFlightPriceResult.setJSONObject(cfpresult.getJSONString());

				flightDepartArrive.setText(checkFlightPriceResult.getFlightDepartArrive());
				flightDate.setText(checkFlightPriceResult.getFlightDateString());
				flightPrice.setPrice(checkFlightPriceResult.getAdultPrice());
				airportfeePrice.setPrice(checkFlightPriceResult.getAdultAirportfeePrice());
				fueltaxPrice.setPrice(checkFlightPriceResult.getAdultFueltaxPrice());
				flightDetailView.setFlightDetail(checkFlightPriceResult);
				flightOtaDetailView.setFlightDetail(getFlightDetailY(), checkFlightPriceResult);
				insuranceView.setInsuranceDetail(checkFlightPriceResult);
				selectReceiverView.setReceiverDetail(checkFlightPriceResult);
				// The current receiver's fee is repriced against the new express prices.
				Receiver receiver = selectReceiverView.getReceiver();
				receiver.updatePostcode(CommitOrderActivity.this);
				receiver.setAmount(checkFlightPriceResult.getOtaExpressPrice(receiver.getPostcode()));
				selectReceiverView.updateReceiver(receiver);
				flightOta.setText(checkFlightPriceResult.getOtaName());
				flightOtaPhone.setText(checkFlightPriceResult.getOtaTel());

				if ("50001".equals(cfpresult.getApiCode())) {
					flightPriceChangeLabel.setVisibility(View.VISIBLE);
				} else {
					flightPriceChangeLabel.setVisibility(View.GONE);
				}

				// setOrderDatas must run before updateOrderPriceViews, so the order carries fresh
				// flight data when its amounts are set.
				setOrderDatas();
				updateOrderPriceViews();

				isCheckFlightPriceRunning = false;
				isCheckFlightPriceSuccess = true;

				if (flightOtaDetailView.isShowing()) {
					flightOtaDetailView.show(isCheckFlightPriceRunning, isCheckFlightPriceSuccess);
				}

				// A showing wait dialog means the user already tapped submit. On 10000 the order
				// is posted directly. On 50001 the user must confirm the new price first, and
				// cancel leaves the screen.
				if (null != loadDialog && loadDialog.isShowing()) {
					if ("50001".equals(cfpresult.getApiCode())) {
						AlertDialog dlg = new AlertDialog.Builder(CommitOrderActivity.this).create();
						dlg.setCancelable(false);
						dlg.setMessage(checkFlightPriceResult.getMessage());
						dlg.setButton("继续提交", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								commitOrder();
							}
						});
						dlg.setButton2("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						dlg.show();
					} else {
						commitOrder();
					}
				}
			}
		} else if ("orderpricecheck".equals(queryAction)) {
			final CheckOrderPriceResult copresult = new CheckOrderPriceResult(result);
			// Any code other than 10000 or 50001 shows the server message, or a default text when
			// that message is empty. There is no automatic retry.
			if (!"10000".equals(copresult.getApiCode()) && !"50001".equals(copresult.getApiCode())) {
				AlertDialog dlg = new AlertDialog.Builder(CommitOrderActivity.this).create();
				dlg.setCancelable(false);
				dlg.setMessage(Tools.isEmpty(copresult.getMsg()) ? "提交订单失败，是否要重新提交" : copresult.getMsg());
				dlg.setButton2("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
				if (Tools.UMENG)
					MobclickAgent.onEvent(this, "order_s_fail");
			} else {
				// Server info is copied into the order, and the order is saved for a later
				// autofill, before either branch runs. A later cancel on the 50001 prompt
				// therefore still keeps it.
				copresult.setInfoToOrder(order);
				setLastInputSuccessOrderInfo(order);
				if ("10000".equals(copresult.getApiCode())) {
					saveOrderGotoOrderDetailActivity(copresult);
				} else if ("50001".equals(copresult.getApiCode())) {
					AlertDialog dlg = new AlertDialog.Builder(CommitOrderActivity.this).create();
					dlg.setCancelable(false);
					dlg.setMessage(copresult.getMsg());
					dlg.setButton("继续提交", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveOrderGotoOrderDetailActivity(copresult);
						}
					});
					dlg.setButton2("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					dlg.show();
				}
				if (Tools.UMENG)
					MobclickAgent.onEvent(this, "order_s_success");
			}
			// The wait dialog closes whatever the outcome, even while a 50001 prompt is open.
			if (null != loadDialog) {
				loadDialog.cancel();
				loadDialog = null;
			}
		}
	}
}
