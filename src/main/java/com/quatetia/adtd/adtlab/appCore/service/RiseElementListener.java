/*
 * Defines a callback that delivers RiseElement data across processes, together with its Binder
 * marshalling. Stub.asInterface wraps a remote binder in a Proxy, or returns the local Stub when
 * caller and receiver share a process. The Proxy encodes each argument into a Parcel behind the
 * DESCRIPTOR token and fires a one-way transaction. Stub.onTransact decodes that Parcel and
 * dispatches to the subclass's method. Encoding in the Proxy and decoding in onTransact must keep
 * the same field order and the same three transaction codes. A fallback listener stored once
 * through setDefaultImpl receives calls whose transact reports failure.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.RiseElement;

import java.util.List;

public interface RiseElementListener extends android.os.IInterface {
    /**
     * Abstract receiver: extend it, implement the three callbacks and pass the instance as an
     * IBinder; incoming transactions are turned into those calls.
     */
    public static abstract class Stub extends android.os.Binder implements RiseElementListener {
        /**
         * Interface token that starts each Parcel and identifies this Stub in attachInterface and
         * queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.RiseElementListener";

        public Stub() {
            // Attaching under DESCRIPTOR is what lets a same-process caller get this object back
            // from asInterface and call it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * For a local binder the lookup finds this Stub and no Proxy is built; any other non-null
         * binder is wrapped so calls are marshalled.
         */
        public static RiseElementListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RiseElementListener))) {
                return ((RiseElementListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatches on the code written by the Proxy; since the calls are one-way, no case
            // writes to reply except the descriptor query.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onRiseElementLoaded: {
                    // Rejects the parcel with SecurityException if its token differs from
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    RiseElement _arg0;
                    // Reads the presence flag the Proxy wrote: 0 gives a null RiseElement,
                    // non-zero means the object's fields follow in the parcel.
                    if ((0 != data.readInt())) {
                        _arg0 = RiseElement.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onRiseElementLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onRiseElementsLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onRiseElementsLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onSortedRiseElementsLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    List<RiseElement> _arg0;
                    // createTypedArrayList reads the element count first, then builds each
                    // RiseElement with its CREATOR.
                    _arg0 = data.createTypedArrayList(RiseElement.CREATOR);
                    this.onSortedRiseElementsLoaded(_arg0);
                    return true;
                }
                default: {
                    // Codes not listed here fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Wire numbers for the three callbacks; both processes must agree on them, and they are
         * fixed by these constants rather than by the order of the method declarations.
         */
        static final int TRANSACTION_onRiseElementLoaded = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onRiseElementsLoaded = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSortedRiseElementsLoaded = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Fails with IllegalStateException once a listener is already stored; null is refused with
         * false, so the slot stays open.
         */
        public static boolean setDefaultImpl(RiseElementListener impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static RiseElementListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Forwards each callback to the binder held in mRemote by writing its arguments into a
         * Parcel.
         */
        private static class Proxy implements RiseElementListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Single fallback for all proxies of this interface, used only after a transact call
             * returns false.
             */
            public static RiseElementListener sDefaultImpl;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onRiseElementLoaded(RiseElement riseElement) throws RemoteException {
                // The pooled Parcel is recycled in finally on every path, including the early
                // return after the fallback.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence flag: 1 then the element's own encoding, or 0 alone for null,
                    // mirrored by the read in onTransact.
                    if ((riseElement != null)) {
                        _data.writeInt(1);
                        riseElement.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // One-way send: transact returns without a reply, and a false status hands the
                    // same element to the default listener if one exists.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRiseElementLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRiseElementLoaded(riseElement);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRiseElementsLoaded(Bundle riseElementsBundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((riseElementsBundle != null)) {
                        _data.writeInt(1);
                        riseElementsBundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRiseElementsLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRiseElementsLoaded(riseElementsBundle);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSortedRiseElementsLoaded(List<RiseElement> riseElements) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The list is written as a count followed by each element, so a null or empty
                    // list needs no extra flag.
                    _data.writeTypedList(riseElements);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSortedRiseElementsLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSortedRiseElementsLoaded(riseElements);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Declared in a different order from the transaction codes; only the constants in Stub decide
     * which code each method uses.
     */
    public void onRiseElementsLoaded(Bundle riseElementsBundle) throws RemoteException;

    public void onRiseElementLoaded(RiseElement riseElement) throws RemoteException;

    public void onSortedRiseElementsLoaded(List<RiseElement> riseElements) throws RemoteException;

    /**
     * No-op listener whose asBinder is null, so it can serve as a local fallback but cannot be
     * sent across a binder.
     */
    class Default implements RiseElementListener {
        @Override
        public void onRiseElementsLoaded(Bundle riseElementsBundle) throws RemoteException {

        }

        @Override
        public void onRiseElementLoaded(RiseElement riseElement) throws RemoteException {

        }

        @Override
        public void onSortedRiseElementsLoaded(List<RiseElement> riseElements) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
