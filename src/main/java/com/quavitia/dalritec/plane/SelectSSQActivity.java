/*
 * Has the user pick a province, then a city, then a district, each from a list read out of the
 * postal code database. The three lists share one set of backing lists, which are refilled and
 * then notified on each choice. Picking a province clears the city and district choices. A tap on
 * a district, or a city with no districts, returns all three names and closes. A province and city
 * passed in are selected again at start when they are found in the database.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.PostalCodeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, city and district from the postal code database; extras params_sheng,
 * params_shi and params_xian carry the choice in and out.
 */
public class SelectSSQActivity extends RootInputAnimActivity {
	private String sheng;
	private String shi;
	/**
	 * The adapters wrap these lists directly, so each change must be followed by
	 * notifyDataSetChanged on the matching adapter.
	 */
	private final List<String> shengs = new ArrayList<String>();
	private final List<String> shis = new ArrayList<String>();
	private final List<String> xians = new ArrayList<String>();
	private ArrayAdapter<String> shiAdapter;
	private ArrayAdapter<String> xianAdapter;
	private PostalCodeHelper postalCodeHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_select_ssq_activity);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opened here and closed in onDestroy; every list query in between uses it.
		postalCodeHelper = new PostalCodeHelper(this);
		postalCodeHelper.open();
		shengs.addAll(postalCodeHelper.getAllSheng());

		ListView shengList = (ListView) findViewById(R.id.ssq_sheng);
		ListView shiList = (ListView) findViewById(R.id.ssq_shi);
		ListView xianList = (ListView) findViewById(R.id.ssq_xian);
		shengList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shengs));
		shiAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shis);
		shiList.setAdapter(shiAdapter);
		xianAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, xians);
		xianList.setAdapter(xianAdapter);

		shengList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectSheng(shengs.get(position));
			}
		});
		shiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectShi(shis.get(position));
			}
		});
		xianList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				done(xians.get(position));
			}
		});

		String s = getIntent().getStringExtra("params_sheng");
		// A preset name not in the database is ignored, and the lists start empty past the
		// province level.
		if (s != null && shengs.contains(s)) {
			selectSheng(s);
			String c = getIntent().getStringExtra("params_shi");
			if (c != null && shis.contains(c)) {
				// The districts are loaded here instead of through selectShi, because a preset
				// city with no districts would otherwise end the screen at once with done("").
				shi = c;
				xians.clear();
				xians.addAll(postalCodeHelper.getAllXianByShengAndShi(sheng, shi));
				xianAdapter.notifyDataSetChanged();
			}
		}
	}

	private void selectSheng(String s) {
		sheng = s;
		// Clearing shi and the districts keeps a city from the old province from reaching done.
		shi = null;
		shis.clear();
		shis.addAll(postalCodeHelper.getAllShiBySheng(s));
		shiAdapter.notifyDataSetChanged();
		xians.clear();
		xianAdapter.notifyDataSetChanged();
	}

	private void selectShi(String s) {
		shi = s;
		xians.clear();
		xians.addAll(postalCodeHelper.getAllXianByShengAndShi(sheng, shi));
		xianAdapter.notifyDataSetChanged();
		// A city without districts is a complete choice.
		if (xians.isEmpty()) {
			done("");
		}
	}

	/**
	 * xian is "" when the chosen city has no districts; shi is null only if no city was chosen,
	 * which the click flow never allows.
	 */
	private void done(String xian) {
		Intent data = new Intent();
		data.putExtra("params_sheng", sheng);
		data.putExtra("params_shi", shi);
		data.putExtra("params_xian", xian);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the open() in onCreate.
		postalCodeHelper.close();
	}

	/**
	 * No server queries start here, so the query hooks do nothing.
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
