/*
 * Draws an animated charging disc: a ring of 40 quadrilateral petals, a shaded inner disc, three
 * outline rings and eight rotating arcs, all scaled from a 330-unit design to the view's smaller
 * half-dimension. Geometry is built once, after measuring, in a posted runnable. A handler loop
 * redraws about every 40 ms and advances frame, which moves a nine-petal colour band around the
 * ring and turns the arcs. When the band reaches a fixed petal the listener's onSweep is called,
 * and setIsRunning pauses or resumes the loop.
 */
package com.jalmelor.lockscreen.lockscreen.charging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TurningDiscView extends View {
    private Paint ringPaint;

    private Paint discPaint;

    private Paint petalPaint;

    private RectF arcBounds;

    private float ringRadius;
    private float outerRingRadius;
    private float outerPointRadius;
    private float innerRingRadius;
    private float innerPointRadius;
    private float discRadius;
    private int radius;
    private int designSize;
    private int centerX, centerY;

    private int petalCount;

    private int twistA, twistB;

    private int arcCount;
    private float arcSweepRatio;

    private List<Petal> petals;

    /**
     * Nine colours for the moving band; a petal whose colour index falls past the end is filled
     * with the ring's gradient paint instead.
     */
    private static final int[] colors = {
            0xFF99F200,
            0xFF97E413,
            0xFF9FE32B,
            0xFFB2FA06,
            0xFFB8FA06,
            0xFFC9FA06,
            0xFFCBF60E,
            0xFFCFF818,
            0xFFDFFF4B,
    };

    /**
     * onDraw schedules message 100 after each frame, and this handler drops any duplicate pending
     * 100s and, while running, redraws and advances frame. When not running it requests no redraw,
     * so the loop stops until setIsRunning(true) posts a new message.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                removeMessages(100);
                if (running) {
                    invalidate();
                    frame++;
                }
            }
        }
    };

    private boolean running = true;
    private boolean initialized = false;

    private int frame = 0;

    public TurningDiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ringPaint = new Paint();
        this.petalPaint = new Paint();
        this.discPaint = new Paint();

        // Measured size is still 0 in the constructor, so geometry is built in a posted runnable,
        // and initialized then lets onDraw proceed.
        post(new Runnable() {
            @Override
            public void run() {
                initGeometry();
                initialized = true;
                invalidate();
            }
        });
    }

    public TurningDiscView(Context context) {
        this(context, null);
    }

    public class Petal {
        private Point first;
        private Point second;
        private Point third;
        private Point fourth;

        private Path path;

        public Path getPath() {
            return path;
        }

        public void setFirst(Point p) {
            this.first = p;
        }

        public void setSecond(Point p) {
            this.second = p;
        }

        public void setThird(Point p) {
            this.third = p;
        }

        public void setFourth(Point p) {
            this.fourth = p;
        }

        /**
         * Joins inner start, inner end, outer end and outer start in that order, so the outline
         * runs around the quadrilateral; the points are relative to the centre and are shifted to
         * view coordinates here.
         */
        public void buildPath() {
            this.path = new Path();
            this.path.moveTo(this.first.x + TurningDiscView.this.centerX, this.first.y + TurningDiscView.this.centerY);
            this.path.lineTo(this.second.x + TurningDiscView.this.centerX, this.second.y + TurningDiscView.this.centerY);
            this.path.lineTo(this.fourth.x + TurningDiscView.this.centerX, this.fourth.y + TurningDiscView.this.centerY);
            this.path.lineTo(this.third.x + TurningDiscView.this.centerX, this.third.y + TurningDiscView.this.centerY);
            this.path.close();
        }
    }

    private void initGeometry() {
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setDither(true);

        this.petalPaint.setAntiAlias(true);
        this.petalPaint.setDither(true);

        this.discPaint.setAntiAlias(true);
        this.discPaint.setDither(true);

        this.centerX = getMeasuredWidth() >> 1;
        this.centerY = getMeasuredHeight() >> 1;
        // The smaller half-dimension is the radius, so a 400x330 view gives centre (200,165) and
        // radius 165; each radius below is its design value over 330 times that, making the disc
        // 65 px and the arcs 160 px.
        this.radius = Math.min(this.centerX, this.centerY);

        this.designSize = 330;

        this.discRadius = (float) 130 / (float) this.designSize * (float) this.radius;
        this.innerRingRadius = (float) 170 / (float) this.designSize * (float) this.radius;
        this.ringRadius = (float) 200 / (float) this.designSize * (float) this.radius;

        this.innerPointRadius = (float) 210 / (float) this.designSize * (float) this.radius;
        this.outerPointRadius = (float) 280 / (float) this.designSize * (float) this.radius;

        this.outerRingRadius = (float) 300 / (float) this.designSize * (float) this.radius;

        float arcRadius = (float) 320 / (float) this.designSize * (float) this.radius;
        this.arcBounds = new RectF(this.centerX - arcRadius, this.radius - arcRadius,
                this.centerX + arcRadius, this.radius + arcRadius);

        this.petalCount = 10;
        this.twistA = 10;
        this.twistB = 27;

        this.arcCount = 8;
        this.arcSweepRatio = 0.7f;

        this.petals = buildPetals();

        // Both gradients run down from canvas y 0 to 1.6 times the radius, transparent at the top
        // and fading to semi-opaque white; the ring's fade starts at 20% and the disc's at 60%.
        Shader ringShader = new LinearGradient(0, 0, 0, this.radius * 1.6f,
                new int[]{0x00ffffff, 0x00ffffff, 0x88ffffff},
                new float[]{0.f, .2f, 1.f}, Shader.TileMode.CLAMP);
        this.ringPaint.setShader(ringShader);

        Shader discShader = new LinearGradient(0, 0, 0, this.radius * 1.6f,
                new int[]{0x00ffffff, 0x00ffffff, 0x88ffffff},
                new float[]{0.f, .6f, 1.f}, Shader.TileMode.CLAMP);
        this.discPaint.setShader(discShader);
    }

    private List<Petal> buildPetals() {
        List<Petal> petalsTmp = new ArrayList<Petal>();

        // Four times petalCount gives 40 petals of 9 degrees each; the twists inset each petal's
        // edges by 0.45 degrees at the inner radius and 1.215 degrees at the outer one, leaving
        // gaps between neighbours.
        for (int i = 0; i < petalCount * 4; i++) {
            double angleAInner0 = (i * 90.0 / petalCount + twistA * 90.0 / (petalCount * 200.0)) / 360.0 * 2.0 * Math.PI;
            double angleBInner0 = (i * 90.0 / petalCount + twistB * 90.0 / (petalCount * 200.0)) / 360.0 * 2.0 * Math.PI;

            double angleAInner1 = ((i + 1) * 90.0 / petalCount - twistA * 90.0 / (petalCount * 200.0)) / 360.0 * 2.0 * Math.PI;
            double angleBInner1 = ((i + 1) * 90.0 / petalCount - twistB * 90.0 / (petalCount * 200.0)) / 360.0 * 2.0 * Math.PI;

            Point innerStart = new Point((int) (Math.cos(angleAInner0) * this.innerPointRadius), (int) (Math.sin(angleAInner0) * this.innerPointRadius));
            Point innerEnd = new Point((int) (Math.cos(angleAInner1) * this.innerPointRadius), (int) (Math.sin(angleAInner1) * this.innerPointRadius));

            Point outerStart = new Point((int) (Math.cos(angleBInner0) * this.outerPointRadius), (int) (Math.sin(angleBInner0) * this.outerPointRadius));
            Point outerEnd = new Point((int) (Math.cos(angleBInner1) * this.outerPointRadius), (int) (Math.sin(angleBInner1) * this.outerPointRadius));

            Petal newPetal = new Petal();
            newPetal.setFirst(innerStart);
            newPetal.setSecond(innerEnd);
            newPetal.setThird(outerStart);
            newPetal.setFourth(outerEnd);
            newPetal.buildPath();

            petalsTmp.add(newPetal);
        }

        return petalsTmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.initialized) { return; }
        this.ringPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < this.petals.size(); i++) {
            // Each frame shifts every petal's colour index by one, so the nine coloured petals
            // move one petal per frame toward lower indices, and the other 31 get the ring
            // gradient.
            int colorIndex = (frame + i) % petals.size();
            if (colorIndex >= colors.length) {
                canvas.drawPath(petals.get(i).getPath(), this.ringPaint);
            } else {
                // The band's first colour sits on petal 9 when frame modulo 40 is 31, so onSweep
                // fires on draws at that point of each 40-frame cycle.
                if (colorIndex == 0 && i == 9) {
                    if (listener != null) {
                        listener.onSweep();
                    }
                }
                // setColor also resets alpha to the colour's own full alpha, so petals up to index
                // 20 stay opaque; with canvas y pointing down, indices 27 to 33 lie near the top
                // and get alpha 0, while 21 to 26 and 34 to 39 fade, so petal 21 gets 153 and
                // petal 35 gets 51.
                this.petalPaint.setColor(colors[colorIndex]);
                if (i > this.petalCount * 2.7f && i < this.petalCount * 3.3f) {
                    this.petalPaint.setAlpha(0);
                } else if (i > this.petalCount * 2.0f && i <= this.petalCount * 2.7f) {
                    this.petalPaint.setAlpha((int) ((this.petalCount * 2.7f - i) * 255.0f / this.petalCount));
                } else if (i >= this.petalCount * 3.3f && i < this.petalCount * 4.0f) {
                    this.petalPaint.setAlpha((int) ((i - this.petalCount * 3.3f) * 255.0f / this.petalCount));
                }
                canvas.drawPath(petals.get(i).getPath(), this.petalPaint);
            }
        }

        // The disc sits 50/330 of the radius below the ring centre and the inner ring 30/330
        // below, so both are offset downward.
        canvas.drawCircle(this.centerX, this.radius + (float) 50 / (float) this.designSize * (float) this.radius, this.discRadius, this.discPaint);

        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth(2);
        canvas.drawCircle(this.centerX, this.radius, this.ringRadius, this.ringPaint);

        this.ringPaint.setStrokeWidth(3);
        canvas.drawCircle(this.centerX, this.radius + (float) 30 / (float) this.designSize * (float) this.radius, this.innerRingRadius, this.ringPaint);
        canvas.drawCircle(this.centerX, this.radius, this.outerRingRadius, this.ringPaint);
        this.ringPaint.setStrokeWidth(5);

        // Eight arcs spaced 45 degrees apart, each sweeping 31.5 degrees, turn clockwise by 4
        // degrees per frame.
        for (int i = 0; i < this.arcCount; i++) {
            float startAngle = i * 360.f / this.arcCount + (frame * 4);
            canvas.drawArc(this.arcBounds, startAngle, 360.f / this.arcCount * this.arcSweepRatio, false, this.ringPaint);
        }

        // Schedules the next frame in 40 ms; together with the handler this forms the animation
        // loop.
        this.animHandler.sendEmptyMessageDelayed(100, 40);
    }

    /**
     * Pausing only stops the handler from redrawing, while resuming sends message 100 at once to
     * restart the loop.
     */
    public void setIsRunning(boolean running) {
        this.running = running;

        if (this.running) {
            this.animHandler.sendEmptyMessage(100);
        }
    }

    private CycleListener listener;
    public interface CycleListener {
        void onSweep();
    }
    public void setListener(CycleListener l) {
        this.listener = l;
    }
}
