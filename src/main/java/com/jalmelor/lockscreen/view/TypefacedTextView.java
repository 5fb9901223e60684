/*
 * A TextView that takes its font from either a theme file or a bundled asset named in XML
 * attributes, and applies it when constructed.
 */
package com.jalmelor.lockscreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalmelor.lockscreen.ResourceIds;
import com.jalmelor.lockscreen.util.FileHelper;

import java.io.File;

public class TypefacedTextView extends TextView {
    private String assetName;
    private String fontPath;

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, so the view renders there with the default
        // typeface.
        if (!isInEditMode()) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ResourceIds.StyleableAttrs.TypefacedTextView);
            // Index 1 of the styleable holds the asset name and index 0 holds the font file path.
            this.assetName = styledAttributes.getString(1);
            this.fontPath = styledAttributes.getString(0);
            styledAttributes.recycle();
            applyTypeface();
        }
    }

    public void applyTypeface() {
        // A font path takes precedence over the asset name. A missing or empty file, or a
        // RuntimeException while loading, leaves the current typeface unchanged.
        if (this.fontPath != null) {
            try {
                File themeFile = FileHelper.getThemeFile(this.fontPath);
                if (FileHelper.isNonEmptyFile(themeFile)) {
                    setTypeface(Typeface.createFromFile(themeFile));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else if (this.assetName != null) {
            try {
                // Asset fonts are looked up under the fonts/ folder.
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + this.assetName));
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            }
        }
    }
}
