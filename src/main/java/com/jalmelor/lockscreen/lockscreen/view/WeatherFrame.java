/*
 * Shows one pager page per saved city, with a weather animation behind the pages and a toolbar
 * title and page indicator that follow the selected page. Weather flows one way: a location lookup
 * (device first when fine location is granted, IP otherwise or as a single fallback) or a stored
 * query id feeds a WeatherRequest, the response is written to WeatherDataProvider, and loadCities
 * reads every row back into the adapter, which rebuilds the animation pages and the city pages on
 * the main looper. Page selection, the retry button and NotificationCenter events can each start
 * this cycle again for one city or for every stale city. The adapter must exist and setupToolbar
 * must have run before any title or refresh call, which onFinishInflate arranges.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.WeatherManager;
import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.lockscreen.weather.PageIndicator;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherAnimView;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherBitmaps;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherDataProvider;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherDetailPage;
import com.jalmelor.lockscreen.lockscreen.weather.CityData;
import com.jalmelor.lockscreen.lockscreen.weather.ViewFinder;
import com.jalmelor.lockscreen.lockscreen.weather.animation.WeatherAnimation;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.EventBundle;
import com.tormerio.commons.location.LocationFinder;
import com.tormerio.weather.WeatherCallback;
import com.tormerio.weather.WeatherRequest;
import com.tormerio.weather.WeatherResponse;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Acts as its own pager listener, as the click target for refresh buttons and as a
 * NotificationCenter observer; lockScreenWindow and the setting listener must be set by the owner
 * before the toolbar buttons are pressed.
 */
public class WeatherFrame extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener,
        NotificationObserver {
    private LockScreenWindow lockScreenWindow;
    private TextView titleView;
    private PageIndicator pageIndicator;
    private ViewPager cityPager;
    private View backgroundView;
    WeatherAnimView animView;
    private WeatherPagerAdapter adapter;
    private boolean initialized;
    private boolean refreshRequested;
    /**
     * Bound to the main looper, so every runnable posted here (database writes after a fetch,
     * adapter updates, page refreshes) runs on the UI thread in the order it was posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private WeatherCallback weatherCallback;
    /**
     * Created anew on each loadCities completion, so its remembered index starts again at 0 after
     * every reload.
     */
    private CityPageTracker pageTracker;
    private WeatherSettingListener settingListener;
    /**
     * Page the pager last came to rest on; it starts at 0, so coming to rest on page 0 again does
     * not reset the other pages' scroll.
     */
    private int lastSettledPage;
    /**
     * Shared by requestLocation and fetchCityWeather: cleared when a device lookup starts and set
     * before the single IP retry, so a failed IP retry does not request again.
     */
    private boolean ipFallbackTried = false;
    /**
     * Vertical scroll distance, in pixels, over which the background animation fades out as a
     * detail page is scrolled; both constructors compute it from 100dp.
     */
    private int scrollThreshold;

    public WeatherFrame(Context context) {
        super(context);
        scrollThreshold = DisplayUtils.dpToPx(context, 100.0F);
    }

    public WeatherFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollThreshold = DisplayUtils.dpToPx(context, 100.0F);
    }

    public void setLockScreenWindow(LockScreenWindow lockScreenWindow) {
        this.lockScreenWindow = lockScreenWindow;
    }

    /**
     * Order matters: setupToolbar must set titleView and pageIndicator, and the adapter must be
     * attached, before refreshIfStale and showCityTitle run, because both read from them.
     */
    @Override
    protected void onFinishInflate() {
        cityPager = (ViewPager) ViewFinder.find(this, R.id.weather_city_pager);

        backgroundView = ViewFinder.find(this, R.id.weather_background);
        animView = (WeatherAnimView) ViewFinder.find(backgroundView, R.id.weather_anim);

        setupToolbar();

        // Lay out behind the status and navigation bars
        ViewFinder.find(this, R.id.weather_root).setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // The adapter starts with no cities, so getCount reports a single placeholder page until
        // loadCities fills it.
        adapter = new WeatherPagerAdapter(this);
        cityPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        animView.setViewPager(cityPager);

        cityPager.addOnPageChangeListener(this);

        initialized = false;
        // With no cities loaded yet, refreshIfStale(0) finds no city and returns, and
        // showCityTitle(0, false) shows the generic weather title on the placeholder page.
        refreshIfStale(0);
        showCityTitle(0, false);

        // Must be assigned before requestLocation below, because the location result forwards
        // every weather response to this callback.
        weatherCallback = new WeatherCallback() {
            @Override
            public void onResult(boolean success, WeatherResponse weatherResponse) {
                if (weatherResponse == null) {
                    return;
                }

                // The wrapper in requestLocation always passes true, so any non-null response
                // reaches this branch.
                if (success) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // save response
                            CityData cityData = new CityData(weatherResponse, true);
                            ContentValues contentValues = cityData.toContentValues();
                            ContentResolver resolver = getContext().getContentResolver();
                            // Deleting every row with isLocal=1 and inserting the new one in a
                            // single batch keeps at most one location-based city in the provider.
                            ArrayList<ContentProviderOperation> operations = new ArrayList<>(2);
                            operations.add(
                                    ContentProviderOperation
                                            .newDelete(WeatherDataProvider.contentUri)
                                            .withSelection("isLocal=?", new String[]{"1"})
                                            .build());
                            operations.add(ContentProviderOperation
                                    .newInsert(WeatherDataProvider.contentUri)
                                    .withValues(contentValues).build());
                            try {
                                resolver.applyBatch("com.screen.lock.theme.wallpaper.lockscreen.weather", operations);
                            } catch (RemoteException | OperationApplicationException e) {
                                e.printStackTrace();
                            }

                            // Runs on this worker thread after the batch has been applied, so the
                            // reload reads the newly inserted row.
                            loadCities();
                            LockScreenSettings.setWeatherFirstDataLoaded(true);
                        }
                    }).start();
                }
            }
        };

        // Starts the first location lookup as soon as the views exist; its result is saved through
        // weatherCallback and then shown through loadCities.
        requestLocation();
        super.onFinishInflate();
    }

    /**
     * Observers are added on attach and removed on detach, so notifications only drive updates
     * while the frame is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        NotificationCenter.addObserver("UPDATE_CURRENT_PAGE_WEATHER", this);
        NotificationCenter.addObserver("NOTIFICATION_GOTO_EXTREME_WEATHER", this);
        NotificationCenter.addObserver("notification_event_get_network", this); //网络改变了之后，更新天气
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        NotificationCenter.removeObserver(this);
    }

    /**
     * Looks up a location without a target row and hands the weather for it to weatherCallback,
     * which replaces the stored location-based city; it is used on first load and from the retry
     * button of the placeholder page.
     */
    private void requestLocation() {
        LocationFinder.RequestType initialType;

        // Without fine location permission the lookup starts by IP, and ipFallbackTried is left as
        // it is, since the fallback only applies to device lookups.
        if (!AppUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            initialType = LocationFinder.RequestType.IP;
        } else {
            Logger.d("Weather.Update", "Fine location permission OK");
            initialType = LocationFinder.RequestType.DEVICE;
            ipFallbackTried = false;
        }

        final LocationFinder locationFinder = new LocationFinder(getContext());
        locationFinder.request(initialType, new LocationFinder.LocationListener2() {
            @Override
            public void onComplete(boolean success, LocationFinder finder) {

            }

            @Override
            public void onResult(boolean success, LocationFinder finder) {
                if (success) {
                    // Success. Request weather data from server
                    final Location location = finder.getLocation();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    // The wrapper ignores the request's own success flag and forwards true, so
                    // weatherCallback decides only on whether the response is null.
                    WeatherRequest weatherRequest = new WeatherRequest(latitude, longitude, new WeatherCallback() {
                        @Override
                        public void onResult(boolean success, WeatherResponse weatherResponse) {
                            weatherCallback.onResult(true, weatherResponse);
                        }
                    });
                    weatherRequest.fetch();
                } else if (initialType == LocationFinder.RequestType.DEVICE && !ipFallbackTried) {
                    // failed finding location through device, fall back to IP
                    ipFallbackTried = true;
                    // Reuses this same listener for the IP attempt; if that fails too, initialType
                    // is still DEVICE but ipFallbackTried is now true, so no further request is
                    // made.
                    locationFinder.request(LocationFinder.RequestType.IP, this);
                }

            }
        });
    }

    /**
     * Columns read for each city row; CityData's cursor constructor builds a city from a row of
     * this query.
     */
    public static final String[] PROJECTION = new String[]{"_id", "queryId",
            "displayName", "weather", "lastQueryTime", "needsUpdate", "isLocal"};

    /**
     * Populate cities from db
     */
    public void loadCities() {
        // Reads every row, unfiltered and unsorted; the adapter sorts the cities itself in
        // setCities.
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(WeatherDataProvider.contentUri, PROJECTION,
                null, null, null);

        if (cursor == null) {
            Logger.w("Weather.Update", "no city queried...");
            return;
        }

        // The adapter runs this callback on the main looper once for each loaded city, after it
        // has replaced its city list, so the indicator and title rebuilt here always match the new
        // page count.
        adapter.setCities(cursor, new Runnable() {
            @Override
            public void run() {

                // Read before the markers are rebuilt so the indicator and title can be put back
                // on the page the user was viewing.
                int oldCurrentPosition = cityPager.getCurrentItem();
                // refresh detail pages that are not in the load failure state
                for (int i = 0, count = cityPager.getChildCount(); i < count; i++) {
                    View detailPage = cityPager.getChildAt(i);
                    if (detailPage instanceof WeatherDetailPage) {
                        if (((WeatherDetailPage) detailPage).getState() != 3) {
                            ((WeatherDetailPage) detailPage).refresh();
                        }
                    }
                }

                // Every marker is dropped and rebuilt from adapter.getCount(), which is 1 when
                // there are no cities, so the placeholder page also gets one marker.
                pageIndicator.removeAllMarkers(true);
                ArrayList<PageIndicator.MarkerDrawables> markers = new ArrayList<>();
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    // Only the first page in sorted order gets the location-style marker
                    // drawables; every other page uses the default ones.
                    if (i == 0) {
                        markers.add(new PageIndicator.MarkerDrawables(R.drawable.weather_detail_city_location_firstpage,
                                R.drawable.weather_detail_city_location_otherpage));
                    } else {
                        markers.add(new PageIndicator.MarkerDrawables());
                    }
                }

                adapter.onCitiesLoaded();

                pageIndicator.addMarkers(markers, true);

                // Restore current page
                pageIndicator.setActiveMarker(oldCurrentPosition);
                pageIndicator.setVisibility(VISIBLE);
                showCityTitle(oldCurrentPosition, false);

                // A fresh tracker with the new count; onPageSelected calls it, so pages are only
                // tracked after a load has completed.
                pageTracker = new CityPageTracker(count);
            }
        });
    }

    // attach to weather toolbar
    private void setupToolbar() {
        // back button
        ImageView backButton = (ImageView) ViewFinder.find(this, R.id.action_bar_back);
        // Back and setting buttons each record an analytics event and item before acting; the back
        // button switches the lock screen window's page and the setting button calls
        // settingListener, which must be set by then.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRecorder.recordEvent("Weather_Detail_Back_Clicked", null, "");
                ItemFactory.createItemWithKey(329, "");
                lockScreenWindow.setCurrentPage(1, true);
            }
        });

        // setting button
        ImageView settingButton = (ImageView) ViewFinder.find(this, R.id.action_bar_setting);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRecorder.recordEvent("Weather_Detail_Setting_Clicked", null, "");
                ItemFactory.createItemWithKey(330, "");
                settingListener.onSettingClicked();
            }
        });

        // The title and page indicator come from a separate layout inflated into the toolbar and
        // centred there, so titleView and pageIndicator are only usable after this method has run.
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.action_bar);
        ViewGroup toolbarContent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.weather_toolbar_content, toolbar, false);
        titleView = (TextView) ViewFinder.find(toolbarContent, R.id.weather_toolbar_title);
        pageIndicator = (PageIndicator) ViewFinder.find(toolbarContent, R.id.weather_toolbar_page_indicator);

        RelativeLayout.LayoutParams contentLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        toolbarContent.setLayoutParams(contentLP);
        toolbar.addView(toolbarContent);
    }

    /**
     * For the city refresh button: marks a refresh as in flight (saveWeather clears the flag when
     * the result arrives), updates the current page's city, asks WeatherManager to refresh and
     * announces a weather condition change.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.weather_city_refresh_btn) {
            refreshRequested = true;
        }


        if (v.getId() == R.id.weather_city_refresh_btn) {
            updateCity(cityPager.getCurrentItem(), false);
            WeatherManager.getInstance().refresh();

            // notify weather condition change
            NotificationCenter.postNotification("NOTIFICATION_WEATHER_CONDITION_CHANGED");
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Each newly selected page is checked for staleness, gets its title and marker, and is logged
     * as a slide left or right.
     */
    @Override
    public void onPageSelected(int position) {
        refreshIfStale(position);

        showCityTitle(position, true);

        pageTracker.onCitySlid(position);
    }

    /**
     * Acts only once scrolling has stopped and only when the resting page changed, so a drag that
     * snaps back to the same page leaves other pages' scroll positions alone.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (lastSettledPage != cityPager.getCurrentItem()) {
                lastSettledPage = cityPager.getCurrentItem();
                resetOtherPagesScroll();
            }
        }
    }

    /**
     * Scrolls every attached detail page except the settled one back to the top, so a city shows
     * its first section when the user swipes back to it.
     */
    private void resetOtherPagesScroll() {
        for (int i = 0; i < cityPager.getChildCount(); i++) {
            View detailPageView = cityPager.getChildAt(i);
            if (detailPageView == null) {
                continue;
            }
            // A page belongs to the settled city when its tag equals that city's query id, the tag
            // instantiateItem sets on detail pages; loading and failure pages carry no tag.
            CityData settledCity = adapter.getCity(lastSettledPage);
            if (settledCity == null || detailPageView.getTag() == null
                    || !detailPageView.getTag().equals(settledCity.getQueryId())) {
                if (detailPageView instanceof WeatherDetailPage) {
                    detailPageView.scrollTo(0, 0);
                }
            }
        }
    }

    /**
     * Updates the city at position when it is marked needsUpdate or its last query is older than
     * the configured interval; the placeholder position has no city and is skipped.
     */
    private void refreshIfStale(int position) {
        CityData city = adapter.getCity(position);
        if (city == null) {
            return;
        }

        if (city.needsUpdate()) {
            updateCity(position, false);
            return;
        }

        // Elapsed seconds since the last query; for example a city last queried four hours ago
        // gives 14400, which exceeds the default interval of 10800 seconds, so it is updated.
        long sinceLastQuery = (System.currentTimeMillis() - city.getLastQueryTime()) / 1000;
        Logger.d("Weather.Update", city.getDisplayName() + ", time since last query: " + sinceLastQuery + " s");
        if (sinceLastQuery > ConfigManager.getInt(10800, "Application", "Weather", "WeatherUpdateInterval")) {
            updateCity(position, false);
        }
    }

    /**
     * Used when the network changes: runs the staleness check on every page, so each outdated city
     * is fetched again.
     */
    public void refreshAllStale() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            refreshIfStale(i);
        }
    }

    /**
     * Local cities are found again by current location, the others by their stored query id; both
     * paths end in saveWeather for this city's row.
     */
    private void updateCity(int position, final boolean oneTimeUpdate) {
        final CityData cityData = adapter.getCity(position);
        if (cityData == null) {
            return;
        }

        String queryId = cityData.getQueryId();
        boolean isLocal = cityData.isLocal();
        Logger.d("Weather.Update", "Update weather: " + queryId + ", isLocal: " + isLocal);

        if (isLocal) {
            fetchCityWeather(cityData, oneTimeUpdate);
        } else {
            fetchWeatherByName(cityData, queryId);
        }
    }

    /**
     * Like requestLocation, but the result updates this city's own row through saveWeather instead
     * of replacing the local row, and a final failure still reaches saveWeather with a null
     * response.
     */
    private void fetchCityWeather(final CityData cityData, final boolean oneTimeUpdate) {

        LocationFinder.RequestType initialType;
        boolean hasFineLocationPermission = AppUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasFineLocationPermission) {
            Logger.d("Weather.Update", "Fine location permission OK");
            initialType = LocationFinder.RequestType.DEVICE;
            ipFallbackTried = false;
        } else {
            initialType = LocationFinder.RequestType.IP;
        }

        // The listener passes itself to the IP retry, so a second failure lands in the else branch
        // below with ipFallbackTried true and records the failure.
        final LocationFinder locationFinder = new LocationFinder(getContext());
        locationFinder.request(initialType, new LocationFinder.LocationListener2() {
            @Override
            public void onResult(boolean success, LocationFinder finder) {
                if (success) {
                    // Success. Request weather data from server
                    final Location location = finder.getLocation();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    final WeatherRequest weatherRequest = new WeatherRequest(latitude, longitude, new WeatherCallback() {
                        @Override
                        public void onResult(boolean success, WeatherResponse weatherResponse) {
                            saveWeather(cityData, weatherResponse);
                        }
                    });
                    weatherRequest.fetch();
                } else {
                    // Records the failure through saveWeather, which marks the row needsUpdate,
                    // only after the one IP fallback has been tried or when the lookup started by
                    // IP.
                    if (initialType == LocationFinder.RequestType.DEVICE && !ipFallbackTried) {
                        // failed finding location through device, fall back to IP
                        ipFallbackTried = true;
                        locationFinder.request(LocationFinder.RequestType.IP, this);
                    } else {
                        saveWeather(cityData, null);
                    }
                }

            }

            @Override
            public void onComplete(boolean success, LocationFinder finder) {

            }
        });
    }

    /**
     * Any result, including a null response, is passed on, so a failed lookup by name also ends up
     * marking the row needsUpdate.
     */
    private void fetchWeatherByName(final CityData cityData, String queryId) {
        WeatherRequest weatherRequest = new WeatherRequest(queryId, new WeatherCallback() {
            @Override
            public void onResult(boolean success, WeatherResponse weatherResponse) {
                saveWeather(cityData, weatherResponse);
            }
        });
        weatherRequest.fetch();
    }

    /**
     * Writes the outcome for one city's row, identified by its _id, and reloads all cities so
     * every page reflects the change.
     */
    private void saveWeather(final CityData cityData, final WeatherResponse weatherResponse) {
        final boolean responseOk = weatherResponse != null;
        // Cleared as soon as a result arrives, success or not, so another refresh click can start
        // a new update.
        refreshRequested = false;
        // The write and reload are posted to the main looper, so results from network callbacks on
        // any thread are applied one at a time in arrival order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A new CityData is built from the response with the row's existing isLocal flag,
                // so a local city stays local after an update.
                if (responseOk) {
                    ContentValues contentValues = new CityData(weatherResponse, cityData.isLocal()).toContentValues();
                    getContext().getContentResolver().update(WeatherDataProvider.contentUri, contentValues, "_id=?",
                            new String[]{String.valueOf(cityData.getId())});

                    loadCities();
                } else {
                    // The old values are written back unchanged apart from needsUpdate=1, so the
                    // last good weather still shows while a retry is pending.
                    ContentValues contentValues = cityData.toContentValues();
                    contentValues.put("needsUpdate", 1);
                    getContext().getContentResolver().update(WeatherDataProvider.contentUri, contentValues, "_id=?",
                            new String[]{String.valueOf(cityData.getId())});
                    // with needsUpdate set, this city is updated again the next time its page is selected

                    loadCities();
                }
            }
        });
    }

    /**
     * Sets the toolbar title and indicator for a page: a city's display name when the page has a
     * city, the generic weather title on the last page when it has none, and otherwise an empty
     * title with the indicator hidden.
     */
    @SuppressLint("SimpleDateFormat")
    private void showCityTitle(int position, boolean isSwitching) {

        CityData cityData = adapter.getCity(position);
        // With no cities getCount is 1, so lastPosition is 0 and the single placeholder page at
        // position 0 takes the branch with the generic title.
        int lastPosition = adapter.getCount() - 1;

        pageIndicator.setActiveMarker(position);
        if (cityData == null) {
            if (position == lastPosition) {
                titleView.setText(getContext().getString(R.string.weather_title));
                pageIndicator.setVisibility(VISIBLE);
            } else {
                titleView.setText("");
                pageIndicator.setVisibility(INVISIBLE);
            }
            return;
        }

        String cityName = cityData.getDisplayName();
        titleView.setText(cityName);
        pageIndicator.setVisibility(VISIBLE);
    }

    /**
     * Posts the update so it runs on the main looper after any pending adapter work, then updates
     * the views of every detail page attached to the pager.
     */
    public void refreshDetailPages() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                for (int i = 0, count = cityPager.getChildCount(); i < count; i++) {
                    View cityPage = cityPager.getChildAt(i);
                    if (cityPage instanceof WeatherDetailPage) {
                        ((WeatherDetailPage) cityPage).updateViews();
                    }
                }
            }
        };
        handler.post(run);
    }

    /**
     * Backs the pager with the sorted city list; a city that has weather gets a detail page, and a
     * page without weather gets a loading or failure page.
     */
    private class WeatherPagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;

        private final List<CityData> cities = new ArrayList<>();

        public WeatherPagerAdapter(View view) {
            context = view.getContext();
            inflater = LayoutInflater.from(view.getContext());
        }

        /**
         * Returns null for any position outside the list, which callers use to recognise the
         * placeholder page.
         */
        public CityData getCity(int position) {
            return (position >= 0 && position < cities.size()) ? cities.get(position) : null;
        }

        /**
         * Never returns 0: an empty list still yields one page, so the pager always has a loading
         * or failure page to show.
         */
        @Override
        public int getCount() {
            return cities.isEmpty() ? 1 : cities.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        // Recycled weather detail pages
        private Queue<WeatherDetailPage> recycledPages = new PriorityQueue<>(4);

        /**
         * Chooses the page for a position: a detail page when the city has weather, otherwise a
         * loading or failure page, and adds it to the container before returning it as the key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View cityView = null;
            boolean needsLoading = true;
            boolean needsUpdate = false;
            int citiesSize = cities.size();

            // The placeholder position of an empty list skips this block, keeping needsLoading
            // true and needsUpdate false.
            if (position < citiesSize) {
                final CityData cityData = cities.get(position);
                WeatherResponse weatherResponse = cityData.getWeather();

                if (weatherResponse != null) {
                    // A recycled detail page already has its scroll listener, so the listener is
                    // only attached to pages inflated here.
                    cityView = recycledPages.poll();
                    if (cityView == null) {
                        cityView = inflater.inflate(R.layout.weather_city_detail, container, false);
                        ((WeatherDetailPage) cityView).setOnScrollChangeListener(new WeatherDetailPage.OnScrollChangeListener() {
                            @Override
                            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                                float verticalAlpha;
                                // Fades the background animation linearly over the threshold; for
                                // example with a 300px threshold, t=75 gives alpha 0.75, t=300
                                // gives 0, anything above gives 0 and anything at or below 0 gives
                                // 1.
                                if (t > 0 && t <= scrollThreshold) {
                                    verticalAlpha = 1f - t * 1f / scrollThreshold;
                                } else if (t > scrollThreshold) {
                                    verticalAlpha = 0;
                                } else {
                                    verticalAlpha = 1f;
                                }
                                animView.setVerticalAlpha(verticalAlpha);
                                animView.invalidate();
                            }
                        });
                    }
                    ((WeatherDetailPage) cityView).setLastUpdateTime(cityData.getLastQueryTime());
                    ((WeatherDetailPage) cityView).setWeather(weatherResponse);
                    // The query id tag lets resetOtherPagesScroll and the extreme-weather jump
                    // find this city's page among the pager's children.
                    cityView.setTag(cityData.getQueryId());
                    needsLoading = false;
                } else {
                    if (cityData.needsUpdate()) {
                        needsUpdate = true;
                    }
                }
            }

            // A spinner appears only when no update is pending and no weather has ever been
            // loaded; once the first data has loaded, or when the city is marked needsUpdate, a
            // failure page with a retry button is shown instead.
            if (needsLoading) {
                if (!needsUpdate && !LockScreenSettings.isWeatherFirstDataLoaded()) {
                    cityView = inflater.inflate(R.layout.weather_city_loading, container, false);
                    ImageView loadingImage = (ImageView) ViewFinder.find(cityView, R.id.weather_city_loading_image_view);
                    Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
                    loadingImage.startAnimation(rotate);

                } else {
                    cityView = inflater.inflate(R.layout.weather_city_load_failure, container, false);
                    ViewFinder.find(cityView, R.id.weather_city_refresh_btn).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry button requests the location for the placeholder page
                            // that has no city and updates the city on a page that has one; the
                            // frame's onClick is not attached to it.
                            if (adapter.getCity(position) == null) {
                                requestLocation();
                            } else {
                                updateCity(position, false);
                            }
                        }
                    });
                }
            }

            // The view itself serves as the page key, which is what isViewFromObject compares
            // against.
            container.addView(cityView);
            return cityView;
        }

        /**
         * Detail pages are queued for reuse before removal; loading and failure pages are simply
         * discarded.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof WeatherDetailPage) {
                recycledPages.offer((WeatherDetailPage) object);
            }
            container.removeView((View) object);
        }

        /**
         * Marks every page as changed, so each notifyDataSetChanged rebuilds all pages from the
         * current city list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Reads and sorts the rows on the calling thread, then posts to the main looper: one
         * animation clear, one insertion per city, and from each insertion a runnable that swaps
         * in the new list and runs forEachComplete.
         */
        public void setCities(final Cursor cursor, final Runnable forEachComplete) {
            final List<CityData> loadedCities = new ArrayList<>(cursor.getCount());
            while (cursor != null && cursor.moveToNext()) {
                final CityData cityData = new CityData(cursor).normalize();
                loadedCities.add(cityData);
            }
            cursor.close();

            // Sorting uses CityData's own ordering, and the sorted index is also the animation
            // page index used below.
            Collections.sort(loadedCities);

            // Posted first, so the old animation pages are cleared before any of the new ones
            // below are inserted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    animView.clearAnimations();
                }
            });
            // All insertion runnables are queued in this loop, and each one queues its store
            // runnable behind the rest, so with three cities the three animation pages are
            // inserted before the list is first replaced.
            for (final CityData cityData : loadedCities) {
                if (cityData == null) {
                    continue;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final List<WeatherAnimation> animations = WeatherBitmaps.buildAnimations(cityData, animView);

                        // indexOf finds the city's sorted index, so animation pages line up with
                        // pager positions.
                        animView.insertPage(loadedCities.indexOf(cityData), animations);

                        // store current city data
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Every store runnable replaces the list with the same loaded
                                // cities, so repeated runs leave the same contents; each still
                                // notifies the pager and runs the callback again.
                                synchronized (cities) {
                                    cities.clear();
                                    cities.addAll(loadedCities);
                                }
                                if (!loadedCities.isEmpty()) {
                                    LockScreenSettings.setWeatherFirstDataLoaded(true);
                                }
                                notifyDataSetChanged();
                                if (forEachComplete != null) {
                                    forEachComplete.run();
                                }
                            }
                        });
                    }
                });
            }
        }

        /**
         * Called by loadCities once the pages have been refreshed and the markers rebuilt, just
         * before the markers are added; it does nothing.
         */
        public void onCitiesLoaded() {

        }
    }

    /**
     * Supplied by the owner to handle the toolbar's setting button; it must be set before that
     * button is pressed.
     */
    public interface WeatherSettingListener {
        public void onSettingClicked();
    }

    public void setOnWeatherSettingClickedListener(WeatherSettingListener listener) {
        this.settingListener = listener;
    }

    /**
     * Logs the direction of each swipe between cities by comparing the new index with the one from
     * the previous call.
     */
    private static class CityPageTracker {
        private int lastCityIndex;
        private int cityCount;

        CityPageTracker(int cityCount) {
            this.cityCount = cityCount;
        }

        /**
         * Any index greater than the last is recorded as Right and everything else, equal indexes
         * included, as Left; for example going from 2 to 1 records Left.
         */
        public void onCitySlid(int currentIndex) {
            // log the slide to another city
            EventRecorder.recordEvent("Weather_Detail_SlideToOtherCity",
                    "Result", currentIndex > lastCityIndex ? "Right" : "Left");
            //锁屏统计项
            ItemFactory.createItemWithKey(336,
                    currentIndex > lastCityIndex ? "Right" : "Left");

            lastCityIndex = currentIndex;
        }
    }

    /**
     * Handles the three notifications registered in onAttachedToWindow; any other name falls
     * through the switch with no effect.
     */
    @Override
    public void onReceive(String name, EventBundle args) {
        switch (name) {
            case "UPDATE_CURRENT_PAGE_WEATHER":
                updateCity(cityPager.getCurrentItem(), false);
                break;
            // A network change is the point to retry: before any data exists a fresh location
            // lookup starts, afterwards only stale cities are fetched again.
            case "notification_event_get_network":
                if (!LockScreenSettings.isWeatherFirstDataLoaded()) {
                    // no data loaded yet, so request the location first instead of checking staleness
                    requestLocation();
                } else {
                    refreshAllStale();
                }
                break;
            case "NOTIFICATION_GOTO_EXTREME_WEATHER":
                // The first city's page is looked up among the attached children by its tag after
                // the pager moves to it, so the jump happens only when page 0 is loaded as a
                // detail page.
                CityData firstCity = adapter.getCity(0);
                View firstPage = null;
                if (firstCity != null && firstCity.getWeather() != null) {
                    // Moves to page 0 first so that page is attached to the pager before the tag
                    // search below looks for it.
                    cityPager.setCurrentItem(0);
                    for (int i = 0; i < cityPager.getChildCount(); i++) {
                        Object tag = cityPager.getChildAt(i).getTag();
                        if (tag != null && tag.equals(firstCity.getQueryId())) {
                            firstPage = cityPager.getChildAt(i);
                        }
                    }
                }
                // Only once the first city's detail page is found does this switch the lock screen
                // window's page and scroll that page to the hour passed in the notification.
                if (firstPage instanceof WeatherDetailPage) {
                    lockScreenWindow.setCurrentPage(2, true);
                    cityPager.setCurrentItem(0);
                    int hour = args.getInt("NOTIFICATION_GOTO_EXTREME_WEATHER_HOUR");
                    ((WeatherDetailPage) firstPage).scrollToHour(hour);
                }

                break;
        }
    }

    /**
     * Stops the background animations, for example while the frame is not shown; it does nothing
     * before inflation has set animView.
     */
    public void pauseWeatherAnimation() {
        if (animView != null) {
            animView.stopAnimations();
        }
    }

    /**
     * Resumes by syncing the animation view to the pager's current page rather than restarting a
     * stored state; guarded the same way as the pause.
     */
    public void resumeWeatherAnimation() {
        if (animView != null) {
            animView.syncCurrentPage();
        }
    }
}
