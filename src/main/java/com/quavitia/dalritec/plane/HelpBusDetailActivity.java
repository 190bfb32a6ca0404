/*
 * Shows one bus connection passed as a parcelable Bus under BUS, with the screen title taken from
 * TITLE. Name and route share one line, and price, working time, period and stops each fill one
 * text view.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Bus;

/** 汽车交通方式详情 */
public class HelpBusDetailActivity extends RootNextAnimActivity {

	public static final String TITLE = "title";
	public static final String BUS = "bus";

	private Bus bus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Bus extra must be present, since every text view below reads its fields. A name X
		// with route A to B is shown as "X  A-B", with two spaces after the name.
		bus = (Bus) getIntent().getParcelableExtra(BUS);

		setContentView(R.layout.plane_help_bus_detail);

		((TextView) findViewById(R.id.headertitle)).setText(getIntent().getStringExtra(TITLE));

		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpBusDetailActivity.this.finish();
			}
		});

		((TextView) findViewById(R.id.TextViewName)).setText(bus.mName + "  " + bus.mDepart + "-" + bus.mArrive);
		((TextView) findViewById(R.id.TextViewPrice)).setText(bus.mPrice);
		((TextView) findViewById(R.id.TextViewWorkingTime)).setText(bus.mWorkingTime);
		((TextView) findViewById(R.id.TextViewPeriod)).setText(bus.mPeriod);
		((TextView) findViewById(R.id.TextViewStop)).setText(bus.mStops);
	}

	/**
	 * Left empty: this screen starts no queries.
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

}
