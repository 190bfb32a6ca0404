/*
 * Builds the user-center tab by inflating its layout and wiring each button to open a screen, show
 * a share dialog or open the Umeng feedback screen. It also switches the account area between a
 * logged-out and a logged-in look, based on the first account stored in the local database. All
 * screen launches go through startNextActivity, which lets a hosting MainActivity handle
 * navigation. The isLogined flag, set by updateAccountView, decides whether tapping the account
 * button opens login. The message-center and promotion buttons send
 * Update_UserCenter_Tip_Broadcast so a receiver can refresh tip badges, and
 * checkCenterActivityVisibility drives the promotion entry from online config.
 */
package com.quavitia.dalritec.plane.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.AboutQuavitiaActivity;
import com.quavitia.dalritec.plane.FollowedFlightListActivity;
import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.MessageCenterActivity;
import com.quavitia.dalritec.plane.UserCenterChangePasswordActivity;
import com.quavitia.dalritec.plane.UserCenterContactsListActivity;
import com.quavitia.dalritec.plane.UserCenterLoginActivity;
import com.quavitia.dalritec.plane.UserCenterOrderListActivity;
import com.quavitia.dalritec.plane.UserCenterPassengerListActivity;
import com.quavitia.dalritec.plane.UserCenterReceiverListActivity;
import com.quavitia.dalritec.plane.UserCenterSafeActivity;
import com.quavitia.dalritec.plane.WebViewActivity;
import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Compound view; it gets its children from an inflated layout, not from XML children.
 */
public class TabContentCenterView extends RelativeLayout {
	
	/**
	 * Kept so click listeners and helpers can launch activities, open the database and read
	 * preferences after construction.
	 */
	private Context context;
	/**
	 * Cached result of the last updateAccountView call, read by the account button's listener.
	 */
	private boolean isLogined;

	/**
	 * All three constructors funnel into init, so the view behaves the same whether it is built in
	 * code or inflated from XML.
	 */
	public TabContentCenterView(Context context) {
		super(context);	
		init(context);
	}
	
	public TabContentCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TabContentCenterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Hands the intent to MainActivity when that is the host, so it can apply its own launch
	 * handling; any other context starts the activity directly.
	 */
	private void startNextActivity(Intent intent) {
		if (context instanceof MainActivity) {
			((MainActivity) context).startNextActivity(intent);
		} else {
			context.startActivity(intent);
		}
	}
	
	/**
	 * Inflates the layout, registers with WeChat, attaches one listener per button, then syncs the
	 * account area.
	 */
	private void init(Context context) {
		this.context = context;
		
		// 获取布局
		View view = LayoutInflater.from(context).inflate(R.layout.plane_view_main_tab_center, null);
		// Once the inflated root is attached, later findViewById calls on this view, as in
		// updateAccountView, can reach its children.
		addView(view);
		
		// 设置微信
		wxApi = WXAPIFactory.createWXAPI(this.context, APP_ID, false);
		// Registration must happen before shareToWeixin calls sendReq on the same wxApi.
		wxApi.registerApp(APP_ID);

		// 账户
		((Button)findViewById(R.id.account)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When logged in, a tap does nothing; updateAccountView also swaps the button to a
				// non-selector background in that state.
				if (!isLogined) {
					Intent intent = new Intent(TabContentCenterView.this.context, UserCenterLoginActivity.class);
					startNextActivity(intent);
				}
			}
		});
		
		// 修改密码
		((Button)view.findViewById(R.id.change_password)).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				SyncDatabaseHelper sdbh;
				sdbh = new SyncDatabaseHelper(TabContentCenterView.this.context);
				sdbh.open();
				// updateAccountView hides this row's root when no named account exists, so this
				// handler relies on an account being present.
				Account account = sdbh.getFirstAccount();
				sdbh.close();
				
				String u = account.getUname();
				
				Intent intent = new Intent(TabContentCenterView.this.context, UserCenterChangePasswordActivity.class);
				// The change-password screen receives the user name under the key "uname".
				intent.putExtra("uname", u);
				startNextActivity(intent);
			}
		});
		
		// 关注航班信息
		((Button)view.findViewById(R.id.followed_flight_list)).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabContentCenterView.this.context, FollowedFlightListActivity.class);
				startNextActivity(intent);
			}
		});
		
		// 我的订单
		((Button)view.findViewById(R.id.order_list)).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabContentCenterView.this.context, UserCenterOrderListActivity.class);
				startNextActivity(intent);
			}
		});
		
		// 乘机人
		((Button)view.findViewById(R.id.passenger_list)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabContentCenterView.this.context, UserCenterPassengerListActivity.class);
				startNextActivity(intent);
			}
		});
		
		// 联系人
		((Button)view.findViewById(R.id.contacts_list)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabContentCenterView.this.context, UserCenterContactsListActivity.class);
				startNextActivity(intent);
			}
		});
		
		// 收件人
		((Button)view.findViewById(R.id.receiver_list)).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabContentCenterView.this.context, UserCenterReceiverListActivity.class);
				startNextActivity(intent);
			}
		});
		
		// 消息中心
		((Button)view.findViewById(R.id.message_center)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the cached "msg" file before the message center opens.
				File ca = new File(Tools.getCachePath(), "msg");
				if (ca != null && ca.exists()) {
					ca.delete();
				}
				
				// The broadcast lets a receiver refresh the tip badges, for example by calling
				// hideUserCenterTipIcon.
				Intent nmbi = new Intent(Update_UserCenter_Tip_Broadcast);
				TabContentCenterView.this.context.sendBroadcast(nmbi);
				
				Intent intent = new Intent(TabContentCenterView.this.context, MessageCenterActivity.class);
				startNextActivity(intent);
			}
		});

		// 分享软件
		((Button)view.findViewById(R.id.share)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dlg = 
				new AlertDialog.Builder(TabContentCenterView.this.context)
					.setItems(
						getResources().getStringArray(R.array.share_items), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
				                // The which index follows the order of R.array.share_items, so
				                // that array must list WeChat, Weibo, SMS in this order.
				                switch (which) {
	                            case 0:
	                                // 微信
	                            	shareToWeixin();
	                                break;
	                            case 1:
	                                // 微博
	                            	shareToWeibo();
	                                break;
	                            case 2:
	                                // 短信
	                            	shareToMms();
	                                break;
				                }
							}
						}).create();
				dlg.setTitle("选择分享方式");
				dlg.show();
			}
		});
		
		// 其他应用
		((Button)view.findViewById(R.id.other_app)).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabContentCenterView.this.context, WebViewActivity.class);
				intent.putExtra("title", "飞游应用");
				// The web view screen takes its page from the "load_url" extra and its header from
				// "title".
				intent.putExtra("load_url", "http://m.app.example/spread.html");
				startNextActivity(intent);
			}
		});
		
		// 意见反馈
		((Button)view.findViewById(R.id.feedback)).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				UMFeedbackService.openUmengFeedbackSDK(TabContentCenterView.this.context);
			}
		});
		
		// 安全小提示
		((Button)view.findViewById(R.id.safe_tip)).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabContentCenterView.this.context, UserCenterSafeActivity.class);
				startNextActivity(intent);
			}
		});
		
		// 关于
		((Button)view.findViewById(R.id.about)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabContentCenterView.this.context, AboutQuavitiaActivity.class);
				startNextActivity(intent);
			}
		});
		
		// Runs last so the account area matches the stored account as soon as the view exists;
		// callers can run it again after login or logout.
		updateAccountView();
	}
	
	/**
	 * Reads the first stored account and updates the account button, arrow, change-password row
	 * and logout row to match.
	 */
	public void updateAccountView() {
		SyncDatabaseHelper sdhelper = new SyncDatabaseHelper(this.context);
		sdhelper.open();
		Account account = sdhelper.getFirstAccount();
		sdhelper.close();
		
		Button accountButton = (Button) findViewById(R.id.account);
		View accountArrow = findViewById(R.id.account_arrow);

		View changPassword = findViewById(R.id.change_password_root);
		View logout = findViewById(R.id.logout_root);
		
		// A missing account or one with an empty user name both count as logged out.
		if (account == null || Tools.isEmpty(account.getUname())) {// 未登录
			isLogined = false;
			accountButton.setBackgroundResource(R.drawable.plane_list_selector);
			accountButton.setText(Html.fromHtml("登录/注册"));
			// The same 10dp left padding is set in both branches, since setBackgroundResource can
			// replace the padding with the drawable's own.
			accountButton.setPadding(Tools.dp2px(this.context, 10), 0, 0, 0);
			accountArrow.setVisibility(View.VISIBLE);
			changPassword.setVisibility(View.GONE);
			logout.setVisibility(View.GONE);
		} else {
			isLogined = true;
			accountButton.setBackgroundResource(R.drawable.plane_list_selector_normal);
			// The user name is wrapped in a colored font tag and rendered through Html.fromHtml.
			accountButton.setText(Html.fromHtml("用户名 <font color=\"#0b6ac4\">" + account.getUname() + "</font>"));
			accountButton.setPadding(Tools.dp2px(this.context, 10), 0, 0, 0);
			accountArrow.setVisibility(View.INVISIBLE);
			changPassword.setVisibility(View.VISIBLE);
			logout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The host supplies the logout behavior; this view only shows or hides the row.
	 */
	public void setLogoutClickListener(OnClickListener listener) {
		((Button)findViewById(R.id.logout)).setOnClickListener(listener);
	}
	
	/**
	 * Action string used by both the message-center and promotion buttons when they ask for the
	 * tip badges to be refreshed.
	 */
	public static final String Update_UserCenter_Tip_Broadcast = "Update_UserCenter_Tip_Broadcast";

	public void showUserCenterTipIcon() {
		findViewById(R.id.message_center_tip).setVisibility(View.VISIBLE);
	}
	
	public void hideUserCenterTipIcon() {
		findViewById(R.id.message_center_tip).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shows a promotion entry driven by the Umeng online parameter "center_activity", a JSON array
	 * of visibility flag, button text, page title and URL. It returns true only when the entry is
	 * shown and its URL has not been opened yet. For example, [1,"Deals","Deal page","u1"] with no
	 * stored flag for "u1" shows the entry and the tip and returns true; after a tap stores false
	 * for "u1", the next call returns false.
	 */
	public boolean checkCenterActivityVisibility() {
		View root = findViewById(R.id.center_activity_root);

		boolean isVisibility = false;
		String text = "";
		String title = "";
		String url = "";
		
		String result;
		
		try {
			// VISIBILITY,TEXT,TITLE,URL
			result = MobclickAgent.getConfigParams(context, "center_activity");
			
			JSONArray array = new JSONArray(result);
			// Arrays with fewer than four elements leave the defaults in place, so the entry stays
			// hidden.
			if (array != null && array.length() >= 4) {
				isVisibility = array.optInt(0) == 1 ? true : false;
				text = array.optString(1);
				title = array.optString(2);
				url = array.optString(3);
			}
		} catch (JSONException e) {
			// A parse failure also leaves the defaults, which hides the entry and returns false.
			e.printStackTrace();
		}
		
		// The button text may be empty, but the title and URL are both required.
		if (isVisibility && !Tools.isEmpty(title) && !Tools.isEmpty(url)) {
			root.setVisibility(View.VISIBLE);
		} else {
			root.setVisibility(View.GONE);
			return false;
		}

		final String ftitle = title;
		final String furl = url;
		// Flags are keyed by the URL itself, so a new URL in the config shows the tip again.
		final SharedPreferences sp = context.getSharedPreferences("CheckCenterActivityVisibility", Context.MODE_PRIVATE);
		
		((Button)findViewById(R.id.center_activity)).setText(text);
		((Button)findViewById(R.id.center_activity)).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The flag is written before the page opens, so the next check already treats this
				// URL as seen.
				sp.edit().putBoolean(furl, false).commit();
				findViewById(R.id.center_activity_tip).setVisibility(View.INVISIBLE);
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("title", ftitle);
				intent.putExtra("load_url", furl);
				startNextActivity(intent);
				
				Intent nmbi = new Intent(Update_UserCenter_Tip_Broadcast);
				context.sendBroadcast(nmbi);
			}
		});
		
		// A URL with no stored flag reads as true, meaning it has not been opened yet.
		boolean requestUpdate = sp.getBoolean(furl, true);
		
		findViewById(R.id.center_activity_tip).setVisibility(requestUpdate ? View.VISIBLE : View.INVISIBLE);
		
		return requestUpdate;
	}
	
	private IWXAPI wxApi;
	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Compared against getWXAppSupportAPI to check that the installed WeChat supports timeline
	 * sharing.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	/**
	 * Reports a missing WeChat app or one below the required API level in a dialog; otherwise it
	 * sends a web-page message with the app icon as thumbnail.
	 */
	private void shareToWeixin() {
		if (!wxApi.isWXAppInstalled()) {
			AlertDialog dlg = new AlertDialog.Builder(context).create();
			dlg.setTitle("错误");
			dlg.setMessage("你未安装微信");
			dlg.setButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		} else if (wxApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			AlertDialog dlg = new AlertDialog.Builder(context).create();
			dlg.setTitle("错误");
			dlg.setMessage("你安装的微信不支持分享到朋友圈，请升级微信");
			dlg.setButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		} else {
			String title, description, sheraUrl;
			
			title = "飞游机票淘翻特价";
			description = "亲，【飞游机票】买特价机票利器，花火车钱坐大灰机，快来下载淘淘吧！";
			sheraUrl = "http://mobile.app.example/2vcodeforplapp.html";
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = sheraUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
	
			msg.title = title;
			msg.description = description;
			
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.plane_icon);
			// The thumbnail is the app icon, converted to bytes by Tools.bmpToByteArray.
			msg.thumbData = Tools.bmpToByteArray(thumb, true);
	
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is "img" followed by the current millisecond count, so repeated
			// shares get different ids.
			req.transaction = buildTransaction("img");
			req.message = msg;
			// Targets the WeChat timeline rather than a single chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
	}
	
	/**
	 * Treats the Weibo client as installed when its package data directory exists under the system
	 * data directory.
	 */
	private void shareToWeibo() {
		// 检测新浪微博客户端是否安装了
		String path = Environment.getDataDirectory().getAbsolutePath() + "/data/com.sina.weibo";
		File file = new File(path);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain"); // 纯文本
			intent.putExtra(Intent.EXTRA_TEXT, "分享飞游机票：【飞游机票客户端：随时随地都能淘特价啦！http://mobile.app.example/2vcodeforplapp.html】 @飞游无线");
			// Naming the class sends the text straight to the client's compose screen instead of
			// showing a chooser.
			intent.setClassName("com.sina.weibo", "com.sina.weibo.EditActivity");
			// FLAG_ACTIVITY_NEW_TASK lets the send work even when the context is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startNextActivity(intent);
		} else {
			AlertDialog dlg = new AlertDialog.Builder(context).create();
			dlg.setTitle("错误");
			dlg.setMessage("你未安装微博");
			dlg.setButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		}
	}
	
	private void shareToMms() {
		// ACTION_SENDTO with a bare "sms:" URI opens a messaging app with no recipient filled in;
		// the text goes in "sms_body".
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("sms:"));
		intent.putExtra("sms_body", "亲，【飞游机票】买特价机票利器，花火车钱坐大灰机，快来下载淘淘吧！http://link.example/share");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startNextActivity(intent);
	}
	
	/**
	 * Prefixes the current time in milliseconds with the type, for example "img" plus the
	 * millisecond count; a null type gives the bare millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
}
