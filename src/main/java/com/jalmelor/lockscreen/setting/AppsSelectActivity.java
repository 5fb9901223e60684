/*
 * Lets the user choose, one switch per app, which installed apps belong to the notify list kept by
 * AppListManager. The activity and its adapter share one apps list. Each onStart runs
 * LoadAppsTask, which shows the spinner, loads preferences and installed apps on a background
 * thread and sorts them by first letter. It then swaps them into the shared list and refreshes the
 * adapter on the main thread. Flipping a switch updates the AppInfo and adds or removes its
 * package right away. Leaving through back, the toolbar or a menu item finishes with a slide
 * transition.
 */
package com.jalmelor.lockscreen.setting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelor.lockscreen.AppInfo;
import com.jalmelor.lockscreen.AppListManager;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.screen.lock.theme.wallpaper.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppsSelectActivity extends AppCompatActivity {

    /**
     * Shared with appAdapter by reference, so changes appear after notifyDataSetChanged; only
     * onPostExecute writes to it.
     */
    private List<AppInfo> apps = new ArrayList<>();
    private RecyclerView appList;
    private AppsAdapter appAdapter;


    private ProgressBar loadingBar;
    private AppNameComparator nameComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notification_app_selection);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppsSelectActivity.this.finish();
                // Only this toolbar exit reports to ResultReporter; the back key path below
                // finishes without reporting.
                ResultReporter.reportResult(548, "", true);
            }
        });
        appList = (RecyclerView) findViewById(R.id.select_apps_recycler);
        appAdapter = new AppsAdapter(apps);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appList.addItemDecoration(new DividerItemDecoration(DisplayUtils.dpToPx(this, 1)));
        appList.setHasFixedSize(true);
        appList.setAdapter(appAdapter);

        loadingBar = (ProgressBar) findViewById(R.id.loading);
        // Tints the indeterminate spinner grey; SRC_ATOP keeps the drawable's own shape and alpha.
        loadingBar.getIndeterminateDrawable().setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
        // Built here rather than at field init because it reads the activity's resources for the
        // locale.
        nameComparator = new AppNameComparator();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reloads the list from AppListManager.
        new LoadAppsTask().execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and finishes directly, which still gets the slide transition from
        // finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppsSelectActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, not only home, closes the screen.
        AppsSelectActivity.this.finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    class LoadAppsTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Filled off the main thread and private to this task until onPostExecute copies it into
         * the shared list.
         */
        private final List<AppInfo> loadedApps = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Integer... integers) {
            AppListManager.getInstance().loadNotifyFromPref();
            AppListManager.getInstance().loadAllInstalledApps();
            loadedApps.addAll(AppListManager.getInstance().loadInstalledApps());
            // Sorting the task's own list keeps the work off the main thread. Collections.sort is
            // stable, so apps with the same first letter keep the order loadInstalledApps
            // returned.
            Collections.sort(loadedApps, nameComparator);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The shown list changes only here, on the main thread.
            apps.clear();
            apps.addAll(loadedApps);
            onAppsLoaded(s);
        }

        /**
         * Receives the null that doInBackground returns; the argument is not used.
         */
        protected void onAppsLoaded(String s) {
            appAdapter.notifyDataSetChanged();
            loadingBar.setVisibility(View.GONE);
        }

    }

    class AppsAdapter extends RecyclerView.Adapter<AppViewHolder> {

        private List<AppInfo> apps;

        AppsAdapter(List<AppInfo> apps) {
            this.apps = apps;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return apps == null ? 0 : apps.size();
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AppsSelectActivity.this).inflate(R.layout.layout_app_select_item, null);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AppViewHolder holder, int position) {
            final AppInfo appInfo = apps.get(position);
            holder.iconView.setImageDrawable(appInfo.getIcon());
            // The old listener is cleared before setChecked so that a reused holder's old listener
            // doesn't write the new row's state into a different AppInfo.
            holder.enableSwitch.setOnCheckedChangeListener(null);
            holder.enableSwitch.setChecked(appInfo.isSelectedFlag());
            holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    appInfo.setSelected(isChecked);
                    // The flag is read back after setting it, so the notify list follows whatever
                    // state AppInfo holds.
                    if(appInfo.isSelectedFlag()){
                        ResultReporter.reportResult(547,"Selected", true);
                        AppListManager.getInstance().addNotifyPackage(appInfo.getPackageName());
                    }else{
                        ResultReporter.reportResult(547,"Unselected", true);
                        AppListManager.getInstance().removeNotifyPackage(appInfo.getPackageName());
                    }
                }
            });
            holder.nameView.setText(appInfo.getName());
            holder.nameView.setTextColor(0xFF000000);
            // Tapping anywhere on the row toggles the switch, which in turn runs the checked
            // listener above.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = holder.enableSwitch.isChecked();
                    holder.enableSwitch.setChecked(!checked);
                }
            });
        }
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        private SwitchCompat enableSwitch;
        private ImageView iconView;
        private TextView nameView;

        AppViewHolder(View itemView) {
            super(itemView);
            enableSwitch = (SwitchCompat) itemView.findViewById(R.id.app_enable_button);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
        }
    }

    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private final int dividerHeight;
        private Paint dividerPaint;

        /**
         * Paints a light grey strip dividerHeight tall (1dp here) under each visible row.
         */
        DividerItemDecoration(int dividerHeight) {
            dividerPaint = new Paint();
            this.dividerHeight = dividerHeight;
            dividerPaint.setColor(1);
            dividerPaint.setColor(Color.argb(255, 230, 230, 230));
            dividerPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            drawDividers(c, parent);
        }

        private void drawDividers(Canvas c, RecyclerView parent) {
            // Dividers start 72dp past the left padding, so the icon column has no line, and they
            // end at the right padding.
            final int left = parent.getPaddingLeft() + DisplayUtils.dpToPx(AppsSelectActivity.this, 72);
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // For example, a row ending at y=200 with no bottom margin and a 1px height gets a
                // strip from 200 to 201.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerHeight;
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * A raw Comparator so it can go straight into Collections.sort; the Object overload casts both
     * sides to AppInfo and calls the typed compare.
     */
    class AppNameComparator implements Comparator {

        Collator collator;

        @Override
        public int compare(Object o1, Object o2) {
            return compare((AppInfo) o1, (AppInfo) o2);
        }

        AppNameComparator() {
            Locale currentLocale = AppsSelectActivity.this.getResources().getConfiguration().locale;
            // Chinese collation is used only when the locale equals Locale.CHINA exactly; every
            // other locale, including other Chinese variants, uses English rules.
            if (Locale.CHINA.equals(currentLocale)) {
                collator = Collator.getInstance(Locale.CHINA);
            } else {
                collator = Collator.getInstance(Locale.ENGLISH);
            }
        }

        public int compare(AppInfo lhs, AppInfo rhs) {
            // Only the first letters are compared, so any two apps starting with the same letter
            // count as equal however the rest of their names differ.
            char firstLetter = lhs.getFirstLetter();
            char secondLetter = rhs.getFirstLetter();
            return collator.compare(String.valueOf(firstLetter), String.valueOf(secondLetter));
        }
    }
}
