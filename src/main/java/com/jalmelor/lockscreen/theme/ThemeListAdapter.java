/*
 * Feeds a RecyclerView with launcher themes, optionally preceded by a single header view at
 * position 0. When a header is set, adapter positions run one ahead of list indices, so counting,
 * view typing and binding all shift by one. The corrected list index is what goes into each row's
 * tags for onClick. A row shows a banner and an icon loaded through Universal Image Loader, the
 * theme's name and description, and a button labelled by whether the theme's package is installed.
 * Clicking the row or the button passes the package name to DataSyncClient and reports the theme
 * name.
 */
package com.jalmelor.lockscreen.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * View type 0 marks the header row and 1 a theme row; getItemViewType and createItemViewHolder
     * must agree on these values.
     */
    private static int ITEM_TYPE_ITEM = 1;
    private static int ITEM_TYPE_HEADER = 0;
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions iconOptions;
    private DisplayImageOptions bannerOptions;
    private View headerView;
    private List<LauncherThemeInfo> themes = new ArrayList<LauncherThemeInfo>();

    public ThemeListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        bannerOptions = createDisplayOptions(ImageKind.BANNER);
        iconOptions = createDisplayOptions(ImageKind.ICON);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ThemeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Keeps the given list object itself and sends no change notification, so a refresh has to be
     * requested separately.
     */
    public void setThemes(List<LauncherThemeInfo> themes) {
        this.themes = themes;
    }

    public void setHeaderView(View headerView) {
        boolean replaced = this.headerView != null;
        this.headerView = headerView;
        // A header already present is replaced in place: the item count does not grow.
        if (replaced) {
            notifyItemChanged(0);
        } else {
            notifyItemInserted(0);
        }
    }

    /**
     * Does nothing when no header is set, so repeated calls send no extra removal notifications.
     */
    public void removeHeaderView() {
        if (this.headerView != null) {
            this.headerView = null;
            notifyItemRemoved(0);
        }
    }

    @Override
    public int getItemCount() {
        if (headerView != null) {
            return themes.size() + 1;
        }
        return themes.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) {
            return ITEM_TYPE_HEADER;
        }
        return ITEM_TYPE_ITEM;
    }

    public ThemeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Each header holder is built around the same headerView instance rather than an inflated
        // layout.
        if (viewType == ITEM_TYPE_HEADER && headerView != null) {
            return new ThemeViewHolder(headerView);
        }
        View view = inflater.inflate(R.layout.layout_launcher_theme_item, parent, false);
        final ThemeViewHolder hold = new ThemeViewHolder(view);
        // The listener tints the banner while the row is pressed. Because it returns false, the
        // click listener set during binding still fires.
        hold.container.setOnTouchListener(new TouchHighlightListener((ImageView) hold.container.findViewById(R.id.theme_banner)));
        return hold;
    }

    public void bindItemViewHolder(ThemeViewHolder holder, int position) {
        // The header row has nothing to bind; its content comes from headerView itself.
        if (position == 0 && headerView != null) {
            return;
        }
        LauncherThemeInfo theme = null;
        // With a header present, adapter position 3 maps to list index 2, and that shifted index
        // is also what goes into the tags below.
        if (headerView != null) {
            position --;
            theme = themes.get(position);
        } else {
            theme = themes.get(position);
        }
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // The URL kept in the tag skips a reload when a recycled holder is bound again to the same
        // image. TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals((String)holder.bannerView.getTag(), theme.getBannerUrl())) {
            holder.bannerView.setTag(theme.getBannerUrl());
            imageLoader.displayImage(theme.getBannerUrl(), holder.bannerView, bannerOptions);
        }
        if (!TextUtils.equals((String)holder.iconView.getTag(), theme.getIconUrl())) {
            holder.iconView.setTag(theme.getIconUrl());
            imageLoader.displayImage(theme.getIconUrl(), holder.iconView, iconOptions);
        }
        holder.nameView.setText(theme.getName());
        holder.descriptionView.setText(theme.getDescription());
        holder.container.setTag(position);
        holder.container.setOnClickListener(this);
        holder.actionButton.setTag(position);
        holder.actionButton.setOnClickListener(this);
        updateButton(theme, holder.actionButton);
    }

    private void updateButton(LauncherThemeInfo theme, Button button) {
        // getThemeStatus only ever returns INSTALL or READY, so the switch handles every value it
        // can receive.
        ThemeStatus status = getThemeStatus(theme);
        switch (status) {
            case INSTALL:
                button.setBackgroundResource(R.drawable.selector_theme_btn);
                button.setText(context.getString(R.string.install_theme_btn));
                break;
            case READY:
                button.setBackgroundResource(R.drawable.selector_theme_btn);
                button.setText(context.getString(R.string.apply_btn));
                break;
        }
    }

    private ThemeStatus getThemeStatus(LauncherThemeInfo theme) {
        if (!isPackageInstalled(theme.packageName)) {
            return ThemeStatus.INSTALL;
        }
        return ThemeStatus.READY;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the list index, already corrected for the header in bindItemViewHolder, so
        // it indexes themes directly.
        int position = (Integer) v.getTag();
        LauncherThemeInfo theme = themes.get(position);
        DataSyncClient.getInstance().browseOrOpenApp(theme.packageName);
        ResultReporter.reportResult(371, theme.getName(), true);
    }

    private DisplayImageOptions createDisplayOptions(ImageKind kind) {
        // Icons and banners differ only in their loading and failure placeholders. Both cache in
        // memory and on disk, stretch to exact size, decode as RGB_565 and fade in over 550 ms.
        DisplayImageOptions cloockDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(kind == ImageKind.ICON ? R.drawable.theme_list_ic_loading : R.drawable.theme_banner_loading).
                showImageOnFail(kind == ImageKind.ICON ? R.drawable.theme_list_ic_load_failed : R.drawable.theme_banner_load_failed)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(550, true, true, false))
                .build();
        return cloockDisplayOptions;
    }

    private boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed. The
            // catch leaves packageInfo null, which yields false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public ImageView bannerView;
        public ImageView iconView;
        public TextView nameView;
        public TextView descriptionView;
        public Button actionButton;

        /**
         * The header uses this holder type too, so any of these lookups may return null when the
         * header view lacks the ids.
         */
        public ThemeViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            bannerView = (ImageView) itemView.findViewById(R.id.theme_banner);
            iconView = (ImageView) itemView.findViewById(R.id.theme_icon);
            nameView = (TextView) itemView.findViewById(R.id.theme_name);
            descriptionView = (TextView) itemView.findViewById(R.id.theme_description_short);
            actionButton = (Button) itemView.findViewById(R.id.action_btn);
        }
    }

    private enum ImageKind {
        BANNER,
        ICON
    }

    private enum ThemeStatus {
        CURRENT_NONE,
        READY,
        INSTALL,
        UNSUPPORTED
    }

}
