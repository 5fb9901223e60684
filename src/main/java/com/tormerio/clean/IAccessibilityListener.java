/*
 * A Binder interface that sends accessibility progress events across processes. The proxy writes
 * the interface token and the arguments into a pooled Parcel, calls transact, and rethrows any
 * exception the remote side reported. The stub checks the token, reads the arguments in the same
 * order, and calls its own implementation. asInterface chooses between the local object and a
 * proxy. Each transact uses flags 0, so the caller blocks until the remote method returns. Both
 * sides must agree on DESCRIPTOR, the three transaction codes and the argument order.
 */
package com.tormerio.clean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccessibilityListener extends IInterface
{
	public void onWindowChanged(String pkg) throws RemoteException;

    public void onProgress(int memory, int count, String pkg) throws RemoteException;

    //完成
    public void onFinished() throws RemoteException;
	
    /**
     * Extend this in the receiving process and implement the three methods. Incoming Binder calls
     * reach them through onTransact.
     */
    public static abstract class AccessibilityListenerStub extends Binder implements IAccessibilityListener
    {
        /**
         * Runs in the calling process and turns each method call into a transact on the remote
         * IBinder.
         */
        private static class AccessibilityListenerProxy implements IAccessibilityListener
        {
            private IBinder remote;

            AccessibilityListenerProxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() 
            {
                return remote;
            }

            @Override
            public void onWindowChanged(String pkg) throws RemoteException
            {
                // Parcels come from a pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    // The token lets enforceInterface on the receiving side reject a parcel meant
                    // for another interface.
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(pkg);
                    remote.transact(TRANSACTION_onWindowChanged, _data, _reply, 0);
                    // Rethrows, in this process, an exception that the remote implementation
                    // recorded in the reply.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                
            }

            @Override
            public void onProgress(int memory, int count, String pkg) throws RemoteException 
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as memory, count, pkg. onTransact reads them back in that order.
                    _data.writeInt(memory);
                    _data.writeInt(count);
                    _data.writeString(pkg);
                    remote.transact(TRANSACTION_onProgress, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFinished() throws RemoteException 
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onFinished, _data, _reply, 0);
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
         * Must be the same string in both processes, or enforceInterface fails and
         * queryLocalInterface finds nothing.
         */
        private static final String DESCRIPTOR = "com.tormerio.clean.IAccessibilityListener";

        /**
         * The codes are declared out of order, but their offsets 0, 1 and 2 are distinct. Changing
         * any value breaks callers that use the old one.
         */
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onWindowChanged = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 2;

        public AccessibilityListenerStub()
        {
            // Registers this object so queryLocalInterface can find it when caller and
            // implementation share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. In the same process the stub itself is returned, so calls are plain
         * Java calls with no parcelling. Otherwise the IBinder is wrapped in a proxy.
         */
        public static IAccessibilityListener asInterface(IBinder obj)
        {
            if (obj == null)                                                    
            {
               return null;
            }
        
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IAccessibilityListener)
                return (IAccessibilityListener)iface;

            return new AccessibilityListenerProxy(obj);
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
                    // Answers the standard interface query with this interface's descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onProgress:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates the arguments left to right, so the reads follow the proxy's
                    // write order: memory, count, pkg.
                    onProgress(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onWindowChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onWindowChanged(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinished:
                {
                    data.enforceInterface(DESCRIPTOR);
                    onFinished();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling, which reports that the call
                    // was not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
