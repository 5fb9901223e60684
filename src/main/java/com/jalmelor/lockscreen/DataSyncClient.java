/*
 * A process-wide client for DataSyncService. It binds to the service and forwards theme,
 * wallpaper, config, analytics, notification-app and key/value preference calls across the binder.
 * init must run once with a Context before getInstance returns anything but null. Binding is
 * asynchronous, so a call made before onServiceConnected finds service null and either does
 * nothing, logs, or returns a fallback (null, an empty string or the caller's default).
 * ConnectionListeners are told when the binding comes up or drops. A RemoteException from a call
 * is printed and otherwise handled like being disconnected.
 */
package com.jalmelor.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DataSyncClient {

    protected static final String TAG = "c";
    /**
     * The single instance created by init; there is no way to release or rebind it.
     */
    private static DataSyncClient instance;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. Every forwarding method
     * checks it for null before calling, so this field is the only connection state.
     */
    private DataSyncInterface service;
    /**
     * The Context passed to init; bindService is called on it.
     */
    private Context context;
    private String key;
    /**
     * Each entry is called on every connect and disconnect, so a listener added twice is notified
     * twice.
     */
    private List<ConnectionListener> listeners = new ArrayList<>();

    /**
     * The system calls these methods, on the main thread, as the binding comes up or drops.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            com.tormerio.commons.utils.Logger.error("bind onServiceDisconnected");
            // Cleared before listeners run, so any call a listener makes from onDisconnected
            // already takes the disconnected path.
            service = null;
            if (listeners != null) {
                for (ConnectionListener listener : listeners) {
                    com.tormerio.commons.utils.Logger.error("listener == " + listener);
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                }
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            com.tormerio.commons.utils.Logger.error("bind onServiceConnected binder == " + binder);
            // asInterface wraps the binder in a proxy, or returns the local object when the
            // service lives in this process. It is assigned before listeners run, so their
            // onConnected can call through at once.
            service = DataSyncInterface.Stub.asInterface(binder);
            if (listeners != null) {
                for (ConnectionListener listener : listeners) {
                    com.tormerio.commons.utils.Logger.error("listener == " + listener);
                    if (listener != null) {
                        listener.onConnected();
                    }
                }
            }
        }
    };

    private DataSyncClient(Context context) {
        this.context = context;
        // BIND_AUTO_CREATE starts the service if needed. The connection arrives later through
        // serviceConnection, never inside this constructor.
        this.context.bindService(DataSyncService.createIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
        com.tormerio.commons.utils.Logger.error("bind init");
    }


    public static void init(Context context) {
        // Only the first call creates the client; later calls, even with another Context, are
        // ignored.
        if (instance == null) {
            instance = new DataSyncClient(context);
        }
    }

    public static DataSyncClient getInstance() {
        // Returns null until init has run.
        return instance;
    }


    public void addListener(final ConnectionListener listener) {
        com.tormerio.commons.utils.Logger.debug("add listener == " + listener);
        if (listener != null) {
            // If the binding is already up, the new listener is told at once. A listener added
            // after the connect therefore still gets one onConnected for the current binding.
            listeners.add(listener);
            if (service != null) {
                listener.onConnected();
            }
        }
    }

    public void removeListener(final ConnectionListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    public void setWallpaper(String wallpaperJson) {
        // Nothing is queued: while disconnected the JSON is dropped and only an error is logged.
        if (service != null) {
            try {
                service.setCurrentWallpaper(wallpaperJson);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            com.tormerio.commons.utils.Logger.error("setWallpaper failed");
        }
    }

    public String getCurrentWallpaperInfo() {
        // Null means either not connected or a failed remote call; the two cannot be told apart.
        String wallpaperInfo = null;
        if (service != null) {
            try {
                wallpaperInfo = service.getCurrentWallpaperInfo();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            com.tormerio.commons.utils.Logger.error("syncCurrentWallpaperInfo failed");
        }
        return wallpaperInfo;
    }

    public List<?> queryList(String... path) {
        // Returns null, not an empty list, when disconnected or when the call fails. The log shows
        // the size, or "null" in those cases.
        List ret = null;
        if (service != null) {
            try {
                ret = service.getConfigList(path);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        com.tormerio.commons.utils.Logger.error("bind key == " + key + "  ret == " + (ret != null ? ret.size() : "null"));
        return ret;
    }


    public int queryInt(int defaultValue, String... path) {
        // When not connected, or if the remote call fails, the defaultValue argument is returned
        // unchanged.
        int ret = defaultValue;
        if (service != null) {
            try {
                ret = service.getConfigInt(defaultValue, path);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        com.tormerio.commons.utils.Logger.error("bind key == " + key + "  ret == " + ret);
        return ret;
    }

    public String queryString(String... path) {
        // Starts as an empty string, so a disconnected client returns "" rather than null.
        String ret = "";
        if (service != null) {
            try {
                ret = service.getConfigString(path);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        com.tormerio.commons.utils.Logger.error("bind key == " + key + "  ret == " + ret);
        return ret;
    }

    public void setTheme(String themeJson) {
        if (service != null) {
            try {
                service.setCurrentTheme(themeJson);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            com.tormerio.commons.utils.Logger.error("setTheme failed");
        }
    }

    public com.jalmelor.lockscreen.theme.ThemeInfo getCurrentTheme() {
        // The service sends a JSON string that ThemeInfo.fromJson parses here. A JSONException is
        // caught like a RemoteException, so null covers disconnected, remote failure and
        // unparsable JSON alike.
        com.jalmelor.lockscreen.theme.ThemeInfo ret = null;
        if (service != null) {
            try {
                ret = com.jalmelor.lockscreen.theme.ThemeInfo.fromJson(service.getCurrentTheme());
            } catch (RemoteException e1) {
                e1.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        com.tormerio.commons.utils.Logger.error("bind getWeatherIconResID == " + ret);
        return ret;
    }

    public int getCurrentThemeLayoutId() {
        // Defaults to the universal theme frame layout, so callers always get a layout resource id
        // even when the service is unreachable.
        int ret = R.layout.frame_theme_universal;
        if (service != null) {
            try {
                ret = service.getCurrentThemeLayoutId();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        com.tormerio.commons.utils.Logger.error("bind getWeatherIconResID == " + ret);
        return ret;
    }

    public String getNotificationApps() {
        com.tormerio.commons.utils.Logger.error("setWallpaper binder == " + service);
        // Returns "" when disconnected or when the call fails.
        String ret = "";
        if (service != null) {
            try {
                ret = service.getNotificationApps();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        return ret;
    }

    public void addLocalTheme(String themeName) {
        com.tormerio.commons.utils.Logger.error("setWallpaper binder == " + service);
        if (service != null) {
            try {
                service.addLocalTheme(themeName);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }


    //analytics
    public void recordGAEvent(int eventCode, String eventID, String paramName, String paramValue) {
        // Sends a single name/value pair, while recordEvent below sends a list. Events raised
        // while disconnected are lost, and only their eventCode is logged.
        if (service != null) {
            try {
                service.recordEvent(eventCode, eventID, paramName, paramValue);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            com.tormerio.commons.utils.Logger.error("recordGAEvent binder == null, keyID == " + eventCode);
        }
    }


    public void recordEvent(int eventCode, String eventID, List<String> keyValue) {
        if (service != null) {
            try {
                // The list is passed through as one argument; this client does not inspect its
                // contents.
                service.recordEventList(eventCode, eventID, keyValue);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            com.tormerio.commons.utils.Logger.error("recordEvent binder == null, keyID == " + eventCode);
        }
    }


    public void browseOrOpenApp(String pkgName) {
        if (service != null) {
            try {
                service.browseOrOpenApp(pkgName);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            com.tormerio.commons.utils.Logger.error("browseOrOpenApp failed");
        }
    }


    /**
     * Unlike setWallpaper or setTheme, this does nothing at all while disconnected, not even
     * logging. The same holds for saveNotificationApps, removeLocalTheme, setChargingShown and
     * addLocalTheme.
     */
    public void openMarket() {
        if (service != null) {
            try {
                service.openMarket();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void setNotificationLaunchMode(int launchMode) {
        if (service != null) {
            try {
                service.setNotificationLaunchMode(launchMode);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            com.tormerio.commons.utils.Logger.error("setNotificationAccess failed");
        }
    }

    public void saveNotificationApps(String notificationApps) {
        if (service != null) {
            try {
                service.saveNotificationApps(notificationApps);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }


    public void removeLocalTheme(String themeName) {
        if (service != null) {
            try {
                service.removeLocalTheme(themeName);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    public List<String> getLocalThemeNames() {
        if (service != null) {
            try {
                // Returns null rather than an empty list when disconnected or after a
                // RemoteException.
                return service.getLocalThemeNames();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    public void setChargingShown(boolean chargingShown) {
        if (service != null) {
            try {
                service.setChargingShown(chargingShown);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }


    // Preferences of the main process, for the settings kept by LockScreenSettings in other processes.
    public boolean hasKey(String key) {
        if (service != null) {
            try {
                // A false result cannot distinguish a missing key from an unreachable service.
                return service.containsKey(key);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (service != null) {
            try {
                // defaultValue is sent to the service for its own missing-key case. The same value
                // is returned here when disconnected or after a RemoteException. getInt, getLong
                // and getString follow the same pattern.
                return service.getBoolean(key, defaultValue);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        if (service != null) {
            try {
                return service.getInt(key, defaultValue);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        if (service != null) {
            try {
                return service.getLong(key, defaultValue);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        if (service != null) {
            try {
                return service.getString(key, defaultValue);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        return defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        // A value put while disconnected is dropped after logging its key. A write made before
        // onConnected is therefore lost, not deferred. The other put methods behave the same.
        if (service != null) {
            try {
                service.putBoolean(key, value);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            com.tormerio.commons.utils.Logger.error("putBoolean failed, key == " + key);
        }
    }

    public void putInt(String key, int value) {
        if (service != null) {
            try {
                service.putInt(key, value);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            com.tormerio.commons.utils.Logger.error("putInt failed, key == " + key);
        }
    }

    public void putLong(String key, long value) {
        if (service != null) {
            try {
                service.putLong(key, value);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            com.tormerio.commons.utils.Logger.error("putLong failed, key == " + key);
        }
    }

    public void putString(String key, String value) {
        if (service != null) {
            try {
                service.putString(key, value);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            com.tormerio.commons.utils.Logger.error("putString failed, key == " + key);
        }
    }

    /**
     * Callbacks come from serviceConnection, plus one immediate onConnected from addListener when
     * already bound.
     */
    public interface ConnectionListener {
        void onDisconnected();

        void onConnected();
    }
}
