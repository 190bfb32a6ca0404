/*
 * Shows the status of one flight and lets the user follow or unfollow it. The flight arrives as a
 * FlightStatus extra, or, if that extra is missing, is fetched by sid through startQuery. Each
 * request is named by an action string, and the onQueryStart, onQueryError and onQueryEnd
 * callbacks switch on that same string. A cache file "stno_<sid>" holds the latest pushed message
 * text; its existence marks unread messages, and it is deleted once the message list is opened or
 * the flight is unfollowed. A registered broadcast receiver re-runs the detail query, and follow
 * changes are announced through broadcasts.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.FlightStatus;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.FlightStatusListResult;
import com.quavitia.dalritec.plane.model.http.FollowFlightResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.LoadDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class FlightStatusDetailActivity extends RootNextAnimActivity {
	/**
	 * Keys for the starting intent's extras, read in newIntent.
	 */
	public static final String 	TITLE      = "title";
	public static final String 	ISFOLLOWDETAIL =  "isfollowdetail";
	public static final String  SID        = "sid";
	public static final String 	HANGBANSTATUS =  "hangbanstatus";
	/**
	 * Action broadcast after the message cache file is removed, both when the message list is
	 * opened and after a successful unfollow.
	 */
	public static final String 	Update_Flight_Status_Notifition_Broadcast = "Update_Flight_Status_Notifition_Broadcast";

	/**
	 * Sid taken from the data URI or the SID extra and used by queryFollowedFlightDetail; it is
	 * not updated when follow responses change mHangbanStatus.mSid.
	 */
	private String mSid;
	/**
	 * The flight on screen; null until the intent supplies it or a detail query succeeds, and most
	 * handlers do nothing while it is null.
	 */
	private FlightStatus mHangbanStatus;
	
	private TextView mTvTitle;

	private TextView mTvName;
	private TextView mTvName2;
	private TextView mTvState;
	private TextView mTvPDT;
	private TextView mTvPAT;
	/**
	 * The underscored views hold captions and their partners hold times; updateRDTLabel sets both
	 * sets.
	 */
	private TextView mTvRDT_;
	private TextView mTvRAT_;
	private TextView mTvRDT;
	private TextView mTvRAT;
	private TextView mTvDepartAirline;
	private TextView mTvArriveAirline;
	private RelativeLayout followTip;
	
	/**
	 * Sid returned to the caller from finish; set to mSid by each detail query and replaced by any
	 * non-empty sid in a follow or unfollow response.
	 */
	private String followedSid;
	
	/**
	 * Each dialog is created in onQueryStart for its own action, then cancelled and set to null in
	 * onQueryError or onQueryEnd.
	 */
	private LoadDialog loadDetailDialog;
	private LoadDialog followDialog;
	private LoadDialog unfollowDialog;
	
	private NewStatusNotifitionReceiver newStatusNotifitionReceiver;
	private IntentFilter newStatusNotifitionIntentFilter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		newStatusNotifitionReceiver = new NewStatusNotifitionReceiver();
		newStatusNotifitionIntentFilter = new IntentFilter();
		newStatusNotifitionIntentFilter.addAction("New_Flight_Status_Notifition_Broadcast");
		// Registered before the layout is set and unregistered in onDestroy, so the receiver lives
		// exactly as long as the activity.
		this.registerReceiver(newStatusNotifitionReceiver, newStatusNotifitionIntentFilter);
		
		setContentView(R.layout.plane_flight_status_detail_activity);
		mTvTitle = (TextView)findViewById(R.id.headertitle);
		((Button)findViewById(R.id.back)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mTvName = (TextView)findViewById(R.id.TextViewName);
		mTvName2 = (TextView)findViewById(R.id.TextViewName2);
		mTvState = (TextView)findViewById(R.id.TextViewState);
		mTvPDT = (TextView)findViewById(R.id.TextViewPDT);
		mTvPAT = (TextView)findViewById(R.id.TextViewPAT);
		mTvRDT_ = (TextView)findViewById(R.id.TextViewRDT_);
		mTvRAT_ = (TextView)findViewById(R.id.TextViewRAT_);
		mTvRDT = (TextView)findViewById(R.id.TextViewRDT);
		mTvRAT = (TextView)findViewById(R.id.TextViewRAT);
		mTvDepartAirline = (TextView)findViewById(R.id.TextViewDepartAirline);
		mTvArriveAirline = (TextView)findViewById(R.id.TextViewArriveAirline);
		followTip = (RelativeLayout)findViewById(R.id.RelativeLayoutFollowTip);
		((Button)findViewById(R.id.ButtonMessageList)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toStatusMessageListActivity();
			}
		});
		((Button)findViewById(R.id.ButtonFollow)).setOnClickListener(followClickListener);
		((Button)findViewById(R.id.ButtonCancel)).setOnClickListener(cancelFollowClickListener);
		((Button)findViewById(R.id.ButtonOK)).setOnClickListener(okFollowClickListener);
		
		// If the intent carried a flight, newIntent has already filled the views; otherwise the
		// flight is fetched by sid.
		newIntent(getIntent());
		if(mHangbanStatus == null) {
			queryFollowedFlightDetail();
		}
		
		// When recreated from saved state the activity closes itself, after the steps above have
		// already run.
		if(savedInstanceState != null) {
			finish();
		}
	}
	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Repeats the onCreate steps, so a new intent replaces the sid, the mode flag and the
		// shown flight.
		newIntent(intent);
		if(mHangbanStatus == null) {
			queryFollowedFlightDetail();
		}
	}
	
	/**
	 * True when opened through a data URI carrying a sid, or with ISFOLLOWDETAIL set; it gates the
	 * detail query and makes a fetched flight count as followed.
	 */
	private boolean isFollowDetail;
	/**
	 * Whether the cache file existed at the last newIntent; it is copied onto a fetched flight in
	 * onQueryEnd.
	 */
	private boolean hasNewMessage;
	private String newMessage = "";
	private void newIntent(Intent intent) {
		Uri uri;
		String sid = null;
		if(intent != null) {
			uri = intent.getData();
			// A URI such as "...?sid=42" yields "42" and forces follow-detail mode; in that case
			// the TITLE extra is not read.
			if(uri != null) {
				sid = uri.getQueryParameter("sid");
			}
		}
		
		boolean isfollowdetail;
		if(Tools.isEmpty(sid)) {
			mTvTitle.setText(intent.getStringExtra(TITLE));
			isfollowdetail = intent.getBooleanExtra(ISFOLLOWDETAIL, false);
			sid = intent.getStringExtra(SID);
		} else {
			isfollowdetail = true;
		}
		
		// Only the file's existence sets hasNewMessage. Its text, read in one call of at most
		// 10240 bytes, decoded with the default charset and trimmed, becomes the message button
		// label. If the file is missing, the exception is printed and newMessage keeps its
		// previous value.
		File cacheFile = new File(Tools.getCachePath(), "stno_" + sid);
		hasNewMessage = cacheFile.exists();
		try {
			byte[] buffer = new byte[10240];
			FileInputStream fis = new FileInputStream(cacheFile);
			fis.read(buffer);
			fis.close();
			newMessage = new String(buffer).trim();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		isFollowDetail = isfollowdetail;
		mSid = sid;
		
		// With a flight in the intent, the cache is read again under the flight's own sid, and
		// that result replaces the one from the first read.
		mHangbanStatus = (FlightStatus)intent.getParcelableExtra(HANGBANSTATUS);
		if(mHangbanStatus != null) {
			mTvName.setText(mHangbanStatus.mFn + " " + (Tools.isEmpty(mHangbanStatus.mCoShort) ? "" : mHangbanStatus.mCoShort));
			mTvName2.setText(Tools.checkStatusDateLong(mHangbanStatus.mDate));
			mTvState.setText(Tools.checkHangbanStatus(mHangbanStatus.mState));
			mTvState.setBackgroundColor(Tools.getHangbanStatusColor(mHangbanStatus.mState));
			mTvPDT.setText(mHangbanStatus.mPlanstarttime);
			mTvPAT.setText(mHangbanStatus.mPlanarrivetime);
			mTvDepartAirline.setText(mHangbanStatus.mStartairport);
			mTvArriveAirline.setText(mHangbanStatus.mArriveairport);
			
			File cacheFile2 = new File(Tools.getCachePath(), "stno_" + mHangbanStatus.mSid);
			hasNewMessage = cacheFile2.exists();
			try {
				byte[] buffer = new byte[10240];
				FileInputStream fis = new FileInputStream(cacheFile2);
				fis.read(buffer);
				fis.close();
				newMessage = new String(buffer).trim();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			updateRDTLabel();
			
			checkShowMessageView();
		}
	}
	
	/**
	 * Picks captions and times by state. Take "起飞": the times shown are the real departure and the
	 * forecast arrival. With "到达" both times are real. Any other state, null included, shows both
	 * forecasts.
	 */
	private void updateRDTLabel() {
		if(mHangbanStatus != null) {
			((TextView)findViewById(R.id.TextViewPDT_)).setText("计划起飞");
			((TextView)findViewById(R.id.TextViewPAT_)).setText("计划到达");
			
			if("起飞".equals(mHangbanStatus.mState)) {
				//起飞
				mTvRDT_.setText("实际起飞");
				mTvRAT_.setText("预计到达");
				mTvRDT.setText(mHangbanStatus.mRealstarttime);
				mTvRAT.setText(mHangbanStatus.mForecastarrivetime);
			} else if("到达".equals(mHangbanStatus.mState)) {
				//到达
				mTvRDT_.setText("实际起飞");
				mTvRAT_.setText("实际到达");
				mTvRDT.setText(mHangbanStatus.mRealstarttime);
				mTvRAT.setText(mHangbanStatus.mRealarrivetime);
			} else {
				mTvRDT_.setText("预计起飞");
				mTvRAT_.setText("预计到达");
				mTvRDT.setText(mHangbanStatus.mForecaststarttime);
				mTvRAT.setText(mHangbanStatus.mForecastarrivetime);
			}
		}
	}
	
	/**
	 * Called from onCreate, onNewIntent, the retry button and the receiver. It records followedSid
	 * whenever the sid is non-empty, but it sends the query only in follow-detail mode.
	 */
	private void queryFollowedFlightDetail() {
		if(Tools.isEmpty(mSid)) {
			return;
		}
		followedSid = mSid;
		if(isFollowDetail) {
			startQuery("getfollowflightdetail","sid=?",new String[]{mSid});
		}
	}
	
	private void followedFlight() {
		if(mHangbanStatus == null) {
			return;
		}
		
		SyncDatabaseHelper db = new SyncDatabaseHelper(this);
		db.open();
		// The user name comes from the first stored account; the server receives it together with
		// the flight's depart, arrive, date and flight number.
		Account mAccount = db.getFirstAccount();
		db.close();
		String uname = mAccount.getUname();
		startQuery("followflight","uname=?&depart=?&arrive=?&date=?&fn=?",new String[]{uname,mHangbanStatus.mDepart,mHangbanStatus.mArrive,mHangbanStatus.mDate,mHangbanStatus.mFn});
	}
	
	private void unfollowedFlight() {
		if(mHangbanStatus == null) {
			return;
		}
		
		// Unfollowing identifies the flight by its sid only.
		startQuery("unfollowflight","sid=?", new String[]{mHangbanStatus.mSid});
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Stops the shake timer before unregistering the receiver.
		stopShakeNewMessageTextView();
		this.unregisterReceiver(newStatusNotifitionReceiver);
	}

	public void finish() {
		// A result is set only when a flight is loaded and not currently followed. It carries
		// followedSid, which stays null if no query or follow response ever set it.
		if(mHangbanStatus != null && !mHangbanStatus.mFollowed) {
			Intent data=new Intent();
			data.putExtra("sid", followedSid);
			setResult(RESULT_OK,data); 
		}
		super.finish();
	}
	
	/**
	 * Shows the message panel only when the flight has at least one message.
	 */
	private void checkShowMessageView() {
		((RelativeLayout)findViewById(R.id.RelativeLayout04)).setVisibility((mHangbanStatus != null && mHangbanStatus.messages.size() > 0) ? View.VISIBLE : View.GONE);

		if(mHangbanStatus != null && (mHangbanStatus.hasNewMessage)) {
			String msgLabel = "";
			// The default label string is used when the cache file held no text.
			if(Tools.isEmpty(newMessage)) {
				msgLabel = getString(R.string.flight_status_detail_msg_label);
			} else {
				msgLabel = newMessage;
			}
			((Button)findViewById(R.id.ButtonMessageList)).setText(msgLabel);
			shakeNewMessageTextView();
		} else {
			stopShakeNewMessageTextView();
		}

		Button followButton = ((Button)findViewById(R.id.ButtonFollow));
		// A followed flight always gets the unfollow button, so a followed flight in state "到达"
		// still shows "取消关注".
		boolean showfollow = (mHangbanStatus != null && mHangbanStatus.mFollowed);
		// A flight can be followed only if the server allows it and its state is neither "到达" nor
		// "取消".
		boolean canfollow = (mHangbanStatus != null && mHangbanStatus.mCanFollow && !"到达".equals(mHangbanStatus.mState) && !"取消".equals(mHangbanStatus.mState));
		if(showfollow) {
			followButton.setVisibility(View.VISIBLE);
			followButton.setText("取消关注");
			followButton.setBackgroundResource(R.drawable.plane_btnbg2);
		} else if(canfollow) {
			followButton.setVisibility(View.VISIBLE);
			followButton.setText("关注此航班");
			followButton.setBackgroundResource(R.drawable.plane_btn_search);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			followButton.setVisibility(Button.INVISIBLE);
			followButton.setText("");
			followButton.setBackgroundResource(R.drawable.plane_btn_search);
		}
	}
	
	private Timer shakeTimer;
	private void shakeNewMessageTextView() {
		// Only one timer is created. It first fires after 2000 ms and then every 5000 ms, and
		// because TimerTask runs off the UI thread, the animation is posted to the view. Each run
		// shifts the icon 10 px sideways over 600 ms, moving back and forth three times.
		if(shakeTimer == null) {
			shakeTimer = new Timer();
			shakeTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					findViewById(R.id.ImageViewMsgIcon).post(new Runnable() {
						public void run() {
							final TranslateAnimation anim = new TranslateAnimation(0, 10, 0, 0);
							anim.setDuration(600);
							anim.setInterpolator(new CycleInterpolator(3));
							findViewById(R.id.ImageViewMsgIcon).startAnimation(anim);
						}
					});
				}
			}, 2000, 5000);
		}
	}

	private void stopShakeNewMessageTextView() {
		if(shakeTimer != null) {
			shakeTimer.cancel();
		}
	}

	/**
	 * Passes the messages as a single string, then clears the unread flag, refreshes the views,
	 * deletes the cache file and broadcasts the change.
	 */
	private void toStatusMessageListActivity() {
		Intent intent = new Intent(this, FlightStatusMessageListActivity.class);
		if(mHangbanStatus != null) {
			intent.putExtra("message_list", mHangbanStatus.getMessageArrayString());
		}
		startNextActivity(intent);
		
		if(mHangbanStatus != null) {
			mHangbanStatus.hasNewMessage = false;
		}
		checkShowMessageView();
		
		if(mHangbanStatus != null) {
			File cacheFile = new File(Tools.getCachePath(), "stno_" + mHangbanStatus.mSid);
			if(cacheFile.exists()) {
				cacheFile.delete();
			}
		}
		Intent intent1 = new Intent(Update_Flight_Status_Notifition_Broadcast);
        sendBroadcast(intent1);
	}
	
	/**
	 * If the flight is followed, the click shows the tip, whose buttons are cancel-follow and OK.
	 * If it is not followed but can be, the click sends the follow request. A flight that cannot
	 * be followed also shows the tip, but only in follow-detail mode; elsewhere the click does
	 * nothing.
	 */
	private OnClickListener followClickListener = new OnClickListener() {
		public void onClick(View v) {
			if(mHangbanStatus != null ) {
				boolean followed = mHangbanStatus.mFollowed;
				boolean canfollow = mHangbanStatus.mCanFollow;
				if(isFollowDetail) {
					if(followed) {
						showFollowTip();
					} else if(canfollow) {
						followedFlight();
					} else {
						showFollowTip();
					}
				} else {
					if(followed) {
						showFollowTip();
					} else if(canfollow) {
						followedFlight();
					}
				}
			}
		}
	};

	private OnClickListener cancelFollowClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Sends the unfollow request and hides the tip without waiting for the response.
			unfollowedFlight();
			hideFollowTip();
		}
	};

	private OnClickListener okFollowClickListener = new OnClickListener() {
		public void onClick(View v) {
			hideFollowTip();
		}
	};

	private void showFollowTip() {
		followTip.setVisibility(RelativeLayout.VISIBLE);
	}
	
	private void hideFollowTip() {
		followTip.setVisibility(RelativeLayout.INVISIBLE);
	}
	
	/**
	 * Only the detail dialog can be cancelled by the user, which also cancels the query. The
	 * follow dialogs read mFn, which relies on the null guards in followedFlight and
	 * unfollowedFlight.
	 */
	protected void onQueryStart(String queryAction) {
		if("getfollowflightdetail".equals(queryAction)) {
			loadDetailDialog = new LoadDialog(this, "正在加载关注航班详情信息", new Runnable() {
				public void run() {
					cancelQuery("getfollowflightdetail");
				}
			});
			loadDetailDialog.show();
		} else if("followflight".equals(queryAction)) {
			followDialog = new LoadDialog(this, "正在关注"+mHangbanStatus.mFn+"航班", null);
			followDialog.show();
		} else if("unfollowflight".equals(queryAction)) {
			unfollowDialog = new LoadDialog(this, "正在取消关注"+mHangbanStatus.mFn+"航班", null);
			unfollowDialog.show();
		}
	}
	
	protected void onQueryError(String queryAction) {
		if("getfollowflightdetail".equals(queryAction)) {
			if(loadDetailDialog != null) {
				loadDetailDialog.cancel();
				loadDetailDialog = null;
			}
		} else if("followflight".equals(queryAction)) {
			if(followDialog != null) {
				followDialog.cancel();
				followDialog = null;
			}
		} else if("unfollowflight".equals(queryAction)) {
			if(unfollowDialog != null) {
				unfollowDialog.cancel();
				unfollowDialog = null;
			}
		}
	}
	
	protected void onQueryEnd(String queryAction,String result) {
		if("getfollowflightdetail".equals(queryAction)) {
			FlightStatusListResult flightStatusListResult = new FlightStatusListResult(result);
			// Success needs API code "10000" and at least one status; only the first entry is
			// used.
			if("10000".equals(flightStatusListResult.getApiCode()) && flightStatusListResult.getHangbanStatuses().size() > 0) {
				mHangbanStatus = flightStatusListResult.getHangbanStatuses().get(0);
				// In follow-detail mode the fetched flight is marked followed and followable, and
				// it takes the unread flag read from the cache.
				if(isFollowDetail) {
					mHangbanStatus.hasNewMessage = hasNewMessage;
					mHangbanStatus.mFollowed = true;
					mHangbanStatus.mCanFollow = true;
				}
				mTvTitle.setText(mHangbanStatus.mFn+"航班状态");
				mTvName.setText(mHangbanStatus.mFn + " " + (Tools.isEmpty(mHangbanStatus.mCoShort) ? "" : mHangbanStatus.mCoShort));
				mTvName2.setText(Tools.checkStatusDateLong(mHangbanStatus.mDate));
				mTvState.setText(Tools.checkHangbanStatus(mHangbanStatus.mState));
				mTvState.setBackgroundColor(Tools.getHangbanStatusColor(mHangbanStatus.mState));
				mTvPDT.setText(mHangbanStatus.mPlanstarttime);
				mTvPAT.setText(mHangbanStatus.mPlanarrivetime);
				mTvDepartAirline.setText(mHangbanStatus.mStartairport);
				mTvArriveAirline.setText(mHangbanStatus.mArriveairport);
				updateRDTLabel();
				checkShowMessageView();
				
				// The notification id is the sid parsed as an int, so sid "42" cancels
				// notification 42; the sid must be a decimal integer string or parseInt throws.
				if(mHangbanStatus != null && !Tools.isEmpty(mHangbanStatus.mSid)) {
					android.app.NotificationManager nm = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(Integer.parseInt(mHangbanStatus.mSid));
				}
				
			} else {
				// On failure the user can retry the query or finish the activity.
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				AlertDialog dlg = builder.create();
				dlg.setMessage("没有查询到此航班航信息");
				dlg.setButton("再试一次", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						queryFollowedFlightDetail();
					}
				});
				dlg.setButton2("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dlg.show();
			}
			// The loading dialog is closed after either branch.
			if(loadDetailDialog != null) {
				loadDetailDialog.cancel();
				loadDetailDialog = null;
			}
		} else if("followflight".equals(queryAction)) {
			if(mHangbanStatus != null) {
				FollowFlightResult followFlightResult = new FollowFlightResult(result);
				// Success needs code "10000" and a non-empty sid. The server's sid replaces the
				// local one and the followed flag is flipped.
				if("10000".equals(followFlightResult.getApiCode())&& !Tools.isEmpty(followFlightResult.getSid())) {
					mHangbanStatus.mSid = followFlightResult.getSid();
					mHangbanStatus.mFollowed = !mHangbanStatus.mFollowed;
					if(!Tools.isEmpty(mHangbanStatus.mSid)) {
						followedSid = mHangbanStatus.mSid;
					}
					checkShowMessageView();
					
					// Tells other screens about the change; the "DETAIL" key carries the departure
					// value.
					String UPDATE_BROADCAST = "UPDATE_STATUS_BROADCAST";
					Intent intent = new Intent(UPDATE_BROADCAST);
					intent.putExtra("UPDATE_STATUS_BROADCAST_FN", mHangbanStatus.mFn);
					intent.putExtra("UPDATE_STATUS_BROADCAST_DETAIL", mHangbanStatus.mDepart);
					intent.putExtra("UPDATE_STATUS_BROADCAST_ARRIVE", mHangbanStatus.mArrive);
					intent.putExtra("UPDATE_STATUS_BROADCAST_SID", mHangbanStatus.mSid);
					intent.putExtra("UPDATE_STATUS_BROADCAST_FOLLOWED", mHangbanStatus.mFollowed);
					sendBroadcast(intent);
				} else {
					AlertDialog.Builder builder=new AlertDialog.Builder(this);
					AlertDialog dlg = builder.create();
					String msg = followFlightResult.getMsg();
					if(Tools.isEmpty(msg)) {
						msg = "没有关注成功";
					}
					dlg.setMessage(msg);
					dlg.setButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dlg.show();
				}
			}
			if(followDialog != null) {
				followDialog.cancel();
				followDialog = null;
			}
		} else if("unfollowflight".equals(queryAction)) {
			if(mHangbanStatus != null) {
				FollowFlightResult followFlightResult = new FollowFlightResult(result);
				// Notification, cache file and broadcast are handled before the sid is replaced,
				// because each of them uses the old sid while the response's sid may be empty.
				if("10000".equals(followFlightResult.getApiCode())) {
					
					if(!Tools.isEmpty(mHangbanStatus.mSid)) {
						android.app.NotificationManager nm = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						nm.cancel(Integer.parseInt(mHangbanStatus.mSid));
					}
					
					File cacheFile = new File(Tools.getCachePath(), "stno_" + mHangbanStatus.mSid);
					if(cacheFile.exists()) {
						cacheFile.delete();
					}
					Intent intent = new Intent(Update_Flight_Status_Notifition_Broadcast);
			        sendBroadcast(intent);
					
					mHangbanStatus.mSid = followFlightResult.getSid();
					mHangbanStatus.mFollowed = !mHangbanStatus.mFollowed;
					// An empty sid in the response leaves followedSid at its previous value.
					if(!Tools.isEmpty(mHangbanStatus.mSid)) {
						followedSid = mHangbanStatus.mSid;
					}
					checkShowMessageView();
					
					String UPDATE_BROADCAST = "UPDATE_STATUS_BROADCAST";
					intent = new Intent(UPDATE_BROADCAST);
					intent.putExtra("UPDATE_STATUS_BROADCAST_FN", mHangbanStatus.mFn);
					intent.putExtra("UPDATE_STATUS_BROADCAST_DETAIL", mHangbanStatus.mDepart);
					intent.putExtra("UPDATE_STATUS_BROADCAST_ARRIVE", mHangbanStatus.mArrive);
					intent.putExtra("UPDATE_STATUS_BROADCAST_SID", mHangbanStatus.mSid);
					intent.putExtra("UPDATE_STATUS_BROADCAST_FOLLOWED", mHangbanStatus.mFollowed);
					sendBroadcast(intent);
				} else {
					AlertDialog.Builder builder=new AlertDialog.Builder(this);
					AlertDialog dlg = builder.create();
					dlg.setMessage("取消关注失败");
					// Retry sends the same unfollow request again; "取消" only closes the dialog.
					dlg.setButton("再试一次", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							unfollowedFlight();
						}
					});
					dlg.setButton2("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dlg.show();
				}
			}
			if(unfollowDialog != null) {
				unfollowDialog.cancel();
				unfollowDialog = null;
			}
		}
	}
	
	/**
	 * Any broadcast with the registered action triggers a fresh detail query for the current sid.
	 */
	private class NewStatusNotifitionReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			queryFollowedFlightDetail();
		}
	}
}
