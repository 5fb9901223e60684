package com.jalmelor.lockscreen.lockscreen.guide;

import android.os.Handler;

import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.lockscreen.boost.BoostItem;
import com.jalmelor.lockscreen.lockscreen.boost.BoostItemProvider;
import com.jalmelor.lockscreen.lockscreen.boost.MemoryCalculator;
import com.tormerio.clean.CleanManager;
import com.tormerio.clean.HSBoost;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazy singleton via a holder class; tracks the pending guide type and the boost run.
 */
public class GuideManager2 {


    private static class InstanceHolder{
        private static final GuideManager2 INSTANCE = new GuideManager2();
    }

    protected CleanManager boostManager = CleanManager.getInstance();

    private GuideType currentType = GuideType.TYPE_UNDEFINED;
    protected List<BoostItem> boostItems = new ArrayList<>();

    public static GuideManager2 getInstance(){
        return  InstanceHolder.INSTANCE;
    }

    public GuideType getCurrentType(){
        return currentType;
    }

    public void resetType(){
        currentType = GuideType.TYPE_UNDEFINED;
    }

    public void notifyLowBattery(){
        Logger.debug("notify low battery and ram usage is " + MemoryCalculator.getInstance().getUsage() + " & current brightness is "+SystemSettingManager.getInstance().getBrightness());
        // Marks the light scroller as pending; LightScrollerGuide puts it back to UNDEFINED.
        currentType = GuideType.TYPE_LIGHT_SCROLLER;
    }

    public void startBoost(){
        // The callback unregisters itself after the first scan, so it fires only once per
        // startBoost call.
        CleanManager.getInstance().appManager.registerCallback(new CleanManager.BoostCallback() {
            @Override
            public void onItemsScanned(List<HSBoost> list, long l) {
                CleanManager.getInstance().appManager.unregisterCallback(this);
            }

            @Override
            public void onBoostItem(int i, int i1, HSBoost hsBoost) {

            }
        }, new Handler());
        CleanManager.getInstance().appManager.addItems(BoostItemProvider.getDefaultItems());
        CleanManager.getInstance().appManager.start();
    }

    /**
     * Fills boostItems with the running apps that startBoost stops, for the clean panel's icons.
     */
    public void loadBoostItems() {
        boostItems.clear();
        for (HSBoost item : BoostItemProvider.getDefaultItems()) {
            boostItems.add((BoostItem) item);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<BoostItem> getBoostItems() {
        return boostItems;
    }
}
