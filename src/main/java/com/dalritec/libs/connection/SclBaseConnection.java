/*
 * Runs a subclass's operator on an AsyncTask background thread and reports start, end, error and
 * cancel to the params' listener by posting to the params' Handler. connect starts a task only
 * while mRun is false. A null result from operator is reported as an error carrying mErrorCode,
 * which subclasses set. Before each run, the shared HttpParams get 15 s connect and socket
 * timeouts for the subclass to use.
 */
package com.dalritec.libs.connection;

import android.os.AsyncTask;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class SclBaseConnection {
	/**
	 * Milliseconds; the same value is used for both the connection and the socket timeout.
	 */
	private static final int TIMEOUT = 15000;

	protected HttpParams httpParames = new BasicHttpParams();
	protected String mErrorCode = "";

	/**
	 * Set in onPreExecute and cleared in onPostExecute or onCancelled. AsyncTask runs all three of
	 * these on the main thread.
	 */
	private boolean mRun = false;

	/**
	 * Returns false without starting anything while a task is running. The params go in through
	 * the task's constructor, and execute is called with no arguments, so doInBackground ignores
	 * its varargs.
	 */
	public boolean connect(SclBaseConnectionParams params) {
		boolean connect = false;
		if (!mRun) {
			HttpConnectionParams.setConnectionTimeout(httpParames, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParames, TIMEOUT);
			new ConnTask(params).execute();
			connect = true;
		}
		return connect;
	}

	protected abstract SclBaseConnectionResult operator(SclBaseConnectionParams params);

	protected class ConnTask extends AsyncTask<SclBaseConnectionParams, String, SclBaseConnectionResult> {
		private SclBaseConnectionParams mParams = null;

		private ConnTask(SclBaseConnectionParams params) {
			mParams = params;
		}

		@Override
		protected SclBaseConnectionResult doInBackground(SclBaseConnectionParams... params) {
			// With null params there is no work to do, and the null result is then reported as an
			// error.
			return mParams == null ? null : operator(mParams);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mRun = true;
			// A notification is posted only when the params, listener and handler are all
			// non-null; otherwise the event passes silently.
			if (mParams != null && mParams.getConnectionListener() != null && mParams.getHandler() != null) {
				mParams.getHandler().post(new Runnable(){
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
			if (mParams != null && mParams.getConnectionListener() != null && mParams.getHandler() != null) {
				mParams.getHandler().post(new Runnable(){
					@Override
					public void run() {
						mParams.getConnectionListener().onQueryCanceled();
					}
				});
			}
		}

		@Override
		protected void onPostExecute(final SclBaseConnectionResult result) {
			super.onPostExecute(result);
			mRun = false;
			if (result == null) {
				if (mParams != null && mParams.getConnectionListener() != null && mParams.getHandler() != null) {
					mParams.getHandler().post(new Runnable(){
						@Override
						public void run() {
							mParams.getConnectionListener().onQueryError(mErrorCode);
						}
					});
				}
			} else {
				if (mParams != null && mParams.getConnectionListener() != null && mParams.getHandler() != null) {
					mParams.getHandler().post(new Runnable(){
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
