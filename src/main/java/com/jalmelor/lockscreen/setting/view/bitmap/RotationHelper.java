package com.jalmelor.lockscreen.setting.view.bitmap;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class RotationHelper {
	/**
	 * The clockwise rotation in degrees (0, 90, 180 or 270) that the image's EXIF orientation asks
	 * for; 0 when the image has none or cannot be read.
	 */
	public static int getRotation(Context context, Uri uri) {
		InputStream stream = BitmapLoader.openStream(context, uri);
		if (stream == null) {
			return 0;
		}
		try {
			int orientation = new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		} finally {
			StreamUtils.closeSilently(stream);
		}
	}
}
