/*
 * Builds the status message list for one flight from a JSON array string passed under
 * MESSAGE_LIST, and shows it through the adapter. Each array element that is a JSON object becomes
 * one Message with its content, date and time fields. The screen has no other input, and it issues
 * no queries.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.StatusMessageListItemAdapter;
import com.quavitia.dalritec.plane.bean.FlightStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightStatusMessageListActivity extends RootNextAnimActivity {

	public static final String MESSAGE_LIST = "message_list";
	
	private StatusMessageListItemAdapter statusMessageListItemAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plane_status_message_list);

		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlightStatusMessageListActivity.this.finish();
			}
		});

		// The adapter is attached to the list before it has items; setItems at the end fills it in
		// one step.
		statusMessageListItemAdapter = new StatusMessageListItemAdapter(this);
		ListView listViewList = (ListView) findViewById(R.id.ListViewResultList);
		listViewList.setAdapter(statusMessageListItemAdapter);

		// If the string is not a valid JSON array, the exception is only logged and the list is
		// shown empty.
		List<FlightStatus.Message> items = new ArrayList<FlightStatus.Message>();
		try {
			JSONArray array = new JSONArray(getIntent().getStringExtra(MESSAGE_LIST));
			if (null != array && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					// Elements that are not JSON objects are skipped; a missing field becomes an
					// empty string through optString rather than failing.
					JSONObject obj = array.optJSONObject(i);
					if (obj != null) {
						FlightStatus.Message msg = new FlightStatus.Message();
						msg.content = obj.optString("content");
						msg.date = obj.optString("date");
						msg.time = obj.optString("time");
						items.add(msg);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		statusMessageListItemAdapter.setItems(items);

	}

	/**
	 * Left empty, because nothing here calls startQuery.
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
