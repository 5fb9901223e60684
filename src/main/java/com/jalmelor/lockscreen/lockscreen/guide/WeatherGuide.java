package com.jalmelor.lockscreen.lockscreen.guide;

import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.utils.EventBundle;

/**
 * Extreme-weather card built by WeatherGuideFactory; opening it shows the weather page scrolled to
 * the forecast hour.
 */
public class WeatherGuide extends BaseGuide {
    public int descriptionRes;
    public int typeRes;
    public int hour;
    public int dayOfMonth;
    public int tipRes;
    public int iconRes;
    public int tipIconRes;
    public int temperature;
    public String city;

    public WeatherGuide() {
        type = GuideType.TYPE_EXTREME_WEATHER;
        id = idSlot4;
    }

    @Override
    public void onOpen() {
        super.onOpen();
        EventBundle bundle = new EventBundle();
        bundle.putInt("NOTIFICATION_GOTO_EXTREME_WEATHER_HOUR", hour);
        NotificationCenter.postNotification("NOTIFICATION_GOTO_EXTREME_WEATHER", bundle);
    }
}
