/*
 * Base for ad request strategies: it keeps the listener, the placement config used for statistics
 * and the start time of the current load. It turns successes and the end of a load into listener
 * callbacks.
 */
package net.vallara.ads.request;

import java.util.List;

import net.vallara.ads.base.Ad;
import net.vallara.ads.base.AdStatistics;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.placement.PlacementConfig;

public abstract class RequestTask
{
    public enum State
    {
        RUNNING, IDLE, DESTROYED,
    }

    private Listener listener;
    public void setListener(Listener listener)
    {
        this.listener = listener;
    }
    protected PlacementConfig manager;
    public void setManager(PlacementConfig manager)
    {
        this.manager = manager;
    }

    protected long startTime = -1;
    protected boolean succeeded = false;

    protected void notifySuccess(List<Ad> ads)
    {
        succeeded = true;
        if (listener != null)
            listener.onSuccess(this, ads);
    }

    protected void notifyFailure(AdError error)
    {
        // Logs the outcome of the current load once: success if any notifySuccess happened since
        // startTime was set, with the elapsed time. Resetting startTime to -1 keeps later calls
        // from logging again, while the listener is still notified each time.
        if(startTime!=-1)
        {
            AdStatistics.logEvent("AcbAds_StrategyRequest", succeeded ?
                            "success"
                            :
                            "failed",
                    AdStatistics.formatDuration(System.currentTimeMillis() - startTime),
                    manager,
                    1);
            startTime = -1;
        }

        if (listener != null)
            listener.onFailure(this, error);
    }

    public interface Listener
    {
        public void onSuccess(RequestTask task, List<Ad> ads);

        public void onFailure(RequestTask task, AdError error);
    }
}
