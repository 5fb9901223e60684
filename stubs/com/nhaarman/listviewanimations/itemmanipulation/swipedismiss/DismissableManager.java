// Stand-in for the modified ListViewAnimations library's DismissableManager; own code.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

/** Tells which rows may be swiped, and how. */
public interface DismissableManager {
    /** True when the row at the position takes no swipe at all. */
    boolean isSwipeBlocked(int position);

    /** True when the row may be swiped away (dismissed). */
    boolean isDismissable(long id, int position);

    /** True when a right swipe opens the row (with a swipe listener set) instead of dismissing it. */
    boolean isOpenable(long id, int position);
}
