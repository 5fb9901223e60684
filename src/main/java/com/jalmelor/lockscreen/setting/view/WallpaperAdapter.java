/*
 * Feeds the wallpaper or theme grid of a RecyclerView, with an optional header at position 0
 * (setFeatures puts the featured banner there). When a header is present, the item index is the
 * adapter position minus one. bindItem applies that shift and stores the item index as the tag of
 * the cover and delete views, and the click handlers parse it back and pass it to
 * selectionCallback. Edit mode shows delete badges: a long-click result from the callback turns it
 * on, and a touch that ends without a click or long click clears it. setItems decides from the
 * first item alone whether the list holds themes and whether it starts with an add tile.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.view.ScalingRelativeLayout;
import com.jalmelor.lockscreen.setting.BaseInfo;
import com.jalmelor.lockscreen.setting.CoverTouchListener;
import com.jalmelor.lockscreen.setting.WallpaperCategory;
import com.jalmelor.lockscreen.setting.WallpaperFeatureActivity;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.PackageUtils;
import com.tormerio.commons.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.screen.lock.theme.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    private Context context;
    /**
     * Read through hasThemes and hasAddItem, which setItems derives from the first element.
     */
    private List<? extends BaseInfo> items = new ArrayList<>();
    private View headerView;
    private boolean editMode;
    /**
     * Receives item indices, with the header already excluded.
     */
    private WallpaperGridView.ImageClickListener selectionCallback;
    /**
     * Reset on ACTION_DOWN and set by onClick and onLongClick. On ACTION_UP, edit mode is cleared
     * if neither handler has set it since the press began.
     */
    private boolean clickHandled = false;
    @Override
    public int getItemViewType(int position) {

        if (position == 0 && headerView != null) {
            // View type for the header; every other row uses the item type below.
            return 10000;
        }
        return 10001;
    }

    @Override
    public int getItemCount() {
        if (headerView != null) {
            // The header adds one row ahead of the items.
            return items.size() + 1;
        }
        return items.size();
    }

    /**
     * Leaves edit mode without a separate clearEditMode call, because the notifyDataSetChanged at
     * the end rebinds every row. If the first item is a ThemeInfo, bindItem casts every item to
     * ThemeInfo, so a themed list must hold themes only.
     */
    public void setItems(List<? extends BaseInfo> items) {
        this.items = items;

        editMode = false;
        hasThemes = false;
        hasAddItem = false;
        if (items != null && items.size() > 0) {
            BaseInfo item = items.get(0);
            if (item instanceof ThemeInfo) {
                hasThemes = true;
            }
            // Type 1 on the first item marks index 0 as an add tile. It gets the add icon, no
            // thumbnail and never a delete badge.
            if (item.getType() == 1) {
                hasAddItem = true;

            }

        }
        notifyDataSetChanged();
    }

    public WallpaperAdapter(Context context) {
        this.context = context;

    }

    /**
     * Notifies an insert at 0, so item positions shift by one from here on; a header already
     * present is replaced in place.
     */
    public void setHeaderView(View headerView) {
        boolean replaced = this.headerView != null;
        this.headerView = headerView;
        if (replaced) {
            notifyItemChanged(0);
        } else {
            notifyItemInserted(0);
        }
    }

    public void removeHeaderView() {
        if (headerView != null) {
            headerView = null;
            // Notifies a removal at 0, so every item moves back up one adapter position.
            notifyItemRemoved(0);

        }
    }

    public boolean hasHeaderView() {
        return headerView != null;
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView indexImage;
        ImageView coverImage;
        ImageView tagImage;
        ImageView deleteImage;
        ImageView selectImage;
        TextView  monthText;
        TextView  dateText;
        ImageView themeTagImage;
        TextView  nameText;
        ImageView defaultImage;

        protected WallpaperViewHolder(View v) {
            super(v);
            // Child views are looked up only for ScalingRelativeLayout roots, so a header holder
            // keeps null fields, which is why bindItem returns early for it. scaleNum is read
            // here, so setScaleNum2 affects only holders created after it is called.
            if (v instanceof ScalingRelativeLayout) {
                ((ScalingRelativeLayout) v).setScaleNum(scaleNum);
                indexImage = (ImageView) v.findViewById(R.id.item_index);
                coverImage = (ImageView) v.findViewById(R.id.item_cover);
                defaultImage = (ImageView) v.findViewById(R.id.item_default);
                tagImage = (ImageView) v.findViewById(R.id.item_tag);
                deleteImage = (ImageView) v.findViewById(R.id.item_delete);
                selectImage = (ImageView) v.findViewById(R.id.item_select);
                monthText = (TextView) v.findViewById(R.id.month);
                dateText = (TextView) v.findViewById(R.id.date);
                themeTagImage = (ImageView) v.findViewById(R.id.apk_theme_tag);
                nameText = (TextView) v.findViewById(R.id.item_name);

            }
        }
    }


    public WallpaperViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 10000 && headerView != null) {
            // Wraps the single header view instance rather than inflating a new one.
            return new WallpaperViewHolder(headerView);
        }

        return new WallpaperViewHolder(LayoutInflater.from(context).inflate(R.layout.view_wallpaper_item, parent, false));
    }

    private float scaleNum = 1.6f;

    public void setScaleNum2(float scaleNum) {
        this.scaleNum = scaleNum;
    }

    private boolean hasThemes = false;
    private boolean hasAddItem = false;
    public void bindItem(WallpaperViewHolder holder, int resultPosition) {
        int position = resultPosition;

        // The header holder has no item child views, so there is nothing to bind.
        if (position == 0 && headerView != null) {
            return;
        }
        if (headerView != null) {
            // For example, with a header, adapter position 3 binds item 2.
            position = position - 1;
        }
        holder.indexImage.setOnClickListener(this);
        holder.indexImage.setOnLongClickListener(this);
        holder.deleteImage.setOnClickListener(this);
        // Installs a new touch listener on each bind, given the normal and dark cover colors.
        holder.indexImage.setOnTouchListener(new CoverTouchListener(holder.coverImage,
                context.getResources().getColor(R.color.wallpaper_item_cover), context.getResources().getColor(R.color.wallpaper_item_cover_dark)));
        // Cancels any load still pending for this recycled view, then clears the drawable, so an
        // earlier item's image is not shown here.
        imageLoader.cancelDisplayTask(holder.indexImage);
        BaseInfo info = items.get(position);
        holder.indexImage.setImageDrawable(null);

        boolean addedImage = false;
        if (position == 0 && hasAddItem) {
            holder.defaultImage.setImageResource(R.drawable.settings_weather_add_icon);
            addedImage = true;
        } else {
            holder.defaultImage.setImageDrawable(null);
            imageLoader.displayImage(info.getThumb(), holder.indexImage, getDisplayOptions(), getLoadingListener());
        }

        // Holds the item index, not the adapter position. onClick and onLongClick parse it back.
        holder.indexImage.setTag(position);
        // A zero weight clears the date labels, so a recycled holder does not keep an earlier
        // item's date.
        if (info.getWeight() != 0) {
            bindDate(info.getWeight(), holder);
        } else {
            holder.monthText.setText("");
            holder.dateText.setText("");
        }

        if (info instanceof WallpaperCategory) {
            holder.nameText.setText(((WallpaperCategory) info).getName());
        }
        // Tag 2 shows the "new" badge. Otherwise the badge is hidden, and delete is decided again
        // further down.
        if (2 == info.getTag()) {
            holder.tagImage.setImageResource(R.drawable.setting_wallpaper_new);
            holder.tagImage.setVisibility(View.VISIBLE);
        } else {
            holder.tagImage.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
        }

        boolean selected = false;
        if (hasThemes) {
            ThemeInfo themeInfo = (ThemeInfo) items.get(position);
            // A type-2 theme whose package is not installed shows the theme tag.
            if (themeInfo.getType() == 2 && !PackageUtils.isPackageInstalled(context, themeInfo.getPackageNameOrDefault())) {
                holder.themeTagImage.setVisibility(View.VISIBLE);
            } else {
                holder.themeTagImage.setVisibility(View.GONE);
            }
            selected = SyncThemeManager.getInstance().isCurrentTheme((ThemeInfo) info);
        } else {
            if (info instanceof WallpaperInfo) {
                selected = WallpaperManager.getInstance().isCurrent((WallpaperInfo) info);
            }
        }

        // The current wallpaper or theme shows the selection mark instead of the theme tag and the
        // "new" badge.
        if (selected) {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.themeTagImage.setVisibility(View.GONE);
            holder.tagImage.setVisibility(View.GONE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }

        // Delete badges appear only in edit mode, and never on the current item or the add tile.
        // The cover is tinted translucent white (alpha 0x4F) instead of the usual cover color.
        if (editMode && !selected && !addedImage) {
            holder.deleteImage.setVisibility(View.VISIBLE);
            holder.deleteImage.setTag(position);
            holder.coverImage.setBackgroundColor(0x4FFFFFFF);
        } else {
            holder.deleteImage.setVisibility(View.GONE);
            holder.coverImage.setBackgroundColor(context.getResources().getColor(R.color.wallpaper_item_cover));
        }
    }

    public void clearEditMode() {
        // Rebinds all rows only when edit mode was actually on.
        if (editMode) {
            editMode = false;
            notifyDataSetChanged();
        }
    }


    public Context getContext() {
        return context;
    }

    public ImageLoadingListener getLoadingListener() {
        return loadingListener;
    }

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Taken from WallpaperManager by default. FeaturedBanner reads it through the getter when it
     * is built, so later changes don't reach an existing banner.
     */
    public DisplayImageOptions displayOptions = WallpaperManager.getInstance().getDisplayOptions();
    /**
     * Null until setLoadingListener is called, and it is passed to the image loader as is.
     */
    public ImageLoadingListener loadingListener = null;

    public DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }

    public void setDisplayOptions(DisplayImageOptions displayOptions) {
        this.displayOptions = displayOptions;
    }

    // weight holds the date as yyyyMMdd
    private void bindDate(int weight, WallpaperViewHolder holder) {
        // The weight is year*10000 + month*100 + day. The month is lowered by one because Calendar
        // months start at zero.
        int year = weight / 10000 %10000;
        int month = weight / 100 %100 - 1;
        int day = weight % 100;
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        SimpleDateFormat formatter = new SimpleDateFormat();
        // "LLL" is the abbreviated stand-alone month name in the default locale.
        formatter.applyPattern("LLL");
        holder.monthText.setText(formatter.format(calendar.getTime()));
        holder.dateText.setText(String.valueOf(day));
    }

    public void setLoadingListener(ImageLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setSelectionCallback(WallpaperGridView.ImageClickListener selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * A null list is ignored, and an empty list builds a banner with no root view, so no header is
     * added. A later call replaces an existing header in place through setHeaderView.
     */
    public void setFeatures(List<WallpaperCategory> features) {
        if (features != null) {
            FeaturedBanner banner = new FeaturedBanner(this, features);
            banner.addOnFeatureClickListener(new FeaturedBanner.OnFeatureClickListener() {
                @Override
                public void onFeatureClick(WallpaperCategory feature) {
                    Logger.error("feature onclick == " + feature.getName());
                    Intent intent = new Intent(context, WallpaperFeatureActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the start work even when the stored context is
                    // not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("feature", feature.getName());
                    AppUtils.startActivitySafely(context, intent);
                    EventRecorder.recordEvent("Wallpaper_Recommended_Feature_Clicked", null, null);
                    ItemFactory.createItemWithKey(306, "");
                }
            });

            if (banner.getRootView() != null) {
                // The banner's root view becomes the header at position 0.
                setHeaderView(banner.getRootView());
            }
        }
    }

    @Override
    public void onClick(View view) {
        int pos = -1;
        Logger.debug("onClick == " + view.getId());
        clickHandled = true;
        switch (view.getId()) {
            case R.id.item_index:
                // Cover taps act only outside edit mode, and delete taps act only inside it. Both
                // pass the item index taken from the tag that bindItem set.
                if (!editMode) {
                    try {
                        // The tag is the Integer set in bindItem. A tag that does not parse is
                        // logged and the click does nothing.
                        pos = (int) Integer.valueOf(view.getTag().toString());
                        Logger.debug("onClick == " + pos);
                        selectionCallback.onImageClick(pos, editMode);
                    } catch (NumberFormatException e1) {
                        Logger.debug("can not format to int from: " + view.getTag());
                        e1.printStackTrace();
                    }
                }
                break;
            case R.id.item_delete:
                if (editMode) {
                    try {
                        pos = (int) Integer.valueOf(view.getTag().toString());
                        Logger.debug("onClick == " + pos);
                        selectionCallback.onImageClick(pos, editMode);
                    } catch (NumberFormatException e1) {
                        Logger.debug("can not format to int from: " + view.getTag());
                        e1.printStackTrace();
                    }
                }
                break;

        }

    }

    @Override
    public boolean onLongClick(View view) {

        clickHandled = true;
        Logger.debug("onLongClick == " + view.getTag());
        if (selectionCallback != null) {
            // The callback returns the new edit mode, and all rows are rebound only when it
            // differs from the current one.
            boolean mode = selectionCallback.onImageLongClick((int) Integer.valueOf(view.getTag().toString()));
            Logger.debug("onLongClick == " + mode);
            if (editMode != mode) {
                editMode = mode;
                notifyDataSetChanged();
            }

        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }


    @Override
    public boolean onTouch(final View v, MotionEvent event) {
       switch (event.getAction()) {
           case MotionEvent.ACTION_DOWN:
               clickHandled = false;
               break;
           case MotionEvent.ACTION_UP:
                if(!clickHandled){
                    clearEditMode();
                }
               break;
       }
        // Hands the event to the view's own handling, so its click and long-click detection still
        // run and the result is what the view returns.
        return v.onTouchEvent(event);
    }
}
