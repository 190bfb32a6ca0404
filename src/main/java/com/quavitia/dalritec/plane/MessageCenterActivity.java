/*
 * Message center that lists push messages for the first stored account and marks which ones were
 * already read. onCreate registers a receiver for two image broadcasts, sets up the list and
 * buttons, deletes a cached "msg" file, sends "New_Message_Broadcast" and starts the
 * "getpushmessagelist" query. onQueryEnd merges the server list with read ids from
 * MessageDatabaseHelper. Tapping a row opens WebViewActivity and stores the id as read. The
 * receiver registration in onCreate and the unregistration in onDestroy must stay paired.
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
import android.widget.RelativeLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.MessageCenterListItemAdapter;
import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.PushMessage;
import com.quavitia.dalritec.plane.model.MessageDatabaseHelper;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.PushMessageListResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.SclProgressBar;

import java.io.File;
import java.util.List;

/**
 * 消息中心界面
 */
public class MessageCenterActivity extends RootNextAnimActivity {
	private ListView messageListView;
	private MessageCenterListItemAdapter messageCenterListItemAdapter;

	private Button refreshButton;
	private RelativeLayout refreshRoot;
	private SclProgressBar refreshProgressBar;

	/**
	 * Registered in onCreate before the layout is set and unregistered in onDestroy; it redraws
	 * rows when image broadcasts arrive.
	 */
	private LoadImageReceiver loadHangbanIconReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadHangbanIconReceiver = new LoadImageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH");
		intentFilter.addAction("com.quavitia.dalritec.BROADCAST_IMAGE_LOADED_FINISH");
		registerReceiver(loadHangbanIconReceiver, intentFilter);

		setContentView(R.layout.plane_message_center_activity);

		messageListView = (ListView) findViewById(R.id.ListViewResultList);
		messageCenterListItemAdapter = new MessageCenterListItemAdapter(this);
		messageListView.setAdapter(messageCenterListItemAdapter);
		messageListView.setOnItemClickListener(itemClickListener);

		refreshButton = (Button) findViewById(R.id.ButtonRefresh);
		refreshRoot = (RelativeLayout) findViewById(R.id.progress_bar_root);
		refreshProgressBar = (SclProgressBar) findViewById(R.id.progress_bar);

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryMessageList();
			}
		});

		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each time the screen opens, the cached "msg" file is removed and "New_Message_Broadcast"
		// is sent before the message query starts.
		File ca = new File(Tools.getCachePath(), "msg");
		if (ca.exists()) {
			ca.delete();
		}
		Intent nmbi = new Intent("New_Message_Broadcast");
		sendBroadcast(nmbi);

		queryMessageList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loadHangbanIconReceiver);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			PushMessage pm = messageCenterListItemAdapter.getItem(pos);

			// Positions without a message do nothing.
			if (pm != null) {
				Intent intent = new Intent(MessageCenterActivity.this, WebViewActivity.class);
				intent.putExtra("title", pm.content);
				intent.putExtra("load_url", pm.detailUrl);
				startNextActivity(intent);

				// The flag is changed in memory for the immediate redraw and persisted below. The
				// next refresh in onQueryEnd recomputes unread from the stored ids.
				pm.unread = false;
				messageCenterListItemAdapter.notifyDataSetChanged();

				// 往数据库里添加已读标记。
				MessageDatabaseHelper mdh = MessageDatabaseHelper.getInstance(MessageCenterActivity.this);
				mdh.open();
				mdh.insertReadedMessageId(pm.id);
				mdh.close();
			}
		}
	};

	/**
	 * Either registered action only redraws the list so rows can show images that finished
	 * loading; the intent's contents are not read.
	 */
	private class LoadImageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent i) {
			messageCenterListItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 查询消息列表
	 */
	private void queryMessageList() {
		// A new helper is opened and closed around reading the first account, whose uname is the
		// only query argument.
		SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(this);
		syncDatabaseHelper.open();
		Account account = syncDatabaseHelper.getFirstAccount();
		syncDatabaseHelper.close();
		
		String uname = account.getUname();
		startQuery("getpushmessagelist", "uname=?",
				new String[] { uname });
	}

	@Override
	protected void onQueryStart(String queryAction) {
		if ("getpushmessagelist".equals(queryAction)) {
			refreshButton.setVisibility(View.INVISIBLE);
			refreshRoot.setVisibility(View.VISIBLE);
			refreshProgressBar.start();
		}
	}

	@Override
	protected void onQueryError(String queryAction) {
		if ("getpushmessagelist".equals(queryAction)) {
			refreshButton.setVisibility(View.VISIBLE);
			refreshRoot.setVisibility(View.INVISIBLE);
			refreshProgressBar.stop();
		}
	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {
		// Unlike the other two callbacks, this one does not compare queryAction, so it handles the
		// end of any query this activity runs.
		refreshButton.setVisibility(View.VISIBLE);
		refreshRoot.setVisibility(View.INVISIBLE);
		refreshProgressBar.stop();
		
		MessageDatabaseHelper mdh = MessageDatabaseHelper.getInstance(MessageCenterActivity.this);
		mdh.open();
		// Read ids are loaded before parsing so each message's unread flag can be set from them.
		List<String> readids = mdh.getAllReadedMessageIds();
		mdh.close();
		
		PushMessageListResult pushMessageListResult = new PushMessageListResult(result);
		// Items are replaced only when the api code equals "10000" and the list is non-empty;
		// otherwise the adapter keeps its previous items, since nothing clears it here.
		if ("10000".equals(pushMessageListResult.getApiCode())
				&& pushMessageListResult.getMessages().size() > 0) {
			List<PushMessage> hbs = pushMessageListResult.getMessages();
			
			for(PushMessage pm : hbs){
				// For example, server ids "a", "b", "c" with stored read ids containing only "b"
				// leave "a" and "c" unread and "b" read.
				pm.unread = !readids.contains(pm.id);
			}

			messageCenterListItemAdapter.setItems(hbs);
		}
	}

}
