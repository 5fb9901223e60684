/*
 * Shows the current quick-launch apps as a fixed row of five slots in a five-column grid, with
 * empty slots drawn as invisible icons. Tapping a filled slot removes that package through
 * AppListManager, posts EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW with the package name and
 * shifts the remaining apps left. While attached, the view listens for EVENT_QUICK_APP_SELECT,
 * which reloads the whole list from AppListManager, and for EVENT_QUICK_APP_DESELECT, which
 * removes one package by name. Both unregister and detaching drop the observer.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalmelor.lockscreen.AppInfo;
import com.jalmelor.lockscreen.AppListManager;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.screen.lock.theme.wallpaper.R;

import java.util.List;

public class QuickAppSelectedView extends RecyclerView implements com.tormerio.commons.notificationcenter.NotificationObserver {

    private class ShortcutAdapter extends Adapter {
        /**
         * The list passed to setItems; removals change it in place, so it must support remove, and
         * only its first five entries are ever shown.
         */
        private List<AppInfo> items;
        private Context context;

        class ShortcutViewHolder extends ViewHolder {
            ImageView appIcon;
            ImageView tagIcon;

            private ShortcutViewHolder(View itemView) {
                super(itemView);
                appIcon = (ImageView) itemView.findViewById(R.id.shortcut_app);
                tagIcon = (ImageView) itemView.findViewById(R.id.shortcut_tag);
            }
        }

        ShortcutAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<AppInfo> items) {
            this.items = items;
        }

        /**
         * Removes the first entry whose package matches; an unknown name leaves the list and the
         * display untouched. For example, with [a, b, c] and name b, position is 1, the list
         * becomes [a, c] and slot 2 shows empty.
         */
        private void removeApp(String packageName) {
            int position = -1;
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i).getPackageName().equals(packageName)) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                items.remove(position);
                notifyItemRemoved(position);
                // The count stays five: the emptied slot comes back at the end.
                notifyItemInserted(getItemCount() - 1);
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at five slots however many apps are chosen, matching the five-column grid.
            return 5;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem((ShortcutViewHolder) holder, position);
        }

        public ShortcutViewHolder createItemView(ViewGroup parent, int viewType) {
            return new ShortcutViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.layout_shortcut_app, parent, false));
        }

        public void bindItem(final ShortcutViewHolder holder, int position) {
            // Positions past the list's end keep their slot but hide both icons, so the row keeps
            // its five-slot shape.
            if (position < items.size()) {
                holder.appIcon.setVisibility(VISIBLE);
                Drawable d = items.get(position).getIcon();
                if (d != null) {
                    // Clears any color filter on the drawable so the icon shows untinted in this
                    // row.
                    d.clearColorFilter();
                    holder.appIcon.setImageDrawable(d);
                }
                holder.tagIcon.setVisibility(VISIBLE);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's current adapter position rather than the bound one,
                        // because earlier removals shift items. The range check ignores taps on
                        // empty slots and on holders with no position (-1).
                        if(holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < items.size()){
                            AppInfo appInfo = items.get(holder.getAdapterPosition());
                            // The manager is updated first; the notification then carries the
                            // package name under a key equal to the event name, so observers can
                            // react.
                            AppListManager.getInstance().removeQuickLaunchPackage(appInfo.getPackageName());
                            com.tormerio.commons.utils.EventBundle e = new com.tormerio.commons.utils.EventBundle();
                            e.putString("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW", appInfo.getPackageName());
                            com.tormerio.commons.notificationcenter.NotificationCenter.postNotification("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW", e);

                            ResultReporter.reportResult(119, appInfo.getPackageName(), true);
                            // getAdapterPosition is read again after the remove, but no notify has
                            // run yet, so it still reports the same slot for both calls.
                            items.remove(holder.getAdapterPosition());
                            notifyItemRemoved(holder.getAdapterPosition());
                            notifyItemInserted(getItemCount() - 1);
                        }
                    }
                });
            } else {
                holder.appIcon.setVisibility(INVISIBLE);
                holder.tagIcon.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * A field initializer runs after super(...) in the constructor, so getContext() is already set
     * here.
     */
    private ShortcutAdapter adapter = new ShortcutAdapter(getContext());

    public QuickAppSelectedView(Context context) {
        this(context, null);
    }

    public QuickAppSelectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public QuickAppSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Items are set before setAdapter, so the first bind already has a non-null list.
        adapter.setItems(AppListManager.getInstance().getQuickLaunchApps());
        setAdapter(adapter);
        setLayoutManager(new GridLayoutManager(getContext(), 5));
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observers are added on attach and removed on detach, so the view gets events only while
        // it is in a window.
        com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("EVENT_QUICK_APP_SELECT", this);
        com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("EVENT_QUICK_APP_DESELECT", this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        com.tormerio.commons.notificationcenter.NotificationCenter.removeObserver(this);
    }

    @Override
    public void onReceive(String s, com.tormerio.commons.utils.EventBundle eventData) {
       switch (s) {
           case "EVENT_QUICK_APP_SELECT":
               com.tormerio.commons.utils.Logger.debug("quick app select added " + AppListManager.getInstance().getQuickLaunchApps());
               // A selection replaces the whole list with a fresh fetch and rebinds every slot
               // instead of inserting one item.
               adapter.setItems(AppListManager.getInstance().getQuickLaunchApps());
               adapter.notifyDataSetChanged();
               break;

           case "EVENT_QUICK_APP_DESELECT":
               com.tormerio.commons.utils.Logger.debug("quick app select removed " + eventData.getString("EVENT_QUICK_APP_DESELECT"));
               // The package name is read under a key equal to the event name.
               adapter.removeApp(eventData.getString("EVENT_QUICK_APP_DESELECT"));
               break;
       }
    }

    /**
     * Lets the edit view stop event delivery before this view is detached; onDetachedFromWindow
     * removes the observer again.
     */
    public void unregister() {
        com.tormerio.commons.notificationcenter.NotificationCenter.removeObserver(this);
    }
}
