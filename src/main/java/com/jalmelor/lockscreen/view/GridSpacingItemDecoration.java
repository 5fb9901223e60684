/*
 * Adds RecyclerView item offsets that put an equal gap between grid columns and above each row,
 * while every cell gives up the same width. The column of each item decides its left and right
 * insets. The afterFirstColumn flag is set by one call and read by the next, so the result depends
 * on items being measured in position order.
 */
package com.jalmelor.lockscreen.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private boolean afterFirstColumn=false;
    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        // Total width taken by the gaps in a row: with spacing 30 and 3 spans this is 60 px.
        int spacing = this.spacing * (spanCount - 1);
        int childSize = (int) (((float) (parent.getWidth() - spacing)) / ((float) spanCount));
        // Width each cell must give up. For a 1080 px parent, 3 spans and spacing 30, childSize is
        // 1020 / 3 = 340, so this is 360 - 340 = 20.
        int childSizeNotIncludeItemGap = (parent.getWidth() / spanCount) - childSize;
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        // a leading item of view type 10000 is not part of the grid
        if (parent.getAdapter().getItemViewType(0) == 10000) {
            position--;
        }
        // The header item itself ends up at -1 and gets no offsets.
        if (position == -1) {
            return;
        }
        if (position % spanCount == 0) {

            afterFirstColumn = true;
            outRect.left = 0;
            outRect.right = childSizeNotIncludeItemGap;
            outRect.top = this.spacing;
        } else if ((position + 1) % spanCount == 0) {
            afterFirstColumn = false;
            outRect.right = 0;
            outRect.left = childSizeNotIncludeItemGap;
            outRect.top = this.spacing;
        } else if (afterFirstColumn) {
            afterFirstColumn = false;
            // In the 1080 / 3 / 30 example the middle cell gets left 30 - 20 = 10 and right 10,
            // which together with its neighbours' 20 makes each gap 30 and trims 20 from every
            // cell.
            outRect.left = this.spacing - childSizeNotIncludeItemGap;
            if ((position + 2) % spanCount == 0) {
                outRect.right = this.spacing - childSizeNotIncludeItemGap;
            } else {
                outRect.right = this.spacing / 2;
            }
            outRect.top = this.spacing;
        } else if ((position + 2) % spanCount == 0) {
            afterFirstColumn = false;
            outRect.left = this.spacing / 2;
            outRect.right = this.spacing - childSizeNotIncludeItemGap;
            outRect.top = this.spacing;
        } else {
            afterFirstColumn = false;
            outRect.left = this.spacing / 2;
            outRect.right = this.spacing / 2;
            outRect.top = this.spacing;
        }
        outRect.bottom = 0;
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        // Returned for any other layout manager.
        return -1;
    }
}
