package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.screen.lock.theme.wallpaper.R;

/**
 * A setting row with a switch; it inflates the icon layout on top of the base layout the
 * superclass already inflated.
 */
public class SettingButtonView extends SettingView {
    private SwitchCompat button;

    public SettingButtonView(Context context) {
        this(context, null);
    }

    public SettingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_setting_icon_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        button = (SwitchCompat) findViewById(R.id.icon_enable);
        // Below Lollipop the switch background is cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            button.setBackgroundDrawable(null);
        }
    }

    public SwitchCompat getButton() {
        return button;
    }

    public void setIconButton(boolean on) {
        button.setChecked(on);
    }

    public boolean getIconButtonState() {
        return button.isChecked();
    }

}
