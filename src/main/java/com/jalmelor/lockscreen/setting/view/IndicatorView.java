/*
 * Draws a strip cut into equal cells, one per column, with an indicator one cell wide. The part of
 * the indicator that lies over each cell is filled in that cell's color. animateToPage runs a
 * ValueAnimator whose value becomes animatedOffset, and onDraw adds that offset to the selected
 * cell's left edge, so each frame moves the indicator. When the animation ends, the offset is
 * folded into selectedIndex and set back to zero, so the drawn position does not jump.
 */
package com.jalmelor.lockscreen.setting.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalmelor.lockscreen.util.AppUtils;

public class IndicatorView extends View {
    private int columnCount = AppUtils.isStandardFlavor() ? 3 : 4;
    /**
     * colorsFull has four entries and colorsCompact three; activeColors is picked by the same
     * flavor check as columnCount, so activeColors[i] stays in range for every cell onDraw visits.
     */
    private int[] colorsFull = {Color.parseColor("#fb5645"), Color.parseColor("#f2c225"), Color.parseColor("#3bb9e3"), Color.parseColor("#71ea6b")};
    private int[] colorsCompact = {Color.parseColor("#fb5645"), Color.parseColor("#3bb9e3"), Color.parseColor("#71ea6b")};
    private
    int[] activeColors = AppUtils.isStandardFlavor() ? colorsCompact : colorsFull;

    private int selectedIndex = 0;
    private int animatedOffset = 0;
    private int pageWidth = 0;
    private Paint paint = new Paint();

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateToPage(int pageIndex) {
        // Derived from the current measured width; for example, 300 px over 3 columns gives 100 px
        // per page.
        pageWidth = getMeasuredWidth() / columnCount;

        // With only three columns, the second page has no cell, so later pages shift down by one.
        if (AppUtils.isStandardFlavor() && pageIndex > 1) {
            pageIndex = pageIndex - 1;
        }

        final int pageDiff = pageIndex - selectedIndex;

        final int targetPage = pageIndex;

        final ValueAnimator pageScrollAnimator = new ValueAnimator();
        // The offset runs from 0 to the full distance: going from page 0 to page 2 at 100 px per
        // page, it goes from 0 to 200, so the indicator ends over cell 2.
        pageScrollAnimator.setIntValues(0, pageDiff * pageWidth);
        pageScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedOffset = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        pageScrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Folding the offset into selectedIndex and zeroing it keeps indicatorLeft the
                // same, since 0*100+200 equals 2*100+0.
                selectedIndex = targetPage;
                animatedOffset = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        pageScrollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pageScrollAnimator.setDuration(300);
        pageScrollAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        pageWidth = getMeasuredWidth() / columnCount;

        // Partway through a move from cell 0, with an offset of 50 and 100 px cells, the indicator
        // spans 50 to 150.
        int indicatorLeft = selectedIndex * pageWidth + animatedOffset;
        int indicatorWidth = pageWidth;
        int indicatorRight = indicatorLeft + indicatorWidth;

        for (int i = 0; i < columnCount; i++) {
            int cellLeft = i * pageWidth;
            int cellRight = cellLeft + pageWidth;
            if (indicatorRight < cellLeft || indicatorLeft > cellRight) {
                // The indicator is not over this cell.
                continue;
            }

            // We take the indicator and this cell's intersection and draw that. The indicator is not guaranteed to be entirely within this cell.
            int l = cellLeft < indicatorLeft ? indicatorLeft : cellLeft;
            int w = cellRight < indicatorRight ? cellRight : indicatorRight;
            // In that example, cell 0 fills 50 to 100 in its own color and cell 1 fills 100 to
            // 150, so the indicator changes color where it crosses a cell border.
            paint.setColor(activeColors[i]);
            canvas.drawRect(l, 0, w, getMeasuredHeight(), paint);
        }
    }
}
