// Stand-in for the modified ListViewAnimations library's appearance animation adapter (obfuscated name); own code.
package com.nhaarman.listviewanimations.a.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.a.ViewAnimator;
import com.nhaarman.listviewanimations.b.e;
import com.nhaarman.listviewanimations.b_2;

/** Decorates an adapter so that its items fade and slide in the first time they are shown. */
public class a_2 extends b_2 {
    private final ViewAnimator viewAnimator = new ViewAnimator();

    public a_2(BaseAdapter decorated) {
        super(decorated);
    }

    /** Sets the list this adapter is shown in. */
    public void a(AbsListView listView) {
        a(new e(listView));
    }

    public ViewAnimator d() {
        return viewAnimator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (c() != null) {
            viewAnimator.animateFirstTime(position, view);
        }
        return view;
    }
}
