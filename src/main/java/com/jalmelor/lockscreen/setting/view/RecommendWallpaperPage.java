/*
 * Shows recommended wallpapers and feature items in a three-column grid, keeping the grid hidden
 * behind a loading or no-network view until enough thumbnails are ready. onFinishInflate builds
 * the adapter, fills the static wallpaper list from WallpaperManager and calls updateLoadState,
 * which preloads up to six thumbnails and counts the ones not yet cached. Each finished load
 * lowers loadingCount through imageLoadingListener. When the count reaches zero, or after a 30
 * second fallback, loadHandler reveals the grid. With no network, a connectivity receiver waits
 * for a connection, reruns the preload and then unregisters itself; detach and attach pause and
 * restore that receiver.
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
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperManager;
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

public class RecommendWallpaperPage extends RelativeLayout {
    /**
     * Static, so every instance shares one list, and each constructor replaces it with a new empty
     * one.
     */
    private static List<WallpaperInfo> recommendedWallpapers;
    private View noNetworkView;
    private View loadingView;
    private RecyclerView wallpaperList;
    private WallpaperAdapter adapter;
    private List<WallpaperCategory> recommendedItems;
    private BroadcastReceiver networkReceiver;
    /**
     * Set when detach had to unregister a receiver that was still waiting, so the next attach
     * registers one again.
     */
    private boolean networkReceiverPaused;
    public RecommendWallpaperPage(Context context) {
        this(context, null);
        recommendedWallpapers = new ArrayList<>();
    }

    public RecommendWallpaperPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        recommendedWallpapers = new ArrayList<>();
    }

    private void loadItems() {
        // Refills the shared list in place rather than replacing it.
        recommendedWallpapers.clear();
        recommendedWallpapers.addAll(WallpaperManager.getInstance().getRecommendedWallpapers());
    }

    public void refresh() {
        // Needs onFinishInflate to have created adapter.
        loadItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wallpaperList = (RecyclerView) findViewById(R.id.wallpaper_list);
        adapter = new WallpaperAdapter(getContext());
        wallpaperList.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 3 equals the span count passed to GridLayoutManager below; any type other than
                // 10000 or 10001 also takes one column.
                RecyclerView.Adapter adapter = wallpaperList.getAdapter();

                int type = adapter.getItemViewType(position);
                // Feature items span the whole row, regular cells take one column
                switch (type) {
                    case 10000:
                        return 3;
                    case 10001:
                    default:
                        return 1;
                }
            }
        });

        wallpaperList.setLayoutManager(layoutManager);
        wallpaperList.addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 2.0F)));

        noNetworkView = findViewById(R.id.no_network_info);
        loadingView = findViewById(R.id.loading);

        TextView noNetworkText = (TextView) findViewById(R.id.no_network_text);
        // The no-network message uses a bundled light font loaded through AppUtils.
        Typeface typeface = AppUtils.getTypeface("fonts/AvenirNext-Light.ttf");
        noNetworkText.setTypeface(typeface);

        // Filled before updateLoadState so that preloadImages sees the wallpapers;
        // recommendedItems is still unset here, so this first preload skips the feature thumbnail.
        recommendedWallpapers.addAll(WallpaperManager.getInstance().getRecommendedWallpapers());
        updateLoadState();

        recommendedItems = WallpaperManager.getInstance().getFeatures();
        adapter.setFeatures(recommendedItems);
        adapter.setItems(recommendedWallpapers);
        adapter.setLoadingListener(imageLoadingListener);
    }

    public void updateLoadState() {
            // Subtracting 3 lets the grid show while up to three preloaded thumbnails are still
            // missing. With six wallpapers and one cached, preloadImages returns 5, loadingCount
            // becomes 2, and the second completed load sends LOAD_DONE.
            int isLoading = preloadImages() - 3;
            loadingCount = isLoading;
            if (isLoading > 0) {
                wallpaperList.setVisibility(GONE);
                // When online, the loading view shows and LOAD_DONE is scheduled 30 seconds out,
                // so the grid appears even if some loads never finish.
                if (AppUtils.isNetworkConnected()) {
                    loadDone = true;
                    loadingView.setVisibility(VISIBLE);
                    loadHandler.sendEmptyMessageDelayed(LOAD_DONE, 30 * 1000);
                } else {
                    // When offline, the grid stays hidden behind the no-network view until the
                    // receiver sees a connection.
                    loadDone = false;
                    noNetworkView.setVisibility(VISIBLE);
                    registerNetworkReceiver();
                }
            } else {
                // Few enough thumbnails are missing, so LOAD_DONE is posted at once and reveals
                // the grid.
                loadHandler.sendEmptyMessage(LOAD_DONE);
            }
    }

    private void registerNetworkReceiver() {
        // Keeps at most one receiver registered.
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager conn = (ConnectivityManager) RecommendWallpaperPage.this.getContext().getSystemService(Context
                        .CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Counts as connected when either the mobile or the Wi-Fi NetworkInfo reports
                // isConnected; either one may be null on a device without that network type.
                boolean netConnect = (mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected());
                if (!netConnect) {
                    Logger.debug("onReceive net unConnect");
                } else {
                    Logger.debug("onReceive net connect");

                    loadDone = true;
                    loadingView.setVisibility(VISIBLE);
                    noNetworkView.setVisibility(GONE);

                    // Repeats updateLoadState's count, now with recommendedItems set, so the
                    // feature thumbnail also loads and its completion also lowers loadingCount.
                    loadingCount = preloadImages() - 3;
                    int isLoading = loadingCount;

                    Logger.debug("LOAD_DONE  isLoading == " + isLoading);

                    if (isLoading > 0) {
                        loadHandler.sendEmptyMessageDelayed(LOAD_DONE, 30 * 1000);
                    } else {
                        loadHandler.sendEmptyMessage(LOAD_DONE);
                    }

                    // One connection is enough, so the receiver unregisters itself and clears the
                    // field, which also lets a later registerNetworkReceiver create a new one.
                    if (networkReceiver != null) {
                        getContext().unregisterReceiver(networkReceiver);
                        networkReceiver = null;
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers only a receiver that detach removed while it was still waiting for a
        // network.
        if (networkReceiverPaused) {
            networkReceiverPaused = false;
            registerNetworkReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A waiting receiver is unregistered while the view is detached and marked for
        // onAttachedToWindow to restore.
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
            networkReceiverPaused = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Message code that reveals the grid; it is sent both at once and as the 30 second fallback.
     */
    private final static int LOAD_DONE = 1000;
    /**
     * Thumbnails still awaited beyond the three allowed to be missing; LOAD_DONE resets it to
     * zero.
     */
    private int loadingCount = 0;
    private boolean loadDone = true;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the view and
     * runs handleMessage there.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_DONE) {
                Logger.debug("LOAD_DONE");
                // Drops any pending fallback, so a grid that was revealed early is not handled
                // again 30 seconds later.
                removeMessages(LOAD_DONE);
                wallpaperList.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                loadingCount = 0;
            }
        }
    };

    /**
     * @return loading image count
     */
    private int preloadImages() {
        if (recommendedWallpapers == null) {
            loadItems();
        }

        // Looks at no more than the first six wallpapers. With four wallpapers of which one is
        // cached, this returns 3, updateLoadState gets 0, and the grid shows at once.
        int loadImageSize = recommendedWallpapers.size() < 6 ? recommendedWallpapers.size() : 6;
        int isLoading = loadImageSize;
        for (int i = 0; i < loadImageSize; i++) {
            WallpaperInfo wallpaper = recommendedWallpapers.get(i);
            boolean isCache = WallpaperManager.getInstance().isCached(wallpaper.getThumb());
            if (isCache) {
                isLoading--;
            } else {
                // Uncached thumbnails are fetched with the manager's display options, and their
                // completion arrives at imageLoadingListener.
                ImageLoader.getInstance().loadImage(wallpaper.getThumb(), WallpaperManager.getInstance().getDisplayOptions(), imageLoadingListener);
            }
        }

        if (recommendedItems != null && recommendedItems.size() > 0) {
            // Only the first feature's thumbnail is preloaded, and it is not added to the returned
            // count.
            ImageLoader.getInstance().loadImage(recommendedItems.get(0).getThumb(), WallpaperManager.getInstance().getDisplayOptions(), imageLoadingListener);
        }

        return isLoading;
    }

    public void setOnImageClickListener(WallpaperGridView.ImageClickListener clickListener) {
        // Forwards to the adapter, so it needs onFinishInflate to have run.
        adapter.setSelectionCallback(clickListener);
    }

    public void onThumbnailClicked(int position) {
        // position indexes recommendedWallpapers directly; the event records FROM, Recommended,
        // Result and the file name as consecutive entries.
        WallpaperInfo wallpaper = recommendedWallpapers.get(position);
        List<String> contentList = new ArrayList<>();
        contentList.add("FROM");
        contentList.add("Recommended");
        contentList.add("Result");
        contentList.add(wallpaper.getFileName());
        EventRecorder.recordEventList("Wallpaper_Thumbnail_Clicked", contentList);

        ItemFactory.createItemWithList(401, contentList);
    }

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Logger.debug("onLoadingComplete == " + loadDone + "  url == " + imageUri + "  LOAD_DONE  last:" + loadingCount);
            if (!loadDone) {
                loadDone = true;
            }
            // LOAD_DONE is sent only when the count reaches exactly zero. Failed or cancelled
            // loads do not lower it, so in that case the 30 second fallback reveals the grid
            // instead.
            loadingCount--;
            if (loadingCount == 0) {
                loadHandler.sendEmptyMessage(LOAD_DONE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
}
