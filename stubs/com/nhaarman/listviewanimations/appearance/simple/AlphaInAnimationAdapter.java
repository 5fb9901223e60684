// Stand-in for the modified ListViewAnimations library's appearance animation adapter; own code.
package com.nhaarman.listviewanimations.appearance.simple;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.appearance.ViewAnimator;
import com.nhaarman.listviewanimations.util.ListViewWrapper;
import com.nhaarman.listviewanimations.BaseAdapterDecorator;

/** Decorates an adapter so that its items fade and slide in the first time they are shown. */
public class AlphaInAnimationAdapter extends BaseAdapterDecorator {
    private final ViewAnimator viewAnimator = new ViewAnimator();

    public AlphaInAnimationAdapter(BaseAdapter decorated) {
        super(decorated);
    }

    /** Sets the list this adapter is shown in. */
    public void setAbsListView(AbsListView listView) {
        setListViewWrapper(new ListViewWrapper(listView));
    }

    public ViewAnimator getViewAnimator() {
        return viewAnimator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (getListViewWrapper() != null) {
            viewAnimator.animateFirstTime(position, view);
        }
        return view;
    }
}
