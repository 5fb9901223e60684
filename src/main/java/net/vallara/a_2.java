package net.vallara;

import android.content.Context;

import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.expressad.b_2;

/**
 * The ad library's entry. It is started once with the app's context; placements registered before that get
 * their pools then.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private Context context;

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
        b_2.b().loadAll();
    }

    /** The app calls this for a user whose data-usage consent is not given; the library only records it. */
    public void a(int level, int flags) {
        AdLog.i("AcbAds", "data usage not consented: " + level + ", " + flags);
    }

    public boolean isStarted() {
        return context != null;
    }
}
