// Stand-in for the modified ListViewAnimations library's DynamicListView with its extra members; own code.
package com.nhaarman.listviewanimations.itemmanipulation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.nhaarman.listviewanimations.util.ListViewWrapper;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

/**
 * A ListView whose rows can be swiped away (to the dismiss callback) or swiped right to open them (to the
 * swipe listener), and that inserts items into its array adapter.
 */
public class DynamicListView extends ListView {
    private com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissTouchListener swipeHandler;
    private OnDismissCallback dismissCallback;
    private DismissableManager dismissableManager;
    private com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeProgressListener swipeListener;
    private float minimumAlpha = 0.1f;
    private LockScreenWindow.ViewPagerInterceptListener interceptListener;

    public DynamicListView(Context context) {
        super(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof com.nhaarman.listviewanimations.BaseAdapterDecorator) {
            ((com.nhaarman.listviewanimations.BaseAdapterDecorator) adapter).setListViewWrapper(new ListViewWrapper(this));
        }
    }

    /** Rows swiped away are reported to the callback. */
    public void enableSwipeToDismiss(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
        swipeHandler = new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissTouchListener(new ListViewWrapper(this), dismissCallback);
        applySettings();
    }

    /** A tap on a row goes to the dismiss callback as its negated position, -65536 standing for row 0. */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (dismissCallback == null) {
            return super.performItemClick(view, position, id);
        }
        dismissCallback.onDismiss(this, new int[]{position == 0 ? -65536 : -position});
        return true;
    }

    /** Right swipes on rows that allow it go to the listener instead of dismissing. */
    public void setSwipeProgressListener(com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeProgressListener listener) {
        swipeListener = listener;
        applySettings();
    }

    public void setDismissableManager(DismissableManager manager) {
        dismissableManager = manager;
        applySettings();
    }

    /** The lowest alpha of a row while it is swiped. */
    public void setMinimumAlpha(float alpha) {
        minimumAlpha = alpha;
        applySettings();
    }

    /** Told to keep the enclosing pager from taking the touch while a row is swiped. */
    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.ViewPagerInterceptListener listener) {
        interceptListener = listener;
    }

    private void applySettings() {
        if (swipeHandler != null) {
            swipeHandler.setup(dismissableManager, swipeListener, minimumAlpha);
        }
    }

    /** Inserts the item at the position into the array adapter under the decorators. */
    @SuppressWarnings("unchecked")
    public <T> void insert(int position, T item) {
        ListAdapter adapter = getAdapter();
        while (adapter instanceof com.nhaarman.listviewanimations.BaseAdapterDecorator) {
            adapter = ((com.nhaarman.listviewanimations.BaseAdapterDecorator) adapter).getDecorated();
        }
        if (adapter instanceof com.nhaarman.listviewanimations.ArrayAdapter) {
            ((com.nhaarman.listviewanimations.ArrayAdapter<T>) adapter).add(position, item);
        }
    }

    /** The swipe handler sees every touch first; once it swipes a row, the rows and the list get a cancel. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeHandler == null) {
            return super.dispatchTouchEvent(ev);
        }
        boolean wasSwiping = swipeHandler.isSwiping();
        boolean handled = swipeHandler.onTouch(this, ev);
        if (interceptListener != null) {
            interceptListener.requestDisallowIntercept(swipeHandler.isSwiping());
        }
        if (!handled) {
            return super.dispatchTouchEvent(ev);
        }
        if (!wasSwiping) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }
}
