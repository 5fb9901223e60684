/*
 * Keeps one process-wide country code that comes from three sources: the code saved in
 * preferences, the SIM or network country from telephony, and an IP lookup through
 * IpLocaleFetcher. The constructor loads the saved code. It then starts a thread that tries
 * telephony and falls back to the IP request, whose callback runs on the main looper and saves the
 * result. A session-start observer repeats the IP request while the code is still empty.
 * getCountryCode fills any gap on demand and ends with the default locale's country.
 */
package com.tormerio.commons.countrycode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.utils.EventBundle;
import com.tormerio.commons.utils.Preferences;
import com.tormerio.commons.iplocale.IpLocaleFetcher;

import java.util.Locale;

public class CountryCodeManager{

    public static CountryCodeManager instance;

    /**
     * The constructor's thread, the main-looper callback and callers of getCountryCode all read
     * and write this field, so volatile makes each write visible to the other threads. An empty
     * string means no code is known yet.
     */
    private volatile String countryCode;

    private IpLocaleFetcher ipLocaleFetcher;
    private TelephonyManager telephonyManager;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main looper because every request here passes mainHandler. A telephony code
     * still wins over the IP code. With an IP code of "de" and no SIM or network country, the
     * field becomes "DE" and is saved; a SIM country would replace it before saving.
     */
    private IpLocaleFetcher.Callback ipLocaleCallback = new IpLocaleFetcher.Callback() {

        @Override
        public void onResult(boolean success, IpLocaleFetcher fetcher) {

            if (!success) {
                return;
            }

            String ipLocaleCode = fetcher.getCachedIpLocale();

            // Compares the raw cached value with the current field, so nothing changes when the
            // server's code is empty or equal to the stored one.
            if (!TextUtils.isEmpty(ipLocaleCode) && !TextUtils.equals(ipLocaleCode, countryCode)) {
                countryCode = ipLocaleCode.toUpperCase(Locale.ROOT);
                String telephonyLocale = detectCountryCode();

                if (!TextUtils.isEmpty(telephonyLocale)) {
                    countryCode = telephonyLocale;
                }

                saveCountryCode(countryCode);
            }
        }

    };


    private NotificationObserver sessionListener = new NotificationObserver() {

        @Override
        public void onReceive(String eventName, EventBundle info) {

            if ("hs.app.session.SESSION_START".equals(eventName)) {

                //如果上次没有请求成功，则重新请求一遍
                if (TextUtils.isEmpty(countryCode)) {
                    ipLocaleFetcher.requestIpLocale(ipLocaleCallback, mainHandler);
                }

            }
        }
    };


    /**
     * synchronized so that two first callers cannot build two instances, each starting a lookup
     * thread and registering an observer.
     */
    public static synchronized CountryCodeManager getInstance() {

        if (instance == null) {
            instance = new CountryCodeManager();
        }

        return instance;
    }

    private CountryCodeManager() {
        Context context = AppContextHolder.getContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ipLocaleFetcher = new IpLocaleFetcher(context);

        // The saved code gives a value at once while the background thread runs; that thread
        // replaces it only with a telephony code.
        countryCode = loadSavedCountryCode();

        // telephony lookup runs off the calling thread
        new Thread() {
            @Override
            public void run() {
                String telephonyCode = detectCountryCode();

                if (!TextUtils.isEmpty(telephonyCode)) {
                    countryCode = telephonyCode;
                } else {
                    ipLocaleFetcher.requestIpLocale(ipLocaleCallback, mainHandler);
                }
            }
        }.start();
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode = countryCode.toUpperCase(Locale.ROOT);
        }

        NotificationCenter.addObserver("hs.app.session.SESSION_START", sessionListener);

    }

    private String loadSavedCountryCode() {
        return Preferences.getDefault().getString("hs.app.countrycode.PREF_KEY_COUNTRYCODE", "");
    }

    /**
     * Empty codes are not written, so a failed detection keeps any code saved earlier.
     */
    private void saveCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            Preferences.getDefault().putString("hs.app.countrycode.PREF_KEY_COUNTRYCODE", countryCode);
        }
    }

    /**
     * 检测国家代码
     */
    public String detectCountryCode() {
        String countryCode = "";

        if (null != telephonyManager) {
            //根据sim卡或网络取得国家代码
            if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                // The SIM country takes precedence; the network country is read only when the SIM
                // reports none.
                countryCode = telephonyManager.getSimCountryIso().trim();
            } else if (!TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
                countryCode = telephonyManager.getNetworkCountryIso().trim();
            }
        }

        //保存读取结果
        saveCountryCode(countryCode);


        return countryCode;
    }

    /**
     * Falls back in order: the field, then a fresh telephony detection (also stored in the field),
     * then the default locale's country. For example, with an empty field, no SIM or network
     * country and a default locale of en_GB, the result is "GB". It is empty if that locale has no
     * country.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = detectCountryCode();
        }

        String country = (TextUtils.isEmpty(countryCode)) ? Locale.getDefault().getCountry().trim() : countryCode;

        return country.toUpperCase(Locale.ROOT);

    }
}
