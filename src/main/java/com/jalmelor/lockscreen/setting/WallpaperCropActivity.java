/*
 * Lets the user pan and zoom a picture from the intent's data URI over a preview of the current
 * theme's clock layout, then saves the visible part as a JPEG and applies it as a local wallpaper.
 * onCreate loads a downsampled bitmap into the touch view and sizes its zoom. The Set button runs
 * saveWallpaperTask directly, or through an enable dialog when shouldShowLocker returns false.
 * saveCroppedBitmap maps the view's on-screen bitmap rectangle back to bitmap pixels. The bitmap
 * field is shared by the save task and onDestroy, which recycles it.
 */
package com.jalmelor.lockscreen.setting;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.setting.view.BitmapDisplayView;
import com.jalmelor.lockscreen.setting.view.ImageViewTouch;
import com.jalmelor.lockscreen.setting.view.ImageViewTypes;
import com.jalmelor.lockscreen.setting.view.LockerEnableDialog;
import com.jalmelor.lockscreen.setting.view.bitmap.BitmapLoader;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.theme.ThemeLoader;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.FileHelper;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.view.ThemeAppliedToast;
import com.tormerio.commons.utils.Logger;
import com.screen.lock.theme.wallpaper.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallpaperCropActivity extends Activity {
	private ImageViewTouch imageView;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.layout_crop_wallpaper_activity);
		imageView = (ImageViewTouch) findViewById(R.id.image);
		imageView.setDisplayType(ImageViewTypes.DisplayType.NONE);

		// Type 2 themes inflate a layout named "frame_theme_<name>" from their plugin package, and
		// the view is added only if one comes back. Other themes use the current theme layout id
		// and fall back to the universal frame when that resource is missing. With no current
		// theme the preview area stays empty.
		if (SyncThemeManager.getInstance().getCurrentTheme() != null) {
			ThemeInfo info = SyncThemeManager.getInstance().findThemeByName(SyncThemeManager.getInstance().getCurrentTheme().getName());

			RelativeLayout timeWeatherLayout = (RelativeLayout) findViewById(R.id.time_weather_layout);
			if (info != null && info.getType() == 2) {
				View view = ThemeLoader.inflatePluginLayout(info.getPackageNameOrDefault(), "frame_theme_" + info.getName(), timeWeatherLayout);
				if (view != null)
					timeWeatherLayout.addView(view);
			} else {
				try {
					timeWeatherLayout.addView(getLayoutInflater().inflate(DataSyncClient.getInstance().getCurrentThemeLayoutId(), timeWeatherLayout, false));
				} catch (Resources.NotFoundException e) {
					timeWeatherLayout.addView(getLayoutInflater().inflate(R.layout.frame_theme_universal, timeWeatherLayout, false));
				}
			}
		}

		TextView set = (TextView) findViewById(R.id.wallpaper_set);
		set.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LockScreenSettings.shouldShowLocker()) {
					saveWallpaperTask.run();
				} else {
					LockerEnableDialog.createEnableDialog(WallpaperCropActivity.this, saveWallpaperTask, false).show();
				}
			}
		});

		TextView cancel = (TextView) findViewById(R.id.wallpaper_cancel);
		cancel.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WallpaperCropActivity.this.finish();
				List<String> list = new ArrayList<String>();
				list.add("Result");
				list.add("Cancel");
				EventRecorder.recordEventList("Wallpaper_Local_AddWallpaper", list);
				ItemFactory.createItemWithList(234, list);
			}
		});

		// The path extra is only logged; the bitmap is always loaded from the intent's data URI.
		String path = getIntent().getStringExtra("path");
		Uri uri = getIntent().getData();
		Logger.debug("path == " + path + "  uri == " + uri);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Dividing by 0.55 asks for a bitmap about 1.82 times the screen's shorter side in both
		// directions, so a 1080 px wide screen requests about 1963 px, which leaves detail to
		// spare when zooming in.
		int minSize = (int) (Math.min(dm.widthPixels, dm.heightPixels) / 0.55);

		bitmap = BitmapLoader.loadSampledBitmap(this, uri, minSize, minSize);
		if (bitmap != null) {
			Logger.info("screen size: " + dm.widthPixels + "x" + dm.heightPixels);
			Logger.info("bitmap size: " + bitmap.getWidth() + "x" + bitmap.getHeight());

			// fscale is the scale that fills the screen and bscale the one that fits inside it.
			// For a 1080x1920 screen and a 2000x2000 bitmap they are 0.96 and 0.54, giving
			// fitScale of about 1.78, which is passed along with twice its value.
			float fscale = Math.max(dm.widthPixels * 1.0f / bitmap.getWidth(), dm.heightPixels * 1.0f / bitmap.getHeight());
			float bscale = Math.min(dm.widthPixels * 1.0f / bitmap.getWidth(), dm.heightPixels * 1.0f / bitmap.getHeight());
			float fitScale = fscale / bscale;
			Logger.debug("bscale == " + bscale + "  minScale == " + fscale + "  setScale == " + fitScale);

			if (imageView instanceof BitmapDisplayView)
				((BitmapDisplayView) imageView).setBitmap(bitmap, null);
			else
				imageView.setBitmapWithScale(bitmap, null, fitScale, 2 * fitScale);

			// Both listeners only log the current scale and layout bounds.
			imageView.setOnDrawableChangedListener(new ImageViewTypes.DrawableChangedListener() {

				@Override
				public void onDrawableChanged(Drawable drawable) {
					Logger.verbose("image scale: " + imageView.getScale() + "/" + imageView.getMinScale());
					Logger.verbose("scale type: " + imageView.getDisplayType() + "/" + imageView.getScaleType());
				}
			});
			imageView.setOnLayoutChangeListener(new ImageViewTypes.LayoutChangedListener() {

				@Override
				public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
					Logger.debug("onLayout changed == " + changed + "  left == " + left + "  top == " + top + "  right == " + right + "  bottom == " + bottom);
				}
			});
		} else {
			// A bitmap that fails to load ends the screen at once with a toast, so the save task
			// never runs.
			Toast.makeText(this, R.string.wallpaper_toast_loading_failed, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * The bitmap is recycled only once the activity is gone, so the view never draws a recycled
	 * bitmap while the screen closes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling happens after super.onDestroy, once the view no longer needs to draw the
		// bitmap.
		recycleBitmap();
	}

	private void recycleBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Runs on the Set click or from the enable dialog. It saves the crop, registers the file as a
	 * local wallpaper, marks it type 200, applies it and records a success event. An
	 * OutOfMemoryError while cropping or saving triggers a garbage collection request and a
	 * failure toast instead. The activity finishes in every case, whether the save succeeds, fails
	 * or there is no bitmap.
	 */
	private Runnable saveWallpaperTask = new Runnable() {

		@Override
		public void run() {

			if (bitmap != null) {
				try {
					String path = saveCroppedBitmap();
					WallpaperInfo wallpaperInfo = WallpaperManager.getInstance().createLocalWallpaper(path);
					wallpaperInfo.setType(200);
					WallpaperManager.getInstance().setWallpaper(wallpaperInfo, false);
					ThemeAppliedToast.makeToast(WallpaperCropActivity.this, getString(R.string.wallpaper_toast_lockscreen)).show();
					List<String> list = new ArrayList<String>();
					list.add("Result");
					list.add("Success");
					EventRecorder.recordEventList("Wallpaper_Local_AddWallpaper", list);
					ItemFactory.createItemWithList(234, list);
				} catch (OutOfMemoryError e) {
					System.gc();
					Toast.makeText(WallpaperCropActivity.this, R.string.wallpaper_toast_set_lockscreen_failed, Toast.LENGTH_SHORT).show();
				}
				WallpaperCropActivity.this.finish();
			} else {
				Toast.makeText(WallpaperCropActivity.this, R.string.wallpaper_toast_loading_failed, Toast.LENGTH_SHORT).show();
				WallpaperCropActivity.this.finish();
			}
		}
	};

	// Cuts the on-screen part of the bitmap and writes it as a JPEG into the "local" folder; returns its path
	private String saveCroppedBitmap() {
		Logger.debug("scale == " + imageView.getScale() + "  bscale == " + imageView.getBaseScale() + "  rect == " + imageView.getBitmapRect());
		Logger.debug("scale Matrix == " + imageView.getImageViewMatrix());

		RectF bitmapRect = imageView.getBitmapRect();
		// The user zoom times the base scale converts screen pixels into bitmap pixels, and the
		// crop below relies on that conversion.
		float scale = imageView.getScale() * imageView.getBaseScale();

		DisplayMetrics dm = getResources().getDisplayMetrics();

		RectF selectRect = new RectF();
		// bitmapRect.left is where the scaled bitmap starts relative to the view, so its absolute
		// value divided by scale gives the first visible bitmap column. A left of -600 at scale
		// 1.5 gives column 400, and a 1080 px wide screen adds 720 columns, clamped to the bitmap
		// width.
		selectRect.left = Math.abs(bitmapRect.left) / scale;
		selectRect.right = selectRect.left + dm.widthPixels / scale;
		if (selectRect.right > bitmap.getWidth())
			selectRect.right = bitmap.getWidth();

		// The rows follow the same rule as the columns, clamped to the bitmap height.
		selectRect.top = Math.abs(bitmapRect.top) / scale;
		selectRect.bottom = selectRect.top + dm.heightPixels / scale;
		if (selectRect.bottom > bitmap.getHeight())
			selectRect.bottom = bitmap.getHeight();
		// The matrix scales the cut region back up by the same factor, so the 720 visible columns
		// in the example come out about 1080 px wide, close to screen size.
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		Bitmap cropBitmap = Bitmap.createBitmap(bitmap, (int) selectRect.left, (int) selectRect.top, (int) (selectRect.right - selectRect.left), (int) (selectRect.bottom - selectRect.top),
				matrix, false);
		// Without a storage directory it returns empty text and writes nothing.
		File file = null;
		try {
			file = FileHelper.getStorageDir();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		File lfile = new File(file.getAbsolutePath() + "/local/");
		String localPath = lfile.getAbsolutePath();
		Log.e("Main", "ori path == " + localPath);
		if (!lfile.exists()) {
			boolean b = lfile.mkdirs();
			Log.e("Main", "ori mkdir == " + b);
		}
		// Each save gets a new name from the current time in milliseconds under
		// "<storage>/local/".
		localPath += "/" + System.currentTimeMillis() + ".jpg";
		Log.e("Main", "ori path == " + localPath);
		File newfile = new File(localPath);
		if (!newfile.exists()) {
			try {
				newfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The JPEG is written at quality 100 and the crop is recycled once written. After an
		// IOException the path is still returned, even if the file was not fully written.
		try {
			FileOutputStream out = new FileOutputStream(newfile);
			cropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			Logger.debug("init current write");
			cropBitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return localPath;
	}
}
