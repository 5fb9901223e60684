// Stand-in for the modified ListViewAnimations library's SwipeItemLayout; own code.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A list row whose front view moves with a swipe while the rest stays. */
public class SwipeItemLayout extends FrameLayout {
    private int frontViewId;
    private View frontView;

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrontViewId(int id) {
        frontViewId = id;
        frontView = null;
    }

    public void setFrontView(View view) {
        frontView = view;
    }

    /** The view a swipe moves: the front view when one is set and found, else the whole row. */
    public View getFrontView() {
        if (frontView == null && frontViewId != 0) {
            frontView = findViewById(frontViewId);
        }
        return frontView != null ? frontView : this;
    }

    /** Puts the front view back in place. */
    public void resetFrontView() {
        View front = getFrontView();
        front.setTranslationX(0);
        front.setAlpha(1);
        setAlpha(1);
    }
}
