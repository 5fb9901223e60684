package com.tormerio.clean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Hand-written Binder interface of BoostService: the client tasks call it, and CleanServiceClient
 * implements it in the service process. Proxy and stub must agree on the descriptor, the
 * transaction codes and the order of arguments.
 */
public interface IBoostService extends IInterface {

    public void registerBinder(IBinder binder) throws RemoteException;

    public void setIncludedPackages(List<String> packages) throws RemoteException;

    public void setExcludedPackages(List<String> packages) throws RemoteException;

    public void deepScanMemory(IBoostListener listener) throws RemoteException;

    public void cancelDeepScanMemory() throws RemoteException;

    public void setMemoryCleanIncludedPackages(List<String> packages) throws RemoteException;

    public void setMemoryCleanExcludedPackages(List<String> packages) throws RemoteException;

    public void deepCleanMemory(List<HSBoost> items, IBoostListener listener) throws RemoteException;

    public void cancelDeepCleanMemory() throws RemoteException;

    public void deepScanAppInfo(IBoostListener listener) throws RemoteException;

    public void cancelDeepScanAppInfo() throws RemoteException;

    public void setJunkScanIncludedPackages(List<String> packages) throws RemoteException;

    public void setJunkScanExcludedPackages(List<String> packages) throws RemoteException;

    public void deepScanJunk(IBoostListener listener) throws RemoteException;

    public void cancelDeepScanJunk() throws RemoteException;

    public void deepScanResidual(IBoostListener listener) throws RemoteException;

    public void cancelDeepScanResidual() throws RemoteException;

    public void deepCleanJunk(List<HSBoost> items, IBoostListener listener) throws RemoteException;

    public void cancelDeepCleanJunk() throws RemoteException;

    public void cleanResidual(List<HSBoost> items, IBoostListener listener) throws RemoteException;

    public void cancelCleanResidual() throws RemoteException;

    public void cleanExternalCache(List<HSBoost> items, IBoostListener listener) throws RemoteException;

    public void cancelCleanExternalCache() throws RemoteException;

    public void deepScanFile(String path, int depth, List<String> extensions, IBoostListener listener) throws RemoteException;

    public void cancelDeepScanFile() throws RemoteException;

    public void deepCleanFile(List<String> paths, IBoostListener listener) throws RemoteException;

    public void cancelDeepCleanFile() throws RemoteException;

    public void forceStopApps(List<String> packages, IAccessibilityListener listener) throws RemoteException;

    public void cancelForceStopApps() throws RemoteException;

    public void clearCache(List<String> packages, IAccessibilityListener listener) throws RemoteException;

    public void cancelClearCache() throws RemoteException;

    public static abstract class BoostServiceStub extends Binder implements IBoostService {
        private static final String DESCRIPTOR = "com.tormerio.clean.IBoostService";

        static final int TRANSACTION_registerBinder = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setIncludedPackages = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setExcludedPackages = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_deepScanMemory = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_cancelDeepScanMemory = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setMemoryCleanIncludedPackages = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setMemoryCleanExcludedPackages = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_deepCleanMemory = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_cancelDeepCleanMemory = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_deepScanAppInfo = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_cancelDeepScanAppInfo = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setJunkScanIncludedPackages = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setJunkScanExcludedPackages = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_deepScanJunk = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_cancelDeepScanJunk = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_deepScanResidual = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_cancelDeepScanResidual = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_deepCleanJunk = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_cancelDeepCleanJunk = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_cleanResidual = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_cancelCleanResidual = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_cleanExternalCache = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_cancelCleanExternalCache = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_deepScanFile = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_cancelDeepScanFile = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_deepCleanFile = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_cancelDeepCleanFile = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_forceStopApps = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_cancelForceStopApps = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_clearCache = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_cancelClearCache = IBinder.FIRST_CALL_TRANSACTION + 30;

        public BoostServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, otherwise a proxy. A null
         * binder gives null.
         */
        public static IBoostService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IBoostService) {
                return (IBoostService) iface;
            }
            return new BoostServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_registerBinder || code > TRANSACTION_cancelClearCache) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Arguments are read in the order the proxy writes them; Java evaluates them left to
            // right.
            switch (code) {
                case TRANSACTION_registerBinder:
                    registerBinder(data.readStrongBinder());
                    break;
                case TRANSACTION_setIncludedPackages:
                    setIncludedPackages(data.createStringArrayList());
                    break;
                case TRANSACTION_setExcludedPackages:
                    setExcludedPackages(data.createStringArrayList());
                    break;
                case TRANSACTION_deepScanMemory:
                    deepScanMemory(readBoostListener(data));
                    break;
                case TRANSACTION_cancelDeepScanMemory:
                    cancelDeepScanMemory();
                    break;
                case TRANSACTION_setMemoryCleanIncludedPackages:
                    setMemoryCleanIncludedPackages(data.createStringArrayList());
                    break;
                case TRANSACTION_setMemoryCleanExcludedPackages:
                    setMemoryCleanExcludedPackages(data.createStringArrayList());
                    break;
                case TRANSACTION_deepCleanMemory:
                    deepCleanMemory(data.createTypedArrayList(HSBoost.CREATOR), readBoostListener(data));
                    break;
                case TRANSACTION_cancelDeepCleanMemory:
                    cancelDeepCleanMemory();
                    break;
                case TRANSACTION_deepScanAppInfo:
                    deepScanAppInfo(readBoostListener(data));
                    break;
                case TRANSACTION_cancelDeepScanAppInfo:
                    cancelDeepScanAppInfo();
                    break;
                case TRANSACTION_setJunkScanIncludedPackages:
                    setJunkScanIncludedPackages(data.createStringArrayList());
                    break;
                case TRANSACTION_setJunkScanExcludedPackages:
                    setJunkScanExcludedPackages(data.createStringArrayList());
                    break;
                case TRANSACTION_deepScanJunk:
                    deepScanJunk(readBoostListener(data));
                    break;
                case TRANSACTION_cancelDeepScanJunk:
                    cancelDeepScanJunk();
                    break;
                case TRANSACTION_deepScanResidual:
                    deepScanResidual(readBoostListener(data));
                    break;
                case TRANSACTION_cancelDeepScanResidual:
                    cancelDeepScanResidual();
                    break;
                case TRANSACTION_deepCleanJunk:
                    deepCleanJunk(data.createTypedArrayList(HSBoost.CREATOR), readBoostListener(data));
                    break;
                case TRANSACTION_cancelDeepCleanJunk:
                    cancelDeepCleanJunk();
                    break;
                case TRANSACTION_cleanResidual:
                    cleanResidual(data.createTypedArrayList(HSBoost.CREATOR), readBoostListener(data));
                    break;
                case TRANSACTION_cancelCleanResidual:
                    cancelCleanResidual();
                    break;
                case TRANSACTION_cleanExternalCache:
                    cleanExternalCache(data.createTypedArrayList(HSBoost.CREATOR), readBoostListener(data));
                    break;
                case TRANSACTION_cancelCleanExternalCache:
                    cancelCleanExternalCache();
                    break;
                case TRANSACTION_deepScanFile:
                    deepScanFile(data.readString(), data.readInt(), data.createStringArrayList(), readBoostListener(data));
                    break;
                case TRANSACTION_cancelDeepScanFile:
                    cancelDeepScanFile();
                    break;
                case TRANSACTION_deepCleanFile:
                    deepCleanFile(data.createStringArrayList(), readBoostListener(data));
                    break;
                case TRANSACTION_cancelDeepCleanFile:
                    cancelDeepCleanFile();
                    break;
                case TRANSACTION_forceStopApps:
                    forceStopApps(data.createStringArrayList(), readAccessibilityListener(data));
                    break;
                case TRANSACTION_cancelForceStopApps:
                    cancelForceStopApps();
                    break;
                case TRANSACTION_clearCache:
                    clearCache(data.createStringArrayList(), readAccessibilityListener(data));
                    break;
                default:
                    cancelClearCache();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static IBoostListener readBoostListener(Parcel data) {
            return IBoostListener.BoostListenerStub.asInterface(data.readStrongBinder());
        }

        private static IAccessibilityListener readAccessibilityListener(Parcel data) {
            return IAccessibilityListener.AccessibilityListenerStub.asInterface(data.readStrongBinder());
        }

        private static class BoostServiceProxy implements IBoostService {
            private IBinder remote;

            BoostServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Synchronous call: waits for the reply and rethrows an error raised on the service
             * side. Both parcels are recycled.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void callWithStrings(int code, List<String> strings) throws RemoteException {
                Parcel data = begin();
                data.writeStringList(strings);
                call(code, data);
            }

            private void callWithListener(int code, IInterface listener) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(code, data);
            }

            private void callWithItems(int code, List<HSBoost> items, IInterface listener) throws RemoteException {
                Parcel data = begin();
                // A null list is written with count -1 and read back as null.
                data.writeTypedList(items);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(code, data);
            }

            private void callWithStringsAndListener(int code, List<String> strings, IInterface listener) throws RemoteException {
                Parcel data = begin();
                data.writeStringList(strings);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(code, data);
            }

            @Override
            public void registerBinder(IBinder binder) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(binder);
                call(TRANSACTION_registerBinder, data);
            }

            @Override
            public void setIncludedPackages(List<String> packages) throws RemoteException {
                callWithStrings(TRANSACTION_setIncludedPackages, packages);
            }

            @Override
            public void setExcludedPackages(List<String> packages) throws RemoteException {
                callWithStrings(TRANSACTION_setExcludedPackages, packages);
            }

            @Override
            public void deepScanMemory(IBoostListener listener) throws RemoteException {
                callWithListener(TRANSACTION_deepScanMemory, listener);
            }

            @Override
            public void cancelDeepScanMemory() throws RemoteException {
                call(TRANSACTION_cancelDeepScanMemory, begin());
            }

            @Override
            public void setMemoryCleanIncludedPackages(List<String> packages) throws RemoteException {
                callWithStrings(TRANSACTION_setMemoryCleanIncludedPackages, packages);
            }

            @Override
            public void setMemoryCleanExcludedPackages(List<String> packages) throws RemoteException {
                callWithStrings(TRANSACTION_setMemoryCleanExcludedPackages, packages);
            }

            @Override
            public void deepCleanMemory(List<HSBoost> items, IBoostListener listener) throws RemoteException {
                callWithItems(TRANSACTION_deepCleanMemory, items, listener);
            }

            @Override
            public void cancelDeepCleanMemory() throws RemoteException {
                call(TRANSACTION_cancelDeepCleanMemory, begin());
            }

            @Override
            public void deepScanAppInfo(IBoostListener listener) throws RemoteException {
                callWithListener(TRANSACTION_deepScanAppInfo, listener);
            }

            @Override
            public void cancelDeepScanAppInfo() throws RemoteException {
                call(TRANSACTION_cancelDeepScanAppInfo, begin());
            }

            @Override
            public void setJunkScanIncludedPackages(List<String> packages) throws RemoteException {
                callWithStrings(TRANSACTION_setJunkScanIncludedPackages, packages);
            }

            @Override
            public void setJunkScanExcludedPackages(List<String> packages) throws RemoteException {
                callWithStrings(TRANSACTION_setJunkScanExcludedPackages, packages);
            }

            @Override
            public void deepScanJunk(IBoostListener listener) throws RemoteException {
                callWithListener(TRANSACTION_deepScanJunk, listener);
            }

            @Override
            public void cancelDeepScanJunk() throws RemoteException {
                call(TRANSACTION_cancelDeepScanJunk, begin());
            }

            @Override
            public void deepScanResidual(IBoostListener listener) throws RemoteException {
                callWithListener(TRANSACTION_deepScanResidual, listener);
            }

            @Override
            public void cancelDeepScanResidual() throws RemoteException {
                call(TRANSACTION_cancelDeepScanResidual, begin());
            }

            @Override
            public void deepCleanJunk(List<HSBoost> items, IBoostListener listener) throws RemoteException {
                callWithItems(TRANSACTION_deepCleanJunk, items, listener);
            }

            @Override
            public void cancelDeepCleanJunk() throws RemoteException {
                call(TRANSACTION_cancelDeepCleanJunk, begin());
            }

            @Override
            public void cleanResidual(List<HSBoost> items, IBoostListener listener) throws RemoteException {
                callWithItems(TRANSACTION_cleanResidual, items, listener);
            }

            @Override
            public void cancelCleanResidual() throws RemoteException {
                call(TRANSACTION_cancelCleanResidual, begin());
            }

            @Override
            public void cleanExternalCache(List<HSBoost> items, IBoostListener listener) throws RemoteException {
                callWithItems(TRANSACTION_cleanExternalCache, items, listener);
            }

            @Override
            public void cancelCleanExternalCache() throws RemoteException {
                call(TRANSACTION_cancelCleanExternalCache, begin());
            }

            @Override
            public void deepScanFile(String path, int depth, List<String> extensions, IBoostListener listener) throws RemoteException {
                Parcel data = begin();
                data.writeString(path);
                data.writeInt(depth);
                data.writeStringList(extensions);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_deepScanFile, data);
            }

            @Override
            public void cancelDeepScanFile() throws RemoteException {
                call(TRANSACTION_cancelDeepScanFile, begin());
            }

            @Override
            public void deepCleanFile(List<String> paths, IBoostListener listener) throws RemoteException {
                callWithStringsAndListener(TRANSACTION_deepCleanFile, paths, listener);
            }

            @Override
            public void cancelDeepCleanFile() throws RemoteException {
                call(TRANSACTION_cancelDeepCleanFile, begin());
            }

            @Override
            public void forceStopApps(List<String> packages, IAccessibilityListener listener) throws RemoteException {
                callWithStringsAndListener(TRANSACTION_forceStopApps, packages, listener);
            }

            @Override
            public void cancelForceStopApps() throws RemoteException {
                call(TRANSACTION_cancelForceStopApps, begin());
            }

            @Override
            public void clearCache(List<String> packages, IAccessibilityListener listener) throws RemoteException {
                callWithStringsAndListener(TRANSACTION_clearCache, packages, listener);
            }

            @Override
            public void cancelClearCache() throws RemoteException {
                call(TRANSACTION_cancelClearCache, begin());
            }
        }
    }
}
