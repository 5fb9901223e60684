/*
 * Shows and hides the notification list and its clear-all view on the lock screen's MainFrame by
 * fading them in and out. One shared instance holds notificationShown, animating and
 * pendingUpdate: a show or hide that arrives while animating only sets pendingUpdate, and when the
 * animation ends the opposite action runs one second later. setMainFrame must be called before
 * show or hide do anything. showNotifications posts its view work to the main looper, while the
 * other methods touch views directly.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jalmelor.lockscreen.lockscreen.view.MainFrame;
import com.jalmelor.lockscreen.util.LockScreenSettings;

public class NotificationController {

    private boolean notificationShown = false;
    private boolean animating = false;
    /**
     * Show's end calls hideNotifications and hide's end calls showNotifications(false), each after
     * 1 s, instead of replaying the request that set this flag.
     */
    private boolean pendingUpdate = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private MainFrame mainFrame;

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call; class loading makes it once only.
         */
        private static final NotificationController INSTANCE = new NotificationController();
    }

    public static NotificationController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setMainFrame(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        // A new frame has nothing shown yet.
        notificationShown = false;
    }

    public void showNotifications(boolean force) {
        com.tormerio.commons.utils.Logger.error("notification appear start!");

        // force skips this check and the cover-in step, so the list fade can rerun while already
        // shown.
        if (notificationShown && !force) {
            com.tormerio.commons.utils.Logger.error("notification appear but already has notifications!");
            return;
        }

        if (mainFrame == null) {
            com.tormerio.commons.utils.Logger.error("notification appear but mainframe not initialized!");
            return;
        }

        if (animating) {
            pendingUpdate = true;
            return;
        }

        animating = true;
        // Read once before the posts so every posted step uses the same value.
        final boolean hasUnfixedItems = mainFrame.recentAppsView.getNotificationCount() > 0;
        mainHandler.post(new Runnable() {
            @Override public void run() {
                com.tormerio.commons.utils.Logger.error("notification appear and unfixed item is " + hasUnfixedItems);
                if (hasUnfixedItems) {
                    mainFrame.recentAppsView.clearAllView.setAlpha(0F);
                    mainFrame.recentAppsView.clearAllView.setVisibility(View.VISIBLE);
                }

                mainFrame.themeContainer.notifyThemePacked();
            }
        });
        // Normal show timing: at 0 ms clear-all is prepared and the theme packed, at 300 ms the
        // cover animates in, at 600 ms the list fades 0 to 1 over 400 ms, ending near 1000 ms.
        if (!force) {
            mainHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    mainFrame.lockScreenWindow.animateCoverIn();
                }
            }, 300L);
        }

        mainHandler.postDelayed(new Runnable() {
            @Override public void run() {
                mainFrame.recentAppsView.listView.setAlpha(0f);
                mainFrame.recentAppsView.listView.setVisibility(View.VISIBLE);
                ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
                animator.setDuration(400L);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        float alpha = (float) animation.getAnimatedValue();
                        mainFrame.recentAppsView.listView.setAlpha(alpha);
                        if (hasUnfixedItems) {
                            mainFrame.recentAppsView.clearAllView.setAlpha(alpha);
                        }
                    }
                });

                animator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {
                    }

                    @Override public void onAnimationEnd(Animator animation) {
                        animating = false;
                        if (pendingUpdate) {
                            pendingUpdate = false;
                            mainHandler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    hideNotifications();
                                }
                            }, 1000L);
                        }
                    }

                    @Override public void onAnimationCancel(Animator animation) {
                    }

                    @Override public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();

            }
        }, 600);

        // Set at once, so a hide in the first second sees shown and animating and only becomes
        // pending.
        notificationShown = true;
    }

    public void hideNotifications() {
        com.tormerio.commons.utils.Logger.error("notification disappear start!");
        if (!notificationShown) {
            com.tormerio.commons.utils.Logger.error("notification disappear but has no notifications!");
            return;
        }

        if (mainFrame == null) {
            com.tormerio.commons.utils.Logger.error("notification disappear but mainframe not initialized!");
            return;
        }

        if (animating) {
            pendingUpdate = true;
            return;
        }

        animating = true;
        // Unlike show, hide starts at once; the views turn GONE only when the 400 ms fade to 0
        // ends.
        mainFrame.themeContainer.notifyThemeUnpacked();
        mainFrame.lockScreenWindow.animateCoverOut();
        ValueAnimator animator = ValueAnimator.ofFloat(1F, 0F);
        animator.setDuration(400L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                mainFrame.recentAppsView.listView.setAlpha(alpha);
                // Re-read on every frame, so a clear-all view that gains items mid-fade is shown
                // at the current alpha.
                if (mainFrame.recentAppsView.getNotificationCount() > 0) {
                    mainFrame.recentAppsView.clearAllView.setVisibility(View.VISIBLE);
                    mainFrame.recentAppsView.clearAllView.setAlpha(alpha);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
            }

            @Override public void onAnimationEnd(Animator animation) {
                mainFrame.recentAppsView.listView.setVisibility(View.GONE);
                mainFrame.recentAppsView.clearAllView.setVisibility(View.GONE);
                animating = false;
                if (pendingUpdate) {
                    pendingUpdate = false;
                    mainHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            showNotifications(false);
                        }
                    }, 1000L);
                }
            }

            @Override public void onAnimationCancel(Animator animation) {
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();

        // Cleared at the start, so fadeInUnfixedItem and updateSlideAlpha stop acting at once.
        notificationShown = false;
    }

    public void fadeOutUnfixedItem() {
        // Fades from the current alpha to 0 over 300 ms, then sets GONE; notificationShown is not
        // checked.
        ObjectAnimator goneAnimator = ObjectAnimator.ofFloat(mainFrame.recentAppsView.clearAllView, "alpha", 0F);
        goneAnimator.setDuration(300L);
        goneAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
            }

            @Override public void onAnimationEnd(Animator animation) {
                mainFrame.recentAppsView.clearAllView.setVisibility(View.GONE);
            }

            @Override public void onAnimationCancel(Animator animation) {
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
        goneAnimator.start();
    }

    public void fadeInUnfixedItem() {
        mainHandler.postDelayed(new Runnable() {
            @Override public void run() {
                // Checked after the 1 s delay, so a hide during the wait cancels the fade-in.
                if (!notificationShown) {
                    return;
                }
                mainFrame.recentAppsView.clearAllView.setVisibility(View.VISIBLE);
                ObjectAnimator visibleAnimator = ObjectAnimator.ofFloat(mainFrame.recentAppsView.clearAllView, "alpha", 1F);
                visibleAnimator.setDuration(300L);
                visibleAnimator.start();
            }
        }, 1000L);
    }

    public void updateSlideAlpha(float slideAlpha) {
        if (!LockScreenSettings.isNotificationEnabled() || !notificationShown) {
            return;
        }

        // Example: 0.05 hides both views; 0.5 shows the list at half alpha, and clear-all only
        // when there are notifications.
        if (slideAlpha < 0.1F) {
            mainFrame.recentAppsView.listView.setVisibility(View.GONE);
            mainFrame.recentAppsView.clearAllView.setVisibility(View.GONE);
        } else {
            mainFrame.recentAppsView.listView.setVisibility(View.VISIBLE);
            if (mainFrame.recentAppsView.getNotificationCount() > 0) {
                mainFrame.recentAppsView.clearAllView.setVisibility(View.VISIBLE);
            }
            mainFrame.recentAppsView.listView.setAlpha(slideAlpha);
            mainFrame.recentAppsView.clearAllView.setAlpha(slideAlpha);
        }
    }

    public boolean isShowing() {
        // Flips when a show or hide starts, not when its animation ends.
        return notificationShown;
    }
}
