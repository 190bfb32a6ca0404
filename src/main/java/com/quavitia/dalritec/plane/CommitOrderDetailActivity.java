/*
 * Shows a freshly submitted flight order and drives its payment. onCreate fills the views from the
 * Order parcel and the price-check JSON passed in the Intent. The pay button first runs an
 * "isReduction" query, whose answer either goes straight to Alipay or opens the pay-way panel.
 * Every pay path goes through checkDataValid, which re-runs the "paychannelpricecheck" post at
 * most once per ten minutes; the flags isCheckPayPriceRunning and isCheckPayPriceSuccess and the
 * field checkLoadDialog tie the async query callbacks to later button presses. After Alipay
 * returns, a "getOrderStatus" query picks the result page, and FinishBoradcast closes this screen
 * and any other listener.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.quavitia.alipay.android.sdk.BaseHelper;
import com.quavitia.alipay.android.sdk.MobileSecurePayHelper;
import com.quavitia.alipay.android.sdk.MobileSecurePayer;
import com.quavitia.alipay.android.sdk.Rsa;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.CheckOrderPriceResult;
import com.quavitia.dalritec.plane.model.http.CheckPayPriceResult;
import com.quavitia.dalritec.plane.model.http.IsReductionResult;
import com.quavitia.dalritec.plane.model.http.OrderStatusResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.ExitDialog;
import com.quavitia.dalritec.plane.view.FlightDetailView;
import com.quavitia.dalritec.plane.view.LoadDialog;
import com.quavitia.dalritec.plane.view.OrderBaseInfoPassengersView;
import com.quavitia.dalritec.plane.view.PriceView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitOrderDetailActivity extends RootNextAnimActivity {

	@Override
	protected String getUserLogFlag() {
		return "G";
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. Any sender of FinishBoradcast closes
	 * this activity, including this activity itself once payment ends.
	 */
	private FinishReceiver finishReceiver;
	public static final String FinishBoradcast = "com.quavitia.dalritec.plane.CommitOrderDetailActivity.FinishBoradcast";

	/**
	 * Intent extra keys read in onCreate. They are also reused when forwarding the same data to
	 * AlipayPromocodeActivity and OrderPayResultActivity.
	 */
	public static final String CHECK_ORDER_PRICE_RESULT_PARAMS = "check_order_price_result_params";
	public static final String ORDER_PARAMS = "order_params";

	/**
	 * checkOrderPriceResult is rebuilt from a JSON string extra and is only passed on to the promo
	 * code screen. order comes from a parcelable extra and feeds almost every view.
	 */
	protected CheckOrderPriceResult checkOrderPriceResult;
	protected Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before the layout is set, so a finish broadcast reaches this instance for its
		// whole life.
		finishReceiver = new FinishReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FinishBoradcast);
		registerReceiver(finishReceiver, filter);
		MobclickAgent.updateOnlineConfig(this);

		setContentView(R.layout.plane_commit_order_detail_activity);

		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						back();
					}
				});

		checkOrderPriceResult = new CheckOrderPriceResult(getIntent()
				.getStringExtra(CHECK_ORDER_PRICE_RESULT_PARAMS));
		order = getIntent().getParcelableExtra(ORDER_PARAMS);

		orderId = (TextView) findViewById(R.id.order_id);
		// Renders the order number in blue through an Html font tag, leaving the value empty when
		// order is null.
		orderId.setText(Html.fromHtml("订单号: "
				+ (order == null ? "" : "<font color=\"#0b6ac4\">"
						+ order.getOrderid() + "</font>")));
		orderStatus = (TextView) findViewById(R.id.order_status);
		orderStatus.setText(getStatusString());
		orderOta = (TextView) findViewById(R.id.order_ota);
		orderOta.setText("机票代理商: "
				+ (order == null ? "" : order.getOtaname()));
		orderTip = (TextView) findViewById(R.id.order_tip);
		orderTip.setText("机票预订成功！机票价格变动频繁，请在30分钟内完成支付，以免机票售完或价格发生变化。");

		orderOperatorRoot = (RelativeLayout) findViewById(R.id.order_tip_operator_root);
		orderOperator = (Button) findViewById(R.id.order_tip_operator);

		flightDate = (TextView) findViewById(R.id.flight_date);
		flightDepartArrive = (TextView) findViewById(R.id.flight_departarrive);
		flightDepartArrive.setText(order.getFlightDepartArrive());
		flightDate.setText(order.getFlightDateString());

		flightDetailView = (FlightDetailView) findViewById(R.id.flight_detail);
		flightDetailView.setOrder(order);
		flightDetailView.setBackgroundResource(R.drawable.expander);
		flightDetailView.showRightArrawImage(false);

		passengersView = (OrderBaseInfoPassengersView) findViewById(R.id.passenger_list);
		passengersView.updatePassengers(order.getPassengers(), false);
		adultPrice = (TextView) findViewById(R.id.adult_price);
		childPrice = (TextView) findViewById(R.id.child_price);
		insurancePrice = (TextView) findViewById(R.id.insurance_price);
		expressPrice = (TextView) findViewById(R.id.express_price);
		contacts = (TextView) findViewById(R.id.contacts);
		contacts.setText(order.getContactsString());
		receiverId = (TextView) findViewById(R.id.receiver_id);
		receiverName = (TextView) findViewById(R.id.receiver_name);
		receiverAddress = (TextView) findViewById(R.id.receiver_address);
		// The receiver name decides here whether the delivery block shows. updateOrderPriceViews,
		// called further down, sets the same root again from the express text, and that later call
		// is the one that sticks.
		String rn = order.getReceiverName();
		receiverName.setText(rn);
		receiverAddress.setText(order.getReceiverAddress());

		findViewById(R.id.receiver_root).setVisibility(
				Tools.isEmpty(rn) ? View.GONE : View.VISIBLE);

		otaName = (TextView) findViewById(R.id.ota_name);
		otaEi = (TextView) findViewById(R.id.ota_ei);
		otaName.setText(order.getOtaNamePhone());
		otaEi.setText(order.getOtaei());

		orderAmount = (PriceView) findViewById(R.id.order_amount);
		orderAmount.setColor(Color.WHITE);
		orderAmount.setPriceSize(20);
		payOrder = (Button) findViewById(R.id.pay_order);
		payOrder.setOnClickListener(payOrderClickListener);

		// These are hidden no matter what text was set on them above.
		orderStatus.setVisibility(View.GONE);
		orderOta.setVisibility(View.GONE);
		orderOperatorRoot.setVisibility(View.GONE);
		receiverId.setVisibility(View.GONE);

		// Footer (with the pay button) and the flight date tip show only while the status contains
		// the awaiting-payment text. For example, status "等待支付" shows them and "已出票" hides them.
		footer = (RelativeLayout) findViewById(R.id.footer);
		footer.setVisibility(order == null
				|| !order.getOrderstatus().contains("等待支付") ? View.GONE
				: View.VISIBLE);

		flightDateTip = (RelativeLayout) findViewById(R.id.order_tip_flight_date);
		flightDateTip.setVisibility(order == null
				|| !order.getOrderstatus().contains("等待支付") ? View.GONE
				: View.VISIBLE);

		flightOta = (TextView) findViewById(R.id.flight_ota);
		flightOtaPhone = (Button) findViewById(R.id.flight_ota_phone);
		flightOtaPhone.setOnClickListener(callOtaPhoneClickListener);
		flightOta.setText(order.getOtaname());
		flightOtaPhone.setText(order.getOtatel());
		flightOtaTime = (TextView) findViewById(R.id.flight_ota_time);
		flightOtaTime.setText(order.getOtatime());
		flightOtaEmerPhone = (Button) findViewById(R.id.flight_ota_emer_phone);
		flightOtaEmerPhone.setOnClickListener(callOtaEmerPhoneClickListener);
		flightOtaEmerPhone.setText(order.getOtaemertel());

		// Optional OTA rows are hidden when their value is empty.
		findViewById(R.id.flight_ota_time_root).setVisibility(
				Tools.isEmpty(order.getOtatime()) ? View.GONE : View.VISIBLE);

		findViewById(R.id.flight_ota_emer_phone_root).setVisibility(
				Tools.isEmpty(order.getOtaemertel()) ? View.GONE : View.VISIBLE);

		// Prices are filled first, then the pay-way panel is hidden, so the screen always opens
		// with the panel closed.
		updateOrderPriceViews();
		closePayWayView(null);

		if (Tools.DEBUG) {
			Log.i("CommitOrderDetailActivity",
					"Order : " + order.getJSONObject().toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also cancels any outstanding price-check request through the base class's cancelQuery.
		unregisterReceiver(finishReceiver);
		cancelQuery("paychannelpricecheck");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// WAP_PAY is the request code for both web pay and bank selection. On RESULT_OK from
		// either, the finish broadcast closes the other listeners before this activity finishes
		// too.
		if (requestCode == WAP_PAY) {
			if (resultCode == RESULT_OK) {
				sendBroadcast(new Intent(FinishBoradcast));
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, because back() always returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return back();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Three cases in order. If the pay-way panel is open, only the panel closes. If the order is
	 * awaiting payment, the user may be asked before leaving. Otherwise the activity finishes at
	 * once.
	 */
	protected boolean back() {
		View payWayRoot = findViewById(R.id.pay_way_root);
		if (payWayRoot.getVisibility() == View.VISIBLE) {
			closePayWayView(null);
		} else if (order != null
				&& order.getOrderstatus().contains("等待支付")) {
			// checkExit returns false only when it has shown its own reason dialog, which finishes
			// the activity itself. In that case no ExitDialog is stacked on top.
			if (checkExit()) {
				ExitDialog dlg = new ExitDialog(this, "订单尚未完成支付", "继续支付",
						null, null, new Runnable() {

					public void run() {
						finish();
					}
				});
				dlg.show();
			}
		} else {
			finish();
		}

		return true;
	}

	/**
	 * Draws i from 0 to 9. For odd i, and only while the preference flag is still false, it shows
	 * the reasons list and returns false; every other case returns true. Example: i = 4 returns
	 * true. i = 3 on the first exit shows the list. i = 3 on any later exit returns true, because
	 * the flag is already stored.
	 */
	protected boolean checkExit() {
		boolean result = false;
		int i = new Random().nextInt(10);

		if (Tools.DEBUG) {
			Log.i("CommitOrderDetailActivity", "CheckExitRandom i = " + i);
		}

		// For about half of the exits, ask once for the reason of leaving the payment.
		if (i == 1 || i == 3 || i == 5 || i == 7 || i == 9) {
			SharedPreferences sp = getSharedPreferences("PAY_ORDER_EXIT", MODE_PRIVATE);
			boolean suc = sp.getBoolean("PAY_ORDER_EXIT", false);
			if (!suc) {
				// The flag is saved before the dialog appears, so the question is asked at most
				// once per install, even if the dialog is dismissed.
				sp.edit().putBoolean("PAY_ORDER_EXIT", suc = true).commit();
				AlertDialog dlg = new AlertDialog.Builder(this)
						.setItems(
								new String[] { "行程改变", "购票安全可靠性考虑",
										"没有或不会使用手机支付", "其他原因" },
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog, int which) {
												// Each list index maps to one analytics event, zf_1
												// to zf_4. Whichever item is picked, the activity
												// then finishes.
												switch (which) {
												case 0:
													if (Tools.UMENG) {
														MobclickAgent
														.onEvent(
																CommitOrderDetailActivity.this,
																"zf_1");
													}
													break;

												case 1:
													if (Tools.UMENG) {
														MobclickAgent
														.onEvent(
																CommitOrderDetailActivity.this,
																"zf_2");
													}
													break;

												case 2:
													if (Tools.UMENG) {
														MobclickAgent
														.onEvent(
																CommitOrderDetailActivity.this,
																"zf_3");
													}
													break;

												case 3:
													if (Tools.UMENG) {
														MobclickAgent
														.onEvent(
																CommitOrderDetailActivity.this,
																"zf_4");
													}
													break;

												default:
													break;
												}
												finish();
											}
										}).create();
				dlg.setTitle("请告知你退出订单支付的原因，以便我们更好为你提供。");
				dlg.show();
				return result;
			}
		}

		return true;
	}

	/**
	 * Picks the colour from the first keyword found, in fixed order: cancelled, abnormal, awaiting
	 * payment, paid, awaiting ticket, ticketed, refund, then grey #333333 for anything else. A
	 * status holding two keywords takes the earlier one's colour. Example: "已出票" matches none of
	 * the first five and renders green #1a9414.
	 */
	protected CharSequence getStatusString() {
		return order.getOrderstatus().contains("取消") ? Html
				.fromHtml("订单状态: "
						+ (order == null ? ""
								: "<font color=\"#ff3e03\">"
										+ order.getOrderstatus() + "</font>"))
								: order.getOrderstatus().contains("异常") ? Html
										.fromHtml("订单状态: "
												+ (order == null ? ""
														: "<font color=\"#ff3e03\">"
																+ order.getOrderstatus() + "</font>"))
																		: order.getOrderstatus().contains("等待支付") ? Html
																				.fromHtml("订单状态: "
																						+ (order == null ? ""
																								: "<font color=\"#ff7800\">"
																										+ order.getOrderstatus() + "</font>"))
																										: order.getOrderstatus().contains("支付成功") ? Html
																												.fromHtml("订单状态: "
																														+ (order == null ? ""
																																: "<font color=\"#1a9414\">"
																																		+ order.getOrderstatus() + "</font>"))
																																		: order.getOrderstatus()
																																		.contains("等待出票") ? Html
																																				.fromHtml("订单状态: "
																																						+ (order == null ? ""
																																								: "<font color=\"#ff3e03\">"
																																										+ order.getOrderstatus() + "</font>"))
																																										: order.getOrderstatus()
																																										.contains("已出票") ? Html
																																												.fromHtml("订单状态: "
																																														+ (order == null ? ""
																																																: "<font color=\"#1a9414\">"
																																																		+ order.getOrderstatus() + "</font>"))
																																																		: order.getOrderstatus()
																																																		.contains("退款") ? Html
																																																				.fromHtml("订单状态: "
																																																						+ (order == null ? ""
																																																								: "<font color=\"#000000\">"
																																																										+ order.getOrderstatus() + "</font>"))
																																																										: Html
																																																										.fromHtml("订单状态: "
																																																												+ (order == null ? ""
																																																														: "<font color=\"#333333\">"
																																																																+ order.getOrderstatus() + "</font>"));
	}

	/**
	 * View references bound once in onCreate and updated by the query callbacks.
	 */
	protected TextView orderId, orderStatus, orderOta, orderTip;
	protected RelativeLayout orderOperatorRoot;
	protected Button orderOperator;
	protected TextView flightDate, flightDepartArrive;
	protected FlightDetailView flightDetailView;
	protected OrderBaseInfoPassengersView passengersView;
	protected TextView adultPrice;
	protected TextView childPrice;
	protected TextView insurancePrice;
	protected TextView expressPrice;
	protected TextView contacts;
	protected TextView receiverId;
	protected TextView receiverName;
	protected TextView receiverAddress;
	protected TextView otaName;
	protected TextView otaEi;
	protected PriceView orderAmount;
	protected Button payOrder;

	protected RelativeLayout footer, flightDateTip;

	protected TextView flightOta;
	private TextView flightOtaTime;
	protected Button flightOtaPhone;
	private Button flightOtaEmerPhone;

	/**
	 * An ACTION_VIEW intent with a tel: URI opens the dialer with the number filled in. Nothing
	 * happens when the number is empty.
	 */
	protected View.OnClickListener callOtaPhoneClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			String phone = order.getOtatel();
			if (!Tools.isEmpty(phone)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
						+ phone));
				startNextActivity(intent);
			}
		}
	};

	private View.OnClickListener callOtaEmerPhoneClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			String phone = order.getOtaemertel();
			if (!Tools.isEmpty(phone)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
						+ phone));
				startNextActivity(intent);
			}
		}
	};

	/**
	 * Logs the tap, starts the isReduction query for this order id, and shows a wait dialog.
	 * onQueryEnd or onQueryError for "isReduction" cancels that dialog and clears the field.
	 */
	protected View.OnClickListener payOrderClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (Tools.UMENG) {
				MobclickAgent.onEvent(CommitOrderDetailActivity.this, "pay_button");
			}
			startQuery("isReduction", "orderid=?",
					new String[] { order.getOrderid() });
			isReductionLoadDialog = new LoadDialog(
					CommitOrderDetailActivity.this, "请稍候...", null);
			isReductionLoadDialog.show();
		}
	};

	/**
	 * The express text controls both the express row and the receiver block; both views are
	 * null-checked before use. The amount falls back to 0 when there is no order. Also called
	 * after a successful price check, which writes new price info into the order.
	 */
	protected void updateOrderPriceViews() {
		String ep = order.getExpresstext();
		expressPrice.setText(ep);
		View expressView = findViewById(R.id.express_price_root);
		if (expressView != null) {
			expressView.setVisibility(Tools.isEmpty(ep) ? View.GONE
					: View.VISIBLE);
		}
		View receiverView = findViewById(R.id.receiver_root);
		if (receiverView != null) {
			receiverView.setVisibility(Tools.isEmpty(ep) ? View.GONE
					: View.VISIBLE);
		}

		orderAmount
		.setPrice(order != null ? order.getOrderamount() : 0);
	}

	/**
	 * The running flag is true from checkPayOrder until the price-check callback arrives. The
	 * success flag becomes true only for an accepted API code. A non-null checkLoadDialog also
	 * means the user is waiting, and onQueryEnd moves on to payment only in that case.
	 */
	protected boolean isCheckPayPriceRunning = false;
	protected boolean isCheckPayPriceSuccess = false;
	protected LoadDialog checkLoadDialog;
	protected LoadDialog isReductionLoadDialog;
	protected CheckPayPriceResult checkPayPriceResult;

	/**
	 * Set by cardPay or alipayPay just before the price check. gotoPayActivity reads it to choose
	 * the payment screen.
	 */
	protected int payWay = PAYWAY_ALIPAY;

	protected static final int PAYWAY_WAP = 0;
	protected static final int PAYWAY_ALIPAY = 1;
	protected static final int PAYWAY_CARD = 2;

	/**
	 * Reads an online config parameter expected as a JSON array of [flag, title, content].
	 * Example: ["1","Title","Text"] gives optInt(0) = 1, so the promo code row shows with that
	 * title and text. If the value does not parse, open stays false. With neither the UMP row nor
	 * the promo row to offer, the panel is skipped and Alipay starts directly.
	 */
	private void selectPayWay(boolean ump) {
		findViewById(R.id.ump_pay_root).setVisibility(
				ump ? View.VISIBLE : View.GONE);

		String title = "";
		String content = "";
		boolean open = false;
		try {
			String result = MobclickAgent.getConfigParams(this,
			"alipay_p2p_down_activity");
			JSONArray array = new JSONArray(result);
			if (array != null && array.length() >= 3) {
				open = array.optInt(0) == 1;
				title = array.optString(1);
				content = array.optString(2);
			}

			if (open) {
				findViewById(R.id.input_promocode_root).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.input_promocode_title))
				.setText(title);
				((TextView) findViewById(R.id.input_promocode_content))
				.setText(content);
			} else {
				findViewById(R.id.input_promocode_root)
				.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!ump && !open) {
			closePayWayView(null);
			alipayPay(null);
		} else {
			findViewById(R.id.pay_way_root).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; the calls shown here pass null.
	 */
	public void closePayWayView(View v) {
		findViewById(R.id.pay_way_root).setVisibility(View.GONE);
	}

	public void cardPay(View v) {
		payWay = PAYWAY_CARD;
		checkDataValid();
	}

	public void alipayPay(View v) {
		payWay = PAYWAY_ALIPAY;
		checkDataValid();
	}

	/**
	 * Forwards the price-check JSON and the order to the promo code screen with the same extra
	 * keys this activity reads.
	 */
	public void inputPromocode(View v) {
		Intent intent = new Intent(this, AlipayPromocodeActivity.class);
		intent.putExtra(CHECK_ORDER_PRICE_RESULT_PARAMS, checkOrderPriceResult
				.getJSONString());
		intent.putExtra(ORDER_PARAMS, order);
		startNextActivity(intent);

		if (Tools.UMENG) {
			MobclickAgent.onEvent(this, "zhijiang_paychannel_click");
		}
	}

	/**
	 * Does nothing until a price check has succeeded. Alipay gets the URL-decoded payurl, while
	 * web and card payment get webpayurl. The wait dialog is dismissed once a payment screen has
	 * been started.
	 */
	protected void gotoPayActivity() {
		if (checkPayPriceResult != null) {
			if (payWay == PAYWAY_ALIPAY) {
				if (Tools.DEBUG) {
					Log.i("PayURL", "PayURL = " + checkPayPriceResult.getPayurl());
				}
				String params = URLDecoder.decode(checkPayPriceResult
						.getPayurl());
				if (Tools.DEBUG) {
					Log.i("params", "params = " + params);
				}
				payAliPay(params);
			} else if (payWay == PAYWAY_WAP) {
				payWap(checkPayPriceResult.getWebpayurl());
			} else if (payWay == PAYWAY_CARD) {
				selectBankActivity(checkPayPriceResult.getWebpayurl());
			}

			if (checkLoadDialog != null) {
				checkLoadDialog.cancel();
				checkLoadDialog = null;
			}
		}
	}

	/**
	 * Works on three states. While a check is running, it only makes sure the wait dialog shows,
	 * and the check's onQueryEnd calls back here. After a successful check, code 50001 with a
	 * message asks the user to confirm, where Continue pays and Cancel closes the activity; any
	 * other accepted code pays at once. With neither state, a new check starts.
	 */
	protected void checkPayResult() {
		if (isCheckPayPriceRunning) {
			if (checkLoadDialog == null) {
				checkLoadDialog = new LoadDialog(this, "正在进行支付验价，请稍候", null);
				checkLoadDialog.show();
			}
		} else if (isCheckPayPriceSuccess) {
			if (checkPayPriceResult != null) {
				if ("50001".equals(checkPayPriceResult.getApiCode())
						&& !Tools.isEmpty(checkPayPriceResult.getMsg())) {
					AlertDialog dlg = new AlertDialog.Builder(this).create();
					dlg.setCancelable(false);
					dlg.setMessage(Tools.isEmpty(checkPayPriceResult.getMsg()) ? "验价发生变化，是否继续支付？"
							: checkPayPriceResult.getMsg());
					dlg.setButton("继续支付", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							gotoPayActivity();
						}
					});
					dlg.setButton2("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					dlg.show();
				} else {
					gotoPayActivity();
				}
			}
		} else {
			checkLoadDialog = new LoadDialog(this, "正在进行支付验价，请稍候", null);
			checkLoadDialog.show();
			checkPayOrder();
		}
	}

	/**
	 * Time the last price check started, in milliseconds from the east-8 calendar. It starts at 0,
	 * so the first pay attempt always runs a check.
	 */
	protected long checkDataValidTime = 0;

	/**
	 * A new check runs only when more than ten minutes (600000 ms) have passed since the last one.
	 * Example: a press at t checks, a press at t + 5 min reuses the result through checkPayResult,
	 * and a press at t + 11 min checks again.
	 */
	protected void checkDataValid() {
		Calendar east8 = Tools.getEast8Calendar();
		long now = east8.getTimeInMillis();
		if (now - checkDataValidTime > 10 * 60 * 1000) {
			checkDataValidTime = now;

			if (!isCheckPayPriceRunning) {
				isCheckPayPriceSuccess = false;
			}
			checkLoadDialog = new LoadDialog(this, "正在进行支付验价，请稍候", null);
			checkLoadDialog.show();
			checkPayOrder();
		} else {
			checkPayResult();
		}
	}

	/**
	 * Sets both flags before posting, so a pay tap arriving before onQueryStart still sees a check
	 * in progress. The POST body is the order's pay JSON.
	 */
	protected void checkPayOrder() {
		isCheckPayPriceRunning = true;
		isCheckPayPriceSuccess = false;
		startPost("paychannelpricecheck", null, null, order
				.getPayOrderJSONObject().toString());
	}

	/**
	 * Appended after the signature in the Alipay order string.
	 */
	protected String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Signs the content through Rsa.sign; signType is not used in the computation.
	 */
	protected String sign(String signType, String content) {
		return Rsa
		.sign(content,
		"YOUR_RSA_PRIVATE_KEY");
	}

	/**
	 * Raw result string from whichever Alipay route ran last. onQueryError for getOrderStatus
	 * falls back on it when the server status cannot be fetched.
	 */
	protected String alipayResult = "";

	/**
	 * Receives the result from MobileSecurePayer, which payAliPay starts with what = 1. The raw
	 * result is first posted to the server as a pushLog event. For what = 1 it then asks for the
	 * order status and shows a wait dialog, which the getOrderStatus callbacks cancel.
	 */
	protected Handler mAliPayHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				alipayResult = (String) msg.obj;
				JSONArray array = new JSONArray();
				JSONObject obj = new JSONObject();
				try {
					obj.put("evt", "alipay_result");
					obj.put("ordersn", order.getOrderid());
					obj.put("result", alipayResult);
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startPost("pushLog", null, null, array.toString());

				switch (msg.what) {
				case 1: {
					try {
						startQuery("getOrderStatus", "orderid=?",
								new String[] { order.getOrderid() });
						if (checkLoadDialog == null) {
							checkLoadDialog = new LoadDialog(
									CommitOrderDetailActivity.this,
									"正在更新订单信息，请稍候", null);
							checkLoadDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Takes one of two routes. With an access token, extern_token is appended before signing, so
	 * the signature covers it, and the string goes to the bound wallet service. Without a token, a
	 * missing secure-pay component falls back to web pay; otherwise the string is signed and
	 * passed to MobileSecurePayer. The signature is URL-encoded and appended as
	 * &sign="..."&sign_type="RSA".
	 */
	protected void payAliPay(String orderInfo) {
		if (!Tools.isEmpty(Tools.AlipayUserInfos_accessToken)) {
			try {
				orderInfo += "&extern_token=\""
						+ Tools.AlipayUserInfos_accessToken + "\"";

				String signType = getSignType();
				String strsign = sign(signType, orderInfo);
				strsign = URLEncoder.encode(strsign);
				orderInfo += "&sign=\"" + strsign + "\"&" + signType;
				if (Tools.DEBUG) {
					// The access token is masked with *** before logging.
					Log.i("SclAlipayActivity", "Params = "
							+ orderInfo.replace(
									Tools.AlipayUserInfos_accessToken, "***"));
				}

				alipayQianbaoPay(orderInfo, alipayQianbaoPayCallback,
						alipayQianbaoPayCallbackWhat);
			} catch (Exception ex) {
				Toast.makeText(this, R.string.remote_call_failed,
						Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			}
		} else {

			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
			boolean isMobile_spExist = mspHelper.isMobile_spExist();
			if (!isMobile_spExist) {
				// 跳到网页支付
				payWap(checkPayPriceResult.getWebpayurl());
			} else {
				if (Tools.UMENG) {
					MobclickAgent.onEvent(this, "alipay_button");
				}

				try {
					String signType = getSignType();
					String strsign = sign(signType, orderInfo);
					strsign = URLEncoder.encode(strsign);
					orderInfo += "&sign=\"" + strsign + "\"&" + signType;
					if (Tools.DEBUG) {
						Log.i("SclAlipayActivity", "Params = " + orderInfo);
					}

					MobileSecurePayer msp = new MobileSecurePayer();

					msp.pay(orderInfo, mAliPayHandler, 1, this);
				} catch (Exception ex) {
					Toast.makeText(this, R.string.remote_call_failed,
							Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the web pay screen for a result under WAP_PAY, passing the order and the pay URL.
	 */
	protected void payWap(String orderInfo) {
		if (Tools.UMENG) {
			MobclickAgent.onEvent(this, "bank_pay_button");
		}
		Intent intent = new Intent(this, CommitOrderWapPayActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("order_infos", orderInfo);
		startNextActivityForResult(intent, WAP_PAY);
	}

	public static final int WAP_PAY = 13908;

	/**
	 * Same request code as web pay, so onActivityResult handles both alike. It also passes the
	 * price check's Ldys result and the INVISIBLE_WEBVIEW flag.
	 */
	private void selectBankActivity(String orderInfo) {
		Intent intent = new Intent(this, SelectBankActivity.class);
		intent.putExtra("INVISIBLE_WEBVIEW", true);
		intent.putExtra("order", order);
		intent.putExtra("order_infos", orderInfo);
		intent.putExtra("SelectBankActivity.CHECK_RESULT",
				checkPayPriceResult.getLdysRelult());
		startNextActivityForResult(intent, WAP_PAY);
	}

	/**
	 * Clearing checkPayPriceResult at the start keeps gotoPayActivity from using a stale result
	 * while a new check runs.
	 */
	@Override
	protected void onQueryStart(String queryAction) {
		if ("paychannelpricecheck".equals(queryAction)) {
			isCheckPayPriceRunning = true;
			isCheckPayPriceSuccess = false;
			checkPayPriceResult = null;
		} else if ("getOrderStatus".equals(queryAction)) {
		}
	}

	/**
	 * For a failed price check, the flags reset and an alert shows only if the user was waiting.
	 * For a failed status query, the raw Alipay result decides the outcome. For a failed
	 * isReduction, a retry dialog shows.
	 */
	@Override
	protected void onQueryError(String queryAction) {
		if ("paychannelpricecheck".equals(queryAction)) {
			isCheckPayPriceRunning = false;
			isCheckPayPriceSuccess = false;
			if (checkLoadDialog != null) {
				checkLoadDialog.cancel();
				checkLoadDialog = null;
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setCancelable(false);
				dlg.setMessage("验价失败，请稍候再试");
				dlg.setButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
			}
		} else if ("getOrderStatus".equals(queryAction)) {
			if (checkLoadDialog != null) {
				checkLoadDialog.cancel();
				checkLoadDialog = null;
			}
			// inOnPause comes from the base activity; while it is set, no result page is opened.
			if (!inOnPause) {
				boolean suc = false;

				// A result containing {9000} is treated as paid. The order is marked paid locally,
				// saved with sync flag "m", and a SyncService start is scheduled; otherwise the
				// result page opens with false.
				if (!Tools.isEmpty(alipayResult) && alipayResult.contains("{9000}")) {
					suc = true;
					order.setOrderstatus("支付成功");
					SyncDatabaseHelper sdbh = new SyncDatabaseHelper(this);
					sdbh.open();
					order.setSyncflag("m");
					sdbh.updateJSONBean(order);
					sdbh.close();

					Timer timer = new Timer();
					TimerTask sync = new TimerTask() {

						public void run() {
							startService(new Intent(
									"com.quavitia.dalritec.plane.model.SyncService"));
						}
					};
					// Delay is 30000 ms, so the sync service starts 30 seconds later on the
					// Timer's own thread.
					timer.schedule(sync, 30000);

					if (Tools.UMENG) {
						MobclickAgent.onEvent(this, "pay_success");
					}
				}
				sendBroadcast(new Intent(FinishBoradcast));
				Intent intent = new Intent(this, OrderPayResultActivity.class);
				intent.putExtra(ORDER_PARAMS, order);
				intent.putExtra("pay_result_params", suc);
				startNextActivity(intent);
				finish();
				overridePendingTransition(R.anim.plane_next_activity_open_enter,
						R.anim.plane_next_activity_open_exit);
			}
		} else if ("isReduction".equals(queryAction)) {
			if (isReductionLoadDialog != null) {
				isReductionLoadDialog.cancel();
				isReductionLoadDialog = null;
			}
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setCancelable(false);
			dlg.setMessage("请稍候再试");
			dlg.setButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		}
	}

	/**
	 * Handles the three queries' results: price check, order status and isReduction.
	 */
	@Override
	protected void onQueryEnd(String queryAction, String result) {
		if ("paychannelpricecheck".equals(queryAction)) {
			isCheckPayPriceRunning = false;
			CheckPayPriceResult cppresult = new CheckPayPriceResult(result);
			// 10000 and 50001 both count as an accepted check. The result's info is copied into
			// the order, saved with sync flag "m", and the price views refresh. If the user is
			// waiting, checkPayResult moves on to payment.
			if ("10000".equals(cppresult.getApiCode())
					|| "50001".equals(cppresult.getApiCode())) {
				isCheckPayPriceSuccess = true;
				checkPayPriceResult = cppresult;
				checkPayPriceResult.setInfoToOrder(order);
				SyncDatabaseHelper sdbh = new SyncDatabaseHelper(this);
				sdbh.open();
				order.setSyncflag("m");
				sdbh.updateJSONBean(order);
				sdbh.close();
				updateOrderPriceViews();

				if (checkLoadDialog != null) {
					checkPayResult();
				}
			} else {
				isCheckPayPriceSuccess = false;
				if (checkLoadDialog != null) {
					AlertDialog dlg = new AlertDialog.Builder(this).create();
					dlg.setCancelable(false);
					dlg.setMessage(Tools.isEmpty(cppresult.getMsg()) ? "验价失败，请稍候再试"
							: cppresult.getMsg());
					dlg.setButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dlg.show();
				}
			}

			// gotoPayActivity has already cleared the dialog on the direct path. This final cancel
			// covers the failure branch and the 50001 confirm dialog, where payment has not
			// started yet.
			if (checkLoadDialog != null) {
				checkLoadDialog.cancel();
				checkLoadDialog = null;
			}
		} else if ("getOrderStatus".equals(queryAction)) {
			if (checkLoadDialog != null) {
				checkLoadDialog.cancel();
				checkLoadDialog = null;
			}
			if (!inOnPause) {
				OrderStatusResult osr = new OrderStatusResult(result);
				if (Tools.DEBUG) {
					Log.i("CommitOrderDetailActivity", "OrderStatusResult = "
							+ osr.getStatus());
				}

				boolean isPaySuccess = osr.isPaySuccess();
				// A server status replaces the local one unless it is empty. The order is then
				// saved and synced, and the result page opens with the server's isPaySuccess.
				order
				.setOrderstatus(Tools.isEmpty(osr.getStatus()) ? order.getOrderstatus()
						: osr.getStatus());
				SyncDatabaseHelper sdbh = new SyncDatabaseHelper(this);
				sdbh.open();
				order.setSyncflag("m");
				sdbh.updateJSONBean(order);
				sdbh.close();

				Timer timer = new Timer();
				TimerTask sync = new TimerTask() {

					public void run() {
						startService(new Intent(
								"com.quavitia.dalritec.plane.model.SyncService"));
					}
				};
				timer.schedule(sync, 30000);

				if (isPaySuccess) {
					if (Tools.UMENG) {
						MobclickAgent.onEvent(this, "pay_success");
					}
				}

				sendBroadcast(new Intent(FinishBoradcast));
				Intent intent = new Intent(this, OrderPayResultActivity.class);
				intent.putExtra(ORDER_PARAMS, order);
				intent.putExtra("pay_result_params", isPaySuccess);
				startNextActivity(intent);
				finish();
				overridePendingTransition(R.anim.plane_next_activity_open_enter,
						R.anim.plane_next_activity_open_exit);
				if (Tools.DEBUG) {
					Log.i("CommitOrderDetailActivity",
							"OrderStatusResult isPaySuccess = " + isPaySuccess);
				}
			}
		} else if ("isReduction".equals(queryAction)) {
			IsReductionResult irr = new IsReductionResult(result);
			// A reduction order skips the pay-way panel and goes straight to Alipay. Otherwise the
			// panel opens without the UMP row.
			if (irr.isReduction()) {
				closePayWayView(null);
				alipayPay(null);
			} else {
				selectPayWay(false);
			}

			if (isReductionLoadDialog != null) {
				isReductionLoadDialog.cancel();
				isReductionLoadDialog = null;
			}
		}
	}

	/**
	 * Message.what tag for the wallet service result; it must match the case in
	 * alipayQianbaoPayCallback.
	 */
	private final int alipayQianbaoPayCallbackWhat = 111111;
	/**
	 * Monitor shared by onServiceConnected and the worker thread in alipayQianbaoPay.
	 */
	private Integer lock = 0;

	/**
	 * Closes this activity with the forward animation whenever FinishBoradcast arrives.
	 */
	private class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			CommitOrderDetailActivity.this.finish();
			CommitOrderDetailActivity.this
			.overridePendingTransition(
					R.anim.plane_next_activity_open_enter,
					R.anim.plane_next_activity_open_exit);
		}
	}

	/**
	 * mAlixPay is set on connect and cleared on disconnect. mbPaying keeps a second pay call from
	 * starting while one is in flight.
	 */
	private IAlixPay mAlixPay = null;
	private boolean mbPaying = false;

	/**
	 * Assigns mAlixPay under the lock before notify, so the worker thread waiting in
	 * alipayQianbaoPay sees the bound interface when it wakes.
	 */
	private ServiceConnection mAlixPayConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// wake up the binder to continue.
			synchronized (lock) {
				mAlixPay = IAlixPay.Stub.asInterface(service);
				lock.notify();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mAlixPay = null;
		}
	};

	/**
	 * Callback for the wallet service. When asked, it starts the named activity and adds the
	 * CallingPid to the bundle. payEnd only logs, and the real result comes back from Pay.
	 */
	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {

		@Override
		public void startActivity(String packageName, String className,
				int iCallingPid, Bundle bundle) throws RemoteException {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			if (bundle == null) {
				bundle = new Bundle();
			}

			try {
				bundle.putInt("CallingPid", iCallingPid);
				intent.putExtras(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}

			intent.setClassName(packageName, className);
			CommitOrderDetailActivity.this.startActivity(intent);
		}

		@Override
		public boolean isHideLoadingScreen() throws RemoteException {
			return false;
		}

		@Override
		public void payEnd(boolean arg0, String arg1) throws RemoteException {
			if (Tools.DEBUG) {
				Log.i("CommitOrderDetailActivity", "alipayQianbaoPay payEnd : "
						+ "arg0" + " = " + arg0 + "; " + "arg1" + " = " + arg1
						+ "  ************************");
			}
		}
	};

	/**
	 * Created as a field of the activity, so its messages run on the main thread. The flow matches
	 * mAliPayHandler: push the raw result as a log, then query the order status behind a wait
	 * dialog.
	 */
	private Handler alipayQianbaoPayCallback = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case alipayQianbaoPayCallbackWhat: {
				if (Tools.DEBUG) {
					Log.i("CommitOrderDetailActivity",
							"alipayQianbaoPayCallback payEnd : " + "what" + " = "
							+ msg.what + "; " + "obj" + " = " + msg.obj
							+ "  ************************");
				}

				alipayResult = (String) msg.obj;
				JSONArray array = new JSONArray();
				JSONObject obj = new JSONObject();
				try {
					obj.put("evt", "alipay_result");
					obj.put("ordersn", order.getOrderid());
					obj.put("result", alipayResult);
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startPost("pushLog", null, null, array.toString());

				try {
					startQuery("getOrderStatus", "orderid=?",
							new String[] { order.getOrderid() });
					if (checkLoadDialog == null) {
						checkLoadDialog = new LoadDialog(
								CommitOrderDetailActivity.this, "正在更新订单信息，请稍候",
								null);
						checkLoadDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

			default:
				break;
			}
		}
	};

	/**
	 * Returns false at once if a payment is already running. It binds the service through the
	 * application context if not yet connected, then does the blocking Pay call on a worker
	 * thread. The returned string, or on any exception the exception text, is sent to callback
	 * with what = myWhat, so the order status is queried either way.
	 */
	private boolean alipayQianbaoPay(final String strOrderInfo,
			final Handler callback, final int myWhat) {
		boolean bRet = false;
		if (mbPaying) {
			return bRet;
		}
		mbPaying = true;

		// bind the service.
		Intent intent = new Intent("com.eg.android.AlipayGphone.IAlixPay");
		if (mAlixPay == null) {
			getApplicationContext().bindService(intent, mAlixPayConnection,
					Context.BIND_AUTO_CREATE);

		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String strRet = null;
					// wait for the service bind operation to completely finished.
					synchronized (lock) {
						if (mAlixPay == null) {
							// The null check and wait share the lock with onServiceConnected. A
							// connection that finishes before this point is seen by the check, so
							// the thread does not wait for a notify that already happened.
							lock.wait();
						}
					}

					mAlixPay.registerCallback(mCallback);
					// call the pay method.
					strRet = mAlixPay.Pay(strOrderInfo);
					BaseHelper.log("CommitOrderDetailActivity", "After Pay: "
							+ strRet);

					mbPaying = false;
					mAlixPay.unregisterCallback(mCallback);
					// Unbinds through the same application context that did the binding.
					getApplicationContext().unbindService(mAlixPayConnection);
					Message msg = new Message();
					msg.what = myWhat;
					msg.obj = strRet;
					callback.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = myWhat;
					msg.obj = e.toString();
					callback.sendMessage(msg);
				}
			}
		}).start();

		// True means only that the worker thread started, not that payment succeeded.
		bRet = true;
		return bRet;
	}
}
