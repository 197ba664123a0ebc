/*
 * Binder interface through which the service sends an integer status to one client. Stub takes
 * incoming transactions and calls the client's onStatus. Proxy turns an onStatus call into a
 * transaction on a remote IBinder. Both sides must use the same DESCRIPTOR and transaction code
 * for a call to be accepted.
 */
package com.brilazo.cloundcoin.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GetDataCallback extends IInterface {
    void onStatus(int status) throws RemoteException;
    abstract class Stub extends Binder implements GetDataCallback {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface; on a mismatch
         * the call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.brilazo.cloundcoin.services.IGetDataCallBack";
        static final int TRANSACTION_onStatus = Binder.FIRST_CALL_TRANSACTION;
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * A null binder gives null. A binder from the same process returns the local object
         * directly, and any other binder is wrapped in a Proxy.
         */
        public static GetDataCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof GetDataCallback) {
                return (GetDataCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads the single int in the order Proxy wrote it, then writes an empty
                // no-exception reply.
                case TRANSACTION_onStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int status = data.readInt();
                    onStatus(status);
                    reply.writeNoException();
                    return true;
                }
                default:
                    break;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements GetDataCallback {
            @Override
            public void onStatus(int status) throws RemoteException {
                // The parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    // Flags 0 make a blocking call that waits for the reply. readException then
                    // rethrows any exception the other side wrote.
                    remote.transact(TRANSACTION_onStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
