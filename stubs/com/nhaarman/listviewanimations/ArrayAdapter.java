// Stand-in for the modified ListViewAnimations library's ArrayAdapter; own code.
package com.nhaarman.listviewanimations;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A BaseAdapter over a list of items; every change notifies the list. */
public abstract class ArrayAdapter<T> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();

    /** The items, in order (the adapter's own list). */
    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Removes every item. */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Appends the items. */
    public void addAll(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /** Removes the item; false when it was not there. */
    public boolean remove(T item) {
        boolean removed = items.remove(item);
        notifyDataSetChanged();
        return removed;
    }

    /** Inserts the item at the index. */
    public void add(int index, T item) {
        items.add(index, item);
        notifyDataSetChanged();
    }

    /** Removes and returns the item at the index. */
    public T remove(int index) {
        T removed = items.remove(index);
        notifyDataSetChanged();
        return removed;
    }
}
