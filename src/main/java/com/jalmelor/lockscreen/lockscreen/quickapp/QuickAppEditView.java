/*
 * Hosts the quick-app editing panel, which holds the selected-apps row and the selection panel
 * inside editContainer. Once the first layout gives the container a height, it slides up from
 * below; tapping the slide-down arrow or the background slides it back down. Closing posts
 * EVENT_REFRESH_DISPLAY_VIEW, and after the exit animation it may show a one-time long-press tip
 * when exactly five quick-launch packages are set. A close that runs to completion ends in
 * finishEdit, either directly or after the tip is tapped. The single animator field is shared by
 * opening and closing, so starting one cancels the other.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.AppListManager;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.screen.lock.theme.wallpaper.R;

public class QuickAppEditView extends RelativeLayout {

    private View editContainer;
    private QuickAppSelectedView selectedView;
    private QuickAppSelectView selectPanel;
    private View longPressTip;
    /**
     * Shared by slideUp and slideOut; each cancels the running animation before replacing it, so
     * opening and closing never move editContainer at the same time.
     */
    private ObjectAnimator animator;

    public QuickAppEditView(Context context) {
        this(context, null);
    }

    public QuickAppEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_quick_app_edit, this, true);

        editContainer = findViewById(R.id.edit_container);
        longPressTip = findViewById(R.id.long_press_tip);
        selectedView = (QuickAppSelectedView) findViewById(R.id.selected_view);
        selectPanel = (QuickAppSelectView) findViewById(R.id.select_panel);
        final View slideDownView = findViewById(R.id.iv_slide_down);
        // Dims the arrow to 40% while it is pressed and restores it on release or cancel;
        // returning false lets the click listener below still fire.
        slideDownView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        slideDownView.setAlpha(1f);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        slideDownView.setAlpha(0.4f);
                        break;
                }
                return false;
            }
        });
        slideDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultReporter.reportResult(532, "", true);
                QuickAppEditView.this.slideOut(true);
            }
        });

        // Tapping the background view closes the panel exactly as the slide-down arrow does, with
        // the same report call.
        findViewById(R.id.background).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultReporter.reportResult(532, "", true);
                QuickAppEditView.this.slideOut(true);
            }
        });


        // Waits for the first layout so that editContainer has a real height to start the slide
        // from. The listener removes itself, so later layouts don't replay the animation; the
        // pre-Jelly Bean branch uses the older name of the same removal call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    QuickAppEditView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    QuickAppEditView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                slideUp();
            }
        });
    }

    private void slideUp() {
        // Puts the container one full height below its resting place, then animates it back to 0
        // over 300 ms; for example, a 600 px container starts at translationY 600.
        editContainer.setTranslationY(editContainer.getHeight());
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(editContainer, TRANSLATION_Y, 0);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    public void slideOut(boolean animate) {
        // Posted before either branch, so it is sent even when the slide-out is later canceled.
        com.tormerio.commons.notificationcenter.NotificationCenter.postNotification("EVENT_REFRESH_DISPLAY_VIEW");
        if (!animate) {
            // Without animation, the container jumps straight to the hidden offset and the
            // long-press tip check is skipped.
            editContainer.setTranslationY(editContainer.getHeight());
            finishEdit();
            return;
        }

        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(editContainer, TRANSLATION_Y, editContainer.getHeight());
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            // Set by onAnimationCancel. Animator also calls onAnimationEnd after a cancel, so this
            // flag stops a slide-out that slideUp replaced from going on to the tip or to
            // finishEdit.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                // 隐藏动画结束后，判断是否要显示长按快捷栏
                showLongPressTip();
            }
        });
        animator.start();
    }

    private void showLongPressTip() {
        // The tip appears only when exactly five quick-launch packages are set and the stored flag
        // is unset. The flag is marked before the tip is shown, so later closes skip it.
        if (AppListManager.getInstance().getQuickLaunchPackages().size() == 5 &&
                !LockScreenSettings.hasQuickAppLongPressTip()) {
            ResultReporter.reportResult(533, "", true);
            LockScreenSettings.markQuickAppLongPressTipShown();

            longPressTip.setVisibility(VISIBLE);
            // Fades the tip in from its current alpha; the edit stays open until the tip is
            // tapped, which fades it out and only then calls finishEdit.
            ObjectAnimator animator = ObjectAnimator.ofFloat(longPressTip, ALPHA, 1);
            animator.setDuration(300);
            animator.start();
            longPressTip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(longPressTip, ALPHA, 0);
                    animator.setDuration(300);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            finishEdit();
                        }
                    });
                    animator.start();
                }
            });
        } else {
            // With no tip to show, the edit ends right after the slide-out.
            finishEdit();
        }
    }

    /**
     * Both child views stop observing before EVENT_HIDE_QUICK_APP_EDIT goes out, so they handle no
     * further select or deselect events while the panel closes.
     */
    private void finishEdit() {
        selectedView.unregister();
        selectPanel.unregister();
        com.tormerio.commons.notificationcenter.NotificationCenter.postNotification("EVENT_HIDE_QUICK_APP_EDIT");
    }
}
