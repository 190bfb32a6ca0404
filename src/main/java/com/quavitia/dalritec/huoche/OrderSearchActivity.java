/*
 * Shows two web-based order search pages, one per tab, in this screen and keeps at most one page
 * visible at a time. init() sets up both WebViews and starts loading them. Their progress
 * callbacks post messages to the Handler, which hides each page's waiting label. initBar() wires
 * the tab labels so that a click changes the visible page and the tab colors. keyboard() forwards
 * keyboard-collapse events to HuocheMainActivity.ME. The static ME holds the most recently created
 * instance so other screens can reach it.
 */
package com.quavitia.dalritec.huoche;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.util.Tools;
import com.quavitia.dalritec.huoche.view.KeyboardListenRelativeLayout;
import com.umeng.analytics.MobclickAgent;

public class OrderSearchActivity extends HomeSubmitLogActivity {
	public static OrderSearchActivity ME = null;

	/**
	 * 订单查询链接：http://kefu.m.tieyou.com
	 */
	public static final String TIEYOU_ORDER_SEARCH_URL = "http://kefu.m.tieyou.com";

	/**
	 * 订单查询链接：http://m.ganhuoche.com/welcome/searchindex
	 */
	public static final String GANHUOCHE_ORDER_SEARCH_URL = "http://m.ganhuoche.com/welcome/searchindex";
	/**
	 * 标示符
	 */
	public static final String TITLE = "title";

	/**
	 * 订单查询-铁友-WebView
	 */
	private WebView mWebViewTieYou;
	/**
	 * 订单查询-赶火车-WebView
	 */
	private WebView mWebViewGanHuoChe;
	/**
	 * 等待弹窗
	 */
	private TextView mTvShowTieyou;
	/**
	 * 等待弹窗
	 */
	private TextView mTvShowGanHuoche;
	/**
	 * 铁友tab
	 */
	private TextView mTvTieYou;
	/**
	 * 赶火车tabe
	 */
	private TextView mTvGanHuoChe;

	/**
	 * 事件处理器
	 */
	private Handler handler;

	/**
	 * Set to true once the 赶火车 page reports progress and is never reset. Both tab branches read it
	 * to decide whether that page's waiting label is shown.
	 */
	private boolean ganhuocheIsOk = false;

	private KeyboardListenRelativeLayout mKeyboardListenRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huoche_order_search_activity_web);
		// Order matters: init() installs callbacks that use handler before initHandler() assigns
		// it. WebView callbacks are delivered later on the main thread, so handler is set by the
		// time they fire. keyboard() must also run before keyBoardIsShow() is called.
		ME = this;
		init();
		initHandler();
		initBar();
		keyboard();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is only active when Tools.UMENG is set, and the onPause call
		// below is paired with this one.
		if (Tools.UMENG) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Tools.UMENG) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is reported as unhandled without calling super.onKeyDown, so this activity
		// does none of its own back-key processing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initHandler() {
		// The no-argument Handler binds to the Looper of the thread that creates it. Here that is
		// the main thread, because initHandler() runs from onCreate.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					// A what value of 1 comes from the 铁友 page and 2 from the 赶火车 page. Any other
					// value is ignored.
					switch (msg.what) {
					case 1:
						mTvShowTieyou.setVisibility(View.GONE);
						break;
					case 2:
						mTvShowGanHuoche.setVisibility(View.GONE);
						ganhuocheIsOk = true;
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	public void init() {
		mTvShowTieyou = (TextView) findViewById(R.id.textView_show);
		mTvShowGanHuoche = (TextView) findViewById(R.id.textView_show_ganhuoche);
		((TextView) findViewById(R.id.TextViewTitle)).setText("订单查询");

		// 订单查询-铁友

		mWebViewTieYou = (WebView) findViewById(R.id.webview_tieyou);
		mWebViewTieYou.getSettings().setJavaScriptEnabled(true);
		mWebViewTieYou.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebViewTieYou.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebViewTieYou.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Only the exact values 30, 50 and 100 send a message, so one load can send up to
				// three. Hiding an already hidden label has no further effect. A load that skips
				// all three values sends nothing.
				if (progress == 30 || progress == 50 || progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
		mWebViewTieYou.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		// Taking focus on press and release lets input fields inside the page receive key input.
		// Returning false leaves the touch for the WebView to process as usual.
		mWebViewTieYou.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		mWebViewTieYou.loadUrl(TIEYOU_ORDER_SEARCH_URL);


        // “赶火车”tab
        mWebViewGanHuoChe = (WebView) findViewById(R.id.WebView_ganhuoche);
        mWebViewGanHuoChe.getSettings().setJavaScriptEnabled(true);
        mWebViewGanHuoChe.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebViewGanHuoChe.getSettings().setDefaultTextEncodingName("UTF-8");

        mWebViewGanHuoChe.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 30 || progress == 50 || progress == 100) {
                    // The message is 2, unlike the 铁友 page's 1, so the Handler also marks
                    // ganhuocheIsOk.
                    handler .sendEmptyMessage(2);
                }
                super.onProgressChanged(view, progress);
            }
        });
        mWebViewGanHuoChe.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        mWebViewGanHuoChe.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });
		mWebViewGanHuoChe.loadUrl(GANHUOCHE_ORDER_SEARCH_URL);

	}

	// 铁友/赶火车 tab 切换
	private View.OnClickListener onBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// In each branch, the underline below the active tab and the active tab's text are set
			// to opaque green. The other underline becomes light grey and the other text dark
			// grey.
			switch (v.getId()) {

			case R.id.TextView_tieyou:
				findViewById(R.id.TextView_checi_before_line)
						.setBackgroundColor(0xFF53A800);
				findViewById(R.id.TextView_checi_after_line)
						.setBackgroundColor(0xFFD4D4D4);
				// INVISIBLE keeps the hidden page in the layout and keeps its loaded content, so
				// switching back does not reload it.
				mWebViewGanHuoChe.setVisibility(View.INVISIBLE);
				mWebViewTieYou.setVisibility(View.VISIBLE);
				// 设置tab上字体颜色

				mTvTieYou.setTextColor(0xFF53A800);
				mTvGanHuoChe.setTextColor(0xFF838383);
				// The 铁友 waiting label is not changed here; only the handler hides it.
				if (ganhuocheIsOk) {
					mTvShowGanHuoche.setVisibility(View.INVISIBLE);
				} else {
					mTvShowGanHuoche.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.TextView_ganhuoche:

				findViewById(R.id.TextView_checi_before_line)
						.setBackgroundColor(0xFFD4D4D4);
				findViewById(R.id.TextView_checi_after_line)
						.setBackgroundColor(0xFF53A800);
				mWebViewGanHuoChe.setVisibility(View.VISIBLE);
				mWebViewTieYou.setVisibility(View.INVISIBLE);
				// 设置tab上字体颜色
				mTvGanHuoChe.setTextColor(0xFF53A800);
				mTvTieYou.setTextColor(0xFF838383);

				if (ganhuocheIsOk) {
					mTvShowGanHuoche.setVisibility(View.INVISIBLE);
				} else {
					mTvShowGanHuoche.setVisibility(View.VISIBLE);
				}

				break;
			}
		}
	};



	/**
	 * onBarClickListener reads mTvTieYou and mTvGanHuoChe, so this must run before any tab can be
	 * clicked. onCreate does this.
	 */
	private void initBar() {
		mTvTieYou = (TextView) findViewById(R.id.TextView_tieyou);
		mTvGanHuoChe = (TextView) findViewById(R.id.TextView_ganhuoche);
		mTvTieYou.setOnClickListener(onBarClickListener);
		mTvGanHuoChe.setOnClickListener(onBarClickListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 键盘
	 */
	private void keyboard() {


			// The cast requires the layout's RelativeLayout_all to be a
			// KeyboardListenRelativeLayout, otherwise a ClassCastException is thrown.
			mKeyboardListenRelativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.RelativeLayout_all);
			mKeyboardListenRelativeLayout
					.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
						@Override
						public void onKeyboardStateChanged(int state) {
							if(Tools.DEBUG){
								Log.i("test", "hhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhstate = " + state);
							}
							// -2: 键盘收起
							if (state == -2 && HuocheMainActivity.ME!=null ) {
								// The call only happens when the main activity instance has been
								// set. Other state values are only logged in debug builds.
								HuocheMainActivity.ME.keyBoardCallBackFromeOrderSearch();
							}
						}
					});


	}

	/**
	 * Returns the keyboard state from the listening layout. Calling it before keyboard() has run
	 * throws a NullPointerException, because mKeyboardListenRelativeLayout is still null.
	 */
	public boolean keyBoardIsShow() {
		return mKeyboardListenRelativeLayout.isKeyBoardShow();
	}
}
