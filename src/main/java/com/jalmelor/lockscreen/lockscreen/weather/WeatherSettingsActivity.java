/*
 * Runs the weather settings screen: a temperature and a distance unit toggle, then the saved
 * cities from WeatherDataProvider with an add-city row kept last. Cities are read once by a direct
 * query in onCreate and again from a CursorLoader, and loadCities skips rows whose CityData
 * already tags a child. City rows are SwipeLayouts tracked in cityItems; swipe and click callbacks
 * go through closeOtherOpenItems, and a tap while a row is open only closes it. Unit changes reach
 * UnitPreference and NotificationCenter at once, but their analytics events are sent on leaving,
 * only for a unit that changed since start.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.animation.LayoutTransition;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeatherSettingsActivity extends AppCompatActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        CityListItem.CityItemListener, SwipeLayout.SwipeChangeListener {

    ScrollView scrollView;

    /**
     * Cap on saved cities before the add-city row stops opening the search screen; set at the end
     * of onCreate.
     */
    private int maxCityCount;
    private View temperatureUnitView, distanceUnitView, addCityView, bottomAreaClickable, bottomArea;
    private UnitToggle temperatureUnitToggle, distanceUnitToggle;
    private LinearLayout cityListLayout;
    private boolean isFromOtherSettings;
    /**
     * Every city row added by loadCities, in insertion order; closeOtherOpenItems walks this list,
     * not the layout's children.
     */
    private List<SwipeLayout> cityItems = new ArrayList<>();
    private OpenCityTracker openCityTracker = new OpenCityTracker();

    /**
     * Holds the preference at start, the same form later compared on exit (temperature as is,
     * distance negated), so an event is recorded only when the unit ended up different from where
     * it began.
     */
    private boolean initialFahrenheit;
    /**
     * True when the units were not metric at start, which is the English choice in the exit
     * comparison.
     */
    private boolean initialMetric;

    /**
     * Styles a pair of labels so the chosen one gets the first color and typeface and the other
     * the second.
     */
    private static class UnitToggle {
        private TextView firstLabel, secondLabel;
        private int firstColor, secondColor;
        private Typeface firstTypeface, secondTypeface;

        UnitToggle(TextView firstLabel, TextView secondLabel,
                   int firstColor, int secondColor,
                   Typeface firstTypeface, Typeface secondTypeface) {
            super();
            this.firstLabel = firstLabel;
            this.secondLabel = secondLabel;
            this.firstColor = firstColor;
            this.secondColor = secondColor;
            this.firstTypeface = firstTypeface;
            this.secondTypeface = secondTypeface;
        }

        void applyState(boolean firstSelected) {
            if (firstSelected) {
                firstLabel.setTextColor(firstColor);
                firstLabel.setTypeface(firstTypeface);
                secondLabel.setTextColor(secondColor);
                secondLabel.setTypeface(secondTypeface);
            } else {
                // The styles swap, so the second label shows as chosen.
                firstLabel.setTextColor(secondColor);
                firstLabel.setTypeface(secondTypeface);
                secondLabel.setTextColor(firstColor);
                secondLabel.setTypeface(firstTypeface);
            }
        }
    }

    private static class OpenCityTracker {
        SwipeLayout openCity;

        /**
         * Records the event and item only when the opened row differs from the one last set by
         * setOpenCity.
         */
        public void onCityClicked(SwipeLayout city) {
            if (openCity == city) {
                return;
            }

            EventRecorder.recordEvent("Setting_Weather_OtherCity_Clicked", null, "");
            ItemFactory.createItemWithKey(342, "");
        }

        /**
         * Records unconditionally and then remembers this row as the open one.
         */
        public void setOpenCity(SwipeLayout city) {
            EventRecorder.recordEvent("Setting_Weather_OtherCity_Clicked", null, "");
            ItemFactory.createItemWithKey(342, "");
            openCity = city;
        }

        /**
         * The cancel event is recorded for every close, but the remembered row is cleared only if
         * it is this one.
         */
        public void clearOpenCity(SwipeLayout city) {
            EventRecorder.recordEvent("Setting_Weather_DeleteCity_Canceled", null, "");
            ItemFactory.createItemWithKey(344, "");
            if (openCity == city) {
                openCity = null;
            }
        }
    }

    /**
     * Used for both the direct query in onCreate and the loader, so both paths hand loadCities
     * cursors with the same columns.
     */
    public static final String[] QUERY_PROJECTION = {
            "_id",
            "displayName",
            "isLocal"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_weather);

        // Decides on exit whether to only finish or also start SettingMainActivity.
        isFromOtherSettings = getIntent().getBooleanExtra("IsFromSettingOthersActivity",false);
        // Same form as the comparison in the exit paths.
        initialFahrenheit = UnitPreference.isFahrenheit();
        initialMetric = !UnitPreference.isMetric();
        // setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit path shared with onBackPressed: each unit is reported only when its current
                // value differs from the one captured at start.
                boolean currentFahrenheit = UnitPreference.isFahrenheit();
                if (currentFahrenheit != initialFahrenheit) {
                    EventRecorder.recordEvent(
                            "Setting_Weather_Temperature_Clicked",
                            "Result", currentFahrenheit ? "Fahrenheit" : "Celsius");
                    ItemFactory.createItemWithKey(340,
                            currentFahrenheit ? "Fahrenheit" : "Celsius");
                }

                boolean currentMetric = !UnitPreference.isMetric();
                if (currentMetric != initialMetric) {
                    EventRecorder.recordEvent(
                            "Setting_Weather_Distance_Clicked",
                            "Result", currentMetric ? "English" : "Metric");
                    ItemFactory.createItemWithKey(341,
                            currentMetric ? "English" : "Metric");
                }

                // Both branches finish; the overridden finish adds the slide-out animation.
                if (isFromOtherSettings) {
                    finish();
                } else {
                    finish();
                    AppUtils.startActivitySafely(WeatherSettingsActivity.this,
                            new Intent(WeatherSettingsActivity.this, SettingMainActivity.class));
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });

        // static views
        final int colorOn = ContextCompat.getColor(this, R.color.weather_settings_active_text);
        final int colorOff = ContextCompat.getColor(this, R.color.weather_settings_inactive_text);
        final Typeface font_on = Typeface.createFromAsset(getAssets(), "fonts/AvenirNext-Medium.ttf");
        final Typeface font_off = Typeface.createFromAsset(getAssets(), "fonts/AvenirNext-Light.ttf");

        scrollView = (ScrollView) ViewFinder.find(this, R.id.weather_settings_scrollable);
        bottomAreaClickable = ViewFinder.find(this, R.id.weather_settings_scrollable_content);

        temperatureUnitView = ViewFinder.find(scrollView, R.id.weather_settings_temperature_unit_clickable);
        temperatureUnitToggle = new UnitToggle(
                (TextView) ViewFinder.find(temperatureUnitView, R.id.weather_settings_fahrenheit),
                (TextView) ViewFinder.find(temperatureUnitView, R.id.weather_settings_celsius),
                colorOn, colorOff, font_on, font_off);

        distanceUnitView = ViewFinder.find(scrollView, R.id.weather_settings_distance_unit_clickable);
        distanceUnitToggle = new UnitToggle(
                (TextView) ViewFinder.find(distanceUnitView, R.id.weather_settings_mile),
                (TextView) ViewFinder.find(distanceUnitView, R.id.weather_settings_kilometer),
                colorOn, colorOff, font_on, font_off);

        cityListLayout = (LinearLayout) ViewFinder.find(scrollView, R.id.weather_settings_city_list);
        addCityView = ViewFinder.find(cityListLayout, R.id.weather_settings_add_city);
        bottomArea = ViewFinder.find(this, R.id.weather_settings_bottom_area);

        // Labels must be styled from the stored preference before the first frame, as the toggles
        // only restyle on click.
        refreshUnitToggles();

        // setup event listeners
        bottomAreaClickable.setOnClickListener(this);
        addCityView.setOnClickListener(this);
        temperatureUnitView.setOnClickListener(this);
        distanceUnitView.setOnClickListener(this);
        bottomArea.setOnClickListener(this);

        // layout transition
        cityListLayout.setLayoutTransition(new LayoutTransition());

        // load saved cities
        Cursor cursor = getContentResolver().query(
                WeatherDataProvider.contentUri, QUERY_PROJECTION, null, null, null);
        // loadCities returns at once on a null cursor, and the finally closes only a non-null one.
        try {
            loadCities(null, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // process new data changes
        getLoaderManager().initLoader(0, null, this);

        // Read only by onClick, so it is in place before any click can arrive.
        maxCityCount = 12;
    }

    private void refreshUnitToggles() {
        temperatureUnitToggle.applyState(UnitPreference.isFahrenheit());
        // The first distance label is mile, so it is selected when the units are not metric.
        distanceUnitToggle.applyState(!UnitPreference.isMetric());
    }

    @Override
    public void onClick(View v) {
        // Any tap while a city row is open only closes it and does nothing else.
        if (closeOtherOpenItems(null)) {
            return;
        }

        if (v == addCityView) {
            EventRecorder.recordEvent("Setting_Weather_AddCity_Clicked", null, "");
            ItemFactory.createItemWithKey(345, "");
            // Example: twelve cities plus the add-city row give 13 children; 13 - 1 = 12 is not
            // below 12, so the search screen is not opened.
            if (cityListLayout.getChildCount() - 1 < maxCityCount) { // skip AddCity tab
                AppUtils.startActivitySafely(this, new Intent(this, CitySearchActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (v == temperatureUnitView) {
            // Flips the stored unit, restyles right away and notifies listeners; the analytics
            // event waits for exit.
            boolean isFarhrenheit = !UnitPreference.isFahrenheit();
            UnitPreference.setFahrenheit(isFarhrenheit);
            temperatureUnitToggle.applyState(isFarhrenheit);

            NotificationCenter.postNotification("weather.display.unit.changed");
        } else if (v == distanceUnitView) {
            boolean isMetric = !UnitPreference.isMetric();
            UnitPreference.setMetric(isMetric);
            // Mile is the first label, so it is chosen when the new value is not metric.
            distanceUnitToggle.applyState(!isMetric);

            NotificationCenter.postNotification("weather.display.unit.changed");
        } else if (v == bottomAreaClickable) {
            // only closes open items, handled above
        } else if (v == bottomArea) {
            // only closes open items, handled above
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader id 0, started in onCreate, gets a loader; any other id gets null.
        if (id == 0) {
            return new CursorLoader(this, WeatherDataProvider.contentUri, QUERY_PROJECTION, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        loadCities(loader, cursor);
    }

    // add extra cities to #cityListLayout
    public void loadCities(Loader<Cursor> loader, Cursor cursor) {
        // Called both with the direct query result and from onLoadFinished, so repeated rows must
        // not add views twice.
        if (cursor == null) {
            return;
        }

        List<CityData> cityDataList = new ArrayList<>(cursor.getCount());
        // Reads from the cursor's current position, so the cursor must be at its start when it
        // comes in.
        while (cursor.moveToNext()) {
            boolean contains = false;
            CityData cityData = new CityData(cursor);

            // A row counts as present when its CityData equals a child's tag; this scans every
            // child for every row.
            for (int i = 0, n = cityListLayout.getChildCount(); i < n; ++i) {
                View view = cityListLayout.getChildAt(i);
                Object tag = view.getTag();
                if (cityData.equals(tag)) {
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                cityDataList.add(cityData);
            }
        }

        // Only new rows are sorted, in CityData's natural order, and they go after any rows
        // already shown.
        Collections.sort(cityDataList);
        for (CityData cityData : cityDataList) {
            CityListItem cityListItem = (CityListItem) getLayoutInflater()
                    .inflate(R.layout.weather_settings_city_item, cityListLayout, false);
            cityListItem.bind(cityData);
            cityListItem.setOnViewClickListener(this);
            cityListItem.setOnSwipeChangeListener(this);
            cityItems.add(cityListItem);
            // Inserting at childCount - 1 keeps the add-city row as the last child.
            cityListLayout.addView(cityListItem, cityListLayout.getChildCount() - 1);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    // implements SwipeChangeListener
    @Override
    public void onDragStartedFromClosed(SwipeLayout view) {
        // Starting to open one row closes every other open row.
        closeOtherOpenItems(view);
    }

    @Override
    public void onDragStartedFromOpen(SwipeLayout view) {
        // do nothing
    }

    @Override
    public void onUpdate(SwipeLayout view) {
        // do nothing
    }

    @Override
    public void onClosed(SwipeLayout view) {
        openCityTracker.clearOpenCity(view);
    }

    @Override
    public void onOpened(SwipeLayout view) {
        // Checks against the tracked row before the others are closed.
        openCityTracker.onCityClicked(view);
        closeOtherOpenItems(view);
    }

    @Override
    public void onBackPressed() {
        // With a row open, back only closes it and the screen stays.
        if (closeOtherOpenItems(null)) {
            // do nothing
        } else {
            boolean currentFahrenheit = UnitPreference.isFahrenheit();
            if (currentFahrenheit != initialFahrenheit) {
                EventRecorder.recordEvent(
                        "Setting_Weather_Temperature_Clicked",
                        "Result", currentFahrenheit ? "Fahrenheit" : "Celsius");
                ItemFactory.createItemWithKey(340,
                        currentFahrenheit ? "Fahrenheit" : "Celsius");
            }

            boolean currentMetric = !UnitPreference.isMetric();
            if (currentMetric != initialMetric) {
                EventRecorder.recordEvent(
                        "Setting_Weather_Distance_Clicked",
                        "Result", currentMetric ? "English" : "Metric");
                ItemFactory.createItemWithKey(341,
                        currentMetric ? "English" : "Metric");
            }

            if (isFromOtherSettings) {
                finish();
            } else {
                finish();
                AppUtils.startActivitySafely(this, new Intent(this, SettingMainActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            // Reached after finish was already called in both branches above.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home, finishes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Applies the slide animation to every finish, including those from back and toolbar
        // navigation.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Closes each open row except the one whose tag equals the exception's CityData, or every open
     * row when exception is null; returns true if any row was closed.
     */
    private boolean closeOtherOpenItems(SwipeLayout exception) {
        boolean closedAny = false;
        if (exception == null) {
            for (SwipeLayout layout : cityItems) {
                if (layout.getStatus() == SwipeLayout.SwipeStatus.OPEN) {
                    layout.close();
                    closedAny = true;
                }
            }
        } else {
            // The exception's tag must be a CityData; rows are matched by equality, not identity.
            // Example: A and B open, exception B, closes only A and returns true.
            CityData data = (CityData) exception.getTag();
            for (SwipeLayout layout : cityItems) {
                if (layout.getStatus() == SwipeLayout.SwipeStatus.OPEN && !data.equals(layout.getTag())) {
                    layout.close();
                    closedAny = true;
                }
            }
        }
        return closedAny;
    }

    // implements CityItemListener
    @Override
    public void onItemClick(SwipeLayout view) {
        closeOtherOpenItems(null);
    }

    @Override
    public void onDeleteClick(SwipeLayout view) {
        // Drops the row from cityItems so closeOtherOpenItems no longer touches it.
        NotificationCenter.postNotification("weather.display.city.changed");
        cityItems.remove(view);
    }

    @Override
    public void onIconClick(SwipeLayout view) {
        // Marks this row as the open one for the tracker's later click and close checks.
        openCityTracker.setOpenCity(view);
    }
}
