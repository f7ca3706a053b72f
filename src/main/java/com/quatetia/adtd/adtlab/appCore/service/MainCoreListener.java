/*
 * Defines a Binder callback with one method, onDataUpdate, that tells another process its data
 * changed. Stub receives the call in onTransact and runs onDataUpdate, Proxy sends it from the
 * other side, and asInterface chooses between the local Stub and a Proxy. Both sides must share
 * DESCRIPTOR and the transaction code. Unlike a one-way call, the sender waits for a reply, and a
 * process-wide default implementation can stand in when the remote binder does not handle the
 * code.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.IBinder;
import android.os.RemoteException;

public interface MainCoreListener extends android.os.IInterface {

    void onDataUpdate() throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements MainCoreListener {

        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.MainCoreListener";
        static final int TRANSACTION_onDataUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quatetia.adtd.adtlab.appCore.service.MainCoreListener
         * interface, generating a proxy if needed.
         */
        public static MainCoreListener asInterface(android.os.IBinder 
iBinder) {
            if ((iBinder == null)) {
                return null;
            }
            // The result is non-null only when the binder belongs to this process, and then the
            // caller talks to the object directly without a Proxy.
            android.os.IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iInterface != null) && (iInterface instanceof MainCoreListener))) {
                return ((MainCoreListener) iInterface);
            }
            return new Proxy(iBinder);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDataUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDataUpdate();
                    // Writing no exception to the reply is what readException on the proxy side
                    // checks before returning normally.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MainCoreListener {
            public static MainCoreListener sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onDataUpdate() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call: the sending thread waits until
                    // the remote onDataUpdate returns. Any exception the remote side wrote to the
                    // reply is rethrown by readException.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onDataUpdate, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDataUpdate();
                        return;
                    }
                    _reply.readException();
                } finally {
                    // Both pooled parcels are returned on every path, including the early return
                    // to the default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Once a default is stored, any later call throws, even with null. Before that, null
         * returns false and stores nothing.
         */
        public static boolean setDefaultImpl(MainCoreListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static MainCoreListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A do-nothing listener whose asBinder returns null.
     */
    class Default implements MainCoreListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onDataUpdate() throws RemoteException {}
    }
}
