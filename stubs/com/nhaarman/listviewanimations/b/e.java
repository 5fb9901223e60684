// Stand-in for the modified ListViewAnimations library's list wrapper (obfuscated util.ListViewWrapper); own code.
package com.nhaarman.listviewanimations.b;

import android.widget.AbsListView;

/** Wraps the list an adapter decorator works on. */
public class e {
    private final AbsListView listView;

    public e(AbsListView listView) {
        this.listView = listView;
    }

    /** The wrapped list. */
    public AbsListView k() {
        return listView;
    }
}
