/*
 * Lock-type picker that shows pattern, PIN and none as a two-column grid, plus a full-width header
 * row while the system lock screen is reported active. selectedPageType holds the chosen type: it
 * is loaded from LockScreenSettings when the view is created, resynced in onResume, and marks the
 * matching cell when bound. Tapping a cell records the choice and, if a password is already
 * enabled, sends the user to verify the current type with the target type attached. Otherwise
 * pattern and PIN open their setup activities, while none is saved at once. On message 100 the
 * handler polls usage access and, once it is granted, reopens the settings screen at page 2 unless
 * a password request is pending.
 */
package com.jalmelor.lockscreen.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenChecker;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.UsageAccessChecker;
import com.jalmelor.lockscreen.view.GridSpacingItemDecoration;
import com.tormerio.app.framework.AppContextHolder;
import com.screen.lock.theme.wallpaper.R;

public class PasswordSelectFragment extends Fragment {
    private static int defaultPage = 2;

    private PasswordAdapter adapter;
    /**
     * Set in onViewCreated; updateHeader scrolls it to the top when the header appears.
     */
    private RecyclerView recyclerView;
    private Activity mActivity;
    private View headerView;
    /**
     * The fragment's root view, used as the parent when inflating the header so its layout params
     * resolve.
     */
    private ViewGroup container;
    private Bundle arguments;

    // Polls once a second (up to 60 times) until usage access has been granted
    private Handler welcomeHandler = new Handler() {
        // Counts failed checks in the current poll chain. For example, the 59th failure leaves 59
        // and resends, while the 60th reaches 60 and stops. Success and giving up both reset it,
        // so a later message 100 starts a fresh chain.
        int noPermissionCount = 0;

        @Override
        public void handleMessage(Message msg) {
            if (100 == msg.what) {
                // Drops any other pending message 100 so only one poll chain runs at a time.
                removeMessages(100);

                if (UsageAccessChecker.hasUsageAccess(AppContextHolder.getAppContext())) {
                    com.tormerio.commons.utils.Logger.debug("back to welcome");
                    noPermissionCount = 0;
                    // A pending password request is consumed without navigating; otherwise it
                    // opens SettingMainActivity at page 2. The grant event is recorded in both
                    // cases.
                    if (requestSetPassword) {
                        requestSetPassword = false;
                    } else
                        if (mActivity != null) {
                            Intent intent = new Intent(mActivity, SettingMainActivity.class);
                            intent.putExtra("page_index", 2);
                            // NEW_TASK is needed because the activity is started from the
                            // application context, not from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                            AppUtils.startActivitySafely(AppContextHolder.getAppContext(), intent);
                            mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    EventRecorder.recordEvent("Setting_ScreenLock_Usage_Granted", null, null);
                    ItemFactory.createItemWithKey(254, "");
                } else {
                    com.tormerio.commons.utils.Logger.debug("no permission count == " + noPermissionCount);
                    if (60 > ++noPermissionCount) {
                        sendEmptyMessageDelayed(100, 1000);
                    } else {
                        com.tormerio.commons.utils.Logger.debug("user drop to give usage access permission !! ");
                        noPermissionCount = 0;
                    }
                }

            }
        }
    };

    /**
     * 0 is pattern, 1 is PIN and 2 is none, matching the cell order in bindItem and the values
     * passed to LockScreenSettings.setPasswordType.
     */
    private int selectedPageType = 2;
    /**
     * Set from arguments in onStart, cleared by onHiddenChanged, and consumed either by the poll
     * handler or by the runnable posted in onResume.
     */
    private boolean requestSetPassword = false;
    /**
     * Passed as the "from" extra to the setup activities and appended to the none result; if the
     * arguments lack "from", getString returns null and the result reads "From:null".
     */
    private String fromSource = "";

    /**
     * Tracks whether the adapter currently holds the header; it is reset in onDestroyView because
     * a recreated view builds a new adapter without one.
     */
    private boolean headerAdded = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_password_select_page, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the adapter exists, so the first bind already marks the stored type.
        selectedPageType = LockScreenSettings.getPasswordType();
        container = (ViewGroup) view;

        recyclerView = view.findViewById(R.id.password_page);
        // The header spans both columns and each cell spans one; the lookup reads the adapter
        // field, which is assigned before setAdapter so it is ready when layout first runs.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == PasswordAdapter.ITEM_TYPE_HEADER_VIEW) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 4.0F)));
        adapter = new PasswordAdapter(getContext());
        // Only inflates the header; it enters the list when onResume calls updateHeader.
        addHeader();
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (arguments != null) {
            // Runs on every start, so a pending request is set again each time the fragment
            // restarts with the same arguments.
            requestSetPassword = arguments.getBoolean("req_set_password", false);
            fromSource = arguments.getString("from");
        }
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clears the request on both hide and show.
        requestSetPassword = false;
    }

    public void setPendingArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override public void onResume() {
        super.onResume();
        // The header is updated first so the positions already include it before any
        // notifyDataSetChanged below.
        updateHeader();

        int currentType = LockScreenSettings.getPasswordType();
        // A differing stored type means it changed elsewhere, for example in a setup activity. On
        // the first such change the first-time flag is cleared and intruder selfie is turned on.
        if (currentType != selectedPageType) {
            if (LockScreenSettings.isPasswordFirstTimeSet()) {
                LockScreenSettings.setPasswordFirstTimeSet(false);
                LockScreenSettings.setIntruderSelfieEnabled(true);
            }
            selectedPageType = currentType;
            adapter.notifyDataSetChanged();
            // Runs after onResume returns and clears a pending request only if usage access is
            // already granted.
            welcomeHandler.post(new Runnable() {
                @Override public void run() {
                    if (UsageAccessChecker.hasUsageAccess(AppContextHolder.getAppContext())) {
                        com.tormerio.commons.utils.Logger.error("go to intruder  == " + requestSetPassword);
                        if (requestSetPassword) {
                            requestSetPassword = false;
                        }
                    }
                }
            });
        }
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        headerAdded = false;
    }

    private void addHeader() {
        // Inflated without attaching; the header itself and its button both open the
        // close-system-lock guide and report 520.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_password_header, container, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openCloseSysLockGuide(getContext(), "Password");
                ResultReporter.reportResult(520, "", true);
            }
        });
        Button button = headerView.findViewById(R.id.disable_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openCloseSysLockGuide(getContext(), "Password");
                ResultReporter.reportResult(520, "", true);
            }
        });
    }

    private void updateHeader() {
        if (LockScreenChecker.isLockScreenActive()) {
            // Inserted only once per visible period and scrolled into view; 521 is reported each
            // time it is shown.
            if (!headerAdded) {
                adapter.showHeader(headerView);
                recyclerView.scrollToPosition(0);
                headerAdded = true;
                ResultReporter.reportResult(521, "", true);
            }
        } else {
            if (headerAdded) {
                adapter.hideHeader();
                headerAdded = false;
            }
        }
    }


    /**
     * Three fixed cells plus an optional header at position 0 whose holder wraps the single
     * headerView instance.
     */
    class PasswordAdapter extends RecyclerView.Adapter {
        static final int ITEM_TYPE_HEADER_VIEW = 10000;
        static final int ITEM_TYPE_NORMAL_VIEW = 10001;

        private View headerView;
        private Context context;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PasswordViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        PasswordAdapter(Context context) {
            this.context = context;
        }

        private void showHeader(View view) {
            headerView = view;
            // The field is set before the notify call, so getItemCount already returns 4 when the
            // insert is processed.
            notifyItemInserted(0);
        }

        private void hideHeader() {
            headerView = null;
            // Cleared first so the count drops to 3 before the removal at position 0 is processed.
            notifyItemRemoved(0);
        }

        @Override public int getItemCount() {
            if (headerView != null) {
                // With the header, positions are 0 for the header and 1 to 3 for pattern, PIN and
                // none.
                return 3 + 1;
            } else {
                return 3;
            }
        }

        @Override public int getItemViewType(int position) {
            if (position == 0 && headerView != null) {
                return ITEM_TYPE_HEADER_VIEW;
            } else {
                return ITEM_TYPE_NORMAL_VIEW;
            }
        }

        public PasswordViewHolder createItemHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_TYPE_HEADER_VIEW) {
                // Every header holder wraps the same view, which is why the header occupies only
                // position 0.
                return new PasswordViewHolder(headerView);
            } else {
                return new PasswordViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_password_item, parent, false));
            }
        }
        /**
         * The header is left as inflated; its view holder lookups are never used here.
         */
        public void bindItem(PasswordViewHolder holder, int position) {
            if (getItemViewType(position) == ITEM_TYPE_HEADER_VIEW) {
                return;
            }

            if (headerView != null) {
                // Shifts to the cell index. For example, with the header shown, adapter position 2
                // becomes 1, which is PIN.
                position--;
            }
            switch (position) {
                case 0:
                    // Each case hides the mark first because holders are recycled; the check below
                    // shows it only on the selected cell.
                    holder.selectedMark.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.setting_screenlock_pattern_thumbnail);
                    holder.thumbnail.setBackgroundResource(R.drawable.password_background_pattern);
                    break;
                case 1:
                    holder.selectedMark.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.setting_screenlock_pin_thumbnail);
                    holder.thumbnail.setBackgroundResource(R.drawable.password_background_pin);
                    break;
                case 2:
                    holder.selectedMark.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.setting_screenlock_none_thumbnail);
                    holder.thumbnail.setBackgroundResource(R.drawable.password_background_none);
                    break;
            }

            if (position == selectedPageType) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            }

            // Copied into a final local so the click listener sees this cell's type.
            final int type = position;
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (type == 0) {
                        EventRecorder.recordEvent("Password_Type_Clicked", "FROM", "Pattern");
                        ItemFactory.createItemWithKey(204, "Pattern");
                    } else if (type == 1) {
                        EventRecorder.recordEvent("Password_Type_Clicked", "FROM", "PIN");
                        ItemFactory.createItemWithKey(204, "PIN");
                    } else if (type == 2) {
                        EventRecorder.recordEvent("Password_Type_Clicked", "FROM", "None");
                        ItemFactory.createItemWithKey(204, "None");
                    }

                    // When a password is already enabled, the verify path replaces everything
                    // below.
                    if (launchPasswordSetup(type)) {
                        return;
                    }
                    com.tormerio.commons.utils.Logger.info("onClick  == " + type);
                    switch (type) {
                        case 0:
                            Intent intent = new Intent(AppContextHolder.getAppContext(), SettingGestureActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("from", fromSource);
                            startActivity(intent);
                            if (mActivity != null) {
                                mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                            break;
                        case 1:
                            intent = new Intent(AppContextHolder.getAppContext(), SettingPinActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("from", fromSource);
                            startActivity(intent);
                            if (mActivity != null) {
                                mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                            break;
                        case 2:
                            // None needs no setup screen: it is stored at once and the grid is
                            // rebound so the mark moves to this cell.
                            LockScreenSettings.setPasswordType(2);
                            selectedPageType = 2;
                            notifyDataSetChanged();
                            // For example, with fromSource "Menu" this records "None; From:Menu".
                            String result = "None" + "; From:" + fromSource;
                            EventRecorder.recordEvent("Password_Type", "Result", result);
                            ItemFactory.createItemWithKey(220, result);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Both lookups run for header holders too; bindItem returns early for the header, so those
         * fields are never used.
         */
        class PasswordViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView selectedMark;

            PasswordViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.password_item);
                selectedMark = itemView.findViewById(R.id.password_select);
            }
        }
    }

    // When a password is already set, the current one must be verified before switching type
    private boolean launchPasswordSetup(int type) {
        // Opens the activity for the current type with the target type attached. For example, if
        // PIN is current and pattern is tapped, it opens SettingPinActivity with request_verify
        // and setPasswdType 0. When the current type is none, no intent is built but it still
        // returns true, so the tap does nothing further.
        if (LockScreenSettings.isPasswordEnabled()) {
            Intent passwordIntent = null;
            if (selectedPageType == 0) {
                passwordIntent = new Intent(getContext(), SettingGestureActivity.class);
            } else
                if (1 == selectedPageType) {
                    passwordIntent = new Intent(getContext(), SettingPinActivity.class);
                }
            if (passwordIntent != null) {
                passwordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                passwordIntent.putExtra("request_verify", true);
                passwordIntent.putExtra("from", "Menu");
                passwordIntent.putExtra("setPasswdType", type);
                startActivity(passwordIntent);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
