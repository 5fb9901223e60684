// Stand-in for the modified ListViewAnimations library's swipe progress listener (obfuscated name); own code.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.f;

/** Follows a right swipe that opens a row instead of dismissing it. */
public interface b_2 {
    /** The swipe's current offset in pixels (positive to the right). */
    void a(float offset);

    /** The swipe went far enough: the row at the position is to be opened. */
    void a(int position);

    /** The swipe ended; whatever followed it is to be put back. */
    void a();
}
