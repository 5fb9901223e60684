/*
 * Extends OnDismissCallback with lookups for a row's content and undo views;
 * SwipeUndoTouchListener calls onItemDismissed once a row's dismiss animation ends.
 */
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo;

import android.view.View;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

public interface UndoCallbacks extends OnDismissCallback {
    View getContentView(final View item);
    View getUndoView(final View item);

    void onItemDismissed(final View view, final int position);

    void onItemUndone(final View view, final int position);
}
