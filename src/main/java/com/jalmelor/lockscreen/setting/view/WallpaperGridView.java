/*
 * A GridView of wallpaper or theme items, drawn by an inner adapter wrapped in a fade-in animation
 * adapter. setData looks only at the first item to decide whether the list holds themes and
 * whether position 0 is an "add" tile. Each cell loads its thumbnail through ImageLoader and shows
 * a date taken from its weight, a new badge, a current-item marker and, in edit mode, a delete
 * button. Taps and long taps go to the ImageClickListener, whose long-tap answer sets edit mode. A
 * release on the grid that no item click claimed leaves edit mode.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.view.ScalingRelativeLayout;
import com.jalmelor.lockscreen.setting.BaseInfo;
import com.jalmelor.lockscreen.setting.CoverTouchListener;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.util.PackageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.screen.lock.theme.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class WallpaperGridView extends GridView {
    private WallpaperGridAdapter adapter;
    private boolean editMode;

    /**
     * onImageClick receives the edit-mode flag at the time of the tap as its second argument:
     * false for a cover tap, true for a delete tap. onImageLongClick returns the edit mode the
     * grid should switch to.
     */
    public static interface ImageClickListener {
        void onImageClick(int idx, boolean longClicked);

        boolean onImageLongClick(int idx);
    }

    private ImageClickListener imageClickListener;
    private List<? extends BaseInfo> items;
    /**
     * Both loader listeners are read each time a cell binds, so setting them later only affects
     * cells bound afterwards.
     */
    ImageLoadingListener imageLoadingListener = null;
    ImageLoadingProgressListener imageProgressListener = null;
    /**
     * Cleared on each ACTION_DOWN that reaches this view and set by the item click handlers; a
     * release while it is still false leaves edit mode.
     */
    private boolean touched = false;
    private boolean hasThemeItems = false;
    private boolean hasAddItem = false;
    /**
     * Applied only when a cell is inflated, so a change affects new cells and not recycled ones.
     */
    private float scaleNum = 1.6f;

    private ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    public void setScaleNum(float scaleNum) {
        this.scaleNum = scaleNum;
    }

    public WallpaperGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = ImageLoader.getInstance();
        displayOptions = WallpaperManager.getInstance().getDisplayOptions();
        ViewCompat.setNestedScrollingEnabled(this, true);
    }

    public WallpaperGridView(Context context) {
        this(context, null);
    }

    /**
     * A new adapter is built on each call and edit mode is reset. Both flags are recomputed
     * from the first item of the new list on each call.
     */
    public void setData(List<? extends BaseInfo> items) {
        this.items = items;
        adapter = new WallpaperGridAdapter();
        editMode = false;
        hasThemeItems = false;
        hasAddItem = false;
        // For a null or empty list both flags stay false.
        if (this.items != null && this.items.size() > 0) {
            BaseInfo firstItem = this.items.get(0);
            if (firstItem instanceof ThemeInfo) {
                hasThemeItems = true;
            }
            // A first item of type 1 makes position 0 the "add" tile, which is bound without a
            // thumbnail and never gets a delete button.
            if (firstItem.getType() == 1) {
                hasAddItem = true;
            }
        }

        com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter swipeAdapter = new com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter(adapter);
        swipeAdapter.setAbsListView(this);
        assert swipeAdapter.getViewAnimator() != null;
        swipeAdapter.getViewAnimator().setAnimationDelayMillis(100);
        setAdapter(swipeAdapter);
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        imageClickListener = listener;
    }

    /**
     * Rebinds only when the mode actually changes.
     */
    public void exitEditMode() {
        if (editMode) {
            editMode = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = false;
                break;
            case MotionEvent.ACTION_UP:
                if (!touched)
                    exitEditMode();
                break;
        }

        return super.onTouchEvent(ev);
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the item list's size; it matches the adapter's count while the adapter reads the
     * same list.
     */
    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    class ViewHolder {
        ImageView indexView;
        ImageView coverView;
        ImageView defaultIcon;
        ImageView tagView;
        ImageView deleteView;
        ImageView selectView;
        ImageView appThemeTagView;
        TextView monthView;
        TextView dateView;
    }

    /**
     * Reads the outer items list directly instead of the ArrayAdapter's own storage, so setData
     * and refreshAdapter are how its contents change. It is its own click listener, and each
     * clicked view carries its position in its tag.
     */
    private class WallpaperGridAdapter extends com.nhaarman.listviewanimations.ArrayAdapter implements OnClickListener, OnLongClickListener {
        @Override
        public Object getItem(int position) {
            return getWallpaperAt(position);
        }

        public BaseInfo getWallpaperAt(int pos) {
            // Returns null for a position out of range or when no list is set.
            if (pos < 0 || pos >= getCount() || items == null)
                return null;
            return items.get(pos);
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            Context context = WallpaperGridView.this.getContext();
            // Listeners and the holder are attached once per inflated cell; a recycled cell reuses
            // them and only bindView runs again.
            if (convertView == null) {
                convertView = LayoutInflater.from(WallpaperGridView.this.getContext()).inflate(
                        R.layout.view_wallpaper_item, parent, false);
                ((ScalingRelativeLayout) convertView).setScaleNum(scaleNum);
                viewHolder = new ViewHolder();
                viewHolder.indexView = (ImageView) convertView.findViewById(R.id.item_index);
                viewHolder.indexView.setOnClickListener(this);
                viewHolder.indexView.setOnLongClickListener(this);
                viewHolder.coverView = (ImageView) convertView.findViewById(R.id.item_cover);
                viewHolder.defaultIcon = (ImageView) convertView.findViewById(R.id.item_default);
                viewHolder.tagView = (ImageView) convertView.findViewById(R.id.item_tag);
                viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.item_delete);
                viewHolder.deleteView.setOnClickListener(this);
                viewHolder.selectView = (ImageView) convertView.findViewById(R.id.item_select);
                viewHolder.monthView = (TextView) convertView.findViewById(R.id.month);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
                viewHolder.appThemeTagView = (ImageView) convertView.findViewById(R.id.apk_theme_tag);

                CoverTouchListener touchListener = new CoverTouchListener(viewHolder.coverView,
                        context.getResources().getColor(R.color.wallpaper_item_cover),
                        context.getResources().getColor(R.color.wallpaper_item_cover_dark));
                viewHolder.indexView.setOnTouchListener(touchListener);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            bindView(position, viewHolder);

            return convertView;
        }

        private void bindView(int position, ViewHolder holder) {
            Context context = WallpaperGridView.this.getContext();
            // A recycled cell may still have a load pending for its previous position; cancelling
            // it keeps that old thumbnail from landing on this cell.
            imageLoader.cancelDisplayTask(holder.indexView);
            BaseInfo info = items.get(position);
            boolean isAddItem = false;
            holder.indexView.setImageDrawable(null);
            if (position == 0 && hasAddItem) {
                isAddItem = true;
                holder.defaultIcon.setImageResource(R.drawable.settings_weather_add_icon);
            } else {
                holder.defaultIcon.setImageDrawable(null);
                imageLoader.displayImage(info.getThumb(), holder.indexView, displayOptions, imageLoadingListener, imageProgressListener);
            }

            // onClick and onLongClick parse the position back from this tag.
            holder.indexView.setTag(position);
            // A weight of 0 means no date is shown; otherwise bindDate unpacks it.
            if (info.getWeight() != 0) {
                bindDate(info.getWeight(), holder);
            } else {
                holder.monthView.setText("");
                holder.dateView.setText("");
            }

            // Tag 2 shows the new badge. The delete view hidden in the else branch is set again by
            // the edit-mode block at the end.
            if (2 == info.getTag()) {
                holder.tagView.setImageResource(R.drawable.setting_wallpaper_new);
                holder.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.tagView.setVisibility(View.GONE);
                holder.deleteView.setVisibility(View.GONE);
            }

            boolean isUsing = false;
            if (hasThemeItems) {
                // Once the first item is a ThemeInfo, every item is cast to ThemeInfo.
                ThemeInfo themeInfo = (ThemeInfo) items.get(position);
                // Type-2 themes get a badge while their package is not installed.
                if (themeInfo.getType() == 2) {
                    if (!PackageUtils.isPackageInstalled(WallpaperGridView.this.getContext(), themeInfo.getPackageNameOrDefault())) {
                        holder.appThemeTagView.setVisibility(View.VISIBLE);
                    } else {
                        holder.appThemeTagView.setVisibility(View.GONE);
                    }
                } else {
                    holder.appThemeTagView.setVisibility(View.GONE);
                }
                isUsing = SyncThemeManager.getInstance().isCurrentTheme(themeInfo);
            } else {
                if (info instanceof WallpaperInfo) {
                    isUsing = WallpaperManager.getInstance().isCurrent((WallpaperInfo) info);
                }
            }
            // The current item shows only the selection marker; both badges are hidden even if set
            // above.
            if (isUsing) {
                holder.selectView.setVisibility(View.VISIBLE);
                holder.appThemeTagView.setVisibility(View.GONE);
                holder.tagView.setVisibility(View.GONE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }

            // The delete button appears only in edit mode, and never on the current item or the
            // add tile. 0x4FFFFFFF is white with alpha 0x4F, a translucent overlay in place of the
            // usual cover color.
            if (editMode && !isUsing && !isAddItem) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setTag(position);
                holder.coverView.setBackgroundColor(0x4FFFFFFF);
            } else {
                holder.deleteView.setVisibility(View.GONE);
                holder.coverView.setBackgroundColor(context.getResources().getColor(R.color.wallpaper_item_cover));
            }
        }

        private void bindDate(int weight, ViewHolder holder) {
            // Weight packs digits as YYYYMMDD: the last two digits are the day, the two before
            // them the month counted from 1 (converted to Calendar's 0-based month), and the four
            // before those the year.
            int year = (weight / 10000) % 10000;
            int month = (weight / 100) % 100 - 1;
            int day = weight % 100;
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day);
            SimpleDateFormat format = new SimpleDateFormat();
            // "LLL" formats the stand-alone abbreviated month name in the default locale.
            format.applyPattern("LLL");
            holder.monthView.setText(format.format(cal.getTime()));
            holder.dateView.setText(String.valueOf(day));
        }

        @Override
        public void onClick(View v) {
            int index;
            com.tormerio.commons.utils.Logger.debug("onClick == " + v.getId());
            // Marks the touch as handled by an item, so the grid's ACTION_UP does not leave edit
            // mode.
            touched = true;
            switch (v.getId()) {
                // Cover taps only count outside edit mode, and delete taps only inside it. Both
                // report the tagged position.
                case R.id.item_index:
                    if (!editMode) {
                        try {
                            index = Integer.valueOf(v.getTag().toString());
                            com.tormerio.commons.utils.Logger.debug("onClick == " + index);
                            imageClickListener.onImageClick(index, editMode);
                        } catch (NumberFormatException e) {
                            com.tormerio.commons.utils.Logger.debug("can not format to int from: " + v.getTag());
                            e.printStackTrace();
                        }
                    }
                    break;

                case R.id.item_delete:
                    if (editMode) {
                        try {
                            index = Integer.valueOf(v.getTag().toString());
                            com.tormerio.commons.utils.Logger.debug("onClick == " + index);
                            imageClickListener.onImageClick(index, editMode);
                        } catch (NumberFormatException e) {
                            com.tormerio.commons.utils.Logger.debug("can not format to int from: " + v.getTag());
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            touched = true;
            com.tormerio.commons.utils.Logger.debug("onLongClick == " + v.getTag());
            if (null != imageClickListener) {
                // The listener's answer becomes the new edit mode, and cells rebind only if that
                // changes. Returning true consumes the long press, so no click follows it.
                boolean edit = imageClickListener.onImageLongClick(Integer.valueOf(v.getTag().toString()));
                com.tormerio.commons.utils.Logger.debug("onLongClick == " + edit);
                if (editMode != edit) {
                    editMode = edit;
                    notifyDataSetChanged();
                }
            }
            return true;
        }
    }

    /**
     * Takes effect at the next bind, since bindView reads the field each time.
     */
    public void setImageLoadingLister(ImageLoadingListener imageLoadingListener) {
        this.imageLoadingListener = imageLoadingListener;
    }

    public void setImageProgressLoadingLister(ImageLoadingProgressListener imageProgressListener) {
        this.imageProgressListener = imageProgressListener;
    }
}
