package com.tormerio.commons.notificationcenter;

import com.tormerio.commons.utils.EventBundle;

/**
 * Receives the events it was added for on the NotificationCenter bus.
 */
public interface NotificationObserver {
    void onReceive(String name, EventBundle bundle);
}
