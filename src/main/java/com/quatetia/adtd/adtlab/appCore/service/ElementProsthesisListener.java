/*
 * Defines a Binder callback contract through which one process pushes element prosthesis results
 * to another: a single ElementProsthesis, a Bundle of them, or a sorted list. Stub is the
 * receiving side, which unpacks each incoming Parcel in onTransact and dispatches to the abstract
 * callbacks. Proxy is the sending side, which packs the arguments into a Parcel and transacts on
 * the remote binder. asInterface picks between the local Stub object and a new Proxy, so both
 * sides must agree on DESCRIPTOR and the three transaction codes. A process-wide default
 * implementation can take over calls the remote binder does not handle, and Default is a no-op
 * implementation.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;

import java.util.List;

public interface ElementProsthesisListener extends android.os.IInterface {

    /**
     * Receives null when the sender passed null, because the marker int written by Proxy carries
     * that through the Parcel.
     */
    void onElementProsthesisLoaded(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis elementProsthesis) throws android.os.RemoteException;

    void onElementsProsthesisLoaded(android.os.Bundle data) throws android.os.RemoteException;

    /**
     * The list arrives as a new ArrayList built from the Parcel. A null list sent by Proxy arrives
     * as null, since writeTypedList records a negative length for it.
     */
    void onSortedElementsProsthesisLoaded(List<ElementProsthesis> data) throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements ElementProsthesisListener {

        /**
         * Every Proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface, so a mismatch on either side makes incoming calls throw.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, and Stub and Proxy pick the method by this
         * number, so renumbering one side alone routes calls to the wrong callback.
         */
        static final int TRANSACTION_onElementProsthesisLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onElementsProsthesisLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSortedElementsProsthesisLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, which is how
            // asInterface avoids a Proxy inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener
         * interface, generating a proxy if needed.
         */
        public static ElementProsthesisListener asInterface(android.os.IBinder 
iBinder) {
            if ((iBinder == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so the object is returned
            // as is and calls skip parceling. A binder from another process yields null and gets
            // wrapped in a Proxy.
            android.os.IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iInterface != null) && (iInterface instanceof ElementProsthesisListener))) {
                return ((ElementProsthesisListener) iInterface);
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
                case TRANSACTION_onElementProsthesisLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    ElementProsthesis _arg0;
                    // A leading 0 marks a null argument and 1 a present one, matching what Proxy
                    // writes before the object.
                    if ((0 != data.readInt())) {
                        _arg0 = ElementProsthesis.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onElementProsthesisLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onElementsProsthesisLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onElementsProsthesisLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onSortedElementsProsthesisLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    List<ElementProsthesis> _arg0;
                    _arg0 = data.createTypedArrayList(ElementProsthesis.CREATOR);
                    this.onSortedElementsProsthesisLoaded(_arg0);
                    return true;
                }
            }
            // Codes not listed above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ElementProsthesisListener {
            /**
             * One slot is shared by all proxies of this interface, and it is set at most once
             * through setDefaultImpl.
             */
            public static ElementProsthesisListener sDefaultImpl;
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
            public void onElementProsthesisLoaded(ElementProsthesis elementProsthesis) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((elementProsthesis != null)) {
                        _data.writeInt(1);
                        elementProsthesis.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply makes the call asynchronous, so the sender
                    // does not wait for the callback to run and gets no result or exception back.
                    // A false status means the remote binder did not handle the code, and then the
                    // default implementation, if any, receives the call locally instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onElementProsthesisLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onElementProsthesisLoaded(elementProsthesis);
                        return;
                    }
                } finally {
                    // The Parcel came from the shared pool through obtain, so it is returned on
                    // every path, including the early return and a thrown RemoteException.
                    _data.recycle();
                }
            }

            @Override
            public void onElementsProsthesisLoaded(android.os.Bundle data) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onElementsProsthesisLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onElementsProsthesisLoaded(data);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSortedElementsProsthesisLoaded(List<ElementProsthesis> data) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(data);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSortedElementsProsthesisLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSortedElementsProsthesisLoaded(data);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

        }

        /**
         * Once a default is stored, any further call throws, even with null. Before that, null is
         * rejected with false and changes nothing.
         */
        public static boolean setDefaultImpl(ElementProsthesisListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ElementProsthesisListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Every callback does nothing and asBinder returns null, so an instance suits setDefaultImpl
     * or local use but has no binder to pass to another process.
     */
    class Default implements ElementProsthesisListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onElementProsthesisLoaded(ElementProsthesis elementProsthesis) throws RemoteException {}

        @Override
        public void onElementsProsthesisLoaded(Bundle data) throws RemoteException {}

        @Override
        public void onSortedElementsProsthesisLoaded(List<ElementProsthesis> data) throws RemoteException {}
    }
}
