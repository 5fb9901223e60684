package net.vallara.ads.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AdLog;

/**
 * Loads ads of one vendor item. The adapter of vendor X is net.vallara.ads.adadapter.XAdapter.XAdapter, with a
 * static initSDK(Context) that tells whether the vendor's SDK is there, a static initializeSDK(Application,
 * Runnable) that starts it, and a (Context, AdItem) constructor. A load reports once to its listener.
 */
public abstract class AdAdapter {
    public interface LoadListener {
        void onLoadFinished(AdAdapter adapter, List<Ad> ads, AdError error);
    }

    /** The vendors' SDK start settings, handed to their SDK helpers. */
    protected static Map<String, ?> initConfig;

    protected final Context context;
    protected final AdItem adItem;
    private LoadListener listener;
    private boolean loading;

    public AdAdapter(Context context, AdItem adItem) {
        this.context = context;
        this.adItem = adItem;
    }

    public static AdAdapter create(Context context, AdItem item) {
        String vendor = item.getVendorName();
        if (TextUtils.isEmpty(vendor)) {
            return null;
        }
        try {
            Class<?> adapterClass = Class.forName("net.vallara.ads.adadapter." + vendor + "Adapter." + vendor + "Adapter");
            if (!(Boolean) adapterClass.getMethod("initSDK", Context.class).invoke(null, context)) {
                AdLog.w("AdAdapter", vendor + " SDK is not available");
                return null;
            }
            return (AdAdapter) adapterClass.getConstructor(Context.class, AdItem.class).newInstance(context, item);
        } catch (Exception | LinkageError e) {
            AdLog.e("AdAdapter", "no adapter for " + vendor + ": " + e);
            return null;
        }
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void load() {
        configureRequestPolicy();
        if (!adItem.startLoad()) {
            failLater(new AdError(1, "Load limit reached"));
            return;
        }
        loading = true;
        if (isSDKReady()) {
            loadAd();
            return;
        }
        try {
            getClass().getMethod("initializeSDK", Application.class, Runnable.class).invoke(null,
                    (Application) context.getApplicationContext(), new Runnable() {
                        @Override
                        public void run() {
                            if (loading) {
                                loadAd();
                            }
                        }
                    });
        } catch (Exception e) {
            failLater(new AdError(6, "SDK not initialized: " + e));
        }
    }

    /** Like every vendor's answer, a failure found at once still comes later, never from inside load(). */
    private void failLater(final AdError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyAdLoadFailed(error);
            }
        });
    }

    public void cancel() {
        listener = null;
        release();
    }

    protected abstract boolean isSDKReady();

    public abstract void configureRequestPolicy();

    public abstract void loadAd();

    public void release() {
        if (loading) {
            loading = false;
            adItem.endLoad();
        }
    }

    protected void notifyAdLoaded(List<Ad> ads) {
        LoadListener target = listener;
        listener = null;
        release();
        if (target != null) {
            target.onLoadFinished(this, ads, null);
        } else if (ads != null) {
            for (Ad ad : ads) {
                ad.release();
            }
        }
    }

    protected void notifyAdLoadFailed(AdError error) {
        LoadListener target = listener;
        listener = null;
        release();
        if (target != null) {
            target.onLoadFinished(this, null, error);
        }
    }
}
