/*
 * Shows a swipeable preview of one theme, named by the name extra, and lets the user apply it.
 * loadTheme starts two jobs at once: SyncThemeManager downloads the theme's resources while
 * ImageLoader fetches the first preview image. Each job's completion callback shows the theme
 * frame and hides the progress bar only if the other job has also finished, which it tells from
 * the downloading and firstImageLoading flags. The apply button becomes usable after the first
 * image loads, unless the download failed or the theme is already current. ThemePagerAdapter puts
 * the prebuilt image views into pages and adds a ThemeLayout frame on page 0, and any failure
 * swaps the pager for a reload button that runs loadTheme again.
 */
package com.jalmelor.lockscreen.setting;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.core.CrashlyticsCore;
import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.ScreenLockApplication;
import com.jalmelor.lockscreen.setting.view.LockerEnableDialog;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.theme.ThemeLayout;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.FileHelper;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.view.CircleProgressBar;
import com.jalmelor.lockscreen.view.GuideArrowView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class ViewThemeActivity extends android.support.v7.app.AppCompatActivity implements
		ViewPager.OnPageChangeListener {
	private String themeName;
	private String fromSource;
	/**
	 * Preview URLs in page order; getCount reads this list, and showLoadFailed empties it.
	 */
	private List<String> imageUrls = new ArrayList<>();
	/**
	 * One ImageView per preview URL at the same index as imageUrls, built in loadTheme and moved
	 * into pages by the adapter.
	 */
	private List<ImageView> imageViews = new ArrayList<>();
	private ViewPager viewPager;
	private ThemePagerAdapter pagerAdapter;
	private ThemeLayout themeFrame;
	private TextView applyButton;
	private ImageView reloadImage;
	private CircleProgressBar progressBar;
	private DisplayImageOptions displayOptions;
	/**
	 * True while the theme resource download runs; the first-image callback leaves the reveal to
	 * onDownloadSuccess while it is set.
	 */
	private boolean downloading = false;
	/**
	 * Starts true so the frame stays hidden until the first preview image has a result.
	 */
	private boolean firstImageLoading = true;
	/**
	 * Set by onDownloadFailed; it keeps the apply button disabled even if the first image loads.
	 */
	private boolean downloadFailed = false;
	/**
	 * Set by applyThemeTask before it calls finish, so finish logs no back event.
	 */
	private boolean applied=false;
	private Toolbar toolbar;
	private View applyContainer;
    /**
     * URIs of first images that were not in the disc cache when loading began; only these get a
     * load-result event, and each is removed once counted.
     */
    private List<String> pendingUrls;
	/**
	 * Makes the arrow fade run only on the first drag.
	 */
	private boolean guideHidden=false;
	private GuideArrowView guideArrow;

	private SyncThemeManager.ThemeDownLoaderListener themeDownloadListener = new SyncThemeManager.ThemeDownLoaderListener() {

		@Override
		public void onDownloadSuccess() {
			downloading = false;
			// The download's typefaces go onto the frame if the page holding it already exists.
			if (themeFrame != null) {
				themeFrame.applyTypefaces();
			}
			// While the first image is still loading, its callback does the reveal once it
			// finishes.
			if (!firstImageLoading) {
				progressBar.setVisibility(View.GONE);
				showGuideIfNeeded();
				if (themeFrame != null) {
					themeFrame.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onDownloadFailed() {
			com.tormerio.commons.utils.Logger.error("download theme failed");
			downloadFailed = true;
			downloading = false;
			showLoadFailed();

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeName = getIntent().getStringExtra("name");
		fromSource=getIntent().getStringExtra("from");
		setContentView(R.layout.layout_view_theme_activity);
        pendingUrls = new ArrayList<>();
		displayOptions = WallpaperManager.getInstance().getDisplayOptions();
		initViews();
		// loadTheme runs before the adapter is set, so imageViews is filled by the time pages are
		// made.
		loadTheme();
		pagerAdapter = new ThemePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(this);
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		applyButton = (TextView) findViewById(R.id.button_apply);
		applyContainer=findViewById(R.id.button_apply_container);
		progressBar = (CircleProgressBar) findViewById(R.id.progressWithoutBg);
		reloadImage = (ImageView) findViewById(R.id.reload_image);
		reloadImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTheme();
			}
		});
		// Apply starts disabled and dimmed; the first-image callback is what enables it.
		applyButton.setClickable(false);
		applyButton.setTextColor(0xB2FFFFFF);
        // For the current theme only the label changes; the button stays disabled because the
        // enable step checks the current theme too.
        if(SyncThemeManager.getInstance().getCurrentTheme()!=null && SyncThemeManager.getInstance().getCurrentTheme().getName().equals(themeName)){
            applyButton.setText(R.string.wallpaper_current);
        }
        guideArrow=(GuideArrowView) findViewById(R.id.guide_arrow);
	}

	private Runnable applyThemeTask = new Runnable() {
		@Override
		public void run() {
			// Makes the previewed theme current and returns RESULT_OK to the caller. applied is
			// set before finish so no back event is logged, and the events after finish still run
			// because finish only schedules the close.
			ThemeInfo ti = SyncThemeManager.getInstance().findThemeByName(themeName);
            SyncThemeManager.getInstance().setCurrentTheme(ti);
            SyncThemeManager.getInstance().recordLocalTheme(ti.getName());
			setResult(Activity.RESULT_OK);
			applied=true;
			finish();
			DataSyncClient.getInstance().recordGAEvent(324, "Theme_Detail_Apply_BtnClicked", "Result", themeName);
            List<String> values=new ArrayList<>();
            values.add("FROM");values.add(fromSource);
            values.add("Result");values.add("Success");
            values.add("Result2");values.add(themeName);
			EventRecorder.recordEventList("Theme_Detail_Apply_BtnClicked", values);
			ItemFactory.createItemWithList(324, values);
		}
	};

	@Override
	public void finish() {
		super.finish();
        List<String> values=new ArrayList<>();
        values.add("Result");values.add(themeName);
        if(!applied){
            EventRecorder.recordEventList("Theme_Detail_Back_Clicked", values);
	        ItemFactory.createItemWithList(321, values);
        }
		overridePendingTransition(R.anim.nothing, R.anim.slide_out_bottom);
		// Every exit clears ImageLoader's memory cache, dropping the large preview bitmaps held
		// there.
		ImageLoader.getInstance().getMemoryCache().clear();
	}

    private void loadTheme() {
		viewPager.setVisibility(View.VISIBLE);
		reloadImage.setVisibility(View.GONE);
		downloadFailed = false;
		SyncThemeManager.getInstance().setDownloadListener(themeDownloadListener);
		ThemeInfo ti = SyncThemeManager.getInstance().findThemeByName(themeName);
        // With no matching theme nothing is loaded, and the pager gets no pages.
        if(ti==null){
            return;
        }

        //开始下载本地未下载的资源
		boolean isStart = SyncThemeManager.getInstance().downloadThemes(ti);
        //开始下载，并且没有下载失败
		if (isStart) {
			// downloadFailed was reset above, so it is true here only if onDownloadFailed ran
			// during downloadThemes; in that case downloading must stay false.
			if (!downloadFailed) {
				downloading = true;
			}
            //进度条还没显示
			if (progressBar.getVisibility() == View.GONE) {
				progressBar.setVisibility(View.VISIBLE);
				if (themeFrame != null) {
					themeFrame.setVisibility(View.GONE);
				}
			}
		}

        //把大图的url取出
		List<String> previews;
        if (ti != null) {
            previews = ti.getPreviews();
        } else {
            previews = null;
        }
		if (previews != null && previews.size() > 0) {
			for (String url : previews) {
				imageUrls.add(url);
			}
		}
		com.tormerio.commons.utils.Logger.error("theme previous size == " + imageUrls.size());
        //用第一张大图初始化新的imageView
        ImageView imageView = createPageImageView(0);
        imageViews.add(imageView);
        //为其它的大图创建imageView
        for (int i = 1; i < imageUrls.size(); i++) {
            imageView = createPageImageView(i);
            imageViews.add(imageView);
        }
        //加载第一张大图
        ImageLoader.getInstance().displayImage(imageUrls.get(0),
                imageViews.get(0), displayOptions, firstImageListener, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
												 int current, int total) {
						if (progressBar.getVisibility() == View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
							if (themeFrame != null) {
								themeFrame.setVisibility(View.GONE);
							}
						}
						// Percent loaded by integer division: 512 of 2048 gives 51200 / 2048 = 25.
						int progress = current * 100 / total;
						progressBar.setProgress(progress);
					}
				});
        //显示已经缓存好的大图
        for (int i = 1; i < imageUrls.size(); i++) {
            // The other pages already in the preview cache are shown right away without a progress
            // listener; the first one is loading above with its listeners.
            if (WallpaperManager.getInstance().isCached(imageUrls.get(i))) {
                ImageLoader.getInstance().displayImage(imageUrls.get(i), imageViews.get(i), displayOptions);
            }
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {
	}

	//当目标大图被换到新的大图的时候调用
	@Override
	public void onPageSelected(int position) {
        //不在本地缓存中才调用displayImage
		if (!WallpaperManager.getInstance().isCached(imageUrls.get(position))) {
			// Previews not in the cache are loaded only when their page is selected. This path
			// leaves the theme frame alone, and pageLoadListener just hides the progress bar when
			// the load ends.
			ImageLoader.getInstance().displayImage(imageUrls.get(position),
					imageViews.get(position), displayOptions, pageLoadListener, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
													 View view, int current, int total) {
							if (progressBar.getVisibility() == View.GONE) {
								progressBar.setVisibility(View.VISIBLE);
							}
							int progress = current * 100 / total;
							progressBar.setProgress(progress);
						}
					});
		}
	}

    //开始拖动页面的时候调用，动画隐藏指示箭头
	@Override
	public void onPageScrollStateChanged(int state) {
        if(state==ViewPager.SCROLL_STATE_DRAGGING && !guideHidden){
            ObjectAnimator animator=ObjectAnimator.ofFloat(guideArrow,View.ALPHA,1,0);
            animator.setDuration(300);
            animator.start();
            guideHidden=true;
        }
	}

	private ImageView createPageImageView(int index) {
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The tag records which preview index this view shows.
		imageView.setTag(Integer.valueOf(index));
		//点击大图时切换标题栏和应用按钮的显示
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Alpha is compared to exactly 1 or 0, so a tap during a running 300 ms fade
				// changes nothing; toolbar and apply bar are toggled separately.
				if (toolbar.getAlpha() == 1.0F) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "alpha", 1.0F, 0.0F);
					animator.setDuration(300);
					animator.start();
				} else if (toolbar.getAlpha() == 0.0F) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "alpha", 0.0F, 1.0F);
					animator.setDuration(300);
					animator.start();
				}
				if (applyContainer.getAlpha() == 1.0F) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(applyContainer, "alpha", 1.0F, 0.0F);
					animator.setDuration(300);
					animator.start();
				} else if (applyContainer.getAlpha() == 0.0F) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(applyContainer, "alpha", 0.0F, 1.0F);
					animator.setDuration(300);
					animator.start();
				}
			}
		});
		return imageView;
	}

	/**
	 * Used for pages after the first; it hides the progress bar when a load ends, whether it
	 * succeeded or failed.
	 */
	private ImageLoadingListener pageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	private ImageLoadingListener firstImageListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			firstImageLoading = true;
			if (!FileHelper.isNonEmptyFile(ImageLoader.getInstance().getDiscCache().get(imageUri))) {
                //尚未缓存，记录下来以便统计加载结果
                pendingUrls.add(imageUri);
            }
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
			firstImageLoading = false;
			com.tormerio.commons.utils.Logger.error("download firstImage failed");
			// A failed first image is handled like a failed download: the pager is hidden and the
			// reload button shown.
			showLoadFailed();
            if(pendingUrls.contains(imageUri)) {
                pendingUrls.remove(imageUri);
                DataSyncClient.getInstance().recordGAEvent(322, "Theme_Detail_LoadResult", "Result", "Fail");
            }
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			//位图为空或已被回收时，清空内存缓存后重新加载
			if (loadedImage == null || loadedImage.isRecycled()) {
				com.tormerio.commons.utils.Logger.error("ViewThemeActivity Bitmap's recycled onLoadingComplete"+loadedImage);
				((ImageView) view).setImageBitmap(null);
                ImageLoader.getInstance().getMemoryCache().clear();
				// The retry reports back to this same listener, and firstImageLoading stays true
				// meanwhile. A pending URI is counted as a failure now.
				ImageLoader.getInstance().displayImage(imageUri, (ImageView) view, this);
                if(pendingUrls.contains(imageUri)) {
                    pendingUrls.remove(imageUri);
                    DataSyncClient.getInstance().recordGAEvent(322, "Theme_Detail_LoadResult", "Result", "Fail");
                }
				return;
			}

			firstImageLoading = false;
			// While the resource download still runs, onDownloadSuccess does the reveal instead.
			if (!downloading) {
				progressBar.setVisibility(View.GONE);
				showGuideIfNeeded();
				if (themeFrame != null) {
					themeFrame.setVisibility(View.VISIBLE);
				}
			}
			// Apply is enabled only when the download did not fail and the previewed theme is not
			// the current one.
			if (!downloadFailed && !SyncThemeManager.getInstance().getCurrentTheme().getName().equals(themeName)) {
				applyButton.setClickable(true);
				applyButton.setTextColor(Color.WHITE);
				applyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        // When the locker is off, the dialog is given applyThemeTask to run.
                        if (LockScreenSettings.shouldShowLocker()) {
                            applyThemeTask.run();
                        } else {
                            LockerEnableDialog.createEnableDialog(ViewThemeActivity.this, applyThemeTask, false).show();
                        }
					}
				});
			}
            //第一张大图加载成功，统计加载结果
            if(pendingUrls.contains(imageUri)) {
                pendingUrls.remove(imageUri);
                DataSyncClient.getInstance().recordGAEvent(322, "Theme_Detail_LoadResult", "Result", "Success");
            }
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			firstImageLoading = false;
		}
	};

	class ThemePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// instantiateItem can return null for a position with no view, so there may be nothing
			// to remove.
			if (obj!=null){
                container.removeView((View) obj);
            }
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewGroup v = (ViewGroup) getLayoutInflater().inflate(
					R.layout.layout_theme_pager_item, null);
			v.setTag(position + "Layout");
            if(imageViews.size()<=position){
                return null;
            }
			ImageView imageView = imageViews.get(position);
			// A page made again (after the pager dropped it, or after a reload) takes the view from
			// its old page.
			if (imageView.getParent() != null) {
				((ViewGroup) imageView.getParent()).removeView(imageView);
			}
			v.addView(imageView);

            //第一张大图上放主题布局模拟器，在此处添加
			if (position == 0) {
				// Each theme has its own frame layout named frame_theme_ plus the theme name.
				// getIdentifier gives 0 when there is none, and inflating that id ends in
				// Resources.NotFoundException.
				int viewId = getResources().getIdentifier(
						"frame_theme_" + themeName, "layout", getPackageName());
				try {
					ThemeLayout frame = (ThemeLayout) getLayoutInflater()
							.inflate(viewId, v, false);
					v.addView(frame);
					themeFrame = frame;
					themeFrame.onThemeAdded();
					// The frame stays hidden until both the download and the first image are done;
					// whichever callback finishes last shows it.
					if (downloading || firstImageLoading) {
						themeFrame.setVisibility(View.GONE);
					}
				} catch (Resources.NotFoundException e) {
					// Without the theme's frame the preview cannot be shown. The error is logged
					// when Crashlytics is set up, a toast appears and the screen closes.
					if(ScreenLockApplication.isFabricInitialized()) {
						CrashlyticsCore.getInstance().logException(e);
					}

					Toast.makeText(ViewThemeActivity.this,
							R.string.theme_load_failed, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			}
			container.addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's wrapper layout is both its view and the key object that instantiateItem
			// returns.
			return view == object;
		}

	}

	private void showLoadFailed() {
		viewPager.setVisibility(View.GONE);
		reloadImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		if (themeFrame != null) {
			themeFrame.setVisibility(View.GONE);
		}
		// Emptying imageUrls lets the next loadTheme build the list afresh instead of appending to
		// the old entries.
		imageUrls.clear();
		applyButton.setClickable(false);
		// The failed state uses grey, unlike the translucent white of the initial disabled state.
		applyButton.setTextColor(0xFF999999);
	}

    private void showGuideIfNeeded(){
        // The arrow is shown only once, since the shown flag is kept in settings.
        if(!LockScreenSettings.isThemeArrowShown()){
            guideArrow.setVisibility(View.VISIBLE);
            guideArrow.playArrowAnimation();
            LockScreenSettings.markThemeArrowShown();
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, home-up included, closes the preview through finish.
		finish();
		return super.onOptionsItemSelected(item);
	}
}
