/*
 * Carries colour results across a Binder connection as one-way callbacks with a single Color, a
 * Bundle, or a sorted list of Color. Stub.asInterface turns an IBinder into a listener: the Stub
 * itself when it lives in the same process, a Proxy otherwise. Each Proxy method writes the
 * descriptor token and its argument into a Parcel and sends it with FLAG_ONEWAY, and
 * Stub.onTransact reads them back in the same order before calling the matching abstract method. A
 * static default implementation, set at most once, receives calls whose transact returns false.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.Color;

import java.util.List;

/**
 * <p>
 * binding for get Color
 */
public interface ColorListener extends IInterface {
    /**
     * binding for get Color
     */
    abstract class Stub extends Binder implements ColorListener {

        /**
         * Written first by every proxy call and checked by enforceInterface; it is also the key
         * for attachInterface and queryLocalInterface, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.ColorListener";


        /**
         * Construct the Stub at attach it to the interface. 
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface can
            // return it directly instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quatetia.adtd.adtlab.appCore.service.ColorListener interface,
         * generating a proxy if needed.
         */
        public static ColorListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only for a local Stub attached with this descriptor; calls then reach its
            // methods directly, with no parcelling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ColorListener))) {
                return ((ColorListener) iin);
            }
            // A remote binder gets a new Proxy on each call.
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
                case TRANSACTION_onColorLoaded: {
                    // Reads the token written by writeInterfaceToken and throws SecurityException
                    // if it differs, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    Color _arg0;
                    // A flag of 0 means the sender passed null. For example, onColorLoaded(null)
                    // on the proxy writes 0, and the stub then calls onColorLoaded(null).
                    if ((0 != data.readInt())) {
                        _arg0 = Color.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Nothing is written to reply, because the proxy sends oneway and passes a
                    // null reply Parcel.
                    this.onColorLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onColorsLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onColorsLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onSortedColorsLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    List<Color> _arg0;
                    // Reads the size written by writeTypedList and then each element; a null list,
                    // sent as size -1, comes back as null.
                    _arg0 = data.createTypedArrayList(Color.CREATOR);
                    this.onSortedColorsLoaded(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        /**
         * The codes are offsets 0, 1 and 2 from FIRST_CALL_TRANSACTION, and the proxy and stub
         * pick methods by them, so both sides must agree on each number.
         */
        static final int TRANSACTION_onColorLoaded = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onColorsLoaded = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSortedColorsLoaded = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * With nothing set, a non-null impl is stored and true is returned, while null returns
         * false and leaves it unset; once it is set, any further call throws, even with null.
         */
        public static boolean setDefaultImpl(ColorListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ColorListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
        /**
         * Client side of the interface: it turns each call into a one-way transaction on the
         * remote binder.
         */
        private static class Proxy implements ColorListener {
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
            public void onColorLoaded(Color color) throws RemoteException {
                // Taken from the Parcel pool and returned in the finally block, so it is recycled
                // even when transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((color != null)) {

                        // The presence flag 1 comes before the Color body; the stub reads this int
                        // to decide whether to unparcel.
                        _data.writeInt(1);

                        color.writeToParcel(_data, 0);

                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply is read;
                    // if transact returns false and a default implementation is set, it gets the
                    // same argument.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onColorLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onColorLoaded(color);
                    }
                } finally {
                    _data.recycle();
                }
            }
            @Override
            public void onColorsLoaded(Bundle rs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((rs != null)) {
                        _data.writeInt(1);
                        rs.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onColorsLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onColorsLoaded(rs);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSortedColorsLoaded(List<Color> rs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the size and then each element; a null list is written as size -1,
                    // which the stub turns back into null.
                    _data.writeTypedList(rs);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSortedColorsLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSortedColorsLoaded(rs);
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Shared by every Proxy of this interface and read through Stub.getDefaultImpl.
             */
            public static ColorListener sDefaultImpl;
        }
    }

    void onColorLoaded(Color color) throws RemoteException;

    void onColorsLoaded(Bundle rs) throws RemoteException;

    void onSortedColorsLoaded(List<Color> rs) throws RemoteException;

    /**
     * No-op listener: every callback ignores its argument, and asBinder returns null since no
     * binder backs it.
     */
    class Default implements ColorListener {
        @Override
        public void onColorLoaded(Color color) throws RemoteException {
        }

        @Override
        public void onColorsLoaded(Bundle rs) throws RemoteException {
        }

        @Override
        public void onSortedColorsLoaded(List<Color> rs) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
