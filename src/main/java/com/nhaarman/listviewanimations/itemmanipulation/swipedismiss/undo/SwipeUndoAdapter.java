package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.util.ListViewWrapper;
import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

/**
 * A {@link BaseAdapterDecorator} that allows swiping items away.
 * After swiping away an item, an undo-popup is shown.
 */
public abstract class SwipeUndoAdapter extends BaseAdapterDecorator {

    private final UndoCallbacks undoCallbacks;
    private SwipeUndoTouchListener touchListener;

    protected SwipeUndoAdapter(final BaseAdapter baseAdapter, final UndoCallbacks undoCallbacks) {
        super(baseAdapter);
        this.undoCallbacks = undoCallbacks;
    }

    /**
     * Sets the list wrapper on this adapter and installs the swipe-undo touch listener,
     * unless the list is a {@link DynamicListView}.
     * This method must be called before the adapter is set on the list.
     *
     * @param absListView The list wrapper.
     */
    @Override
    public void setListViewWrapper(final ListViewWrapper absListView) {
        super.setListViewWrapper(absListView);
        // The listener is built here with the callbacks given to the constructor.
        touchListener = new SwipeUndoTouchListener(absListView, undoCallbacks);
        // A DynamicListView gets no touch listener from this adapter.
        if (!(absListView.getListView() instanceof DynamicListView)) {
            absListView.getListView().setOnTouchListener(touchListener);
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // getListViewWrapper() stays null until setListViewWrapper has run, so this catches adapters set on a list before their
        // list wrapper.
        if (getListViewWrapper() == null) {
            throw new IllegalArgumentException("Call setAbsListView() on this SwipeUndoAdapter before setAdapter()!");
        }
        return super.getView(position, convertView, parent);
    }
}
