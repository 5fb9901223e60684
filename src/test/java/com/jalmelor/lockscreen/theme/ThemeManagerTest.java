package com.jalmelor.lockscreen.theme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void localThemesAreWrittenToDisk() throws Exception {
        ThemeManager.getInstance().addLocalTheme("owl");
        ThemeManager.getInstance().addLocalTheme("word");
        ThemeManager.getInstance().removeLocalTheme("owl");

        // What a restart reads back: the preferences file once pending writes are done.
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        Context context = RuntimeEnvironment.getApplication();
        String saved = new String(Files.readAllBytes(
                new File(context.getDataDir(), "shared_prefs/theme_preference.xml.xml").toPath()));
        assertTrue(saved.contains("word"));
        assertFalse(saved.contains("owl"));
    }
}
