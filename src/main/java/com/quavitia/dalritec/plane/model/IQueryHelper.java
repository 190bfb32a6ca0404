/*
 * Defines the binder contract of the query service. Stub runs in the service: onTransact reads
 * each call's arguments from the incoming parcel, calls the matching abstract method and writes
 * the reply. Proxy runs in the client: it writes the same arguments in the same order, sends them,
 * then reads the reply. Both sides must agree on the descriptor, on the transaction numbers and on
 * the order of parcel fields, or calls arrive mixed up.
 */
package com.quavitia.dalritec.plane.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The QueryHelper service's interface (as aidl generates it from IQueryHelper.aidl). */
public interface IQueryHelper extends IInterface {

	boolean query(String queryAction, String keys, String[] vs) throws RemoteException;

	boolean post(String queryAction, String keys, String[] vs, String content) throws RemoteException;

	void cancelQuery(String queryAction) throws RemoteException;

	boolean isQueryRunning(String queryAction) throws RemoteException;

	String getQueryResult(String queryAction) throws RemoteException;

	String getOrderStatusUrl() throws RemoteException;

	abstract class Stub extends Binder implements IQueryHelper {
		/**
		 * The proxy writes this as the interface token of every request, and enforceInterface
		 * checks it before any argument is read.
		 */
		private static final String DESCRIPTOR = "com.quavitia.dalritec.plane.model.IQueryHelper";
		/**
		 * The numbers follow the method order from FIRST_CALL_TRANSACTION on, so adding or
		 * reordering a method shifts the codes on both sides together.
		 */
		static final int TRANSACTION_query = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_post = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_cancelQuery = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_isQueryRunning = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getQueryResult = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getOrderStatusUrl = IBinder.FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * In the same process queryLocalInterface returns the Stub itself, so calls skip
		 * parceling; for a remote binder a Proxy wraps it.
		 */
		public static IQueryHelper asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IQueryHelper) {
				return (IQueryHelper) iin;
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
			// Answers the framework's descriptor query with no interface check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_query: {
				data.enforceInterface(DESCRIPTOR);
				// The arguments are read in the order Proxy.query writes them: action, keys, then
				// the string array.
				boolean r = query(data.readString(), data.readString(), data.createStringArray());
				// The no-exception header has to come before the result, because Proxy calls
				// readException before it reads the value.
				reply.writeNoException();
				// The boolean travels as an int, 1 or 0, and the proxy treats any nonzero value as
				// true.
				reply.writeInt(r ? 1 : 0);
				return true;
			}
			case TRANSACTION_post: {
				data.enforceInterface(DESCRIPTOR);
				boolean r = post(data.readString(), data.readString(), data.createStringArray(), data.readString());
				reply.writeNoException();
				reply.writeInt(r ? 1 : 0);
				return true;
			}
			case TRANSACTION_cancelQuery: {
				data.enforceInterface(DESCRIPTOR);
				cancelQuery(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isQueryRunning: {
				data.enforceInterface(DESCRIPTOR);
				boolean r = isQueryRunning(data.readString());
				reply.writeNoException();
				reply.writeInt(r ? 1 : 0);
				return true;
			}
			case TRANSACTION_getQueryResult: {
				data.enforceInterface(DESCRIPTOR);
				String r = getQueryResult(data.readString());
				reply.writeNoException();
				reply.writeString(r);
				return true;
			}
			case TRANSACTION_getOrderStatusUrl: {
				data.enforceInterface(DESCRIPTOR);
				String r = getOrderStatusUrl();
				reply.writeNoException();
				reply.writeString(r);
				return true;
			}
			}
			// Codes this switch does not handle go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IQueryHelper {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Takes ownership of both parcels and recycles them even when the call throws, so
			 * callers must not touch them afterwards.
			 */
			private boolean callForBoolean(Parcel data, Parcel reply, int code) throws RemoteException {
				try {
					mRemote.transact(code, data, reply, 0);
					// If the service side wrote an exception instead of the no-exception header,
					// it is thrown again here in the client.
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Every request starts with the interface token, which the Stub checks before reading
			 * anything else.
			 */
			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public boolean query(String queryAction, String keys, String[] vs) throws RemoteException {
				Parcel data = start();
				data.writeString(queryAction);
				data.writeString(keys);
				data.writeStringArray(vs);
				// The reply parcel is created inline; callForBoolean recycles it.
				return callForBoolean(data, Parcel.obtain(), TRANSACTION_query);
			}

			@Override
			public boolean post(String queryAction, String keys, String[] vs, String content) throws RemoteException {
				Parcel data = start();
				data.writeString(queryAction);
				data.writeString(keys);
				data.writeStringArray(vs);
				data.writeString(content);
				return callForBoolean(data, Parcel.obtain(), TRANSACTION_post);
			}

			@Override
			public void cancelQuery(String queryAction) throws RemoteException {
				Parcel data = start();
				Parcel reply = Parcel.obtain();
				try {
					data.writeString(queryAction);
					// Flags 0 make this a blocking call that waits for the reply, even though
					// there is no result to read.
					mRemote.transact(TRANSACTION_cancelQuery, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isQueryRunning(String queryAction) throws RemoteException {
				Parcel data = start();
				data.writeString(queryAction);
				return callForBoolean(data, Parcel.obtain(), TRANSACTION_isQueryRunning);
			}

			@Override
			public String getQueryResult(String queryAction) throws RemoteException {
				Parcel data = start();
				data.writeString(queryAction);
				return callForString(data, TRANSACTION_getQueryResult);
			}

			@Override
			public String getOrderStatusUrl() throws RemoteException {
				// Sends only the interface token, because this method takes no arguments.
				return callForString(start(), TRANSACTION_getOrderStatusUrl);
			}

			/**
			 * Same ownership rule as callForBoolean: it recycles the given data parcel and its own
			 * reply parcel.
			 */
			private String callForString(Parcel data, int code) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
