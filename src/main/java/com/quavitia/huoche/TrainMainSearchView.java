/*
 * A hybrid web view layout whose back arrow walks the WebView history and skips entries that would
 * just show the current page again. goBack posts its work to the shared main-thread handler. There
 * it counts a negative step, newDist, starting at -1, then either reloads mainPageUrl when
 * gotoMainPage is set or moves back by newDist. The back arrow is hidden after returning to the
 * main page or when the target entry is the train search URL.
 */
package com.quavitia.huoche;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebBackForwardList;

import com.quavitia.hybrid.KxHybridWebViewLayout;

public class TrainMainSearchView extends KxHybridWebViewLayout {

	/**
	 * A static handler on the main looper lets goBack be called from any thread while the WebView
	 * is still touched only on the main thread.
	 */
	public static final Handler SHANDLER = new Handler(Looper.getMainLooper());
	/**
	 * When true and mainPageUrl is non-empty, goBack reloads the main page instead of stepping
	 * through history.
	 */
	private boolean gotoMainPage = false;

	public TrainMainSearchView(Context context) {
		super(context);
		init();
	}

	public TrainMainSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TrainMainSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Each constructor calls this, so the title is visible however the view is inflated.
		titleView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void showBackArrow(boolean isShow) {
		if (isShow) {
			backView.setVisibility(View.VISIBLE);
			backView.setOnClickListener(backClickListener);
		} else {
			backView.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			goBack();
		}
	};

	public void goBack() {
		SHANDLER.post(new Runnable() {

			@Override
			public void run() {
				if (webView != null && webView.canGoBack()) {

					// Example trace with history [S, P, P] where the current index is 2. Index 1
					// has the same original URL, so newDist becomes -2 and tempIndex becomes 0. S
					// differs and the loop breaks, so goBackOrForward(-2) lands on S.
					int newDist = -1;
					WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
					int mCurrentIndex = mWebBackForwardList.getCurrentIndex();
					String mCurrentOriginalUrl = mWebBackForwardList.getCurrentItem().getOriginalUrl();
					String mCurrentUrl = null;
					if (!TextUtils.isEmpty(mWebBackForwardList.getCurrentItem().getUrl())) {
						Uri mUri = Uri.parse(mWebBackForwardList.getCurrentItem().getUrl());
						// When the current URL carries a backurl parameter, earlier entries whose
						// URL equals that value are skipped as well.
						if (mUri != null && mUri.getQueryParameter("backurl") != null) {
							mCurrentUrl = mUri.getQueryParameter("backurl");
						}
					}
					// skip history entries that lead back to the same page or to its backurl
					int tempIndex = mCurrentIndex - 1;
					while (tempIndex >= 0) {
						if (TextUtils.equals(mCurrentOriginalUrl, mWebBackForwardList.getItemAtIndex(tempIndex).getOriginalUrl())) {
							newDist--;
							tempIndex--;
							continue;
						}
						if (!TextUtils.isEmpty(mCurrentUrl) && TextUtils.equals(mCurrentUrl, mWebBackForwardList.getItemAtIndex(tempIndex).getUrl())) {
							newDist--;
							tempIndex--;
							continue;
						}
						break;
					}

					if (gotoMainPage && !TextUtils.isEmpty(mainPageUrl)) {
						loaded = false;
						loadUrl(mainPageUrl);
						showBackArrow(false);
						return;
					}
					// A login page entry at the target index costs one more step back, so it is
					// passed over.
					if (mWebBackForwardList != null && mWebBackForwardList.getItemAtIndex(tempIndex) != null && mWebBackForwardList.getItemAtIndex(tempIndex).getUrl() != null
							&& mWebBackForwardList.getItemAtIndex(tempIndex).getUrl().startsWith("https://i.meituan.com/account/login")) {
						newDist--;
						tempIndex--;
					}
					// If newDist reaches past the start of history, the guard means the view does
					// not move.
					if (webView.canGoBackOrForward(newDist)) {
						webView.goBackOrForward(newDist);
					}
					// tempIndex now points at the entry being returned to. When that entry is the
					// search page, the arrow is hidden.
					if (mWebBackForwardList.getItemAtIndex(tempIndex) != null && mWebBackForwardList.getItemAtIndex(tempIndex).getUrl() != null
							&& mWebBackForwardList.getItemAtIndex(tempIndex).getUrl().startsWith("http://i.meituan.com/trip/train/search/?")) {
						showBackArrow(false);
					}
				}
			}
		});
	}

}
