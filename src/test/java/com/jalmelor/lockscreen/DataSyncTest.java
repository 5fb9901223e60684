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
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    private static String store() {
        return Preferences.get(RuntimeEnvironment.getApplication(), "notification").getString("notification_apps", "");
    }

    @Test
    public void clientWritesReachTheMainProcessStoreDirectlyAndAcrossProcesses() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DataSyncService> controller =
                Robolectric.buildService(DataSyncService.class, DataSyncService.createIntent()).create().bind();
        final IBinder sync = controller.get().onBind(DataSyncService.createIntent());
        ComponentName component = new ComponentName(app, DataSyncService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component, sync);
        ServiceConnection connection = null;
        for (ServiceConnection bound : shadowOf(app).getBoundServiceConnections()) {
            if (bound.getClass().getEnclosingClass() == DataSyncClient.class) {
                connection = bound;
            }
        }
        // The app's own bind, answered now that the service gives its binder: in the main process the client
        // holds the service itself.
        app.bindService(DataSyncService.createIntent(), connection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        DataSyncClient client = DataSyncClient.getInstance();
        client.deleteItem("com.example.mail");
        assertEquals("com.example.mail", store());
        assertEquals("com.example.mail", client.getWallpaper());

        // In the settings process the binder is another process's: calls go as parcels through the proxy.
        connection.onServiceConnected(component, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return sync.transact(code, data, reply, flags);
            }
        });
        client.deleteItem("com.example.chat,com.example.sms");
        assertEquals("com.example.chat,com.example.sms", store());
        assertEquals("com.example.chat,com.example.sms", client.getWallpaper());
    }
}
