/*
 * Runs one payment at a time through a bound remote service. pay() marks the payer busy and binds
 * the service. When the binding arrives, a worker thread registers the callback and makes the
 * blocking Pay call with the order text. It then unregisters, clears the busy flag, unbinds and
 * posts the result string to the caller's handler. The connection is kept in a one-slot array
 * field so that the worker thread inside it can unbind that same connection.
 */
package com.quavitia.alipay.android.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

/**
 * Hands an order to the Alipay secure-pay app's IAlixPay service and posts its answer to the
 * caller's handler (what = the caller's code, obj = the result string). The service runs in the
 * Alipay app; this client only binds it and relays its result.
 */
public class MobileSecurePayer {
	/**
	 * Action of the bind intent; pay() narrows the intent to one package.
	 */
	static final String ALIX_PAY_ACTION = "com.alipay.android.app.IAlixPay";

	private IAlixPay mAlixPay;
	private boolean mPaying = false;
	private Activity mActivity;

	/**
	 * Registered with the service only for the length of one Pay call. It starts the remote side's
	 * screens from mActivity, so mActivity must be set before binding, which pay() does.
	 */
	private final IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		public void startActivity(String packageName, String className, int callingPid, Bundle bundle)
				throws RemoteException {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			if (bundle == null) {
				bundle = new Bundle();
			}
			// The caller's pid is always added; a null bundle is replaced first so the pid still
			// goes out.
			bundle.putInt("CallingPid", callingPid);
			intent.putExtras(bundle);
			intent.setClassName(packageName, className);
			mActivity.startActivity(intent);
		}

		public boolean isHideLoadingScreen() throws RemoteException {
			return false;
		}

		public void payEnd(boolean isSuccess, String result) throws RemoteException {
		}
	};

	/** Returns false when the service cannot be bound or a payment is already running. */
	public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat, final Activity activity) {
		// A second call while a payment runs gets false and leaves the first payment untouched.
		if (mPaying) {
			return false;
		}
		mPaying = true;
		mActivity = activity;
		final ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				mAlixPay = IAlixPay.Stub.asInterface(service);
				new Thread(new Runnable() {
					public void run() {
						String strRet = null;
						try {
							mAlixPay.registerCallback(mCallback);
							// Blocks the worker thread until the service answers. Any failure,
							// including a RemoteException, becomes the exception's text as the
							// result, so the handler always gets a message.
							strRet = mAlixPay.Pay(strOrderInfo);
							mAlixPay.unregisterCallback(mCallback);
						} catch (Exception e) {
							strRet = e.toString();
						} finally {
							// Cleared before the message is posted, so the handler may start a new
							// payment at once.
							mPaying = false;
							try {
								mActivity.getApplicationContext().unbindService(this_connection[0]);
							} catch (Exception e) {
								// already unbound
							}
						}
						Message msg = callback.obtainMessage(myWhat, strRet);
						callback.sendMessage(msg);
					}
				}).start();
			}

			public void onServiceDisconnected(ComponentName className) {
				mAlixPay = null;
			}
		};
		// Stored before bindService so the connection is always there when the worker thread
		// unbinds it.
		this_connection[0] = connection;
		Intent intent = new Intent(ALIX_PAY_ACTION);
		intent.setPackage(MobileSecurePayHelper.SECURE_PAY_PACKAGE);
		boolean bound = activity.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
		// A failed bind brings no connection callback, so the busy flag has to be cleared here.
		if (!bound) {
			mPaying = false;
		}
		return bound;
	}

	private final ServiceConnection[] this_connection = new ServiceConnection[1];
}
