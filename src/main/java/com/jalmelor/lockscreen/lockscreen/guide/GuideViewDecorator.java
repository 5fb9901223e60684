package com.jalmelor.lockscreen.lockscreen.guide;

import android.content.Context;
import android.view.View;

import com.jalmelor.lockscreen.lockscreen.view.NotificationPanel;

/**
 * 布局的装饰类
 */
@SuppressWarnings("unused") public class GuideViewDecorator {
    /**
     * 布局写完后装饰
     * @param view inflate的view
     * @return 要显示的view
     */
    public View decorateView(Context context, View view, NotificationPanel.ItemCallback callback) {
        return view;
    }

    public void onShow() {

    }

    public void onHide() {

    }

    /**
     * Lets go of what the decorated view holds.
     */
    public void release() {

    }
}
