/*
 * Declares one method for handing a component a DebounceRunnable as its swipe listener.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

public interface SwipeListenerHolder {
    void setSwipeListener(DebounceRunnable listener);
}
