/*
 * Loads ads from one vendor item as a Task: onStart creates an adapter for the item and starts its
 * load, and the adapter's result becomes fail or finish, with the ads kept for getLoadedAds. If no
 * adapter can be created, the failure is posted to run later rather than raised inside onStart.
 * cancel stops the adapter and any posted failure.
 */
package net.vallara.ads.request;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import net.vallara.ads.base.Ad;
import net.vallara.ads.base.AdAdapter;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.AdStatistics;
import net.vallara.ads.common.task.Task;
import net.vallara.ads.common.task.TaskStatus;
import net.vallara.ads.common.task.TaskTimer;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AdLog;

public class SingleVendorTask extends Task
{
    private AdItem vendorConfig;
    private Context context;
    private AdAdapter adapter;
    private List<Ad> ads;
    private TaskTimer createError;


    /**
     * A debug-only delay before loading; at -1 or 0 the load starts immediately.
     */
    private static int testDelayMs = -1;


    public SingleVendorTask(Context context, AdItem adItem)
    {
        vendorConfig = adItem;
        this.context = context;
    }

    private void loadFromAdapter()
    {
        adapter = AdAdapter.create(context, vendorConfig);
        if (adapter == null)
        {
            // The null check keeps a repeated attempt from posting a second failure.
            if (createError == null)
            {
                createError = new TaskTimer();
                createError.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AdStatistics.logAdapterEvent("AcbAds_AdapterRequest", "create_adapter_failed", vendorConfig.getPlacementName(), vendorConfig.getVendorId());
                        fail(new AdError(16, "CreateAdapterFailed"));
                    }
                });
            }
            return;
        }
        adapter.setListener(new AdAdapter.LoadListener()
        {
            @Override
            public void onLoadFinished(AdAdapter adapter, List<Ad> ads, AdError error)
            {
                if (ads != null && ads.size() > 0)
                    AdLog.d(this.getClass().getName(), "SingleLoadTask(vendor = " + vendorConfig.getVendor().getName() + ", cpm = " + vendorConfig.getCpm() + ") loaded " + ads.size() + " ads");
                else
                    AdLog.d(this.getClass().getName(), "SingleLoadTask(vendor = " + vendorConfig.getVendor().getName() + ", cpm = " + vendorConfig.getCpm() + ") failed: " + (error == null ? "no ads" : error.getMessage()));
                // An error wins even if ads came with it. Without an error the task finishes,
                // possibly with null or empty ads, which the request tasks treat as no result.
                if (error != null)
                    fail(error);
                else
                {
                    SingleVendorTask.this.ads = ads;
                    finish();
                }

                // The adapter is dropped once it reports, so a later cancel does not reach a
                // finished adapter.
                SingleVendorTask.this.adapter = null;
            }
        });

        adapter.load();
    }

    @Override
    protected void onStart()
    {
        AdLog.d(this.getClass().getName(), "SingleVendor(vendor = " + vendorConfig.getVendor().getName() + ", cpm = " + vendorConfig.getCpm() + ") load onStart");
        if (AdLog.isDebugEnabled() && testDelayMs > 0)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // A load delayed for testing is skipped if the task was cancelled in the
                    // meantime.
                    if (getStatus() != TaskStatus.CANCELED)
                    {
                        loadFromAdapter();
                    }
                }
            }, testDelayMs);
        } else
        {
            loadFromAdapter();
        }

    }

    @Override
    public void cancel()
    {
        super.cancel();
        // A pending creation failure is cancelled too, so it cannot fire fail after cancel.
        if (adapter != null)
        {
            adapter.cancel();
            adapter = null;
        }
        if (createError != null)
        {
            createError.cancel();
            createError = null;
        }
    }

    /**
     * Returns null until the load finishes without an error.
     */
    public List<Ad> getLoadedAds()
    {
        return ads;
    }

}
