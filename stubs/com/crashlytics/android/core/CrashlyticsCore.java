// Stand-in for com.crashlytics.android.core.CrashlyticsCore (crash reporting is a service not rebuilt here):
// a reported exception is written to logcat unless the core is disabled.
package com.crashlytics.android.core;

import com.tormerio.commons.utils.Logger;

public class CrashlyticsCore {
    private static CrashlyticsCore instance;

    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static synchronized CrashlyticsCore getInstance() {
        if (instance == null) {
            instance = new CrashlyticsCore(true);
        }
        return instance;
    }

    public static synchronized void setInstance(CrashlyticsCore core) {
        instance = core;
    }

    public void logException(Throwable throwable) {
        if (!disabled) {
            Logger.error("Crashlytics", "non-fatal: " + throwable);
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
