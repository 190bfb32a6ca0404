/*
 * Shows a web page in a WebView, with two kinds of launch chosen by the "tuijian" extra. In the
 * default case the whole layout starts invisible and is revealed with a fade only after two things
 * have happened: a 2000 ms timer has fired and the page has reported progress, in either order.
 * When that fade ends, loading dialogs held by two other activities are closed. Progress reports
 * reach the main thread as message 1 on handler, which also hides the loading text. A buy-ticket
 * tip overlay depends on Sp, and updateUrl lets a caller switch between two fixed pages.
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
import android.view.Window;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.activity.result.QueryCheciListResultFromZhanzhanActivity;
import com.quavitia.dalritec.huoche.activity.tab.CheciDetailActivity;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;
import com.quavitia.dalritec.huoche.view.AlphaAnimationSlf;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MoreAppActivity extends HomeSubmitLogActivity {

    /**
     * Holds the most recently created instance, assigned in onCreate; nothing in this class sets
     * it back to null.
     */
    public static MoreAppActivity ME = null;

    public static final String URL = "url";

    public static final String TITLE = "title";

    /**
     * Read once from the "tuijian" extra. When true, the layout is visible from the start, back is
     * not passed on, and the timer, reveal and tip are all skipped.
     */
    private boolean isTuiJian = false;
    private String url;
    private WebView mWebView;
    private TextView mTvShow;// 更多应用文字提示信息

    private Handler handler;
    /**
     * Set by the timer; together with isLoadingFinish it decides when showSelf runs.
     */
    private boolean isLiangMiao = false;
    private boolean isLoadingFinish = false;
    /**
     * Starts at 0, which matches neither page type, so the first updateUrl(1) or updateUrl(2)
     * always loads.
     */
    private int mCurrentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ME = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.huoche_more_app_activity_web);
        isTuiJian = getIntent().getBooleanExtra("tuijian", false);

        url = getIntent().getStringExtra("url");
        // init runs before initHandler, but handler is only used from WebView progress callbacks
        // and the timer, which arrive later on the main thread after onCreate has assigned it.
        init();

        if (!isTuiJian) {
            isLiangMiao();

            findViewById(R.id.RelativeLayout_all).setVisibility(View.INVISIBLE);
        }

        initHandler();
        showBuyTicketTip();
        if (Tools.DEBUG) {
            Log.i("test", "url = " + url + "title = " + getIntent().getStringExtra("title"));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // For a tuijian launch the back key bypasses super.onKeyDown and is reported as unhandled.
        if(isTuiJian && keyCode == KeyEvent.KEYCODE_BACK) {
          return false;  
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }



    private void showSelf() {
        // Makes the layout hidden in onCreate visible and attaches the fade; when the fade ends,
        // cancelDialog closes the other activities' loading dialogs.
        findViewById(R.id.RelativeLayout_all).setVisibility(View.VISIBLE);
        AlphaAnimationSlf anim = new AlphaAnimationSlf(this);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                
                cancelDialog();
            }
        });

        ((RelativeLayout) findViewById(R.id.RelativeLayout_all)).setAnimation(anim);
    }

    private void isLiangMiao() {

        // Fires once after 50 * 40 = 2000 ms on the Timer's own thread. The work is therefore
        // posted through handler, which was created on the main thread, before any view is
        // touched.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        isLiangMiao = true;
                        // If loading already finished within the 2000 ms, the reveal happens here;
                        // otherwise the later progress message does it.
                        if (isLoadingFinish) {
                            showSelf();
                        }
                    }
                });
            }
        }, 50 * 40);
    }


    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // For example, progress reaching 100 at 800 ms sets isLoadingFinish, and the timer
                // at 2000 ms then calls showSelf.
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                    // Message 1 hides the loading text on every launch, but only a non-tuijian
                    // launch records loading as finished. Each further message 1 that arrives
                    // after the timer calls showSelf again.
                    case 1:
                        mTvShow.setVisibility(View.GONE);
                        if (!isTuiJian) {
                            isLoadingFinish = true;
                            if (isLiangMiao) {
                                showSelf();
                            }
                        }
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
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        TextView mTextView = (TextView) findViewById(R.id.TextViewTitle);
        mTextView.setText(getIntent().getStringExtra("title"));
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Only the exact values 30, 50 and 100 send message 1, so a page whose progress
                // jumps from 10 to 80 sends nothing until it hits 100. Several messages may come
                // for one load.
                if (progress == 30 || progress == 50 || progress == 100) {
                    handler.sendEmptyMessage(1);
                }
                super.onProgressChanged(view, progress);
            }

        });

        if (!isTuiJian) {
            // A WebViewClient is set only for non-tuijian launches, so link navigation stays
            // inside this WebView there, while a tuijian launch keeps WebView's default handling
            // of links.
            mWebView.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
        }

        mTvShow = (TextView) findViewById(R.id.textView_show);
        mTvShow.setVisibility(View.VISIBLE);
        mTvShow.setText("数据载入中，请稍候！");
        loadurl(mWebView, url);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    // Asking for focus on down and up lets page input fields get keyboard focus;
                    // returning false leaves the touch to the WebView's own handling.
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });
        if (Tools.DEBUG) {
            Log.i("test", "url test = " + url);
        }

    }

    public void loadurl(WebView view, String url) {
        view.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void cancelDialog() {
        // Each activity is reached through its static ME and skipped while that field is null.
        if (CheciDetailActivity.ME != null) {
            CheciDetailActivity.ME.cancelDialog();
        }

        if (QueryCheciListResultFromZhanzhanActivity.ME != null) {
            QueryCheciListResultFromZhanzhanActivity.ME.cancelLoadingDialogForBuy();
        }
    }
    
    /**
     * 展示订票提示
     */
    private void showBuyTicketTip() {
        if (!isTuiJian) {
            // Only a value of 0 from Sp.getBuyTicketTip shows the tip, and -1 is put back before
            // it is shown.
            if (Sp.getBuyTicketTip() == 0) {
                Sp.putBuyTicketTip(-1);
                findViewById(R.id.Button_shadow_tip).setVisibility(View.VISIBLE);
                findViewById(R.id.TextView_shadow_tip_bg).setVisibility(View.VISIBLE);
                findViewById(R.id.RelativeLayout_buy_ticket_tip).setVisibility(View.VISIBLE);

                findViewById(R.id.RelativeLayout_ok).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.Button_shadow_tip).setVisibility(View.GONE);
                        findViewById(R.id.RelativeLayout_ok).setVisibility(View.GONE);
                        findViewById(R.id.TextView_shadow_tip_bg).setVisibility(View.GONE);
                    }
                });

            } else {

                findViewById(R.id.Button_shadow_tip).setVisibility(View.GONE);
                findViewById(R.id.RelativeLayout_ok).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.Button_shadow_tip).setVisibility(View.GONE);
            findViewById(R.id.RelativeLayout_ok).setVisibility(View.GONE);
        }

    }
    
    
    public void updateUrl(int type) {
    	
    	// A call with the current type does nothing, while a new type 1 or 2 reloads, shows the
    	// loading text until the next message 1, and sets the title. Other types load nothing but
    	// still become mCurrentType, so updateUrl(2), updateUrl(3), updateUrl(2) loads the guide
    	// page twice.
    	switch(type) {
    	case 1:
    		if(mCurrentType != type) {
    			mWebView.clearView();
    			mTvShow.setVisibility(View.VISIBLE);
                loadurl(mWebView, "http://m.trainapp.example/train-appcooperation.html");
                TextView mTextView = (TextView) findViewById(R.id.TextViewTitle);
                mTextView.setText("实用软件必备");
    		}
    		break;
    	case 2:
    		if(mCurrentType != type) {
    			mWebView.clearView();
    			mTvShow.setVisibility(View.VISIBLE);
    			loadurl(mWebView, "file:///android_asset/buy.html");
    			TextView mTextView = (TextView) findViewById(R.id.TextViewTitle);
                mTextView.setText("购退票指南");
    		}
    		break;
		}
    	mCurrentType = type;
    }


}
