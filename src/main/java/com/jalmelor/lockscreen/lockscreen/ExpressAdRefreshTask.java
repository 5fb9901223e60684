/*
 * Decides, on screen-timer ticks, when to refresh an ad. shouldTick is true only when config
 * enables refresh, setActive(true) was called, and more than the interval has passed since the
 * last refresh or activation; onTick resets the clock and posts "action_switch_express_ad" through
 * the handler.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.os.Handler;
import android.os.Message;

public class ExpressAdRefreshTask implements ScreenTimer.TickListener {

    private boolean active = false;
    private long lastRefreshTime;

    private boolean enabled;
    private long intervalMillis;

    /**
     * Built with no looper, so it binds to the constructing thread's looper, which must exist.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (msg.what == 100) {
                com.tormerio.commons.notificationcenter.NotificationCenter.postNotification("action_switch_express_ad");
            }
            super.handleMessage(msg);
        }
    };

    public ExpressAdRefreshTask() {
        lastRefreshTime = System.currentTimeMillis();
        loadConfig();
    }

    public void setActive(boolean active) {
        this.active = active;
        // Resetting here means a full interval must pass after activation before the first
        // refresh.
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override public boolean shouldTick() {
        return enabled && active && System.currentTimeMillis() - lastRefreshTime > intervalMillis;
    }

    @Override public void onTick() {
        lastRefreshTime = System.currentTimeMillis();
        Message message = new Message();
        message.what = 100;
        handler.sendMessage(message);
    }

    public void loadConfig() {
        enabled = com.tormerio.commons.config.ConfigManager.getBoolean(false, new String[]{"Application", "AutoRefresh", "enable"});
        // Read in seconds with a default of 30, giving 30000 ms.
        intervalMillis = com.tormerio.commons.config.ConfigManager.getInt(30, new String[]{"Application", "AutoRefresh", "interval"}) * 1000L;
        com.tormerio.commons.utils.Logger.info("ExpressAdTask", "config enable == " + enabled + "    interval == " + intervalMillis);
    }
}
