/*
 * Collects free-text feedback and a contact address, and on send passes them to
 * FeedbackManager.sendFeedback as a map keyed "Content" and "Email". onCreate reads the account name,
 * builds the views and attaches the send listener, in that order, because initViews uses the name
 * to fill the address field and the listener needs the button it finds. It then records a shown
 * event tagged with the "from" extra. onResume focuses the content box and raises the keyboard
 * after a short delay. All exits go through the overridden finish, so its slide transition follows
 * every close.
 */
package com.jalmelor.lockscreen.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.view.ThemeAppliedToast;
import com.tormerio.app.framework.activity.BaseAppCompatActivity;
import com.screen.lock.theme.wallpaper.R;

import java.util.HashMap;

/**
 * Setting feedback activity
 */
public class SettingFeedbackActivity extends BaseAppCompatActivity {
    private EditText contentInput;
    private EditText emailInput;
    /**
     * Read once in onCreate; null or empty leaves the address field blank and shows a hint
     * instead.
     */
    private String email;
    /**
     * Value of the "from" intent extra; if the intent lacks it, this is null and the event strings
     * read "FROM:null;Result:…".
     */
    private String source;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feedback);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        email = AppUtils.getGoogleAccountName(this);
        initViews();
        setupSendListener();

        FeedbackManager.init();

        Intent intent = getIntent();
        source = intent.getStringExtra("from");
        EventRecorder.recordEvent(
                "Setting_Sidebar_Feedback_Shown",
                "FROM",
                source
        );
        ItemFactory.createItemWithKey(
                301,
                source
        );
    }

    private void initViews() {
        contentInput = (EditText) findViewById(R.id.feedback_content);
        // Together these let long feedback wrap over several lines instead of scrolling sideways
        // on one.
        contentInput.setSingleLine(false);
        contentInput.setHorizontallyScrolling(false);
        emailInput = (EditText) findViewById(R.id.email_address);

        if (!TextUtils.isEmpty(email)) {
            emailInput.setText(email);
        } else {
            emailInput.setHint(R.string.feedback_none_email);
        }

        sendButton = (Button) findViewById(R.id.feed_back_send);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 300 ms delay runs the focus and keyboard request after onResume has returned;
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    private void setupSendListener() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eventResult;
                // Whitespace-only text counts as empty, so "   " takes the failure branch; on
                // success the map still stores the untrimmed text.
                if (!contentInput.getText().toString().trim().isEmpty()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Content", contentInput.getText().toString());
                    map.put("Email", emailInput.getText().toString());

                    // The typed address is sent as is, even if it is empty or was edited from the
                    // prefilled account name.
                    FeedbackManager.sendFeedback(map);
                    ThemeAppliedToast.makeToast(
                            SettingFeedbackActivity.this,
                            getString(R.string.feedback_send_success)
                    ).show();

                    // The activity is already finishing, with the slide transition set inside
                    // finish, when the fade transition is set and the success event is logged.
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // For example, source "menu" gives "FROM:menu;Result:Success"; both outcomes
                    // use key 302 and differ only in this string.
                    eventResult = "FROM:" + source + ";Result:Success";
                    EventRecorder.recordEvent(
                            "Setting_Sidebar_Feedback_Send_Clicked",
                            "Result",
                            eventResult
                    );
                    ItemFactory.createItemWithKey(
                            302,
                            eventResult
                    );
                } else {
                    ThemeAppliedToast.makeToast(
                            SettingFeedbackActivity.this,
                            getString(R.string.feedback_none_content)
                    ).show();
                    eventResult = "FROM:" + source + ";Result:Fail";
                    EventRecorder.recordEvent(
                            "Setting_Sidebar_Feedback_Send_Clicked",
                            "Result",
                            eventResult
                    );
                    ItemFactory.createItemWithKey(
                            302,
                            eventResult
                    );
                }

                // Block repeated taps for a second
                sendButton.setClickable(false);
                // This runs after both success and failure; a Handler on the click thread makes
                // the button clickable again 1000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendButton.setClickable(true);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen, not only the home arrow.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish call, including the toolbar one and the one after a successful
        // send.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
