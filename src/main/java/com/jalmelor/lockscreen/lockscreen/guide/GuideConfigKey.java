/*
 * Names the per-guide counters that GuideManager reads through BaseGuide.getCounterValue for each
 * GuideType.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

public enum GuideConfigKey {

    TYPE_APPEAR_COUNT,
    TYPE_APPEAR_INTERVAL,
    TYPE_CONFLICT_DELAY_TIMES,
    TYPE_INSTALL_INTERVAL,
    TYPE_UNLOCK_TIMES,
    TYPE_AUTO_DISMISS_TIMES,
}
