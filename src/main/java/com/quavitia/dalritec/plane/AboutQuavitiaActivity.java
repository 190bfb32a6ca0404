/*
 * Shows an about page with formatted company text and a working link, the installed version name,
 * and taps that open an in-app web page or pages outside the app. The tappable views share two
 * click listeners that switch on view ID, and every screen change goes through the inherited
 * startNextActivity. A tap counter on the icon shows the channel value from the manifest metadata.
 * The query callbacks that the base class requires do nothing here.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.dalritec.huoche.R;

public class AboutQuavitiaActivity extends RootNextAnimActivity {

	/**
	 * Intent extra key holding the page heading that the moreApp link hands to WebViewActivity.
	 */
	public static final String TITLE = "title";
	public static final String FROM_PAGEMAIN = "from_page_main";
	private TextView quavitiaTv;
	private TextView moreAppTV;
	private TextView quavitiaSinaTV;
	private Button mBPrivacy;
	private Button mBLawannounce;
	private PackageInfo info;
	private TextView mVersionTV;
	/**
	 * Counts icon taps since onCreate and only grows, so the sixth, twelfth and each later
	 * multiple of six triggers the toast.
	 */
	private int iconClickCount;
	/**
	 * Handles the two text links. moreApp opens WebViewActivity with a title and a load_url extra,
	 * while the profile link hands a VIEW intent to whatever app handles the URL. Any other ID
	 * does nothing.
	 */
	private View.OnClickListener aboutMoreInforClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = v.getId();
			switch (i) {
			case R.id.moreApp:
				Intent intent = new Intent(AboutQuavitiaActivity.this,
						WebViewActivity.class);
				intent.putExtra(TITLE, "悦行应用");
				intent.putExtra("load_url",
						"http://m.travel-app.example/spread.html");
				startNextActivity(intent);
				break;
			case R.id.quavitiaSina:
				Intent gotoSinaIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://m.weibo.cn/u/0000000000"));
				startNextActivity(gotoSinaIntent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Both policy buttons open their pages outside the app through VIEW intents, not through
	 * WebViewActivity.
	 */
	private View.OnClickListener buttonsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			int id = v.getId();
			switch (id) {
			case R.id.ButtonPrivacy:
				intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://home.travel-app.example/about/category/privacy"));
				startNextActivity(intent);
				break;
			case R.id.ButtonLawannounce:
				intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://home.travel-app.example/about/category/lawannounce"));
				startNextActivity(intent);
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset before any listener is attached, so the sixth-tap rule counts from zero for each
		// new activity.
		iconClickCount = 0;
		setContentView(R.layout.plane_about_quavitia_activity);

		quavitiaTv = (TextView) findViewById(R.id.QuavitiaCn);
		// The &nbsp runs indent the start of each paragraph, and the anchor tag becomes a
		// clickable span.
		quavitiaTv.setText(Html
				.fromHtml("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp "
						+ "悦行旅游网（"
						+ "<font color='#ff9000'><a href = 'http://www.travel-app.example'>www.travel-app.example</a></font>）是中国领先的在线旅游媒体，是全球最大在线旅游媒体TripAdvisor旗下企业。"
						+ "<br />&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp 悦行无线产品整合国内领先的旅游垂直搜索技术。旗下悦行旅游宝典，悦行机票，悦行酒店，悦行超级火车票，一起玩旅游等多款专业手机应用，帮助用户随时随地查询并购买旅行产品，为手机用户提供全方位的在线旅游服务。"));
		// Without LinkMovementMethod the anchor would still look like a link, but tapping it would
		// not open it.
		quavitiaTv.setMovementMethod(LinkMovementMethod.getInstance());

		moreAppTV = (TextView) findViewById(R.id.moreApp);
		quavitiaSinaTV = (TextView) findViewById(R.id.quavitiaSina);
		moreAppTV.setOnClickListener(aboutMoreInforClickListener);
		quavitiaSinaTV.setOnClickListener(aboutMoreInforClickListener);

		mBPrivacy = (Button) findViewById(R.id.ButtonPrivacy);
		mBLawannounce = (Button) findViewById(R.id.ButtonLawannounce);

		mBPrivacy.setOnClickListener(buttonsClickListener);
		mBLawannounce.setOnClickListener(buttonsClickListener);

		mVersionTV = (TextView) findViewById(R.id.quavitiaBaoDianVersion);
		try {
			// Flag 0 asks only for basic package data, which is enough to read versionName.
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mVersionTV.setText("版本: " + info.versionName);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Every sixth tap on the icon shows the distribution channel
		findViewById(R.id.icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						iconClickCount++;
						// For example, taps 1 to 5 do nothing, tap 6 gives 6 % 6 == 0 and shows
						// the toast, and tap 7 starts the wait again until tap 12.
						if (iconClickCount % 6 == 0) {
							try {
								// GET_META_DATA is needed so that metaData is filled in; without
								// it the toast below would never be reached.
								ApplicationInfo ai = getPackageManager()
										.getApplicationInfo(getPackageName(),
												PackageManager.GET_META_DATA);
								if (ai != null) {
									Bundle b = ai.metaData;
									// No toast is shown when the manifest declares no metadata at
									// all.
									if (b != null) {
										String channel = b
												.getString("UMENG_CHANNEL");
										Toast.makeText(AboutQuavitiaActivity.this,
												channel, Toast.LENGTH_SHORT)
												.show();
									}
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Required base-class hooks; this page starts no queries, so they stay empty.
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
