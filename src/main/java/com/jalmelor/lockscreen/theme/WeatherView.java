/*
 * Shows the temperature and an icon taken from weather broadcasts. While registered it listens for
 * the WEATHER_CHANGE action, and registering also sends a WEATHER_REQUEST broadcast so data comes
 * back without waiting. Each update formats the temperature, then looks for the icon first among
 * this app's drawables and then in an installed com.jalmelor package's resources. If both fail, it
 * uses the resource id carried in the intent. An optional tint colour is multiplied over whichever
 * icon is set.
 */
package com.jalmelor.lockscreen.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.IllegalFormatException;

import com.jalmelor.lockscreen.ResourceIds;
import com.jalmelor.lockscreen.util.PackageUtils;
import com.screen.lock.theme.wallpaper.R;

public class WeatherView extends LinearLayout {

    protected ImageView iconView;
    protected TextView textView;
    protected int tintColor = 0;
    private boolean registered = false;
    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.jalmelor.lockscreen.WEATHER_CHANGE".equals(intent.getAction())) {
                updateWeather(intent);
            }
        }

    };

    public WeatherView(Context context) {
        this(context, null);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.StyleableAttrs.WeatherView);
        // Index 0 of the styleable array is read as the tint; the default of 0 means no tint is
        // applied.
        tintColor = ta.getColor(0, 0);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.weather_image);
        textView = (TextView) findViewById(R.id.weather_text);
        // Shows the unknown-weather icon until the first broadcast arrives.
        setIconResource(iconView, R.drawable.weather_unknown);
    }

    private void requestWeather() {
        Intent intent = new Intent("com.jalmelor.lockscreen.WEATHER_REQUEST");
        getContext().sendBroadcast(intent);
    }

    protected void updateWeather(Intent intent) {
        // A missing temperature_int reads as 0.
        int temp = intent.getIntExtra("temperature_int", 0);
        String temperatureFormat = intent.getStringExtra("temperature_format");
        String stemp = null;
        if (!TextUtils.isEmpty(temperatureFormat)) {
            try {
                // The format gets the int as its one argument, so a format of %d° turns 21 into
                // 21°. One that cannot take an int, such as %.1f, throws IllegalFormatException
                // and the bare number is shown.
                stemp = String.format(temperatureFormat, temp);
            } catch (IllegalFormatException e) {
                stemp = String.valueOf(temp);
            }
        } else {
            stemp = String.valueOf(temp);
        }
        setViewText(textView, stemp);
        String iconName = intent.getStringExtra("weather_icon_name");
        int iconId = intent.getIntExtra("weather_icon_id", 0);
        if (!TextUtils.isEmpty(iconName)) {
            // The drawable name is weather_ plus the icon name; getIdentifier returns 0 when this
            // app has no such drawable.
            int res = getContext().getResources().getIdentifier("weather_" + iconName, "drawable", getContext().getPackageName());
            if (res != 0) {
                setIconResource(iconView, res);
            } else {
                boolean fromPlugin = false;
                // Falls back to com.jalmelor.lockscreen even when neither package is installed;
                // createPackageContext then fails and packageContext stays null.
                String packageName = "com.jalmelor.lockscreen";
                if (PackageUtils.isPackageInstalled(getContext(), "com.jalmelor.lockscreen")) {
                    packageName = "com.jalmelor.lockscreen";
                } else if (PackageUtils.isPackageInstalled(getContext(), "com.jalmelor.lock")) {
                    packageName = "com.jalmelor.lock";
                }
                Context packageContext = null;
                try {
                    packageContext = getContext().createPackageContext(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageContext != null) {
                    // Looks up the same name in the other package; fromPlugin records a hit so the
                    // drawable is taken from that package's resources.
                    res = packageContext.getResources().getIdentifier("weather_" + iconName, "drawable", packageName);
                    if (res != 0) {
                        fromPlugin = true;
                    }
                }
                if (fromPlugin) {
                    Drawable drawable = packageContext.getResources().getDrawable(res);
                    // Only a BitmapDrawable is shown this way; any other drawable type leaves the
                    // current icon as it was.
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                        setIconBitmap(iconView, bmp);
                    }
                } else {
                    // With no match in either package, the icon id sent in the intent is used, or
                    // 0 if the extra is absent.
                    setIconResource(iconView, iconId);
                }
            }
        }
    }

    @Override
    public void setAlpha(float alpha) {
        if (iconView != null) {
            iconView.setAlpha(alpha);
        }
        if (textView != null) {
            textView.setAlpha(alpha);
        }
    }

    public void register() {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jalmelor.lockscreen.WEATHER_CHANGE");
            getContext().registerReceiver(weatherReceiver, intentFilter);
            registered = true;
            // The request goes out after the receiver is in place, so a reply cannot arrive before
            // anything listens.
            requestWeather();
        }
    }

    public void unregister() {
        if (registered) {
            getContext().unregisterReceiver(weatherReceiver);
            registered = false;
        }
    }

    public void setViewText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public void setIconResource(ImageView view, int res) {
        if (view != null) {
            try {
                // Any exception from setting the resource, such as an unknown id, is ignored, and
                // the tint is still applied.
                view.setImageResource(res);
            } catch (Exception e) {
            }
            // MULTIPLY scales each icon colour by the tint, so white areas take the tint colour
            // exactly.
            if (tintColor != 0) {
                view.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    public void setIconBitmap(ImageView view, Bitmap resource) {
        if (view != null) {
            try {
                view.setImageBitmap(resource);
            } catch (Exception e) {
            }
            if (tintColor != 0) {
                view.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

}
