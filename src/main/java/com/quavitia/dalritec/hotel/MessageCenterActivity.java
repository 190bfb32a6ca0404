/*
 * Shows the push message list and opens a message's detail page in WebViewActivity when a row is
 * tapped. onCreate registers a broadcast receiver, binds the views, reads whether the screen was
 * opened from a push, and then queries the messages through ClientModel within onCreate itself.
 * For each message with an image name and no file yet in the icons folder, a download is queued;
 * when a download broadcast tagged for push images arrives, the list is redrawn. When opened from
 * a push, leaving by the return button or Back first starts QueryHotelActivity, then finishes. The
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.adapter.MessageCenterListItemAdapter;
import com.quavitia.dalritec.hotel.bean.PushMessage;
import com.quavitia.dalritec.hotel.bean.client.QueryPushMessageListResult;
import com.quavitia.dalritec.hotel.model.ClientModel;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.image.SclDownloadImageModel;
import com.dalritec.libs.util.SclTools;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** * * @ClassName: MessageCenterActivity * @Description: 消息中心界面 * */
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {

	/** 消息列表控件 **/
	private ListView messageListView;
	/** 返回按钮 **/
	private Button mReturnButton;
	/**
	 * Created in initUI and shared with the click listener and the receiver.
	 */
	private MessageCenterListItemAdapter messageCenterListItemAdapter;
	/**
	 * Result of the last query; stays null if the query threw, and then no adapter is attached.
	 */
	private QueryPushMessageListResult mPushMessageListResult;
	private TheApplication mApplication;
	/**
	 * Client model from the application, used for the message query.
	 */
	private ClientModel mClientModel;
	/** 消息列表 **/
	private List<PushMessage> mMessageList;
	/** 是否由推动进来 **/
	private boolean isFlag = false;
	/** 图片下载 **/
	private SclDownloadImageModel mSclDownloadImageModel;
	/**图片下载**/
	private LoadImageReceiver mLoadImageReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_message_center_activity);
		mApplication = (TheApplication)getApplication();
		mClientModel = mApplication.getClientModel();
		List<Activity> mListActivty = mApplication.getActivityList();

		// Adds this screen to the shared activity list unless its runtime class is
		// QueryHotelActivity.
		if(!getClass().getName().equals(QueryHotelActivity.class.getName())){
			mListActivty.add(MessageCenterActivity.this);	
		}
		mSclDownloadImageModel = mApplication.getDownloadImageModel();
		mLoadImageReceiver = new LoadImageReceiver();
		// Receives this action; onReceive then checks the "image_flag" extra before acting.
		registerReceiver(mLoadImageReceiver, new IntentFilter("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		// initUI must run before queryPushMessageList, which uses the adapter and ListView it
		// creates.
		initUI();
		// Reads the push flag, which is only used when leaving the screen.
		getDeta();
		queryPushMessageList();
	}

	/**
	 * <ul>
	 * 判断是否由推动进来的数据
	 * </ul>
	 */
	private void getDeta() {
		// Defaults to false when the extra is absent.
		isFlag = getIntent().getBooleanExtra(WebViewActivity.FLAG_FROM, false);
	}

	/**
	 * <ul>
	 * 初始化界面的相关对象
	 * </ul>
	 */
	private void initUI() {
		View mLeftTextButton = findViewById(R.id.left_button);
		mLeftTextButton.setVisibility(View.GONE);
		View mRightTextButton = findViewById(R.id.right_button);
		mRightTextButton.setVisibility(View.GONE);
		mReturnButton = (Button) findViewById(R.id.return_button);
		TextView mTitleView = (TextView) findViewById(R.id.text_title);
		messageListView = (ListView) findViewById(R.id.ListViewResultList);
		messageCenterListItemAdapter = new MessageCenterListItemAdapter(mApplication,this);
		mReturnButton.setOnClickListener(MessageCenterActivity.this);
		messageListView.setOnItemClickListener(showDetailClickListener);
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_return));
		mTitleView.setText(getResources().getString(R.string.message_center_text));
	}

	/**
	 * <ul>
	 * 调接口获取消息列表
	 * </ul>
	 */
	private void queryPushMessageList() {

		try {
			// Runs inside onCreate, and its result is used directly after it returns.
			mPushMessageListResult = mClientModel.queryPushMessage();
		} catch (IllegalStateException e) {
			// Exceptions are only logged; the list stays empty.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(mPushMessageListResult!=null){
			mMessageList = mPushMessageListResult.getPushMessages();
			// The adapter gets the message list and the list view gets the adapter in one step.
			messageCenterListItemAdapter.setItems(mMessageList);
			messageListView.setAdapter(messageCenterListItemAdapter);
			loadImage(mMessageList);
		}
	}

	/**
	 * <ul>
	 * 加载图片
	 * </ul>
	 */
	private void loadImage(List<PushMessage> message){
		
		// Skips null or empty lists, then each message without an image name.
		if(message!=null && message.size() > 0){
			for(int i = 0 ; i < message.size() ; i++){
				PushMessage mPushMessage = message.get(i);
				if(!Tools.isEmpty(mPushMessage.getImageName())){
					String name = mPushMessage.getImageName();
					// Asks the application to create the icons folder when its path is still
					// empty.
					if(SclTools.isEmpty(mApplication.getIconsPath())){
						mApplication.createPath();
					}
					File file = new File(mApplication.getIconsPath(), name);
					// Queues a download only when the file is not already on disk, the folder path
					// exists and the message has an image URL, so images stored on an earlier
					// visit are not fetched again.
					if (!file.exists() && !SclTools.isEmpty(mApplication.getIconsPath()) && !SclTools.isEmpty(mPushMessage.getImage())) {
						SclDownloadImageModel.Image mImage = new SclDownloadImageModel.Image();
						// Same text as LoadImageReceiver.PUSH_MESSAGE_IMAGE, the tag the receiver
						// checks.
						mImage.mFlag = "push_message_image";
						mImage.mName = name;
						mImage.mUrl = mPushMessage.getImage();
						mImage.mPath = mApplication.getIconsPath();
						mSclDownloadImageModel.appendImage(mImage);
					}
				}
			}
		}
	}

	/**
	 * <ul>
	 * 实现条转公用界面
	 * </ul>
	 */
	private AdapterView.OnItemClickListener showDetailClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			PushMessage pushMessage = messageCenterListItemAdapter.getItem(position);
			if(pushMessage!=null){
				// The message content is used as the detail page title and detailUrl as the page
				// to load.
				goDetail(pushMessage.content,pushMessage.detailUrl);
			}
		}
	};

	/**
	 * <ul>
	 * 跳转公用的界面
	 * </ul>
	 * 
	 * @param title
	 * @param url
	 */
	private void goDetail(String title, String url) {
		Intent mIntent = new Intent(MessageCenterActivity.this,
				WebViewActivity.class);
		mIntent.putExtra(WebViewActivity.TITLE, title);
		mIntent.putExtra(WebViewActivity.LOAD_URL, url);
		startActivity(mIntent);
	}

	/**
	 * <ul>
	 * 获取监听事件
	 * </ul>
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_button:
			isMisCenter();
			break;
		default:
			break;
		}
	}

	/**
	 * <ul>
	 * 判断是否从消息推送进来
	 * </ul>
	 */
	private void isMisCenter() {
		// When opened from a push, starts the hotel query screen before this one closes.
		if (isFlag) {
			Intent intent = new Intent(MessageCenterActivity.this, QueryHotelActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Back while isFlag is set is consumed and opens QueryHotelActivity. Back while isFlag is not
	 * set goes to super. Every other key goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFlag) {
				Intent intent = new Intent(MessageCenterActivity.this,
						QueryHotelActivity.class);
				startActivity(intent);
				is = true;
				// Closes this screen after starting QueryHotelActivity, as isMisCenter does.
				finish();
			} else {
				is = super.onKeyDown(keyCode, event);
			}
		} else {
			is = super.onKeyDown(keyCode, event);
		}
		return is;
	}

	@Override
	public void swipe(MotionEvent e1, MotionEvent e2) {}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mLoadImageReceiver);
	}
	
	/**
	 * <ul>图片下载广播</ul>
	 *
	 */
	private class LoadImageReceiver extends BroadcastReceiver {
		/**
		 * Must equal the mFlag value set in loadImage.
		 */
		public static final String PUSH_MESSAGE_IMAGE = "push_message_image";

		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("image_flag");
			if (PUSH_MESSAGE_IMAGE.equals(flag)) {
				// Only redraws the existing rows; the message list is not queried again.
				messageCenterListItemAdapter.notifyDataSetChanged();
			}

		}
	}
}
