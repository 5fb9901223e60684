/*
 * Shows locally available themes in a two-column grid and responds to taps on them.
 * onFinishInflate wires a WallpaperAdapter to the grid, loads the themes from SyncThemeManager
 * into the page's own list and hands that list to the adapter. A removal tap drops the theme from
 * the list and from SyncThemeManager. Other taps open the theme's app or a preview screen through
 * the activity passed to setActivity. refresh refills the same list in place and notifies the
 * adapter.
 */
package com.jalmelor.lockscreen.setting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.setting.ViewThemeActivity;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.view.GridSpacingItemDecoration;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class LocalThemePage extends LinearLayout {
    private RecyclerView themeList;
    private WallpaperAdapter adapter;
    /**
     * Given to the adapter through setItems; click positions index into this list. The list is
     * only changed in place and never reassigned.
     */
    private List<ThemeInfo> themes = new ArrayList<>();
    /**
     * Must be set through setActivity before a tap opens a preview, because that path calls
     * startActivityForResult and overridePendingTransition on it.
     */
    private Activity activity;

    public LocalThemePage(Context context) {
        super(context);
    }

    public LocalThemePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        themeList = (RecyclerView) findViewById(R.id.local_theme_list);

        adapter = new WallpaperAdapter(getContext());
        themeList.setAdapter(adapter);
        adapter.setScaleNum2(1.7777778f);

        themeList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        themeList.addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 4f)));

        adapter.setSelectionCallback(new WallpaperGridView.ImageClickListener() {
            @Override
            public void onImageClick(int position, boolean removed) {
                // Read before any removal, so the name is still available for removeLocalTheme and
                // for the report.
                ThemeInfo themeInfo = themes.get(position);
                if (removed) {
                    themes.remove(position);
                    adapter.notifyDataSetChanged();
                    SyncThemeManager.getInstance().removeLocalTheme(themeInfo.getName());
                    ResultReporter.reportResult(374, themeInfo.getName(), true);
                } else {
                    // Type 2 themes are opened in their own app instead of the preview screen.
                    if (themeInfo.getType() == 2) {
                        // The package name comes from getPackageNameOrDefault, so a type 2 theme
                        // always yields some package to open.
                        DataSyncClient.getInstance().browseOrOpenApp(themeInfo.getPackageNameOrDefault());
                    } else {
                        String themeName = themeInfo.getName();
                        Intent intent = new Intent(getContext(), ViewThemeActivity.class);
                        intent.putExtra("name", themeName);
                        intent.putExtra("from", "Local");
                        // Uses ThemeFrame's request code, so the result comes back to this
                        // activity under that code.
                        activity.startActivityForResult(intent, ThemeFrame.requestCode);
                        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
                    }
                    // Reported for both kinds of open, after the app or the preview has been
                    // started.
                    ResultReporter.reportResult(375, themeInfo.getName(), true);
                }
            }

            @Override
            public boolean onImageLongClick(int position) {
                ResultReporter.reportResult(373, "", true);
                return true;
            }
        });

        themes.addAll(SyncThemeManager.getInstance().getAvailableThemes());
        adapter.setItems(themes);
    }

    private void reloadThemes() {
        // Logs the list size before and after refilling.
        com.tormerio.commons.utils.Logger.error("forward count == " + themes.size());
        // Cleared and refilled rather than replaced, so this stays the same list object that
        // onFinishInflate handed to the adapter.
        themes.clear();
        themes.addAll(SyncThemeManager.getInstance().getAvailableThemes());
        com.tormerio.commons.utils.Logger.error("current count == " + themes.size());
    }

    public void refresh() {
        reloadThemes();
        // refresh must run after onFinishInflate, which is where the adapter is created.
        adapter.notifyDataSetChanged();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
