/*
 * Shows a three-column grid of wallpapers for the feature or category named in the launching
 * intent, and opens ViewWallpaperActivity at the tapped position. Setup starts loading up to six
 * uncached thumbnails and stores their count in pendingLoads. Message 1000 is posted right after
 * that, and again when a completed load brings the count to zero. The handler then shows the grid,
 * hides the loading view and reloads the list. A WallpaperManager listener refreshes the adapter
 * on wallpaper changes, and it is removed in both finish and onDestroy.
 */
package com.jalmelor.lockscreen.setting;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jalmelor.lockscreen.setting.view.WallpaperGridView;
import com.jalmelor.lockscreen.setting.view.WallpaperAdapter;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.view.GridSpacingItemDecoration;
import com.tormerio.commons.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperFeatureActivity extends android.support.v7.app.AppCompatActivity {
	/**
	 * title holds the raw feature key or category and is sent as the FROM value of the click
	 * event. category is read only when there is no feature key.
	 */
	String category, title;

	private WallpaperCategory feature;
	private RecyclerView wallpaperList;
	private View noNetworkView;
	private WallpaperAdapter adapter;
	private List<WallpaperInfo> features;
	private BroadcastReceiver receiver;
	private View loadingView;
	/**
	 * Only completed loads decrement pendingLoads; failed or cancelled loads leave it unchanged.
	 * hasLoaded is only set and logged.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String s, View view) {

		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {

			Logger.debug("onLoadingComplete == " + hasLoaded + "  url == " + s + "  LOAD_DONE  last:" + pendingLoads);
			if (!hasLoaded) {
				hasLoaded = true;
			}
			pendingLoads--;
			if (pendingLoads == 0) {
				handler.sendEmptyMessage(1000);
			}
		}

		@Override
		public void onLoadingCancelled(String s, View view) {

		}
	};
	private WallpaperManager.WallpaperChangeListener wallpaperListener;
	/**
	 * removeMessages drops any queued duplicates of 1000, so several triggers close together cause
	 * one refresh. pendingLoads is reset to 0 afterwards.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				Logger.debug("LOAD_DONE");
				removeMessages(1000);
				wallpaperList.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				refreshList();
				pendingLoads = 0;
			}
		}
	};
	private int pendingLoads = 0;
	private boolean hasLoaded = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wallpaper_feature_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		loadFeatures();

		setupViews();
		wallpaperListener = new WallpaperManager.WallpaperChangeListener() {

			@Override
			public void onWallpaperSet(int from, String setKey) {
				adapter.notifyDataSetChanged();
			}
		};
		WallpaperManager.getInstance().addListener(wallpaperListener);
	}

	@Override
	public void finish() {
		super.finish();
		WallpaperManager.getInstance().removeListener(wallpaperListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WallpaperManager.getInstance().removeListener(wallpaperListener);
	}

	/**
	 * Refills the same list object in place and clears it first, so repeated calls from onCreate,
	 * setupViews and refreshList don't duplicate entries. The adapter holds this same list, so a
	 * refill appears after notifyDataSetChanged. A "feature" extra wins over "category", and with
	 * neither the list stays empty.
	 */
	private void loadFeatures() {
		Intent intent = getIntent();

		if (features == null) {
			features = new ArrayList<WallpaperInfo>();
		}
		features.clear();

		if (intent != null) {

			String featureKey = intent.getStringExtra("feature");
			feature = WallpaperManager.getInstance().findFeature(featureKey);
			if (featureKey != null) {
				title = featureKey;
				List<WallpaperInfo> currentFeatures = WallpaperManager.getInstance().getWallpapers(feature);
				features.addAll(currentFeatures);
			} else {
				category = intent.getStringExtra("category");
				if (category != null) {
					title = category;
					List<WallpaperInfo> currentFeatures = WallpaperManager.getInstance().getCategoryWallpapers(category);
					features.addAll(currentFeatures);
				}
			}

		}

	}

	public void refreshList() {
		loadFeatures();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	protected void setupViews() {
		// The toolbar uses the found feature's title, otherwise the category text.
		if (feature != null)
			getSupportActionBar().setTitle(feature.getTitle());
		else if (category != null)
			getSupportActionBar().setTitle(category);

		wallpaperList = (RecyclerView) findViewById(R.id.wallpaper_list);
		adapter = new WallpaperAdapter(this);
		wallpaperList.setLayoutManager(new GridLayoutManager(this, 3));
		wallpaperList.addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dpToPx(this, 2.0f)));
		wallpaperList.setAdapter(adapter);
		noNetworkView = findViewById(R.id.no_network_info);
		loadingView = findViewById(R.id.loading);
		loadFeatures();
		adapter.setItems(features);
		((TextView) findViewById(R.id.no_network_text)).setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));

		adapter.setLoadingListener(imageLoadingListener);
		adapter.setSelectionCallback(new WallpaperGridView.ImageClickListener() {

			@Override
			public boolean onImageLongClick(int position) {
				return false;
			}

			@Override
			public void onImageClick(int position, boolean isInEdit) {
				// The viewer gets "from" 100 with the feature name, or 3 with the category, plus
				// the tapped index. Indexing features by position matches the grid because the
				// adapter holds this list.
				Intent intent = new Intent(WallpaperFeatureActivity.this, ViewWallpaperActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (feature != null) {
					intent.putExtra("from", 100);
					intent.putExtra("feature", feature.getName());
				} else {
					intent.putExtra("from", 3);
					intent.putExtra("category", category);
				}
				intent.putExtra("index", position);
				AppUtils.startActivitySafely(WallpaperFeatureActivity.this, intent);
				WallpaperFeatureActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
				WallpaperInfo info = features.get(position);
				List<String> list = new ArrayList<String>();
				list.add("FROM");
				list.add(title);
				list.add("Result");
				list.add(info.getFileName());
				EventRecorder.recordEventList("Wallpaper_Thumbnail_Clicked", list);
				ItemFactory.createItemWithList(401, list);
			}
		});
		startLoading();
	}

	/**
	 * pendingLoads is set before message 1000 is posted, so the handler sees the count from this
	 * preload.
	 */
	private void startLoading() {
		pendingLoads = preloadImages();
		handler.sendEmptyMessage(1000);
	}

	// Starts loading the first thumbnails; returns how many of them are not cached yet
	private int preloadImages() {
		// Covers at most the first six entries, or all of them when there are fewer. For example,
		// if two of the first six thumbnails are cached, four loads start and 4 is returned.
		int preloadCount = 6;
		if (features.size() < 6)
			preloadCount = features.size();
		int notLoaded = preloadCount;
		for (int i = 0; i < preloadCount; ++i) {
			WallpaperInfo info = features.get(i);
			if (WallpaperManager.getInstance().isCached(info.getThumb())) {
				Logger.debug("LOAD_DONE  has ");
				notLoaded--;
			} else {
				Logger.debug("LOAD_DONE  load ");
				ImageLoader.getInstance().loadImage(info.getThumb(), imageLoadingListener);
			}
		}
		return notLoaded;
	}
}
