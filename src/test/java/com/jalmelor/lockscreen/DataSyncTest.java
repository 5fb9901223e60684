package com.jalmelor.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.commons.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    private static String store() {
        return Preferences.get(RuntimeEnvironment.getApplication(), "notification").getString("notification_apps", "");
    }

    static IBinder serviceBinder() {
        return Robolectric.buildService(DataSyncService.class, DataSyncService.createIntent()).create().bind().get()
                .onBind(DataSyncService.createIntent());
    }

    /** The main process's binder as another process holds it: calls go as parcels, each one's code noted. */
    static IBinder acrossProcesses(final IBinder sync, final List<Integer> crossed) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                crossed.add(code);
                return sync.transact(code, data, reply, flags);
            }
        };
    }

    /** Answers the app's own bind of DataSyncService, made at its start, with the given binder. */
    static ServiceConnection connectClient(IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceConnection connection = null;
        for (ServiceConnection bound : shadowOf(app).getBoundServiceConnections()) {
            if (bound.getClass().getEnclosingClass() == DataSyncClient.class) {
                connection = bound;
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataSyncService.class), binder);
        app.bindService(DataSyncService.createIntent(), connection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return connection;
    }

    @Test
    public void clientWritesReachTheMainProcessStoreDirectlyAndAcrossProcesses() {
        // In the main process the client holds the service itself.
        IBinder sync = serviceBinder();
        ServiceConnection connection = connectClient(sync);
        DataSyncClient client = DataSyncClient.getInstance();
        client.saveNotificationApps("com.example.mail");
        assertEquals("com.example.mail", store());
        assertEquals("com.example.mail", client.getNotificationApps());

        // In the settings process the binder is another process's: calls go as parcels through the proxy.
        connection.onServiceConnected(new ComponentName(RuntimeEnvironment.getApplication(), DataSyncService.class),
                acrossProcesses(sync, new ArrayList<Integer>()));
        client.saveNotificationApps("com.example.chat,com.example.sms");
        assertEquals("com.example.chat,com.example.sms", store());
        assertEquals("com.example.chat,com.example.sms", client.getNotificationApps());
    }
}
