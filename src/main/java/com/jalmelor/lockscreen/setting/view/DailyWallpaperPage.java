/*
 * Shows the daily wallpapers in a two-column grid, with an optional full-width guide header that
 * turns on the daily changer. Like the category page, it keeps the grid hidden until enough of the
 * first six thumbnails are cached or loaded. countPendingImages starts the loads, and
 * imageLoadingListener counts them down through the shared pendingLoads field while also tinting
 * each thumbnail's daily badge. loadHandler reveals the grid on message 1000 or after a 30 second
 * timeout. When offline, a connectivity receiver restarts the count on reconnect. After inflation,
 * syncDailyState adds or removes the header according to LockScreenSettings.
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
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.DailyWallpaperReceiver;
import com.jalmelor.lockscreen.setting.CoverTouchListener;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.view.GridSpacingItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class DailyWallpaperPage extends RelativeLayout {
    private RecyclerView wallpaperList;
    private WallpaperAdapter adapter;
    private View headerView;
    private View noNetworkView;
    private View loadingView;
    private BroadcastReceiver networkReceiver;
    /**
     * The callback when an image load task is complete.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String url, View view, Bitmap bitmap) {
            com.tormerio.commons.utils.Logger.debug("onLoadingComplete == "+loaded+"  url == "+url+"  LOAD_DONE  last:"+pendingLoads);
            if (!loaded) {
                loaded = true;
            }
            try {
                // Finds the item_daily view among the loaded image's siblings and shows it. For
                // loads with no view or no parent, only the counter below changes.
                if ((view != null) && view.getParent() != null) {
                    View daily = ((ViewGroup) view.getParent()).findViewById(R.id.item_daily);
                    if (daily != null) {
                        daily.setVisibility(View.VISIBLE);
                        // Scaling the bitmap to one filtered pixel gives roughly the image's
                        // average colour, which becomes the badge background.
                        Bitmap temp = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
                        daily.setBackgroundColor(temp.getPixel(0, 0));
                    } else {
                        com.tormerio.commons.utils.Logger.error("daily == null");
                    }
                } else {
                    com.tormerio.commons.utils.Logger.error("getParent == null");
                }
            } catch (Exception e) {
                // A failure while tinting is only printed, so the countdown below still runs.
                e.printStackTrace();
            }
            // Message 1000 is posted once, when the count hits exactly zero; later completions
            // make it negative.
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
     * Handler to process loading result.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                com.tormerio.commons.utils.Logger.debug("LOAD_DONE");
                // Drops a queued timeout or duplicate 1000, so the reveal happens once each time
                // it is armed.
                removeMessages(1000);
                wallpaperList.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                pendingLoads = 0;
            }
        }
    };
    /**
     * Awaited thumbnail loads beyond the three that are allowed to be missing. It is written by
     * updateLoadState and the network receiver and decremented by imageLoadingListener.
     */
    private int pendingLoads = 0;

    /**
     * False while offline; set to true on reconnect or on any completed load.
     */
    private boolean loaded = true;
    /**
     * This same list instance is passed to setItems, and refresh refills it in place rather than
     * replacing it.
     */
    private List<WallpaperInfo> wallpapers = new ArrayList<>();

    public DailyWallpaperPage(Context context) {
        this(context, null);
    }

    public DailyWallpaperPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void loadWallpapers() {
        wallpapers.clear();
        wallpapers.addAll(WallpaperManager.getInstance().getDailyWallpapers());
    }

    public void refresh() {
        // Only valid after onFinishInflate has created adapter. It reloads from WallpaperManager
        // and notifies the adapter that all items changed.
        loadWallpapers();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wallpaperList = (RecyclerView) findViewById(R.id.wallpaper_list);
        adapter = new WallpaperAdapter(getContext());
        wallpaperList.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 10000 spans the full row, 10001 a single column
                switch (wallpaperList.getAdapter().getItemViewType(position)) {
                    case 10000:
                        return 2;
                    case 10001:
                        return 1;
                }
                // Any other view type takes one column.
                return 1;
            }
        });
        wallpaperList.setLayoutManager(layoutManager);
        wallpaperList.addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 4.0f)));
        // wallpapers must be filled before updateLoadState, which counts from it.
        wallpapers.addAll(WallpaperManager.getInstance().getDailyWallpapers());
        adapter.setItems(wallpapers);
        createHeader();
        // These views must be found before updateLoadState, which toggles them.
        noNetworkView = findViewById(R.id.no_network_info);
        loadingView = findViewById(R.id.loading);

        TextView textView = (TextView) findViewById(R.id.no_network_text);
        Typeface typeface = AppUtils.getTypeface("fonts/AvenirNext-Light.ttf");
        textView.setTypeface(typeface);
        updateLoadState();
        adapter.setLoadingListener(imageLoadingListener);
    }

    public void syncDailyState() {
        // The guide header shows only when the daily type is 2, the guide is not marked shown, it
        // has been shown fewer than 3 times and it is not already present. Each showing increments
        // the count, so at a count of 2 it shows once more and then never again.
        if (LockScreenSettings.getDailyWallpaperType() == 2 && !LockScreenSettings.isDailyWallpaperSettingGuideShown() &&
                LockScreenSettings.getDailyWallpaperSettingGuideShownCount() < 3 && !adapter.hasHeaderView()) {
            LockScreenSettings.incrementDailyWallpaperSettingGuideShownCount();
            ResultReporter.reportResult(516, "", true);
            adapter.setHeaderView(headerView);
            wallpaperList.scrollToPosition(0);
        } else if (adapter.hasHeaderView() && LockScreenSettings.getDailyWallpaperType() != 2) {
            // If the type has moved away from 2 while the header is up, the header is removed and
            // the guide is marked shown for good.
            adapter.removeHeaderView();
            LockScreenSettings.markDailyWallpaperSettingGuideShown();
        }
    }

    private void createHeader() {
        // Inflated against this page to get layout parameters, but not attached; the adapter
        // places it when syncDailyState calls setHeaderView.
        headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_dailywallpaper_header, this, false);
        final View coverView = headerView.findViewById(R.id.item_cover);
        headerView.setOnTouchListener(new CoverTouchListener(coverView,
                getContext().getResources().getColor(R.color.wallpaper_item_cover),
                getContext().getResources().getColor(R.color.wallpaper_item_cover_dark)));
        final SwitchCompat switchButton = (SwitchCompat) headerView.findViewById(R.id.enable_daily_wallpaper_button);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            switchButton.setBackgroundDrawable(null);
        }
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Any toggle, on or off, sets daily type 1 and schedules the daily wallpaper with
                // -2. It then hides the guide for good and records the choice.
                LockScreenSettings.setDailyWallpaperType(1);
                DailyWallpaperReceiver.scheduleDailyWallpaper(-2);
                LockScreenSettings.markDailyWallpaperSettingGuideShown();
                adapter.removeHeaderView();
                List<String> parameters = new ArrayList<String>();
                parameters.add("From");
                parameters.add("WallpaperDaily");
                parameters.add("Result");
                parameters.add("daily_wallpaper_type_wifi_only");
                EventRecorder.recordEventList("Setting_Wallpaper_DailyChanger_Clicked", parameters);
                ItemFactory.createItemWithList(311,parameters);
            }
        });
        switchButton.setOnTouchListener(new CoverTouchListener(coverView,
                getContext().getResources().getColor(R.color.wallpaper_item_cover),
                getContext().getResources().getColor(R.color.wallpaper_item_cover_dark)));
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the header flips the switch, which in turn fires the change
                // listener above.
                boolean checked = !switchButton.isChecked();
                switchButton.setChecked(checked);
            }
        });
    }


    private void updateLoadState() {
        // For example, with eight wallpapers of which five of the first six are uncached,
        // pendingLoads becomes 2 and the grid stays hidden until two loads complete or 30 s pass.
        // With three or fewer uncached, the grid shows at once.
        pendingLoads = countPendingImages() - 3;
        if (pendingLoads > 0) {
            wallpaperList.setVisibility(View.GONE);
            if (AppUtils.isNetworkConnected()) {
                loaded = true;
                loadingView.setVisibility(View.VISIBLE);
                loadHandler.sendEmptyMessageDelayed(1000, 30000);
            } else {
                // Offline, no timeout is armed, and the grid stays hidden until the receiver sees
                // a connection.
                loaded = false;
                noNetworkView.setVisibility(View.VISIBLE);
                registerNetworkReceiver();
            }
        } else {
            loadHandler.sendEmptyMessage(1000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (networkReceiver == null && noNetworkView != null && noNetworkView.getVisibility() == View.VISIBLE) {
            registerNetworkReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (networkReceiver != null) {
            try {
                getContext().unregisterReceiver(networkReceiver);
            } catch (Exception e) {

            }
            networkReceiver = null;
        }
    }

    private void registerNetworkReceiver() {
        // On the first broadcast that shows mobile or Wi-Fi connected, it switches to the loading
        // view and recounts and re-requests uncached thumbnails. It then arms the 30 second
        // timeout or reveals the grid at once, and unregisters itself.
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
                if(!isConnected){
                    com.tormerio.commons.utils.Logger.debug("onReceive net unConnect");
                }else {
                    com.tormerio.commons.utils.Logger.debug("onReceive net connect");
                    loaded = true;
                    loadingView.setVisibility(View.VISIBLE);
                    noNetworkView.setVisibility(View.GONE);
                    // Recounting requests every thumbnail that is still uncached and resets the
                    // countdown to the new number.
                    pendingLoads = countPendingImages() - 3;
                    com.tormerio.commons.utils.Logger.debug("LOAD_DONE  isLoading == "+pendingLoads);
                    if(pendingLoads > 0){
                        loadHandler.sendEmptyMessageDelayed(1000, 30000);
                    }else {
                        loadHandler.sendEmptyMessage(1000);
                    }
                    if (networkReceiver != null) {
                        // A failed unregister is ignored. The field is cleared either way, which
                        // guards against unregistering a second time.
                        try {
                            getContext().unregisterReceiver(networkReceiver);
                        } catch (Exception e) {

                        }
                        networkReceiver = null;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(networkReceiver, filter);
    }

    /**
     * Counts those of the first six wallpapers that are not in WallpaperManager's cache and starts
     * a load for each through imageLoadingListener. The local count shadows the field, which the
     * caller sets from the result.
     */
    private int countPendingImages() {
        if (wallpapers == null) {
            loadWallpapers();
        }
        int count = wallpapers.size();
        if (wallpapers.size() < 6) {
            count = wallpapers.size();
        } else {
            count = 6;
        }
        int pendingLoads = count;
        for (int i = 0; i < count; i++) {
            WallpaperInfo info = wallpapers.get(i);
            if (WallpaperManager.getInstance().isCached(info.getUrl())) {
                pendingLoads--;
            } else {
                ImageLoader.getInstance().loadImage(info.getUrl(), WallpaperManager.getInstance().getDisplayOptions(), imageLoadingListener);
            }
        }
        return pendingLoads;
    }

    /**
     * Only valid after inflation, once adapter exists.
     */
    public void setOnImageClickListener(WallpaperGridView.ImageClickListener callback) {
        adapter.setSelectionCallback(callback);
    }

    /**
     * position indexes wallpapers directly, so a value outside the list throws
     * IndexOutOfBoundsException. The event is logged with FROM Daily and the wallpaper's name.
     */
    public void logThumbnailClick(int position) {
        WallpaperInfo info = wallpapers.get(position);
        List<String> parameters = new ArrayList<String>();
        parameters.add("FROM");
        parameters.add("Daily");
        parameters.add("Result");
        parameters.add(info.getFileName());
        EventRecorder.recordEventList("Wallpaper_Thumbnail_Clicked", parameters);
        ItemFactory.createItemWithList(401,parameters);
    }


}
