/*
 * Runs one subclass-defined operator call at a time on an AsyncTask and relays the outcome to a
 * SclConnectionListener through the params' Handler. The task's main-thread hooks set and clear
 * mRun and post the start, cancel, error or end callbacks. A null result from operator is reported
 * as an error carrying mErrorCode, which subclasses can set before returning null.
 */
package com.quavitia.dalritec.hotel.connection;

import android.os.AsyncTask;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class SclBaseConnection {
	private static final int TIMEOUT = 15000; // 连接、写读超时时间

	private boolean mRun = false;

	protected HttpParams httpParames = new BasicHttpParams();
	protected String mErrorCode = "";

	protected abstract SclBaseConnectionResult operator(
			SclBaseConnectionParams params);

	/**
	 * 
	 * 发送请求
	 * 
	 * @param params
	 * @return true 发送成功，反之则失败
	 */
	public boolean connect(final SclBaseConnectionParams params) {
		boolean isConn = false;
		// mRun is set in onPreExecute, which runs before execute returns. A second connect made
		// while a task is live therefore returns false and sends nothing.
		if (!mRun) {
			// 初始化超时时间
			HttpConnectionParams.setConnectionTimeout(httpParames, TIMEOUT);
			// The millisecond timeouts are written into the shared httpParames on each connect,
			// for subclasses to read.
			HttpConnectionParams.setSoTimeout(httpParames, TIMEOUT);

			new ConnTask(params).execute();
			isConn = true;
		}
		return isConn;
	}

	protected class ConnTask extends
			AsyncTask<SclBaseConnectionParams, String, SclBaseConnectionResult> {
		private SclBaseConnectionParams mParams = null;

		private ConnTask(SclBaseConnectionParams params) {
			this.mParams = params;
		}

		@Override
		protected SclBaseConnectionResult doInBackground(
				final SclBaseConnectionParams... params) {
			// The varargs are ignored and the constructor's params are used instead. With no
			// params, the result is null and is reported as an error.
			return mParams == null ? null : operator(mParams);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mRun = true;
			if (mParams != null && mParams.getConnectionListener() != null
					&& mParams.getHandler() != null) {
				mParams.getHandler().post(new Runnable() {
					@Override
					public void run() {
						mParams.getConnectionListener().onQueryStart();
					}
				});
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mRun = false;
			if (mParams != null && mParams.getConnectionListener() != null
					&& mParams.getHandler() != null) {
				mParams.getHandler().post(new Runnable() {
					@Override
					public void run() {
						mParams.getConnectionListener().onQueryCanceled();
					}
				});
			}
		}

		@Override
		protected void onPostExecute(
				final SclBaseConnectionResult result) {
			super.onPostExecute(result);
			mRun = false;
			// Callbacks are posted only when both a listener and a Handler are set; otherwise the
			// outcome is dropped.
			if (result == null) {
				if (mParams != null && mParams.getConnectionListener() != null
						&& mParams.getHandler() != null) {
					mParams.getHandler().post(new Runnable() {
						@Override
						public void run() {
							mParams.getConnectionListener().onQueryError(
									mErrorCode);
						}
					});
				}
			} else {
				if (mParams != null && mParams.getConnectionListener() != null
						&& mParams.getHandler() != null) {
					mParams.getHandler().post(new Runnable() {
						@Override
						public void run() {
							mParams.getConnectionListener().onQueryEnd(result);
						}
					});
				}
			}
		}

	}
}
