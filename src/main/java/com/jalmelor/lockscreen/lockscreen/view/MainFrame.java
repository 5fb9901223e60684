/*
 * MainFrame is the root layout of the lock screen's main page. It wires together the theme and
 * weather area, the camera and torch shortcuts, a settings popup, a sliding drawer that holds the
 * notification panel, and an express ad slot. While the drawer is closed, touches on the frame go
 * to an unlock listener supplied by the owner. Drawer slide callbacks set the alpha of the
 * background cover, the theme area, the ad and the bottom controls. While attached, the frame
 * observes named NotificationCenter events (screen on and off, overlays, torch state, config) and
 * handles them in onReceive. Attach-time code uses views looked up in onFinishInflate, so it
 * expects inflation from the layout to have already happened.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.lockscreen.AnalyticsLogger;
import com.jalmelor.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.lockscreen.ExpressAdRefreshTask;
import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.lockscreen.NotificationController;
import com.jalmelor.lockscreen.lockscreen.NotificationListManager;
import com.jalmelor.lockscreen.lockscreen.ScreenTimer;
import com.jalmelor.lockscreen.lockscreen.boost.BlackHoleView;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingManager;
import com.jalmelor.lockscreen.lockscreen.guide.BaseGuide;
import com.jalmelor.lockscreen.lockscreen.guide.NoOpGuide;
import com.jalmelor.lockscreen.lockscreen.quickapp.QuickAppEditView;
import com.jalmelor.lockscreen.theme.ThemeContainer;
import com.jalmelor.lockscreen.theme.ThemeManager;
import com.jalmelor.lockscreen.theme.WeatherIconHintView;
import com.jalmelor.lockscreen.util.AnimatorTracker;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.camera.CameraManager;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.EventBundle;
import com.screen.lock.theme.wallpaper.R;

/**
 * Acts as the listener for its own sliding drawer (slide, state-change and closed callbacks) and
 * as a NotificationCenter observer, so both touch gestures and app-wide events end up changing the
 * same set of visibility and alpha fields.
 */
public class MainFrame extends RelativeLayout implements SlidingDrawer.SlidingDrawerListener, NotificationObserver {
    /**
     * Receives every touch on the frame while the drawer is closed; while it is null those touches
     * are still consumed, just not acted on.
     */
    private View.OnTouchListener slidingUpUnlockTouchListener;
    /**
     * Supplied by the owner; the right listener receives the camera shortcut's touches, but only
     * while the torch is off.
     */
    private View.OnTouchListener leftSlidingUpTouchListener, rightSlidingUpTouchListener;;
    public ThemeContainer themeContainer;
    private View settingsView;
    private PopupWindow popupWindow;
    private RelativeLayout bottomOperationArea;
    private SlidingDrawer slidingDrawer;
    private View blankHandle;
    private TextView unlockText;
    /**
     * Created once by loadExpressAd and kept across detach and attach; it is only added to
     * adContainer when it has no parent.
     */
    private net.vallara.ads.expressad.AcbExpressAdView expressAdView;
    private RelativeLayout adContainer;
    private boolean adLoaded;
    /**
     * Ad refresh task registered with ScreenTimer at construction; it is activated when an ad is
     * shown or the screen turns on, and deactivated on screen off and on detach.
     */
    private ExpressAdRefreshTask lockScreenLogic;
    /**
     * Created in onFinishInflate. Its item count decides whether the background cover alpha may
     * change and whether the theme area is hidden on screen off.
     */
    public NotificationPanel recentAppsView;
    private View cameraContainer;
    private View flashlightContainer;
    private ImageView flashlightIcon;
    private View unlockImage;
    private boolean unlockTextVisible = true;
    /**
     * Mirrors the drawer's last reported state; it switches touch routing between the unlock
     * listener and the drawer's own handling.
     */
    private boolean drawerOpened = false;
    private boolean quickAppEditShowing = false;
    private boolean blackHoleShowing = false;
    private QuickAppEditView quickAppEditView;
    private BlackHoleView blackHoleView;
    private View cleanAppsView;
    /**
     * Bottom margin taken from the inflated layout, so adjustLayoutPadding can restore it on each
     * layout pass rather than compounding changes.
     */
    private int defaultBottomMargin;
    /**
     * Last alpha written to the window's background cover. animateBackgroundAlpha starts from it,
     * so a new fade continues from wherever the previous one stopped.
     */
    private float backgroundAlpha = 0;
    private ValueAnimator alphaAnimator;
    private RecentAppListener recentAppListener;
    private LockScreenWindow.ViewPagerInterceptListener viewPagerTouchListener;
    public LockScreenWindow lockScreenWindow;
    private WeatherIconHintView weatherHintView;
    private LinearLayout weatherHintContainer;

    /**
     * Set when the weather area is tapped; nothing in this class clears it again.
     */
    public boolean weatherDetailShown = false;

    public MainFrame(Context context) {
        super(context);

        initView();
    }

    public MainFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    /**
     * Called from both constructors before any child views exist, so it only touches singletons.
     * It registers this frame and the ad refresh task so they are known before inflation finishes.
     */
    private void initView() {
        NotificationController.getInstance().setMainFrame(this);
        lockScreenLogic = new ExpressAdRefreshTask();
        ScreenTimer.getInstance().addListener(lockScreenLogic);
        ScreenTimer.getInstance().restartIfStale();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Later handlers call themeContainer without a null check, so the layout must contain this
        // id; the two hint views are null-checked instead.
        themeContainer = (ThemeContainer) findViewById(R.id.time_weather_frame);
        weatherHintView = (WeatherIconHintView) themeContainer.findViewById(R.id.weather_hint_view);
        weatherHintContainer = (LinearLayout) themeContainer.findViewById(R.id.weather_hint_container);
        // The pulsing hint appears only until the user has tapped the weather view once, and only
        // while the current theme's name is "defaulttheme". The same check runs again on every
        // screen-on.
        if (!LockScreenSettings.isWeatherViewClicked()
                && ThemeManager.getInstance().loadCurrentTheme().getName().equals("defaulttheme")) {
            showWeatherHint();
        }
        // A tap on the theme area opens the weather detail page. It also stores the clicked flag
        // permanently, so neither this code nor the screen-on handler shows the hint again.
        themeContainer.setOnThemeClickListener(new ThemeContainer.OnThemeClickListener() {
            @Override
            public void onClick() {
                weatherDetailShown = true;
                lockScreenWindow.setCurrentPage(2, true);

                hideWeatherHint();
                LockScreenSettings.setWeatherViewClicked(true);

                EventRecorder.recordEvent("Weather_Detail_Show", "FROM", "Click");
                ItemFactory.createItemWithKey(327, "Click");
            }
        });

        blankHandle = findViewById(R.id.blank_handle);
        // The blank handle is the drawer's only tap target; tapping it opens the drawer, which
        // then reports back through onDrawerStateChanged.
        blankHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingDrawer.open();
            }
        });

        cameraContainer = findViewById(R.id.camera_container);
        // Every ACTION_DOWN is reported. If the torch is on at that moment, a failure toast is
        // shown and the gesture is not forwarded, because the camera is busy. Returning true keeps
        // later events of the gesture coming to this container.
        cameraContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ResultReporter.reportResult(6, "", true);
                        // The camera cannot be opened while the torch holds it
                        if (CameraManager.getInstance().isTorchOn()) {
                            ThemeToast.makeText(AppContextHolder.getContext(), R.string.mainfram_open_camera_failed,
                                    Toast.LENGTH_SHORT).show();
                            ResultReporter.reportResult(7, "Fail", true);
                        }
                        break;
                    default:
                        break;
                }

                // The torch state is read again for each event, so turning the torch off partway
                // through a gesture starts forwarding only the remaining events.
                if (!CameraManager.getInstance().isTorchOn()) {
                    if (rightSlidingUpTouchListener != null) {
                        rightSlidingUpTouchListener.onTouch(v, event);
                    }
                }
                return true;
            }
        });

        flashlightContainer = findViewById(R.id.flashlight_container);
        flashlightIcon = (ImageView) findViewById(R.id.flashlight_icon);
        // Each tap toggles the torch on a new background thread, so camera calls do not block the
        // UI thread. The icon is updated later by the EVENT_UPDATE_CAMERA handler in onReceive,
        // not here.
        flashlightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Turning the torch off also releases the camera so it can be
                            // reopened. If any camera call throws, the stack trace is printed, the
                            // event post in that branch is skipped, and the icon keeps its old
                            // image.
                            if (CameraManager.getInstance().isTorchOn()) {
                                CameraManager.getInstance().turnOffTorch();
                                CameraManager.getInstance().release();
                                NotificationCenter.postNotificationAsync("EVENT_UPDATE_CAMERA");
                                ResultReporter.reportResult(560, "Closed", true);
                            } else {
                                CameraManager.getInstance().turnOnTorch();
                                NotificationCenter.postNotificationAsync("EVENT_UPDATE_CAMERA");
                                ResultReporter.reportResult(560, "Open", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // While the drawer is closed, touches go to the unlock listener and are consumed. While it
        // is open, returning false leaves the events unconsumed, so the drawer and its children
        // handle them.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!drawerOpened) {
                    if (slidingUpUnlockTouchListener != null) {
                        slidingUpUnlockTouchListener.onTouch(view, event);
                    }
                }
                return !drawerOpened;
            }
        });

        slidingDrawer = (SlidingDrawer) findViewById(R.id.operation_area);
        slidingDrawer.setListener(this);

        bottomOperationArea = (RelativeLayout) findViewById(R.id.bottom_operation_area);
        // The cast assumes the parent is a RelativeLayout, which the later cast in
        // adjustLayoutPadding relies on as well.
        defaultBottomMargin = ((RelativeLayout.LayoutParams) bottomOperationArea.getLayoutParams()).bottomMargin;

        unlockText = (TextView) findViewById(R.id.unlock_text);
        unlockImage = findViewById(R.id.unlock_image);

        // The panel is given this frame; its item count later gates the background alpha, the
        // theme visibility on screen off and the fade on close.
        recentAppsView = new NotificationPanel(this);

        adContainer = (RelativeLayout) findViewById(R.id.rl_ad_container);

        settingsView = findViewById(R.id.lock_screen_img_setting);
        settingsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick drops rapid repeat taps so the popup is not opened twice from one
                // double tap.
                if (AppUtils.isFastClick()) {
                    return;
                }
                AnalyticsLogger.logEvent("LockScreen_settings_clicked");
                showPopupWindow(getContext(), settingsView);
            }
        });

        // Puts the handle into its resting state once views exist; onAttachedToWindow and its
        // layout callback call the same reset again.
        resetSlidingDrawer();
    }

    /**
     * Builds the settings popup only when popupWindow is null; otherwise it shows the existing
     * window again. The same field also holds the disable alert, so only one of the two exists at
     * a time.
     */
    private void showPopupWindow(final Context context, final View targetView) {
        Logger.debug("MainFrame", "showPopupWindow");
        if (popupWindow == null) {
            final View contentView = LayoutInflater.from(context).inflate(R.layout.lock_screen_popup_window, null);
            final TextView closeButton = (TextView) contentView.findViewById(R.id.txt_close_charging_boost);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) {
                        return;
                    }
                    // popupWindow must be null before showDisableAlert runs, because that method
                    // builds the alert only when the field is empty. Without this reset the alert
                    // would never appear.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    AnalyticsLogger.logEvent("LockScreen_settings_disable_clicked");
                    showDisableAlert();
                }
            });
            popupWindow = new PopupWindow(contentView);
            popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // With outside touch enabled, a non-null background lets taps outside the popup
            // dismiss it on older platform versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.update();
            // Dismissal by an outside tap or by back also clears the field, so the next settings
            // tap builds a fresh popup.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Logger.info("popupWindow", "onDismiss showPopupWindow");
                    closeButton.setOnClickListener(null);
                    popupWindow = null;
                }
            });
        }
        // The popup drops below the settings icon, shifted 80dp to the left of the icon's left
        // edge.
        popupWindow.showAsDropDown(targetView, -DisplayUtils.dpToPx(context, 80), 0);
    }

    /**
     * Shares popupWindow with the settings popup and does nothing while any popup is held in that
     * field. Both buttons dismiss the alert and call setLevel(4) on the controller; only "close
     * forever" also turns the locker setting off.
     */
    private void showDisableAlert() {
        if (popupWindow == null) {
            final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.lock_screen_alert, null);
            final View closeForeverView = contentView.findViewById(R.id.alert_close_forever);
            final View closeOnceView = contentView.findViewById(R.id.alert_close_once);
            closeForeverView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a second tap landing after the alert has already been
                    // dismissed and the field cleared.
                    if (popupWindow == null) {
                        return;
                    }
                    AnalyticsLogger.logEvent("LockScreen_settings_disable_alert_yes_clicked");
                    LockScreenSettings.setScreenLockerEnabled(false);
                    popupWindow.dismiss();
                    popupWindow = null;
                    LockScreenController.getInstance().setLevel(4);
                }
            });
            closeOnceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow == null) {
                        return;
                    }
                    AnalyticsLogger.logEvent("LockScreen_settings_disable_alert_onlythistime_clicked");
                    popupWindow.dismiss();
                    popupWindow = null;
                    LockScreenController.getInstance().setLevel(4);
                }
            });
            popupWindow = new PopupWindow(contentView);
            popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Logger.info("popupWindow", "onDismiss showPopupWindow");
                    closeForeverView.setOnClickListener(null);
                    closeOnceView.setOnClickListener(null);
                    popupWindow = null;
                }
            });
            // The alert is centred on the screen, using the theme container only as the anchor for
            // the window token.
            popupWindow.showAtLocation(themeContainer, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Creates the ad view only on the first call. Every call, including the first, then calls
     * switchAd, so each attach to the window requests the next ad.
     */
    private void loadExpressAd() {
        if (expressAdView == null) {
            expressAdView = new net.vallara.ads.expressad.AcbExpressAdView(getContext(), "Fuse");
            expressAdView.setAutoSwitchAd(3);
            expressAdView.setExpressAdViewListener(new net.vallara.ads.expressad.AcbExpressAdView.ExpressAdViewListener() {
                @Override
                public void onAdShown(net.vallara.ads.expressad.AcbExpressAdView view) {
                    // The first shown ad switches the refresh task on; until then it stays
                    // inactive.
                    adLoaded = true;
                    lockScreenLogic.setActive(true);
                }

                @Override
                public void onAdClicked(net.vallara.ads.expressad.AcbExpressAdView view) {
                    Logger.info("MainFrame", "onAdClicked");
                    // An ad click is passed to the owner as a NoOpGuide through the recent-app
                    // listener, if one is set.
                    if (recentAppListener != null) {
                        recentAppListener.onRecentAppEvent(new NoOpGuide());
                    }
                }
            });
            expressAdView.switchAd();
        } else {
            expressAdView.switchAd();
        }
    }

    private void attachExpressAd() {
        // A View can have only one parent, and addView throws if it already has one. The parent
        // check stops repeated attaches from adding the view twice, since detach never removes it.
        if (expressAdView != null && expressAdView.getParent() == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainer.addView(expressAdView, params);
        }
    }

    /**
     * Mode 0 shows the text hint; any other value shows the image. The chosen mode also decides
     * whether adjustLayoutPadding pads the text.
     */
    public void setUnlockMode(int mode) {
        if (mode == 0) {
            unlockTextVisible = true;
            unlockText.setVisibility(View.VISIBLE);
            unlockImage.setVisibility(View.GONE);
        } else {
            unlockTextVisible = false;
            unlockText.setVisibility(View.GONE);
            unlockImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from the one-shot layout listener. It resets the bottom margin to the inflated default
     * and applies fixed dp paddings, so running it more than once gives the same result.
     */
    private void adjustLayoutPadding() {
        RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams)bottomOperationArea.getLayoutParams();
        lp.bottomMargin = defaultBottomMargin;
        if (unlockTextVisible) {
            unlockText.setPadding(0, 0, 0, DisplayUtils.dpToPx(getContext(), 60));
        }
        unlockImage.setPadding(0, 0, 0, DisplayUtils.dpToPx(getContext(), 120));
        flashlightContainer.setPadding(DisplayUtils.dpToPx(getContext(), 10),
                DisplayUtils.dpToPx(getContext(), 10),
                DisplayUtils.dpToPx(getContext(), 20),
                DisplayUtils.dpToPx(getContext(), 7));
        cameraContainer.setPadding(DisplayUtils.dpToPx(getContext(), 20),
                DisplayUtils.dpToPx(getContext(), 10),
                DisplayUtils.dpToPx(getContext(), 10),
                DisplayUtils.dpToPx(getContext(), 10));
        bottomOperationArea.setLayoutParams(lp);
    }

    @Override
    public void onDrawerClosed() {
        // The bottom area was hidden when the drawer opened; it comes back only after the close
        // has fully finished, not when the state flag first changes.
        bottomOperationArea.setVisibility(VISIBLE);
    }

    @Override
    public void onDrawerStateChanged(boolean opened) {
        // The stored state is what the frame's touch listener and dispatchTouchEvent read to
        // decide who handles touches.
        drawerOpened = opened;
        if (drawerOpened) {
            bottomOperationArea.setVisibility(INVISIBLE);
            blankHandle.setVisibility(INVISIBLE);
            NotificationCenter.postNotification("EVENT_SLIDING_DRAWER_OPENED");
        } else {
            blankHandle.setVisibility(VISIBLE);
            NotificationCenter.postNotification("EVENT_SLIDING_DRAWER_CLOSED");
        }
    }

    /**
     * Offset equal to delta is the closed, resting position, and offset 0 is fully open. For
     * example, with delta 600 and offset 300 the ratio is 0.5: cover alpha 0.5, theme alpha 0.7,
     * ad alpha 0.5. Only the cover term clamps negative offsets to 0.
     */
    @Override
    public void onDrawerSlide(float offset, float delta) {
        setBackgroundAlpha(1 - (offset < 0 ? 0 : (offset / delta)));
        themeContainer.setAlpha(0.4f + 0.6f * (offset / delta));
        adContainer.setAlpha(offset / delta);
        // The bottom area fades in over the last 24dp of the drawer's travel
        float slideRegion = DisplayUtils.dpToPx(getContext(), 24);
        float nextAlpha = (offset + slideRegion - delta) / slideRegion;
        if (nextAlpha < 0) {
            nextAlpha = 0;
        } else if (nextAlpha > 1) {
            nextAlpha = 1;
        }
        bottomOperationArea.setAlpha(nextAlpha);
        NotificationController.getInstance().updateSlideAlpha(offset / delta);
    }

    /**
     * Skipped when the window is not set yet or the panel has items. In that case the cover and
     * backgroundAlpha both keep their previous values.
     */
    private void setBackgroundAlpha(float alpha) {
        if (lockScreenWindow != null && recentAppsView.getItemCount() == 0) {
            backgroundAlpha = alpha;
            lockScreenWindow.setBackgroundCoverAlpha(alpha);
        }
    }

    /**
     * Until this is called, background alpha changes and the window-related parts of the screen-on
     * and screen-off handlers do nothing.
     */
    public void setLockScreenWindow(LockScreenWindow lockScreenWindow) {
        this.lockScreenWindow = lockScreenWindow;
        NotificationCenter.postNotification("NOTIFICATION_REFRESH_REQUEST");
    }

    public void setRightSlidingUpTouchListener(View.OnTouchListener listener) {
        rightSlidingUpTouchListener = listener;
    }

    public void setSlidingUpUnlockTouchListener(View.OnTouchListener listener) {
        this.slidingUpUnlockTouchListener = listener;
    }

    public void setLeftSlidingUpTouchListener(View.OnTouchListener listener) {
        this.leftSlidingUpTouchListener = listener;
    }

    /**
     * slidingDrawer and recentAppsView exist only after onFinishInflate, so this must be called
     * after inflation. The same listener is also used by dispatchTouchEvent while the drawer is
     * open.
     */
    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.ViewPagerInterceptListener listener) {
        viewPagerTouchListener = listener;
        slidingDrawer.setViewPagerRequestDisallowInterceptTouchEventListener(viewPagerTouchListener);
        recentAppsView.setViewPagerTouchDisallowListener(viewPagerTouchListener);
    }

    /**
     * The listener also becomes the panel's clear listener. If this is called before the panel
     * exists, only the ad click path gets it.
     */
    public void setOnRecentAppListener(RecentAppListener listener) {
        recentAppListener = listener;
        if (recentAppsView != null)
            recentAppsView.setClearListener(listener);
    }

    /**
     * Cancelling a running fade first stops two animators writing the cover at once. The theme
     * alpha follows 1 − 0.6a, so a = 1 gives 0.4, matching the fully open value in onDrawerSlide.
     */
    private void animateBackgroundAlpha(boolean fadeIn) {
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        alphaAnimator = ValueAnimator.ofFloat(backgroundAlpha, fadeIn ? 1 : 0);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                setBackgroundAlpha(alpha);
                themeContainer.setAlpha(1.0f - 0.6f * alpha);
                // The field is updated even when setBackgroundAlpha skipped the write because the
                // panel has items. The next fade then starts from the animated value, not the last
                // one actually applied.
                backgroundAlpha = alpha;
            }
        });
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
    }

    public void showWeatherHint() {
        // findViewById returns null when the theme layout lacks these ids, so both hint methods do
        // nothing in that case.
        if (weatherHintContainer != null && weatherHintView != null) {
            weatherHintContainer.setVisibility(VISIBLE);
            weatherHintView.startPulse();
        }
    }

    public void hideWeatherHint() {
        if (weatherHintContainer != null && weatherHintView != null) {
            weatherHintContainer.setVisibility(GONE);
            weatherHintView.stopPulse();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the drawer is open, an ACTION_DOWN outside the drawer closes it and consumes that
        // whole event. This does not happen while the black hole or quick app edit overlay is
        // showing, so touches on those overlays still reach them.
        if (drawerOpened) {
            // A tap outside the open drawer closes it
            if (ev.getAction() == MotionEvent.ACTION_DOWN
                    && !AppUtils.isTouchInView(slidingDrawer, ev)
                    && !blackHoleShowing
                    && !quickAppEditShowing) {
                closeSlidingDrawer();
                return true;
            }
            // Interception is disallowed on down and move and released again on up and cancel, so
            // the pager cannot take over a gesture that started inside the open drawer.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (viewPagerTouchListener != null) {
                        viewPagerTouchListener.requestDisallowIntercept(false);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (viewPagerTouchListener != null) {
                        viewPagerTouchListener.requestDisallowIntercept(true);
                    }
                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void closeSlidingDrawer() {
        // The cover fades only when the panel is empty, which is also the only case where
        // setBackgroundAlpha would apply the value.
        if (recentAppsView.getItemCount() == 0) {
            animateBackgroundAlpha(false);
        }
        slidingDrawer.close(true);
    }

    /**
     * Dispatches on the event name. Only names registered in onAttachedToWindow arrive here, and
     * unknown names are ignored.
     */
    @Override
    public void onReceive(String s, EventBundle notificationInfo) {
        switch (s) {
            case "hs.commons.config.CONFIG_CHANGED":
                lockScreenLogic.loadConfig();
                break;
            case "action_switch_express_ad":
            Logger.info("AcbExpressAdView", "ACTION_SWITCH_EXPRESS_AD");
            if (expressAdView != null) {
                Logger.warn("AcbExpressAdView", "switchAd");
                expressAdView.switchAd();
            }
            break;
            case "ACTION_SCREEN_ON":
            // Undoes the screen-off handler, which hides the theme area when there are no
            // notifications.
            themeContainer.setVisibility(View.VISIBLE);
            if (recentAppsView != null) {
                NotificationCenter.postNotification("NOTIFICATION_REFRESH_REQUEST");
                if (recentAppsView.getItemCount() == 0) {
                    themeContainer.notifyThemeAdded();
                }
                if (recentAppsView.chargingView != null) {
                    recentAppsView.chargingView.startAnimation();
                }
            }

            if (!LockScreenSettings.isWeatherViewClicked()
                    && ThemeManager.getInstance().loadCurrentTheme().getName().equals("defaulttheme")) {
                showWeatherHint();
            }

            if (lockScreenWindow != null) {
                lockScreenWindow.refreshStaleWeather();
            }
            if (expressAdView != null) {
                expressAdView.switchAd();
                lockScreenLogic.setActive(true);
            }
            break;
            case "ACTION_SCREEN_OFF":
            // Screen off always marks the password as needed again, before any view work happens.
            LockScreenSettings.setPasswordNeeded(true);

            hideWeatherHint();

            themeContainer.notifyThemeRemoved();
            if (lockScreenWindow != null) {
                lockScreenWindow.pauseWeatherAnimation();
                // Screen off returns the window to its home page, so the next screen-on starts
                // there.
                lockScreenWindow.resetToHome();
            }
            if (recentAppsView != null) {
                if (recentAppsView.getItemCount() == 0) {
                    themeContainer.setVisibility(GONE);
                }
                if (recentAppsView.chargingView != null) {
                    recentAppsView.chargingView.stopAnimation();
                }
            }
            if (lockScreenWindow != null) {
                lockScreenWindow.refreshStaleWeather();
                lockScreenWindow.refreshWeatherDetailPages();
                lockScreenWindow.loadWeatherCities();
            }
            // The ad refresh task is stopped while the screen is off; screen-on starts it again
            // only if an ad view exists.
            lockScreenLogic.setActive(false);
            break;
            case "notification_event_hide_lock_screen":
            // The charging card is removed only when the device is no longer charging, and the
            // shown flag is cleared so the card can be added again later.
            if (recentAppsView != null && !ChargingManager.getInstance().isCharging()) {
                recentAppsView.removeChargingItem();
                NotificationListManager.getInstance().setChargingShown(false);
            }
            break;
            case "notification_event_scroll_to_top":
            if (lockScreenWindow != null && lockScreenWindow.getCurrentPage() != 0) {
                lockScreenWindow.setCurrentPage(1, true);
            }
            if (recentAppsView != null && recentAppsView.listView != null) {
                recentAppsView.listView.setSelectionAfterHeaderView();
            }
            break;
            case "EVENT_SHOW_BLACK_HOLE":
            // The flag makes repeated show events add only one overlay. The animation starts 500ms
            // later; the null check covers a hide event that arrives within that delay.
            if (!blackHoleShowing) {
                blackHoleView = new BlackHoleView(getContext());
                ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(blackHoleView, params);
                blackHoleShowing = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (blackHoleView != null) {
                            blackHoleView.playAnimation();
                        }
                    }
                }, 500);
            }
            break;
            case "EVENT_HIDE_BLACK_HOLE":
            if (blackHoleShowing) {
                if (blackHoleView != null) {
                    removeView(blackHoleView);
                    blackHoleView = null;
                }
                blackHoleShowing = false;
            }
            break;
            case "EVENT_LIGHT_SCROLLER":
            // The light scroller card opens the clean-apps panel, which ends with EVENT_CLEAN_APP_DISMISS.
            if (cleanAppsView == null) {
                // Inflating with this frame as the parent, but without attaching, produces
                // RelativeLayout.LayoutParams. That is what makes the centring cast below valid.
                cleanAppsView = LayoutInflater.from(getContext()).inflate(R.layout.lock_screen_clean_apps, this, false);
                ((RelativeLayout.LayoutParams) cleanAppsView.getLayoutParams()).addRule(CENTER_IN_PARENT);
                addView(cleanAppsView);
            }
            break;
            case "EVENT_CLEAN_APP_DISMISS":
            if (cleanAppsView != null) {
                removeView(cleanAppsView);
                cleanAppsView = null;
            }
            break;
            case "EVENT_SHOW_QUICK_APP_EDIT":
            // As with the black hole, the flag lets only one editor exist at a time; hide removes
            // it and clears the flag.
            if (!quickAppEditShowing) {
                quickAppEditView = new QuickAppEditView(getContext());
                ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(quickAppEditView, params);
                quickAppEditShowing = true;
            }
            break;
            case "EVENT_HIDE_QUICK_APP_EDIT":
            if (quickAppEditShowing) {
                if (quickAppEditView != null) {
                    removeView(quickAppEditView);
                    quickAppEditView = null;
                }
                quickAppEditShowing = false;
            }
            break;
            case "EVENT_UPDATE_CAMERA":
            // The icon shows the torch state as read when the event is handled, which is after the
            // background toggle has finished.
            flashlightIcon.setImageResource(CameraManager.getInstance().isTorchOn()
                    ? R.drawable.main_flashlight_on : R.drawable.main_flashlight);
            break;
            default:
            break;
        }
    }

    /**
     * Observers are added on every attach and removed all at once in onDetachedFromWindow, so each
     * attach/detach cycle leaves no extra registrations.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetSlidingDrawer();
        NotificationCenter.addObserver("hs.commons.config.CONFIG_CHANGED", this);
        NotificationCenter.addObserver("action_switch_express_ad", this);
        NotificationCenter.addObserver("ACTION_SCREEN_ON", this);
        NotificationCenter.addObserver("ACTION_SCREEN_OFF", this);
        NotificationCenter.addObserver("notification_event_hide_lock_screen", this);
        NotificationCenter.addObserver("notification_event_scroll_to_top", this);
        NotificationCenter.addObserver("EVENT_SHOW_BLACK_HOLE", this);
        NotificationCenter.addObserver("EVENT_HIDE_BLACK_HOLE", this);
        NotificationCenter.addObserver("EVENT_SHOW_QUICK_APP_EDIT", this);
        NotificationCenter.addObserver("EVENT_HIDE_QUICK_APP_EDIT", this);
        NotificationCenter.addObserver("EVENT_UPDATE_CAMERA", this);
        NotificationCenter.addObserver("EVENT_LIGHT_SCROLLER", this);
        NotificationCenter.addObserver("EVENT_CLEAN_APP_DISMISS", this);
        // One-shot listener that waits for the first layout, when view heights are known. It
        // removes itself through the API that exists on the running platform version.
        bottomOperationArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    bottomOperationArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bottomOperationArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                adjustLayoutPadding();
                // Pushes the drawer down so only its handle stays above the bottom. For example,
                // an 800px drawer with a 60px handle is translated 740px.
                slidingDrawer.setTranslationY(slidingDrawer.getHeight() - blankHandle.getHeight());
                resetSlidingDrawer();
                playFadeInAnimation();
            }
        });
        requestFocus();
        // Load must come before attach, because the first load is what creates the view that
        // attachExpressAd adds.
        loadExpressAd();
        attachExpressAd();
        if (recentAppsView != null) {
            recentAppsView.registerEvents();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this observer from every event name at once; the ad view stays in its container
        // for the next attach.
        NotificationCenter.removeObserver(this);
        if (recentAppsView != null) {
            recentAppsView.unregisterEvents();
        }
        lockScreenLogic.setActive(false);
    }

    /**
     * The frame's alpha is set to 0 first, so the 960ms fade always starts from fully transparent,
     * even if an earlier fade was interrupted.
     */
    private void playFadeInAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        setAlpha(0f);
        Animator contentAnimator = AnimatorTracker.createAnimator(this,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
        contentAnimator.setDuration(960);
        animatorSet.playTogether(contentAnimator);
        animatorSet.start();
    }

    private void resetSlidingDrawer() {
        // Blank content handle.
        blankHandle.setVisibility(VISIBLE);
        slidingDrawer.setHandle(R.id.blank_handle, 0);
    }

    /**
     * Unlike restoreState, this clears every layer in one call. When the drawer is open, the
     * bottom area is forced visible at full alpha right away, without waiting for slide callbacks.
     */
    public void resetLockScreenState() {
        if (drawerOpened) {
            closeSlidingDrawer();
            bottomOperationArea.setVisibility(VISIBLE);
            blankHandle.setVisibility(VISIBLE);
            bottomOperationArea.setAlpha(1);
        }
        if (quickAppEditShowing) {
            quickAppEditView.slideOut(false);
        }
        resetSlidingDrawer();
        // backgroundAlpha is written directly because setBackgroundAlpha skips the field when the
        // panel has items; the next fade then starts from 0.
        if (!LockScreenManager.getInstance().isLocked()) {
            backgroundAlpha = 0;
            setBackgroundAlpha(0);
            themeContainer.setAlpha(1);
        }
    }

    /**
     * Undoes one layer per call, in priority order: first the quick app editor, then (when no
     * black hole overlay is shown) an open drawer, and otherwise the resting reset.
     */
    public void restoreState() {
        if (quickAppEditShowing) {
            quickAppEditView.slideOut(true);
        } else if (!blackHoleShowing) {
            if (drawerOpened) {
                closeSlidingDrawer();
                bottomOperationArea.setVisibility(VISIBLE);
                bottomOperationArea.setAlpha(1);
            } else {
                resetSlidingDrawer();
                if (!LockScreenManager.getInstance().isLocked()) {
                    backgroundAlpha = 0;
                    setBackgroundAlpha(0);
                    themeContainer.setAlpha(1);
                }
            }
        }
    }

    /**
     * Only closes swiped-open items in the panel; it does not reload the list.
     */
    public void refreshRecentApps() {
        if (recentAppsView != null) {
            recentAppsView.closeSwipeItems();
        }
    }

    /**
     * Implemented by the owner. An ad click calls onRecentAppEvent, and the panel receives the
     * same object as its clear listener; onRecentAppSelected is not called from this class.
     */
    public interface RecentAppListener {
        void onRecentAppEvent(NoOpGuide guide);

        void onRecentAppSelected(BaseGuide guide);
    }
}
