/*
 * Binder interface for four boolean calls, with the Stub a service extends and the Proxy a client
 * gets. Each Proxy call writes the interface token and its strings in order. onTransact checks the
 * token, reads the same strings in the same order and runs the method. It then replies with no
 * exception followed by 1 or 0. Codes and argument order must match on both sides, so a change
 * goes into both Stub and Proxy.
 */
package com.quavitia.app.services.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the push service (PushService) offers an app once bound: is it alive, is the app
 * registered, register it, send a message (AIDL interface, its Stub and Proxy written out).
 */
public interface IPushService extends IInterface {
	boolean isOK() throws RemoteException;

	boolean checkAppRegister(String appuuid, String appuname, String appname, String appchannel, String appversion, String os) throws RemoteException;

	boolean registerApp(String appuuid, String appuname, String appname, String appchannel, String appversion, String os) throws RemoteException;

	boolean sendMessage(String message) throws RemoteException;

	abstract class Stub extends Binder implements IPushService {
		/**
		 * Written by every Proxy call and checked by enforceInterface; a mismatch makes the call
		 * fail.
		 */
		private static final String DESCRIPTOR = "com.quavitia.app.services.push.IPushService";
		/**
		 * Codes follow declaration order from FIRST_CALL_TRANSACTION; a client using other numbers
		 * reaches the wrong method.
		 */
		static final int TRANSACTION_isOK = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_checkAppRegister = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_registerApp = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * In the same process the Stub itself is returned and calls are direct. Otherwise a Proxy
		 * wraps the binder. A null binder gives null.
		 */
		public static IPushService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IPushService)
				return (IPushService) iin;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean r;
			switch (code) {
			// Answers the descriptor query without the token check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_isOK:
				data.enforceInterface(DESCRIPTOR);
				r = isOK();
				break;
			case TRANSACTION_checkAppRegister:
			case TRANSACTION_registerApp:
				data.enforceInterface(DESCRIPTOR);
				// Both six-argument calls read the same strings in the order the Proxy writes
				// them: appuuid, appuname, appname, appchannel, appversion, os.
				String[] a = new String[6];
				for (int i = 0; i < 6; i++)
					a[i] = data.readString();
				r = code == TRANSACTION_checkAppRegister ? checkAppRegister(a[0], a[1], a[2], a[3], a[4], a[5])
						: registerApp(a[0], a[1], a[2], a[3], a[4], a[5]);
				break;
			case TRANSACTION_sendMessage:
				data.enforceInterface(DESCRIPTOR);
				r = sendMessage(data.readString());
				break;
			default:
				// Unknown codes go to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
			reply.writeNoException();
			reply.writeInt(r ? 1 : 0);
			return true;
		}

		private static class Proxy implements IPushService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * One synchronous transaction; flags 0 means the caller waits for the reply.
			 * readException rethrows an error the remote side reported, and both parcels are
			 * recycled even then.
			 */
			private boolean call(int code, String... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					for (String s : args)
						data.writeString(s);
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isOK() throws RemoteException {
				return call(TRANSACTION_isOK);
			}

			@Override
			public boolean checkAppRegister(String appuuid, String appuname, String appname, String appchannel, String appversion, String os) throws RemoteException {
				return call(TRANSACTION_checkAppRegister, appuuid, appuname, appname, appchannel, appversion, os);
			}

			@Override
			public boolean registerApp(String appuuid, String appuname, String appname, String appchannel, String appversion, String os) throws RemoteException {
				return call(TRANSACTION_registerApp, appuuid, appuname, appname, appchannel, appversion, os);
			}

			@Override
			public boolean sendMessage(String message) throws RemoteException {
				return call(TRANSACTION_sendMessage, message);
			}
		}
	}
}
