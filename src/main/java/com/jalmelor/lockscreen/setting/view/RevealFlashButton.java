/*
 * A button that starts invisible and, when startReveal runs, sweeps a flash bitmap across itself
 * from left to right. A ValueAnimator drives progress from 0 to 1 over the flash duration
 * resource. onDraw draws the flash whenever progress is not negative, and the end listener sets
 * progress back to -1 to stop drawing. The flash uses SRC_ATOP with an alpha taken from a styled
 * attribute, so it lights only pixels the button has already drawn.
 */
package com.jalmelor.lockscreen.setting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;

import com.jalmelor.lockscreen.ResourceIds;
import com.jalmelor.lockscreen.util.AppUtils;
import com.screen.lock.theme.wallpaper.R;

public class RevealFlashButton extends android.support.v7.widget.AppCompatButton {
  /**
   * -1 means no flash is running; values from 0 to 1 place the flash along its path.
   */
  float progress = -1;
  private final long flashDuration;
  private final long revealDuration;
  private Bitmap flashBitmap;

  private Paint paint;

  public RevealFlashButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    Resources res = context.getResources();
    revealDuration = res.getInteger(R.integer.config_resultPageActionButtonRevealDuration);
    flashDuration = res.getInteger(R.integer.config_resultPageActionButtonFlashDuration);

    if (! isInEditMode()) {
      setVisibility(INVISIBLE);
    }
    setTypeface(Typeface.DEFAULT);
    // A software layer gives the SRC_ATOP paint the button's own pixels to blend against.
    setLayerType(LAYER_TYPE_SOFTWARE, null);

    TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableAttrs.RevealFlashButton);
    // Attribute 0 scales the paint alpha: the default 1.0 gives 255, and 0.5 gives 127.
    float flashButtonAlpha = a.getFloat(0, 1.0f);
    a.recycle();

    paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    paint.setAlpha((int)(255 * flashButtonAlpha));
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

    flashBitmap = AppUtils.decodeResourceBitmap(res, R.drawable.acb_phone_action_button_flash);
  }

  public void show() {
    setVisibility(VISIBLE);
  }

  Animator runningAnimator;
  public void startReveal() {
    // Scales the flash to the button's height while keeping its aspect ratio, so layout must have
    // run; a 60x120 bitmap on a 48 px high button becomes 24 px wide.
    flashWidth = (int) (getHeight() * ((float) flashBitmap.getWidth() / flashBitmap.getHeight()));
    // The path starts fully left of the button and ends fully past its right edge, so a width of
    // 200 gives a 224 px path.
    travelDistance = getWidth() + flashWidth;

    ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        progress = -1.0f;
        runningAnimator = null;
        invalidate();
      }
    });
    animator.setDuration(flashDuration);
    animator.setInterpolator(PathInterpolatorCompat.create(0.45f,0.87f,0.76f,0.88f));
    animator.start();
    runningAnimator = animator;
  }

  private int flashWidth;
  private Rect bounds = new Rect();
  private int travelDistance;

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (isInEditMode()) return;

    if (0 <= progress) {
      drawFlash(canvas);
    }
  }

  private void drawFlash(Canvas canvas) {
    // fakeX is the flash's right edge. At progress 0.5 on a 224 px path it is 112, so the flash
    // spans 88 to 112; at 0 the flash lies wholly left of the button.
    int fakeX = (int) (progress * travelDistance);
    int realX = fakeX - flashWidth;
    bounds.set(realX, 0, fakeX, getHeight());
    canvas.drawBitmap(flashBitmap, null, bounds, paint);
  }

}
