/*
 * Drives two server queries for one screen through the application's HuoCheQueryModel. refresh
 * asks for a code-image address; when one comes back, it downloads the image on its own thread and
 * hands the bitmap to the listener through the handler. postParamsTo12306 shows a progress tip and
 * sends the route, day and typed code. It then either passes the raw JSON to the listener or hides
 * the tip with no tickets. mShowVCode is the only state kept between calls, set from each image
 * answer.
 */
package com.quavitia.dalritec.huoche.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.bean.client.AuthCodeImageResult;
import com.quavitia.dalritec.huoche.bean.client.BaseQueryResult;
import com.quavitia.dalritec.huoche.huoche.query.AuthCodeImageQueryParam;
import com.quavitia.dalritec.huoche.huoche.query.QueryListener;
import com.quavitia.dalritec.huoche.huoche.query.YupiaoZhanzhanQueryParam;
import com.quavitia.dalritec.huoche.model.HuoCheQueryModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Remaining tickets of the train list: asks the server for a security-code image
 * (/getTrainSecurityCode/) and for the remaining tickets between two cities on a day
 * (/getTrainYuPiao/), and reports both to its listener on the caller's handler.
 */
public class Quavitia12306Util {

	public interface StatusListener {
		void showProgressTip();

		void hideProgressTip(boolean hasYuPiao);

		void onDidGetSurplusTicketData(String data);

		void onDidGetCodeImage(Bitmap bitmap);
	}

	private final Activity mActivity;
	private final Handler mHandler;
	private final StatusListener mStatusListener;
	private final HuocheTheApplication mApplication;
	private final HuoCheQueryModel mQueryModel;
	private boolean mShowVCode;

	public Quavitia12306Util(Activity activity, Handler handler, StatusListener statusListener) {
		mActivity = activity;
		mHandler = handler;
		mStatusListener = statusListener;
		// The cast requires the activity's application to be a HuocheTheApplication.
		mApplication = (HuocheTheApplication) activity.getApplication();
		mQueryModel = mApplication.getQueryModelHuoChe();
	}

	/** Whether the server asked for a security code with the last image it sent. */
	public boolean isShowVCode() {
		return mShowVCode;
	}

	/** Fetches a new security-code image. */
	public void refresh() {
		AuthCodeImageQueryParam param = new AuthCodeImageQueryParam(mActivity);
		param.mDeviceId = Tools.getDeviceId(mApplication);
		param.mHandler = mHandler;
		param.mQueryListener = new QueryListener() {
			@Override
			public void onQueryStart() {
			}

			@Override
			public void onQueryError(String error) {
				// A failed image request is treated as no code required.
				mShowVCode = false;
			}

			@Override
			public void onQueryEnd(BaseQueryResult result) {
				// A result of any other type, or an empty address, counts as no code needed;
				// isEmpty also treats the text "null" as empty.
				String url = result instanceof AuthCodeImageResult
						? ((AuthCodeImageResult) result).getAuthCodeImage().getImage() : null;
				mShowVCode = !Tools.isEmpty(url);
				if (mShowVCode) {
					loadCodeImage(url);
				}
			}

			@Override
			public void onQueryCanceled() {
			}
		};
		mQueryModel.getAuthCode(param);
	}

	private void loadCodeImage(final String url) {
		// A plain thread keeps the blocking network read off the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				// Posting brings the callback back to the handler's thread, where the listener is
				// expected to run.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mStatusListener.onDidGetCodeImage(result);
					}
				});
			}
		}).start();
	}

	/**
	 * Asks for the remaining tickets from depart to arrive on the day of date (ms), with the
	 * security code typed by the user.
	 */
	public void postParamsTo12306(String depart, String arrive, long date, String securityCode) {
		// Runs on the caller's thread, before the query is sent.
		mStatusListener.showProgressTip();
		YupiaoZhanzhanQueryParam param = new YupiaoZhanzhanQueryParam(mActivity);
		param.mDepart = depart;
		param.mArrive = arrive;
		// Formats in the device's default time zone, so the day is the local calendar day of the
		// given milliseconds.
		param.mDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(date));
		param.mSecurityCode = securityCode;
		param.mHandler = mHandler;
		param.mQueryListener = new QueryListener() {
			@Override
			public void onQueryStart() {
			}

			@Override
			public void onQueryError(String error) {
				mStatusListener.hideProgressTip(false);
			}

			@Override
			public void onQueryEnd(BaseQueryResult result) {
				// A null result or blank JSON counts as no tickets; the success branch does not
				// call hideProgressTip.
				if (result == null || Tools.isEmpty(result.getJson())) {
					mStatusListener.hideProgressTip(false);
				} else {
					mStatusListener.onDidGetSurplusTicketData(result.getJson());
				}
			}

			@Override
			public void onQueryCanceled() {
				mStatusListener.hideProgressTip(false);
			}
		};
		mQueryModel.queryYupiaoZhanzhan(param);
	}
}
