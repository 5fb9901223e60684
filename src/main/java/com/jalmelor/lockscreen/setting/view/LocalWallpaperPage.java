/*
 * Shows the user's local wallpapers in a three-column grid whose first cell adds a new wallpaper,
 * and keeps that grid in step with WallpaperManager. loadWallpapers rebuilds the wallpapers list
 * from the manager's local list, with an add entry in front. It runs from the constructor,
 * onFinishInflate, refresh and whenever the manager reports that a wallpaper was set.
 * onFinishInflate creates the adapter and the click handling, so refresh and the change listener
 * need it to have run first. A click deletes a file in edit mode, opens an image picker on cell 0,
 * or otherwise opens the full-screen viewer for that wallpaper.
 */
package com.jalmelor.lockscreen.setting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.setting.ViewWallpaperActivity;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.view.GridSpacingItemDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.screen.lock.theme.wallpaper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalWallpaperPage extends RelativeLayout {
    /**
     * After each loadWallpapers, index 0 holds the add entry and index n+1 holds the manager's nth
     * local wallpaper.
     */
    private List<WallpaperInfo> wallpapers = null;
    private WallpaperAdapter adapter;
    private RecyclerView wallpaperList;
    /**
     * Used to start the picker and to set the opening transition, so setActivity must supply it
     * before any click reaches the grid.
     */
    private Activity activity;
    private WallpaperManager.WallpaperChangeListener wallpaperListener;

    public LocalWallpaperPage(Context context) {
        this(context, null);
    }

    public LocalWallpaperPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadWallpapers();

        // Reloads on every set event so a newly saved wallpaper appears; it touches adapter, which
        // exists only after onFinishInflate.
        wallpaperListener = new WallpaperManager.WallpaperChangeListener() {
            @Override
            public void onWallpaperSet(int type, String filePath) {
                loadWallpapers();
                adapter.notifyDataSetChanged();
            }
        };
        WallpaperManager.getInstance().addListener(wallpaperListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with addListener in the constructor, so after detach, set events no longer reload
        // this page.
        WallpaperManager.getInstance().removeListener(wallpaperListener);
    }

    private void loadWallpapers() {
        // Clears and refills the same list object instead of replacing it, so anything already
        // holding wallpapers sees the new contents.
        if (wallpapers == null) {
            wallpapers = new ArrayList<>();
        }
        wallpapers.clear();
        List<WallpaperInfo> localWallpapers = WallpaperManager.getInstance().getLocalWallpapers();
        // The first cell is the "add wallpaper" entry
        WallpaperInfo addList = new WallpaperInfo("", "");
        // Type 1 sets this entry apart from the real wallpapers that follow it; its empty name and
        // path point at no file.
        addList.setType(1);
        // Inserted into the list returned by the manager before copying, so the add cell lands at
        // index 0 and every wallpaper moves up by one.
        localWallpapers.add(0, addList);
        wallpapers.addAll(localWallpapers);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wallpaperList = (RecyclerView) findViewById(R.id.wallpaper_list);
        adapter = new WallpaperAdapter(getContext());
        // Thumbnails are cached in memory and on disc, scaled exactly to the cell, turned by their
        // EXIF orientation and decoded as RGB_565, which takes two bytes a pixel instead of four.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        adapter.setDisplayOptions(displayOptions);
        wallpaperList.setAdapter(adapter);
        // Three columns, with 2 dp of spacing converted to pixels for the item decoration.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        wallpaperList.setLayoutManager(layoutManager);
        wallpaperList.addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 2.0F)));
        adapter.setSelectionCallback(new WallpaperGridView.ImageClickListener() {
            @Override
            public void onImageClick(int pos, boolean editMode) {
                if (editMode) {
                    // In edit mode a click deletes the local wallpaper file
                    if (pos >= wallpapers.size()) {
                        return;
                    }
                    WallpaperInfo wallpaper = wallpapers.get(pos);
                    String thumbPath = WallpaperManager.getInstance().getLocalPath(wallpaper);
                    File thumbFile = new File(thumbPath);
                    if (thumbFile.exists()) {
                        // The entry is removed and the grid redrawn only when the file really was
                        // deleted; a missing or undeletable file leaves the list as it is, though
                        // the event below is still recorded.
                        if (thumbFile.delete()) {
                            wallpapers.remove(pos);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    EventRecorder.recordEvent("Wallpaper_Local_Deleted", null, null);

                    ItemFactory.createItemWithKey(235, "");
                } else {
                    // The chosen image comes back to the activity's onActivityResult under request
                    // code 3021.
                    if (pos == 0) {
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        // From KitKat on, the picker targets the external image store for any
                        // image type; older versions ask for an openable JPEG instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(i, 3021);
                        } else {
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("image/jpeg");
                            activity.startActivityForResult(i, 3021);
                        }

                        EventRecorder.recordEvent("Wallpaper_Local_Add_Clicked", null, null);

                        ItemFactory.createItemWithKey(258, "");
                    } else {
                        Intent intent = new Intent(getContext(), ViewWallpaperActivity.class);
                        // NEW_TASK is set because the intent is started from the view's context,
                        // which need not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from", 200);
                        // The viewer's index skips the add cell, so grid position 3 opens local
                        // wallpaper 2.
                        intent.putExtra("index", pos - 1);
                        AppUtils.startActivitySafely(getContext(), intent);
                        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
                    }
                }
            }

            @Override
            public boolean onImageLongClick(int pos) {
                EventRecorder.recordEvent("Wallpaper_Local_LongPressed", null, null);

                ItemFactory.createItemWithKey(404, "");

                // Returning true consumes the long press.
                return true;
            }
        });

        loadWallpapers();
        adapter.setItems(wallpapers);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reloads, notifies the adapter only when the number of entries differs from its item count,
     * and then leaves edit mode in every case.
     */
    public void refresh() {
        loadWallpapers();

        if (wallpapers != null) {
            if (wallpapers.size() != adapter.getItemCount()) {
                adapter.notifyDataSetChanged();
            }
        }

        adapter.clearEditMode();
    }
}
