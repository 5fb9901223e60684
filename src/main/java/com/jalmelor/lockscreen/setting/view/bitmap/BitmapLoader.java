/*
 * Loads an image from a file path, content uri or http(s) url as a Bitmap shrunk toward a
 * requested size. loadSampledBitmap opens the source once to read only the dimensions and picks an
 * inSampleSize from them and the rotation. decodeWithRetry then opens the source again for the
 * real decode, scales and rotates the result, and on an OutOfMemoryError tries again with a larger
 * sample size. openStream picks a reader by uri scheme and returns null on any failure, which both
 * loaders turn into a null bitmap.
 */
package com.jalmelor.lockscreen.setting.view.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;

import com.jalmelor.lockscreen.util.BitmapUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapLoader {
	/**
     * Reads the image file, adjust the sample size automatically to prevent out of memory, and try several times if OOM.
     * @param context context used to open the uri
     * @param uri a file, content or http(s) uri
     * @param reqWidth -1 for no requirement
     * @param reqHeight -1 for no requirement
     * @return the decoded bitmap, or null if it could not be read
     */
	public static Bitmap loadSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
		InputStream stream = openStream(context, uri);
		if(stream == null) {
			return null;
		}
		
		// The rotation feeds both the sample size math, where any value other than 0 or 180 swaps
		// width and height, and scaleAndRotate.
		int rotation = RotationHelper.getRotation(context, uri);
		
		int[] bounds = new int[2];
		boolean ret = readImageBounds(stream, bounds);
		// The bounds-only decode consumes the stream, so it is closed here and decodeWithRetry
		// opens the uri again.
		StreamUtils.closeSilently(stream);
		if (!ret) return null;
		
		// Determine how much to scale down the image
		int sampleSize = 1;
		// A negative requested side skips sampling. Example: a 4000x3000 image with 1080x1920
		// requested aims at 1296x2304 and gets sample size 4, or 3 with rotation 90.
		if(reqWidth >= 0 && reqHeight >= 0) {
			// Aim 20% above the requested size
			sampleSize = calculateSampleSize(bounds[0], bounds[1], (int) (reqWidth * 1.2), (int) (reqHeight * 1.2), rotation);
		}
		
		BitmapFactory.Options options = createDecodeOptions();
		options.inSampleSize = sampleSize;
		return decodeWithRetry(context, uri, options, reqWidth, reqHeight, rotation, 0);
	}
	
	/*
	 * On OOM, increase the inSampleSize and try again, giving up after maxOOMRetryTimes retries.
	 */
	private static final int maxOOMRetryTimes = 20;
	/**
	 * Attempts run with retryTimes 0 through 20, so at most 21 decodes happen. Each one uses
	 * inSampleSize one larger than the last, because the same options object is changed in place.
	 */
	static Bitmap decodeWithRetry(Context context, Uri uri, BitmapFactory.Options options, int reqWidth, int reqHeight, int orientation, int retryTimes) {
		if(retryTimes > maxOOMRetryTimes) 
			return null;
		
		InputStream stream = openStream(context, uri); 
		if (stream == null) 
			return null;
		
		Bitmap bitmap = null;
		
		try {
			bitmap = BitmapFactory.decodeStream(stream, null, options);
			StreamUtils.closeSilently(stream);
			
			// Only a request with both sides positive is scaled; 0 or -1 returns the sampled
			// bitmap as decoded.
			if(bitmap != null && reqWidth > 0 && reqHeight > 0) {
				Bitmap scaledBitmap = BitmapUtils.scaleAndRotate(bitmap, reqWidth, reqHeight, orientation);
				// scaleAndRotate may return the same instance, which must not be recycled then.
				if(bitmap != scaledBitmap) 
					bitmap.recycle();
				
				bitmap = scaledBitmap;
			}
		} catch (OutOfMemoryError err) {
			// bitmap is non-null here only when scaleAndRotate ran out of memory; it and the
			// stream are released before the retry.
			System.gc();
			StreamUtils.closeSilently(stream);
			if (bitmap != null) bitmap.recycle();
			
			options.inSampleSize++; // Increase the sample size
			bitmap = decodeWithRetry(context, uri, options, reqWidth, reqHeight, orientation, retryTimes + 1);
		}
		
		return bitmap;
	}
	
	public static InputStream openStream(Context context, Uri uri) {
		if(uri == null) {
			return null;
		}
		
		String scheme = uri.getScheme();
		InputStream stream = null;
		// A uri without a scheme is read as a plain path; schemes other than file, content, http
		// and https give null.
		if(scheme == null || "file".equals(scheme)) {
			stream = openFileStream(uri.getPath());
		} else if("content".equals(scheme)) {
			stream = openContentStream(context, uri);
		} else if("http".equals(scheme) | "https".equals(scheme)) {
			stream = openHttpStream(uri);
		}
		
		return stream;
	}
	
	/**
	 * Returns false, leaving bounds unchanged, when no size could be decoded; otherwise bounds
	 * holds width, then height.
	 */
	public static boolean readImageBounds(InputStream stream, int[] bounds) {
        // Decode image dimensions only.
		Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        if (options.outHeight <= 0 || options.outWidth <= 0) return false;
        
        bounds[0] = options.outWidth;
        bounds[1] = options.outHeight;
        return true;
	}
	
    /**
     * A requested side of 0 makes its ratio infinite, and the int cast turns that into
     * Integer.MAX_VALUE.
     */
    private static int calculateSampleSize(int bitmapWidth, int bitmapHeight, int reqWidth, int reqHeight, int rotation) {
    	double widthRatio, heightRatio;
    	if(rotation == 0 || rotation == 180) {
    		widthRatio = (double) bitmapWidth / reqWidth;
    		heightRatio = (double) bitmapHeight / reqHeight;
    	} else {
    		widthRatio = (double) bitmapHeight / reqWidth;
    		heightRatio = (double) bitmapWidth / reqHeight;
    	}
 
    	return (int) Math.ceil(Math.max(widthRatio, heightRatio));
	}
    
	/**
	 * Failures are printed and returned as null rather than thrown.
	 */
	static InputStream openFileStream(String path) {
		InputStream result = null;
		try {
			result = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	static InputStream openContentStream(Context context, Uri uri) {
		InputStream result = null;
		try {
			result = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	static InputStream openHttpStream(Uri uri) {
		URL url;
		try {
			url = new URL(uri.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Redirects are handled by hand below, which lets one cross between http and https,
		// something HttpURLConnection will not do itself.
		connection.setInstanceFollowRedirects(false);
		
		int response;
		try {
			response = connection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			connection.disconnect();
			return null;
		}

		// For 301, 302 and 303, Location is resolved against the current url, so relative values
		// work, and the target is opened by recursion.
		switch (response) {
		case HttpURLConnection.HTTP_MOVED_PERM:
		case HttpURLConnection.HTTP_MOVED_TEMP:
		case HttpURLConnection.HTTP_SEE_OTHER:
			String location = connection.getHeaderField("Location");
			connection.disconnect();
			if (location == null) return null;
			URL redirectedUrl;
			try {
				redirectedUrl = new URL(url, location);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			}
			Uri redirectedUri = Uri.parse(redirectedUrl.toString());
			return openHttpStream(redirectedUri);
		}
		// Any other status falls through: this connection is dropped and getContent makes a fresh
		// request whose result is cast to a stream.
		connection.disconnect();
		
		try {
			return (InputStream) url.getContent();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Built anew per load, so the inSampleSize that decodeWithRetry raises never carries over to
	 * another image.
	 */
	static BitmapFactory.Options createDecodeOptions() {
		Options options = new Options();
		options.inScaled = false;
		options.inPreferredConfig = Config.ARGB_8888;
		options.inDither = false;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];
		
		return options;
	}
}
