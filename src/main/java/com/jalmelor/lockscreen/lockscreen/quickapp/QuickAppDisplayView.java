/*
 * Shows the quick launch apps as a single row of five grid slots, talking to the rest of the app
 * only through NotificationCenter events. The adapter always reports five slots. Positions below
 * the app count show app icons, the position equal to the count shows an add button, and later
 * positions are blank. Tapping an app broadcasts its package name for launching, while
 * long-pressing an app or tapping the add button broadcasts a request to open the editor. While
 * attached to a window the view listens for a refresh event, reloads the app list and rebinds
 * every slot.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalmelor.lockscreen.AppInfo;
import com.jalmelor.lockscreen.AppListManager;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.utils.EventBundle;
import com.screen.lock.theme.wallpaper.R;

import java.util.List;

/**
 * Shows the quick launch apps in a grid of five slots.
 */
public class QuickAppDisplayView extends RecyclerView implements NotificationObserver {

    /**
     * Created in the field initializer, which runs right after the superclass constructor, so the
     * constructor body can already hand it the app list.
     */
    private QuickAppDisplayAdapter adapter = new QuickAppDisplayAdapter(getContext());

    public QuickAppDisplayView(Context context) {
        this(context, null);
    }

    public QuickAppDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppDisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A snapshot at construction; later changes reach the grid only through
        // EVENT_REFRESH_DISPLAY_VIEW.
        adapter.setApps(AppListManager.getInstance().getQuickLaunchApps());
        setAdapter(adapter);
        // Five columns with exactly five items make a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows the window lifetime, so refresh events are only handled while the
        // view is on screen.
        NotificationCenter.addObserver("EVENT_REFRESH_DISPLAY_VIEW", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this view from every event it observes.
        NotificationCenter.removeObserver(this);
    }

    private class QuickAppDisplayAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<AppInfo> apps;

        QuickAppDisplayAdapter(Context context) {
            this.context = context;
        }

        public void setApps(List<AppInfo> apps) {
            this.apps = apps;
        }

        class ShortcutViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            ImageView tagView;

            ShortcutViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView)itemView.findViewById(R.id.shortcut_app);
                tagView = (ImageView)itemView.findViewById(R.id.shortcut_tag);
            }
        }

        public ShortcutViewHolder createShortcutViewHolder(ViewGroup parent, int viewType) {
            return new ShortcutViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_shortcut_app, parent, false));
        }

        public void bindShortcut(final ShortcutViewHolder holder, final int position) {
            // Example: with 3 apps, positions 0 to 2 are icons, 3 is the add button and 4 is
            // blank. With 5 apps all slots are icons and no add button appears.
            if (position < apps.size()) {
                // a quick launch app has been set
                Drawable icon = apps.get(position).getIcon();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, the icon is wrapped in a gray ripple for touch feedback;
                    // older versions use ShortcutIconDrawable instead.
                    RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(Color.GRAY), icon, null);
                    holder.iconView.setImageDrawable(rippleDrawable);
                } else {
                    holder.iconView.setImageDrawable(new ShortcutIconDrawable(icon));
                }
                // Holders are recycled, so each branch sets its own click and long-click listeners
                // to replace those of an earlier binding.
                holder.iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than the bound one. Clicks are
                        // ignored when it is -1 (no position) or past the list, as after a refresh
                        // that shrank it.
                        if (holder.getAdapterPosition() < apps.size() && holder.getAdapterPosition() >= 0) {
                            EventBundle bundle = new EventBundle();
                            bundle.putString("QUICK_APP_PACKAGE_NAME", apps.get(holder.getAdapterPosition()).getPackageName());
                            NotificationCenter.sendNotification("EVENT_START_QUICK_APP", bundle);
                        }
                    }
                });
                holder.iconView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The icon pulses from scale 1 to 1.3 and back over 300 ms while the
                        // editor request goes out.
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(holder.iconView,
                                PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.3f, 1),
                                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.3f, 1));
                        animator.setDuration(300);
                        animator.start();
                        openAppEditor();
                        ResultReporter.reportResult(117, "", true);
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
            } else if (position == apps.size()) {
                // this is the edit button
                holder.iconView.setImageResource(R.drawable.main_apps_add);
                // Dims the button to 40% while it is pressed and restores it on release or cancel.
                // It returns false so the click listener still gets the gesture.
                holder.iconView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                holder.iconView.setAlpha(0.4f);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                holder.iconView.setAlpha(1f);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                holder.iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppEditor();
                        ResultReporter.reportResult(116, "", true);
                    }
                });
                // Consumes the long press with no action, so holding the add button neither opens
                // the editor nor triggers a click.
                holder.iconView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            } else {
                //this is an empty place holder
                holder.iconView.setImageDrawable(null);
                // Blank slots get no-op listeners that replace whatever a recycled holder carried.
                holder.iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.iconView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }
        }
        private void openAppEditor() {
            NotificationCenter.sendNotification("EVENT_SHOW_QUICK_APP_EDIT");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createShortcutViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindShortcut((ShortcutViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Fixed at five whatever the number of apps; bindShortcut fills the spare slots with
            // the add button or blanks.
            return 5;
        }
    }

    @Override
    public void onReceive(String s, EventBundle bundle) {
        switch (s) {
            case "EVENT_REFRESH_DISPLAY_VIEW":
                adapter.setApps(AppListManager.getInstance().getQuickLaunchApps());
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
