package com.tormerio.app.util;

import com.tormerio.commons.utils.Preferences;

/**
 * Sends the user to rate this app in the store and remembers that it was done.
 */
public final class RateHelper {
    static final String PREF_RATED = "framework.rate.RATED";

    private RateHelper() {
    }

    public static void rate() {
        Preferences.getDefault().putBoolean(PREF_RATED, true);
        MarketUtils.openMarket();
    }
}
