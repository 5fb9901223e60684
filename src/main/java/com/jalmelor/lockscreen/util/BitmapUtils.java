/*
 * Fits bitmaps into a box with optional rotation, masks them to a circle, crops and shrinks them
 * to the screen's aspect ratio, and renders drawables into bitmaps. The methods are independent of
 * each other; only cropToCenterSquare reads the screen size, through DisplayUtils and the shared
 * application context.
 */
package com.jalmelor.lockscreen.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {
    public static Bitmap scaleAndRotate(Bitmap b, int w, int h, int rotation) {
        int iW = b.getWidth(), iH = b.getHeight(), oW, oH;
        // For a quarter turn the box's width and height are swapped so the fit is computed in the
        // source's own orientation; e.g. 3000x2000 into 1080x1920 at 90 uses a 1920x1080 box,
        // giving 1620x1080, which rotates to 1080x1620.
        if (rotation == 90 || rotation == 270) {
            int t = h;
            h = w;
            w = t;
        }
        if (iW > w || iH > h) {
            // Fits the width when the image is relatively wider than the box; otherwise fits the height.
            // Example: 2000x1000 into w=1000 gives 1000x500.
            boolean horizontal = (float) iW / w > (float) iH / h;
            if (horizontal) {
                oW = w;
                oH = (int) (iH * ((float) w / iW));
            } else {
                oH = h;
                oW = (int) (iW * ((float) h / iH));
            }
        } else {
            // An image already inside the box with no rotation comes back as the same object, not
            // a new bitmap.
            if (rotation == 0) {
                return b;
            }
            // Only a rotation is needed here, so the size is kept.
            oW = iW;
            oH = iH;
        }
        Bitmap m;
        if (rotation == 0) {
            m = Bitmap.createScaledBitmap(b, oW, oH, true);
        } else {
            Matrix matrix = new Matrix();
            // The scale is applied before the rotation, and createBitmap sizes the output to the
            // rotated bounds.
            matrix.postScale((float) oW / iW, (float) oH / iH);
            matrix.postRotate(rotation);
            m = Bitmap.createBitmap(b, 0, 0, iW, iH, matrix, true);
        }
        return m;
    }

    /**
     * The opaque circle is drawn first, then SRC_IN keeps the input's pixels only inside it,
     * leaving transparent corners; the input is drawn unscaled from the top-left, so parts beyond
     * size are cut off and a smaller input leaves part of the circle empty.
     */
    public static Bitmap toCircle(Bitmap input, int size) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Integer division: a size of 101 gives a centre and radius of 50.
        final float cx = size / 2, cy = size / 2;
        canvas.drawCircle(cx, cy, cx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, 0, 0, paint);
        return output;
    }

    /**
     * Crops the bitmap to the screen's aspect ratio and scales it down to the screen size if it is larger.
     */
    public static Bitmap cropToCenterSquare(Bitmap bitmapIn) {
        com.tormerio.commons.utils.Logger.info("bitmap w = " + bitmapIn.getWidth() + "  h = " + bitmapIn.getHeight());
        int width = bitmapIn.getWidth();
        int height = bitmapIn.getHeight();
        int dw = DisplayUtils.getScreenWidth(com.tormerio.app.framework.AppContextHolder.getContext());
        int dh = DisplayUtils.getScreenHeight(com.tormerio.app.framework.AppContextHolder.getContext());

        float sx = width * 1.0f / dw;
        float sy = height * 1.0f / dh;

        com.tormerio.commons.utils.Logger.error("getBuiltInDrawable  sx == " + sx + "  sy == " + sy);

        int x = 0, y = 0, w = width, h = height;

        // Ratios that are equal within a small tolerance leave the whole image uncropped.
        if (Math.abs(sx - sy) < 0.0001f) {
            x = 0;
            y = 0;
            w = width;
            h = height;
        } else if (sx > sy) {
            x = (int) (width * (1 - sy / sx) / 2);
            y = 0;


            w = width - 2 * x;
            h = height;
        } else {
            // Taller than the screen: top and bottom are trimmed; e.g. 1000x3000 on 1000x2000
            // gives sd about 0.667, y 500 and a 1000x2000 crop.
            float sd = sx / sy;
            float sss = 1 - sd;

            com.tormerio.commons.utils.Logger.error("getBuiltInDrawable  sd == " + sd + "  sss == " + sss);


            x = 0;
            y = (int) (height * sss / 2);

            w = width;
            h = height - 2 * y;
        }

        com.tormerio.commons.utils.Logger.info("getBuiltInDrawable(), x == " + x + "  y == " + y + "  w == " + w + "  h == " + h);

        // createBitmap may hand back the input itself when the crop covers all of it, which is why
        // the recycle below compares against bitmapIn.
        Bitmap bitmapTurn = Bitmap.createBitmap(bitmapIn, x, y, w, h);
        sx = w * 1.0f / dw;
        sy = h * 1.0f / dh;
        // Scales down only if the cropped image is wider than the screen; the cropped bitmap
        // is then recycled unless it is the input itself.
        if (sx > 1.0001f) {
            Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Scaling the canvas by 1/sx and 1/sy maps the w by h crop onto dw by dh; e.g. a
            // 2160x3840 crop on a 1080x1920 screen is drawn at half size.
            canvas.scale(1 / sx, 1 / sy);
            Paint p = new Paint();
            p.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmapTurn, 0, 0, p);
            if (bitmapTurn != bitmapIn) {
                bitmapTurn.recycle();
            }
            bitmapTurn = bitmap;
        }
        // Logging only: the centre pixel's colour and the final size.
        com.tormerio.commons.utils.Logger.error("getBuiltInDrawable(), color == " + Integer.toHexString(bitmapTurn.getPixel(bitmapTurn.getWidth() / 2, bitmapTurn.getHeight() / 2)) + "  w == " + bitmapTurn.getWidth() + "  h == " + bitmapTurn.getHeight());

        return bitmapTurn;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, with no new bitmap drawn.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size, such as plain colours, are rendered into a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, since a drawable paints only within its bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
