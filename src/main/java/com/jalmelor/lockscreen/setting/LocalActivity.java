/*
 * Hosts a tabbed pager with a local wallpaper page and, outside the standard flavor, a local theme
 * page, and handles results from screens started from those pages. Page views are inflated on
 * demand and cached in the adapter, so refreshPage can reload a page after a theme is applied,
 * after an image is picked, or when onStart finds the current theme changed. getPathFromUri turns
 * a picked image URI into a file path from document, content or file URIs. If it finds none, the
 * content is copied to a private temp file, and the path goes with the URI to
 * WallpaperCropActivity.
 */
package com.jalmelor.lockscreen.setting;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelor.lockscreen.setting.view.LocalThemePage;
import com.jalmelor.lockscreen.setting.view.LocalWallpaperPage;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.FileHelper;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.view.ThemeAppliedToast;
import com.tormerio.commons.utils.Logger;
import com.screen.lock.theme.wallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Holds at most one instance of each page and hands the same view back whenever the pager asks
     * for that position.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {
        /**
         * Title order matches page positions: 0 is wallpapers, 1 is themes.
         */
        private int[] titleIds = new int[]{R.string.local_wallpaper_text, R.string.local_theme_text};
        private LocalThemePage themePage;
        private LocalWallpaperPage wallpaperPage;

        public int getCount() {
            // In the standard flavor only position 0 exists, so the theme page is never created
            // and refreshPage(1) does nothing.
            return AppUtils.isStandardFlavor() ? 1 : 2;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public CharSequence getPageTitle(int position) {
            return LocalActivity.this.getBaseContext().getString(this.titleIds[position]);
        }

        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup contentView;
            if (position == 0) {
                if (this.wallpaperPage == null) {
                    // Inflated without a parent because instantiateItem adds it to the container
                    // itself.
                    this.wallpaperPage = (LocalWallpaperPage) LayoutInflater.from(LocalActivity.this).inflate(R.layout.layout_local_wallpaper_page, null);
                    this.wallpaperPage.setActivity(LocalActivity.this);
                }
                contentView = this.wallpaperPage;
            } else {
                if (this.themePage == null) {
                    this.themePage = (LocalThemePage) LayoutInflater.from(LocalActivity.this).inflate(R.layout.layout_local_theme_page, null);
                    this.themePage.setActivity(LocalActivity.this);
                }
                contentView = this.themePage;
            }
            container.addView(contentView);
            return contentView;
        }

        public void destroyItem(ViewGroup container, int position, Object view) {
        }

        public int getItemPosition(Object object) {
            // Reports the cached page's fixed position: 0 for the wallpaper page and 1 for any
            // other object.
            if (object == this.wallpaperPage) {
                return 0;
            }
            return 1;
        }

        public void refreshPage(int index) {
            switch (index) {
                case 0:
                    // A page that has not been created yet has nothing to refresh, so the call
                    // does nothing for it.
                    if (this.wallpaperPage != null) {
                        this.wallpaperPage.refresh();
                        return;
                    }
                    return;
                case 1:
                    if (this.themePage != null) {
                        this.themePage.refresh();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    private Uri photoUri;
    private WallpaperPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_local_wallpaer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.page_tag);
        // Tabs carry their positions as tags; setupWithViewPager below rebuilds the tab strip from
        // the adapter's page titles, so the tab count follows getCount.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.local_wallpaper_text).setTag(Integer.valueOf(0)));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.local_theme_text).setTag(Integer.valueOf(1)));
        this.viewPager = (ViewPager) findViewById(R.id.local_viewpager);
        this.pagerAdapter = new WallpaperPagerAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                // The label is picked from the pager's current item: 1 gives "My Themes", anything
                // else "My Wallpapers".
                ResultReporter.reportResult(383, LocalActivity.this.viewPager.getCurrentItem() == 1 ? "My Themes" : "My Wallpapers", true);
            }
        });
        tabLayout.setupWithViewPager(this.viewPager);
    }

    protected void onStart() {
        super.onStart();
        // Reloads only when the theme page is showing and syncCurrentTheme returns true, then
        // redraws that page.
        if (this.viewPager.getCurrentItem() == 1 && SyncThemeManager.getInstance().syncCurrentTheme()) {
            SyncThemeManager.getInstance().reloadCurrentTheme();
            this.pagerAdapter.refreshPage(1);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("Main", "requestCode == " + requestCode + "  resultCode == " + resultCode + "  data == " + data);
        // -1 is Activity.RESULT_OK; a cancelled or failed result is ignored for every request
        // code.
        if (-1 != resultCode) {
            return;
        }
        if (requestCode == 501) {
            Logger.debug("theme result ok");
            ThemeAppliedToast.makeToast(this, "").show();
            this.pagerAdapter.refreshPage(1);
        } else if (requestCode == 3021) {
            // photoUri keeps the picked content URI, which is also attached to the crop intent
            // below.
            this.photoUri = data.getData();
            Log.e("Main", "ori photoUri == " + this.photoUri);
            String path = getPathFromUri(this, this.photoUri);
            if (TextUtils.isEmpty(path)) {
                // No file path available: copy the content into a private temp file
                File tempFile = new File(getFilesDir().getAbsolutePath(), "temp_image");
                try {
                    if (tempFile.exists()) {
                        // Deleting first means each pick replaces the copy from the previous one
                        // under the same name.
                        tempFile.delete();
                    }
                    tempFile.createNewFile();
                    FileHelper.copyStream(getContentResolver().openInputStream(data.getData()), new FileOutputStream(tempFile));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy ends here, so the crop screen is not started and the wallpaper
                    // page is not refreshed.
                    return;
                }
                path = tempFile.getAbsolutePath();
            }
            if (TextUtils.isEmpty(path)) {
                Logger.error("no path");
            } else {
                // The crop screen gets both the file path and the original URI.
                Intent i = new Intent(this, WallpaperCropActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("path", path);
                i.setData(this.photoUri);
                AppUtils.startActivitySafely(this, i);
            }
            // Runs whether or not a crop screen was started.
            this.pagerAdapter.refreshPage(0);
        }
    }

    @SuppressLint("NewApi")
    protected static String getPathFromUri(Context context, Uri uri) {
        // Document URIs are matched by provider authority first; any other content URI is queried
        // for its _data column directly, and a file URI gives its path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            Uri contentUri;
            String docId;
            String[] split;
            if (isExternalStorageUri(uri)) {
                // A document id such as "primary:DCIM/a.jpg" becomes the external storage
                // directory plus "/DCIM/a.jpg"; ids for any other volume fall through and return
                // null.
                split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsUri(uri)) {
                docId = DocumentsContract.getDocumentId(uri);
                // The downloads document id is parsed as a number; a non-numeric id gives null.
                try {
                    // For an id "123" this queries the public downloads URI with 123 appended and
                    // reads its _data column.
                    return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId).longValue()), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaUri(uri)) {
                // An id such as "image:42" gives type "image" and the selection _id=? with "42"
                // against the external images table.
                split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Only image, video and audio ids map to a media table; contentUri stays null for
                // other types.
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                // For this authority the path is taken from the URI's last segment without a
                // query.
                return uri.getLastPathSegment();
            }
            return queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Returns the _data value from the first row, or null when the query returns no cursor, no
     * rows or no such column; the cursor is always closed.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = new String[]{column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent,
                // and the catch below turns that into null.
                String string = cursor.getString(cursor.getColumnIndexOrThrow(column));
                return string;
            }
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each helper compares the URI's authority exactly, so a URI with no authority matches none of
     * them.
     */
    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
}
