/*
 * A four-column picker listing installed apps grouped under letter headers. Tapping an app toggles
 * it in the quick launch list kept by AppListManager. Items are built once at construction. Header
 * items have view type 0 and span a full row, while app items take one column. A check icon's
 * visibility both shows and stores whether an app is selected: a tap on an unchecked app adds it
 * if fewer than five are chosen, otherwise a "full" toast appears. A tap on a checked app removes
 * it and broadcasts the deselection. While attached, the view also hides the check of a package
 * deselected elsewhere, finding it by the icon's tag.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.AppInfo;
import com.jalmelor.lockscreen.AppListManager;
import com.jalmelor.lockscreen.lockscreen.view.ThemeToast;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.utils.EventBundle;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * select applications which added to quick apps.
 */
public class QuickAppSelectView extends RecyclerView implements NotificationObserver {

    private QuickAppSelectAdapter adapter;
    /**
     * Selected package names read at bind time to set each check icon. The constructor and the
     * deselection event reload it.
     */
    private List<String> selectedPackages;

    public QuickAppSelectView(Context context) {
        this(context, null);
    }

    public QuickAppSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        List<QuickAppItem> apps = buildItems(AppListManager.getInstance().getInstalledApps());
        selectedPackages = AppListManager.getInstance().getQuickLaunchPackages();
        adapter = new QuickAppSelectAdapter(getContext(), apps);
        setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        // View type 0 is a letter header and fills all four columns; every other type takes one
        // column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // letter headers take the whole row
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 4;
                    case 1:
                        return 1;
                    default:
                        return 1;
                }
            }
        });
        setLayoutManager(gridLayoutManager);
        // Top and bottom edges fade over 25dp as the list scrolls.
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(DisplayUtils.dpToPx(getContext(), 25));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.addObserver("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.removeObserver(this);
    }

    /**
     * A header goes in whenever an app's first letter differs from the previous app's, so the
     * comparator's order decides the grouping. Example: apps sorted as Alarm, Atlas, Books give A
     * header, Alarm, Atlas, B header, Books.
     */
    private List<QuickAppItem> buildItems(List<AppInfo> apps) {
        List<QuickAppItem> items = new ArrayList<>();
        List<AppListItem> appListItems = new ArrayList<>();
        for (AppInfo appInfo : apps) {
            appListItems.add(new AppListItem(appInfo));
        }
        Collections.sort(appListItems, new InitialComparator());
        // The starting value makes the first app get a header unless its first letter is '/'.
        char initial = '/';
        for (int i = 0; i < appListItems.size(); i++) {
            AppListItem item = appListItems.get(i);
            if (item.getFirstLetter() != initial) {
                LetterHeaderItem headerItem = new LetterHeaderItem();
                headerItem.setLetter(item.getFirstLetter());
                items.add(headerItem);
                items.add(item);
            } else {
                items.add(item);
            }
            initial = item.getFirstLetter();
        }
        return items;
    }

    @Override
    public void onReceive(String s, EventBundle bundle) {
        switch (s) {
            case "EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW":
                // The package name is stored under a key equal to the event name.
                String removedPackage = bundle.getString("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW");
                selectedPackages = AppListManager.getInstance().getQuickLaunchPackages();
                // The tag lookup finds only rows currently attached; rows bound later take their
                // visibility from the reloaded selectedPackages.
                if (findViewWithTag(removedPackage) != null) {
                    findViewWithTag(removedPackage).setVisibility(INVISIBLE);
                }
                break;
        }
    }

    private class QuickAppSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<QuickAppItem> items;

        QuickAppSelectAdapter(Context context, List<QuickAppItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Types come from the items themselves; 0 is treated as a header everywhere in this
            // class.
            return items.get(position).getItemType();
        }

        private class DividerViewHolder extends RecyclerView.ViewHolder {
                TextView indexView;

                DividerViewHolder(View itemView) {
                    super(itemView);
                    indexView = (TextView)itemView.findViewById(R.id.indexer);
                }
        }

        private class AppViewHolder extends RecyclerView.ViewHolder {

                ImageView iconView;
                ImageView selectIcon;
                TextView nameView;

        AppViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView)itemView.findViewById(R.id.item_app_icon);
                        selectIcon = (ImageView)itemView.findViewById(R.id.item_app_select);
                        nameView = (TextView)itemView.findViewById(R.id.item_app_name);
                    }
                }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_quick_app_select_divider, parent, false));
            }
            return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_apps_item_view, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            if (getItemViewType(position) == 0) {
                LetterHeaderItem headerItem = (LetterHeaderItem) items.get(position);
                DividerViewHolder holder = (DividerViewHolder)viewHolder;
                holder.indexView.setText(headerItem.getText().toString());
            } else {
                final AppListItem item = (AppListItem)items.get(position);
                final AppViewHolder holder = (AppViewHolder)viewHolder;
                holder.iconView.setImageDrawable(item.getIcon());
                holder.nameView.setText(item.getName());
                // The package tag lets onReceive find this check icon when the package is
                // deselected elsewhere.
                holder.selectIcon.setTag(item.getPackageName());
                if (!selectedPackages.contains(item.getPackageName())) {
                    holder.selectIcon.setVisibility(INVISIBLE);
                } else {
                    holder.selectIcon.setVisibility(VISIBLE);
                }
                viewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check icon's visibility is the toggle state here, not
                        // selectedPackages.
                        if (holder.selectIcon.getVisibility() == View.INVISIBLE) {
                            // The limit of five matches the five slots of the quick app display.
                            if (AppListManager.getInstance().getQuickLaunchPackages().size() < 5) {
                                AppListManager.getInstance().addQuickLaunchPackage(item.getPackageName());
                                NotificationCenter.sendNotification("EVENT_QUICK_APP_SELECT");
                                ResultReporter.reportResult(118, item.getPackageName(), true);
                                holder.selectIcon.setVisibility(VISIBLE);
                            } else {
                                ThemeToast.makeText(getContext(), getContext().getString(R.string.quick_app_apps_full),
                                        1500).show();
                                ResultReporter.reportResult(531, "", true);
                            }
                        } else {
                            // The deselect event carries the package under a key equal to the
                            // event name, and it goes out before AppListManager drops the package.
                            EventBundle bundle = new EventBundle();
                            bundle.putString("EVENT_QUICK_APP_DESELECT", item.getPackageName());
                            NotificationCenter.sendNotification("EVENT_QUICK_APP_DESELECT", bundle);
                            ResultReporter.reportResult(119, item.getPackageName(), true);
                            AppListManager.getInstance().removeQuickLaunchPackage(item.getPackageName());
                            holder.selectIcon.setVisibility(INVISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes this view from every event, the same as detaching it from the window does.
     */
    public void unregister() {
        NotificationCenter.removeObserver(this);
    }
}
