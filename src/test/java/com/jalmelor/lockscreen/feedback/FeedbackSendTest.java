package com.jalmelor.lockscreen.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.screen.lock.theme.wallpaper.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class FeedbackSendTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private static SettingFeedbackActivity send(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingFeedbackActivity.class).putExtra("from", "menu");
        SettingFeedbackActivity activity = Robolectric.buildActivity(SettingFeedbackActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(text);
        ((EditText) activity.findViewById(R.id.email_address)).setText("user@example.org");
        activity.findViewById(R.id.feed_back_send).performClick();
        return activity;
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void blankIsRefusedAndTextReachesTheServerWithThanks() throws Exception {
        SettingFeedbackActivity blank = send("   ");
        assertEquals(blank.getString(R.string.feedback_none_content), toast());
        assertFalse(blank.isFinishing());

        SettingFeedbackActivity sent = send("The clock is too small");
        assertEquals(sent.getString(R.string.feedback_send_success), toast());
        assertTrue(sent.isFinishing());
        StubServerRule.idleMainUntil(() -> !StubServer.FEEDBACK.isEmpty());
        Thread.sleep(300);
        assertEquals(1, StubServer.FEEDBACK.size());
        JSONObject body = new JSONObject(StubServer.FEEDBACK.get(0));
        assertEquals("The clock is too small", body.getString("Content"));
        assertEquals("user@example.org", body.getString("Email"));
    }
}
