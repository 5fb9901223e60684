/*
 * Base setting row: a LinearLayout that inflates a row layout into itself, reads icon, label and
 * reminder attributes, and applies them once its child views are found. The constructor calls the
 * overridable inflateLayout before reading the attributes. onFinishInflate then looks up the
 * shared views by id and shows or hides the icon and the reminder, so subclass layouts are
 * searched for the same ids.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.ResourceIds;
import com.screen.lock.theme.wallpaper.R;

public class SettingView extends LinearLayout {
    protected View iconLayout;
    protected TextView iconText;
    protected ImageView iconImage;
    protected TextView remindText;
    protected View bottomDivider;
    protected int iconResId;
    protected String iconLabel;
    protected String remindLabel;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated before the attributes are read; subclasses override
        // inflateLayout to inflate their own layout instead.
        inflateLayout();

        // Index 0 is the icon resource, 1 the reminder text and 2 the label; missing attributes
        // give 0 or null.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableAttrs.SettingItem);
        iconResId = a.getResourceId(0, 0);
        iconLabel = a.getString(2);
        remindLabel = a.getString(1);
        a.recycle();
    }

    protected void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_setting_fundamental_view, this, true);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconLayout = findViewById(R.id.icon_layout);
        iconText = (TextView) findViewById(R.id.icon_text);
        iconImage = (ImageView) findViewById(R.id.icon_image);
        remindText = (TextView) findViewById(R.id.remind_text);
        bottomDivider = findViewById(R.id.bottom_divider);

        // With no icon resource, the whole icon layout collapses.
        if (iconResId != 0) {
            iconLayout.setVisibility(View.VISIBLE);
            setIconImage(iconResId);
        } else {
            iconLayout.setVisibility(View.GONE);
        }
        // A null or empty label leaves the label view as the layout set it.
        if (!TextUtils.isEmpty(iconLabel)) {
            setIconText(iconLabel);
        }
        // The reminder shows only when a text was given; otherwise its visibility stays as laid
        // out.
        if (!TextUtils.isEmpty(remindLabel)) {
            setRemindVisible(View.VISIBLE);
            setRemindText(remindLabel);
        }
    }

    public void hideDivider() {
        bottomDivider.setVisibility(GONE);
    }

    /**
     * null hides the reminder, while any other text, even an empty one, shows it.
     */
    public void setRemindText(String text) {
        if (text != null) {
            remindText.setVisibility(VISIBLE);
            remindText.setText(text);
        } else {
            remindText.setVisibility(GONE);
        }
    }

    public void setRemindVisible(int visible) {
        remindText.setVisibility(visible);
    }

    public void setIconImage(int iconDrawable) {
        iconImage.setImageResource(iconDrawable);
    }
    public void setIconText(String text) {
        iconText.setText(text);
    }
}
