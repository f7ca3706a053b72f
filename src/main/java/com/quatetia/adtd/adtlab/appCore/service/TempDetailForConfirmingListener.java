/*
 * Delivers callbacks about loaded Detail objects across a Binder boundary: one Detail, a Bundle of
 * details, or an ordered List of Detail. A caller holding an IBinder goes through
 * Stub.asInterface. In the same process this returns the local object; otherwise it returns a
 * Proxy. The Proxy writes each argument into a Parcel and sends it as a one-way transaction, and
 * Stub.onTransact on the receiving side reads the same layout back and calls the matching abstract
 * method. Both sides must agree on the descriptor string and the three transaction codes, and a
 * process-wide default implementation, set once, receives calls the Proxy could not deliver.
 */
package com.quatetia.adtd.adtlab.appCore.service;

/**
 * Интерфейс для обратной связи. Необходимо для получения данных от
 * удаленного сервиса.
 */

public interface TempDetailForConfirmingListener extends android.os.IInterface
{
    /**
     * Receiver side: a subclass implements the three callback methods and is handed out as a
     * Binder, and incoming transactions are decoded here and dispatched to those methods.
     */
    public static abstract class Stub extends android.os.Binder implements com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener
    {
        /**
         * Interface token written first in every request and checked on receipt; it also answers
         * INTERFACE_TRANSACTION, so changing it breaks any peer built with the old value.
         */
        private static final java.lang.String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order (0, 1, 2); Proxy and
         * onTransact must use the same numbers, so reordering them misroutes calls from peers
         * built with the old order.
         */
        static final int TRANSACTION_onDetailLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDetailsLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSortedDetailsLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, which
            // is what lets asInterface skip the Proxy in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener asInterface(android.os.IBinder obj)
        {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if ((obj == null))
            {
                return null;
            }
            // A non-null local interface means the binder is a Stub in this process; it is cast
            // and called directly, with no parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener)))
            {
                return ((com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener) iin);
            }
            // Any other binder is wrapped so that each call is sent as a transaction.
            return new com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Answers a descriptor query by writing DESCRIPTOR into the reply; no callback
                // method runs.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDetailLoaded:
                {
                    // Rejects the parcel with a SecurityException unless it starts with the token
                    // the Proxy wrote through writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    com.quatetia.adtd.adtlab.appCore.models.Detail detail;
                    // Reads the presence flag the Proxy wrote: 0 means the sender passed null, any
                    // other value means a Detail follows and is rebuilt by its CREATOR. For
                    // example, Proxy.onDetailLoaded(null) writes the token and then 0, and this
                    // branch calls onDetailLoaded(null).
                    if ((0 != data.readInt()))
                    {
                        detail = com.quatetia.adtd.adtlab.appCore.models.Detail.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        detail = null;
                    }
                    this.onDetailLoaded(detail);
                    return true;
                }
                case TRANSACTION_onDetailsLoaded:
                {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle detailsLog;
                    // Same flag-then-object layout as for a single Detail, here applied to a
                    // Bundle.
                    if ((0 != data.readInt()))
                    {
                        detailsLog = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        detailsLog = null;
                    }
                    this.onDetailsLoaded(detailsLog);
                    return true;
                }
                case TRANSACTION_onSortedDetailsLoaded:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.quatetia.adtd.adtlab.appCore.models.Detail> listDetails;
                    // No flag here: the list is read back as an ArrayList built with
                    // Detail.CREATOR, keeping the order in which the Proxy wrote the entries.
                    listDetails = data.createTypedArrayList(com.quatetia.adtd.adtlab.appCore.models.Detail.CREATOR);
                    this.onSortedDetailsLoaded(listDetails);
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sender side: each method writes its argument into a pooled Parcel and sends it to
         * mRemote without waiting for the receiver.
         */
        private static class Proxy implements com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void onDetailLoaded(com.quatetia.adtd.adtlab.appCore.models.Detail detail) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    // Token goes first so that the receiver's enforceInterface accepts the parcel.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the Detail, or 0 alone for null; onTransact reads this
                    // flag before deciding whether to unparcel.
                    if ((detail != null))
                    {
                        _data.writeInt(1);
                        detail.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply means the call returns without waiting, and
                    // exceptions thrown by the receiver do not come back here. If transact returns
                    // false, the call goes to the default implementation when one is set;
                    // otherwise it is dropped.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onDetailLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null)
                    {
                        getDefaultImpl().onDetailLoaded(detail);
                        return;
                    }
                }
                finally
                {
                    // Returns the Parcel to the pool on every path, including the early return and
                    // exceptions, so it must not be touched afterwards.
                    _data.recycle();
                }
            }

            @Override
            public void onDetailsLoaded(android.os.Bundle logDetails) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((logDetails != null))
                    {
                        _data.writeInt(1);
                        logDetails.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // Same fallback rule as onDetailLoaded: a false status routes the Bundle to
                    // the default implementation if one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onDetailsLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null)
                    {
                        getDefaultImpl().onDetailsLoaded(logDetails);
                        return;
                    }
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onSortedDetailsLoaded(java.util.List<com.quatetia.adtd.adtlab.appCore.models.Detail> listDetails) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the list as a count followed by each Detail in order, with no
                    // separate presence flag; onTransact rebuilds it with createTypedArrayList.
                    _data.writeTypedList(listDetails);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSortedDetailsLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null)
                    {
                        getDefaultImpl().onSortedDetailsLoaded(listDetails);
                        return;
                    }
                }
                finally
                {
                    _data.recycle();
                }
            }

            /**
             * Shared by every Proxy of this interface in the process; it is written once through
             * Stub.setDefaultImpl and read through getDefaultImpl.
             */
            public static com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener sDefaultImpl;
        }

        public static boolean setDefaultImpl(com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener impl)
        {
            // Only one default may ever be set: a second call throws IllegalStateException even
            // with the same object. A null impl leaves the field unset and returns false, so a
            // later call can still set it.
            if (Proxy.sDefaultImpl != null)
            {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null)
            {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Метод вызываемый когда Деталь загружена.
     */
    public void onDetailLoaded(com.quatetia.adtd.adtlab.appCore.models.Detail detail) throws android.os.RemoteException;

    /**
     * Метод вызываемый когда Детали загружены.
     */
    public void onDetailsLoaded(android.os.Bundle detailsLog) throws android.os.RemoteException;

    /**
     * Метод вызываемый когда Детали загружены в конкретном порядке.
     */
    public void onSortedDetailsLoaded(java.util.List<com.quatetia.adtd.adtlab.appCore.models.Detail> listDetails) throws android.os.RemoteException;

    /**
     * No-op implementation whose methods ignore their arguments; asBinder returns null, so it has
     * no Binder to hand to another process.
     */
    public static class Default implements com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener
    {
        @Override
        public void onDetailLoaded(com.quatetia.adtd.adtlab.appCore.models.Detail detail) throws android.os.RemoteException
        {
        }

        @Override
        public void onDetailsLoaded(android.os.Bundle detailsLog) throws android.os.RemoteException
        {
        }

        @Override
        public void onSortedDetailsLoaded(java.util.List<com.quatetia.adtd.adtlab.appCore.models.Detail> listDetails) throws android.os.RemoteException
        {
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return null;
        }
    }
}
