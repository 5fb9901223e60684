/*
 * Guide of the charging-view type with undefinedId. Opening and dismissing it do nothing.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

public class ChargingGuide extends BaseGuide {

    public ChargingGuide() {
        type = GuideType.TYPE_CHARGING_VIEW;
        id = undefinedId;
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onDismiss() {

    }
}
