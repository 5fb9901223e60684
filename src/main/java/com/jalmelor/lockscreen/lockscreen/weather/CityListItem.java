/*
 * A swipeable row in the weather city list. bind stores the CityData as the view tag and sets up
 * the row. The local (location) city gets a location icon, no icon or delete listeners, and no
 * dragging; any other city gets a delete icon whose click opens the swipe. Clicks go to the
 * CityItemListener. A delete removes the row from its parent at once, deletes the city from the
 * weather content provider on a background thread, and then notifies the listener.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.screen.lock.theme.wallpaper.R;

public class CityListItem extends SwipeLayout implements View.OnClickListener {
    private ImageView iconView;
    private TextView nameView;
    private ImageView deleteButton;
    private CityItemListener listener;

    public CityListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewClickListener(CityItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child views are looked up inside mainView, which SwipeLayout sets up, so the super
        // call above must come first.
        iconView = ViewFinder.find(mainView, R.id.weather_settings_city_icon);
        nameView = ViewFinder.find(mainView, R.id.weather_settings_city_name);
        deleteButton = ViewFinder.find(mainView, R.id.weather_settings_city_delete);

        mainView.setOnClickListener(this);
        behindView.setOnClickListener(this);
    }

    public void bind(CityData cityData) {
        // The tag is how deleteCity later gets back the city's id.
        setTag(cityData);

        if (cityData.isLocal()) {
            // Location city
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.weather_settings_location));
            iconView.setOnClickListener(null);
            deleteButton.setOnClickListener(null);
            setDragEnabled(false);
        } else {
            // Normal city
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.weather_settings_delete));
            // Listeners are only attached for normal cities; a recycled row that later shows
            // the location city has them cleared.
            iconView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            setDragEnabled(true);
        }

        nameView.setText(cityData.getDisplayName());
    }

    @Override
    public void onClick(View view) {
        if (view == iconView) {
            // Tapping the delete icon opens the swipe so the delete button behind it shows.
            computeStatus();

            if (listener != null) {
                listener.onIconClick(this);
            }
        } else if (view == mainView) {
            if (listener != null) {
                listener.onItemClick(this);
            }
        } else if (view == deleteButton) {
            // The row is already detached from its parent when the listener's onDeleteClick runs.
            deleteCity();

            if (listener != null) {
                listener.onDeleteClick(this);
            }
        }
    }

    private void computeStatus() {
        open();
    }

    private void deleteCity() {
        CityData cityData = (CityData) getTag();
        // A row that was never bound has no tag, and nothing is deleted.
        if (cityData == null) {
            return;
        }
        final long cityId = cityData.getId();

        final ViewGroup parent = (ViewGroup) getParent();
        // A detached row stops here, before the event is recorded or any data is removed.
        if (parent == null) {
            return;
        }
        EventRecorder.recordEvent("Setting_Weather_DeleteCity_Clicked", null, "");

        ItemFactory.createItemWithKey(343, "");
        // Removing the view before the database delete updates the list at once, without waiting
        // for the provider.
        parent.removeView(CityListItem.this);


        // The content resolver delete runs off the UI thread; it uses the cityId captured above,
        // not the tag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CityListItem.this.getContext().getContentResolver().delete(
                        WeatherDataProvider.contentUri,
                        "_id=?",
                        new String[]{String.valueOf(cityId)}
                );
            }
        }).start();
    }

    public interface CityItemListener {
        void onItemClick(SwipeLayout view);
        void onDeleteClick(SwipeLayout view);
        void onIconClick(SwipeLayout view);
    }
}
