/*
 * Wraps GdprManager consent queries with logging and combines them with the first-launch version
 * code into one data-usage decision.
 */
package com.jalmelor.lockscreen.util;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.app.framework.GdprManager;
import com.tormerio.commons.utils.Logger;

public class GdprUtils {

    public static void setDataUsageEnabled(boolean enabled) {
        Logger.info("GDPR", "setDataUsageUserEnabled == " + enabled);
        GdprManager.setDataUsageUserEnabled(enabled);
    }

    public static boolean isGdprAccepted() {
        Logger.info("GDPR", "Enable == " + GdprManager.getConsentState());
        return GdprManager.getConsentState() == GdprManager.ConsentState.ACCEPTED;
    }

    public static boolean isGdprToBeConfirmed() {
        Logger.info("GDPR", "Confirm == " + GdprManager.getConsentState());
        return GdprManager.getConsentState() == GdprManager.ConsentState.TO_BE_CONFIRMED;
    }

    public static boolean isGdprDeclined() {
        Logger.info("GDPR", "Confirm == " + GdprManager.getConsentState());
        return GdprManager.getConsentState() == GdprManager.ConsentState.DECLINED;
    }

    public static boolean isDataUsageAllowed() {
        // A decline always wins. Otherwise use is allowed if consent was accepted, the user is not
        // a GDPR user, or the app was first launched at version code 6 or lower. For example, a
        // GDPR user whose consent is still to be confirmed and who first launched at 7 gets false.
        return (isGdprAccepted() || !isGdprUser() || isOldUser()) && !isGdprDeclined();
    }

    public static boolean isGdprUser() {
        Logger.info("GDPR", "isGdprUser == " + GdprManager.isGdprUser());
        return GdprManager.isGdprUser();
    }

    public static boolean isOldUser() {
        Logger.info("GDPR", "isOldUser == " + AppContextHolder.getLaunchInfo().firstLaunchVersionCode);
        return AppContextHolder.getLaunchInfo().firstLaunchVersionCode <= 6;
    }
}
