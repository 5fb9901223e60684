/*
 * Loads ads for one pool configuration by running each configured item, repeated by its load
 * count, through two dispatchers. The parallel list goes on the primary dispatcher, capped at the
 * parallel count, and the serial list goes on the secondary one, which starts once the primary has
 * no tasks left. Each load gets a LoadResult queued in pendingAds in configuration order, so a
 * parallel success can be held back briefly while earlier entries finish. When both dispatchers
 * are empty, the load ends with notifyFailure carrying the last error seen.
 */
package net.vallara.ads.request;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.Ad;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.AdStatistics;
import net.vallara.ads.common.task.TaskDispatcher;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.common.utils.ConfigReader;
import net.vallara.ads.placement.PlacementConfig;

public class NormalRequestTask extends RequestTask {
    TaskDispatcher primaryDispatcher;
    TaskDispatcher secondaryDispatcher;
    private State state;
    private PlacementConfig.PoolConfig config;
    private String placement;
    /**
     * Holds one entry per started load, with parallel entries ahead of serial ones; entries are
     * removed as they report, and the rest are cleared at the next startLoad.
     */
    private List<LoadResult> pendingAds;
    AdError lastError;
    /**
     * This is a snapshot of the parallel count taken at startLoad; a value of 1 or less turns off
     * holding of parallel results.
     */
    private int maxConcurrent;

    public NormalRequestTask(PlacementConfig.PoolConfig config)
    {
        this.config = config;
        state = State.IDLE;
        primaryDispatcher = new TaskDispatcher(1, false);
        secondaryDispatcher = new TaskDispatcher(1, false);
        pendingAds = new ArrayList<>();
    }

    private synchronized void startDispatch(Context context, TaskDispatcher dispatcher, final boolean parallel)
    {
        dispatcher.cancelAll();
        List<AdItem> configList = (parallel ? config.getParallelList() : config.getSerialList());
        for (final AdItem item : configList)
        {
            for (int number = 0; number < item.getLoadCount(); number++)
            {
                AdLoadTask task = new AdLoadTask(context, item);

                final LoadResult result = new LoadResult(item.getPlacementName());
                pendingAds.add(result);

                task.setCallback(new AdLoadTask.Callback()
                {

                    AdLoadTask.Callback callback = this;
                    boolean delayed = false;

                    @Override
                    public void onResult(final List<Ad> ads, final AdError error)
                    {
                        if (AdLog.isDebugEnabled())
                        {
                            int delay = ConfigReader.getInt(item.getConfigMap(), 0, "autoTestNetworkDelay");
                            // In debug builds, a configured test delay replays this same callback
                            // once after the delay; the delayed flag keeps the replay from
                            // delaying again.
                            if (delay > 0 && !delayed)
                            {
                                delayed = true;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(ads, error);
                                    }
                                }, delay);
                                return;
                            }
                        }
                        // An empty list counts as a failure and leaves ads null, which is how the
                        // queue code tells failed entries from held ones.
                        if (ads == null || ads.size() == 0)
                        {
                            result.error = error;
                        } else
                        {
                            result.ads = ads;
                        }
                        deliverWithDelay(result, parallel);
                        if (error != null)
                        {
                            lastError = error;
                        }

                        // Serial loads wait until the last parallel task has called back.
                        if (parallel && primaryDispatcher.getTaskCount() == 0 && secondaryDispatcher.getTaskCount() != 0)
                        {
                            secondaryDispatcher.start();
                        }

                        // The load ends when neither dispatcher has tasks; this callback's own
                        // result has already gone through deliverWithDelay.
                        if (secondaryDispatcher.getTaskCount() == 0 && primaryDispatcher.getTaskCount() == 0) {
                            onLoadFinished();
                        }
                    }
                });

                dispatcher.addTask(task);
            }
        }
    }

    /**
     * Ads reach the listener only when there are some; a failure is just logged.
     */
    private void removeAndDeliver(LoadResult result)
    {
        pendingAds.remove(result);
        if (result.ads != null && result.ads.size() > 0)
        {
            if (AdLog.isDebugEnabled())
            {
                AdLog.log("load Ad(" + result.placement + ") : " + result.ads);
            }
            notifySuccess(result.ads);
        } else if (AdLog.isDebugEnabled())
        {
            AdLog.log("load Ad(" + result.placement + ") fail : " + result.error);
        }
    }

    /**
     * 把上一个同栏位的优先级高的广告返回去
     *
     * @param result   本次加载的结果
     * @param parallel 是否来自并行列表
     */
    final void deliverWithDelay(final LoadResult result, boolean parallel)
    {
        final int tempInventoryTime = config.getTempInventoryTime();

        // Serial results, single-concurrency loads and a zero hold time deliver at once. Otherwise
        // the queue head or a failed result flushes the queue, and any other success is held for
        // tempInventoryTime ms. Example with parallel A, B, C and 2000 ms: B succeeds first and is
        // held; A then succeeds and flushes both A and B while C is still loading. If A were still
        // loading after 2000 ms, B's timer would deliver B alone.
        if (!parallel || maxConcurrent <= 1 || tempInventoryTime <= 0)
        {
            removeAndDeliver(result);
        } else if (result == pendingAds.get(0) || result.ads == null)
        {
            flushInventory(result);
        } else
        {
            result.timeoutHandler = new Handler();
            result.timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flushInventory(result);
                }
            },tempInventoryTime);
            if(AdLog.isDebugEnabled())
                AdLog.log("delay tempInventoryTime " + tempInventoryTime + "ms load Ad(" + result.placement + ") : " + result.ads);
        }

    }

    /**
     * Delivers the given result, then delivers from the queue head while the head has ads,
     * cancelling each one's hold timer. It stops at the first entry without ads, which has not
     * reported yet, because every reported entry without ads has already been removed.
     */
    private void flushInventory(LoadResult result)
    {
        removeAndDeliver(result);
        while (pendingAds.size() > 0)
        {
            LoadResult first = pendingAds.get(0);
            if (first.ads != null && first.ads.size() > 0)
            {
                removeAndDeliver(first);
                if(first.timeoutHandler !=null)
                    first.timeoutHandler.removeCallbacksAndMessages(null);
            } else
            {
                return;
            }
        }
    }

    /**
     * This is the completion signal; it goes through notifyFailure even when ads were delivered,
     * and lastError is null if no load reported an error.
     */
    final void onLoadFinished()
    {
        if (AdLog.isDebugEnabled())
        {
            AdLog.d("AcdAd-Test", "adLoadFinish : " + lastError);
        }
        state = State.IDLE;
        notifyFailure(lastError);
    }

    /**
     * Stops both dispatchers and, for results held by a timer, stops the timer and releases their
     * ads so they are never delivered.
     */
    public void cancelPending()
    {

        AdLog.d("AcdAd-Test", "cleanPendingTask");
        secondaryDispatcher.cancelAll();
        primaryDispatcher.cancelAll();
        for (LoadResult pending : pendingAds)
        {
            if (pending.timeoutHandler != null)
            {
                pending.timeoutHandler.removeCallbacksAndMessages(null);
                for (Ad ad : pending.ads)
                    ad.release();
            }
        }
        // The state returns to IDLE only if the cancels left no tasks; while it stays RUNNING,
        // startLoad is ignored.
        if(secondaryDispatcher.getTaskCount()==0&&primaryDispatcher.getTaskCount()==0)
            state = State.IDLE;
    }

    public void startLoad(final Context context)
    {
        if (getState() == State.DESTROYED)
            return;
        if (getState() == State.IDLE)
        {
            AdStatistics.logEvent("AcbAds_StrategyRequest", placement, null, manager, 1);
            startTime = System.currentTimeMillis();
            succeeded = false;
            lastError = null;
            // Per-load values are reset before startDispatch queues new results.
            maxConcurrent = config.getParallelCount();
            pendingAds.clear();
            if (!config.getParallelList().isEmpty())
            {
                primaryDispatcher.setMaxConcurrent(maxConcurrent);
                startDispatch(context, primaryDispatcher, true);
            }

            if (!config.getSerialList().isEmpty())
            {
                startDispatch(context, secondaryDispatcher, false);
            }

            // When there are no parallel tasks, the serial dispatcher is started here directly.
            if (primaryDispatcher.getTaskCount() != 0)
            {
                primaryDispatcher.start();
            } else if(secondaryDispatcher.getTaskCount() != 0)
            {
                secondaryDispatcher.start();
            }
            else
            {
                {
                    // no load task, strange!
                    state = State.IDLE;
                    // The failure is posted, so the listener hears it after startLoad returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyFailure(new AdError(-1, "No load task started"));
                        }
                    });

                    return;
                }
            }
            state = State.RUNNING;
        }
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setConfig(PlacementConfig.PoolConfig config) {
        this.config = config;
    }

    public State getState()
    {
        return state;
    }




    class LoadResult {
        public LoadResult(String placement)
        {
            this.placement = placement;
        }
        String placement;
        List<Ad> ads;
        AdError error;
        Handler timeoutHandler;
    }
}
