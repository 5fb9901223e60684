package net.vallara.ads.adadapter.TestAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AcbExpressAd;
import net.vallara.ads.base.AcbExpressAdapter;
import net.vallara.ads.base.Ad;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.common.utils.AdError;

/**
 * Test vendor "Test". Its placement id says what a load does: "ok:NAME:DELAY_MS" loads one ad described NAME,
 * "fail:CODE:DELAY_MS" fails with CODE. It counts loads per id and the most loads running at once.
 */
public class TestAdapter extends AcbExpressAdapter {
    public static final Map<String, Integer> loads = new HashMap<>();
    public static int running;
    public static int maxRunning;

    public static void reset() {
        loads.clear();
        running = 0;
        maxRunning = 0;
    }

    public static boolean initSDK(Context context) {
        return true;
    }

    public TestAdapter(Context context, AdItem item) {
        super(context, item);
    }

    @Override
    protected boolean isSDKReady() {
        return true;
    }

    @Override
    public void configureRequestPolicy() {
    }

    @Override
    public void loadAd() {
        final String id = adItem.getPlacementIds()[0];
        final String[] parts = id.split(":");
        loads.put(id, loads.containsKey(id) ? loads.get(id) + 1 : 1);
        maxRunning = Math.max(maxRunning, ++running);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                running--;
                if (parts[0].equals("ok")) {
                    notifyAdLoaded(new ArrayList<Ad>(Collections.singletonList(new TestAd(adItem, parts[1]))));
                } else {
                    notifyAdLoadFailed(new AdError(Integer.parseInt(parts[1]), "test failure"));
                }
            }
        }, Long.parseLong(parts[2]));
    }

    public static class TestAd extends AcbExpressAd {
        public final String name;

        TestAd(AdItem item, String name) {
            super(item);
            this.name = name;
        }

        @Override
        public String getDescription() {
            return name;
        }

        @Override
        public View createView(Context context) {
            return new View(context);
        }
    }
}
