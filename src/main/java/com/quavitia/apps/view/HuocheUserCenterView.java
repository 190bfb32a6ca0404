/*
 * Gives the user center buttons their actions: the three page buttons all route through the single
 * onClick switch by view id, while the title bar's right button has its own quit listener. The FAQ
 * and orders buttons open web pages and log an event to Umeng, Flurry and Google Analytics; the
 * about button only starts an activity. The quit button shows a confirmation dialog whose confirm
 * action removes all WebView cookies.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.quavitia.analyst.utils.KxSysInfoUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.huoche.HuocheMainActivity;
import com.quavitia.huoche.TrainAboutUsActivity;
import com.quavitia.hybrid.KxHybridWebViewActivity;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.DialogUtils;
import com.quavitia.util.UriUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * User center page: a quit button in the title bar, plus buttons for the FAQ, train orders and
 * about pages.
 */
public class HuocheUserCenterView extends FrameLayout implements OnClickListener {

	private View root;
	private KxTitleView titleView;

	public HuocheUserCenterView(Context context) {
		super(context);
		init(context);
	}

	public HuocheUserCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HuocheUserCenterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		root = LayoutInflater.from(context).inflate(R.layout.view_huoche_user_center, null);
		addView(root);

		titleView = (KxTitleView) findViewById(R.id.title_view);
		titleView.setBackgroundColor(getResources().getColor(R.color.train_green));
		titleView.setBottomLineColor(getResources().getColor(R.color.train_divider));
		titleView.setTitleTextColor(getResources().getColor(R.color.train_white));
		titleView.setTitle("个人中心");
		titleView.setTitleTextSize(18);

		titleView.setRightButton2Text("退出");
		titleView.setRightButton2TextSize(15);
		titleView.setRightButton2TextColor(getResources().getColor(R.color.train_white));
		titleView.setRightButton2OnClickListener(quitClickListener);
		((Button) this.findViewById(R.id.about)).setOnClickListener(this);
		((Button) this.findViewById(R.id.train_button)).setOnClickListener(this);
		((Button) this.findViewById(R.id.question)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Ids not listed below fall through with no action; only the three buttons registered in
		// init reach here.
		switch (v.getId()) {
		case R.id.question:
			intent = new Intent(getContext(), KxHybridWebViewActivity.class);
			intent.putExtra("title", "常见问题");
			intent.putExtra("url", "http://help.example/trip/train/customer/?");
			getContext().startActivity(intent);
			MobclickAgent.onEvent(getContext(), "personalcenter_faq_click");

			FlurryAgent.onEvent("personalcenter_faq_click");
			EasyTracker t1 = EasyTracker.getInstance(getContext());
			if (t1 != null) {
				t1.send(MapBuilder.createEvent("personalcenter", "personalcenter_faq_click", "", null).build());
			}
			break;
		case R.id.train_button:
			// Unlike the FAQ case, the intent comes from a route string rather than an activity
			// class, and the orders URL is computed at click time from the context.
			intent = new UriUtils.Builder("kx/train/hybrid/web").toIntent();
			intent.putExtra("title", "火车票订单");
			intent.putExtra("url", KxSysInfoUtils.getTrainOrdersPath(getContext()));
			getContext().startActivity(intent);
			MobclickAgent.onEvent(getContext(), "personalcenter_order");
			FlurryAgent.onEvent("personalcenter_order");
			// Named apart from t1 because all cases of a switch share one scope, so two locals
			// with the same name would not compile.
			EasyTracker t = EasyTracker.getInstance(getContext());
			if (t != null) {
				t.send(MapBuilder.createEvent("personalcenter", "personalcenter_order", "", null).build());
			}
			break;
		// The about page is the only button here that logs no analytics event.
		case R.id.about:
			intent = new Intent(getContext(), TrainAboutUsActivity.class);
			getContext().startActivity(intent);
			break;
		}

	}

	private View.OnClickListener quitClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The dialog helper takes the activity itself, so when the view is hosted by any other
			// context the quit click does nothing.
			if (getContext() instanceof HuocheMainActivity) {
				DialogUtils.showDialogWithButton((HuocheMainActivity) getContext(), null, "确定要退出吗？", 0, true, "取消", "退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog.
						dialog.dismiss();
					}

				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// CookieSyncManager has to exist before CookieManager is used on older
						// platform versions; the confirm action then clears every WebView cookie,
						// persistent and session alike.
						CookieSyncManager.createInstance(getContext());
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeAllCookie();

					}
				});
			}
		}
	};

}
