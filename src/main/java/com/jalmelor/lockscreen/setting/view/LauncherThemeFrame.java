/*
 * Sets up a theme list that does not scroll by itself, plus a header view that offers to open or
 * install a launcher package. onFinishInflate wires the header's click and touch handlers, gives
 * every list item 10.7 dp of bottom spacing and fills a ThemeListAdapter from SyncThemeManager.
 * updateHeader must run after inflation. It inserts the header while the package is missing and
 * removes it once the package is installed, replacing a decoration on item 0 each time.
 * refreshThemes reads the theme infos again and tells the adapter the data changed.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.setting.CoverTouchListener;
import com.jalmelor.lockscreen.theme.LauncherThemeInfo;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeListAdapter;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.PackageUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.screen.lock.theme.wallpaper.R;

import java.util.List;

public class LauncherThemeFrame extends LinearLayout {
    /**
     * Theme infos from SyncThemeManager; onFinishInflate hands them to the adapter and
     * refreshThemes reassigns them.
     */
    private List<LauncherThemeInfo> themes;

    private RecyclerView themeList;
    private ThemeListAdapter themeAdapter;
    private Handler handler;
    /**
     * True while the header is in the adapter; updateHeader flips it on each insert and each
     * removal.
     */
    private boolean headerAdded = false;
    /**
     * The item-0 decoration that is currently attached, kept so setHeaderDecoration can remove it
     * before adding the next one.
     */
    private RecyclerView.ItemDecoration headerDecoration;

    private View headerView;

    public LauncherThemeFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        final Context context = getContext();

        themeList = (RecyclerView) findViewById(R.id.launcher_theme_list);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Takes its layout params from this view but is not attached here; updateHeader later
        // hands it to the adapter as a list item.
        headerView = inflater.inflate(R.layout.layout_launcher_theme_header, this, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataSyncClient.getInstance().browseOrOpenApp("com.honeycomb.launcher");
                // A click on the header body opens the package and also reports result 382; the
                // install button below only opens the package.
                ResultReporter.reportResult(382, "", true);
            }
        });
        View cover = headerView.findViewById(R.id.item_cover);
        // The header and its install button both pass the same cover view and the same two cover
        // colors to their CoverTouchListener.
        headerView.setOnTouchListener(new CoverTouchListener(cover,
                getContext().getResources().getColor(R.color.wallpaper_item_cover),
                getContext().getResources().getColor(R.color.wallpaper_item_cover_dark)));
        Button installButton = (Button) headerView.findViewById(R.id.install_launcher_button);
        installButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DataSyncClient.getInstance().browseOrOpenApp("com.honeycomb.launcher");
            }
        });
        installButton.setOnTouchListener(new CoverTouchListener(cover,
                getContext().getResources().getColor(R.color.wallpaper_item_cover),
                getContext().getResources().getColor(R.color.wallpaper_item_cover_dark)));

        themeList.setHasFixedSize(true);
        // This layout manager reports that it cannot scroll vertically, so the list itself never
        // scrolls.
        NonScrollingLinearLayoutManager layoutManager = new NonScrollingLinearLayoutManager(context);
        themeList.setLayoutManager(layoutManager);
        // Applies to every item, including the header once it is inserted; the item-0 decorations
        // from updateHeader are added on top of this spacing.
        themeList.addItemDecoration(new ItemSpacingDecoration(DisplayUtils.dpToPx(context, 10.7f)));

        themeAdapter = new ThemeListAdapter(context);
        // Themes must be loaded before setThemes; until then the field is null.
        loadThemes();
        themeAdapter.setThemes(themes);
        themeList.setAdapter(themeAdapter);

        handler = new Handler();
    }

    private void loadThemes() {
        themes = SyncThemeManager.getInstance().getLauncherThemeInfos();
    }

    // Shows the install header while the launcher is missing and drops it once installed.
    public void updateHeader() {
        // headerAdded keeps repeated calls from adding the header twice. Each toggle replaces the
        // decoration of item 0, so install and uninstall cycles do not stack spacing.
        if (!headerAdded && !PackageUtils.isPackageInstalled(getContext(), "com.honeycomb.launcher")){
            themeAdapter.setHeaderView(headerView);
            // RecyclerView adds up the offsets from all of its decorations, so on item 0 this
            // cancels the 10.7 dp from ItemSpacingDecoration: 10.7 + (-10.7) leaves no gap under
            // it.
            setHeaderDecoration(new FirstItemNegativeSpacingDecoration(DisplayUtils.dpToPx(getContext(), 10.7f)));
            // Scrolls to the top so the newly inserted first item comes into view.
            themeList.scrollToPosition(0);
            headerAdded = !headerAdded;
        }

        // This check runs after the insert branch, yet a single call never takes both branches:
        // the insert branch needs the package missing, and this one needs it installed.
        if (PackageUtils.isPackageInstalled(getContext(), "com.honeycomb.launcher") && headerAdded) {
            themeAdapter.removeHeaderView();
            headerAdded = !headerAdded;
            // Item 0 now gets 10.7 dp from ItemSpacingDecoration plus 10.7 dp from this
            // decoration, 21.4 dp below it in all.
            setHeaderDecoration(new FirstItemBottomSpacingDecoration(DisplayUtils.dpToPx(getContext(), 10.7f)));
        }
    }

    private void setHeaderDecoration(RecyclerView.ItemDecoration decoration) {
        // Null until the first header change, when no item-0 decoration exists yet.
        if (headerDecoration != null) {
            themeList.removeItemDecoration(headerDecoration);
        }
        headerDecoration = decoration;
        themeList.addItemDecoration(decoration);
    }

    public void refreshThemes() {
        themes = SyncThemeManager.getInstance().getLauncherThemeInfos();
        themeAdapter.notifyDataSetChanged();
    }


    private class FirstItemNegativeSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int bottomSpacing;
        FirstItemNegativeSpacingDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                // A negative bottom offset pulls the next item up by this amount.
                outRect.bottom = -bottomSpacing;
            }
        }
    }

    private class FirstItemBottomSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int bottomSpacing;
        FirstItemBottomSpacingDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                // Adds extra space below item 0, on top of any other decoration's offset.
                outRect.bottom = bottomSpacing;
            }
        }
    }

    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int bottomSpacing;
        public ItemSpacingDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Applied to every position, with no check on the adapter position.
            outRect.bottom = bottomSpacing;
        }
    }

    private class NonScrollingLinearLayoutManager extends LinearLayoutManager {
        NonScrollingLinearLayoutManager(Context context) {
            super(context);
        }
        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }
}
