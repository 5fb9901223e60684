// Stand-in for the modified ListViewAnimations library's list wrapper; own code.
package com.nhaarman.listviewanimations.util;

import android.widget.AbsListView;

/** Wraps the list an adapter decorator works on. */
public class ListViewWrapper {
    private final AbsListView listView;

    public ListViewWrapper(AbsListView listView) {
        this.listView = listView;
    }

    /** The wrapped list. */
    public AbsListView getListView() {
        return listView;
    }
}
