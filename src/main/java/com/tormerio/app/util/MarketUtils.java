package com.tormerio.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Logger;

/**
 * Opens an app's page in the app store, or in the browser when no store app is installed.
 */
public final class MarketUtils {
    private MarketUtils() {
    }

    /** This app's own store page. */
    public static void openMarket() {
        openAppPage(AppContextHolder.getContext().getPackageName());
    }

    public static void openAppPage(String packageName) {
        Context context = AppContextHolder.getContext();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ex) {
                Logger.warn("MarketUtils", "no market or browser for " + packageName);
            }
        }
    }
}
