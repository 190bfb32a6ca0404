/*
 * Shows the change and refund details of the order passed under ORDER_PARAMS: the OTA phone number
 * on the call button, the order id and the OTA text. The order is read without a null check, so
 * the extra must be present. callOta dials that number through an ACTION_VIEW tel: intent.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Order;

public class OtaEiActivity extends RootNextAnimActivity {
	public static final String ORDER_PARAMS = "order_params";
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_ota_ei_activity);
		order = getIntent().getParcelableExtra(ORDER_PARAMS);
		((Button) findViewById(R.id.call)).setText(Html
				.fromHtml("拨打退改签电话: <font color=\"#ff7800\">" + order.getOtatel()
						+ "</font>"));
		((TextView) findViewById(R.id.order_id)).setText(Html
				.fromHtml("订单号: <font color=\"#0b6ac4\">" + order.getOrderid()
						+ "</font>"));
		((TextView) findViewById(R.id.ota_ei)).setText(order.getOtaei());

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * No queries are started here, so the base class callbacks are left empty.
	 */
	@Override
	protected void onQueryStart(String queryAction) {

	}

	@Override
	protected void onQueryError(String queryAction) {

	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {

	}

	public void callOta(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
					+ order.getOtatel()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startNextActivity(intent);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

}
