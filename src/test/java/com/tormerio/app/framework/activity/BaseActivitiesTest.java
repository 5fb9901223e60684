package com.tormerio.app.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tormerio.app.framework.ActivityTracker;
import com.tormerio.app.framework.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {

    @Before
    public void setUp() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        for (String counter : new String[]{"createdCount", "startedCount"}) {
            Field field = ActivityTracker.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
    }

    private static void assertLifecycleReported(Class<? extends Activity> activityClass) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass).setup();
        assertEquals(1, ActivityTracker.getCreatedCount());
        assertTrue(ActivityTracker.isInSession());

        controller.pause().stop();
        assertFalse(ActivityTracker.isInSession());

        controller.destroy();
        assertEquals(0, ActivityTracker.getCreatedCount());
    }

    @Test
    public void baseActivityReportsItsLifecycle() {
        assertLifecycleReported(BaseActivity.class);
    }

    @Test
    public void baseAppCompatActivityReportsItsLifecycle() {
        assertLifecycleReported(BaseAppCompatActivity.class);
    }
}
