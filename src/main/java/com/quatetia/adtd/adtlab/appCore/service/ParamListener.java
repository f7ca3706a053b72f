/*
 * Defines a one-way Binder callback that delivers a single Param or a Bundle of params across
 * processes. A receiver subclasses Stub and passes it out as an IBinder, and a sender wraps that
 * IBinder with Stub.asInterface. The sender gets the Stub itself in the same process or a Proxy in
 * another. Proxy writes the interface token, a 1/0 null marker and the parcelled argument, then
 * sends them without waiting. Stub.onTransact reads them back in the same order and calls the
 * matching method. A process-wide default implementation can be registered once to receive calls
 * whose transaction fails.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.Param;

public interface ParamListener extends IInterface {
    /**
     * Default implementation for com.quatetia.adtd.adtlab.appCore.service.ParamListener.
     */
    public static class Default implements ParamListener {
        @Override
        public void onParamLoaded(Param param) throws RemoteException {
        }

        @Override
        public void onParamsLoaded(Bundle paramsBundle) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ParamListener {
        /**
         * Both sides must use the same string: the Proxy writes it as the interface token and
         * onTransact rejects data whose token differs.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.ParamListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching lets queryLocalInterface return this object in its own process, so
            // asInterface skips the Proxy there.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quatetia.adtd.adtlab.appCore.service.ParamListener interface,
         * generating a proxy if needed.
         */
        public static ParamListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means caller and stub share a process, so calls go
            // straight to the object with no parcelling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ParamListener))) {
                return ((ParamListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Both calls are one-way, so nothing is written to reply; INTERFACE_TRANSACTION only
            // answers descriptor queries.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onParamLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    Param _arg0;
                    // Mirrors the Proxy's marker: 0 means the sender passed null, any other value
                    // means a parcelled Param follows.
                    if ((0 != data.readInt())) {
                        _arg0 = Param.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onParamLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onParamsLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onParamsLoaded(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and must keep the same order on both sides;
         * onParamsLoaded is FIRST_CALL_TRANSACTION + 1.
         */
        static final int TRANSACTION_onParamLoaded = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onParamsLoaded = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Proxy implementation of com.quatetia.adtd.adtlab.appCore.service.ParamListener.
         */
        private static class Proxy implements ParamListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onParamLoaded(Param param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((param != null)) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the receiver, so reply is null. If
                    // transact reports false and a default is registered, the call is handed to it
                    // locally instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onParamLoaded, _data, null,
                            FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onParamLoaded(param);
                        return;
                    }
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws RemoteException.
                    _data.recycle();
                }
            }

            @Override
            public void onParamsLoaded(Bundle paramsBundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((paramsBundle != null)) {
                        _data.writeInt(1);
                        paramsBundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onParamsLoaded, _data, null,
                            FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onParamsLoaded(paramsBundle);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Static, so one fallback is shared by every Proxy of this interface in the process.
             */
            public static ParamListener sDefaultImpl;
        }

        /**
         * Set the default implementation used when a remote call fails.
         */
        public static boolean setDefaultImpl(ParamListener impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Get the default implementation of com.quatetia.adtd.adtlab.appCore.service.ParamListener.
         */
        public static ParamListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    public void onParamLoaded(Param param) throws RemoteException;

    public void onParamsLoaded(Bundle paramsBundle) throws RemoteException;
}
