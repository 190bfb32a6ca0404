/*
 * Shows the outcome of an order payment. It reads the order and two result flags from the
 * launching intent, and updateInfos switches the screen between a success layout and a failure
 * layout. From there the user can finish, open the order detail screen, call support, broadcast a
 * search for the return route, or follow the flight. Following runs as the query followflight
 * through the inherited startQuery. The base class delivers its progress to onQueryStart,
 * onQueryError and onQueryEnd, which toggle the follow panels and, if a loading dialog is open,
 * replace it with a result alert.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.bean.QushiPrice;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.CustomerCallView;
import com.quavitia.dalritec.plane.view.LoadDialog;

import java.util.ArrayList;

public class OrderPayResultActivity extends RootNextAnimActivity {
	public static final String ORDER_PARAMS = "order_params";
	public static final String PAY_RESULT_PARAMS = "pay_result_params";
	public static final String PAY_RESULT_ERROR = "pay_result_error";
	private Order order;
	private boolean paySuccess;
	private boolean payError;
	private Button complete;
	private CustomerCallView customer;
	private RelativeLayout payButtons;
	private RelativeLayout other;
	private RelativeLayout result;
	private RelativeLayout error;
	/**
	 * Non-null only while a follow request started from followClick is pending; the query
	 * callbacks use it as the sign that a result alert should be shown.
	 */
	private LoadDialog loadDialog;
	private TextView title;
	private ImageView icon;
	private TextView orderTip;
	private TextView safeTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_order_pay_result_activity);
		order = getIntent().getParcelableExtra(ORDER_PARAMS);
		// Both flags default to false, so a missing PAY_RESULT_PARAMS shows the failure layout,
		// and a missing PAY_RESULT_ERROR shows the result panel rather than the error panel.
		paySuccess = getIntent().getBooleanExtra(PAY_RESULT_PARAMS, false);
		payError = getIntent().getBooleanExtra(PAY_RESULT_ERROR, false);
		title = (TextView) findViewById(R.id.headertitle);
		icon = (ImageView) findViewById(R.id.order_icon);
		TextView orderId = (TextView) findViewById(R.id.order_id);
		// The order id appears in blue after the label; with no order extra only the label is
		// shown.
		orderId.setText(Html
				.fromHtml("订单号: "
						+ (order == null ? ""
								: ("<font color=\"#0b6ac4\">"
										+ order.getOrderid() + "</font>"))));
		orderTip = (TextView) findViewById(R.id.order_tip);
		safeTip = (TextView) findViewById(R.id.safe_tip);
		complete = (Button) findViewById(R.id.complete);
		customer = (CustomerCallView) findViewById(R.id.customer);
		payButtons = (RelativeLayout) findViewById(R.id.pay_buttons);
		other = (RelativeLayout) findViewById(R.id.other);
		result = (RelativeLayout) findViewById(R.id.result);
		error = (RelativeLayout) findViewById(R.id.error);
		// Must run after every view field above is assigned, since updateInfos sets text or
		// visibility on all of them.
		updateInfos();

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts in the followed state; onQueryStart hides both panels, onQueryError brings back
		// follow_root and onQueryEnd brings back followed_root.
		findViewById(R.id.follow_root).setVisibility(View.GONE);
		findViewById(R.id.followed_root).setVisibility(View.VISIBLE);
	}

	/**
	 * Opaque ARGB text colours for orderTip in the success and failure layouts.
	 */
	private static final int COLOR_SUCCESS = 0xFF4E910B;
	private static final int COLOR_ERROR = 0xFFFF7800;

	/**
	 * Picks one of two layouts from paySuccess. On failure, payError decides whether the result
	 * panel or the error panel is visible. On success the error panel is always hidden and the
	 * return-route search tip is filled in.
	 */
	private void updateInfos() {
		if (paySuccess) {
			title.setText("订单支付成功");
			icon.setBackgroundResource(R.drawable.plane_icon_ok);
			complete.setVisibility(View.VISIBLE);
			customer.setVisibility(View.INVISIBLE);
			orderTip.setTextColor(COLOR_SUCCESS);
			orderTip.setText("恭喜！你的订单已经成功支付，请耐心等待出票！并留意我们的短信通知。");
			safeTip.setVisibility(View.VISIBLE);
			payButtons.setVisibility(View.GONE);
			{
				// Lowest return-trip price if known, otherwise the order amount
				ArrayList<QushiPrice> QushiPriceList = Tools.LastBackQushiPriceResult;
				String price;
				// Uses the third entry's mPrice only when the shared list holds at least three
				// entries; with a null list or two or fewer entries, the order amount is shown
				// instead.
				if (QushiPriceList != null && QushiPriceList.size() > 2) {
					price = QushiPriceList.get(2).mPrice;
				} else {
					price = String.valueOf(order.getOrderamount());
				}
				other.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.research_tip)).setText(Html
						.fromHtml(order.getFlightArrive() + "-"
								+ order.getFlightDepart() + "机票最低至"
								+ "<font color=\"#ff7800\">" + price
								+ "</font>元"));
			}
			result.setVisibility(View.VISIBLE);
			error.setVisibility(View.INVISIBLE);
		} else {
			title.setText("订单支付失败");
			icon.setBackgroundResource(R.drawable.plane_alert);
			complete.setVisibility(View.INVISIBLE);
			customer.setVisibility(View.VISIBLE);
			orderTip.setTextColor(COLOR_ERROR);
			orderTip.setText("非常抱歉，你的订单未能支付成功，请重新支付或者拨打酷迅客户服务电话寻求帮助。");
			safeTip.setVisibility(View.VISIBLE);
			payButtons.setVisibility(View.VISIBLE);
			other.setVisibility(View.GONE);
			result.setVisibility(payError ? View.INVISIBLE : View.VISIBLE);
			error.setVisibility(payError ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void completeClick(View v) {
		this.finish();
	}

	public void researchClick(View v) {
		// Broadcasts a new search with the booked arrival as departure and the booked departure as
		// arrival, then closes this screen.
		Intent i = new Intent(
				"UserCenterOrderDetailActivity.BroadcastReSearch");
		i.putExtra("UserCenterOrderDetailActivity.BroadcastReSearch.Depart",
				order.getFlightArrive());
		i.putExtra("UserCenterOrderDetailActivity.BroadcastReSearch.Arrive",
				order.getFlightDepart());
		this.sendBroadcast(i);
		this.finish();
	}

	public void followClick(View v) {
		queryFollowFlight(true);
	}

	public void repayClick(View v) {
		// Both this and orderDetailClick open the order detail screen with the same order. The
		// overridePendingTransition after finish replaces the close animation that
		// RootNextAnimActivity.finish sets, so the exit looks like a forward move.
		Intent intent = new Intent(this, UserCenterOrderDetailActivity.class);
		intent.putExtra(ORDER_PARAMS, order);
		startNextActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.plane_next_activity_open_enter,
				R.anim.plane_next_activity_open_exit);
	}

	public void cancelClick(View v) {
		this.finish();
	}

	public void orderDetailClick(View v) {
		Intent intent = new Intent(this, UserCenterOrderDetailActivity.class);
		intent.putExtra(ORDER_PARAMS, order);
		startNextActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.plane_next_activity_open_enter,
				R.anim.plane_next_activity_open_exit);
	}

	public void callCustomerClick(View v) {
		Tools.showCustomerCallDlg(this);
	}

	private void queryFollowFlight(boolean showDialog) {
		// Takes the user name from the first stored account; the helper is opened and closed
		// around that single read.
		SyncDatabaseHelper helper = new SyncDatabaseHelper(this);
		helper.open();
		Account ac = helper.getFirstAccount();
		helper.close();
		String uname = ac.getUname();
		// The placeholders are filled in order from the array: user name, depart, arrive, date and
		// flight number.
		startQuery("followflight",
				"uname=?&depart=?&arrive=?&date=?&fn=?",
				new String[] { uname, order.getFlightDepart(),
						order.getFlightArrive(), order.getFlightDate(),
						order.getFlightFn() });
		// The dialog is created after startQuery returns; status broadcasts are handled on the
		// main thread, so they cannot reach the callbacks before this method ends.
		if (showDialog) {
			loadDialog = new LoadDialog(this, "正在关注" + order.getFlightFn()
					+ "航班", null);
			loadDialog.show();
		}
	}

	@Override
	protected void onQueryStart(String queryAction) {
		// Every RootActivity receives every query status broadcast, so each callback here acts
		// only on its own action name.
		if ("followflight".equals(queryAction)) {
			findViewById(R.id.follow_root).setVisibility(View.GONE);
			findViewById(R.id.followed_root).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onQueryError(String queryAction) {
		if ("followflight".equals(queryAction)) {
			findViewById(R.id.follow_root).setVisibility(View.VISIBLE);
			findViewById(R.id.followed_root).setVisibility(View.GONE);

			// Only a request started with the dialog shows an alert; clearing loadDialog
			// afterwards keeps a later broadcast from showing a second alert.
			if (loadDialog != null) {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("航班关注失败");
				// The empty listener only gives the alert a button that dismisses it.
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
				loadDialog.cancel();
				loadDialog = null;
			}
		}
	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {
		if ("followflight".equals(queryAction)) {
			findViewById(R.id.follow_root).setVisibility(View.GONE);
			findViewById(R.id.followed_root).setVisibility(View.VISIBLE);

			if (loadDialog != null) {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("你已成功关注" + order.getFlightFn() + "航班");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
				loadDialog.cancel();
				loadDialog = null;
			}
		}
	}
}
