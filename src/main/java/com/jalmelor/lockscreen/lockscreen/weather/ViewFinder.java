package com.jalmelor.lockscreen.lockscreen.weather;

import android.app.Activity;
import android.view.View;

/**
 * findViewById typed by the assignment.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
