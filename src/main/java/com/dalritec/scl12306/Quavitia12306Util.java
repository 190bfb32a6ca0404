/*
 * Adapts the train-list helper to the test screen. Each call is forwarded to the wrapped helper,
 * and the wrapped helper's callbacks are translated into this StatusListener. The boolean passed
 * with hideProgressTip is dropped, and ticket data always arrives after an explicit
 * hideProgressTip.
 */
package com.dalritec.scl12306;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

/**
 * The test screen's remaining-ticket helper: the same requests as the train list's
 * (security-code image, remaining tickets), with the test screen's listener, whose progress tip
 * closes without an answer about tickets.
 */
public class Quavitia12306Util {

	public interface StatusListener {
		void showProgressTip();

		void hideProgressTip();

		void onDidGetSurplusTicketData(String data);

		void onDidGetCodeImage(Bitmap bitmap);
	}

	private final com.quavitia.dalritec.huoche.util.Quavitia12306Util mUtil;

	public Quavitia12306Util(Activity activity, Handler handler, final StatusListener statusListener) {
		mUtil = new com.quavitia.dalritec.huoche.util.Quavitia12306Util(activity, handler,
				new com.quavitia.dalritec.huoche.util.Quavitia12306Util.StatusListener() {
					@Override
					public void showProgressTip() {
						statusListener.showProgressTip();
					}

					@Override
					public void hideProgressTip(boolean hasYuPiao) {
						// The boolean that comes with the wrapped callback is discarded, so the
						// test screen only learns that the tip closed.
						statusListener.hideProgressTip();
					}

					@Override
					public void onDidGetSurplusTicketData(String data) {
						// The tip is hidden before the data is delivered, so the listener always
						// sees the hide first.
						statusListener.hideProgressTip();
						statusListener.onDidGetSurplusTicketData(data);
					}

					@Override
					public void onDidGetCodeImage(Bitmap bitmap) {
						statusListener.onDidGetCodeImage(bitmap);
					}
				});
	}

	/**
	 * Both this method and refreshCodeImage call refresh, so starting and refreshing do the same
	 * thing.
	 */
	public void startGetCodeImage() {
		mUtil.refresh();
	}

	public void refreshCodeImage() {
		mUtil.refresh();
	}

	public void postParamsTo12306(String depart, String arrive, long date, String securityCode) {
		mUtil.postParamsTo12306(depart, arrive, date, securityCode);
	}
}
