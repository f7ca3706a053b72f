/*
 * Defines a Binder callback interface with three one-way calls that deliver a single CAD_CAM, a
 * Bundle, or a list of CAD_CAM records, plus the Stub and Proxy classes that carry those calls
 * across processes. A receiver subclasses Stub and hands it out as a binder. A sender wraps the
 * IBinder it receives with asInterface, which returns the Stub itself in the same process or a
 * Proxy otherwise. The Proxy writes the interface token, a presence flag and the parceled value,
 * and onTransact reads them back in the same order before calling the matching method. All three
 * calls are one-way, so the sender never waits and no reply is written.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

import java.util.List;

/**
 * <p>
 * binding for get CAD_CAM
 */
public interface CAD_CAMListener extends IInterface {
    /**
     * binding for get CAD_CAM
     */
    abstract class Stub extends Binder implements CAD_CAMListener {

        /**
         * Interface token written first by every Proxy call and checked by enforceInterface on
         * receipt. Both sides must use the same string, or the receiving side rejects the call.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener";


        /**
         * Construct the Stub at attach it to the interface. 
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface returns this
            // Stub, which is what lets asInterface skip the Proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener interface,
         * generating a proxy if needed.
         */
        public static CAD_CAMListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls go straight to
            // the object with no parceling. A remote binder returns null here and gets wrapped in
            // a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof CAD_CAMListener))) {
                return ((CAD_CAMListener) iin);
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
                    // Answers the framework's descriptor query; this is the only case that writes
                    // to reply.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCAD_CAMLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    CAD_CAM _arg0;
                    // Reads the presence flag written by the Proxy. A value of 0 means the sender
                    // passed null, so the listener receives null; any other value means a CAD_CAM
                    // follows and is rebuilt through its CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = CAD_CAM.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onCAD_CAMLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onCAD_CAMsLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onCAD_CAMsLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onSortedCAD_CAMsLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    List<CAD_CAM> _arg0;
                    // On the sending side, writeTypedList writes -1 for a null list, which
                    // createTypedArrayList turns back into null, so a null list arrives as null
                    // rather than as an empty list.
                    _arg0 = data.createTypedArrayList(CAD_CAM.CREATOR);
                    this.onSortedCAD_CAMsLoaded(_arg0);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which returns false for codes it does not
                    // handle.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        /**
         * The codes are FIRST_CALL_TRANSACTION (1) plus 0, 1 and 2, giving 1, 2 and 3. Sender and
         * receiver must agree on this order, so inserting a method in the middle renumbers every
         * call after it.
         */
        static final int TRANSACTION_onCAD_CAMLoaded = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onCAD_CAMsLoaded = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSortedCAD_CAMsLoaded = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Stores one process-wide fallback that any Proxy of this interface uses when transact
         * reports the call was not handled. Passing null returns false and leaves the fallback
         * unset, so a later non-null call still succeeds; once a fallback is set, any further call
         * throws.
         */
        public static boolean setDefaultImpl(CAD_CAMListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static CAD_CAMListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
        private static class Proxy implements CAD_CAMListener {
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
            public void onCAD_CAMLoaded(CAD_CAM cadcam) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence flag: 1 followed by the parceled record, or 0 alone for null,
                    // matching the readInt check in onTransact.
                    if ((cadcam != null)) {

                        _data.writeInt(1);

                        cadcam.writeToParcel(_data, 0);

                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the receiver and
                    // without a reply Parcel, so exceptions thrown by the receiver's method never
                    // reach this caller. A false status means the far side did not handle the
                    // code; only then is the default implementation called, in this process.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCAD_CAMLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCAD_CAMLoaded(cadcam);
                    }
                } finally {
                    // Recycled in finally so the pooled Parcel goes back even when writeToParcel
                    // or transact throws.
                    _data.recycle();
                }
            }
            @Override
            public void onCAD_CAMsLoaded(Bundle rs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((rs != null)) {
                        _data.writeInt(1);
                        rs.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCAD_CAMsLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCAD_CAMsLoaded(rs);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSortedCAD_CAMsLoaded(List<CAD_CAM> rs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No presence flag is written here, because writeTypedList itself encodes null
                    // and the element count.
                    _data.writeTypedList(rs);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSortedCAD_CAMsLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSortedCAD_CAMsLoaded(rs);
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Static, so one default implementation is shared by every Proxy of this interface
             * across the process.
             */
            public static CAD_CAMListener sDefaultImpl;
        }
    }

    void onCAD_CAMLoaded(CAD_CAM cadcam) throws RemoteException;

    void onCAD_CAMsLoaded(Bundle rs) throws RemoteException;

    void onSortedCAD_CAMsLoaded(List<CAD_CAM> rs) throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null, so it has no binder to hand to another
     * process.
     */
    class Default implements CAD_CAMListener {
        @Override
        public void onCAD_CAMLoaded(CAD_CAM cadcam) throws RemoteException {
        }

        @Override
        public void onCAD_CAMsLoaded(Bundle rs) throws RemoteException {
        }

        @Override
        public void onSortedCAD_CAMsLoaded(List<CAD_CAM> rs) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
