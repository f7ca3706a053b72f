/*
 * Defines a one-way callback interface for Technician data and the Binder code that carries it
 * between processes. A sender obtains a Proxy through Stub.asInterface and calls a method. The
 * Proxy serialises the argument after the DESCRIPTOR token and transacts with a fixed code. The
 * receiver's Stub.onTransact checks the token, rebuilds the argument in the same order and calls
 * the subclass's method. A process-wide fallback set once with setDefaultImpl takes a call when
 * transact returns false, and Default offers empty callbacks.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.List;

public interface TechnicianListener extends IInterface {
    /**
     * Receiver side: subclasses implement the three callbacks, and onTransact converts each
     * incoming Parcel into one of those calls.
     */
    public static abstract class Stub extends Binder implements TechnicianListener {
        /**
         * Token that heads every call's Parcel and names this interface for local lookups; sender
         * and receiver must use the same value.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.TechnicianListener";

        public Stub() {
            // Lets asInterface hand back this very object, without any marshalling, to a caller in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in, null out; a local binder yields this Stub, and any other binder is wrapped in a
         * Proxy.
         */
        public static TechnicianListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof TechnicianListener))) {
                return ((TechnicianListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Argument decoding in each case must mirror the Proxy's encoding field for field;
            // replies are never written for the callbacks because they are sent one-way.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTechnicianLoaded: {
                    // A token mismatch throws SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    Technician _arg0;
                    // The int written by the Proxy decides nullness: 0 passes null to the
                    // callback, anything else means a Technician is decoded from the following
                    // bytes.
                    if ((0 != data.readInt())) {
                        _arg0 = Technician.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onTechnicianLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onTechniciansLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onTechniciansLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onSortedTechniciansLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    List<Technician> _arg0;
                    // Reads the count written by writeTypedList, then rebuilds that many
                    // Technician objects with CREATOR.
                    _arg0 = data.createTypedArrayList(Technician.CREATOR);
                    this.onSortedTechniciansLoaded(_arg0);
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Shared code numbers for the three calls; a process using different numbers would have
         * its calls decoded as the wrong method or not at all.
         */
        static final int TRANSACTION_onTechnicianLoaded = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onTechniciansLoaded = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSortedTechniciansLoaded = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * One-shot registration: the first non-null listener is stored and true returned; null
         * returns false, and any call after a listener is stored throws.
         */
        public static boolean setDefaultImpl(TechnicianListener impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static TechnicianListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Sender-side implementation that packs each callback into a Parcel and sends it through
         * mRemote.
         */
        private static class Proxy implements TechnicianListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Static slot shared by all proxies of this interface; stays null until setDefaultImpl
             * succeeds.
             */
            public static TechnicianListener sDefaultImpl;

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onTechnicianLoaded(Technician technician) throws RemoteException {
                // Taken from the Parcel pool and always recycled in finally, whether transact
                // succeeds, fails or throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((technician != null)) {
                        _data.writeInt(1);
                        technician.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY sends without blocking for the receiver and passes no reply
                    // parcel; if transact returns false and a default listener is set, that
                    // listener gets the same technician.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onTechnicianLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onTechnicianLoaded(technician);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTechniciansLoaded(Bundle techniciansBundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((techniciansBundle != null)) {
                        _data.writeInt(1);
                        techniciansBundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onTechniciansLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onTechniciansLoaded(techniciansBundle);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSortedTechniciansLoaded(List<Technician> techniciansList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Count-prefixed encoding: a null list is written as -1, and each element of a
                    // non-null list follows its count.
                    _data.writeTypedList(techniciansList);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSortedTechniciansLoaded, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSortedTechniciansLoaded(techniciansList);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Each of these three methods maps to one transaction code in Stub, and all three are sent
     * one-way, so a caller gets no result back from the receiver.
     */
    public void onTechnicianLoaded(Technician technician) throws RemoteException;

    public void onTechniciansLoaded(Bundle techniciansBundle) throws RemoteException;

    public void onSortedTechniciansLoaded(List<Technician> techniciansList) throws RemoteException;

    /**
     * Empty implementation with no binder behind it; asBinder returns null, so it only suits
     * in-process use such as the setDefaultImpl fallback.
     */
    class Default implements TechnicianListener {
        @Override
        public void onTechnicianLoaded(Technician technician) throws RemoteException {

        }

        @Override
        public void onTechniciansLoaded(Bundle techniciansBundle) throws RemoteException {

        }

        @Override
        public void onSortedTechniciansLoaded(List<Technician> techniciansList) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
