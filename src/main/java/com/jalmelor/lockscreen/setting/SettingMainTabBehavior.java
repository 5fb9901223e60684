/*
 * Ties a `SettingMainTabView` to the vertical position of an `AppBarLayout` in the same
 * `CoordinatorLayout`. The first change records the bar's starting top and a threshold 56dp above
 * it. Later changes disable the tabs while the bar sits above its start, show the view when the
 * bar moves down past the midpoint, and hide it when the bar moves up past that point.
 */
package com.jalmelor.lockscreen.setting;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelor.lockscreen.setting.view.SettingMainTabView;
import com.jalmelor.lockscreen.util.DisplayUtils;

public class SettingMainTabBehavior extends CoordinatorLayout.Behavior {

    // 10000 marks that no app bar position has been recorded yet
    private int lastAppBarTop = 10000;
    /**
     * These are static, so every instance shares them, and each instance's first change overwrites
     * them.
     */
    private static int initialAppBarTop;
    private static int collapseThreshold;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependsOnAppBar(parent, (SettingMainTabView) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateTabOffset(parent, (SettingMainTabView) child, dependency);
    }

    public SettingMainTabBehavior() {
        super();
    }

    public SettingMainTabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean dependsOnAppBar(CoordinatorLayout parent, SettingMainTabView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    /**
     * Example with start top 0 and 56dp equal to 168px: the threshold is -168 and the midpoint
     * -84. Moving up from -50 to -100 hides the view, and moving back down to -60 shows it. Always
     * returns false, meaning the child's own position is not changed.
     */
    public boolean updateTabOffset(CoordinatorLayout parent, SettingMainTabView child, View dependency) {
        if (lastAppBarTop == 10000) {
            lastAppBarTop = dependency.getTop();
            initialAppBarTop = dependency.getTop();
            collapseThreshold = initialAppBarTop - DisplayUtils.dpToPx(com.tormerio.app.framework.AppContextHolder.getContext(), 56.0F);
            return false;
        }
        if (dependency.getTop() < initialAppBarTop) {
            child.disableTabs();
        } else {
            child.enableTabs();
        }

        if (dependency.getTop() > lastAppBarTop && dependency.getTop() > (initialAppBarTop + collapseThreshold) / 2) {
            child.show();
        } else if (dependency.getTop() < lastAppBarTop && dependency.getTop() < (initialAppBarTop + collapseThreshold) / 2) {
            child.hide();
        }
        lastAppBarTop = dependency.getTop();
        return false;
    }

}
