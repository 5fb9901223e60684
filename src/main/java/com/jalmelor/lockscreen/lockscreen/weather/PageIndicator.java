/*
 * Shows a row of page markers limited to a window of at most maxVisible markers around the active
 * one. addMarker inflates markers and keeps them in order in the markers list, but only the
 * markers inside the window are attached as child views. Each add, remove or activation runs
 * updateMarkers, which recomputes the window, detaches markers that left it, attaches those that
 * entered it in list order, and gives each marker its active or inactive look. visibleRange keeps
 * the previous window so that a shift of the window is applied without animation.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalmelor.lockscreen.ResourceIds;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;

public class PageIndicator extends LinearLayout {
    /**
     * Start (inclusive) and end (exclusive) of the window from the last updateMarkers call.
     */
    private int[] visibleRange;
    private int maxVisible;
    /**
     * Only setActiveMarker changes it; adding or removing markers does not shift it.
     */
    private int activeIndex;
    private ArrayList<PageIndicatorMarker> markers;

    private LayoutInflater inflater;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        visibleRange = new int[2];
        markers = new ArrayList<>();

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableAttrs.PageIndicator, defStyle, 0);
        // first attribute of the styleable: the maximum number of visible markers
        maxVisible = a.getInteger(0, 15);
        visibleRange[0] = visibleRange[1] = 0;

        inflater = LayoutInflater.from(context);

        a.recycle();

        LayoutTransition transition = getLayoutTransition();
        if (transition != null) {
            // Matches the 175ms the markers use for their own fades.
            transition.setDuration(175);
        }
    }

    /**
     * With 20 markers and maxVisible 15, active 18 gives begin 11 and end 20, then begin is pulled
     * back to 5 so the window still holds 15 markers; active 2 gives 0 to 15. A negative index
     * only prints a stack trace and the update goes on.
     */
    void updateMarkers(int activeIndex, boolean immediate) {
        if (activeIndex < 0)
            new Throwable().printStackTrace();

        int nCurrentVisible = Math.min(markers.size(), maxVisible);
        int visibleBegin = Math.max(0, activeIndex - nCurrentVisible / 2);
        int visibleEnd = Math.min(markers.size(), visibleBegin + maxVisible);

        visibleBegin = visibleEnd - Math.min(markers.size(), nCurrentVisible);
        int roomBeforeActive = (visibleEnd - visibleBegin) / 2;

        boolean rangeChanged = !(visibleRange[0] == visibleBegin && visibleRange[1] == visibleEnd);
        if (!immediate) {
            pauseUpdates();
        }

        // Walks children from the end so removing one does not shift indices still to be visited.
        // A child no longer in markers gets index -1, which falls outside the window, so removed
        // markers are detached here too.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            PageIndicatorMarker child = (PageIndicatorMarker) getChildAt(i);
            int index = markers.indexOf(child);
            if (index < visibleBegin || index >= visibleEnd) {
                removeView(child);
            }
        }

        for (int i = 0; i < markers.size(); i++) {
            PageIndicatorMarker m = markers.get(i);
            if ((i < visibleBegin) || (i >= visibleEnd)) {
                // Markers outside the window are not attached, so they switch state at once.
                m.selectInactive(true);
            } else {
                if (indexOfChild(m) < 0)
                    addView(markers.get(i), i - visibleBegin);

                if (i == activeIndex) {
                    // If the window moved, markers snap to their state; otherwise they animate.
                    m.selectActive(rangeChanged);
                } else {
                    m.selectInactive(rangeChanged);
                }
            }
        }

        if (!immediate) {
            resumeUpdates();
        }

        // Saved after the loop so the next call compares against this window.
        visibleRange[0] = visibleBegin;
        visibleRange[1] = visibleEnd;
    }

    public void addMarker(int index, MarkerDrawables drawables, boolean immediate) {
        int nMarkers = markers.size();
        // The index is clamped to 0..size, so Integer.MAX_VALUE appends.
        int addPos = Math.max(0, Math.min(index, nMarkers));
        // Inflated without attaching; updateMarkers adds it as a child only if it falls inside the
        // window.
        PageIndicatorMarker marker = (PageIndicatorMarker) inflater.inflate(R.layout.page_indicator_marker, this, false);
        marker.setDrawables(drawables.activeDrawable, drawables.inactiveDrawable);
        markers.add(addPos, marker);
        updateMarkers(activeIndex, immediate);
    }

    public void addMarkers(ArrayList<MarkerDrawables> markers, boolean immediate) {
        for (int i = 0; i < markers.size(); i++) {
            addMarker(Integer.MAX_VALUE, markers.get(i), immediate);
        }
    }

    public void removeMarker(int index, boolean immediate) {
        int nMarkers = markers.size();

        if (nMarkers > 0) {
            // Clamped to the last valid index, so Integer.MAX_VALUE removes the last marker.
            int removePos = Math.max(0, Math.min(markers.size() - 1, index));
            markers.remove(removePos);
            updateMarkers(activeIndex, immediate);
        }
    }

    public void removeAllMarkers(boolean immediate) {
        while (markers.size() > 0) {
            // Removes from the end one marker at a time, each removal running a full
            // updateMarkers.
            removeMarker(Integer.MAX_VALUE, immediate);
        }
    }

    public void setActiveMarker(int newActiveIndex) {
        activeIndex = newActiveIndex;
        // immediate here only skips the pause and resume around the update; whether markers
        // animate still depends on whether the window moved.
        updateMarkers(activeIndex, true);
    }

    private void pauseUpdates() {

    }

    private void resumeUpdates() {

    }

    public static class MarkerDrawables {
        /**
         * Defaults used by the no-argument constructor.
         */
        int activeDrawable = R.drawable.page_indicator_mark_default_active;
        int inactiveDrawable = R.drawable.page_indicator_mark_default_inactive;

        public MarkerDrawables() {
        }

        public MarkerDrawables(int activeDrawable, int inactiveDrawable) {
            this.activeDrawable = activeDrawable;
            this.inactiveDrawable = inactiveDrawable;
        }
    }
}
