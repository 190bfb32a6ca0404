// Stand-in for the Alipay wallet's AIDL interface IRemoteServiceCallback (written by hand in the
// form the aidl tool gives): the app's callback that the wallet service calls during a payment.
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {
	void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException;

	void payEnd(boolean success, String result) throws RemoteException;

	boolean isHideLoadingScreen() throws RemoteException;

	abstract class Stub extends Binder implements IRemoteServiceCallback {
		private static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";
		static final int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_payEnd = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_isHideLoadingScreen = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IRemoteServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IRemoteServiceCallback) {
				return (IRemoteServiceCallback) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_startActivity: {
				data.enforceInterface(DESCRIPTOR);
				String packageName = data.readString();
				String className = data.readString();
				int pid = data.readInt();
				Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				startActivity(packageName, className, pid, bundle);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_payEnd: {
				data.enforceInterface(DESCRIPTOR);
				boolean success = data.readInt() != 0;
				String result = data.readString();
				payEnd(success, result);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isHideLoadingScreen: {
				data.enforceInterface(DESCRIPTOR);
				boolean hide = isHideLoadingScreen();
				reply.writeNoException();
				reply.writeInt(hide ? 1 : 0);
				return true;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IRemoteServiceCallback {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					data.writeString(className);
					data.writeInt(callingPid);
					if (bundle != null) {
						data.writeInt(1);
						bundle.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_startActivity, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void payEnd(boolean success, String result) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(success ? 1 : 0);
					data.writeString(result);
					remote.transact(TRANSACTION_payEnd, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isHideLoadingScreen() throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isHideLoadingScreen, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
