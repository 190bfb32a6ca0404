/*
 * Shows the flights the first stored account follows, loaded from the server with the
 * "getfollowflightlist" query, and lets the user open a detail screen or delete an expired entry
 * with "unfollowflight". Both queries go out through startQuery. Their results come back in
 * onQueryStart, onQueryEnd and onQueryError, which branch on the action string, and the fields
 * deleteSid and the two LoadDialogs carry state between a call and its callback. After a delete,
 * the notification for that flight and its "stno_" cache file are removed, and an update broadcast
 * is sent. A receiver for the new-status and update broadcasts asks the adapter to refresh its row
 * tips.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.FollowedFlightListItemAdapter;
import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.FlightStatus;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.FlightStatusListResult;
import com.quavitia.dalritec.plane.model.http.FollowFlightResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.LoadDialog;
import com.quavitia.dalritec.plane.view.SclProgressBar;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/** 已关注航班列表页面 */
public class FollowedFlightListActivity extends RootNextAnimActivity {

	/**
	 * Request code for the detail screen; when it returns RESULT_OK, its result Intent holds the
	 * removed subscription's sid under RESULT_DETAIL_SID.
	 */
	public static final int CODE_FOLLOWEDDETAIL = 11869;// 获取航班已关注的详细信息Activity请求码
	public static final String RESULT_DETAIL_SID = "sid";// 详情页返回数据中sid的键

	/**
	 * Created only when showLoadDialog is true, and nulled once a list query ends or fails, so the
	 * callbacks can tell whether one is open.
	 */
	private LoadDialog followedFlightListLoadDialog;// 获取关注列表加载对话框

	private FollowedFlightListItemAdapter followedFlightListItemAdapter;

	private ListView lvFollowedFlightList;

	private Button refreshButton;// 刷新按钮
	private RelativeLayout refreshRoot;
	private SclProgressBar refreshProgressBar;

	private LoadDialog unfollowLoadDialog;// 解除关注对话框
	/**
	 * Kept from unfollowedFlight until onQueryEnd, which uses it to cancel the notification and
	 * delete the cache file of the removed flight.
	 */
	private String deleteSid;// 要删除的关注列表的sid

	private NewMessageReceiver newMessageReceiver = new NewMessageReceiver();
	private IntentFilter newMessageIntentFilter = new IntentFilter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();

		setContentView(R.layout.plane_followed_flight_list);
		
		// This activity sends the update action itself, so its own broadcasts also reach
		// newMessageReceiver and refresh the row tips.
		newMessageIntentFilter.addAction("New_Flight_Status_Notifition_Broadcast");
		newMessageIntentFilter.addAction("Update_Flight_Status_Notifition_Broadcast");
		registerReceiver(newMessageReceiver, newMessageIntentFilter);

		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FollowedFlightListActivity.this.finish();
			}
		});

		refreshButton = (Button) findViewById(R.id.ButtonRefreshStatus);
		refreshRoot = (RelativeLayout) findViewById(R.id.progress_bar_root);
		refreshProgressBar = (SclProgressBar) findViewById(R.id.progress_bar);

		lvFollowedFlightList = (ListView) findViewById(R.id.ListViewResultList);
		lvFollowedFlightList.setOnItemClickListener(listItemClickListener);
		followedFlightListItemAdapter = new FollowedFlightListItemAdapter(this);
		lvFollowedFlightList.setAdapter(followedFlightListItemAdapter);

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				queryFollowedFlightList(true);
			}
		});

		// 获取已关注的航班状态列表
		queryFollowedFlightList(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newMessageReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (CODE_FOLLOWEDDETAIL == requestCode) {// 进入关注详情中的解除关注后返回处理
			// The detail screen has already removed the subscription, so the row is dropped
			// locally without reloading. The empty-list tip shows when no rows remain.
			if (RESULT_OK == resultCode && data != null) {// 已解除关注，删除本地列表项
				String sid = data.getStringExtra(RESULT_DETAIL_SID);
				followedFlightListItemAdapter.deleteItemWithSid(sid);

				((RelativeLayout) findViewById(R.id.RelativeLayoutNoTip)).setVisibility(
						followedFlightListItemAdapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	// 获取已关注的航班状态列表
	private void queryFollowedFlightList(boolean showLoadDialog) {
		SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(this);
		syncDatabaseHelper.open();
		// Uses the first stored account only; its user name is the sole query parameter.
		Account account = syncDatabaseHelper.getFirstAccount();
		syncDatabaseHelper.close();
		String uname = account.getUname();

		startQuery("getfollowflightlist", "uname=?",
				new String[] { uname });
		if (showLoadDialog) {
			// Cancelling the dialog restores the refresh button, stops the progress bar and
			// cancels the pending list query, as onQueryEnd would.
			followedFlightListLoadDialog = new LoadDialog(this, "正在加载关注航班列表信息", new Runnable() {

				@Override
				public void run() {
					lvFollowedFlightList.setSelection(0);
					refreshButton.setVisibility(View.VISIBLE);
					refreshRoot.setVisibility(View.INVISIBLE);
					refreshProgressBar.stop();
					cancelQuery("getfollowflightlist");
				}
			});
			followedFlightListLoadDialog.show();
		}
	}
	
	private void unfollowedFlight(String sid){
		// The sid is stored after the query starts and is read only when the "unfollowflight"
		// result arrives.
		startQuery("unfollowflight", "sid=?", new String[] { sid });
		deleteSid = sid;
		unfollowLoadDialog = new LoadDialog(this, "正在删除", new Runnable() {
			
			@Override
			public void run() {
			
			}
		});
		unfollowLoadDialog.show();
	}

	private void checkDeleteTip() {
		// When the adapter reports no tip, every cached "stno_" file is deleted and the update
		// broadcast is sent, which also brings newMessageReceiver back to the adapter.
		if (!followedFlightListItemAdapter.isHasTip()) {
			File ca = new File(Tools.getCachePath());
			String[] ns = ca.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith("stno_");
				}
			});
			if (ns != null) {
				for (String name : ns) {
					File f = new File(Tools.getCachePath(), name);
					if (f.exists()) {
						f.delete();
					}
				}
			}
			Intent nmbi = new Intent("Update_Flight_Status_Notifition_Broadcast");
			sendBroadcast(nmbi);
		}
	}

	// 航班列表项点击事件监听器
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			final FlightStatus hbs = followedFlightListItemAdapter.getItem(pos);
			// Enabled entries open the detail screen in follow mode, keyed by sid. Disabled ones
			// count as expired, and the user is only offered deletion.
			if (hbs.mEnable)//可用状态
			{
				Intent intent = new Intent(FollowedFlightListActivity.this, FlightStatusDetailActivity.class);
				intent.putExtra("title", hbs.mFn + "航班状态");
				intent.putExtra("isfollowdetail", true);
				intent.putExtra("sid", hbs.mSid);
				startNextActivityForResult(intent, CODE_FOLLOWEDDETAIL);
			}
			else//禁用状态
			{
				AlertDialog dlg = new AlertDialog.Builder(FollowedFlightListActivity.this).create();
				dlg.setCancelable(false);
				dlg.setMessage("您关注的航班已过期，是否删除");
				dlg.setButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						unfollowedFlight(hbs.mSid);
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
	};

	@Override
	protected void onQueryError(String queryAction) {
		// A failed list query resets the refresh controls and closes the load dialog; the current
		// rows are kept.
		if ("getfollowflightlist".equals(queryAction)) {
			lvFollowedFlightList.setSelection(0);
			refreshButton.setVisibility(View.VISIBLE);
			refreshRoot.setVisibility(View.INVISIBLE);
			refreshProgressBar.stop();
			if (followedFlightListLoadDialog != null) {
				followedFlightListLoadDialog.cancel();
				followedFlightListLoadDialog = null;
			}
		}
		else if("unfollowflight".equals(queryAction)){
			if (unfollowLoadDialog != null) {
				unfollowLoadDialog.cancel();
				unfollowLoadDialog = null;
			}
		}
	}

	@Override
	protected void onQueryStart(String queryAction) {
		if ("getfollowflightlist".equals(queryAction)) {
			// The refresh button is hidden while a list query runs, so the user cannot start a
			// second one from it.
			refreshButton.setVisibility(View.INVISIBLE);
			refreshRoot.setVisibility(View.VISIBLE);
			refreshProgressBar.start();
		}
		else if("unfollowflight".equals(queryAction))
		{
			
		}
	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {
		if ("getfollowflightlist".equals(queryAction)) {
			lvFollowedFlightList.setSelection(0);
			refreshButton.setVisibility(View.VISIBLE);
			refreshRoot.setVisibility(View.INVISIBLE);
			refreshProgressBar.stop();
			// The adapter is cleared before the result is parsed, so a failed or empty answer
			// leaves the list empty and shows the no-flight tip.
			followedFlightListItemAdapter.clear();
			FlightStatusListResult fslresult = new FlightStatusListResult(result);
			// "10000" is the API code for success; the result must also hold at least one status
			// before items are set. Both branches run checkDeleteTip.
			if ("10000".equals(fslresult.getApiCode())
					&& fslresult.getHangbanStatuses().size() > 0) {
				ArrayList<FlightStatus> fs = fslresult.getHangbanStatuses();
				followedFlightListItemAdapter.setItems(fs);
				checkDeleteTip();
			}
			else{
				checkDeleteTip();
			}

			((RelativeLayout) findViewById(R.id.RelativeLayoutNoTip))
					.setVisibility(followedFlightListItemAdapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);

			if (followedFlightListLoadDialog != null) {
				followedFlightListLoadDialog.cancel();
				followedFlightListLoadDialog = null;
			}
		} else if ("unfollowflight".equals(queryAction)) {
			if ("10000".equals(new FollowFlightResult(result).getApiCode())) {
				// A successful delete reloads the whole list from the server, with the load
				// dialog, rather than removing the row locally.
				queryFollowedFlightList(true);
				if (!Tools.isEmpty(deleteSid))
				{
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
					// The notification id is the sid parsed as an int, so a sid that is not a
					// decimal number makes parseInt throw here.
					nm.cancel(Integer.parseInt(deleteSid));
				}
				File ca = new File(Tools.getCachePath(), "stno_" + deleteSid);
				if(ca.exists()){
					ca.delete();
				}
				Intent nmbi = new Intent("Update_Flight_Status_Notifition_Broadcast");
				sendBroadcast(nmbi);
			} else {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("删除失败");
				dlg.setButton2("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dlg.show();
			}
			// The delete dialog is closed on both success and failure.
			if (unfollowLoadDialog != null) {
				unfollowLoadDialog.cancel();
				unfollowLoadDialog = null;
			}
		}
	}
	
	private class NewMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are only acted on while the adapter exists.
			if(followedFlightListItemAdapter != null)
				followedFlightListItemAdapter.updateFlightStatusTip();
		}
		
	}
}
