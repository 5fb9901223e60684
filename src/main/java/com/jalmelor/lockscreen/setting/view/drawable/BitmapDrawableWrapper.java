/*
 * Draws one Bitmap as a Drawable, stretching it to the bounds when they are set and drawing it at
 * its own size otherwise. Alpha and color filter go to a single filtered, dithered Paint.
 */
package com.jalmelor.lockscreen.setting.view.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BitmapDrawableWrapper extends Drawable {
	protected Bitmap bitmap;
	protected Paint paint;
	protected int width;
	protected int height;
	
	/**
	 * The size is read once here; a null bitmap reports 0x0 as intrinsic and minimum size.
	 */
	public BitmapDrawableWrapper(Bitmap bm) {
		this.bitmap = bm;
		
		if(bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else {
			width = height = 0;
		}
		
		paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Drawing a recycled bitmap would throw, so it is skipped.
		if(bitmap == null || bitmap.isRecycled())
			return;
		
		Rect bounds = getBounds();
		if(!bounds.isEmpty()) {
			canvas.drawBitmap(bitmap, null, bounds, paint);
		} else { // No bound set, use its own width and height
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
	}
	
	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}
	
	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
	
	@Override
	public int getOpacity() {
		// Always translucent, since the bitmap may have alpha and setAlpha can lower it.
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public int getIntrinsicWidth() {
		return width;
	}
	
	@Override
	public int getIntrinsicHeight() {
		return height;
	}
	
	@Override
	public int getMinimumWidth() {
		return width;
	}
	
	@Override
	public int getMinimumHeight() {
		return height;
	}
}
