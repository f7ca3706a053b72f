/*
 * Defines a one-way Binder callback for delivering price data across processes: one Price, a
 * Bundle of prices, or a sorted List of Price. A receiver subclasses Stub and passes it out as an
 * IBinder, and a sender wraps that IBinder with Stub.asInterface. The sender gets the Stub
 * directly in the same process or a Proxy otherwise. Proxy methods write the interface token and
 * the argument and send without waiting, and Stub.onTransact reads them back in the same order and
 * dispatches by transaction code. A single process-wide default implementation, set once, takes
 * calls whose transaction fails.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.Price;

import java.util.List;

public interface PriceListener extends IInterface {
    /**
     * Default implementation for com.quatetia.adtd.adtlab.appCore.service.PriceListener.
     */
    public static class Default implements PriceListener {
        @Override
        public void onPriceLoaded(Price price) throws RemoteException {
        }

        @Override
        public void onPricesLoaded(Bundle priceListBundle) throws RemoteException {
        }

        @Override
        public void onSortedPricesLoaded(List<Price> priceList) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements PriceListener {
        /**
         * The token written by every Proxy call and checked by enforceInterface on the stub side;
         * a mismatch rejects the transaction.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.PriceListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object for queryLocalInterface, which lets same-process callers use
            // it without parcelling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quatetia.adtd.adtlab.appCore.service.PriceListener interface,
         * generating a proxy if needed.
         */
        public static PriceListener asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy that would fail on its first call.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PriceListener))) {
                return ((PriceListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Nothing is written to reply for the three callbacks because they are sent one-way;
            // unknown codes fall through to Binder's handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPriceLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    Price _arg0;
                    // 0 stands for a null Price from the sender; any other value means the Price
                    // follows, matching Proxy's 1/0 marker.
                    if ((0 != data.readInt())) {
                        _arg0 = Price.CREATOR.createFromParcel(data);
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
                    List<Price> _arg0;
                    // No separate null marker here: createTypedArrayList reads the length and
                    // per-element markers written by writeTypedList, and a null list arrives as
                    // null.
                    _arg0 = data.createTypedArrayList(Price.CREATOR);
                    this.onSortedPricesLoaded(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Codes must line up with the Proxy's; for example onSortedPricesLoaded is
         * FIRST_CALL_TRANSACTION + 2, and reordering them on one side would route calls to the
         * wrong method.
         */
        static final int TRANSACTION_onPriceLoaded = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onPricesLoaded = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSortedPricesLoaded = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Proxy implementation of com.quatetia.adtd.adtlab.appCore.service.PriceListener.
         */
        private static class Proxy implements PriceListener {
            /**
             * The remote binder every call is sent through; asBinder returns it so the Proxy can
             * itself be passed on.
             */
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
            public void onPriceLoaded(Price price) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((price != null)) {
                        _data.writeInt(1);
                        price.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sent one-way with a null reply Parcel, so the caller never waits on the
                    // receiver. If transact returns false and a default is registered, that
                    // default handles the call instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPriceLoaded, _data, null,
                            FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPriceLoaded(price);
                        return;
                    }
                } finally {
                    // The finally block recycles the Parcel on every path, including the early
                    // return and a thrown RemoteException.
                    _data.recycle();
                }
            }

            @Override
            public void onPricesLoaded(Bundle priceListBundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((priceListBundle != null)) {
                        _data.writeInt(1);
                        priceListBundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPricesLoaded, _data, null,
                            FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPricesLoaded(priceListBundle);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSortedPricesLoaded(List<Price> priceList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList records the list size, or -1 for a null list, and each
                    // element with its own null marker, so the list needs no extra flag.
                    _data.writeTypedList(priceList);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSortedPricesLoaded, _data, null,
                            FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSortedPricesLoaded(priceList);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Static field shared by all PriceListener proxies in the process; it is set only
             * through setDefaultImpl.
             */
            public static PriceListener sDefaultImpl;
        }

        /**
         * Set the default implementation used when a remote call fails.
         */
        public static boolean setDefaultImpl(PriceListener impl) {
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
         * Get the default implementation of com.quatetia.adtd.adtlab.appCore.service.PriceListener.
         */
        public static PriceListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    public void onPriceLoaded(Price price) throws RemoteException;

    public void onPricesLoaded(Bundle priceListBundle) throws RemoteException;

    public void onSortedPricesLoaded(List<Price> priceList) throws RemoteException;
}
