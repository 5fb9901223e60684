package com.jalmelor.lockscreen.theme;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormerio.app.analytics.AppEventLogger;

/**
 * Handed to plugin theme views; a plugin reports an event by sending a message whose obj is the
 * event name, and the event is logged for it.
 */
public class ReportHandler extends Handler {

    public ReportHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof String) {
            AppEventLogger.logEvent((String) msg.obj);
        }
    }
}
