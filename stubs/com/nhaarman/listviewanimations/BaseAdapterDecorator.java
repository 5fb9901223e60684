// Stand-in for the modified ListViewAnimations library's BaseAdapterDecorator; own code.
package com.nhaarman.listviewanimations;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.util.ListViewWrapper;

/** An adapter that hands everything to the adapter it decorates, and knows the list it is shown in. */
public abstract class BaseAdapterDecorator extends BaseAdapter {
    private final BaseAdapter decorated;
    private ListViewWrapper listViewWrapper;

    public BaseAdapterDecorator(BaseAdapter decorated) {
        this.decorated = decorated;
    }

    /** Sets the list this adapter (and a decorated decorator) is shown in. */
    public void setListViewWrapper(ListViewWrapper wrapper) {
        listViewWrapper = wrapper;
        if (decorated instanceof BaseAdapterDecorator) {
            ((BaseAdapterDecorator) decorated).setListViewWrapper(wrapper);
        }
    }

    /** The list, null until set. */
    public ListViewWrapper getListViewWrapper() {
        return listViewWrapper;
    }

    /** The adapter under this one. */
    public BaseAdapter getDecorated() {
        return decorated;
    }

    @Override
    public int getCount() {
        return decorated.getCount();
    }

    @Override
    public Object getItem(int position) {
        return decorated.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return decorated.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return decorated.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return decorated.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return decorated.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return decorated.hasStableIds();
    }

    @Override
    public boolean isEnabled(int position) {
        return decorated.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        decorated.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        decorated.unregisterDataSetObserver(observer);
    }

    @Override
    public void notifyDataSetChanged() {
        decorated.notifyDataSetChanged();
    }
}
