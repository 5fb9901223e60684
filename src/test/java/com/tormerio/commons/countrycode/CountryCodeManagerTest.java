package com.tormerio.commons.countrycode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static server.StubServerRule.idleMainUntil;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tormerio.app.framework.ActivityTracker;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.iplocale.IpLocaleFetcher;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.Locale;

import server.StubServer;
import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeManagerTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private Application app;
    private ShadowTelephonyManager telephony;
    private Locale defaultLocale;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        // The app's start made a manager whose lookup may have reached the server as it started.
        settleLookups();
        forgetManager();
        Preferences.getDefault().remove("hs.app.countrycode.PREF_KEY_COUNTRYCODE");
        Preferences.getDefault().remove("hs.app.iplocale.PREF_KEY_IPLOCALE");
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimCountryIso("");
        telephony.setNetworkCountryIso("");
        defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(defaultLocale);
        forgetManager();
    }

    /** Drops the singleton and its session observer, so that the next getInstance() starts afresh. */
    private static void forgetManager() throws Exception {
        if (CountryCodeManager.instance != null) {
            Field observer = CountryCodeManager.class.getDeclaredField("sessionListener");
            observer.setAccessible(true);
            NotificationCenter.removeObserver((NotificationObserver) observer.get(CountryCodeManager.instance));
            CountryCodeManager.instance = null;
        }
    }

    /** Waits for the threads of the managers' lookups to end, then runs what they posted. */
    private static void settleLookups() throws Exception {
        for (int quiet = 0; quiet < 2; ) {
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement frame : thread.getStackTrace()) {
                    String name = frame.getClassName();
                    if (name.startsWith(CountryCodeManager.class.getName() + "$") || name.startsWith(IpLocaleFetcher.class.getName() + "$")) {
                        thread.join(5000);
                        busy = true;
                        break;
                    }
                }
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String codeOnceSettled() throws Exception {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return CountryCodeManager.getInstance().getCountryCode();
    }

    @Test
    public void simCountryComesFirst() throws Exception {
        telephony.setSimCountryIso("de");
        telephony.setNetworkCountryIso("it");

        assertEquals("DE", codeOnceSettled());
        assertEquals("de", Preferences.getDefault().getString("hs.app.countrycode.PREF_KEY_COUNTRYCODE", ""));
    }

    @Test
    public void networkCountryComesNext() throws Exception {
        telephony.setNetworkCountryIso("it");

        assertEquals("IT", codeOnceSettled());
    }

    @Test
    public void withoutTelephonyTheServersIpLocaleIsUsed() throws Exception {
        CountryCodeManager.getInstance();

        idleMainUntil(() -> "FR".equals(CountryCodeManager.getInstance().getCountryCode()));
        assertEquals("FR", new IpLocaleFetcher(app).getCachedIpLocale());
    }

    @Test
    public void withoutTelephonyOrServerTheSavedCodeThenTheDeviceLocaleIsUsed() throws Exception {
        StubServer.stop();
        Preferences.getDefault().putString("hs.app.countrycode.PREF_KEY_COUNTRYCODE", "NL");
        assertEquals("NL", codeOnceSettled());

        forgetManager();
        Preferences.getDefault().remove("hs.app.countrycode.PREF_KEY_COUNTRYCODE");
        assertEquals("JP", codeOnceSettled());
    }

    @Test
    public void sessionStartRetriesTheIpLocale() throws Exception {
        StubServer.stop();
        assertEquals("JP", codeOnceSettled());

        StubServer.start();
        NotificationCenter.postNotification(ActivityTracker.SESSION_START);

        idleMainUntil(() -> "FR".equals(CountryCodeManager.getInstance().getCountryCode()));
    }
}
