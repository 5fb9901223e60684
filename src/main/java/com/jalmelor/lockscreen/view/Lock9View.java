/*
 * Runs a 3x3 pattern lock as a ViewGroup holding nine cell views, turning a finger drag into a
 * string of cell indices. Touch events go through updateTouch, which hit-tests the cells. It also
 * adds any unvisited cell that the line skips over, and records the line segments and index digits
 * in shared state (pattern, connections, lastCell). On finger up, finishInput salts and hashes the
 * string. It then either reports a new pattern or checks it against the stored hash, sets FAILURE
 * or SUCCESS, and posts a timed reset. onDraw scales pulsing cells, draws the lines and requests
 * another frame each time.
 */
package com.jalmelor.lockscreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.jalmelor.lockscreen.ResourceIds;
import com.jalmelor.lockscreen.listener.PasswordListener;
import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller view for 9 cells lock screen.
 */

public class Lock9View extends ViewGroup {
    /**
     * Salt for the password hash
     */
    private static final String passwordSalt = LockScreenSettings.getPasswordPrefix();

    /**
     * Dynamic states, they change according to the display state of view.
     */

    private enum PatternState {
        /**
         * Normal input state.
         */
        NORMAL,             // input
        /**
         * Error input state.
         */
        FAILURE,            // input, with error cell highlighted, will turn to NORMAL after 500ms
        /**
         * Successfully input state, the view highlights which cells are selected. Then it becomes
         * NORMAL after 1000ms
         */
        SUCCESS,            // input, similar to NORMAL, but will turn to NORMAL after 1000ms
        /**
         * Disable input state.
         */
        DISABLE,            // disable input
    }

    /**
     * Current input state.
     */
    private PatternState state;

    /**
     * Cell view for the pattern lock.
     */
    private class PatternCell extends View {
        /** Cell state, used to set its display */
        private int state;
        /** Index of the cell in the 3x3 grid */
        private int index;
        /** timestamp for last pulsing start */
        public long lastHitTime;
        /** indicates whether we're pulsing */
        public boolean pulsing;

        /**
         * Reads the outer view's defaultDrawable, so readAttributes must load the drawables before
         * it creates cells, which it does. The cell starts unpulsed with lastHitTime -1.
         */
        public PatternCell(Context context, int index) {
            super(context);
            this.index = index;
            this.lastHitTime = -1;
            this.pulsing = false;
            setBackgroundDrawable(Lock9View.this.defaultDrawable);
        }

        /**
         * Only state 1 counts as active, so cells in state 0 or 2 are treated as unvisited by
         * updateTouch and findMiddleCell.
         */
        public boolean isActive() {
            return 1 == state;
        }

        /**
         * Values 0, 1 and 2 select the default, selected and error drawables. Any other value is
         * stored but leaves the background unchanged.
         */
        public void setState(int s) {
            state = s;
            switch (state) {
                case 0:
                    setBackgroundDrawable(Lock9View.this.defaultDrawable);
                    break;

                case 1:
                    setBackgroundDrawable(Lock9View.this.selectedDrawable);
                    break;

                case 2:
                    setBackgroundDrawable(Lock9View.this.errorDrawable);
                    break;

                default:
                    break;
            }
        }

        /**
         * Centres come from the laid-out bounds, so they are only meaningful after onLayout.
         * Integer division rounds down: left 10 and right 15 give 12.
         */
        public int getCenterX() {
            return (getLeft() + getRight()) / 2;
        }

        public int getCenterY() {
            return (getTop() + getBottom()) / 2;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Connection between cells, these 2 cells indicate the position of the line start and end.
     */
    private List<Pair<PatternCell, PatternCell>> connections = new ArrayList<Pair<PatternCell, PatternCell>>();

    /**
     * These fields are used for creating the drawing elements.
     */
    private Drawable defaultDrawable;
    private Drawable selectedDrawable;
    private Drawable errorDrawable;
    private int normalLineColor;
    private int errorLineColor;
    private Paint normalPaint;
    private Paint errorPaint;
    private float lineWidth;
    private float edgePadding;
    private float cellSpacing;

    /**
     * Passed to the intercept listener after every handled event; true asks the parent pager not
     * to take the gesture. It turns false when a finger that has hit no cell drifts sideways by
     * more than cellSpacing, and on finger up.
     */
    private boolean interceptTouch = true;

    /**
     * Stores the touch position.
     */
    private float touchX, touchY;
    /**
     * X of the initial press, used as the reference for that sideways-drift test.
     */
    private float downX;

    /**
     * Record the touched and pass-by cells.
     */
    private PatternCell lastCell;
    /**
     * Visited cell indices as single digits in visiting order, for example "0125". Its length is
     * the cell count, and showErrorCells parses it back one character at a time.
     */
    private StringBuilder pattern = new StringBuilder();

    /**
     * Result callback, called when pattern is detected and final results are generated.
     */
    private LockScreenWindow.ViewPagerInterceptListener interceptListener;
    /**
     * Receives onPasswordEntered when no password is set, otherwise onPasswordVerified.
     */
    private PasswordListener resultListener;

    /**
     * Cell views.
     */
    private PatternCell[] cells;

    /**
     * Password to verify.
     */
    private String password;

    /**
     * This runnable resets the view into normal state.
     */
    private Runnable resetTask = new Runnable() {
        // Posted after every result and again on the next touch in FAILURE or SUCCESS.
        // resetPattern removes pending copies, so a queued reset does not also fire later.
        @Override
        public void run() {
            restoreNormalState();
        }
    };

    private Runnable lockOutTask = new Runnable() {
        @Override
        public void run() {
            lockOut();
        }
    } ;



    /**
     * Vibrator for pattern feedback.
     */
    private Vibrator vibrator;

    /**
     * Draw debug rect
     */
    private Rect contentRect;
    private Paint debugRectPaint;
    private boolean showDebugRect = false;

    /**
     * Constructors for instance creation, including by code and xml.
     *
     * @param context  Activity context.
     */
    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Lock9View(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every shorter constructor delegates here, so attributes, paints and the nine cells are set
     * up exactly once however the view is created.
     */
    public Lock9View(Context context, AttributeSet attrs, int defStyle, int defr) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    public void setResultListener(PasswordListener listener) {
        resultListener = listener;
    }

    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.ViewPagerInterceptListener listener) {
        interceptListener = listener;
    }

    /**
     * The value is compared with the string hashPassword produces, not with the raw pattern. Null
     * or empty switches finishInput into entry mode instead of verification.
     */
    public void setPasswordToVerify(String password) {
        this.password = password;
    }

    /**
     * Only the state changes; any pattern on screen stays until the next reset. While disabled,
     * touches are consumed without effect and restoreNormalState keeps the view disabled.
     */
    public void setInputEnabled(boolean enabled) {
        if (enabled) {
            if (PatternState.NORMAL != state) {
                state = PatternState.NORMAL;
            }
        } else {
            if (PatternState.DISABLE != state) {
                state = PatternState.DISABLE;
            }
        }
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        // Read xml attributes
        TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.StyleableAttrs.Lock9View, defStyle, 0);
        // Indices into the styleable array. A missing colour falls back to fully transparent and a
        // missing dimension to 0.
        defaultDrawable = a.getDrawable(4);
        selectedDrawable = a.getDrawable(3);
        errorDrawable = a.getDrawable(2);
        normalLineColor = a.getColor(5, Color.argb(0, 0, 0, 0));
        errorLineColor = a.getColor(0, Color.argb(0, 0, 0, 0));
        lineWidth = a.getDimension(1, 0.0F);
        edgePadding = a.getDimension(6, 0.0F);
        cellSpacing = a.getDimension(7, 0.0F);
        a.recycle();

        // The two paints differ only in colour; onDraw picks one from the current state.
        normalPaint = new Paint(Paint.DITHER_FLAG);
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(lineWidth);
        normalPaint.setColor(normalLineColor);
        normalPaint.setAntiAlias(true);

        errorPaint = new Paint(Paint.DITHER_FLAG);
        errorPaint.setStyle(Paint.Style.STROKE);
        errorPaint.setStrokeWidth(lineWidth);
        errorPaint.setColor(errorLineColor);
        errorPaint.setAntiAlias(true);

        // Create cells
        for (int i = 0; i < 9; ++i) {
            // Cells are added in index order, so getChildAt(i) is the cell with index i. onLayout,
            // showErrorCells and findMiddleCell all depend on this.
            addView(new PatternCell(getContext(), i));
        }

        // A ViewGroup skips onDraw by default; without this flag no lines or pulses would be
        // drawn.
        setWillNotDraw(false);
        state = PatternState.NORMAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size is decided by width, so honor the width.
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cells keep their positions unless the bounds actually changed.
        if (!changed) {
            return;
        }

        // 3 columns
        int cellSize = (int) ((r - l - edgePadding * 2 - cellSpacing * 2) / 3);
        // Only the width sets the cell size. With width 900, edgePadding 60 and cellSpacing 30,
        // cellSize = (900 - 120 - 60) / 3 = 240. Column 2 then spans x 600 to 840, and rows use
        // the same size.
        for (int i = 0; i < 9; ++i) {
            PatternCell cell = (PatternCell) getChildAt(i);

            // Arrange in the 3x3 cells, 0 1 2
            //                           3 4 5
            //                           6 7 8
            int row = i / 3;
            int col = i % 3;

            int startX = (int) (edgePadding + col * (cellSize + cellSpacing));
            int startY = (int) (edgePadding + row * (cellSize + cellSpacing));
            cell.layout(startX, startY, startX + cellSize, startY + cellSize);
        }

        // Content rect, drawn only when the debug rect is shown.
        int paddingX = DisplayUtils.dpToPx(getContext(), 42.0F);
        int paddingY = DisplayUtils.dpToPx(getContext(), 24.0F);
        // This inset is used only for the debug outline; hit-testing ignores it.
        contentRect = new Rect(paddingX, paddingY, r - l - paddingX, b - t - paddingY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Do nothing in the following situations.
        if (PatternState.FAILURE == state || PatternState.SUCCESS == state) {
            // Have to check automatically, because the view are only reset manually
            post(resetTask);
        } else if (PatternState.DISABLE == state) {
            // Disabled input consumes the event without recording anything or notifying the pager
            // listener.
            return true;
        } else if(autoDrawing) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                interceptTouch = true;
                downX = event.getX();
                startTouch(event.getX());
                // no break here, execute dragging logic instantly.
            case MotionEvent.ACTION_MOVE:
                if (interceptTouch) {
                    updateTouch(event.getX(), event.getY());
                }
                break;

            // Only ACTION_UP submits the pattern; cancel and other actions fall through the switch
            // unhandled.
            case MotionEvent.ACTION_UP:

                finishInput();
                break;
        }

        // Sent on every handled event, so the pager always sees the latest decision, including
        // false after finger up.
        if(interceptListener != null)
            interceptListener.requestDisallowIntercept(interceptTouch);
        return true;
    }


    private void startTouch(float xx) {
        interceptTouch = true;
        downX = xx;
    }

    /**
     * Before any cell is hit, the first cell reached starts the pattern, and a miss only checks
     * whether to release the gesture. After that, entering an unvisited cell first adds any
     * unvisited cell between it and lastCell, then the cell itself. Each addition appends a
     * connection pair and an index digit. Revisited cells and gaps add nothing.
     */
    private void updateTouch(float x, float y) {
        touchX = x;
        touchY = y;
        PatternCell cell = findCellAt(touchX, touchY);
        if (null == lastCell) {
            if (null != cell) {
                lastCell = cell;
                lastCell.setState(1);
                if (!autoDrawing) {
                    lastCell.pulsing = true;
                    lastCell.lastHitTime = System.currentTimeMillis();
                }
                invalidate();

                // Hit cells add to the pattern
                pattern.append(lastCell.getIndex());

                // vibration feedback
                vibrate(30);
            } else {
                // The release only happens with a pager listener attached. For example, with
                // cellSpacing 30, a drag from x 100 to 140 sets interceptTouch to false.
                if (interceptListener != null)
                    if ((double) Math.abs(downX - touchX) > cellSpacing)
                        interceptTouch = false;
            }
        } else {
            // For example, with lastCell 0 and the finger entering cell 2 while cell 1 is
            // unvisited, connections 0-1 and 1-2 are added and the pattern gains "12".
            if (null != cell && !cell.isActive()) {
                // Check whether it hit the middle of 2 cells
                PatternCell middle = findMiddleCell(lastCell.getIndex(), cell.getIndex());
                if (null != middle) {
                    middle.setState(1);

                    Pair<PatternCell, PatternCell> hit = new Pair<PatternCell, PatternCell>(lastCell, middle);
                    connections.add(hit);
                    lastCell = middle;

                    pattern.append(lastCell.getIndex());
                }

                cell.setState(1);
                Pair<PatternCell, PatternCell> hit = new Pair<PatternCell, PatternCell>(lastCell, cell);
                connections.add(hit);
                lastCell = cell;
                if (!autoDrawing) {
                    lastCell.pulsing = true;
                    lastCell.lastHitTime = System.currentTimeMillis();
                }

                pattern.append(lastCell.getIndex());

                vibrate(30);
            }

            // Redraws on every move so the trailing line follows the finger even when no cell is
            // hit.
            invalidate();
        }
    }

    /**
     * An empty pattern, meaning a touch that hit no cell, produces no result. In entry mode, fewer
     * than 4 cells is a failure, otherwise the hash is accepted. In verify mode the hash is
     * compared with the stored value. A failure shows error cells and resets after 500 ms; a
     * success resets after 1000 ms.
     */
    private void finishInput() {
        interceptTouch = false;
        if (pattern.length() <= 0) {
            return;
        }

        String md5 = null;
        if (TextUtils.isEmpty(password)) {

            if (pattern.length() < 4) {
                state = PatternState.FAILURE;
                showErrorCells();
                postDelayed(resetTask, 500);
            } else {
                state = PatternState.SUCCESS;
                md5 = hashPassword(pattern.toString());
                postDelayed(resetTask, 1000);
                invalidate();
            }
            // The listener is called for both outcomes; a null hash means the pattern was too
            // short.
            if (null != resultListener) {
                resultListener.onPasswordEntered(md5);
            }
        } else {
            md5 = hashPassword(pattern.toString());
            Logger.info("Lock9View", "ACTION_UP, verifying password");
            // Plain string equality, so the stored value must be in exactly the form hashPassword
            // produces.
            boolean match = md5.equals(password);
            if (!match) {
                state = PatternState.FAILURE;
                showErrorCells();
                postDelayed(resetTask, 500);
            } else {
                state = PatternState.SUCCESS;
                postDelayed(resetTask, 1000);
            }

            if (null != resultListener) {
                if (pattern.length() < 4) {
                    resultListener.onPasswordVerified(match, 4);
                } else {
                    resultListener.onPasswordVerified(match, 3);
                }
            }
        }
    }

    /**
     * Does nothing when vibration is off in settings. The system service is fetched on first use
     * and cached for later calls.
     */
    private void vibrate(long ms) {
        if (autoDrawing) {
            return;
        }
        if (!LockScreenSettings.isVibrateEnabled()) {
            return;
        }

        if (null == vibrator) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(ms);
    }



    /**
     * Clears the pending reset, connections, lastCell, the digit string and every cell's drawable.
     * It leaves state alone, which callers set before calling it.
     */
    private void resetPattern() {
        Logger.info("Lock9View", "reset");
        removeCallbacks(resetTask);
        connections.clear();
        lastCell = null;
        pattern.setLength(0);
        for (int k = 0; k < getChildCount(); ++k) {
            PatternCell cell = (PatternCell) getChildAt(k);
            cell.setState(0);
        }
        invalidate();
    }

    /**
     * Each character is one cell index, since indices run 0 to 8. For example, "048" turns cells
     * 0, 4 and 8 to the error drawable while unvisited cells stay default.
     */
    private void showErrorCells() {
        for (int i = 0; i < pattern.length(); ) {
            StringBuilder stringbuilder = pattern;
            int j = i + 1;
            int childId = Integer.valueOf(stringbuilder.substring(i, j));
            Logger.info("Lock9View", "ACTION_UP, child id = " + childId);
            PatternCell cell = (PatternCell) getChildAt(childId);
            if (cell != null) {
                cell.setState(2);
            }
            i = j;
        }
        invalidate();
    }

    /**
     * These methods are used for playing animations.
     *
     */
    private void restoreNormalState() {
        // DISABLE survives the reset, so a pending timer does not undo setInputEnabled(false).
        if (PatternState.DISABLE != state) {
            state = PatternState.NORMAL;
        }

        resetPattern();
    }

    /**
     * Unlike restoreNormalState, this forces DISABLE before clearing.
     */
    private void lockOut() {
        state = PatternState.DISABLE;
        resetPattern();
    }

    /**
     * Salted password hash.
     */
    private String hashPassword(String password) {
        // Uses the same settings prefix as LockPinView, so patterns and PINs are salted alike.
        return AppUtils.md5(passwordSalt + password);
    }

    /**
     * Draws the cell pulse and the pattern lines, and drives the auto-drawing animation.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = null;

        // draw the circles
        for (int i = 0; i < 9; i++) {
            PatternCell cell = (PatternCell) getChildAt(i);
            // A pulse lasts DELAY_TIME_MILLIS. The scale is 1 plus the damped sine of elapsed
            // fraction t, weighted 0.4 while t is at most 0.5 and 0.25 after. At t = 0.25: e^-0.5
            // * sin(pi/2) is about 0.607, giving scale 1.24. At t = 0.75 the sine is -1, e^-1.5 is
            // about 0.223, and the scale is 0.94.
            if (cell.pulsing) {
                final float scale;
                float timeInState = (System.currentTimeMillis() - cell.lastHitTime);
                // Once time is up, the scale is set back to exactly 1 and pulsing cleared, so
                // later frames skip the cell.
                if (timeInState >= (float) DELAY_TIME_MILLIS) {
                    scale = 1.0f;

                    cell.setScaleX(scale);
                    cell.setScaleY(scale);

                    cell.pulsing = false;
                    cell.lastHitTime = -1;
                    continue;
                } else {
                    // In pulse state
                    float t = timeInState / (float) DELAY_TIME_MILLIS;

                    scale = (t > 0.5 ? 1.0f + 0.25f * interpolator.getInterpolation(t) :
                                        1.0f + 0.4f * interpolator.getInterpolation(t));

                    cell.setScaleX(scale);
                    cell.setScaleY(scale);
                }
            }
        }

        // SUCCESS shares the normal paint; DISABLE and FAILURE draw with the error paint.
        switch (state) {
            case NORMAL:
                paint = normalPaint;
                break;

            case SUCCESS:
                paint = normalPaint;
                break;

            case DISABLE:
                paint = errorPaint;
                break;

            case FAILURE:
                paint = errorPaint;
                break;

            default:
                // Not going to happen.
                break;
        }

        if (null == paint) {
            return;
        }

        // With the pattern hidden in settings, cells still change drawable but no lines are drawn.
        if (LockScreenSettings.isPatternVisible()) {
            // draw connections
            for (Pair<PatternCell, PatternCell> connection : connections) {
                canvas.drawLine(connection.first.getCenterX(), connection.first.getCenterY(),
                        connection.second.getCenterX(), connection.second.getCenterY(), paint);
            }

            if (null != lastCell) {
                // The line to the finger appears only while input is NORMAL, so it vanishes once a
                // result is shown.
                if (PatternState.NORMAL == state) {
                    canvas.drawLine(lastCell.getCenterX(), lastCell.getCenterY(), touchX, touchY, paint);
                }
            }
        }

        // Requests the next frame on every draw, so onDraw runs continuously and pulses animate
        // without a separate timer.
        postInvalidate();

        if (autoDrawing) {
            long duration = System.currentTimeMillis() - animationStartTime;
            int i = (int)(duration / (animationDuration / 3));
            if (duration >= animationDuration || i >= 3) {
                autoDrawing = false;
                updateTouch(cells[cells.length - 1].getCenterX(), cells[cells.length - 1].getCenterY());
                finishInput();
                state = PatternState.FAILURE;
                showErrorCells();
                postDelayed(lockOutTask, 500);
                return;
            }
            float p = (duration * 1.0f) / (animationDuration / 3.0f) - i;
            updateTouch(cells[i].getCenterX() + (cells[i+1].getCenterX() - cells[i].getCenterX()) * p,
                        cells[i].getCenterY() + (cells[i+1].getCenterY() - cells[i].getCenterY()) * p);
        }
        if (showDebugRect) {
            canvas.drawRect(contentRect, debugRectPaint);
        }
    }

    /**
     * Find the cell on touch, if we hit a cell, return it, otherwise return null.
     * @param x x position of touch point
     * @param y y position of touch point
     * @return The cell itself, null for in case we don't hit any cell.
     */
    private PatternCell findCellAt(float x, float y) {
        // Uses layout bounds, not the pulse-scaled size. The test is half-open, so a point exactly
        // on a right or bottom edge misses. Points in the padding or spacing gaps return null.
        for (int i = 0; i < getChildCount(); ++i) {
            PatternCell cell = (PatternCell) getChildAt(i);
            if (x >= cell.getLeft() && x < cell.getRight()) {
                if (y >= cell.getTop() && y < cell.getBottom()) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * Returns the cell halfway between two cells on one row, column or diagonal: 0 to 8 and 3 to 5
     * both give 4. Start 4 has no case, as no cell lies between the centre and a neighbour. Other
     * pairs, and a middle that is already visited, give null.
     */
    private PatternCell findMiddleCell(int start, int end) {
        PatternCell middle = null;
        switch (start) {
            case 0:
                if (end == 2) {
                    middle = (PatternCell) getChildAt(1);
                } else if (end == 6) {
                    middle = (PatternCell) getChildAt(3);
                } else if (end == 8) {
                    middle = (PatternCell) getChildAt(4);
                }
                break;

            case 1:
                if (end == 7) {
                    middle = (PatternCell) getChildAt(4);
                }
                break;

            case 2:
                if (end == 0) {
                    middle = (PatternCell) getChildAt(1);
                } else if (end == 6) {
                    middle = (PatternCell) getChildAt(4);
                } else if (end == 8) {
                    middle = (PatternCell) getChildAt(5);
                }
                break;

            case 3:
                if (end == 5) {
                    middle = (PatternCell) getChildAt(4);
                }
                break;

            case 5:
                if (end == 3) {
                    middle = (PatternCell) getChildAt(4);
                }
                break;

            case 6:
                if (end == 0) {
                    middle = (PatternCell) getChildAt(3);
                } else if (end == 2) {
                    middle = (PatternCell) getChildAt(4);
                } else if (end == 8) {
                    middle = (PatternCell) getChildAt(7);
                }
                break;

            case 7:
                if (end == 1) {
                    middle = (PatternCell) getChildAt(4);
                }
                break;

            case 8:
                if (end == 0) {
                    middle = (PatternCell) getChildAt(4);
                } else if (end == 2) {
                    middle = (PatternCell) getChildAt(5);
                } else if (end == 6) {
                    middle = (PatternCell) getChildAt(7);
                }
                break;

            default:
                break;
        }

        if (null != middle) {
            if (middle.isActive()) {
                middle = null;
            }
        }
        return middle;
    }

    /**
     * Both translations start together and their offsets add. One is a 300 ms decelerating move to
     * -amplitude of the view's own width, the other a 450 ms bounce to +amplitude.
     */
    private Animation createShakeAnimation(float amplitude) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0 - amplitude, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        a.setDuration(300);
        a.setInterpolator(new DecelerateInterpolator());
        Animation b = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0 + amplitude, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        b.setDuration(450);
        b.setInterpolator(new BounceInterpolator());
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(a);
        as.addAnimation(b);
        return as;
    }

    /**
     * Shakes the given view by 0.8 of its own width and vibrates for 60 ms, twice the per-cell
     * buzz.
     */
    public void shakeView(TextView textView) {
        textView.startAnimation(createShakeAnimation(0.8f));
        vibrate(60);
    }

    /**
     * Auto-drawing animation state.
     */
    private long animationDuration = 600;
    private long animationStartTime = 0;
    private boolean autoDrawing = false;

    /**
     * Pulse length in milliseconds; onDraw divides elapsed time by it.
     */
    private static final int DELAY_TIME_MILLIS = 500;

    /**
     * Damped oscillation interpolator for the cell pulse.
     */
    public class OscillatingInterpolator implements Interpolator {
        /**
         * The number of sine periods over input 0 to 1. With 1.0 the value crosses zero at 0.5,
         * ends at 0 at input 1, and decays by e^-2.
         */
        private float amplitude;

        public OscillatingInterpolator(float amplitude) {
            this.amplitude = amplitude;
        }

        @Override
        public float getInterpolation(float input) {
            // e^(-2x) * sin(2 * amplitude * PI * x)
            return (float) (Math.exp(-2 * input) * Math.sin(amplitude * 2 * Math.PI * input));
        }
    }

    /**
     * One instance shared by every cell's pulse.
     */
    public OscillatingInterpolator interpolator = new OscillatingInterpolator(1.0f);
}
