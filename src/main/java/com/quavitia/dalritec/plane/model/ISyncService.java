/*
 * Defines the binder contract of the sync service, which has a single yes/no call. Stub decodes
 * the call in the service and Proxy encodes it in the client. Both sides must agree on the
 * descriptor and on the transaction code.
 */
package com.quavitia.dalritec.plane.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The SyncService's interface (as aidl generates it from ISyncService.aidl). */
public interface ISyncService extends IInterface {

	boolean isSyncRunning() throws RemoteException;

	abstract class Stub extends Binder implements ISyncService {
		private static final String DESCRIPTOR = "com.quavitia.dalritec.plane.model.ISyncService";
		/**
		 * The only method, so it takes the first call code; a new method must come after it so
		 * this code stays the same.
		 */
		static final int TRANSACTION_isSyncRunning = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ISyncService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISyncService) {
				return (ISyncService) iin;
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
			case TRANSACTION_isSyncRunning:
				// Rejects a parcel whose interface token differs from the descriptor before the
				// service method runs.
				data.enforceInterface(DESCRIPTOR);
				boolean r = isSyncRunning();
				reply.writeNoException();
				// Sent as 1 or 0; Proxy.isSyncRunning reads any nonzero int as true.
				reply.writeInt(r ? 1 : 0);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISyncService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean isSyncRunning() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isSyncRunning, data, reply, 0);
					// Throws again, in the client, any exception the service wrote into the reply.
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
