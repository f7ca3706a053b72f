/*
 * Delivers callbacks about loaded TypeProsthesis objects across a Binder boundary: one
 * TypeProsthesis, a Bundle of them, or an ordered List. Stub.asInterface turns an IBinder into
 * either the local Stub in the same process or a Proxy for another process. The Proxy writes each
 * argument into a Parcel and fires a one-way transaction, and Stub.onTransact decodes the same
 * layout and calls the matching abstract method. The descriptor and the three transaction codes
 * must match on both sides, and calls that a Proxy cannot deliver go to a process-wide default
 * implementation, which can be set only once.
 */
package com.quatetia.adtd.adtlab.appCore.service;

public interface TypeProsthesisListener extends android.os.IInterface
{
    /**
     * Receiver side: subclass this, implement the three callbacks, and pass the instance as a
     * Binder; onTransact turns each incoming transaction into one of those calls.
     */
    public static abstract class Stub extends android.os.Binder implements com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener
    {
        /**
         * Token written at the head of every request and verified by enforceInterface; it is also
         * the reply to INTERFACE_TRANSACTION, so both peers must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener";
        /**
         * The three codes are FIRST_CALL_TRANSACTION plus 0, 1 and 2 in declaration order; Proxy
         * and onTransact rely on the same numbering, and a peer using a different order would call
         * the wrong method.
         */
        static final int TRANSACTION_onTypeProsthesisLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onTypesProsthesisLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSortedTypesProsthesisLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub()
        {
            // Registering under DESCRIPTOR is what lets queryLocalInterface find this object, so
            // that asInterface returns it directly instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener asInterface(android.os.IBinder obj)
        {
            // A null binder gives null, not a Proxy.
            if ((obj == null))
            {
                return null;
            }
            // If the binder lives in this process, the Stub itself is returned and its methods are
            // called directly, without any Parcel.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener)))
            {
                return ((com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener) iin);
            }
            // Otherwise every call is marshalled into a transaction on the wrapped binder.
            return new com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener.Stub.Proxy(obj);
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
                // Descriptor query: the reply carries DESCRIPTOR and no callback runs.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTypeProsthesisLoaded:
                {
                    // Throws a SecurityException if the parcel does not begin with the token the
                    // Proxy wrote.
                    data.enforceInterface(DESCRIPTOR);
                    com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis prosthesis;
                    // A 0 flag means the sender passed null; any other value means a
                    // TypeProsthesis follows and is rebuilt by its CREATOR. For example,
                    // Proxy.onTypeProsthesisLoaded(null) writes the token and then 0, and the
                    // callback receives null.
                    if ((0 != data.readInt()))
                    {
                        prosthesis = com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        prosthesis = null;
                    }
                    this.onTypeProsthesisLoaded(prosthesis);
                    return true;
                }
                case TRANSACTION_onTypesProsthesisLoaded:
                {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle listProsthesis;
                    // Same flag-then-object layout, here for a Bundle.
                    if ((0 != data.readInt()))
                    {
                        listProsthesis = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        listProsthesis = null;
                    }
                    this.onTypesProsthesisLoaded(listProsthesis);
                    return true;
                }
                case TRANSACTION_onSortedTypesProsthesisLoaded:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis> al_prostheses;
                    // No presence flag: the list is rebuilt as an ArrayList through
                    // TypeProsthesis.CREATOR, in the same order the Proxy wrote it.
                    al_prostheses = data.createTypedArrayList(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis.CREATOR);
                    this.onSortedTypesProsthesisLoaded(al_prostheses);
                    return true;
                }
            }
            // Codes not handled above are passed to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sender side: marshals each call into a pooled Parcel and sends it one-way to mRemote.
         */
        private static class Proxy implements com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener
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
            public void onTypeProsthesisLoaded(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis typeProsthesis) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    // The token must come first or enforceInterface on the receiver rejects the
                    // parcel.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the object, or 0 for null, matching the flag check in
                    // onTransact.
                    if ((typeProsthesis != null))
                    {
                        _data.writeInt(1);
                        typeProsthesis.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // One-way call with a null reply: it does not wait for the receiver, and the
                    // receiver's exceptions are not reported back. A false result from transact
                    // sends the call to the default implementation if one is set; otherwise the
                    // call is lost.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onTypeProsthesisLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null)
                    {
                        getDefaultImpl().onTypeProsthesisLoaded(typeProsthesis);
                        return;
                    }
                }
                finally
                {
                    // Runs on every path, including the early return after the fallback and thrown
                    // exceptions, so the Parcel always goes back to the pool.
                    _data.recycle();
                }
            }

            @Override
            public void onTypesProsthesisLoaded(android.os.Bundle listProsthesis) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((listProsthesis != null))
                    {
                        _data.writeInt(1);
                        listProsthesis.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // Same fallback rule: a false status hands the Bundle to the default
                    // implementation if one exists.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onTypesProsthesisLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null)
                    {
                        getDefaultImpl().onTypesProsthesisLoaded(listProsthesis);
                        return;
                    }
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onSortedTypesProsthesisLoaded(java.util.List<com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis> typesProsthesis) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The list goes out as a count followed by each TypeProsthesis in order, with
                    // no separate null flag; onTransact reads it with createTypedArrayList.
                    _data.writeTypedList(typesProsthesis);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSortedTypesProsthesisLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null)
                    {
                        getDefaultImpl().onSortedTypesProsthesisLoaded(typesProsthesis);
                        return;
                    }
                }
                finally
                {
                    _data.recycle();
                }
            }

            /**
             * Static, so one default serves every Proxy of this interface in the process; it is
             * set through Stub.setDefaultImpl.
             */
            public static com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener sDefaultImpl;
        }

        public static boolean setDefaultImpl(com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener impl)
        {
            // Setting a default is allowed once: any later call throws IllegalStateException.
            // Passing null leaves the field unset and returns false, so a real implementation can
            // still be installed afterwards.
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

        public static com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Метод вызываемый когда Вид протеза загружен.
     */
    public void onTypeProsthesisLoaded(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis typeProsthesis) throws android.os.RemoteException;

    /**
     * Метод вызываемый когда Виды протезов загружены.
     */
    public void onTypesProsthesisLoaded(android.os.Bundle listProsthesis) throws android.os.RemoteException;


    /**
     * Метод вызываемый когда Виды протезов загружены в конкретном порядке.
     */
    public void onSortedTypesProsthesisLoaded(java.util.List<com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis> typesProsthesis) throws android.os.RemoteException;


    /**
     * Implementation whose callbacks do nothing and whose asBinder returns null, so it cannot be
     * sent to another process as a Binder.
     */
    public static class Default implements com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener
    {
        @Override
        public void onTypeProsthesisLoaded(com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis typeProsthesis) throws android.os.RemoteException
        {
        }

        @Override
        public void onTypesProsthesisLoaded(android.os.Bundle listProsthesis) throws android.os.RemoteException
        {
        }

        @Override
        public void onSortedTypesProsthesisLoaded(java.util.List<com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis> typesProsthesis) throws android.os.RemoteException
        {
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return null;
        }
    }
}
