package com.jalmelor.lockscreen;

import com.screen.lock.theme.wallpaper.R;

/**
 * The styleable attribute sets of the app's custom views, as read with obtainStyledAttributes and indexed by
 * position.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class StyleableAttrs {
        /** 0 theme font file path, 1 asset font name. */
        public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;
        /**
         * 0 error line color, 1 line width, 2 error cell drawable, 3 selected cell drawable, 4 default cell
         * drawable, 5 normal line color, 6 edge padding, 7 cell spacing.
         */
        public static final int[] Lock9View = R.styleable.Lock9View;
        public static final int[] SettingItem = R.styleable.SettingItem;
        public static final int[] RevealFlashButton = R.styleable.RevealFlashButton;
        public static final int[] WeatherView = R.styleable.WeatherView;
        public static final int[] PageIndicator = R.styleable.PageIndicator;

        private StyleableAttrs() {
        }
    }
}
