package com.jalmelor.lockscreen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class IntruderSelfieTest {

    @Test
    public void selfieCanBeEnabledOnlyWithAPassword() {
        SettingIntruderActivity activity = Robolectric.buildActivity(SettingIntruderActivity.class).setup().get();
        View enableRow = activity.findViewById(R.id.intruder_shot_enable);

        enableRow.performClick();
        assertFalse(LockScreenSettings.isIntruderSelfieEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        LockScreenSettings.setGesturePassword("hash");
        LockScreenSettings.setPasswordType(1);
        enableRow.performClick();
        assertTrue(LockScreenSettings.isIntruderSelfieEnabled());
    }

    @Test
    public void albumDeletesTheChosenPhoto() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Intruder Selfies");
        dir.mkdirs();
        for (String name : new String[]{"1000.jpg", "2000.jpg"}) {
            new FileOutputStream(new File(dir, name)).close();
        }
        IntruderAlbumActivity activity = Robolectric.buildActivity(IntruderAlbumActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.privacy_album_list);
        assertEquals(2, grid.getAdapter().getCount());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_index).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_delete).performClick();

        assertEquals(1, dir.listFiles().length);
        assertEquals(1, grid.getAdapter().getCount());
    }
}
