/*
 * Binder interface of the ticker service. It lets a client read the current tickers, register or
 * unregister a status callback, and ask for a fresh poll or a fresh open/close fetch.
 * RemoteBinderStub matches each incoming transaction code to one of these methods and writes the
 * reply. Each branch checks the interface token first. A callback arrives as a raw IBinder and is
 * turned back into a GetDataCallback before it is registered.
 */
package com.brilazo.cloundcoin.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.brilazo.cloundcoin.entiy.TickerInfo;

import java.util.List;

public interface RemoteBinder extends IInterface {
    List<TickerInfo> getTickers() throws RemoteException;
    void registerCallback(GetDataCallback call) throws RemoteException;
    void refresh() throws RemoteException;
    void unregisterCallback(GetDataCallback call) throws RemoteException;
    void refreshOpenClosePrice() throws RemoteException;

    abstract class RemoteBinderStub extends Binder implements RemoteBinder {
        private static final java.lang.String DESCRIPTOR = "com.brilazo.cloundcoin.services.IRemoteBinder";
        /**
         * The codes run in a row from FIRST_CALL_TRANSACTION, and a caller must number them the
         * same way.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getTickers = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_refresh = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_refreshOpenClosePrice = IBinder.FIRST_CALL_TRANSACTION + 4;

        public RemoteBinderStub() {
            this.attachInterface(this, DESCRIPTOR);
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
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // A binder from the same process comes back as the local callback object. A
                    // remote one is wrapped in a Proxy, and a null binder yields null.
                    IBinder binder = data.readStrongBinder();
                    GetDataCallback call = GetDataCallback.Stub.asInterface(binder);
                    registerCallback(call);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = data.readStrongBinder();
                    GetDataCallback call = GetDataCallback.Stub.asInterface(binder);
                    unregisterCallback(call);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTickers: {
                    data.enforceInterface(DESCRIPTOR);
                    // The no-exception header is written before the list, so the reader must read
                    // it first. writeTypedList needs TickerInfo to be Parcelable and writes -1 for
                    // a null list.
                    List<TickerInfo> result = getTickers();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_refresh: {
                    data.enforceInterface(DESCRIPTOR);
                    // Neither refresh call takes arguments, so the reply holds only the
                    // no-exception header.
                    refresh();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshOpenClosePrice: {
                    data.enforceInterface(DESCRIPTOR);
                    refreshOpenClosePrice();
                    reply.writeNoException();
                    return true;
                }
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
