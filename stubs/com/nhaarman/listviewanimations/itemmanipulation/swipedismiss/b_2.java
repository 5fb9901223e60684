// Stand-in for the modified ListViewAnimations library's OnDismissCallback (obfuscated name); own code.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

import android.view.ViewGroup;

/** Told which positions were dismissed, highest first; the callback removes them from its adapter. */
public interface b_2 {
    void a(ViewGroup listView, int[] reverseSortedPositions);
}
