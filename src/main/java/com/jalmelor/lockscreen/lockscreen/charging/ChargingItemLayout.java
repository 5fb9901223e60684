/*
 * A swipeable notification-panel card that swaps between a charging view and a charged view as
 * charging starts and stops. It animates its height between an expanded and a collapsed size. The
 * constructor registers a listener with the ChargingManager singleton and picks the first child
 * from the current battery state. Each swap detaches the other child and hands the new one to
 * ChargingManager, which fills it with live battery values, then broadcasts a refresh request.
 * Clicks toggle collapse and expand, and setNotificationCount collapses the card when other
 * notifications appear and expands it when it is alone again.
 */
package com.jalmelor.lockscreen.lockscreen.charging;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeItemLayout;
import com.screen.lock.theme.wallpaper.R;

/**
 * swipe item layout on notification panel.
 */
public class ChargingItemLayout extends SwipeItemLayout {
    private ChargingView chargingView;
    private ChargedView chargedView;
    /**
     * Starts at 1, so the first call with a count above 1 collapses an expanded card.
     */
    private int notificationCount = 1;
    /**
     * Set as soon as an animation starts, not when it ends; the click handler and
     * setNotificationCount both decide the direction from it.
     */
    private boolean collapsed = false;
    private boolean chargingShown = true;
    /**
     * Both heights are converted from dp to pixels once. The animations always run between these
     * two fixed values, never from the current height.
     */
    private int expandedHeight = DisplayUtils.dpToPx(getContext(), 145);
    private int collapsedHeight = DisplayUtils.dpToPx(getContext(), 63);
    /**
     * ChargingManager calls these only when speed charging is enabled, on the transition into or
     * out of charging.
     */
    private ChargingManager.ChargingListener chargingListener = new ChargingManager.ChargingListener() {
        @Override
        public void onCharging() {
            showChargingView();
        }

        @Override
        public void onDischarging() {
            showChargedView();
        }
    };

    public ChargingItemLayout(Context context) {
        super(context);

        // If ChargingManager.initialize has not run yet, its listener list is null and this
        // registration is ignored.
        ChargingManager.getInstance().addChargingListener(chargingListener);
        if (ChargingManager.getInstance().isCharging()) {
            showChargingView();
        } else {
            showChargedView();
        }

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (collapsed) {
                    expand();
                } else {
                    collapse();
                }
                // The report id depends on the live charging state, not on which child is
                // currently shown.
                if (ChargingManager.getInstance().isCharging()) {
                    ResultReporter.reportResult(540, "Clicked", true);
                } else {
                    ResultReporter.reportResult(541, "Clicked", true);
                }
            }
        });
    }

    private void showChargingView() {
        if (chargingView == null) {
            chargingView = (ChargingView) LayoutInflater.from(getContext()).inflate(R.layout.charging_charging_view, this, false);
        }
        // Only one of the two children is attached at a time; the other is removed but kept for
        // reuse.
        if (chargedView != null) {
            removeView(chargedView);
        }
        // A view can have only one parent, so it is detached first or addView would throw if it
        // were still attached somewhere.
        if (chargingView.getParent() != null) {
            ((ViewGroup)chargingView.getParent()).removeView(chargingView);
        }
        // Unlike showChargedView, which makes the charged view the front view, this clears the
        // front view before adding the charging view.
        setFrontView(null);
        chargingShown = true;
        addView(chargingView);
        // Registering the view makes ChargingManager push the current level, state and remaining
        // time into it immediately.
        ChargingManager.getInstance().setChargingView(chargingView);
        NotificationCenter.sendNotification("NOTIFICATION_REFRESH_REQUEST");
    }

    private void showChargedView() {
        if (chargedView == null) {
            chargedView = (ChargedView) LayoutInflater.from(getContext()).inflate(R.layout.charging_charged_view, this, false);
        }
        if (chargingView != null) {
            removeView(chargingView);
        }
        if (chargedView.getParent() != null) {
            ((ViewGroup)chargedView.getParent()).removeView(chargedView);
        }
        chargingShown = false;
        setFrontView(chargedView);
        addView(chargedView);
        ChargingManager.getInstance().setChargedView(chargedView);
        NotificationCenter.sendNotification("NOTIFICATION_REFRESH_REQUEST");
    }

    /**
     * Call this when the card is discarded, or the singleton keeps the listener and, through it,
     * this layout.
     */
    public void removeChargingListener() {
        if (chargingListener != null) {
            ChargingManager.getInstance().removeChargingListener(chargingListener);
        }
    }

    public void startAnimation() {
        if (chargingView != null) {
            chargingView.startAnimationForState();
        }
    }

    public void stopAnimation() {
        if (chargingView != null) {
            chargingView.stopAnimations();
        }
    }

    /**
     * Layout params exist only once the view is in a parent. Before that, the collapse waits for
     * the first global layout, then runs and unregisters itself so it fires once.
     */
    public void collapse() {
        if (getLayoutParams() != null) {
            animateCollapse();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    animateCollapse();
                    // removeOnGlobalLayoutListener exists from API 16; older versions only have
                    // the old method name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    private void animateCollapse() {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Goes from 145dp to 63dp over 300 ms. Each value is written into the shared layout params
        // and reapplied so the parent lays the card out again.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                layoutParams.height = value;
                setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(300L);
        valueAnimator.start();
        if (chargingView != null) {
            chargingView.showSecondary();
        }
        collapsed = true;
    }

    /**
     * Unlike collapse this does not wait for layout. It reads the layout params at once, so the
     * view must already be in a parent.
     */
    public void expand() {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                layoutParams.height = value;
                setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(300L);
        valueAnimator.start();
        if (chargingView != null) {
            chargingView.showPrimary();
        }
        collapsed = false;
    }

    /**
     * Example: 1 to 3 with the card expanded collapses it, and 3 to 1 while collapsed expands it.
     * 2 to 3, or any change to 0, leaves the height alone.
     */
    public void setNotificationCount(int notificationCount) {
        if (this.notificationCount == 1 && notificationCount > 1 && !collapsed) {
            collapse();
        }
        if (this.notificationCount > 1 && notificationCount == 1 && collapsed) {
            expand();
        }
        this.notificationCount = notificationCount;
    }

    public boolean isChargingShown() {
        return chargingShown;
    }
}
