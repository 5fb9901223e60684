// Stand-in for com.crashlytics.android.Crashlytics (crash reporting is a service not rebuilt here): a Fabric kit
// whose log lines go to logcat.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;
import com.tormerio.commons.utils.Logger;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart() {
        if (core != null) {
            CrashlyticsCore.setInstance(core);
        }
    }

    public static void log(int priority, String tag, String message) {
        Logger.info("Crashlytics", priority + " " + tag + " " + message);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
