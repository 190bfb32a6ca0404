/*
 * Shows an about screen with a rich-text company blurb, the installed app version, and buttons
 * that open web pages, copy a WeChat account name to the clipboard, or launch WeChat through the
 * IWXAPI held by the application object. A single click listener serves every button and
 * dispatches on the view id. The scroll area forwards its touches to the gesture listener from
 * BaseActivity, and this screen ignores swipes. onCreate registers the activity with the
 * application, binds views and listeners, then reads the package version into the version label.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.activity.tab.MainMoreKXTuiJianActivity;
import com.quavitia.dalritec.hotel.custom.CustomToast;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AboutQuavitiaActivity extends BaseActivity {

	private TextView quavitiaTv;
	private TextView moreAppTV;
	private TextView quavitiaSinaTV;
	private TheApplication mApplication;
	private Button mCopyWX; 
	private Button mOpenWX;
	private Button mBPrivacy;
	private Button mBLawannounce;
	private IWXAPI mIWXAPI;
	private PackageInfo info;
	/**版本号显示*/
	private TextView mVersionTV;
	
	/**
	 * Shared by all clickable views on the screen; each case is picked by resource id, and an id
	 * not listed reaches default and does nothing.
	 */
	private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_button:
				finish();
				break;
			case R.id.moreApp:
				Intent intent = new Intent(AboutQuavitiaActivity.this,MainMoreKXTuiJianActivity.class);
				startActivity(intent);
				break;
			case R.id.quavitiaSina:
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://m.weibo.cn/u/1000000000")));
				break;
			case R.id.copy_weixin_button:
				copyWX();
				// The analytics event is sent only when the Tools.UMENG flag is on, and only after
				// the copy attempt.
				if (Tools.UMENG)
					MobclickAgent.onEvent(AboutQuavitiaActivity.this, "MORE-WEIXIN");
				break;
			case R.id.open_weixin_button:
				// WeChat is launched only when the package check for com.tencent.mm returns true;
				// otherwise a toast with no_tencent_weixin is shown. Before launching, the account
				// name is copied unless the clipboard check already matches it, so the user can
				// paste it inside WeChat.
				if(Tools.packageName(mApplication, "com.tencent.mm")){
					//检查剪切板中的信息是否是公众号
					if(!Tools.isKXweixin(QUAVITIA_WEIXIN, AboutQuavitiaActivity.this))
						copyWX();
					mIWXAPI.openWXApp(); 
					if (Tools.UMENG)
						MobclickAgent.onEvent(AboutQuavitiaActivity.this, "MORE-WEIXIN-OPEN");
				}else {
					CustomToast.show(AboutQuavitiaActivity.this, getResources().getString(R.string.no_tencent_weixin));
				}
				break;
			case R.id.ButtonPrivacy:
				startActivity(new Intent(Intent.ACTION_VIEW,
			            Uri.parse("http://home.travel.example/about/category/privacy")));
				break;
			case R.id.ButtonLawannounce:
				startActivity(new Intent(Intent.ACTION_VIEW,
			            Uri.parse("http://home.travel.example/about/category/lawannounce")));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Account name that copyWX puts on the clipboard, and that the open-WeChat branch checks the
	 * clipboard against.
	 */
	public static final String QUAVITIA_WEIXIN = "mobiletravel";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_about_quavitia_activity);
		
		mApplication = (TheApplication) getApplication();
		// The IWXAPI instance is taken from the application object rather than created here.
		mIWXAPI = mApplication.getWXapi();
		List<Activity> mListActivty = mApplication.getActivityList();
		// Adds this activity to the application's activity list unless its runtime class is
		// QueryHotelActivity.
		if (!this.getClass().getName().equals(QueryHotelActivity.class.getName()))
			mListActivty.add(this);
		
		quavitiaTv = (TextView) findViewById(R.id.QuavitiaCn);
		quavitiaTv.setText(Html.fromHtml("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp 飞途旅游网（<font color='#ff9000'><a href = 'http://www.travel.example'>www.travel.example</a></font>）是中国领先的在线旅游媒体，是全球最大在线旅游媒体TripAdvisor旗下企业。<br />&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp 飞途无线产品整合国内领先的旅游垂直搜索技术。旗下飞途旅游宝典，飞途机票，飞途酒店，飞途超级火车票，一起玩旅游等多款专业手机应用，帮助用户随时随地查询并购买旅行产品，为手机用户提供全方位的在线旅游服务。"));
		// LinkMovementMethod makes the anchor in the HTML text respond to taps; without it the
		// link is drawn but cannot be clicked.
		quavitiaTv.setMovementMethod(LinkMovementMethod.getInstance());
		
		moreAppTV = (TextView)findViewById(R.id.moreApp);
		quavitiaSinaTV = (TextView)findViewById(R.id.quavitiaSina);
		
		moreAppTV.setOnClickListener(buttonsClickListener);
		quavitiaSinaTV.setOnClickListener(buttonsClickListener);
		
		findViewById(R.id.return_button).setOnClickListener(buttonsClickListener);
		// gestureListener is built in BaseActivity.onCreate, which super.onCreate has already run,
		// so it is non-null here.
		findViewById(R.id.ScrollViewInfo).setOnTouchListener(gestureListener);//手势事件
		mCopyWX = (Button) findViewById(R.id.copy_weixin_button);
		mOpenWX = (Button) findViewById(R.id.open_weixin_button);
		mBPrivacy = (Button) findViewById(R.id.ButtonPrivacy);
		mBLawannounce = (Button) findViewById(R.id.ButtonLawannounce);
		mBPrivacy.setOnClickListener(buttonsClickListener);
		mBLawannounce.setOnClickListener(buttonsClickListener);
		mCopyWX.setOnClickListener(buttonsClickListener);
		mOpenWX.setOnClickListener(buttonsClickListener);
		//显示版本号
		mVersionTV = (TextView)findViewById(R.id.quavitiaBaoDianVersion);
		//获取当前版本号
		try {
			// Looks up this app's own package with flags 0 to read versionName.
			info = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//三星应用商店渠道版本
		if(Tools.isChannelMarket(this, "samsungapps_Market")){
			moreAppTV.setVisibility(View.GONE);
			mVersionTV.setText("版本："+info.versionName);
		}else{
			mVersionTV.setText("版本：v"+info.versionName);
		}
		
	}
	
	/**
	 * 复制微信公众号到剪切板
	 */
	private void copyWX(){
		// The copy_kxwx_alert toast appears only when Tools.copyContent returns false.
		if(!Tools.copyContent(QUAVITIA_WEIXIN, this))
			CustomToast.show(this, getResources().getString(R.string.copy_kxwx_alert));
	}

	/**
	 * Left swipes reported by the base gesture detector have no effect on this screen.
	 */
	@Override
	public void swipe(MotionEvent motionEvent, MotionEvent motionEvent2) {
	
	}
	
	
}
