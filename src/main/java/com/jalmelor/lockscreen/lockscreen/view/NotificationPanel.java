/*
 * Drives the lock screen's card list: a swipe-to-dismiss list view over an adapter of BaseGuide
 * cards such as notifications, ads, guides, a charging card and weather alerts. A refresh reads
 * the cards from NotificationListManager through a Handler. A what-100 message runs the refresh,
 * and a what-101 marker pushes later requests back by 2000 ms. The refresh merges cards in
 * descending id order, then asks NotificationController to show, hide or fade the cards other than
 * a visible charging card. Clear-all and swipes both go through NotificationDismissCallback, which
 * switches behaviour on the clearingAll flag that clearAll sets. registerEvents must be called for
 * event-driven refreshes to start.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.lockscreen.NotificationController;
import com.jalmelor.lockscreen.lockscreen.NotificationListManager;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingItemLayout;
import com.jalmelor.lockscreen.lockscreen.guide.AdGuide;
import com.jalmelor.lockscreen.lockscreen.guide.BaseGuide;
import com.jalmelor.lockscreen.lockscreen.guide.GuideType;
import com.jalmelor.lockscreen.lockscreen.guide.NotificationGuide;
import com.jalmelor.lockscreen.lockscreen.guide.RemindThemeGuide;
import com.jalmelor.lockscreen.lockscreen.guide.WeatherGuide;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.BitmapUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.utils.EventBundle;
import com.tormerio.commons.utils.Logger;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeItemLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Owns the card adapter, the single charging view and the clear-all state. The panel observes
 * notification-center events between registerEvents and unregisterEvents.
 */
public class NotificationPanel  implements NotificationObserver {

    private Context context;

    public View clearAllView;
    public DynamicListView listView;
    public NotificationAdapter adapter;

    /**
     * Built lazily by getView and reused for every charging row. It is set back to null, with its
     * charging listener released, whenever the charging card leaves the adapter. While it is null,
     * a charging card counts as fixed in isChargingItemVisible.
     */
    ChargingItemLayout chargingView;
    private MusicControlFrame musicFrame;
    private ItemTimeComparator comparator;
    private DisplayImageOptions imageOptions;

    /**
     * Receives cards opened by a swipe, along with taps on a theme guide's button. It must be set
     * through setClearListener before either can happen, because it is used without a null check.
     */
    private MainFrame.RecentAppListener clearListener;
    /**
     * Wraps the adapter so that dismiss(position, true) can animate a row out. When that finishes,
     * it reports to the callback built in the constructor.
     */
    private com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter swipeDismissAdapter;

    /**
     * True from clearAll until removeUnfixedItems. While it is set, dismiss callbacks only count
     * rows down instead of removing them.
     */
    private boolean clearingAll = false;
    /**
     * The number of cards still to be dismissed in a clear-all. The clear finishes once this drops
     * to the count of visible charging cards.
     */
    private int clearCount = 0;

    /**
     * Used only by clearAll to stagger dismiss runnables 100 ms apart and to post its what-101
     * message. Nothing handles that message here.
     */
    private Handler handler = new Handler();

    /**
     * Needs the main frame's layout to be inflated already, since every view is looked up by id
     * here. The same NotificationDismissCallback instance serves both the swipe gesture and the
     * programmatic dismisses of clear-all.
     */
    public NotificationPanel(MainFrame mainFrame) {
        context = mainFrame.getContext();
        comparator = new ItemTimeComparator();

        clearAllView = mainFrame.findViewById(R.id.notification_clear_all);
        // In Android, setting even a null click listener marks the view clickable, so taps on the
        // bar are consumed without any action.
        clearAllView.setOnClickListener(null);

        listView = (DynamicListView) mainFrame.findViewById(R.id.notification_listview);
        mainFrame.findViewById(R.id.image_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResultReporter.reportResult(243, "", true);
                clearAll();
            }
        });
        // The adapter's constructor registers it with NotificationListManager, so a visibility
        // change there schedules a refresh from this point on.
        adapter = new NotificationAdapter(context);
        musicFrame = (MusicControlFrame) mainFrame.findViewById(R.id.music_control_frame);
        NotificationDismissCallback notificationDismissCallback = new NotificationDismissCallback(adapter);
        swipeDismissAdapter = new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter(adapter, notificationDismissCallback);
        // Clears any dismiss state in the wrapper before it is attached to the list.
        swipeDismissAdapter.resetDismissing();
        listView.setAdapter(swipeDismissAdapter);
        listView.enableSwipeToDismiss(notificationDismissCallback);
        listView.setMinimumAlpha(1);
        listView.setDismissableManager(new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager() {
            // Positions past the last card are never blocked. A charging card is blocked only once
            // its view exists and reports that charging is not shown.
            @Override
            public boolean isSwipeBlocked(int pos) {
                if (pos >= getItemCount()) {
                    return false;
                }
                return (NotificationPanel.this.chargingView != null) && (!NotificationPanel.this.chargingView.isChargingShown()) && (NotificationPanel.this.adapter.getItem(pos).getType() == GuideType.TYPE_CHARGING_VIEW);
            }

            // A visible charging card, meaning one with no view yet or with charging shown, cannot
            // be swiped away. Every other row can be.
            @Override
            public boolean isDismissable(long itemId, int pos) {
                return pos >= getItemCount() || !adapter.isChargingItemVisible(pos);
            }

            // Opening a card, which produces the negative positions in the dismiss callback,
            // follows the card's own isEnabled. Past-end positions are allowed.
            @Override
            public boolean isOpenable(long itemID, int pos) {
                return pos >= getItemCount() || adapter.getItem(pos).isEnabled();
            }
        });

        // These shared options are passed to the image loader for both images of a theme guide.
        imageOptions = AppUtils.getDisplayImageOptions();
    }

    /**
     * A refresh request only queues a refresh through the adapter's handler, so several requests
     * in a short time collapse into one.
     */
    @Override
    public void onReceive(String eventID, final EventBundle notification) {
        switch (eventID) {
            case "NOTIFICATION_REFRESH_REQUEST":
                adapter.requestRefresh();
                break;
            case "EVENT_CLEAN_APP_DISMISS":

                break;
        }

    }

    /**
     * A shown music frame counts as one item beside the cards, so it packs into its row while
     * cards show and unpacks when it is left alone.
     */
    private void updateMusicFrameCount(int cardCount) {
        if (musicFrame.getVisibility() == View.VISIBLE) {
            musicFrame.setNotificationCount(cardCount + 1);
        }
    }

    /**
     * Observers are keyed by event id. The refresh that follows is queued on the adapter's
     * handler, so it does not run inside this call.
     */
    public void registerEvents() {
        NotificationCenter.addObserver("NOTIFICATION_REFRESH_REQUEST", this);
        NotificationCenter.addObserver("EVENT_CLEAN_APP_DISMISS", this);
        // A refresh asked for before the panel registered (the window's first show) was lost.
        adapter.requestRefresh();
    }

    /**
     * Only the notification-center observer is removed. The adapter's visibility listener on
     * NotificationListManager stays in place, so visibility changes still schedule refreshes after
     * this call.
     */
    public void unregisterEvents() {
        NotificationCenter.removeObserver(this);
    }

    /**
     * Releases the charging view first, so that getView would build a fresh one if a charging card
     * came back. Then it drops only the first row whose view type is the charging type, whatever
     * its shown state.
     */
    public void removeChargingItem() {
        if (chargingView != null) {
            chargingView.removeChargingListener();
            chargingView = null;
        }
        for (int index = 0; index < getItemCount(); index++) {
            if (adapter.getItemViewType(index) == GuideType.TYPE_CHARGING_VIEW.ordinal()) {
                adapter.remove(index);
                adapter.notifyDataSetChanged();
                break;
            }
        }

        // An empty list after the removal hides the whole notification area.
        if (getItemCount() == 0) {
            NotificationController.getInstance().hideNotifications();
        }
    }

    /**
     * Returns null when the adapter is missing or position is at or past the count. Negative
     * positions are passed straight to the adapter.
     */
    public BaseGuide getItem(int position) {
        if (adapter != null && adapter.getCount() > position) {
            return adapter.getItem(position);
        } else {
            return null;
        }
    }

    public void setClearListener(MainFrame.RecentAppListener listener) {
        this.clearListener = listener;
    }

    /**
     * Rows outside the visible range are removed at once without animation. Visible rows are
     * animated out one per 100 ms, and the visible charging card stays. For example, with 6
     * non-charging cards and rows 2 to 4 on screen, cards 5, 1 and 0 go at once and clearCount
     * becomes 3. Runnables then dismiss positions 0, 1 and 2 at 0, 100 and 200 ms. The third
     * callback brings clearCount to 0 and removes the rest.
     */
    public void clearAll() {
        clearingAll = true;
        handler.sendEmptyMessageDelayed(101, 2000);
        int currentFirstVisiblePosition = listView.getFirstVisiblePosition();
        int currentLastVisiblePosition = listView.getLastVisiblePosition();
        Logger.error("notification clearAll clear " + currentFirstVisiblePosition + " to " + currentLastVisiblePosition + " all is " + listView.getCount());
        // Walks from the end so that each removal leaves the indices still to be visited
        // unchanged.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if ((i < currentFirstVisiblePosition || i > currentLastVisiblePosition) && !adapter.isChargingItemVisible(i)) {
                Logger.info("notification remove item = " + i);
                if (adapter.getItem(i).getType() == GuideType.TYPE_CHARGING_VIEW && chargingView != null) {
                    chargingView.removeChargingListener();
                    chargingView = null;
                    NotificationListManager.getInstance().setChargingShown(false);
                }
                adapter.remove(i).onDismiss();
            }
        }
        // If nothing but visible charging cards is left after the instant pass, no animation is
        // needed and the clear finishes here.
        clearCount = adapter.getCount();
        if (clearCount <= adapter.getChargingCount()) {
            finishClearAll();
        }
        // One runnable is posted per remaining row. Each dismiss callback in clearing mode only
        // counts down, so rows keep their positions until removeUnfixedItems runs.
        for (int k = 0; k < adapter.getCount(); k++) {
            final int position = k;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs up to 100 ms per index after clearAll, so the adapter may have shrunk
                    // by then; positions at or past the count are skipped and counted as done.
                    if (position < adapter.getCount()) {
                        if (!adapter.isChargingItemVisible(position)) {
                            swipeDismissAdapter.dismiss(position, true);
                        }
                    } else if (clearingAll) {
                        clearCount--;
                        if (clearCount <= adapter.getChargingCount()) {
                            finishClearAll();
                        }
                    }
                }
            }, k * 100);
        }
    }

    /**
     * Ends a clear-all. Leftover unfixed rows are removed before the controller is told how many
     * remain.
     */
    private void finishClearAll() {
        removeUnfixedItems();
        updateAfterClear();
    }

    /**
     * Clearing the flag first sends later dismiss callbacks and late runnables down their normal
     * path, which stops further counting. Every row except a visible charging card is removed,
     * last index first, and each one gets onDismiss.
     */
    private void removeUnfixedItems() {
        clearingAll = false;
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (!adapter.isChargingItemVisible(i)) {
                if (adapter.getItem(i).getType() == GuideType.TYPE_CHARGING_VIEW && chargingView != null) {
                    chargingView.removeChargingListener();
                    chargingView = null;
                    NotificationListManager.getInstance().setChargingShown(false);
                    ResultReporter.reportResult(541, "Delete", true);
                }
                adapter.remove(i).onDismiss();
            }
        }
    }

    /**
     * Runs after every dismiss callback during a clear as well as at its end. Each run empties the
     * list manager's notifications, then hides the area or fades out the unfixed part, depending
     * on what is left.
     */
    private void updateAfterClear() {
        NotificationListManager.getInstance().clearNotifications();
        if (adapter.getCount() == 0) {
            NotificationController.getInstance().hideNotifications();
        } else if (adapter.getNonChargingCount() == 0) {
            NotificationController.getInstance().fadeOutUnfixedItem();
        }
    }

    public int getItemCount() {
        return adapter.getCount();
    }

    /**
     * getChildAt takes an index among the rows attached to the list. Any index past those rows
     * yields null and is skipped. Each swipe row found is slid back to its front view.
     */
    public void closeSwipeItems() {
        if (listView != null) {
            for (int position = 0; position < getItemCount(); position++) {
                if (listView.getChildAt(position) != null) {
                    if (listView.getChildAt(position) instanceof SwipeItemLayout) {
                        ((SwipeItemLayout) listView.getChildAt(position)).resetFrontView();
                    }
                }
            }
        }
    }

    /**
     * Counts every card that is not a visible charging card, so guides and ads are included. It
     * returns 0 until the constructor has set the views and adapter.
     */
    public int getNotificationCount() {
        if (clearAllView == null || adapter == null) {
            return 0;
        } else {
            return adapter.getNonChargingCount();
        }
    }

    /**
     * Handles the end of both swipe gestures and programmatic dismisses. A negative position means
     * a card was opened, and a non-negative one means it was dismissed.
     */
    private class NotificationDismissCallback implements com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback {

        /**
         * The same NotificationAdapter as the panel's adapter field, seen through its base type.
         */
        private final com.nhaarman.listviewanimations.ArrayAdapter<BaseGuide> adapter;

        NotificationDismissCallback(com.nhaarman.listviewanimations.ArrayAdapter<BaseGuide> adapter1) {
            adapter = adapter1;
        }

        /**
         * Both counts are taken before any removal. The closing checks then fire only when this
         * call moves the list from having cards to having none.
         */
        @Override
        public void onDismiss(ViewGroup listView, int[] sourcePositions) {
            final int adapterCount = adapter.getCount();
            int adapterNormalCount = NotificationPanel.this.adapter.getNonChargingCount();
            if (clearingAll) {
                // During a clear-all, dismissed rows stay in the adapter. They are only counted
                // off here and removed together by removeUnfixedItems.
                clearCount -= sourcePositions.length;
                // The rows at these child indices are made transparent so they stay hidden until
                // they are removed. getView resets alpha to 1 when a view is reused.
                for (int position : sourcePositions) {
                    if (listView.getChildAt(position) != null) {
                        listView.getChildAt(position).setAlpha(0);
                    }
                }
                Logger.debug("notification dismiss position = " + sourcePositions[0] + " and fixed item is " + NotificationPanel.this.adapter.getChargingCount() + " and size is " + NotificationPanel.this.adapter.getCount() + " and clearSize is " + clearCount);
                // For example, with one visible charging card, removal happens once clearCount
                // reaches 1.
                if (clearCount <= NotificationPanel.this.adapter.getChargingCount()) {
                    removeUnfixedItems();
                }
                updateAfterClear();
            } else {
                Logger.error("guide dismiss == " + sourcePositions[0]);
                // Outside a clear-all, each position removes its card right away. Positions are
                // used in the order given, against the adapter as each earlier removal left it.
                for (int position : sourcePositions) {
                    if (position < 0) {
                        // -65536 stands for position 0, other negative values for the negated position
                        int realPos = position == -65536 ? 0 : -position;
                        if (realPos < adapter.getCount()) {
                            // An enabled card goes to clearListener after removal. Any other card
                            // is removed and told to open itself.
                            if (adapter.getItem(realPos).isEnabled()) {
                                NotificationPanel.this.clearListener.onRecentAppSelected(adapter.remove(realPos));
                            } else {
                                adapter.remove(realPos).onOpen();
                            }
                        } else {
                            // Once one opened position is out of range, the rest of the batch is
                            // skipped.
                            break;
                        }
                    } else if (position < adapter.getCount()) {
                        // Removing the charging card releases its view, so a later charging card
                        // gets a fresh one, and marks charging as not shown in the list manager.
                        if (adapter.getItem(position).getType() == GuideType.TYPE_CHARGING_VIEW && chargingView != null) {
                            chargingView.removeChargingListener();
                            chargingView = null;
                            NotificationListManager.getInstance().setChargingShown(false);
                        }
                        adapter.remove(position).onDismiss();
                    }
                }

                // Hides everything only when cards existed before this call and none remain. It
                // fades out the unfixed part only when non-charging cards went from some to none.
                if (adapter.getCount() == 0 && adapterCount > 0) {
                    NotificationController.getInstance().hideNotifications();
                } else if (NotificationPanel.this.adapter.getNonChargingCount() == 0 && adapterNormalCount > 0) {
                    NotificationController.getInstance().fadeOutUnfixedItem();
                }
            }
        }
    }

    /**
     * Holds the cards in display order and builds a row per card type. Notification rows are
     * recycled through ViewHolder, while guide rows are inflated fresh on every call.
     */
    private class NotificationAdapter extends com.nhaarman.listviewanimations.ArrayAdapter<BaseGuide> {

        private final Context context;
        /**
         * Used for the icons and labels of the packages that posted the notifications.
         */
        private PackageManager packageManager;

        NotificationAdapter(Context context) {
            this.context = context;
            // Field initializers run before this constructor body, so dataChangeListener and
            // refreshHandler already exist at this point.
            NotificationListManager.getInstance().addVisibilityListener(dataChangeListener);
            packageManager = context.getPackageManager();
        }

        private NotificationListManager.VisibilityListener dataChangeListener = new NotificationListManager.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                NotificationAdapter.this.requestRefresh();
            }
        };

        /**
         * A pending what-101 marker means a refresh ran less than 2000 ms ago. The new request is
         * then delayed by 2000 ms instead of running right away. For example, after a refresh at
         * t=0, requests at t=500 and t=900 are queued for t=2500 and t=2900. The first of these
         * runs and removes the second.
         */
        protected void requestRefresh() {
            Message message = Message.obtain();
            message.what = 100;
            Logger.debug("notification changed and to refresh and set list view");
            if (refreshHandler.hasMessages(101)) {
                refreshHandler.sendMessageDelayed(message, 2000);
            } else {
                refreshHandler.sendMessage(message);
            }
        }

        /**
         * Must run on the handler's thread, since it changes the adapter and the list. An empty
         * source, or notifications turned off in settings, hides the area and leaves the adapter's
         * cards as they were.
         */
        protected void refreshItems() {
            List<BaseGuide> newCards = NotificationListManager.getInstance().getCards();
            if (newCards.size() == 0 || !LockScreenSettings.isNotificationEnabled()) {
                NotificationController.getInstance().hideNotifications();
                updateMusicFrameCount(0);
                return;
            }
            List<BaseGuide> adapterCards = getItems();
            int adapterNormalCount = getNonChargingCount();
            // A full rebuild happens when the adapter is empty or holds more cards than the
            // source. Only growth or same-size changes take the incremental path.
            if (getCount() == 0 || getCount() > newCards.size()) {
                clear();
                Collections.sort(newCards, comparator);
                addAll(newCards);
            } else {
                // Cards present in the source but not yet in the adapter. The second list holds
                // adapter cards that the source lacks, and each of those is passed to
                // remove(orderInfo). Both rely on the equals and hashCode of BaseGuide.
                List<BaseGuide> startAddingInfos = getMissingItems(adapterCards, newCards);
                // getMissingItems returns the cards in its second argument that its first lacks.
                // Here that is the adapter cards the source no longer has.
                List<BaseGuide> staleInfos = getMissingItems(newCards, adapterCards);
                for (BaseGuide orderInfo : staleInfos) {
                    remove(orderInfo);
                }
                // The sorted order is descending id, and the loop below starts at the smallest.
                // For example, with adapter ids 9, 5 and 2 and new ids 7 and 3, card 3 goes before
                // 2 at index 2, then card 7 before 5 at index 1. The result is 9, 7, 5, 3, 2.
                Collections.sort(startAddingInfos, comparator);
                if (startAddingInfos.size() > 0) {
                    for (int i = startAddingInfos.size() - 1; i >= 0; i--) {
                        BaseGuide startAddingInfo = startAddingInfos.get(i);
                        if (adapterCards.size() != 0) {
                            for (int j = 0; j < adapterCards.size(); j++) {
                                // Each new card goes before the first adapter card with a smaller
                                // id. If no adapter card has a smaller id, it goes after the last
                                // one.
                                if (startAddingInfos.get(i).getId() > adapterCards.get(j).getId()) {
                                    if (startAddingInfo.getType() != GuideType.TYPE_CHARGING_VIEW) {
                                        // Non-charging cards are inserted through the list view's
                                        // insert. Charging cards, and cards appended at the end,
                                        // go straight into the adapter with add.
                                        listView.insert(j, startAddingInfo);
                                    } else {
                                        Logger.info("doPack info == " + startAddingInfo);
                                        add(j, startAddingInfo);
                                    }
                                    break;
                                } else if (j == adapterCards.size() - 1) {
                                    Logger.info("doPack info == " + startAddingInfo);
                                    add(j + 1, startAddingInfo);
                                    break;
                                }
                            }
                        } else {
                            if (startAddingInfo.getType() != GuideType.TYPE_CHARGING_VIEW) {
                                listView.insert(0, startAddingInfo);
                            } else {
                                Logger.info("doPack info == " + startAddingInfo);
                                add(0, startAddingInfo);
                            }
                        }
                    }
                }
            }
            // getCount still includes a visible charging card, so a list holding only that card is
            // also shown.
            if (getCount() > 0) {
                NotificationController.getInstance().showNotifications(false);
            }
            updateMusicFrameCount(getCount());
            // Fades the unfixed part in when non-charging cards now exist, if there were none
            // before or the clear bar is gone. The clear bar's visibility acts as a second sign of
            // the current state.
            if ((adapterNormalCount == 0 || clearAllView.getVisibility() == View.GONE) && getNonChargingCount() > 0) {
                NotificationController.getInstance().fadeInUnfixedItem();
            }
            // The reverse check fades the unfixed part out when no non-charging cards remain, if
            // some existed before or the bar is still visible.
            if ((adapterNormalCount > 0 || clearAllView.getVisibility() == View.VISIBLE) && getNonChargingCount() == 0) {
                NotificationController.getInstance().fadeOutUnfixedItem();
            }
        }

        /**
         * Bound to the looper of the thread that builds the adapter. Only what 100 is handled. The
         * what-101 message is never handled and only marks the 2000 ms window for requestRefresh.
         */
        private Handler refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        // Drops any other queued refresh, because the refresh below reads the
                        // current cards anyway.
                        removeMessages(100);
                        refreshHandler.sendEmptyMessageDelayed(101, 2000);
                        refreshItems();
                        break;

                }
            }
        };

        /**
         * The list view needs every value from getItemViewType to stay below this count. Each
         * GuideType ordinal must therefore be less than typeCount.
         */
        @Override
        public int getViewTypeCount() {
            return GuideType.typeCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Past-end positions report type 0 rather than reading a missing item.
            if (position >= getCount()) {
                return 0;
            }
            BaseGuide item = getItem(position);
            return item.getType().ordinal();
        }

        /**
         * True only for a charging-type card whose view has not been built yet or reports charging
         * shown. Such cards are fixed: clear-all keeps them and swipes cannot remove them.
         */
        public boolean isChargingItemVisible(int position) {
            if (position >= getCount()) {
                return false;
            }
            BaseGuide item = getItem(position);
            if (item.getType() == GuideType.TYPE_CHARGING_VIEW) {
                return (chargingView == null || chargingView.isChargingShown());
            }
            return false;
        }

        /**
         * Recounts by walking every position, so each call costs one pass over the cards.
         */
        public int getChargingCount() {
            int count = 0;
            for (int index = 0; index < getCount(); index++) {
                if (isChargingItemVisible(index)) {
                    count++;
                }
            }
            return count;
        }

        public int getNonChargingCount() {
            return getCount() - getChargingCount();
        }

        private boolean hasAdItem() {
            for (int i = 0; i < getCount(); i++) {
                if (getItemViewType(i) == GuideType.TYPE_AD_VIEW.ordinal()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Ids come from the item itself, so they stay with the item when rows are inserted or
         * removed. Out-of-range positions fall back to the position.
         */
        @Override
        public long getItemId(int position) {
            if (position < 0 || position >= getCount()) {
                return position;
            }
            return getItem(position).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Out-of-range positions return the recycled view unchanged. A null from that case or from
         * any type is replaced by the empty view at the end.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= getCount() || position < 0) {
                return convertView;
            }
            // A view that clear-all made transparent could come back through recycling, so its
            // alpha is restored before reuse.
            if (convertView != null) {
                convertView.setAlpha(1);
            }
            final BaseGuide item = getItem(position);
            GuideType type = item.getType();
            View guideView;
            switch (type) {
                case TYPE_CHARGING_VIEW:
                    // The single charging view serves every charging row, and the recycled view is
                    // ignored for it.
                    if (chargingView == null) {
                        chargingView = new ChargingItemLayout(NotificationPanel.this.context);
                    }
                    guideView = chargingView;
                    // The count handed to the charging view is the number of cards, less one when
                    // there are exactly two and one of them is an ad. For example, a charging card
                    // plus an ad gives 1.
                    int notificationCount = getCount();
                    if (notificationCount == 2 && hasAdItem()) {
                        notificationCount--;
                    }
                    chargingView.setNotificationCount(notificationCount);
                    break;
                case TYPE_NOTIFICATION:
                    guideView = getNotificationView(convertView, parent, (NotificationGuide) item);
                    break;
                case TYPE_AD_VIEW:
                    guideView = getAdView(convertView, (AdGuide) item);
                    break;
                case TYPE_CHARGE_GUIDE_VIEW:
                    guideView = getChargeGuideView(parent, item);
                    break;
                case TYPE_CLOSE_SYS_LOCK_GUIDE:
                    guideView = getSystemLockerGuideView(parent, item);
                    break;
                case TYPE_DAILY_WALLPAPER_GUIDE:
                    guideView = getDailyWallpaperGuideView(parent, item);
                    break;
                case TYPE_REMIND_THEME_GUIDE:
                case TYPE_NEW_THEME_GUIDE:
                    guideView = getThemeGuideView(parent, (RemindThemeGuide) item);
                    break;
                case TYPE_EXTREME_WEATHER:
                    guideView = getExtremeWeatherView(parent, (WeatherGuide) item);
                    break;
                case TYPE_LIGHT_SCROLLER:
                    guideView = getLightScrollerGuideView(parent, item);
                    break;

                default:
                    guideView = null;
            }
            // ListView takes no null row, so a card with nothing to show gets an empty view.
            return guideView != null ? guideView : new View(context);
        }

        /**
         * Reuses the recycled view only when it carries a tag, and that tag is taken to be a
         * ViewHolder. reset clears the icons and texts so nothing from the card shown before
         * remains. The time is always set again below.
         */
        private View getNotificationView(View convertView, ViewGroup parent, final NotificationGuide item) {
            View view = null;
            ViewHolder viewHolder = null;
            if (convertView != null && convertView.getTag() != null) {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
                viewHolder.reset();
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.time = (DateTimeView) view.findViewById(R.id.time);
                viewHolder.text = (TextView) view.findViewById(R.id.text);
                viewHolder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
                view.setTag(viewHolder);
                if (view instanceof SwipeItemLayout) {
                    ((SwipeItemLayout) view).setFrontViewId(R.id.content_front);
                    ((SwipeItemLayout) view).resetFrontView();
                }
            }
            if (view instanceof SwipeItemLayout) {
                ((SwipeItemLayout) view).resetFrontView();
            }
            // A large icon is cut to a circle as wide as the bitmap. If memory runs out, the icon
            // stays empty. Apps other than this one also get their app icon as a small badge.
            if (item.notification.largeIcon != null) {
                try {
                    viewHolder.icon.setImageBitmap(BitmapUtils.toCircle(item.notification.largeIcon, item.notification.largeIcon.getWidth()));
                } catch (OutOfMemoryError error) {
                }
                if (!TextUtils.equals(item.packageName, AppContextHolder.getContext().getPackageName())) {// no app badge for this app's own notifications
                    try {
                        viewHolder.appIcon.setImageDrawable(packageManager.getApplicationIcon(item.packageName));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Without a large icon, the app's own icon fills the main image. If the package is
                // no longer installed, the image stays as reset left it.
                try {
                    viewHolder.icon.setImageDrawable(packageManager.getApplicationIcon(item.packageName));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }


            // With privacy protection on, only the app label and a fixed string are shown, and the
            // card's own title and text are never used.
            if (LockScreenSettings.isNotificationPrivacyProtectionEnabled()) {
                try {
                    viewHolder.title.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(item.packageName, 0)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                viewHolder.text.setText(context.getString(R.string.notification_privacy_protection_text));
            } else {
                // An empty title falls back to the app label, and an empty text falls back to the
                // notification's ticker text.
                if (!TextUtils.isEmpty(item.title)) {
                    viewHolder.title.setText(item.title);
                } else {
                    try {
                        viewHolder.title.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(item.packageName, 0)));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(item.text)) {
                    viewHolder.text.setText(item.text);
                } else {
                    viewHolder.text.setText(item.notification.tickerText);
                }
            }
            viewHolder.time.setTime(item.notification.when);
            return view;
        }

        /**
         * Each guide button removes its card from this adapter, lets the card act through onOpen,
         * then updates the controller through updateEmptyState.
         */
        private View getChargeGuideView(ViewGroup parent, final BaseGuide item) {

            View v = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, parent, false);
            if (v instanceof SwipeItemLayout) {
                ((SwipeItemLayout) v).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) v).resetFrontView();
            }
            ((ImageView) v.findViewById(R.id.guide_item_icon)).setImageResource(R.drawable.speed_charging_guide);
            ((TextView) v.findViewById(R.id.guide_item_title)).setText(R.string.speed_charging_guide_item_title);
            ((TextView) v.findViewById(R.id.guide_item_remind_info)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.guide_item_content)).setText(R.string.speed_charging_guide_item_content);
            Button bt = (Button) v.findViewById(R.id.guide_item_button);
            bt.setText(R.string.speed_charging_guide_item_enable);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationAdapter.this.remove(item);
                    item.onOpen();
                    updateEmptyState();
                }
            });
            return v;
        }

        /**
         * This guide inflates the same generic guide layout and fills in its own texts and icon.
         * Unlike the charge guide, it calls notifyDataSetChanged after removal.
         */
        private View getSystemLockerGuideView(ViewGroup parent, final BaseGuide item) {

            View v = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, parent, false);
            if (v instanceof SwipeItemLayout) {
                ((SwipeItemLayout) v).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) v).resetFrontView();
            }
            Button bt = (Button) v.findViewById(R.id.guide_item_button);
            bt.setText(R.string.system_locker_guide_item_enable);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationAdapter.this.remove(item);
                    item.onOpen();
                    notifyDataSetChanged();
                    updateEmptyState();
                }
            });
            ((ImageView) v.findViewById(R.id.guide_item_icon)).setImageResource(R.drawable.system_locker_guide);

            ((TextView) v.findViewById(R.id.guide_item_title)).setText(R.string.system_locker_guide_item_title);
            ((TextView) v.findViewById(R.id.guide_item_content)).setText(R.string.system_locker_guide_item_content);
            return v;
        }

        /**
         * The daily wallpaper guide follows the same pattern: remove the card, open it, refresh
         * the list, then update the empty state.
         */
        private View getDailyWallpaperGuideView(ViewGroup parent, final BaseGuide item) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, parent, false);
            if (v instanceof SwipeItemLayout) {
                ((SwipeItemLayout) v).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) v).resetFrontView();
            }
            ((ImageView) v.findViewById(R.id.guide_item_icon)).setImageResource(R.drawable.guide_wallpaper_daily);
            ((TextView) v.findViewById(R.id.guide_item_title)).setText(R.string.daily_wallpaper_guide_item_title);
            ((TextView) v.findViewById(R.id.guide_item_content)).setText(R.string.daily_wallpaper_guide_item_content);
            Button bt = (Button) v.findViewById(R.id.guide_item_button);
            bt.setText(R.string.daily_wallpaper_guide_item_yes);
            bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    NotificationAdapter.this.remove(item);
                    item.onOpen();
                    notifyDataSetChanged();
                    updateEmptyState();
                }
            });
            return v;
        }

        /**
         * Layout ids are null-checked because the theme layout may lack some of them. The icon
         * loads only when its address is non-empty, and the content line becomes visible only when
         * there is text.
         */
        private View getThemeGuideView(ViewGroup parent, final RemindThemeGuide item) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_theme_guide_item, parent, false);
            if (v instanceof SwipeItemLayout) {
                ((SwipeItemLayout) v).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) v).resetFrontView();
            }

            ImageView image = (ImageView) v.findViewById(R.id.guide_item_image);
            if (image != null) {
                ImageLoader.getInstance().displayImage(item.getImage(), image, imageOptions);
            }

            ImageView icon = (ImageView) v.findViewById(R.id.guide_item_icon);
            if (icon != null && !TextUtils.isEmpty(item.getIcon())) {
                ImageLoader.getInstance().displayImage(item.getIcon(), icon, imageOptions);
            }
            TextView title = (TextView) v.findViewById(R.id.guide_item_title);
            if (title != null) {
                title.setText(item.getTitle());
            }
            TextView content = (TextView) v.findViewById(R.id.guide_item_content);
            if (!TextUtils.isEmpty(item.getContent()) && content != null) {
                content.setVisibility(View.VISIBLE);
                content.setText(item.getContent());
            }

            Button bt = (Button) v.findViewById(R.id.guide_item_button);
            if (bt != null) {
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap passes the card to clearListener without removing it from the
                        // adapter.
                        clearListener.onRecentAppSelected(item);
                    }
                });
            }
            return v;
        }

        private View getAdView(View convertView, final AdGuide item) {
            // With no ad loaded, the recycled view is returned as it is; getView puts an empty
            // view in place of null.
            if (item != null && item.getAd() != null) {
                return item.getAd().decorateView(NotificationPanel.this.context, convertView, new ItemCallback() {
                });
            }
            return convertView;
        }

        /**
         * Tapping the detail area removes the alert and opens it. Icon, type, tip and city come
         * straight from the alert's fields.
         */
        private View getExtremeWeatherView(ViewGroup parent, final WeatherGuide item) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_extreme_weather, parent, false);
            if (view instanceof SwipeItemLayout) {
                ((SwipeItemLayout) view).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) view).resetFrontView();
            }
            view.findViewById(R.id.layout_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationAdapter.this.remove(item);
                    item.onOpen();
                    notifyDataSetChanged();
                    updateEmptyState();
                }
            });
            ((ImageView) view.findViewById(R.id.iv_weather)).setImageResource(item.iconRes);
            ((TextView) view.findViewById(R.id.tv_type)).setText(context.getString(item.typeRes));
            // Only the day of the month is compared, and any other day is labelled tomorrow. For
            // example, hour 14 on today's date shows "14:00 " followed by the today string.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            boolean isToday = (today == item.dayOfMonth);
            ((TextView) view.findViewById(R.id.tv_time)).setText(item.hour + ":00 " + (isToday ? context.getString(R.string.today) : context.getString(R.string.tomorrow)));
            ((ImageView) view.findViewById(R.id.iv_tip)).setImageResource(item.tipIconRes);
            ((TextView) view.findViewById(R.id.tv_tip)).setText(context.getString(item.tipRes));
            ((TextView) view.findViewById(R.id.tv_city)).setText(item.city);
            return view;
        }

        /**
         * The button opens the guide and updates the empty state, but the card stays in the
         * adapter.
         */
        private View getLightScrollerGuideView(ViewGroup parent, final BaseGuide item) {

            View v = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, parent, false);
            if (v instanceof SwipeItemLayout) {
                ((SwipeItemLayout) v).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) v).resetFrontView();
            }
            ((ImageView) v.findViewById(R.id.guide_item_icon)).setImageResource(R.drawable.speed_charging_guide);
            ((TextView) v.findViewById(R.id.guide_item_title)).setText(NotificationPanel.this.context.getString(R.string.light_scroller_title));
            TextView messageView = ((TextView) v.findViewById(R.id.guide_item_content));
            messageView.setText(NotificationPanel.this.context.getString(R.string.light_scroller_tip));

            Button bt = (Button) v.findViewById(R.id.guide_item_button);
            bt.setText(NotificationPanel.this.context.getString(R.string.light_scroller_button_text));
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.onOpen();
                    updateEmptyState();
                }
            });
            return v;
        }

        /**
         * Returns the cards of compareItems that thisItems lacks, by equals and hashCode. The
         * result is in set order with duplicates merged. For example, this [a, b] and compare [b,
         * c, c] give [c]. Callers sort the result because of this.
         */
        private List<BaseGuide> getMissingItems(List<BaseGuide> thisItems, List<BaseGuide> compareItems) {
            Set<BaseGuide> resultSet = new HashSet<>(thisItems);
            Set<BaseGuide> compareSet = new HashSet<>(compareItems);
            compareSet.removeAll(resultSet);
            return new ArrayList<>(compareSet);
        }

        /**
         * Caches the rows of a notification item, stored as the view's tag by getNotificationView.
         */
        public class ViewHolder {
            ImageView icon;
            TextView title;
            DateTimeView time;
            TextView text;
            ImageView appIcon;

            public void reset() {
                icon.setImageBitmap(null);
                appIcon.setImageBitmap(null);
                title.setText("");
                text.setText("");
            }
        }

        /**
         * Called after a guide button acts. It hides the area when no cards remain, or fades out
         * the unfixed part when only visible charging cards remain.
         */
        private void updateEmptyState() {
            if (getCount() == 0) {
                NotificationController.getInstance().hideNotifications();
            } else if (getNonChargingCount() == 0) {
                NotificationController.getInstance().fadeOutUnfixedItem();
            }
        }
    }

    /**
     * Orders cards by getId with the larger id first. For example, ids 5 and 9 compare to 1, so 9
     * comes first. Collections.sort is stable, so cards with equal ids keep their incoming order.
     */
    class ItemTimeComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((BaseGuide) lhs, (BaseGuide) rhs);
        }

        public int compareItems(BaseGuide a, BaseGuide b) {
            final long ar = a.getId();
            final long br = b.getId();
            if (ar > br) return -1;
            if (ar == br) return 0;
            return 1;
        }
    }

    /**
     * Has no methods. getAdView passes an empty instance of it to decorateView.
     */
    public interface ItemCallback {
    }

    /**
     * Relies on listView, so it can only be called once the constructor has run.
     */
    public void setViewPagerTouchDisallowListener(LockScreenWindow.ViewPagerInterceptListener disallowInterceptTouchEventListener){
        listView.setViewPagerRequestDisallowInterceptTouchEventListener(disallowInterceptTouchEventListener);

    }

}
