package com.jalmelor.lockscreen.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalmelor.lockscreen.util.AppUtils;
import com.tormerio.app.framework.AppContextHolder;
import com.screen.lock.theme.wallpaper.R;

/**
 * The About screen opened from the settings tab: the app's name and version, and the rows for the
 * intruder selfie and data usage settings.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version,
                AppContextHolder.getCurrentVersion().versionName));
        findViewById(R.id.about_intruder_selfie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startActivitySafely(AboutActivity.this, new Intent(AboutActivity.this, SettingIntruderActivity.class));
            }
        });
        findViewById(R.id.about_data_usage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startActivitySafely(AboutActivity.this, new Intent(AboutActivity.this, AnalyticsAdvertisingActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
