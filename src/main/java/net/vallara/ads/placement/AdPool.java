package net.vallara.ads.placement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.ads.base.Ad;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.request.NormalRequestTask;
import net.vallara.ads.request.PreemptionRequestTask;
import net.vallara.ads.request.RequestTask;

/**
 * The ad inventory of one placement, highest CPM first. A normal request fills it for waiting loaders and for
 * preload (strategies APP, SESSION and INITIATIVE preload up to the configured inventory when the pool is made;
 * INITIATIVE refills after each fetch); a preemption request looks for ads of a higher CPM than the best one held.
 * When a normal request ends, each waiting loader is finished: done if it got ads, else failed with the last error.
 */
public class AdPool {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlacementConfig config;
    private final List<Ad> ads = new ArrayList<>();
    private final CopyOnWriteArrayList<AdLoader> loaders = new CopyOnWriteArrayList<>();
    private final NormalRequestTask normalTask;
    private final PreemptionRequestTask preemptionTask;

    private final RequestTask.Listener requestListener = new RequestTask.Listener() {
        @Override
        public void onSuccess(RequestTask task, List<Ad> newAds) {
            addAds(newAds);
            if (task == normalTask && preemptionTask.getState() == RequestTask.State.RUNNING) {
                preemptionTask.startLoad(getMaxCpm());
            }
            for (AdLoader loader : loaders) {
                loader.loadRemaining();
            }
        }

        @Override
        public void onFailure(RequestTask task, AdError error) {
            if (task != normalTask) {
                return;
            }
            for (AdLoader loader : loaders) {
                int remaining = loader.loadRemaining();
                if (remaining > 0) {
                    loader.notifyError(remaining < loader.requestedCount ? null
                            : error != null ? error : new AdError(3, "No fill"));
                }
            }
        }
    };

    AdPool(Context context, PlacementConfig config, AdLoaderManager manager) {
        this.context = context;
        this.config = config;
        normalTask = new NormalRequestTask(config.getPoolConfig());
        normalTask.setPlacement(config.getPlacementName());
        normalTask.setListener(requestListener);
        preemptionTask = new PreemptionRequestTask(context, config.getPoolConfig(), config.getRetryConfig());
        preemptionTask.setListener(requestListener);
        setManagers();
        preload();
    }

    private void setManagers() {
        normalTask.setManager(config);
        preemptionTask.setManager(config);
    }

    public PlacementConfig getConfig() {
        return config;
    }

    private synchronized float getMaxCpm() {
        return ads.isEmpty() ? 0 : ads.get(0).getCpm();
    }

    private synchronized void addAds(List<Ad> newAds) {
        for (Ad ad : newAds) {
            if (config.isDeDuplicate() && AdListUtils.containsSameAd(ads, ad)) {
                ad.release();
                continue;
            }
            int index = 0;
            while (index < ads.size() && ads.get(index).getCpm() >= ad.getCpm()) {
                index++;
            }
            ads.add(index, ad);
        }
    }

    /** Up to count ads, best first; taken out of the pool when remove is set. */
    public List<Ad> fetchAds(int count, boolean remove) {
        List<Ad> result;
        synchronized (this) {
            result = new ArrayList<>(ads.subList(0, Math.max(0, Math.min(count, ads.size()))));
            if (remove) {
                ads.removeAll(result);
            }
        }
        if (remove && config.hasPreload()
                && config.getPreloadConfig().getStrategy() == PlacementConfig.PreloadConfig.PreloadStrategy.INITIATIVE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    preload();
                }
            });
        }
        return result;
    }

    /** Loads ads for the loader (and the inventory); the loader is served as they come. */
    public void requestAds(Context context, AdLoader loader) {
        if (loader != null && !loaders.contains(loader)) {
            loaders.add(loader);
        }
        startLoad();
    }

    private void startLoad() {
        if (normalTask.getState() == RequestTask.State.IDLE) {
            normalTask.startLoad(context);
        }
        if (config.getRetryConfig() != null && config.getRetryConfig().isEnabled()
                && preemptionTask.getState() == RequestTask.State.IDLE) {
            preemptionTask.startLoad(getMaxCpm());
        }
    }

    private void preload() {
        PlacementConfig.PreloadConfig preload = config.getPreloadConfig();
        if (preload == null || preload.getStrategy() == PlacementConfig.PreloadConfig.PreloadStrategy.MANUAL) {
            return;
        }
        synchronized (this) {
            if (ads.size() >= preload.getInventory()) {
                return;
            }
        }
        if (config.isPreloadOnlyInWifi()) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            if (network == null || network.getType() != ConnectivityManager.TYPE_WIFI || !network.isConnected()) {
                return;
            }
        }
        startLoad();
    }

    public void returnAds(List<Ad> returned) {
        addAds(new ArrayList<>(returned));
    }

    public void removeLoader(AdLoader loader) {
        loaders.remove(loader);
    }

    /** Takes a fresh config: pending loads stop and start again under it. */
    public void updateConfig(PlacementConfig newConfig) {
        if (newConfig == null) {
            return;
        }
        config = newConfig;
        setManagers();
        normalTask.cancelPending();
        normalTask.setConfig(newConfig.getPoolConfig());
        preemptionTask.stopLoad();
        preemptionTask.updateConfig(newConfig.getPoolConfig(), newConfig.getRetryConfig());
        if (!loaders.isEmpty()) {
            startLoad();
        } else {
            preload();
        }
    }
}
