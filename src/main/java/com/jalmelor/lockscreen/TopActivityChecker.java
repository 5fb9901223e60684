/*
 * Polls the foreground activity once a second, after a 3-second start delay, and shows the lock
 * screen as soon as the top activity is neither a camera nor a calculator app. startChecking and
 * stopChecking arm and cancel the Handler loop, and mChecking decides whether each tick schedules
 * the next one. A null top-activity result just waits for the next tick. init must run before
 * getInstance returns a checker.
 */
package com.jalmelor.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.lockscreen.SpecialAppHelper;
import com.tormerio.commons.utils.Logger;

public class TopActivityChecker {
    private static final int MSG_CHECK_TOP_ACTIVITY = 100;

    private static TopActivityChecker sInstance;

    private Context mContext;
    private ActivityMonitor mChecker;
    private boolean mChecking;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK_TOP_ACTIVITY) {
                ActivityMonitor.TopActivityInfo topActivityInfo = mChecker.getTopActivityInfo();
                // ActivityMonitor may find no top activity; the loop then carries on if checking
                // is still active.
                if (null == topActivityInfo) {
                    if (mChecking) {
                        sendEmptyMessageDelayed(MSG_CHECK_TOP_ACTIVITY, 1000);
                    }
                    return;
                }

                String topActivity = topActivityInfo.name;
                Logger.info("onStartCommand(), top activity = " + topActivity
                        + ", is camera app = " + SpecialAppHelper.getInstance().isCameraApp(topActivity)
                        + ", is calulator app = " + SpecialAppHelper.getInstance().isCalculatorApp(topActivity));

                boolean isAllowList = SpecialAppHelper.getInstance().isCameraApp(topActivity)
                        || SpecialAppHelper.getInstance().isCalculatorApp(topActivity);
                // Showing the lock screen also stops checking, which clears mChecking, so the
                // reschedule below is skipped and the loop ends.
                if (!isAllowList) {
                    LockScreenController.getInstance().show();
                    TopActivityChecker.getInstance().stopChecking();
                }

                if (mChecking) {
                    sendEmptyMessageDelayed(MSG_CHECK_TOP_ACTIVITY, 1000);
                }
            }
        }
    };

    private TopActivityChecker(Context context) {
        mContext = context;
        mChecker = new ActivityMonitor();
    }

    /**
     * Not synchronized, and it replaces any existing instance on each call.
     */
    public static void init(Context context) {
        sInstance = new TopActivityChecker(context);
    }

    public static TopActivityChecker getInstance() {
        return sInstance;
    }

    /**
     * A repeat call while checking is ignored, so the 3-second delay is not restarted.
     */
    public void startChecking() {
        Logger.info("startChecking(), is checking = " + mChecking);
        if (mChecking) {
            return;
        }
        mHandler.removeMessages(MSG_CHECK_TOP_ACTIVITY);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_TOP_ACTIVITY, 3000);
        mChecking = true;
    }

    /**
     * Removes the pending tick; a tick that is already running checks mChecking before it
     * reschedules.
     */
    public void stopChecking() {
        Logger.info("startChecking(), is checking = " + mChecking);
        mHandler.removeMessages(MSG_CHECK_TOP_ACTIVITY);
        mChecking = false;
    }
}
