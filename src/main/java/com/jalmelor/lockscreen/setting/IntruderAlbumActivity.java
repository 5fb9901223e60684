/*
 * Lists the stored intruder selfies in a grid, or shows an empty-state layout when there are none.
 * loadPhotos sets the hasPhotos flag and the photo list from IntruderSelfieManager, and
 * refreshAlbum picks which of the two views to show from that flag. onCreate and onRestart both
 * run that pair, so the grid is rebuilt when the user comes back from the full-screen viewer. In
 * edit mode a tap deletes the photo's file and its list entry; otherwise a tap opens
 * IntruderAlbumViewActivity for that photo.
 */
package com.jalmelor.lockscreen.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.jalmelor.lockscreen.setting.view.WallpaperGridView;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.IntruderSelfieManager;
import com.tormerio.commons.utils.Logger;
import com.screen.lock.theme.wallpaper.R;

import java.io.File;
import java.util.List;

public class IntruderAlbumActivity extends android.support.v7.app.AppCompatActivity {
    private View noAlbumLayout;
    private WallpaperGridView photoGrid;
    /**
     * Filled only when the count is above zero; otherwise it keeps whatever list it last held.
     */
    private List<LocalInfo> photos;
    /**
     * Decides which of the grid and the empty layout refreshAlbum shows.
     */
    private boolean hasPhotos = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_privacy_album_activity);

        loadPhotos();
        initViews();
    }

    private void loadPhotos() {
        // The count is checked first so the list is fetched only when there is something to show.
        hasPhotos = IntruderSelfieManager.getInstance().getSelfieCount() > 0;

        if (hasPhotos) {
            photos = IntruderSelfieManager.getInstance().getSelfies();
        }
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        this.noAlbumLayout = findViewById(R.id.no_album_layout);
        this.photoGrid = (WallpaperGridView) findViewById(R.id.privacy_album_list);
        this.photoGrid.setOnImageClickListener(new WallpaperGridView.ImageClickListener() {
            @Override
            public void onImageClick(int position, boolean isEditing) {
                if (isEditing) {
                    // Guards against a position past the end of the list, for instance after an
                    // earlier delete shrank it.
                    if (photos.size() > position) {
                        String path = photos.get(position).getLocalPath();

                        File file = new File(path);
                        // The list entry is removed only when the file was really deleted, so the
                        // grid never drops a photo that is still on disk.
                        if (file.exists() && file.delete()) {
                            photos.remove(position);
                            photoGrid.refreshAdapter();
                        } else {
                            Logger.error("delete no file");
                        }
                    }

                    // Deleting the last photo clears the flag, so refreshAlbum swaps the grid for
                    // the empty layout.
                    if (photos.size() == 0) {
                        hasPhotos = false;
                        IntruderAlbumActivity.this.refreshAlbum();
                    }

                    EventRecorder.recordEvent("Setting_Intruder_Selfie_Deleted", null, null);
                    ItemFactory.createItemWithKey(293, "");
                } else {
                    LocalInfo localInfo = photos.get(position);
                    Intent viewIntent = new Intent(IntruderAlbumActivity.this, IntruderAlbumViewActivity.class);
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // With show_rate false the viewer hides its close button and bottom bar, and a
                    // tap on the image closes it.
                    viewIntent.putExtra("show_rate", false);
                    viewIntent.putExtra("URL", localInfo.getUrl());
                    AppUtils.startActivitySafely(IntruderAlbumActivity.this, viewIntent);
                    IntruderAlbumActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    EventRecorder.recordEvent("Setting_Intruder_Selfie_Clicked", null, null);
                    ItemFactory.createItemWithKey(294, "");
                }
            }

            @Override
            public boolean onImageLongClick(int position) {
                EventRecorder.recordEvent("Setting_Intruder_Selfie_LongPress", null, null);
                ItemFactory.createItemWithKey(292, "");
                // Returning true consumes the long press.
                return true;
            }
        });
        refreshAlbum();
    }

    public void refreshAlbum() {
        Logger.debug("intruder has == " + this.hasPhotos);
        if (this.hasPhotos) {
            // The grid gets the list and leaves edit mode on each refresh, so emptying the album
            // also ends the deletion session.
            this.photoGrid.setData(this.photos);
            this.photoGrid.exitEditMode();
            this.photoGrid.setVisibility(View.VISIBLE);
            this.noAlbumLayout.setVisibility(View.GONE);
            return;
        }
        this.photoGrid.setVisibility(View.GONE);
        this.noAlbumLayout.setVisibility(View.VISIBLE);
    }

    protected void onRestart() {
        super.onRestart();
        loadPhotos();
        refreshAlbum();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, which here is the home-up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void finish() {
        super.finish();
        // Plays a left-to-right slide on every close, whether from the up arrow or the back key.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
