/*
 * A Binder interface that sends boost results across processes: first the list of scanned HSBoost
 * items with a total size, then one call per item as it is processed. The proxy parcels the
 * arguments and calls transact with flags 0, so the caller waits for the reply and gets back any
 * exception thrown remotely. The stub checks the interface token, rebuilds the arguments with
 * HSBoost.CREATOR, and calls its own implementation. asInterface returns the local stub in the
 * same process, or a proxy otherwise. The codes are onBoostItem at offset 0 and onItemsScanned at
 * offset 1.
 */
package com.tormerio.clean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IBoostListener extends IInterface
{
    public void onItemsScanned(List<HSBoost> itemList, long size) throws RemoteException;

    public void onBoostItem(int nextProgress, int total, HSBoost boost) throws RemoteException;

    /**
     * Extend this in the receiving process. onTransact delivers incoming calls to its two methods.
     */
    public static abstract class BoostListenerStub extends Binder implements IBoostListener
    {
        /**
         * Runs in the calling process and forwards each call to the remote IBinder.
         */
        private static class BoostListenerProxy implements IBoostListener
        {
            private IBinder remote;

            BoostListenerProxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() 
            {
                return remote;
            }

            @Override
            public void onBoostItem(int nextProgress, int total, HSBoost boost) throws RemoteException 
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(nextProgress);
                    _data.writeInt(total);
                    // A 1 or 0 presence flag comes before the item so a null boost can be sent.
                    // The receiver reads the flag before deciding whether to build an HSBoost.
                    if (boost != null)
                    {
                        _data.writeInt(1);
                        // Writes the fields directly, with no class name, so the receiver must
                        // rebuild the item with HSBoost.CREATOR.
                        boost.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onBoostItem, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onItemsScanned(List<HSBoost> itemList, long size) throws RemoteException 
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the element count and then each item with its own
                    // presence marker. A null list is written as a count of -1, and
                    // createTypedArrayList turns that back into null.
                    _data.writeTypedList(itemList);
                    _data.writeLong(size);
                    remote.transact(TRANSACTION_onItemsScanned, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
       }

        /**
         * Must match in both processes for the token check and for queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.tormerio.clean.IBoostListener";

        /**
         * Both sides must use the same offsets. Changing either value breaks callers that use the
         * old one.
         */
        static final int TRANSACTION_onBoostItem = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onItemsScanned = IBinder.FIRST_CALL_TRANSACTION + 1;

        public BoostListenerStub()
        {
            // Makes queryLocalInterface return this object for same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A local stub is returned as is, so calls skip parcelling. A remote
         * IBinder gets a proxy.
         */
        public static IBoostListener asInterface(IBinder obj)
        {
            if (obj == null)                                                    
            {
               return null;
            }
        
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IBoostListener)
                return (IBoostListener)iface;

            return new BoostListenerProxy(obj);
        }

        @Override
        public IBinder asBinder() 
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onItemsScanned:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The list is read before the size, matching the order the proxy writes them.
                    onItemsScanned(data.createTypedArrayList(HSBoost.CREATOR),
                                   data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBoostItem:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads nextProgress and total first, then the presence flag, matching the order
                    // the proxy writes them. Java evaluates the arguments left to right.
                    onBoostItem(data.readInt(), data.readInt(), 
                                0 != data.readInt() ? HSBoost.CREATOR.createFromParcel(data)
                                        : null);
                    reply.writeNoException();
                    return true;
                }                
                default:
                    // Codes not handled here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
