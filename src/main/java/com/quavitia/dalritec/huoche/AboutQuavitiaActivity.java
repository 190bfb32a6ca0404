/*
 * Shows an about screen with a title from the launching Intent, an HTML introduction with a
 * tappable link, the app version, and controls that open other screens or web pages. onCreate
 * wires two shared click listeners, and each one switches on the clicked view's id. The version
 * text comes from the package's versionName; when Tools.isSamsungappsMarket returns true, the text
 * drops the "v" prefix and the more-apps link is hidden.
 */
package com.quavitia.dalritec.huoche;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.activity.tab.MainMoreKXTuiJianActivity;
import com.quavitia.dalritec.huoche.util.Tools;

public class AboutQuavitiaActivity extends MainRootActivity {

	private TextView quavitiaTv;
	private String titleQuavitia;
	/**
	 * Intent extra key under which callers pass the screen title; a missing extra leaves the title
	 * empty.
	 */
	public static String TITLE = "title";
	private TextView titleTV;
	// 控件
	private TextView moreAppTV, quavitiaSinaTV;
	private Button mBPrivacy, mBLawannounce;
	private PackageInfo info;
	private TextView mVersionTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huoche_about_quavitia_activity);

		Intent intent = getIntent();
		titleQuavitia = intent.getStringExtra(TITLE);

		titleTV = (TextView) findViewById(R.id.TextViewTitle);
		titleTV.setText(titleQuavitia);

		quavitiaTv = (TextView) findViewById(R.id.QuavitiaCn);
		// Html.fromHtml turns the markup into styled text; the runs of &nbsp indent each paragraph
		// and <br /> separates the two.
		quavitiaTv.setText(Html
				.fromHtml("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp 酷讯旅游网（"
						+ "<font color='#ff9000'><a href = 'http://www.travel.example'>"
						+ "www.travel.example"
						+ "</a></font>"
						+ "）是中国领先的在线旅游媒体，是全球最大在线旅游媒体TripAdvisor旗下企业。"
						+ "<br />" // 换行一次
						+ "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp 酷讯无线产品整合国内领先的旅游垂直搜索技术。旗下酷讯旅游宝典，酷讯机票，酷讯酒店，酷讯超级火车票，一起玩旅游等多款专业手机应用，帮助用户随时随地查询并购买旅行产品，为手机用户提供全方位的在线旅游服务。"));

		// Without LinkMovementMethod the anchor would render but not respond to taps.
		quavitiaTv.setMovementMethod(LinkMovementMethod.getInstance());

		// 获取控件
		moreAppTV = (TextView) findViewById(R.id.moreApp);
		quavitiaSinaTV = (TextView) findViewById(R.id.quavitiaSina);
		// 设置Listenser
		moreAppTV.setOnClickListener(aboutMoreInforClickListener);
		quavitiaSinaTV.setOnClickListener(aboutMoreInforClickListener);

		// 隐私政策和免责声明按钮
		mBPrivacy = (Button) findViewById(R.id.ButtonPrivacy);
		mBLawannounce = (Button) findViewById(R.id.ButtonLawannounce);
		mBPrivacy.setOnClickListener(buttonsClickListener);
		mBLawannounce.setOnClickListener(buttonsClickListener);

		// 版本号
		mVersionTV = (TextView) findViewById(R.id.quavitiaBaoDianVersion);
		try {
			// Flag 0 requests only basic package data, which is enough for versionName.
			info = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: with versionName 3.2 this branch shows 版本：3.2, while the other branch shows
		// 版本：v3.2.
		if (Tools.isSamsungappsMarket(this)) {
			moreAppTV.setVisibility(View.GONE);
			mVersionTV.setText("版本：" + info.versionName);
		} else {
			mVersionTV.setText("版本：v" + info.versionName);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for Back without calling super, so this activity does not handle that key
		// itself; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared by the more-apps and social-profile text views; the clicked view's id decides which
	 * screen opens.
	 */
	private OnClickListener aboutMoreInforClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.moreApp:
				Intent mIntent = new Intent(AboutQuavitiaActivity.this,
						MainMoreKXTuiJianActivity.class);
				mIntent.putExtra("title", "酷讯应用");
				startActivity(mIntent);
				break;
			case R.id.quavitiaSina:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://m.weibo.cn/u/1234567890")));
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Each button opens its page through an ACTION_VIEW Intent for an http URI, leaving the choice
	 * of app to the system.
	 */
	private OnClickListener buttonsClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ButtonPrivacy:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://home.travel.example/about/category/privacy")));
				break;
			case R.id.ButtonLawannounce:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://home.travel.example/about/category/lawannounce")));
				break;
			default:
				break;
			}

		}
	};
}
