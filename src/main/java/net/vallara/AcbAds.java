package net.vallara;

import android.content.Context;

import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.expressad.AcbExpressAdManager;

/**
 * The ad library's entry. It is started once with the app's context; placements registered before that get
 * their pools then.
 */
public class AcbAds {
    private static final AcbAds INSTANCE = new AcbAds();
    private Context context;

    public static AcbAds getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        AcbExpressAdManager.getInstance().loadAll();
    }

    /** The app calls this for a user whose data-usage consent is not given; the library only records it. */
    public void recordDataUsageNotConsented(int level, int flags) {
        AdLog.i("AcbAds", "data usage not consented: " + level + ", " + flags);
    }

    public boolean isStarted() {
        return context != null;
    }
}
