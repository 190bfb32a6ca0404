/*
 * Carries start and cancel requests from ActQueryModel to the query service over Binder.
 * Stub.asInterface returns the Stub itself in the same process and otherwise a Proxy. The Proxy
 * writes the interface token, the method or action, and the caller's IQueryStatus binder so the
 * service can call back. Stub.onTransact reads them in that order, turns the binder back into an
 * IQueryStatus and calls the service. Neither call returns a value, so replies carry only the
 * exception slot.
 */
package com.quavitia.core.query;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the query service (KxQueryService, named by the manifest meta-data QUERY_SERVICE_ACTION)
 * offers to ActQueryModel once bound (AIDL interface, its Stub and Proxy written out).
 */
public interface IQueryService extends IInterface {
	void startQuery(IMethod _method, IQueryStatus _status) throws RemoteException;

	void cancelQuery(String _action, IQueryStatus _status) throws RemoteException;

	abstract class Stub extends Binder implements IQueryService {
		private static final String DESCRIPTOR = "com.quavitia.core.query.IQueryService";
		static final int TRANSACTION_startQuery = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_cancelQuery = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IQueryService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IQueryService)
				return (IQueryService) iin;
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
			case TRANSACTION_startQuery: {
				data.enforceInterface(DESCRIPTOR);
				// writeParcelable put the class name first, so readParcelable finds the concrete
				// class's CREATOR through this loader and rebuilds a GetMethod or PostMethod as
				// such.
				IMethod m = data.readParcelable(IMethod.class.getClassLoader());
				// The callback arrives as a raw binder. asInterface gives back the caller's own
				// Relay when in one process and a Proxy to it otherwise; a null binder yields
				// null.
				startQuery(m, IQueryStatus.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_cancelQuery:
				data.enforceInterface(DESCRIPTOR);
				cancelQuery(data.readString(), IQueryStatus.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IQueryService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void startQuery(IMethod _method, IQueryStatus _status) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Writes the class name before the method's fields, which readParcelable on
					// the other side relies on.
					data.writeParcelable(_method, 0);
					// A null status is sent as a null binder, which the receiving side turns back
					// into null.
					data.writeStrongBinder(_status == null ? null : _status.asBinder());
					mRemote.transact(TRANSACTION_startQuery, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void cancelQuery(String _action, IQueryStatus _status) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(_action);
					data.writeStrongBinder(_status == null ? null : _status.asBinder());
					mRemote.transact(TRANSACTION_cancelQuery, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
