/*
 * Lock-screen theme reminder whose image, icon, title and content come from one of the weekly
 * ThemeGuide config entries. Opening it starts the theme page of the settings activity; each of
 * its three callbacks first runs BaseGuide's handling, which finishes the guide for this type,
 * then stores the dismiss time and reports the event under 512.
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

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class RemindThemeGuide extends BaseGuide {
    protected String image;
    protected String icon;
    protected String title;
    protected String content;

    /**
     * Picks one of up to four weekly entries by day of month. For example, day 15 gives index 2,
     * and days 28 to 31 give index 4, which is capped at 3. A list shorter than the index uses its
     * last entry.
     */
    public RemindThemeGuide() {
        type = GuideType.TYPE_REMIND_THEME_GUIDE;
        id = remindThemeId;

        // A missing or empty list leaves all four texts null.
        List<Map<String, String>> configMapList = (List<Map<String, String>>) ConfigManager.getList("Application", "ThemeGuide", "WeekRemind");
        if (null != configMapList && configMapList.size() > 0) {
            int now = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int index = now / 7;
            applyConfig(configMapList.get(Math.min(index > 3 ? 3 : index, configMapList.size() - 1)));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }

    /**
     * Only keys present in the map overwrite a field, so a later call layers over an earlier one;
     * a null map changes nothing.
     */
    protected void applyConfig(Map<String, String> configMap) {
        if (configMap != null) {
            if (configMap.containsKey("Image")) {
                this.image = configMap.get("Image");
            }
            if (configMap.containsKey("Icon")) {
                this.icon = configMap.get("Icon");
            }
            if (configMap.containsKey("Title")) {
                this.title = configMap.get("Title");
            }
            if (configMap.containsKey("Content")) {
                this.content = configMap.get("Content");
            }
        }
    }

    @Override
    public void onOpen() {
        // For this type BaseGuide.onOpen bumps the appear count, stores the dismiss time and tells
        // GuideManager the guide finished.
        super.onOpen();

        Intent intent = new Intent(AppContextHolder.getContext(), SettingMainActivity.class);
        // Extras select page 1 of the settings activity with theme type 0.
        intent.putExtra("page_index", 1);
        intent.putExtra("theme_type", 0);
        // The context is the application's, not an activity, so Android needs
        // FLAG_ACTIVITY_NEW_TASK to start the activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(AppContextHolder.getContext(), intent);
        LockScreenController.getInstance().setFlag(false);

        LockScreenSettings.setGuideDismissTime(type);

        ResultReporter.reportResult(512, "Open", true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        LockScreenSettings.setGuideDismissTime(type);

        ResultReporter.reportResult(512, "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();
        LockScreenSettings.setGuideDismissTime(type);

        ResultReporter.reportResult(512, "AutoDismiss", true);
    }
}
