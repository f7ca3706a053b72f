/*
 * Defines a callback that carries price data between processes, along with the Binder code that
 * moves it. A caller holding an IBinder gets a Proxy from Stub.asInterface. The Proxy writes each
 * argument into a Parcel and sends it as a one-way transaction. On the receiving side,
 * Stub.onTransact reads the same layout back and calls the matching abstract method of the Stub
 * subclass. Both ends rely on the shared DESCRIPTOR token and the three transaction codes, so the
 * write order in Proxy and the read order in onTransact must stay in step.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;

import java.util.List;

public interface PricesForTechniciansListener extends android.os.IInterface {
    /**
     * Receiving end of the callback: a subclass supplies the three methods and is handed out as
     * the IBinder, and onTransact turns each incoming Parcel back into a method call.
     */
    public static abstract class Stub extends android.os.Binder implements PricesForTechniciansListener {
        /**
         * Token written at the head of every call and checked by enforceInterface; it also keys
         * the local lookup in asInterface, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener";

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly when the caller lives in the same process, skipping any
            // marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when the binder is local and implements
         * this interface, and otherwise a new Proxy that forwards calls across processes.
         */
        public static PricesForTechniciansListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PricesForTechniciansListener))) {
                return ((PricesForTechniciansListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads the arguments in exactly the order the Proxy wrote them; none writes
            // a reply, since the Proxy sends these calls one-way with a null reply parcel.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query, the one case that does not check
                    // an interface token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPriceLoaded: {
                    // Throws SecurityException if the incoming token is not DESCRIPTOR, so a
                    // parcel meant for another interface never reaches the callback.
                    data.enforceInterface(DESCRIPTOR);
                    PriceForTechnician _arg0;
                    // A leading int of 0 marks a null argument; any other value means a
                    // PriceForTechnician follows, matching the 1 or 0 the Proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = PriceForTechnician.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onPriceLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onPricesLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onPricesLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onSortedPricesLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PriceForTechnician> _arg0;
                    // The list carries its own length prefix, so no separate null marker is read
                    // before it.
                    _arg0 = data.createTypedArrayList(PriceForTechnician.CREATOR);
                    this.onSortedPricesLoaded(_arg0);
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder, which handles the framework's own codes.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Codes are fixed offsets from FIRST_CALL_TRANSACTION, and sender and receiver must agree
         * on them, so renumbering breaks calls between processes using different values.
         */
        static final int TRANSACTION_onPriceLoaded = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onPricesLoaded = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSortedPricesLoaded = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Takes effect once per process: with a listener already stored, any further call throws,
         * while passing null returns false and stores nothing.
         */
        public static boolean setDefaultImpl(PricesForTechniciansListener impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static PricesForTechniciansListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Caller-side implementation that forwards each callback through mRemote instead of
         * running it locally.
         */
        private static class Proxy implements PricesForTechniciansListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Shared by every Proxy of this interface and consulted only when a transact call
             * returns false.
             */
            public static PricesForTechniciansListener sDefaultImpl;

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPriceLoaded(PriceForTechnician price) throws RemoteException {
                // Parcels come from a pool, so the finally block hands this one back even if
                // writing or transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the object, or just 0 for null, the layout onTransact
                    // expects.
                    if ((price != null)) {
                        _data.writeInt(1);
                        price.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY lets transact return without waiting for the receiver, so no
                    // reply parcel is passed; a false result routes the same call to the default
                    // listener if one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPriceLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPriceLoaded(price);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPricesLoaded(Bundle priceBundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((priceBundle != null)) {
                        _data.writeInt(1);
                        priceBundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPricesLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPricesLoaded(priceBundle);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSortedPricesLoaded(List<PriceForTechnician> priceList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the size, or -1 for a null list, then each element,
                    // which createTypedArrayList on the receiving side reads back.
                    _data.writeTypedList(priceList);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSortedPricesLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSortedPricesLoaded(priceList);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public void onPricesLoaded(Bundle priceBundle) throws RemoteException;

    public void onPriceLoaded(PriceForTechnician price) throws RemoteException;

    public void onSortedPricesLoaded(List<PriceForTechnician> priceList) throws RemoteException;

    /**
     * Listener whose callbacks do nothing; asBinder returns null, so it has no binder that could
     * be passed to another process.
     */
    class Default implements PricesForTechniciansListener {
        @Override
        public void onPricesLoaded(Bundle priceBundle) throws RemoteException {

        }

        @Override
        public void onPriceLoaded(PriceForTechnician price) throws RemoteException {

        }

        @Override
        public void onSortedPricesLoaded(List<PriceForTechnician> priceList) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
