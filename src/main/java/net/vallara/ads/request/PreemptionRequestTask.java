/*
 * Runs rounds of loads that try to beat the best CPM already in the pool. Each round loads every
 * configured item whose CPM is above maxCpm and ends when the first load returns ads or when all
 * its tasks are done; it then reports those ads. Rounds repeat after a gap while the retry limit
 * is not reached, the best CPM loaded stays below the top configured CPM, and stopLoad has not
 * been called. startLoad begins a run from IDLE after a start delay; while running, it only
 * updates maxCpm.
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
import net.vallara.ads.common.task.TaskTimer;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.placement.PlacementConfig;

public class PreemptionRequestTask extends RequestTask
{
    private TaskDispatcher dispatcher;
    private Context context;
    private PlacementConfig.PoolConfig poolConfig;
    private PlacementConfig.RetryConfig preemptionConfig;
    private State state;
    private AdError lastError;
    /**
     * A pending timer for the next round; non-null means the task is waiting between rounds rather
     * than loading.
     */
    private TaskTimer delayTimer;
    private boolean stopped;
    private int round;
    private float maxCpm;

    private void scheduleDelayedRound(int delayInMillisecond)
    {
        // Keeps at most one pending round: an existing timer is an assertion error in debug builds
        // and is cancelled otherwise.
        if (delayTimer != null)
        {
            if (AdLog.isDebugEnabled())
            {
                throw new AssertionError("DelayStartRoundTimer should be null in delayStartPreemptionRound");
            }
            delayTimer.cancel();
        }
        AdLog.d(this.getClass().getName(), "delyStartPreemptionRound in " + delayInMillisecond + "ms");
        delayTimer = new TaskTimer();
        delayTimer.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                runRound();
                delayTimer = null;
            }
        }, delayInMillisecond);
    }

    /**
     * Returns 0 for null or empty lists, so a round without ads passes the CPM test for a retry
     * whenever the top CPM is above 0.
     */
    private float maxCpmOf(List<Ad> ads)
    {
        float maxCPM = 0;
        if (ads == null)
            return 0;

        for (Ad ad : ads)
        {
            maxCPM = Math.max(ad.getCpm(), maxCPM);
        }

        return maxCPM;
    }

    /**
     * Uses the first serial item when the parallel list is null or empty. It returns 0 without a
     * pool config or with both lists empty; in that case startLoad starts no run, since 0 never
     * exceeds a maxCpm of 0 or more.
     */
    private float topPoolCpm()
    {
        float topCpm = 0;
        List<AdItem> configs = null;
        if (poolConfig != null)
        {
            configs = poolConfig.getParallelList();
            if (configs == null || configs.size() <= 0)
            {
                configs = poolConfig.getSerialList();
                if (configs == null || configs.size() <= 0)
                {
                    return 0;
                }
            }
            // the first item is taken as the top cpm
            topCpm = configs.get(0).getCpm();
        }

        return topCpm;
    }


    private void onRoundFinished(List<Ad> ads)
    {
        AdLog.d(this.getClass().getName(), "onRoundFinished");
        if (ads != null && ads.size() > 0)
        {
            notifySuccess(ads);
        }
        // Example: with a retry limit of 3 and a top CPM of 5.0, round 1 loading one ad at 2.0
        // schedules round 2 after the gap in seconds converted to ms. An ad at 5.0, or reaching
        // round 3, ends the run.
        if (preemptionConfig != null && round < preemptionConfig.getMaxRetryNumber() && maxCpmOf(ads) < topPoolCpm() && !stopped)
        {
            scheduleDelayedRound(preemptionConfig.getRoundGapInSecond() * 1000);
        } else
        {
            // The end of the run is reported through notifyFailure with the last error, even after
            // successful rounds.
            notifyFailure(lastError);
        }
    }

    private void runRound()
    {
        AdError error;
        // The do-while(false) lets each precondition failure break out to the single notifyFailure
        // call at the end.
        do
        {
            if (preemptionConfig == null || !preemptionConfig.isEnabled())
            {
                AdLog.d(this.getClass().getName(), "PreemptionConfig is null or is disabled");
                error = new AdError(-1, "PreemptionConfig is null or is disabled");
                break;
            }
            if (stopped)
            {
                if (AdLog.isDebugEnabled())
                {
                    throw new AssertionError("should not be stopped");
                }
                error = new AdError(-1, "StopLoad has been called");
                break;
            }

            final List<AdItem> adItems = new ArrayList<>();
            if (poolConfig != null)
            {
                // The counter rises before any task is created, so a round with no eligible item
                // still counts.
                round++;
                AdLog.d(this.getClass().getName(), "Start one round : " + round);
                if (poolConfig.getParallelList() != null)
                    adItems.addAll(poolConfig.getParallelList());
                if (poolConfig.getSerialList() != null)
                    adItems.addAll(poolConfig.getSerialList());

                for (final AdItem item : adItems)
                {
                    // Only items that could beat the pool are loaded; an item equal to maxCpm is
                    // skipped.
                    if (item.getCpm() > maxCpm)
                    {
                        AdLoadTask task = new AdLoadTask(context, item);
                        task.setCallback(new AdLoadTask.Callback()
                        {
                            @Override
                            public void onResult(List<Ad> ads, AdError error)
                            {
                                if (error != null)
                                {
                                    lastError = error;
                                }
                                // The first load to return ads cancels the rest of the round, so
                                // the round reports only that load's ads.
                                if (ads != null && ads.size() != 0)
                                {
                                    dispatcher.cancelAll();
                                    if (AdLog.isDebugEnabled() && dispatcher.getTaskCount() != 0)
                                    {
                                        throw new AssertionError("Dispatcher should be empty now");
                                    }
                                }

                                // Earlier callbacks only record their error; the one that leaves
                                // the dispatcher empty ends the round with its own ads, which may
                                // be null.
                                if (dispatcher.getTaskCount() == 0)
                                {
                                    onRoundFinished(ads);
                                }
                            }
                        });

                        dispatcher.addTask(task);
                    }
                }
            } else
            {
                AdLog.d(this.getClass().getName(), "PoolConfig is null");
                error = new AdError(-1, "PoolConfig is null");
                break;
            }

            // No item beat maxCpm, so the run goes IDLE and the failure is posted to arrive after
            // this call returns.
            if (dispatcher.getTaskCount() == 0)
            {
                AdLog.d(this.getClass().getName(), "No load task started");
                {
                    state = State.IDLE;
                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            notifyFailure(new AdError(-1, "No load task started"));
                        }
                    });

                }

            }
            return;
        } while (false);
        notifyFailure(error);
    }

    /**
     * Cancels current loads and any waiting round; the stopped flag also keeps an in-flight round
     * from scheduling another. stopLoad itself does not notify the listener.
     */
    public void stopLoad()
    {
        AdLog.d(this.getClass().getName(), "stopLoad");
        dispatcher.cancelAll();
        stopped = true;
        if (delayTimer != null)
        {
            delayTimer.cancel();
            delayTimer = null;
        }
        if (dispatcher.getTaskCount() == 0)
        {
            state = State.IDLE;
        }
    }

    public void startLoad(float maxCpmInPool)
    {
        AdLog.d(this.getClass().getName(), "startLoad is called with maxCPMInPool = " + maxCpmInPool);
        if (getState() == State.DESTROYED)
            return;

        // From IDLE this begins a new run; while RUNNING it only replaces maxCpm, which the next
        // round uses as its threshold.
        if (getState() == State.IDLE)
        {
            if (AdLog.isDebugEnabled())
            {
                if (dispatcher.getTaskCount() != 0)
                {
                    throw new AssertionError("Dispatcher should be empty when status is Idle");
                }
                if (delayTimer != null)
                {
                    throw new AssertionError("DelayStartRoundTimer when status is Idle");
                }
            }

            AdStatistics.logEvent("AcbAds_StrategyRequest", "preemption", null, manager, 1);
            startTime = System.currentTimeMillis();
            succeeded = false;
            round = 0;
            stopped = false;
            maxCpm = maxCpmInPool;
            if (preemptionConfig == null || !preemptionConfig.isEnabled())
            {
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        notifyFailure(new AdError(-1, "PreemptionConfig is null or is disabled"));
                    }
                });
            } else if (topPoolCpm() > maxCpm)
            {
                // A run starts only when the best configured CPM beats the pool, and the first
                // round waits the start delay.
                state = State.RUNNING;
                scheduleDelayedRound(preemptionConfig.getStartDelayInSecond() * 1000);
            } else
            {
                // Nothing configured can beat the pool, so the run ends at once with a null error.
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        notifyFailure(null);
                    }
                });
            }
        } else
        {
            if (delayTimer != null)
            {
                if (AdLog.isDebugEnabled() && dispatcher.getTaskCount() != 0)
                {
                    throw new AssertionError("Dispatcher should be empty when delaying start round");
                }
            } else if (maxCpmInPool > maxCpm && dispatcher.getTaskCount() != 0)
            {
                // Raising the threshold while tasks are loading is only logged; those tasks keep
                // running.
                AdLog.e(this.getClass().getName(), "new minCPM > currentMaxCPMInPool, this should not happen");
            }
            maxCpm = maxCpmInPool;
        }
    }

    /**
     * Each round and startLoad read these again, while tasks already queued keep the items they
     * were built with.
     */
    public void updateConfig(PlacementConfig.PoolConfig poolConfig, PlacementConfig.RetryConfig preemptionConfig)
    {
        this.poolConfig = poolConfig;
        this.preemptionConfig = preemptionConfig;
    }

    public PreemptionRequestTask(Context context, PlacementConfig.PoolConfig poolConfig, PlacementConfig.RetryConfig preemptionConfig)
    {
        this.context = context;
        this.dispatcher = new TaskDispatcher(1);
        this.poolConfig = poolConfig;
        this.preemptionConfig = preemptionConfig;
        state = State.IDLE;
        stopped = true;
    }

    @Override
    protected void notifyFailure(AdError error)
    {
        // The state goes to IDLE before the listener runs, so a listener can start a new run from
        // its callback.
        AdLog.d(this.getClass().getName(), "onAdLoadFinished : " + (error == null ? null : error.getMessage()));
        state = State.IDLE;
        super.notifyFailure(error);
    }


    public State getState()
    {
        return state;
    }
}
