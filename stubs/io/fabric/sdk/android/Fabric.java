// Stand-in for the Fabric SDK's io.fabric.sdk.android.Fabric (crash reporting is a service not rebuilt here):
// it starts the kits it is given, nothing leaves the device.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            if (!singleton.kits.contains(kit)) {
                singleton.kits.add(kit);
                kit.onStart();
            }
        }
        return singleton;
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }
}
