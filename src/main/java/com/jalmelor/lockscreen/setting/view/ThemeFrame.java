/*
 * Fills a two-column grid with the themes from SyncThemeManager once the view is inflated, and
 * passes a tapped theme to a ThemeClickListener. If the device is offline at inflation, the grid
 * is hidden behind a no-network view and a connectivity receiver waits for a network, then reveals
 * the grid and unregisters itself. An image-loading listener records a success or failure event
 * only for thumbnails that had no cached file when their load started. A scroll listener records
 * whether each gesture ended further down or up the list. unregisterNetworkReceiver and
 * resumeNetworkReceiver let the host drop and re-add that receiver.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.FileHelper;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.view.GridSpacingItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.screen.lock.theme.wallpaper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题列表
 */
public class ThemeFrame extends LinearLayout {
    public interface ThemeClickListener {
        void onThemeClick(ThemeInfo themeInfo);
    }

    private WallpaperAdapter themeAdapter;
    private RecyclerView themeList;

    /**
     * A copy taken in onFinishInflate; adapter positions index into it, and refreshList does not
     * reload it from the manager.
     */
    private List<ThemeInfo> themes = new ArrayList<>();
    public static int requestCode = 501;
    private ThemeClickListener themeClickListener;
    private View noNetworkView;
    /**
     * Non-null exactly while the receiver is registered; every path that unregisters it also sets
     * it to null.
     */
    private BroadcastReceiver networkReceiver;

    /**
     * URLs whose load started without a non-empty disk-cache file. Only these produce a
     * load-result event, so cached thumbnails are not counted, and each URL is held at most once.
     */
    private List<String> loadingUrls;

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            File file = ImageLoader.getInstance().getDiscCache().get(imageUri);
            if (!FileHelper.isNonEmptyFile(file) && !loadingUrls.contains(imageUri)) {
                loadingUrls.add(imageUri);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Removing the URL before recording means each tracked load is reported once, even if
            // the callback fires again.
            if (loadingUrls.contains(imageUri)) {
                loadingUrls.remove(imageUri);
                List<String> data = new ArrayList<String>();
                data.add("Result");
                data.add("Fail");
                EventRecorder.recordEventList("Theme_List_LoadResult", data);
                ItemFactory.createItemWithList(318, data);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadingUrls.contains(imageUri)) {
                loadingUrls.remove(imageUri);
                List<String> data = new ArrayList<String>();
                data.add("Result");
                data.add("Success");
                EventRecorder.recordEventList("Theme_List_LoadResult", data);
                ItemFactory.createItemWithList(318, data);
            }
        }

        // A cancelled load leaves its URL tracked, so a later success or failure for the same URL
        // is still reported.
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    public ThemeFrame(Context context) {
        super(context);
    }

    public ThemeFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Created before the listener is handed to the adapter at the end of this method.
        loadingUrls = new ArrayList<>();

        themes.clear();
        themes.addAll(SyncThemeManager.getInstance().getThemeInfos());

        themeList = (RecyclerView) findViewById(R.id.theme_list);
        themeAdapter = new WallpaperAdapter(getContext());
        themeAdapter.setScaleNum2(1.7777778f);
        themeAdapter.setItems(themes);
        themeList.addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 4.0f)));
        themeList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        themeList.setAdapter(themeAdapter);

        noNetworkView = findViewById(R.id.no_network_info);

        // Connectivity is checked only here; if the device is online at inflation, no receiver is
        // registered at all.
        if (!AppUtils.isNetworkConnected()) {
            noNetworkView.setVisibility(View.VISIBLE);
            themeList.setVisibility(View.GONE);
            registerNetworkReceiver();
        }

        themeAdapter.setSelectionCallback(new WallpaperGridView.ImageClickListener() {

            @Override
            public void onImageClick(int position, boolean localOrAsset) {
                if (themeClickListener != null) {
                    // The adapter was given this same list, so the clicked position selects the
                    // matching ThemeInfo.
                    themeClickListener.onThemeClick(themes.get(position));
                }
            }

            @Override
            public boolean onImageLongClick(int position) {
                return false;
            }
        });
        themeAdapter.setLoadingListener(imageLoadingListener);

        // Compares the first visible position, and the top of the first attached child, at the
        // start and at the end of each gesture. For example, first position 4 with top -20 that
        // ends at position 4 with top -60 records "Down"; position 4 that ends at 2 records "Up".
        // A gesture that ends where it began also falls to "Up".
        themeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // 0 is the idle scroll state
            private int scrollState = 0;
            private int lastFirstPosition = -1;
            private int lastFirstTop = 0;

            private int firstChildTop(GridLayoutManager layoutManager) {
                View first = layoutManager.getChildAt(0);
                return first != null ? first.getTop() : 0;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                // Only the change from idle to moving saves the baseline. Moves between dragging
                // and settling match neither branch, so the baseline stays from the gesture's
                // start.
                if (newState != 0
                        && scrollState == 0) {
                    lastFirstPosition = layoutManager.findFirstVisibleItemPosition();
                    // Child 0 is the first attached view; an empty grid counts its top as 0.
                    lastFirstTop = firstChildTop(layoutManager);
                    scrollState = newState;
                } else if ((newState == 0)
                        && (scrollState != 0)) {
                    if (layoutManager.findFirstVisibleItemPosition() > lastFirstPosition
                            || (layoutManager.findFirstVisibleItemPosition() == lastFirstPosition
                                    && firstChildTop(layoutManager) < lastFirstTop)) {
                        List<String> data = new ArrayList<String>();
                        data.add("Result");
                        data.add("Down");
                        EventRecorder.recordEventList("Theme_List_Slide", data);
                        ItemFactory.createItemWithList(317, data);
                    } else {
                        List<String> data = new ArrayList<String>();
                        data.add("Result");
                        data.add("Up");
                        EventRecorder.recordEventList("Theme_List_Slide", data);
                        ItemFactory.createItemWithList(317, data);
                    }
                    // The end state becomes the new baseline, although the next gesture's start
                    // will overwrite it.
                    lastFirstPosition = layoutManager.findFirstVisibleItemPosition();
                    lastFirstTop = firstChildTop(layoutManager);
                    scrollState = newState;
                }
            }
        });
    }

    /**
     * Only rebinds the existing rows, for example to update which theme is marked as current.
     */
    public void refreshList() {
        themeAdapter.notifyDataSetChanged();
    }

    public void setThemeClickListener(ThemeClickListener themeClickListener) {
        this.themeClickListener = themeClickListener;
    }
    
    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                final NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Only the mobile and Wi-Fi network types count; any other connected type is
                // treated as offline.
                final boolean hasNetWork = (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
                if (!hasNetWork) {
                    com.tormerio.commons.utils.Logger.debug("onReceive net unConnect");
                } else {
                    com.tormerio.commons.utils.Logger.debug("onReceive net connect");
                    noNetworkView.setVisibility(View.GONE);
                    themeList.setVisibility(View.VISIBLE);
                    // The receiver unregisters itself after the first connected broadcast; because
                    // the list is visible again, resumeNetworkReceiver will not register it a
                    // second time.
                    if (networkReceiver != null) {
                        getContext().unregisterReceiver(networkReceiver);
                        networkReceiver = null;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        // The same action string as ConnectivityManager.CONNECTIVITY_ACTION.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(networkReceiver, filter);
    }
    
    /**
     * Listens for connectivity again after a stop, while the list is still hidden for want of a
     * network.
     */
    public void resumeNetworkReceiver() {
        if (networkReceiver == null && themeList.getVisibility() != View.VISIBLE) {
            registerNetworkReceiver();
        }
    }

    public void unregisterNetworkReceiver() {
        // The null check keeps a second call from unregistering again, which would throw
        // IllegalArgumentException.
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }
}
