package com.jalmelor.lockscreen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockTypeTest {

    /** Taps one digit four times, then lets the PIN view clear its input. */
    private static void enter(Activity activity, int digit) {
        for (int i = 0; i < 4; i++) {
            activity.findViewById(digit).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static SettingPinActivity setPin() {
        SettingPinActivity activity = Robolectric.buildActivity(SettingPinActivity.class).setup().get();
        enter(activity, R.id.one);
        enter(activity, R.id.one);
        return activity;
    }

    @Test
    public void pinIsSavedOnlyOnceConfirmed() {
        SettingPinActivity activity = Robolectric.buildActivity(SettingPinActivity.class).setup().get();
        enter(activity, R.id.one);
        enter(activity, R.id.two);

        assertEquals(activity.getString(R.string.set_pin_passwd_failed),
                ((TextView) activity.findViewById(R.id.notice)).getText().toString());
        assertFalse(LockScreenSettings.isPasswordEnabled());

        enter(activity, R.id.one);
        assertEquals(1, LockScreenSettings.getPasswordType());
        assertTrue(LockScreenSettings.isPasswordEnabled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningThePasswordOffAsksForTheCurrentOne() {
        setPin();
        Intent verify = new Intent(RuntimeEnvironment.getApplication(), SettingPinActivity.class)
                .putExtra("request_verify", true).putExtra("setPasswdType", 2);
        SettingPinActivity activity = Robolectric.buildActivity(SettingPinActivity.class, verify).setup().get();

        enter(activity, R.id.two);
        assertTrue(LockScreenSettings.isPasswordEnabled());

        enter(activity, R.id.one);
        assertFalse(LockScreenSettings.isPasswordEnabled());
        assertEquals(2, LockScreenSettings.getPasswordType());
    }
}
