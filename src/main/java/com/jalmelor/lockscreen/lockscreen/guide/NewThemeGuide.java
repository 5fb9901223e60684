/*
 * Theme guide that takes its texts from the NewTheme config entry layered over a weekly one, reads
 * a schedule time from the same entry, and reports its events under 514 on top of the parent's
 * handling.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import android.content.Intent;

import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.config.ConfigManager;

import java.util.Date;
import java.util.Map;

public class NewThemeGuide extends RemindThemeGuide {
    protected Date scheduleTime;

    /**
     * The implicit RemindThemeGuide constructor runs first and applies a weekly entry; type and id
     * are then replaced, and applyConfig overwrites only the keys the NewTheme map has, so missing
     * keys keep the weekly values.
     */
    public NewThemeGuide() {
        type = GuideType.TYPE_NEW_THEME_GUIDE;
        id = newThemeId;

        Map<String, String> configMap = (Map<String, String>) ConfigManager.getMap("Application", "ThemeGuide", "NewTheme");
        applyConfig(configMap);

        scheduleTime = ConfigManager.getDate("Application", "ThemeGuide", "NewTheme", "Time");
    }

    @Override
    public void onOpen() {
        // Runs RemindThemeGuide.onOpen, which already starts the same settings page, stores the
        // dismiss time and reports under 512, so both reports are sent.
        super.onOpen();

        Intent intent = new Intent(AppContextHolder.getContext(), SettingMainActivity.class);
        intent.putExtra("page_index", 1);
        intent.putExtra("theme_type", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(AppContextHolder.getContext(), intent);
        LockScreenController.getInstance().setFlag(false);

        LockScreenSettings.setGuideDismissTime(type);

        ResultReporter.reportResult(514, "Open", true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        LockScreenSettings.setGuideDismissTime(type);

        ResultReporter.reportResult(514, "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();
        LockScreenSettings.setGuideDismissTime(type);

        ResultReporter.reportResult(514, "AutoDismiss", true);
    }
}
