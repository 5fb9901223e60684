package com.tormerio.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.tormerio.app.framework.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionAndPackageUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
    }

    /** Launches the app as version (code, name) after a launch of version (lastCode, lastName). */
    private void launch(int code, String name, int lastCode, String lastName) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = code;
        info.versionName = name;
        app.getSharedPreferences("framework_launch_info", Context.MODE_PRIVATE).edit()
                .putInt("last_version_code", lastCode).putString("last_version_name", lastName).commit();
        AppContextHolder.init(app);
    }

    @Test
    public void upgradeComparesVersionCodes() {
        launch(5, "1.0.0", 4, "9.0.0");
        assertTrue(VersionUtils.isVersionUpgraded());

        launch(5, "1.0.0", 5, "0.1.0");
        assertFalse(VersionUtils.isVersionUpgraded());
    }

    @Test
    public void upgradeComparesVersionNamesWhenACodeIsUnknown() {
        launch(-1, "3.0.0", 7, "2.5.0");
        assertTrue(VersionUtils.isVersionUpgraded());

        launch(8, "2.5.0", -1, "3.0.0");
        assertFalse(VersionUtils.isVersionUpgraded());
    }

    @Test
    public void versionNumbersKeepTheOrderOfTheirParts() {
        assertTrue(VersionUtils.parseVersionNumber("3.0.0") > VersionUtils.parseVersionNumber("2.999.999"));
        assertTrue(VersionUtils.parseVersionNumber("1.10.0") > VersionUtils.parseVersionNumber("1.9.9"));
        assertEquals(VersionUtils.parseVersionNumber("1.2.123"), VersionUtils.parseVersionNumber("1.2.1234"));
        assertEquals(0, VersionUtils.parseVersionNumber("1.2"));
    }

    @Test
    public void storeCountsAsInstalledUnlessItIsTheOldMarket() {
        assertFalse(PackageUtils.isPackageInstalled("com.android.vending"));
        assertFalse(PackageUtils.isGooglePlayInstalled());

        installStore("Market");
        assertTrue(PackageUtils.isPackageInstalled("com.android.vending"));
        assertFalse(PackageUtils.isGooglePlayInstalled());

        installStore("Google Play Store");
        assertTrue(PackageUtils.isGooglePlayInstalled());
    }

    private void installStore(String label) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(store);
    }
}
