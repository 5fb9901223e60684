/*
 * Wraps a single-vendor ad load in a task wrapper and reports its outcome through one callback:
 * the loaded ads with a null error when the load finishes, or null ads with the error when it
 * fails. The callback is dropped after reporting and on cancel, so a given callback is called at
 * most once and never after cancel.
 */
package net.vallara.ads.request;

import android.content.Context;

import java.util.List;

import net.vallara.ads.base.Ad;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.common.task.TaskWrapper;
import net.vallara.ads.common.utils.AdError;

public class AdLoadTask extends TaskWrapper
{
    private Callback callback;


    protected AdLoadTask(Context context, AdItem item)
    {
        super(new SingleVendorTask(context, item));
    }

    @Override
    protected void onFinished()
    {
        super.onFinished();
        if(callback!=null)
        {
            // The cast holds because the constructor always wraps a SingleVendorTask.
            callback.onResult(((SingleVendorTask) getTask()).getLoadedAds(), null);
            callback = null;
        }
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    @Override
    protected void onFailed(AdError error)
    {
        super.onFailed(error);
        if(callback!=null)
        {
            callback.onResult(null, error);
            callback = null;
        }
    }

    @Override
    public void cancel()
    {
        super.cancel();
        if (callback != null)
        {
            callback = null;
        }
     }

    public static interface Callback
    {
        public void onResult(List<Ad> ads, AdError error);
    }

}
