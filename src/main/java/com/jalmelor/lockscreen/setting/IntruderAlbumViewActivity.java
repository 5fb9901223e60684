/*
 * Shows a single intruder selfie full screen, with its timestamp, in one of two modes set by the
 * boolean "show_rate" extra, held in fromLocker. With the flag set it shows a close button and a
 * bottom bar with a rate button, and a tap on the image toggles the title and bottom bars. Opening
 * in this mode also clears the selfie manager's last path and records an alert event. With the
 * flag clear the extra controls are hidden and a tap closes the screen. readIntent must run before
 * updateViews, which reads imagePath and fromLocker; onNewIntent repeats both for a new image.
 */
package com.jalmelor.lockscreen.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.IntruderSelfieManager;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.view.FloatingWindow;
import com.tormerio.app.framework.activity.BaseActivity;
import com.tormerio.app.util.RateHelper;
import com.tormerio.commons.utils.Logger;
import com.screen.lock.theme.wallpaper.R;

public class IntruderAlbumViewActivity extends BaseActivity {
    private ImageView albumImage;
    private View bottomView;
    private View cancelImage;
    /**
     * Starts true because the title and bottom bars start visible; toggleControls flips it.
     */
    private boolean controlsVisible = true;
    /**
     * The initial value is overwritten by readIntent, which defaults to false when the extra is
     * absent.
     */
    private boolean fromLocker = true;
    private String imagePath;
    private View titleView;
    private Button rateButton;
    private TextView timeText;

    /**
     * Created on first show and set back to null by hideRateGuide, so each show after a hide
     * inflates a fresh window.
     */
    private FloatingWindow rateGuideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_intruder_album_activity);

        readIntent();
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in readIntent return the new intent instead of the one the
        // activity started with.
        setIntent(intent);
        readIntent();
        updateViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("URL");
        // The "show_rate" extra is what selects locker mode; the album screen passes false.
        fromLocker = intent.getBooleanExtra("show_rate", false);

        Logger.debug("intruder  path == " + imagePath + "  fromLocker == " + fromLocker);

        if (fromLocker) {
            IntruderSelfieManager.getInstance().setLastPath(null);
            EventRecorder.recordEvent("Setting_Intruder_Alert_Shown", null, null);
            ItemFactory.createItemWithKey(295, "");
        }
    }

    private void initViews() {
        albumImage = (ImageView) findViewById(R.id.intruder_album_image);
        albumImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (IntruderAlbumViewActivity.this.fromLocker) {
                    // toggleControls is reachable only in locker mode, the only mode where the
                    // bottom bar it toggles is shown.
                    IntruderAlbumViewActivity.this.toggleControls();
                } else {
                    IntruderAlbumViewActivity.this.finish();
                }
            }
        });

        timeText = (TextView)findViewById(R.id.intruder_view_album_time);

        titleView = findViewById(R.id.intruder_album_title);
        bottomView = findViewById(R.id.intruder_album_bottom);
        cancelImage = findViewById(R.id.intruder_album_cancel_image);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventRecorder.recordEvent("Setting_Intruder_Alert_Close_Clicked", null, null);
                ItemFactory.createItemWithKey(298, "");
                IntruderAlbumViewActivity.this.finish();
            }
        });

        rateButton = (Button) findViewById(R.id.intruder_album_rate);
        rateButton.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RateHelper.rate();
                showRateGuide();
                EventRecorder.recordEvent("Setting_Intruder_Alert_RateClicked", null, null);
                ItemFactory.createItemWithKey(296, "");
            }
        });
        updateViews();
    }

    private void updateViews() {
        if (this.fromLocker) {
            this.cancelImage.setVisibility(View.VISIBLE);
            this.bottomView.setVisibility(View.VISIBLE);
        } else {
            this.cancelImage.setVisibility(View.GONE);
            this.bottomView.setVisibility(View.GONE);
        }

        // The image path is parsed as a URI string, and the same string is handed to
        // formatTimestamp for the time label.
        albumImage.setImageURI(Uri.parse(imagePath));
        this.timeText.setText(IntruderSelfieManager.getInstance().formatTimestamp(imagePath));
    }

    private void toggleControls() {
        // Only the title and bottom bars toggle; the close button keeps its visibility.
        this.controlsVisible = !this.controlsVisible;
        if (this.controlsVisible) {
            this.titleView.setVisibility(View.VISIBLE);
            this.bottomView.setVisibility(View.VISIBLE);
            return;
        }
        this.titleView.setVisibility(View.GONE);
        this.bottomView.setVisibility(View.GONE);
    }

    @SuppressLint("InflateParams")
    private void showRateGuide() {
        Logger.debug("showRateGuideView  gv == " + this.rateGuideView);
        if (this.rateGuideView == null) {
            this.rateGuideView = (FloatingWindow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_rate_guide_view, null);
        }
        Logger.debug("showRateGuideView  gv11 == " + this.rateGuideView);

        // Listeners are attached on every show, since hideRateGuide clears them on the window it
        // drops.
        this.rateGuideView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                IntruderAlbumViewActivity.this.hideRateGuide();
                return true;
            }
        });
        this.rateGuideView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Close the guide when the back key is released
                if (keyCode != 4 || 1 != event.getAction()) {
                    return false;
                }
                IntruderAlbumViewActivity.this.hideRateGuide();
                return true;
            }
        });
        // The window must be focusable and focused for its key listener to receive the back key.
        this.rateGuideView.setFocusableInTouchMode(true);
        this.rateGuideView.requestFocus();
        this.rateGuideView.showWithTimeout(-1L);
    }

    private void hideRateGuide() {
        if (this.rateGuideView != null) {
            this.rateGuideView.hide();
            // Listeners are cleared and the field nulled, so a later showRateGuide starts from a
            // new window.
            this.rateGuideView.clearListeners();
            this.rateGuideView = null;
        }
    }

    public void finish() {
        super.finish();
        // Left-to-right slide on every close, whether from the close button, a tap in album mode
        // or the back key.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
