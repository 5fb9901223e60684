package com.tormerio.app.framework;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormerio.commons.utils.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The user's data-usage consent. Users in the EU/EEA (by SIM country, else device locale) must confirm it; for
 * everyone else it stands accepted. Listeners hear each change.
 */
public final class GdprManager {
    private static final String PREF_CONSENT_STATE = "framework.gdpr.CONSENT_STATE";
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT",
            "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO", "CH"));

    public enum ConsentState {
        ACCEPTED, TO_BE_CONFIRMED, DECLINED
    }

    public interface ConsentListener {
        void onConsentChanged(ConsentState oldState, ConsentState newState);
    }

    private static final List<ConsentListener> listeners = new ArrayList<>();

    private GdprManager() {
    }

    public static boolean isGdprUser() {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) AppContextHolder.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country != null && GDPR_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    public static ConsentState getConsentState() {
        String saved = Preferences.getDefault().getString(PREF_CONSENT_STATE, null);
        if (saved != null) {
            return ConsentState.valueOf(saved);
        }
        return isGdprUser() ? ConsentState.TO_BE_CONFIRMED : ConsentState.ACCEPTED;
    }

    public static boolean isDataUsageUserEnabled() {
        return getConsentState() == ConsentState.ACCEPTED;
    }

    /** The user's answer: data use on (accepted) or off (declined). */
    public static void setDataUsageUserEnabled(boolean enabled) {
        setConsentState(enabled ? ConsentState.ACCEPTED : ConsentState.DECLINED);
    }

    public static void setConsentState(ConsentState state) {
        ConsentState old = getConsentState();
        Preferences.getDefault().putString(PREF_CONSENT_STATE, state.name());
        if (old == state) {
            return;
        }
        List<ConsentListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<>(listeners);
        }
        for (ConsentListener listener : targets) {
            listener.onConsentChanged(old, state);
        }
    }

    public static void addConsentListener(ConsentListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
}
