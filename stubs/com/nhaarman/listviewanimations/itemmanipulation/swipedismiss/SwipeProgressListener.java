// Stand-in for the modified ListViewAnimations library's swipe progress listener; own code.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

/** Follows a right swipe that opens a row instead of dismissing it. */
public interface SwipeProgressListener {
    /** The swipe's current offset in pixels (positive to the right). */
    void onSwiping(float offset);

    /** The swipe went far enough: the row at the position is to be opened. */
    void onSwipeOpen(int position);

    /** The swipe ended; whatever followed it is to be put back. */
    void onSwipeEnd();
}
