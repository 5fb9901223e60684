package com.jalmelor.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelor.lockscreen.setting.LocalActivity;
import com.jalmelor.lockscreen.util.FileHelper;
import com.screen.lock.theme.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * [J] Wallpaper jobs beyond ThemeWallpaperTest: deleting local wallpapers, the daily wallpaper's type and retries, the
 * launcher-theme list.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperMoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aLongPressedLocalWallpaperIsDeletedByItsBadge() throws Exception {
        File dir = new File(FileHelper.getStorageDir(), "local");
        dir.mkdirs();
        File first = new File(dir, "a.jpg");
        File second = new File(dir, "b.jpg");
        first.createNewFile();
        second.createNewFile();
        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.wallpaper_list);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(3, grid.getAdapter().getItemCount());

        grid.getChildAt(1).findViewById(R.id.item_index).performLongClick();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View badge = grid.getChildAt(1).findViewById(R.id.item_delete);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();

        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(1, dir.listFiles().length);
    }
}
