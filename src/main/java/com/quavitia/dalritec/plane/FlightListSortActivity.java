/*
 * Lets the user pick how the flight list is ordered and returns that choice to the caller. The
 * caller's current type marks one row: 0 marks price, any other value marks departure time. A row
 * click returns RESULT_OK with 0 for price or 1 for time under SORT_TYPE. The query callbacks are
 * empty because this screen runs no query.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quavitia.dalritec.huoche.R;

public class FlightListSortActivity extends RootInputAnimActivity {
	public static final String SORT_TYPE = "sort_type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.plane_flight_list_sort_activity);
		Button sortPrice = (Button) findViewById(R.id.sort_price);
		Button sortTime = (Button) findViewById(R.id.sort_time);
		sortPrice.setText("价格由低到高");
		sortTime.setText("起飞时间由早到晚");
		sortPrice.setOnClickListener(clickListener);
		sortTime.setOnClickListener(clickListener);
		ImageView sortPriceCheck = (ImageView) findViewById(R.id.sort_price_check);
		ImageView sortTimeCheck = (ImageView) findViewById(R.id.sort_time_check);
		// An absent extra gives 0, so the price row is marked.
		int sortType = getIntent().getIntExtra(SORT_TYPE, 0);
		sortPriceCheck.setBackgroundResource(sortType == 0 ? R.drawable.plane_sort_on : R.drawable.expander);
		sortTimeCheck.setBackgroundResource(sortType == 0 ? R.drawable.expander : R.drawable.plane_sort_on);
		
		// When rebuilt from saved state the screen closes at once without a result, so the caller
		// keeps its order.
		if (savedInstanceState != null) {
			// 本页作为销毁状态基本无用
			finish();
		}
	}
	
	/**
	 * Closes without setting a result, leaving the caller's order unchanged.
	 */
	public void close(View v) {
		finish();
	}
	
	@Override
	protected void onQueryStart(String queryAction) {
		
	}
	
	@Override
	protected void onQueryError(String queryAction) {
		
	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {
		
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			switch (v.getId()) {
			case R.id.sort_price:
				data.putExtra(SORT_TYPE, 0);
				setResult(RESULT_OK, data);
				break;
			case R.id.sort_time:
				data.putExtra(SORT_TYPE, 1);
				setResult(RESULT_OK, data);
				break;
			}
			// Any other view id still closes the screen, with no OK result.
			finish();
		}
	};
}
