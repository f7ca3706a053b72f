/*
 * Carries three one-way callbacks across Binder that hand the receiver one Cast, a Bundle, or a
 * list of Cast records, using the same Stub/Proxy layout as CAD_CAMListener. The receiving side
 * extends Stub. A sending side obtains an implementation through asInterface, getting the Stub
 * directly within one process and a Proxy around the IBinder otherwise. Each Proxy method packs
 * the token, a null flag and the value into a pooled Parcel and fires it without waiting.
 * onTransact unpacks them in the same order and dispatches by code.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.Cast;

import java.util.List;

/**
 * <p>
 * entity cast
 */
public interface CastListener extends IInterface {
    /**
     * entity cast
     */
    abstract class Stub extends Binder implements CastListener {

        /**
         * Must equal the string the sending Proxy writes with writeInterfaceToken;
         * enforceInterface in each case below throws SecurityException when they differ.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.CastListener";


        /**
         * Construct the Stub at attach it to the interface. 
         */
        public Stub() {
            // attachInterface is what makes queryLocalInterface return this object, so a
            // same-process caller invokes the methods directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quatetia.adtd.adtlab.appCore.service.CastListener interface,
         * generating a proxy if needed.
         */
        public static CastListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // On a local hit the object itself is returned, so arguments are passed by reference
            // without parceling and calls run synchronously on the caller's thread.
            if (((iin != null) && (iin instanceof CastListener))) {
                return ((CastListener) iin);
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
                case TRANSACTION_onCastLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    Cast _arg0;
                    // A non-zero flag means a Cast follows and Cast.CREATOR rebuilds it; 0 means
                    // null was sent. For example, onCastLoaded(null) writes only 0 and arrives as
                    // onCastLoaded(null).
                    if ((0 != data.readInt())) {
                        _arg0 = Cast.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onCastLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onCastsLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // Same flag scheme for the Bundle; a non-null Bundle is rebuilt through
                    // Bundle.CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onCastsLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onSortedCastsLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    List<Cast> _arg0;
                    // The list is read without a flag; a null list sent with writeTypedList
                    // arrives as null.
                    _arg0 = data.createTypedArrayList(Cast.CREATOR);
                    this.onSortedCastsLoaded(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        /**
         * Values 1, 2 and 3. The Proxy sends these same constants, so reordering the declarations
         * on only one side misroutes calls.
         */
        static final int TRANSACTION_onCastLoaded = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onCastsLoaded = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSortedCastsLoaded = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Once a non-null fallback is stored it cannot be replaced, and any later call throws
         * IllegalStateException; passing null returns false and changes nothing.
         */
        public static boolean setDefaultImpl(CastListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static CastListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
        private static class Proxy implements CastListener {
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
            public void onCastLoaded(Cast cast) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((cast != null)) {

                        _data.writeInt(1);

                        cast.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With FLAG_ONEWAY and a null reply, transact returns as soon as the call is
                    // handed off. False means the code went unhandled, and only then does the
                    // static fallback run locally with the same argument.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCastLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCastLoaded(cast);
                    }
                } finally {
                    // Returns the Parcel to the pool on every path, including when writeToParcel
                    // or transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onCastsLoaded(Bundle rs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((rs != null)) {
                        _data.writeInt(1);

                        rs.writeToParcel(_data, 0);

                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCastsLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCastsLoaded(rs);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSortedCastsLoaded(List<Cast> rs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(rs);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSortedCastsLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSortedCastsLoaded(rs);
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Shared static fallback for all Cast proxies, read through Stub.getDefaultImpl and
             * set at most once by setDefaultImpl.
             */
            public static CastListener sDefaultImpl;
        }
    }

    void onCastLoaded(Cast cast) throws RemoteException;

    void onCastsLoaded(Bundle rs) throws RemoteException;

    void onSortedCastsLoaded(List<Cast> rs) throws RemoteException;

    /**
     * Ignores all three callbacks and reports no binder from asBinder, so it serves as a local
     * placeholder but has nothing to pass to another process.
     */
    class Default implements CastListener {
        @Override
        public void onCastLoaded(Cast cast) throws RemoteException {
        }

        @Override
        public void onCastsLoaded(Bundle rs) throws RemoteException {
        }

        @Override
        public void onSortedCastsLoaded(List<Cast> rs) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
