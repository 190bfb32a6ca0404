// Stand-in for the Alipay wallet app's payment service (bound by the action
// "com.eg.android.AlipayGphone.IAlixPay"). It takes no payment: every Pay answers unpaid
// ("resultStatus={4000}"), and tells the registered callbacks so through payEnd(false, ...). Only a
// test may set another answer, with setAnswerForTest.
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInWalletService extends Service {
	static final String UNPAID = "resultStatus={4000};memo={not paid};result={}";
	private static volatile String answer = UNPAID;

	private final List<IRemoteServiceCallback> callbacks = new CopyOnWriteArrayList<IRemoteServiceCallback>();

	private final IAlixPay.Stub binder = new IAlixPay.Stub() {
		@Override
		public String Pay(String orderInfo) throws RemoteException {
			String result = answer;
			boolean paid = result.contains("resultStatus={9000}");
			for (IRemoteServiceCallback c : callbacks) {
				c.payEnd(paid, result);
			}
			return result;
		}

		@Override
		public void registerCallback(IRemoteServiceCallback callback) {
			if (callback != null) {
				callbacks.add(callback);
			}
		}

		@Override
		public void unregisterCallback(IRemoteServiceCallback callback) {
			callbacks.remove(callback);
		}
	};

	/** For tests only: the answer the next payments get; null restores the unpaid answer. */
	public static void setAnswerForTest(String result) {
		answer = result != null ? result : UNPAID;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
