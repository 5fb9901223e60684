/*
 * Shows wallpaper categories in a two-column grid and keeps the grid hidden behind a loading or
 * no-network view until enough thumbnails are ready. On inflation it reads the categories from
 * WallpaperManager and starts image loads for those of the first six that are not cached. The
 * shared pendingLoads counter is set from that result, and imageLoadingListener counts it down as
 * loads complete. When the counter reaches zero, or a 30 second timeout fires, loadHandler
 * receives message 1000 and reveals the grid. When offline, a connectivity receiver waits for a
 * connection before switching to the loading view. Tapping a category opens
 * WallpaperFeatureActivity for it.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.setting.WallpaperCategory;
import com.jalmelor.lockscreen.setting.WallpaperFeatureActivity;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.view.GridSpacingItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryWallpaperPage extends RelativeLayout {
    private RecyclerView categoryList;
    private WallpaperAdapter adapter;
    private List<WallpaperCategory> categories;
    private View noNetworkView;
    private View loadingView;
    private BroadcastReceiver networkReceiver;
    /**
     * Used by the preload in preloadImages and also handed to the adapter. Only completed loads
     * count pendingLoads down, so failed or cancelled loads leave the reveal to the 30 second
     * timeout.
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
            if (!loaded) {
                loaded = true;
            }
            // Message 1000 is posted only when the count hits exactly zero; further completions
            // push it negative, where it never matches again.
            pendingLoads--;
            if (pendingLoads == 0) {
                loadHandler.sendEmptyMessage(1000);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the page, normally the
     * main thread, so it can change view visibility.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                // Drops any still-queued 1000, such as the armed 30 second timeout, so the reveal
                // runs once.
                removeMessages(1000);
                categoryList.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                // Clears the count once the grid is shown, whether it got here by completions or
                // by the timeout.
                pendingLoads = 0;
            }
        }
    };
    /**
     * Thumbnail loads still awaited beyond the three that are allowed to be missing. It is set by
     * updateLoadState.
     */
    private int pendingLoads = 0;
    /**
     * Set to false while offline, and back to true when a connection is seen or a load completes.
     */
    private boolean loaded = true;

    public CategoryWallpaperPage(Context context) {
        this(context, null);
    }

    public CategoryWallpaperPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        noNetworkView = findViewById(R.id.no_network_info);
        loadingView = findViewById(R.id.loading);
        categoryList = (RecyclerView) findViewById(R.id.category_wallpaper_list);
        adapter = new WallpaperAdapter(getContext());
        adapter.setScaleNum2(0.67f);
        categoryList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        categoryList.addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 4.0f)));
        categoryList.setAdapter(adapter);
        categoryList.setHasFixedSize(true);
        // Categories must be loaded before updateLoadState, which preloads from them, and before
        // setItems hands them to the adapter.
        loadCategories();
        updateLoadState();
        adapter.setItems(categories);
        adapter.setLoadingListener(imageLoadingListener);
        adapter.setSelectionCallback(new WallpaperGridView.ImageClickListener() {

            @Override
            public void onImageClick(int i, boolean b) {
                Intent intent = new Intent(getContext(), WallpaperFeatureActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's context is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The position i indexes categories directly, so it must match the adapter's item
                // order.
                intent.putExtra("category", categories.get(i).getName());
                List<String> parameters = new ArrayList<String>();
                parameters.add("Result");
                parameters.add(categories.get(i).getName());
                EventRecorder.recordEventList("Wallpaper_Category_Type_Clicked", parameters);
                ItemFactory.createItemWithList(400,parameters);
                AppUtils.startActivitySafely(getContext(), intent);
            }

            @Override
            public boolean onImageLongClick(int i) {
                return false;
            }
        });

        TextView textView = (TextView) findViewById(R.id.no_network_text);
        Typeface typeface = AppUtils.getTypeface("fonts/AvenirNext-Light.ttf");
        textView.setTypeface(typeface);
    }

    private void loadCategories() {
        categories = WallpaperManager.getInstance().getCategories();
    }

    private void updateLoadState() {
        // A value above zero means more than three of the first six thumbnails are uncached. With
        // five uncached this gives 2, so the grid stays hidden until two loads complete or 30 s
        // pass. With three uncached it gives 0, and the grid shows at once.
        pendingLoads = preloadImages() - 3;
        if (pendingLoads > 0) {
            categoryList.setVisibility(View.GONE);
            if (AppUtils.isNetworkConnected()) {
                loaded = true;
                loadingView.setVisibility(View.VISIBLE);
                loadHandler.sendEmptyMessageDelayed(1000, 30000);
            } else {
                // Offline, no timeout is armed, so the grid stays hidden until the receiver sees a
                // connection and the awaited loads complete.
                loaded = false;
                noNetworkView.setVisibility(View.VISIBLE);
                registerNetworkReceiver();
            }
        } else {
            loadHandler.sendEmptyMessage(1000);
        }
    }

    private void registerNetworkReceiver() {
        // On the first broadcast that reports mobile or Wi-Fi connected, it swaps the no-network
        // view for the loading view and unregisters itself. The preloads are then restarted and the
        // reveal left to the pending load count or a 30 second timeout.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info3G = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo infoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean isConnected = false;
                if (info3G != null && info3G.isConnected()) {
                    isConnected = true;
                }
                if (infoWifi != null && infoWifi.isConnected()) {
                    isConnected = true;
                }
                if (isConnected) {
                    loaded = true;
                    loadingView.setVisibility(View.VISIBLE);
                    noNetworkView.setVisibility(View.GONE);
                    if (networkReceiver != null) {
                        getContext().unregisterReceiver(networkReceiver);
                        networkReceiver = null;
                    }
                    pendingLoads = preloadImages() - 3;
                    loadHandler.sendEmptyMessageDelayed(1000, pendingLoads > 0 ? 30000 : 0);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded && networkReceiver == null) {
            registerNetworkReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Returns how many of the first six categories were not cached, starting a load through
     * imageLoadingListener for each. Each WallpaperCategory is read here as a WallpaperInfo for
     * its image URL. The local count shadows the field, which the caller sets from the return
     * value.
     */
    private int preloadImages() {
        if (categories == null) {
            loadCategories();
        }
        int count = categories.size();
        // Caps the check at six items; with four categories, all four are checked.
        if (categories.size() < 6) {
            count = categories.size();
        } else {
            count = 6;
        }
        int pendingLoads = count;
        for (int i = 0; i < count; i++) {
            WallpaperInfo info = categories.get(i);
            if (!WallpaperManager.getInstance().isCached(info.getUrl())) {
                ImageLoader.getInstance().loadImage(info.getUrl(), WallpaperManager.getInstance().getDisplayOptions(), imageLoadingListener);
            } else {
                pendingLoads--;
            }
        }
        return pendingLoads;
    }
}
