/*
 * Fits a cubic spline through sample points and evaluates it. setData copies the points,
 * buildSystem forms a tridiagonal system for the second derivative at each point with zero slope
 * forced at both ends, and solveTridiagonal solves it by elimination and back substitution.
 * interpolate reads those second derivatives, so setData must run before it, with strictly
 * increasing x values and at least two points.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import java.util.List;

public class CubicSpline {
    private float[] xs, ys;
    /**
     * Only the three central diagonals of matrix are ever written or read.
     */
    private float[] intervals, rhs, secondDerivs, upper, diagonal, work;
    private float[][] matrix;
    /**
     * Always count - 1, so loops over intervals stop before it.
     */
    private int lastIndex = 0;
    private int count = 0;
    private int capacity = 0;

    /**
     * The count given here sizes the initial buffers; setData resets the count to the length of
     * its data and grows the buffers when needed.
     */
    public CubicSpline(int count) {
        this.count = count;
        ensureCapacity(this.count);
    }

    /**
     * Growing replaces every buffer with fresh arrays and drops old contents; setData refills them
     * before use.
     */
    private void ensureCapacity(int newCapacity) {
        if(newCapacity <= capacity) {
            return;
        }

        xs = new float[newCapacity];
        ys = new float[newCapacity];
        intervals = new float[newCapacity];
        rhs = new float[newCapacity];
        secondDerivs = new float[newCapacity];
        matrix = new float[newCapacity][newCapacity];
        diagonal = new float[newCapacity];
        upper = new float[newCapacity];
        work = new float[newCapacity];

        capacity = newCapacity;
    }

    public void setData(List<Float> x, List<Float> y) {
        // The count follows the shorter of the two lists on every call.
        count = Math.min(x.size(),y.size());

        ensureCapacity(count);

        lastIndex = count - 1;

        for(int index = 0; index < count; index++) {
            xs[index] = x.get(index);
            ys[index] = y.get(index);
        }

        buildSystem();

        solveTridiagonal();
    }

    public float interpolate(float x) {
        for(int index = 0; index < lastIndex; index++) {
            // Takes the first interval whose right end is at or past x, so an x left of the first
            // point uses interval 0 and is extrapolated.
            if(!(x <= xs[index + 1])) continue;

            // h and l are the distances to the right and left ends; for the interval from 2 to 4
            // at x = 3, both are 1.
            float h = xs[index + 1] - x, l = x - xs[index];

            return secondDerivs[index] * h * h * h / (6 * intervals[index]) +
                    secondDerivs[index + 1] * l * l * l / (6 * intervals[index]) +
                    (ys[index] - secondDerivs[index] * intervals[index] * intervals[index] / 6) * h / intervals[index] +
                    (ys[index+1] - secondDerivs[index + 1] * intervals[index] * intervals[index] / 6) * l / intervals[index];
        }
        // An x beyond the last point gives 0.
        return 0f;
    }

    private void buildSystem() {
        for(int index = 0; index < lastIndex; index++) {
            intervals[index] = xs[index + 1] - xs[index];
        }

        // The first and last rows encode zero end slope: 2M0 + M1 = 6/h0 · (first slope − 0).
        matrix[0][0] = 2f;
        matrix[0][1] = 1f;
        rhs[0] = 6f * ((ys[1] - ys[0]) / intervals[0] - 0) / intervals[0];

        matrix[lastIndex][lastIndex - 1] = 1f;
        matrix[lastIndex][lastIndex] = 2f;
        rhs[lastIndex] = 6f * (0 - (ys[lastIndex] - ys[lastIndex - 1]) / intervals[lastIndex - 1]) / intervals[lastIndex - 1];

        for(int index = 1; index < lastIndex; index++) {
            matrix[index][index] = 2f;
            // For interval widths 1 and 2 the left weight is 1/3 and the right weight 2/3, which
            // sum to 1 against the fixed diagonal of 2.
            matrix[index][index - 1] = intervals[index - 1] / (intervals[index - 1] + intervals[index]);
            matrix[index][index + 1] = 1f - matrix[index][index - 1];
            rhs[index] = 6.0f *
                    ((ys[index + 1] - ys[index]) / intervals[index] -
                            (ys[index] - ys[index - 1]) / intervals[index - 1]) /
                    (intervals[index] + intervals[index - 1]);
        }
    }


    private void solveTridiagonal() {
        diagonal[0] = matrix[0][0];
        work[0] = rhs[0] / diagonal[0];

        // In the forward sweep, upper holds the normalized superdiagonal, diagonal the reduced
        // pivot and work the reduced right side.
        for(int index = 1; index <= lastIndex; index++) {
            upper[index - 1] = matrix[index - 1][index] / diagonal[index - 1];

            diagonal[index] = matrix[index][index] - matrix[index][index - 1] * upper[index - 1];

            work[index] = (rhs[index] - matrix[index][index - 1] * work[index - 1]) / diagonal[index];
        }

        secondDerivs[lastIndex] = work[lastIndex];

        // Back substitution from the last point yields each second derivative.
        for(int index = lastIndex - 1; index >= 0; index--) {
            secondDerivs[index] = work [index] - upper[index] * secondDerivs[index + 1];
        }
    }
}
