/*
 * Carries the four query events from the query service back to a model over Binder: started,
 * progress, ended and canceled. The service holds a Proxy whose single call helper writes the
 * interface token and the action. It then adds the name for queryStarted, or a presence flag and
 * the QueryResult for ended and progress. Stub.onTransact reads the same fields back in that order
 * for each code and calls the model's Stub, which in ActQueryModel is its Relay. Each call waits
 * for the reply, so the sending thread blocks until the model's side has run the method.
 */
package com.quavitia.core.query;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The query service's callback to a model (AIDL interface, its Stub and Proxy written out as the
 * aidl tool would make them).
 */
public interface IQueryStatus extends IInterface {
	void queryStarted(String _action, String _name) throws RemoteException;

	void queryEnded(String _action, QueryResult _result) throws RemoteException;

	void queryProgress(String _action, QueryResult _result) throws RemoteException;

	void queryCanceled(String _action) throws RemoteException;

	abstract class Stub extends Binder implements IQueryStatus {
		private static final String DESCRIPTOR = "com.quavitia.core.query.IQueryStatus";
		/**
		 * The codes fix the wire layout; Stub and Proxy must list them alike.
		 */
		static final int TRANSACTION_queryStarted = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_queryEnded = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_queryProgress = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_queryCanceled = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IQueryStatus asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IQueryStatus)
				return (IQueryStatus) iin;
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
			case TRANSACTION_queryStarted:
				data.enforceInterface(DESCRIPTOR);
				queryStarted(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			// Ended and progress share a layout: the action, then an int that is 1 when a
			// QueryResult follows and 0 for null, then the result's fields.
			case TRANSACTION_queryEnded:
			case TRANSACTION_queryProgress: {
				data.enforceInterface(DESCRIPTOR);
				String action = data.readString();
				// Read through QueryResult.CREATOR directly, matching the proxy's writeToParcel
				// call, which puts no class name in front.
				QueryResult result = data.readInt() != 0 ? QueryResult.CREATOR.createFromParcel(data) : null;
				if (code == TRANSACTION_queryEnded)
					queryEnded(action, result);
				else
					queryProgress(action, result);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_queryCanceled:
				data.enforceInterface(DESCRIPTOR);
				queryCanceled(data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IQueryStatus {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * name is written only when it is not null, and the flag and result only when
			 * hasResult is set; each caller chooses these so its code's layout matches what
			 * onTransact reads.
			 */
			private void call(int code, String action, String name, QueryResult result, boolean hasResult) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(action);
					if (name != null)
						data.writeString(name);
					if (hasResult) {
						if (result != null) {
							data.writeInt(1);
							result.writeToParcel(data, 0);
						} else {
							data.writeInt(0);
						}
					}
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void queryStarted(String _action, String _name) throws RemoteException {
				// Null becomes an empty string because call skips a null name, and onTransact
				// would then read one string more than was written.
				call(TRANSACTION_queryStarted, _action, _name == null ? "" : _name, null, false);
			}

			@Override
			public void queryEnded(String _action, QueryResult _result) throws RemoteException {
				call(TRANSACTION_queryEnded, _action, null, _result, true);
			}

			@Override
			public void queryProgress(String _action, QueryResult _result) throws RemoteException {
				call(TRANSACTION_queryProgress, _action, null, _result, true);
			}

			@Override
			public void queryCanceled(String _action) throws RemoteException {
				// Only the action is sent, as onTransact reads only that.
				call(TRANSACTION_queryCanceled, _action, null, null, false);
			}
		}
	}
}
