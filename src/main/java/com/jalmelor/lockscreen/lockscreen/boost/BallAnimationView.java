/*
 * Draws a fill-level gauge by placing a BallWaveView in a vertical LinearLayout and pushing it
 * down with a top margin equal to the empty share of the view's height. setLevel picks the wave
 * colour, passes the level to the wave and recomputes the margin. The constructor and state
 * restore both go through setLevel, while regaining window focus reruns only the margin step. The
 * stored level survives recreation through SavedState.
 */
package com.jalmelor.lockscreen.lockscreen.boost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;

public class BallAnimationView extends LinearLayout {

    /**
     * Level capped at 100; read by updateTopMargin and written to the saved state.
     */
    private int level;
    private BallWaveView waveView;

    private int redColor;
    private int orangeColor;
    private int greenColor;

    public BallAnimationView(Context context) {
        this(context, null);
    }


    public BallAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,
                DisplayUtils.dpToPx(context, 3), 1, 0.1f, Color.RED);
    }

    /**
     * Receives the wave defaults from the three-argument constructor: a 3 dp stroke, 1 and 0.1 for
     * the two cycle parameters, and red as the base colour.
     */
    private BallAnimationView(Context context, AttributeSet attrs, int defStyleAttr,
                              int strokeWidth,
                              float frequencyCycle,
                              float amplitudeCycle,
                              int baseColor) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);

        redColor = getResources().getColor(R.color.clean_app_red);
        orangeColor = getResources().getColor(R.color.clean_app_orange);
        greenColor = getResources().getColor(R.color.clean_app_green);

        // Every new view starts at level 80, which colorForLevel maps to the red colour.
        int level = 80;

        waveView = new BallWaveView(context, null);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.level = level;

        waveView.setWaveParams(strokeWidth, frequencyCycle, amplitudeCycle);
        waveView.setBaseColor(baseColor);
        waveView.startAnimation();
        waveView.prepareWave();
        // The wave is started and prepared at once, but resumeWave runs only 1000 ms later on this
        // view's UI thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                waveView.resumeWave();
            }
        }, 1000);
        addView(waveView);

        // addView has already given the wave LinearLayout params, but getHeight is still 0 here,
        // so the first margin is 0 until onWindowFocusChanged recomputes it.
        setLevel(level);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

    }

    /**
     * With no extra arguments the colour comes from the level's band; otherwise the first two
     * extras are read as a previous and a next level to blend between. The wave receives the level
     * as passed, while the stored level is capped at 100.
     */
    public void setLevel(int level, int... args) {
        int color;
        if (args.length == 0) {
            color = colorForLevel(level);
        } else {
            color = blendColor(level, args[0], args[1]);
        }
        this.level = level <= 100 ? level : 100;
        waveView.setProgress(level);
        waveView.setColor(color);

        updateTopMargin();
    }

    /**
     * Recalculate the top margin of the waves once the view has its size.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            updateTopMargin();
        }
    }

    private void updateTopMargin() {
        // Pixel margin is the empty fraction of the height: for height 400 and level 80, 400 × (1
        // − 0.8) = 80 px. The cast truncates.
        int heightDP = (int) (getHeight() * (1 - level / 100f));
        ViewGroup.LayoutParams params = waveView.getLayoutParams();
        LayoutParams ll;
        if (params != null) {
            ll = (LayoutParams) params;
            ll.topMargin = heightDP;
        }
        waveView.setLayoutParams(params);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.level = this.level;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // setLevel re-applies colour and margin as well as the level.
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.setLevel(ss.level);
    }

    private static class SavedState extends BaseSavedState {
        int level;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.level = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.level);
        }

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Below 40 is green, 40 to 79 is orange, and 80 or more is red.
     */
    private int colorForLevel(int level) {
        if (level < 40) {
            return greenColor;
        } else if (level < 80) {
            return orangeColor;
        } else {
            return redColor;
        }
    }

    /**
     * Example: level 60, last 90, next 10. Red versus green splits at mid 50, and 60 > 50 makes
     * the pair red and orange with next = 50. The offset is 10 over a span of 40, so each channel
     * is red × 10/40 + orange × 30/40.
     */
    private int blendColor(int level, int last, int next) {
        int lastColor = colorForLevel(last);
        int nextColor = colorForLevel(next);

        // Same band means no blending, which also avoids dividing by zero when last equals next.
        if (lastColor == nextColor) {
            return lastColor;
        }
        // A red-to-green pair is split at the midpoint so the blend passes through orange instead
        // of mixing red and green directly.
        if (lastColor == redColor && nextColor == greenColor) {
            int mid = (last + next) / 2;
            if (level > mid) {
                nextColor = orangeColor;
                next = mid;
            } else {
                lastColor = orangeColor;
                last = mid;
            }
        }

        // Linear interpolation: lastColor is weighted by (level − next)/(last − next) and
        // nextColor by the remaining share. Integer division truncates each term.
        int offset = level - next;
        return Color.rgb(
                Color.red(lastColor) * offset / (last - next) + Color.red(nextColor) * (last - level) / (last - next),
                Color.green(lastColor) * offset / (last - next) + Color.green(nextColor) * (last - level) / (last - next),
                Color.blue(lastColor) * offset / (last - next) + Color.blue(nextColor) * (last - level) / (last - next));
    }
}
