/*
 * Shows a swipeable full-screen preview of the wallpapers from one source list and lets the user
 * set the selected one as the lock screen wallpaper. onCreate reads the start index and source
 * type from the launching intent, builds the list through WallpaperManager, overlays the current
 * theme's time and weather frame, and attaches a pager adapter that loads each page's thumbnail or
 * full image with Universal Image Loader. onPageSelected keeps currentIndex and currentWallpaper
 * up to date, and the loading listeners, progress listener and apply task compare their image URI
 * against them to decide whether a callback concerns the visible page. The set button is dimmed
 * while the full image loads or when the wallpaper is already current, and the load callbacks
 * re-enable it; a successful apply, a load failure and leaving the screen all record events before
 * closeActivity ends the activity.
 */
package com.jalmelor.lockscreen.setting;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jalmelor.lockscreen.ScreenLockApplication;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.theme.ThemeLayout;
import com.jalmelor.lockscreen.theme.ThemeLoader;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.view.GuideArrowView;
import com.jalmelor.lockscreen.view.LockViewPager;
import com.jalmelor.lockscreen.view.ThemeAppliedToast;
import com.jalmelor.lockscreen.setting.view.LockerEnableDialog;
import com.jalmelor.lockscreen.DataSyncClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the pager's page-change callbacks itself; onCreate registers this instance on the
 * pager before selecting the start page.
 */
public class ViewWallpaperActivity extends android.support.v7.app.AppCompatActivity implements LockViewPager.OnPageChangeListener {

    private Toolbar toolbar;

    /**
     * Made visible the first time an image finishes loading, if no earlier launch has done so, and
     * faded out on the first drag.
     */
    private GuideArrowView guideArrow;
    /**
     * Fades in and out together with the toolbar when the user taps a page image.
     */
    private View applyContainer;


    /**
     * Chosen by sourceType in loadWallpaperList and left null for an unknown source or a missing
     * feature or category name; page positions index into it.
     */
    private List<WallpaperInfo> wallpapers;

    private LockViewPager viewPager;

    private RelativeLayout timeWeatherLayout;
    /**
     * Assigned only for non-plugin themes; a plugin frame is added to timeWeatherLayout without
     * being kept here.
     */
    private ThemeLayout themeFrame;

    private View loadingLayout;

    /**
     * Comes from the intent extra "from". It picks the list, the event label from getSourceName,
     * and the type stored on the wallpaper when it is applied.
     */
    private int sourceType;
    /**
     * Starts as the intent's "index" and is then reduced modulo the list size in onPageSelected;
     * the old value is kept there to tell the swipe direction.
     */
    private int currentIndex; // 0~n-1
    /**
     * Cached size of wallpapers, returned by the adapter's getCount.
     */
    private int wallpaperCount;

    private TextView setButton;

    /**
     * The wallpaper on the selected page. It stays null until onPageSelected runs with a non-empty
     * list, and every listener and the apply task read it.
     */
    private WallpaperInfo currentWallpaper;
    private String featureName;
    private String categoryName;

    private DisplayImageOptions displayOptions;

    /**
     * Maps a page position to its ImageView so loadCurrentImage can draw the full-size image into
     * the same view the adapter put in the pager; destroyItem removes entries.
     */
    private Map<Integer, ImageView> imageViewCache;

    /**
     * Shows the download percentage written by the progress listener in loadCurrentImage.
     */
    private TextView loadingInfo;
    private ProgressBar loadingProgress;

    /**
     * Message 200 is posted one second after the selected full-size image fails to load. It shows
     * a toast, records a "Fail" result and closes the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            com.tormerio.commons.utils.Logger.debug("handleMessage  msg " + msg.toString());
            if (msg.what == 200) {
                loadingLayout.setVisibility(View.GONE);
                ThemeAppliedToast.makeToast(ViewWallpaperActivity.this, getString(R.string.wallpaper_toast_loading_clicked)).show();
                // Records the same event fields as a successful apply, but with the result "Fail".
                String content = currentWallpaper.getFileName();
                List<String> eventInfo = new ArrayList<>();
                eventInfo.add("FROM");
                eventInfo.add(getSourceName());
                eventInfo.add("Result2");
                eventInfo.add(content);
                eventInfo.add("Result");
                eventInfo.add("Fail");

                EventRecorder.recordEventList("Wallpaper_Detail_Set", eventInfo);
                ItemFactory.createItemWithList(402, eventInfo);
                // Calls the overridden finish, so a back event is also recorded before the screen
                // closes.
                ViewWallpaperActivity.this.finish();
            }
        }
    };

    /**
     * Used for full-size images. Each callback compares the URI with the current wallpaper's URL,
     * so a load that finishes for a page that is no longer selected leaves the overlay and button
     * alone.
     */
    ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Failures for pages that are not selected are ignored.
            if (TextUtils.equals(currentWallpaper.getUrl(), imageUri)) {
                handler.sendEmptyMessageDelayed(200, 1000);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view == null || TextUtils.isEmpty(imageUri)) {
                return;
            }

            // The flag is stored in LockScreenSettings, so the arrow is shown once across
            // launches, not once per screen.
            if (!LockScreenSettings.isWallpaperArrowShown()) {
                guideArrow.setVisibility(View.VISIBLE);
                guideArrow.playArrowAnimation();

                LockScreenSettings.markWallpaperArrowShown();
            }
            if (TextUtils.equals(currentWallpaper.getUrl(), imageUri)) {
                loadingLayout.setVisibility(View.GONE);
                // A wallpaper that is already current keeps its dimmed button; onPageSelected sets
                // that label.
                if (!TextUtils.equals(getResources().getString(R.string.wallpaper_current), setButton.getText())) {
                    setButton.setTextColor(Color.WHITE);
                    setButton.setClickable(true);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            com.tormerio.commons.utils.Logger.debug("onLoadingCancelled url == " + s + "  view == " + view);
            // Hides the overlay only when it is showing and the cancelled load belongs to the
            // current wallpaper.
            if (TextUtils.equals(currentWallpaper.getUrl(), s) && loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Makes the arrow fade-out run only on the first drag of this activity instance.
     */
    private boolean guideArrowShown = false;

    /**
     * Run directly when the locker is enabled, or handed to LockerEnableDialog otherwise. It
     * applies the wallpaper only if its full image is already in WallpaperManager's cache; if not,
     * it shows the loading toast and the screen stays open.
     */
    private Runnable applyWallpaperTask = new Runnable() {
        @Override
        public void run() {
            if (WallpaperManager.getInstance().isCached(currentWallpaper.getUrl())) {
                // Tags the wallpaper with its source type before it is stored as the lock screen
                // wallpaper.
                currentWallpaper.setType(sourceType);
                WallpaperManager.getInstance().setWallpaper(currentWallpaper, false);
                ViewWallpaperActivity.this.setResult(RESULT_OK);

                ThemeAppliedToast.makeToast(ViewWallpaperActivity.this, getString(R.string.wallpaper_toast_lockscreen)).show();
                // closeActivity calls super.finish, which skips the overridden finish, so no back
                // event is recorded. The success event below is still recorded because finishing
                // does not stop this method.
                closeActivity(true);
                String content = currentWallpaper.getFileName();
                List<String> eventInfo = new ArrayList<String>();
                eventInfo.add("FROM");
                eventInfo.add(getSourceName());
                eventInfo.add("Result2");
                eventInfo.add(content);
                eventInfo.add("Result");
                eventInfo.add("Success");

                EventRecorder.recordEventList("Wallpaper_Detail_Set", eventInfo);
                ItemFactory.createItemWithList(402, eventInfo);
            } else {
                ThemeAppliedToast.makeToast(ViewWallpaperActivity.this, getString(R.string.wallpaper_toast_loading_clicked)).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_wallpaper_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        guideArrow = (GuideArrowView) findViewById(R.id.guide_arrow);

        imageViewCache = new HashMap<>();
        viewPager = (LockViewPager) findViewById(R.id.viewpager);
        applyContainer = findViewById(R.id.button_apply_container);

        timeWeatherLayout = (RelativeLayout) findViewById(R.id.time_weather_layout);

        loadingLayout = findViewById(R.id.loading_layout);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        // Tints the spinner white.
        loadingProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        loadingInfo = (TextView) findViewById(R.id.loading_info);

        ThemeInfo themeInfo = SyncThemeManager.getInstance().findThemeByName(
                SyncThemeManager.getInstance().getCurrentTheme().getName());

        // Themes of type 2 get their frame from their plugin package, from a layout named
        // "frame_theme_" plus the theme name; if inflating returns null, no frame is added.
        if (themeInfo != null && themeInfo.getType() == 2) {
            View frameLayout = ThemeLoader.inflatePluginLayout(themeInfo.getPackageNameOrDefault(),
                    "frame_theme_" + themeInfo.getName(), timeWeatherLayout);
            if (frameLayout != null) {
                timeWeatherLayout.addView(frameLayout);
            }
        } else {
            // Other themes inflate the layout id given by DataSyncClient; if that resource is not
            // found, the universal frame is used.
            try {
                themeFrame = (ThemeLayout) getLayoutInflater().inflate(DataSyncClient
                        .getInstance().getCurrentThemeLayoutId(), timeWeatherLayout, false);
                timeWeatherLayout.addView(themeFrame);
            } catch (Resources.NotFoundException e) {
                themeFrame = (ThemeLayout) getLayoutInflater().inflate(R.layout
                        .frame_theme_universal, timeWeatherLayout, false);
                timeWeatherLayout.addView(themeFrame);
            }
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras default to 0, so a bare intent opens the first daily wallpaper.
            currentIndex = intent.getIntExtra("index", 0);//starts at zero
            sourceType = intent.getIntExtra("from", 0);
            featureName = intent.getStringExtra("feature");
            categoryName = intent.getStringExtra("category");
        }


        com.tormerio.commons.utils.Logger.info("paperType == " + sourceType + "   paperIndex == " + currentIndex);

        // Must run before the adapter is set, since getCount and instantiateItem read wallpapers
        // and wallpaperCount.
        loadWallpaperList();
        displayOptions = WallpaperManager.getInstance().getLocalDisplayOptions();
        WallpaperManager.getInstance().loadCurrentWallpaper();

        setButton = (TextView) findViewById(R.id.wallpaper_set);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentWallpaper == null) {
                    setButton.setTextColor(0xff999999);
                    setButton.setClickable(false);
                    return;
                }

                // When the locker is off, the dialog gets the apply task so it can run it later,
                // rather than applying right away.
                if (LockScreenSettings.shouldShowLocker()) {
                    applyWallpaperTask.run();
                } else {
                    LockerEnableDialog.createEnableDialog(ViewWallpaperActivity.this, applyWallpaperTask, false).show();
                }
            }
        });
        ((TextView) findViewById(R.id.loading_text)).setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));

        //setup adapter
        viewPager.setAdapter(new WallpaperPagerAdapter());
        viewPager.addOnPageChangeListener(this);
        // For a non-zero index the pager calls onPageSelected itself. Selecting item 0 on a new
        // pager is not a change, so no callback comes and it is called by hand below.
        viewPager.setCurrentItem(currentIndex);
        if (currentIndex == 0) {
            onPageSelected(currentIndex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // Toolbar menu items and the system back key both come through here, so each exit records
        // a back event before closing.
        if (currentWallpaper != null) {
            String content = currentWallpaper.getFileName();
            List<String> eventInfo = new ArrayList<String>();
            eventInfo.add("FROM");
            eventInfo.add(getSourceName());
            eventInfo.add("Result");
            eventInfo.add(content);
            eventInfo.add("Result2");
            eventInfo.add("Back");

            EventRecorder.recordEventList("Wallpaper_Detail_Back_Clicked", eventInfo);
            ItemFactory.createItemWithList(352, eventInfo);
        } else if (ScreenLockApplication.isFabricInitialized()) {
            Crashlytics.log(3, "#89", "curInfo == null");
        }

        // Closes through super.finish, so the slide-out transition set right after applies to this
        // exit.
        closeActivity(false);

        overridePendingTransition(R.anim.nothing, R.anim.slide_out_bottom);
    }

    /**
     * Turns sourceType into the analytics label used in every event; any unmapped value gives an
     * empty string.
     */
    private String getSourceName() {
        String source = "";
        switch (sourceType) {
            case 0:
                source = "Daily";
                break;

            case 1:
                source = "Recommeded";
                break;

            case 3:
                source = "category";
                break;

            case 100:
                source = "Feature";
                break;

            case 200:
                source = "Local";
                break;

            default:
                break;
        }
        return source;
    }

    private void closeActivity(boolean clearAll) {
        // Drops a pending failure message so its toast and events cannot fire after the screen has
        // closed.
        handler.removeCallbacksAndMessages(null);
        super.finish();
        // Frees the decoded bitmaps held in the image loader's memory cache.
        ImageLoader.getInstance().getMemoryCache().clear();
    }

    /**
     * Returns the cached view for a position, or builds a center-cropped one tagged with the
     * position, caches it and gives it a tap listener. The adapter and loadCurrentImage share
     * these views, so a later full-size load replaces the thumbnail on screen.
     */
    private ImageView getImageView(int position) {
        ImageView imageView = null;
        if (imageViewCache.containsKey(position)) {
            imageView = imageViewCache.get(position);
        } else {
            imageView = new ImageView(ViewWallpaperActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag(position);
            imageViewCache.put(position, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts a fade only when alpha is exactly 1 or 0, so a tap during a running
                    // 300 ms fade leaves that view alone.
                    if (toolbar.getAlpha() == 1.0f) {
                        ObjectAnimator toolbarAlpha = ObjectAnimator.ofFloat(toolbar, "alpha", 1f, 0f);
                        toolbarAlpha.setDuration(300);
                        toolbarAlpha.start();
                    } else if (toolbar.getAlpha() == 0.0f) {
                        ObjectAnimator toolbarAlpha = ObjectAnimator.ofFloat(toolbar, "alpha", 0f, 1f);
                        toolbarAlpha.setDuration(300);
                        toolbarAlpha.start();
                    }


                    if (applyContainer.getAlpha() == 1.0f) {
                        ObjectAnimator buttonAlpha = ObjectAnimator.ofFloat(applyContainer, "alpha", 1f, 0f);
                        buttonAlpha.setDuration(300);
                        buttonAlpha.start();
                    } else if (applyContainer.getAlpha() == 0.0f) {
                        ObjectAnimator buttonAlpha = ObjectAnimator.ofFloat(applyContainer, "alpha", 0f, 1f);
                        buttonAlpha.setDuration(300);
                        buttonAlpha.start();
                    }

                    // Each tap is recorded with the source label.
                    List<String> eventInfo = new ArrayList<>();
                    eventInfo.add("FROM");
                    eventInfo.add(getSourceName());
                    EventRecorder.recordEventList("Wallpaper_Detail_Screen_Clicked", eventInfo);
                    ItemFactory.createItemWithList(403, eventInfo);
                }
            });
        }
        return imageView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Fades the arrow on the first drag whether or not it was ever made visible.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            if (!guideArrowShown) {
                ObjectAnimator arrowAlpha = ObjectAnimator.ofFloat(guideArrow, View.ALPHA, 1f, 0f);
                arrowAlpha.setDuration(300);
                arrowAlpha.start();
                guideArrowShown = true;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With no list there is nothing to select, and currentWallpaper stays as it was.
        if (wallpapers == null || wallpapers.size() == 0) {
            return;
        }

        int lastIndex = currentIndex;
        // Example with 10 wallpapers: going from index 2 to position 3 gives diff -1, logged as
        // "Left"; going from 3 to 2 gives 1, logged as "Right". The first selection, where the
        // index already equals the position, gives 0 and logs no slide.
        int diff = lastIndex - (position % wallpapers.size());
        currentIndex = position % wallpapers.size();
        currentWallpaper = wallpapers.get(currentIndex);

        WallpaperManager.getInstance();
        // When isLoading returns false, the overlay is shown and the button dimmed until the load
        // callbacks enable it; when it returns true, the button is enabled at once.
        if (!WallpaperManager.isLoading(currentWallpaper.getUrl())) {
            loadingLayout.setVisibility(View.VISIBLE);
            setButton.setTextColor(0xff999999);
            setButton.setClickable(false);
        } else {
            loadingLayout.setVisibility(View.GONE);
            setButton.setTextColor(Color.WHITE);
            setButton.setClickable(true);
        }

        // The "current" label is what the load callbacks check before re-enabling the button, so
        // this setting wins over the branch above.
        if (WallpaperManager.getInstance().isCurrent(currentWallpaper)) {
            setButton.setTextColor(0xff999999);
            setButton.setClickable(false);
            setButton.setText(R.string.wallpaper_current);
        } else {
            setButton.setText(R.string.wallpaper_set_lockscreen);
        }

        // Requests the full-size image for the selected page into its cached view.
        loadCurrentImage();

        List<String> eventInfo = new ArrayList<>();
        eventInfo.add("FROM");
        eventInfo.add(currentWallpaper.getFileName());
        if (diff == 1) {
            eventInfo.add("Result");
            eventInfo.add("Right");
            eventInfo.add("FROM");
            eventInfo.add(getSourceName());

            EventRecorder.recordEventList("Wallpaper_Detail_Slide", eventInfo);
            ItemFactory.createItemWithList(232, eventInfo);
        }

        if (diff == -1) {
            eventInfo.add("Result");
            eventInfo.add("Left");
            eventInfo.add("FROM");
            eventInfo.add(getSourceName());

            EventRecorder.recordEventList("Wallpaper_Detail_Slide", eventInfo);
            ItemFactory.createItemWithList(232, eventInfo);
        }
    }

    private void loadCurrentImage() {
        // Pairs loadingListener with a progress listener, so the overlay shows the percentage of
        // the selected wallpaper's download.
        ImageLoader.getInstance().displayImage(currentWallpaper.getUrl(), getImageView(currentIndex), displayOptions, loadingListener, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // A total of 0 gives 0 and avoids dividing by zero; for example, 512 of 2048 bytes
                // gives 25, shown as "25%".
                int progress = (total == 0) ? 0 : current * 100 / total;
                if (TextUtils.equals(currentWallpaper.getUrl(), imageUri)) {
                    // Shows the overlay again if progress arrives after it was hidden, dimming the
                    // button until 100%.
                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        setButton.setTextColor(0xff999999);
                        setButton.setClickable(false);
                    }

                    loadingInfo.setText(progress + "%");
                    // At 100% the button is enabled unless the wallpaper is already current.
                    if (progress == 100 && !TextUtils.equals(getResources().getString(R.string.wallpaper_current), setButton.getText())) {
                        setButton.setTextColor(Color.WHITE);
                        setButton.setClickable(true);
                    }
                }
            }
        });
    }

    private void loadWallpaperList() {
        // Source 100 reads a named feature, 3 a named category, 1 recommended, 0 daily and 200
        // local wallpapers; any other value leaves the list null.
        if (sourceType == 100) {
            final WallpaperCategory category = WallpaperManager.getInstance().findFeature(featureName);
            if (featureName != null) {
                wallpapers = WallpaperManager.getInstance().getWallpapers(category);
            }
        } else if (sourceType == 3) {
            if (categoryName != null) {
                wallpapers = WallpaperManager.getInstance().getCategoryWallpapers(categoryName);
            }
        } else if (sourceType == 1) {
            wallpapers = WallpaperManager.getInstance().getRecommendedWallpapers();
        } else if (sourceType == 0) {
            wallpapers = WallpaperManager.getInstance().getDailyWallpapers();
        } else if (sourceType == 200) {
            wallpapers = WallpaperManager.getInstance().getLocalWallpapers();
        }

        // wallpaperCount is set only for a list that is not null.
        if (wallpapers != null)
            wallpaperCount = wallpapers.size();
    }


    /**
     * Each page is an ImageView from getImageView, and that view is also the page key returned to
     * the pager.
     */
    public class WallpaperPagerAdapter extends PagerAdapter {

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the cache entry makes a later instantiateItem for this position build a
            // fresh view.
            View view = (View) object;
            imageViewCache.remove(position);
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions outside the list return null without adding a view.
            if (wallpapers == null || wallpapers.size() <= position) {
                return null;
            }

            final WallpaperInfo wallpaperInfo = wallpapers.get(position);
            ImageView imageView = getImageView(position);
            container.addView(imageView, 0);
            // When isLoading returns false, the thumbnail is shown first and preloadListener then
            // asks for the full image; otherwise the full URL is loaded directly with
            // loadingListener.
            if (!WallpaperManager.isLoading(wallpaperInfo.getUrl())) {
                ImageLoader.getInstance().displayImage(wallpaperInfo.getThumb(), imageView, displayOptions, preloadListener);
            } else {
                ImageLoader.getInstance().displayImage(wallpaperInfo.getUrl(), imageView, displayOptions, loadingListener);
            }

            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity, since instantiateItem returns the view itself as the key.
            return view == object;
        }

        @Override
        public int getCount() {
            // Returns the cached size, which loadWallpaperList sets whenever the list exists.
            if (wallpapers != null)
                return wallpaperCount;
            else
                return Integer.MAX_VALUE;
        }

    }

    /**
     * Only completion matters here. Thumbnails of neighboring pages that the pager preloads do not
     * start a full-size load, because the URI must match the current wallpaper's thumbnail.
     */
    ImageLoadingListener preloadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (TextUtils.equals(currentWallpaper.getThumb(), imageUri)) {
                loadCurrentImage(); // After preload complete, load original size wallpaper again
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home button, closes the screen through the overridden
        // finish.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
