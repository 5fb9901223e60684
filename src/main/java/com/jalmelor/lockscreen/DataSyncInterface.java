/*
 * Defines a Binder IPC contract through which one process reads and writes typed key-value
 * settings, config values addressed by a string path, theme, wallpaper and weather data, and event
 * records, and asks another process to perform actions such as showing the lock screen. A caller
 * wraps an IBinder with Stub.asInterface, which returns the local object when it lives in the same
 * process and a Proxy otherwise. Each Proxy method writes the interface token and its arguments
 * into a Parcel, calls transact with a fixed numeric code and reads the reply. On the receiving
 * side Stub.onTransact matches that code, checks the token, reads the arguments in the same order,
 * calls the abstract method and writes a no-exception marker followed by any result. The code
 * numbers and the order of writes and reads must agree on both sides; a mismatch silently misreads
 * data rather than failing.
 */
package com.jalmelor.lockscreen;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The transaction codes are set by the switch in Stub.onTransact and Proxy, not by the order of
 * declarations here, so each method's code is noted beside it. Every method is a blocking two-way
 * call that can throw RemoteException, which the proxy side raises when the transaction itself
 * fails, for example when the hosting process has died.
 */
public interface DataSyncInterface extends IInterface {

    /**
     * Transaction 1; the string is passed through unchanged, may be null, and only the
     * no-exception marker comes back.
     */
    void setCurrentWallpaper(final String wallpaperJson) throws RemoteException;

    /**
     * Transaction 28; the list is written with Parcel.writeList, so each element must be a type
     * Parcel can write as a value, and the receiver gets an ArrayList rebuilt with the Stub's
     * class loader.
     */
    void recordEventList(final int eventCode, final String eventId, final List keyValue) throws RemoteException;

    /**
     * Transaction 27; one int followed by three strings, any of which may be null.
     */
    void recordEvent(final int eventCode, final String eventId, final String paramName, final String paramValue) throws RemoteException;

    /**
     * Transaction 31; no arguments and no result, yet the caller still blocks until the service
     * returns.
     */
    void showLockScreen() throws RemoteException;

    /**
     * Transaction 3; the answer travels as an int, 1 for true and 0 for false.
     */
    boolean containsKey(final String key) throws RemoteException;

    /**
     * Transaction 37; the result is written with writeList and read back as an ArrayList, or as
     * null when the service returned null.
     */
    List getLocalThemeNames() throws RemoteException;

    /**
     * Transaction 13; no arguments, string result.
     */
    String getWeatherTemp() throws RemoteException;

    /**
     * Transaction 26; one string argument.
     */
    void addLocalTheme(final String themeName) throws RemoteException;

    /**
     * Transaction 9; a null path array reaches the service as null, not as an empty array.
     */
    String getConfigString(final String[] path) throws RemoteException;

    /**
     * Transaction 11; no arguments, string result.
     */
    String getCurrentTheme() throws RemoteException;

    /**
     * Transaction 2; no arguments, string result.
     */
    java.lang.String getCurrentWallpaperInfo() throws android.os.RemoteException;

    /**
     * Transaction 30; one int argument.
     */
    void setNotificationLaunchMode(final int launchMode) throws RemoteException;

    /**
     * Transaction 36; one string argument.
     */
    void removeLocalTheme(final String themeName) throws RemoteException;

    /**
     * Transaction 4; no arguments, and the caller waits until the service's method returns.
     */
    void updateWeatherIfNeed() throws RemoteException;

    /**
     * Transaction 24; key then value, both strings, either of which may be null.
     */
    void putString(final String key, final String value) throws RemoteException;

    /**
     * Transaction 16; key string, then the default int, with the service's int as the result.
     */
    int getInt(final String key, final int defaultValue) throws RemoteException;

    /**
     * Transaction 19; key then default, both strings, so a null default arrives as null.
     */
    String getString(final String key, final String defaultValue) throws RemoteException;

    /**
     * Transaction 21; key string then the int value.
     */
    void putInt(final String key, final int value) throws RemoteException;

    /**
     * Transaction 6; the path array goes out and an ArrayList comes back.
     */
    List getConfigList(final String[] path) throws RemoteException;

    /**
     * Transaction 12; no arguments, int result.
     */
    int getWeatherCode() throws RemoteException;

    /**
     * Transaction 29; the boolean travels as an int and the delay as an 8-byte long.
     */
    void scheduleKillProcess(final boolean schedule, final int what, final int pid, final long delay) throws RemoteException;

    /**
     * Transaction 5; no arguments, int result.
     */
    int getCurrentThemeLayoutId() throws RemoteException;

    /**
     * Transaction 35; one string argument.
     */
    void saveNotificationApps(final String notificationApps) throws RemoteException;

    /**
     * Transaction 33; no arguments.
     */
    void openMarket() throws RemoteException;

    /**
     * Transaction 34; one string argument.
     */
    void browseOrOpenApp(final String pkgName) throws RemoteException;

    /**
     * Transaction 17; both the default and the result are 8-byte longs.
     */
    long getLong(final String key, final long defaultValue) throws RemoteException;

    /**
     * Transaction 14; the index is sent as an int and a string is returned.
     */
    String getWeatherText(final int index) throws RemoteException;

    /**
     * Transaction 32; a string goes out and an int comes back.
     */
    int getThemeLayoutId(final String themeJson) throws RemoteException;

    /**
     * Transaction 10; one string argument.
     */
    void setCurrentTheme(final String themeJson) throws RemoteException;

    /**
     * Transaction 38; the flag is sent as 1 or 0.
     */
    void setChargingShown(final boolean chargingShown) throws RemoteException;

    /**
     * Transaction 25; no arguments, string result.
     */
    String getNotificationApps() throws RemoteException;

    /**
     * Transaction 22; key string then the long value.
     */
    void putLong(final String key, final long value) throws RemoteException;

    /**
     * Transaction 23; key string then the value as a 4-byte float.
     */
    void putFloat(final String key, final float value) throws RemoteException;

    /**
     * Transaction 8; unlike the key-value getters, the default comes first and the path array
     * second.
     */
    boolean getConfigBoolean(final boolean defaultValue, final String[] path) throws RemoteException;

    /**
     * Transaction 20; key string, then the flag as 1 or 0.
     */
    void putBoolean(final String key, final boolean value) throws RemoteException;

    /**
     * Transaction 7; the default int goes first, then the path array.
     */
    int getConfigInt(final int defaultValue, final String[] path) throws RemoteException;

    /**
     * Transaction 18; key string then default float, with a float result.
     */
    float getFloat(final String key, final float defaultValue) throws RemoteException;

    /**
     * Transaction 15; key string first, then the default as 1 or 0.
     */
    boolean getBoolean(final String key, final boolean defaultValue) throws RemoteException;
    /**
     * Service-side base class: a concrete subclass supplies the interface methods, and this class
     * turns incoming transactions into calls on them.
     */
    public static abstract class Stub extends android.os.Binder implements DataSyncInterface {

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // asInterface in the same process returns the object directly and calls bypass
            // parceling.
            this.attachInterface(this, "com.jalmelor.lockscreen.IDataSyncInterface");
        }

        /**
         * A null binder yields null rather than a Proxy, so callers must check the result before
         * use.
         */
        public static DataSyncInterface asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null answer means the binder object lives in this process and already
            // implements the interface.
            IInterface queryLocalInterface = obj.queryLocalInterface("com.jalmelor.lockscreen.IDataSyncInterface");
            if (queryLocalInterface != null && queryLocalInterface instanceof DataSyncInterface) {
                return (DataSyncInterface) queryLocalInterface;
            }
            // A fresh Proxy is created on each call for a remote binder; nothing is cached here.
            return new Proxy(obj);
        }

        /**
         * The Stub is itself the binder, so the object handed to other processes is this instance.
         */
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Each case except the descriptor query checks the token with enforceInterface, which
         * throws a SecurityException on a mismatch before any argument is read. Each case writes
         * the no-exception marker before its result, because the Proxy calls readException first
         * and only then reads the value.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // interface descriptor query
                case 1598968902:
                    // This case skips enforceInterface and returns only the descriptor string.
                    reply.writeString("com.jalmelor.lockscreen.IDataSyncInterface");
                    return true;

                case 1:
                    // The token check consumes the token the Proxy wrote first, leaving the read
                    // position at the first argument.
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    setCurrentWallpaper(data.readString());
                    reply.writeNoException();
                    return true;

                case 2:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The result is read before the marker is written, so if the method throws,
                    // the marker and the string are never written.
                    String wallpaperInfo = getCurrentWallpaperInfo();
                    reply.writeNoException();
                    reply.writeString(wallpaperInfo);
                    return true;

                case 3:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    boolean contains = containsKey(data.readString());
                    reply.writeNoException();
                    // Booleans are encoded as 1 or 0; the Proxy treats any non-zero int as true.
                    reply.writeInt((contains ? 1 : 0));
                    return true;

                case 4:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    updateWeatherIfNeed();
                    reply.writeNoException();
                    return true;

                case 5:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    int layoutId = getCurrentThemeLayoutId();
                    reply.writeNoException();
                    reply.writeInt(layoutId);
                    return true;

                case 6:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // createStringArray returns null when the caller wrote a null array, so
                    // getConfigList must cope with a null argument.
                    List configList = getConfigList(data.createStringArray());
                    reply.writeNoException();
                    // The list is written with writeList, matching the Proxy's readArrayList on
                    // the reply.
                    reply.writeList(configList);
                    return true;

                case 7:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The int is read before the array because Proxy.getConfigInt writes it first.
                    // Swapping these reads would misinterpret the array length as the int.
                    int configInt = getConfigInt(data.readInt(), data.createStringArray());
                    reply.writeNoException();
                    reply.writeInt(configInt);
                    return true;

                case 8:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // Any non-zero int decodes as true, so a sent 1 becomes true and 0 becomes
                    // false.
                    boolean configBoolean = getConfigBoolean((data.readInt() != 0), data.createStringArray());
                    reply.writeNoException();
                    reply.writeInt((configBoolean ? 1 : 0));
                    return true;

                case 9:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    String configString = getConfigString(data.createStringArray());
                    reply.writeNoException();
                    reply.writeString(configString);
                    return true;

                case 10:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    setCurrentTheme(data.readString());
                    reply.writeNoException();
                    return true;

                case 11:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    String themeInfo = getCurrentTheme();
                    reply.writeNoException();
                    reply.writeString(themeInfo);
                    return true;

                case 12:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    int weatherCode = getWeatherCode();
                    reply.writeNoException();
                    reply.writeInt(weatherCode);
                    return true;

                case 13:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    String weatherTemp = getWeatherTemp();
                    reply.writeNoException();
                    reply.writeString(weatherTemp);
                    return true;

                case 14:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The int index is the only argument and is passed on without a range check
                    // here.
                    String weatherText = getWeatherText(data.readInt());
                    reply.writeNoException();
                    reply.writeString(weatherText);
                    return true;

                case 15:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The key string is read before the default flag, matching Proxy.getBoolean,
                    // which writes the key first.
                    boolean boolValue = getBoolean(data.readString(), (data.readInt() != 0));
                    reply.writeNoException();
                    reply.writeInt((boolValue ? 1 : 0));
                    return true;

                case 16:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    int intValue = getInt(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(intValue);
                    return true;

                case 17:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // A long occupies 8 bytes in the parcel; reading it with readInt would leave
                    // the stream misaligned.
                    long longValue = getLong(data.readString(), data.readLong());
                    reply.writeNoException();
                    reply.writeLong(longValue);
                    return true;

                case 18:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // Floats are read and written as 4-byte values in both directions.
                    float floatValue = getFloat(data.readString(), data.readFloat());
                    reply.writeNoException();
                    reply.writeFloat(floatValue);
                    return true;

                case 19:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // Two strings in a row: the first is the key, the second the default; swapping
                    // them would look up the default as a key.
                    String stringValue = getString(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(stringValue);
                    return true;

                case 20:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The stored flag is rebuilt from an int, non-zero meaning true.
                    putBoolean(data.readString(), (data.readInt() != 0));
                    reply.writeNoException();
                    return true;

                case 21:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    putInt(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;

                case 22:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    putLong(data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;

                case 23:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    putFloat(data.readString(), data.readFloat());
                    reply.writeNoException();
                    return true;

                case 24:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // Both strings may be null; readString returns null for a null that was
                    // written.
                    putString(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;

                case 25:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    String notificationApps = getNotificationApps();
                    reply.writeNoException();
                    reply.writeString(notificationApps);
                    return true;

                case 26:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    addLocalTheme(data.readString());
                    reply.writeNoException();
                    return true;

                case 27:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // Arguments are read in the order Proxy.recordEvent writes them: one int, then
                    // three strings. Java evaluates call arguments left to right, so the order of
                    // the reads in this call is the wire order.
                    recordEvent(data.readInt(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;

                case 28:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The list elements are resolved with the class loader of the concrete Stub
                    // subclass, so custom Parcelable elements must be visible to that loader.
                    recordEventList(data.readInt(), data.readString(), data.readArrayList(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;

                case 29:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The wire layout is a boolean as an int, then two ints, then a long. That is
                    // 4 + 4 + 4 + 8 = 20 bytes after the token, and it must mirror
                    // Proxy.scheduleKillProcess exactly.
                    scheduleKillProcess((data.readInt() != 0), data.readInt(), data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;

                case 30:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // Mirrors Proxy.setNotificationLaunchMode, which writes a single int after the
                    // token.
                    setNotificationLaunchMode(data.readInt());
                    reply.writeNoException();
                    return true;

                case 31:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    showLockScreen();
                    reply.writeNoException();
                    return true;

                case 32:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // One string in, one int out; the int is whatever the service method returns.
                    int themeLayoutId = getThemeLayoutId(data.readString());
                    reply.writeNoException();
                    reply.writeInt(themeLayoutId);
                    return true;

                case 33:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    openMarket();
                    reply.writeNoException();
                    return true;

                case 34:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    browseOrOpenApp(data.readString());
                    reply.writeNoException();
                    return true;

                case 35:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The string is handed to the service method unchanged.
                    saveNotificationApps(data.readString());
                    reply.writeNoException();
                    return true;

                case 36:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    removeLocalTheme(data.readString());
                    reply.writeNoException();
                    return true;

                case 37:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    List localThemeNames = getLocalThemeNames();
                    reply.writeNoException();
                    // writeList of a null result writes a negative length, which the Proxy's
                    // readArrayList turns back into null.
                    reply.writeList(localThemeNames);
                    return true;

                case 38:
                    data.enforceInterface("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The flag arrives as an int written as 1 or 0 by Proxy.setChargingShown.
                    setChargingShown((data.readInt() != 0));
                    reply.writeNoException();
                    return true;
            }

            // Codes not matched above fall through to Binder's own handling, which deals with the
            // framework's reserved codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }


        /**
         * Client-side implementation that forwards each call to the remote binder. Every method
         * follows the same pattern: obtain a request and a reply parcel from the pool, write the
         * token and arguments, transact synchronously with flags 0, call readException, read any
         * result, and recycle both parcels in finally.
         */
        private static class Proxy implements DataSyncInterface {
            /**
             * The remote binder is assigned once in the constructor and never changed.
             */
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            public IBinder asBinder() {
                // Returning the wrapped binder means passing this proxy on to another process
                // sends the original remote binder, not a new object.
                return remote;
            }

            @Override
            public void setCurrentWallpaper(String wallpaperJson) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(wallpaperJson);
                    remote.transact(1, parcel, parcel2, 0);
                    // readException rethrows in the caller any exception the service wrote in
                    // place of the no-exception marker.
                    parcel2.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String getCurrentWallpaperInfo() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    remote.transact(2, parcel, parcel2, 0);
                    parcel2.readException();
                    // The string is read before the finally block runs, so recycling the reply
                    // cannot disturb the returned value.
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean containsKey(String key) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    // The result starts as true and is cleared only when the reply int is 0, so a
                    // reply of 2 would also yield true.
                    boolean z = true;
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(key);
                    remote.transact(3, parcel, parcel2, 0);
                    parcel2.readException();
                    if (parcel2.readInt() == 0) {
                        z = false;
                    }
                    return z;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void updateWeatherIfNeed() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    remote.transact(4, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int getCurrentThemeLayoutId() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    remote.transact(5, parcel, parcel2, 0);
                    parcel2.readException();
                    // The int is read after readException, in the same order the Stub wrote the
                    // marker and the value.
                    return parcel2.readInt();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public List getConfigList(String[] path) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // A null array is written as length -1, and the Stub's createStringArray reads
                    // that back as null.
                    parcel.writeStringArray(path);
                    remote.transact(6, parcel, parcel2, 0);
                    parcel2.readException();
                    // Elements are resolved with the Proxy's class loader; a null list written by
                    // the Stub is returned as null.
                    return parcel2.readArrayList(getClass().getClassLoader());
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int getConfigInt(int defaultValue, String[] path) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeInt(defaultValue);
                    // The array is written after the int so that the Stub's int read comes first.
                    parcel.writeStringArray(path);
                    remote.transact(7, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean getConfigBoolean(boolean defaultValue, String[] path) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The default is sent as 1 or 0, and the reply is decoded the same way with
                    // any non-zero int meaning true.
                    parcel.writeInt(defaultValue ? 1 : 0);
                    parcel.writeStringArray(path);
                    remote.transact(8, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt() != 0;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String getConfigString(String[] path) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeStringArray(path);
                    remote.transact(9, parcel, parcel2, 0);
                    parcel2.readException();
                    // A null string from the service arrives as null here.
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setCurrentTheme(String themeJson) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(themeJson);
                    remote.transact(10, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String getCurrentTheme() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    remote.transact(11, parcel, parcel2, 0);
                    parcel2.readException();
                    // No arguments follow the token; the reply carries only the marker and the
                    // string.
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int getWeatherCode() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    remote.transact(12, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String getWeatherTemp() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    remote.transact(13, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String getWeatherText(int index) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The index is written as a plain int with no validation on this side.
                    parcel.writeInt(index);
                    remote.transact(14, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean getBoolean(String key, boolean defaultValue) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    boolean z = true;
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(key);
                    // The default flag follows the key, matching the two reads in the Stub's case
                    // 15.
                    parcel.writeInt((defaultValue ? 1 : 0));
                    remote.transact(15, parcel, parcel2, 0);
                    parcel2.readException();
                    if (parcel2.readInt() == 0) {
                        z = false;
                    }
                    return z;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int getInt(String key, int defaultValue) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(key);
                    parcel.writeInt(defaultValue);
                    remote.transact(16, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public long getLong(String key, long defaultValue) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(key);
                    // The default is written as a long; writing it as an int would shift every
                    // later read in the Stub.
                    parcel.writeLong(defaultValue);
                    remote.transact(17, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readLong();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public float getFloat(String key, float defaultValue) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(key);
                    // Float default written as 4 bytes, matching the Stub's readFloat.
                    parcel.writeFloat(defaultValue);
                    remote.transact(18, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readFloat();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String getString(String key, String defaultValue) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(key);
                    // The default string follows the key and may be null.
                    parcel.writeString(defaultValue);
                    remote.transact(19, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void putBoolean(String key, boolean value) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(key);
                    // The flag is encoded as 1 or 0 for the Stub's non-zero test.
                    parcel.writeInt((value ? 1 : 0));
                    remote.transact(20, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void putInt(String key, int value) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(key);
                    parcel.writeInt(value);
                    remote.transact(21, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void putLong(String key, long value) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(key);
                    // Written as an 8-byte long to match the Stub's readLong in case 22.
                    parcel.writeLong(value);
                    remote.transact(22, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void putFloat(String key, float value) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(key);
                    // Written as a 4-byte float to match the Stub's readFloat in case 23.
                    parcel.writeFloat(value);
                    remote.transact(23, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void putString(String key, String value) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeString(key);
                    parcel.writeString(value);
                    remote.transact(24, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String getNotificationApps() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    remote.transact(25, parcel, parcel2, 0);
                    parcel2.readException();
                    // A string result comes back after the marker and may be null.
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void addLocalTheme(String themeName) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The name is written as a single string, the only argument of case 26.
                    parcel.writeString(themeName);
                    remote.transact(26, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void recordEvent(int eventCode, String eventId, String paramName, String paramValue) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The event code is written first, before the three strings, in the order the
                    // Stub reads them.
                    parcel.writeInt(eventCode);
                    parcel.writeString(eventId);
                    parcel.writeString(paramName);
                    parcel.writeString(paramValue);
                    remote.transact(27, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void recordEventList(int eventCode, String eventId, List keyValue) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    parcel.writeInt(eventCode);
                    parcel.writeString(eventId);
                    // writeList marshals each element by value and throws a RuntimeException for a
                    // type Parcel cannot write, which happens here in the caller before any
                    // transaction is sent.
                    parcel.writeList(keyValue);
                    remote.transact(28, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void scheduleKillProcess(boolean schedule, int what, int pid, long delay) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The order of writes is flag, then two ints, then the long, the same order in
                    // which the Stub reads them.
                    parcel.writeInt((schedule ? 1 : 0));
                    parcel.writeInt(what);
                    parcel.writeInt(pid);
                    parcel.writeLong(delay);
                    remote.transact(29, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setNotificationLaunchMode(int launchMode) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The single int is the only payload after the token.
                    parcel.writeInt(launchMode);
                    remote.transact(30, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void showLockScreen() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // Transact with no arguments still sends the token, which the Stub checks.
                    remote.transact(31, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int getThemeLayoutId(String themeJson) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The string goes out, and the reply carries an int after the marker.
                    parcel.writeString(themeJson);
                    remote.transact(32, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void openMarket() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // A void call with no arguments still waits for the reply so that
                    // readException can report a failure in the service.
                    remote.transact(33, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void browseOrOpenApp(String pkgName) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The string is sent unchanged; any null handling is left to the service
                    // method.
                    parcel.writeString(pkgName);
                    remote.transact(34, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void saveNotificationApps(String notificationApps) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // One string argument, read back by the Stub with readString.
                    parcel.writeString(notificationApps);
                    remote.transact(35, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void removeLocalTheme(String themeName) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // Mirrors addLocalTheme but with transaction 36.
                    parcel.writeString(themeName);
                    remote.transact(36, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public List getLocalThemeNames() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    remote.transact(37, parcel, parcel2, 0);
                    parcel2.readException();
                    // The list is rebuilt as an ArrayList using the Proxy's class loader for any
                    // Parcelable elements.
                    return parcel2.readArrayList(getClass().getClassLoader());
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setChargingShown(boolean chargingShown) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.jalmelor.lockscreen.IDataSyncInterface");
                    // The flag is written as 1 or 0, and the Stub treats any non-zero int as true.
                    parcel.writeInt((chargingShown ? 1 : 0));
                    remote.transact(38, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

        }
    }
}
