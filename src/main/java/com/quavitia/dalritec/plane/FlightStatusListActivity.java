/*
 * Shows a list of flight statuses handed over in the launching Intent, with a title and a date,
 * and opens a detail screen for the tapped entry. A receiver lives as long as the activity and
 * listens for follow-state broadcasts. It passes the flight number, both airports, the sid and the
 * followed flag to the adapter, so rows stay in step with follow changes made on other screens.
 * The receiver is registered at the start of onCreate and unregistered in onDestroy, so these two
 * calls must stay paired.
 */
package com.quavitia.dalritec.plane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.HangbanStatusListItemAdapter;
import com.quavitia.dalritec.plane.bean.FlightStatus;
import com.quavitia.dalritec.plane.model.CitiesDatabaseHelper;

import java.util.ArrayList;

/** 航班状态列表页面 */
public class FlightStatusListActivity extends RootNextAnimActivity {

	/**
	 * Action and extra keys that senders of the follow-state broadcast must use;
	 * UpdateStatusReceiver reads exactly these keys, with DETAIL carrying the departure airport.
	 */
	public static final String UPDATE_STATUS_BROADCAST = "UPDATE_STATUS_BROADCAST";// 更新关注状态的广播ACTION
	public static final String UPDATE_STATUS_BROADCAST_FN = "UPDATE_STATUS_BROADCAST_FN";// 广播中航班号
	public static final String UPDATE_STATUS_BROADCAST_DETAIL = "UPDATE_STATUS_BROADCAST_DETAIL";// 广播中起飞机场
	public static final String UPDATE_STATUS_BROADCAST_ARRIVE = "UPDATE_STATUS_BROADCAST_ARRIVE";// 广播中到达机场
	public static final String UPDATE_STATUS_BROADCAST_SID = "UPDATE_STATUS_BROADCAST_SID";// 广播中SID
	public static final String UPDATE_STATUS_BROADCAST_FOLLOWED = "UPDATE_STATUS_BROADCAST_FOLLOWED";// 广播中是否关注

	/**
	 * Intent extra keys the launcher fills: a title string, a date string and a parcelable
	 * ArrayList of FlightStatus under STATUS_LIST.
	 */
	public static final String TITLE = "title";
	public static final String DATE = "date";
	public static final String STATUS_LIST = "status_list";

	private ArrayList<FlightStatus> hangbanStatuses;

	private TextView mTvTitle;
	private ListView mLvResultList;

	private HangbanStatusListItemAdapter mHangbanStatusListItemAdapter;
	private UpdateStatusReceiver mUpdateStatusReceiver;// 更新关注状态的广播Receiver

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUpdateStatusReceiver = new UpdateStatusReceiver();
		// Released in onDestroy; onDestroy also runs when onCreate ends in finish(), so the
		// registration is still undone on that path.
		registerReceiver(mUpdateStatusReceiver, new IntentFilter(UPDATE_STATUS_BROADCAST));

		hangbanStatuses = getIntent().getParcelableArrayListExtra(STATUS_LIST);

		setContentView(R.layout.plane_flight_status_list_activity);

		mTvTitle = (TextView) findViewById(R.id.headertitle);
		mTvTitle.setText(getIntent().getStringExtra(TITLE));

		TextView mTvDate = (TextView) findViewById(R.id.TextViewTitleDate);
		mTvDate.setText(getIntent().getStringExtra(DATE));

		mLvResultList = (ListView) findViewById(R.id.ListViewResultList);
		mLvResultList.setOnItemClickListener(listItemClickListener);
		mHangbanStatusListItemAdapter = new HangbanStatusListItemAdapter(this);
		mLvResultList.setAdapter(mHangbanStatusListItemAdapter);

		// The list from the Intent is shown as given; this screen issues no query to load or
		// refresh it.
		mHangbanStatusListItemAdapter.setItems(hangbanStatuses);

		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlightStatusListActivity.this.finish();
			}
		});

		// When the activity is recreated from saved state, it closes itself instead of showing the
		// list again, and the user returns to the previous screen.
		if (savedInstanceState != null) {
			FlightStatusListActivity.this.finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mUpdateStatusReceiver);
	}

	/**
	 * Left empty: this screen issues no startQuery calls, so none of the query callbacks has work
	 * to do.
	 */
	@Override
	protected void onQueryError(String queryAction) {

	}

	@Override
	protected void onQueryStart(String queryAction) {

	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {

	}

	// 航班列表项点击事件监听器
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			// The item comes from the adapter by position, so it matches what the user tapped even
			// after follow-state updates.
			FlightStatus hbs = mHangbanStatusListItemAdapter.getItem(pos);
			Intent intent = new Intent(FlightStatusListActivity.this, FlightStatusDetailActivity.class);
			// The cities database is opened only for the two code-to-name lookups and closed right
			// after, before the next screen starts.
			CitiesDatabaseHelper cdh = CitiesDatabaseHelper.getCitiesDatabaseHelper(FlightStatusListActivity.this);
			cdh.open();
			String depart = cdh.getNameByCode(hbs.mDepart);
			String arrive = cdh.getNameByCode(hbs.mArrive);
			cdh.close();
			// For departure name A and arrival name B the detail title reads "A - B"; the whole
			// FlightStatus travels as a parcelable under "hangbanstatus".
			intent.putExtra("title", depart + " - " + arrive);
			intent.putExtra("hangbanstatus", hbs);
			startNextActivity(intent);
		}
	};

	// 更新关注状态的广播Receiver
	private class UpdateStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String fn = intent.getStringExtra(UPDATE_STATUS_BROADCAST_FN);// 广播中航班号
			String depart = intent.getStringExtra(UPDATE_STATUS_BROADCAST_DETAIL);// 广播中起飞机场
			String arrive = intent.getStringExtra(UPDATE_STATUS_BROADCAST_ARRIVE);// 广播中到达机场
			String sid = intent.getStringExtra(UPDATE_STATUS_BROADCAST_SID);// 广播中SID
			// A broadcast without the followed extra is treated as "not followed".
			boolean followed = intent.getBooleanExtra(UPDATE_STATUS_BROADCAST_FOLLOWED, false);
			mHangbanStatusListItemAdapter.updateItemFollowedStatus(fn, depart, arrive, sid, followed);
		}

	}
}
