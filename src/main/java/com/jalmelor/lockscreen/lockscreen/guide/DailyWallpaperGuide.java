/*
 * Guide that offers the daily wallpaper changer. Opening it sets the daily wallpaper type to 1,
 * applies the next daily wallpaper at once, schedules the daily change and records the choice.
 * Dismiss and auto-dismiss only report. GuideManager offers this guide only when at least five
 * wallpapers have been set and the type is 2, so opening it moves the setting out of that state.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.WallpaperManager;
import com.jalmelor.lockscreen.lockscreen.DailyWallpaperReceiver;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;

import java.util.ArrayList;
import java.util.List;

public class DailyWallpaperGuide extends BaseGuide {

    public DailyWallpaperGuide() {
        type = GuideType.TYPE_DAILY_WALLPAPER_GUIDE;
        id = idSlot2;
        enabled = false;
    }

    @Override
    public void onOpen() {
        super.onOpen();
        // The type is set before the wallpaper is fetched and applied, and before the daily change
        // is scheduled.
        LockScreenSettings.setDailyWallpaperType(1);
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance().getNextDailyWallpaper();
        WallpaperManager.getInstance().setDailyWallpaper(wallpaperInfo);
        DailyWallpaperReceiver.scheduleDailyWallpaper(-3L);
        ResultReporter.reportResult(312,
                "Open", true);

        // One list is shared by the event recorder and ItemFactory, so both receive the same four
        // strings.
        List<String> strings = new ArrayList<String>();
        strings.add("From");
        strings.add("Guide");
        strings.add("Result");
        strings.add("daily_wallpaper_type_wifi_only");
        EventRecorder.recordEventList("Setting_Wallpaper_DailyChanger_Clicked", strings);
        ItemFactory.createItemWithList(311, strings);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        ResultReporter.reportResult(312,
                "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();
        ResultReporter.reportResult(312,
                "AutoDismiss", true);
    }
}
