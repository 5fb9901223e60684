package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.screen.lock.theme.wallpaper.R;

/**
 * A setting row with a switch; its icon layout, inflated by the superclass constructor through
 * inflateLayout, replaces the base one.
 */
public class SettingButtonView extends SettingView {
    private SwitchCompat button;

    public SettingButtonView(Context context) {
        this(context, null);
    }

    public SettingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    /**
     * Leaves taps on the switch to the row, so the row's click decides whether it may change.
     */
    public void prepare() {
        button.setClickable(false);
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
