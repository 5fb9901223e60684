/*
 * A setting row whose layout adds a text field for the current choice, which setIconSelectText
 * fills.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.screen.lock.theme.wallpaper.R;

/**
 * A setting row with trailing text; its layout, inflated by the superclass constructor through
 * inflateLayout, replaces the base one.
 */
public class SettingTextView extends SettingView {
    private TextView selectText;

    public SettingTextView(Context context) {
        this(context, null);
    }

    public SettingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_setting_text_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setIconSelectText needs this lookup to have run.
        selectText = (TextView) findViewById(R.id.icon_select);
    }

    public void setIconSelectText(String text) {
        selectText.setText(text);
    }
}
