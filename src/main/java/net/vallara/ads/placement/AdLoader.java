/*
 * Delivers a requested number of ads for one placement, taken from an AdPool, to a LoadListener on
 * the Handler that load creates on its calling thread. load first hands out what the pool already
 * holds, then asks the pool to request the shortfall; later calls to loadRemaining pull more ads
 * until the count is met. Completion and failure both go through notifyError, which posts
 * handleError; handleError reports to the listener and calls finish, after which queued deliveries
 * release their ads instead. With loader de-duplication on, ads already handed out are kept in
 * pendingAds and repeats are held in duplicateAds until they go back to the pool.
 */
package net.vallara.ads.placement;

import android.content.Context;
import android.os.Handler;

import com.tormerio.app.framework.AppContextHolder;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.ads.base.Ad;
import net.vallara.ads.base.AdStatistics;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AdLog;

public abstract class AdLoader {

    /**
     * onAdsLoaded can fire several times for one load, once from load and once per loadRemaining
     * batch; a completed load is reported as onLoadFailed with a null error, because
     * notifyError(null) leads there.
     */
    public interface LoadListener {
        void onAdsLoaded(AdLoader loader, List<Ad> nativeAds);

        void onLoadFailed(AdLoader loader, AdError error);
    }

    protected AdPool adPool;
    /**
     * The listener passed to load; finish sets it to null, and every posted delivery checks it
     * before calling out.
     */
    protected LoadListener config;
    protected Context context;
    protected String placementName;
    /**
     * Only logged, in handleError, when no pool is available.
     */
    protected int requestedCount;
    /**
     * Set by load, which ignores any later call while it is true.
     */
    protected boolean isLoading;
    /**
     * Once true, deliveries release their ads, errors are dropped and loadRemaining returns 0.
     */
    protected boolean isFinished;
    private int remainingCount; // number of native ads to load
    /**
     * Created on the thread of the first load call, so every listener callback runs on that
     * thread; while it is null, notifications are dropped or their ads released.
     */
    private Handler handler;

    private CopyOnWriteArrayList<Ad> pendingAds;   // ads fetched from adPool before notifying the result to users. Used for de-duplicate.
    private CopyOnWriteArrayList<Ad> duplicateAds; // duplicate ads returned from de-duplicate.

    /**
     * A delay in milliseconds; the timeout task is scheduled only when it is positive.
     */
    private int timeoutMs = 0;
    /**
     * Start of the current load in epoch milliseconds, or -1 once a result has been logged, which
     * makes later logs for the same load show invalid_time.
     */
    private long startTime = -1L;
    private Runnable timeoutRunnable;

    public AdLoader(String placement) {
        context = AppContextHolder.getContext();
        this.placementName = placement;
    }

    /**
     * The state is checked here and again when the posted task runs, because finish may run in
     * between; in both cases the ads are released instead of reaching the listener.
     */
    private void notifyAdsLoaded(final List<Ad> ads) {
        if (isFinished || handler == null) {
            releaseAds(ads);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (config == null || isFinished) {
                        releaseAds(ads);
                    } else {
                        config.onAdsLoaded(AdLoader.this, ads);
                    }
                }
            });
        }

    }

    /**
     * An ad counts as a duplicate when AdListUtils.containsSameAd finds it among the ads already
     * handed out in this load.
     */
    private boolean isDuplicate(Ad ad) {
        return AdListUtils.containsSameAd(pendingAds, ad);
    }

    /**
     * Releases each ad and removes it from the given list, so the caller's list ends up empty; a
     * null list is ignored.
     */
    private void releaseAds(List<Ad> ads) {
        if (ads == null) {
            return;
        }

        for (Iterator<Ad> iterator = ads.iterator(); iterator.hasNext(); ) {
            Ad ad = iterator.next();
            ad.release();
            iterator.remove();
        }
    }

    private void finish() {
        // Clearing the listener and setting isFinished makes every queued callback release its ads
        // or do nothing; removing the timeout callback drops the timeout task.
        config = null;
        isFinished = true;
        if (adPool != null) {
            adPool.removeLoader(this);
        }

        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Returns the pool this loader draws from; null makes load report error 15 and turns
     * de-duplication off.
     */
    protected abstract AdPool getPlacementConfig();

    /**
     * De-duplication follows the pool config's loaderDeDuplicate flag and is off when there is no
     * pool.
     */
    private boolean isDeDuplicateEnabled() {
        if (getPlacementConfig() != null) {
            return getPlacementConfig().getConfig().isLoaderDeDuplicate();
        } else {
            return false;
        }
    }

    /**
     * Example with count 5: if fetchAds returns 2 ads they are posted to the listener,
     * remainingCount becomes 3 and the pool is asked to request more; if it returns all 5, the
     * posted task delivers them and then calls notifyError(null), which ends the load.
     */
    protected void load(final int count, final LoadListener listener) {
        if (getPlacementConfig() != null) {
            AdStatistics.logWithConfig("AcbAds_AppLoadAd", "load", null, getPlacementConfig().getConfig(), count);
        } else {
            AdStatistics.logCount("AcbAds_AppLoadAd", "load", placementName, count);
        }

        // The load statistic above is logged even for a call that is ignored here.
        if (isLoading) {
            AdStatistics.logCount("AcbAds_AppLoadAd", "load_when_started", placementName, count);
            return;
        }

        startTime = System.currentTimeMillis();

        requestedCount = count;
        isLoading = true;
        this.config = listener;
        // The handler is made before any error path so that notifyError, which drops everything
        // without a handler, can post.
        if (handler == null) {
            handler = new Handler();
        }

        if (timeoutMs > 0) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    notifyError(new AdError(8, "Timeout"));

                }
            };
            handler.postDelayed(timeoutRunnable, timeoutMs);
        }

        // Errors found here are posted rather than reported inline, so the listener is never
        // called from inside load.
        if (getPlacementConfig() == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (config != null) {
                        notifyError(new AdError(15, "PLACEMENT_NOT_FOUND"));
                    }
                }
            });
            return;
        }

        if (count <= 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (config != null) {
                        notifyError(new AdError(17, "INVALID_PARAMETER"));
                    }
                }
            });
            return;
        }

        // A null listener fails fast with an AssertionError when debug logging is enabled;
        // otherwise error 17 is posted and nothing is fetched.
        if (config == null) {
            if (AdLog.isDebugEnabled()) {
                AdLog.logDebug("AcdAd-Test", "listener is null");
                throw new AssertionError("listener is null");
            } else {
                notifyError(new AdError(17, "INVALID_PARAMETER"));
                return;
            }
        }

        final List<Ad> ads = getPlacementConfig().fetchAds(count, true);
        // The first batch is recorded in pendingAds without a duplicate check, so batches from
        // loadRemaining are compared against it.
        if (ads != null && isDeDuplicateEnabled()) {
            if (pendingAds == null) {
                pendingAds = new CopyOnWriteArrayList<>();
            }
            pendingAds.addAll(ads);
        }
        if (ads != null && ads.size() != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (config != null) {
                        config.onAdsLoaded(AdLoader.this, ads);
                        String durationStr;
                        if (startTime == -1) {
                            durationStr = "invalid_time";
                        } else {
                            durationStr = AdStatistics.formatDuration(System.currentTimeMillis() - startTime);
                        }
                        if (getPlacementConfig() != null) {
                            AdStatistics.logWithConfig("AcbAds_AppLoadAdFinished",
                                    "load_success",
                                    durationStr,
                                    getPlacementConfig().getConfig(),
                                    ads.size());
                        } else {
                            AdStatistics.logWithName("AcbAds_AppLoadAdFinished",
                                    "load_success",
                                    durationStr,
                                    placementName,
                                    ads.size());
                        }
                        startTime = -1;
                        // Only a full first batch ends the load here; a partial one leaves
                        // completion to loadRemaining.
                        if (ads.size() == count) {
                            notifyError(null);
                        }
                    } else {
                        releaseAds(ads);
                    }
                }
            });
        }
        // A null result counts as zero ads, so the whole count is requested from the pool.
        remainingCount = count - ((ads != null) ? ads.size() : 0);
        if (remainingCount > 0) {
            getPlacementConfig().requestAds(context, this);
        }
    }

    /**
     * isFinished is checked before posting and again when the task runs, so after the first queued
     * error or completion has run handleError, any later one is dropped.
     */
    void notifyError(final AdError error) {
        if (isFinished || handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinished) {
                    handleError(error);
                }
            }
        });
    }

    /**
     * Pulls ads the pool has gathered since load and returns how many are still missing, or 0 once
     * finished. Example: remainingCount 3 and a batch of 3 holding one duplicate delivers 2 and
     * leaves 1; an empty batch leaves the count unchanged.
     */
    protected int loadRemaining() {
        if (isFinished) {
            return 0;
        }
        List<Ad> ads = getPlacementConfig().fetchAds(remainingCount, true);
        if (ads != null && ads.size() != 0) {
            if (isDeDuplicateEnabled()) {
                if (pendingAds == null) {
                    pendingAds = new CopyOnWriteArrayList<>();
                }
                if (duplicateAds == null) {
                    duplicateAds = new CopyOnWriteArrayList<>();
                }

                for (Iterator<Ad> iterator = ads.iterator(); iterator.hasNext(); ) {
                    Ad nativeAd = iterator.next();
                    // Duplicates are held back instead of released, and are returned to the pool
                    // in handleError or cancel.
                    if (isDuplicate(nativeAd)) {
                        iterator.remove();

                        if (AdLog.isDebugEnabled()) {
                            AdLog.log("Duplicate ad {" + nativeAd.getDescription() + "}");
                        }

                        duplicateAds.add(nativeAd);
                    } else {
                        pendingAds.add(nativeAd);
                    }
                }
            }
            // The list can be empty here when every fetched ad was a duplicate, and then nothing
            // is delivered or subtracted.
            if (ads.size() != 0) {
                notifyAdsLoaded(ads);
                AdStatistics.logWithConfig("AcbAds_AppLoadAdFinished",
                        "load_success",
                        ((startTime == -1) ? "invalid_time" : AdStatistics.formatDuration(System.currentTimeMillis() - startTime)),
                        getPlacementConfig().getConfig(),
                        ads.size());
                startTime = -1;
                remainingCount -= ads.size();
            }
        }

        // Reaching zero ends the load through notifyError(null).
        if (remainingCount <= 0) {
            notifyError(null);
        }

        return remainingCount;
    }

    /**
     * With a listener set, pending and duplicate ads are settled before onLoadFailed, then the
     * error code picks a statistics status: 8 with message Timeout logs a timeout, other 8s and
     * any unlisted code an adapter request failure, 15 placement not found, -1 an invalid pool
     * config. A null error, the completion signal, skips logging; finish runs in every case.
     */
    protected void handleError(AdError adError) {
        if (isFinished) {
            return;
        }
        if (config != null) {
            if (pendingAds != null) {
                pendingAds.clear();
            }
            if (duplicateAds != null && duplicateAds.size() > 0) {
                getPlacementConfig().returnAds(duplicateAds);
                duplicateAds.clear();
            }

            config.onLoadFailed(AdLoader.this, adError);
            if (adError != null) {
                String statusType;
                switch (adError.getCode()) {
                    case 8:
                        if (adError.getMessage().equals("Timeout")) {
                            statusType = "failed_load_timeout";
                        } else {
                            statusType = "failed_adapeter_request_failed";
                        }
                        break;
                    case 15:
                        statusType = "failed_placement_not_found";
                        break;
                    case -1:
                        statusType = "failed_invalid_pool_config";
                        break;
                    default:
                        statusType = "failed_adapeter_request_failed";
                        break;
                }

                String durationStr;
                if (startTime == -1) {
                    durationStr = "invalid_time";
                } else {
                    durationStr = AdStatistics.formatDuration(System.currentTimeMillis() - startTime);
                }
                if (getPlacementConfig() != null) {
                    AdStatistics.logWithConfig("AcbAds_AppLoadAdFinished",
                            statusType,
                            durationStr,
                            getPlacementConfig().getConfig(),
                            remainingCount);
                } else {
                    AdStatistics.logCount("AcbAds_AppLoadAdFinished",
                            statusType,
                            placementName,
                            requestedCount);
                }
                startTime = -1;
            }
        }
        finish();
    }

    /**
     * Clears adPool, so a later finish skips removeLoader.
     */
    void detachPool() {
        adPool = null;
    }

    /**
     * The cancel statistic is logged only for a load still running, but held duplicates go back to
     * the pool and finish runs even when the load has already finished.
     */
    public void cancel() {
        if (!isFinished) {
            if (getPlacementConfig() != null) {
                AdStatistics.logWithConfig("AcbAds_AppLoadAd",
                        "cancel",
                        null,
                        getPlacementConfig().getConfig(),
                        remainingCount);
            } else {
                AdStatistics.logWithName("AcbAds_AppLoadAd",
                        "cancel",
                        null,
                        placementName,
                        remainingCount);
            }
        }
        if (duplicateAds != null && duplicateAds.size() > 0) {
            getPlacementConfig().returnAds(duplicateAds);
            duplicateAds.clear();
        }
        finish();
    }
}
