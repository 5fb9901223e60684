// Stand-in for the modified ListViewAnimations library's OnDismissCallback; own code.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

import android.view.ViewGroup;

/** Told which positions were dismissed, highest first; the callback removes them from its adapter. */
public interface OnDismissCallback {
    void onDismiss(ViewGroup listView, int[] reverseSortedPositions);
}
