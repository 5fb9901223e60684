package net.vallara.ads.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.vallara.ads.common.utils.ConfigReader;
import net.vallara.ads.placement.PlacementConfig;

/**
 * One vendor entry of a placement's pool, read from its config map: vendor (the adapter's name, for example
 * "DfpBanner"), placementIds, cpm, priority, loadCount (default 1), contentUrl, categories (1 app install, 2 content;
 * none listed means all), vendorConfig, and for banners adSize {width, height}. It also keeps the request limits:
 * at most maxLoadsInWindow loads in windowInSecond seconds and maxRunningLoads at a time.
 */
public class AdItem {
    public static final class Vendor {
        private final String name;

        Vendor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final Map<String, ?> rawConfig;
    private final String placementName;
    private final Vendor vendor;
    private final String[] placementIds;
    private AdPolicy policy;
    private int windowInSecond;
    private int maxLoadsInWindow;
    private int maxRunningLoads;
    private final List<Long> loadTimes = new ArrayList<>();
    private int runningLoads;

    protected AdItem(Map<String, ?> rawConfig, String placementName) {
        this.rawConfig = rawConfig;
        this.placementName = placementName;
        vendor = new Vendor(ConfigReader.getString(rawConfig, "", "vendor"));
        List<?> ids = ConfigReader.getList(rawConfig, "placementIds");
        placementIds = new String[ids == null ? 0 : ids.size()];
        for (int i = 0; i < placementIds.length; i++) {
            placementIds[i] = String.valueOf(ids.get(i));
        }
    }

    @SuppressWarnings("unchecked")
    public static AdItem create(Map rawConfig, String placementName, PlacementConfig.CacheConfig cacheConfig) {
        if (rawConfig == null || TextUtils.isEmpty(ConfigReader.getString(rawConfig, "", "vendor"))) {
            return null;
        }
        return ConfigReader.getMap(rawConfig, "adSize") != null
                ? new ExpressAdItem(rawConfig, placementName) : new AdItem(rawConfig, placementName);
    }

    public void setPolicy(AdPolicy policy) {
        this.policy = policy;
    }

    public String getPlacementName() {
        return placementName;
    }

    public Vendor getVendor() {
        return vendor;
    }

    public String getVendorName() {
        return vendor.getName();
    }

    public String getVendorId() {
        return vendor.getName() + (placementIds.length > 0 ? ":" + placementIds[0] : "");
    }

    public String[] getPlacementIds() {
        return placementIds;
    }

    public float getCpm() {
        return Float.parseFloat(ConfigReader.getString(rawConfig, "0", "cpm"));
    }

    public int getPriority() {
        return ConfigReader.getInt(rawConfig, 0, "priority");
    }

    public int getLoadCount() {
        return Math.max(1, ConfigReader.getInt(rawConfig, 1, "loadCount"));
    }

    public String getContentUrl() {
        return ConfigReader.getString(rawConfig, null, "contentUrl");
    }

    public boolean supportsCategory(int category) {
        List<?> categories = ConfigReader.getList(rawConfig, "categories");
        if (categories == null || categories.isEmpty()) {
            return true;
        }
        for (Object value : categories) {
            if (String.valueOf(category).equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    public Map<String, ?> getConfigMap() {
        return rawConfig;
    }

    public Map<String, ?> getVendorConfig() {
        Map<String, ?> config = ConfigReader.getMap(rawConfig, "vendorConfig");
        return config != null ? config : Collections.<String, Object>emptyMap();
    }

    public synchronized void setLoadLimits(int windowInSecond, int maxLoadsInWindow, int maxRunningLoads) {
        this.windowInSecond = windowInSecond;
        this.maxLoadsInWindow = maxLoadsInWindow;
        this.maxRunningLoads = maxRunningLoads;
    }

    /** Counts a load in when the limits allow one more now. */
    synchronized boolean startLoad() {
        int window = policy != null && policy.windowInSecond > 0 ? policy.windowInSecond : windowInSecond;
        int maxLoads = policy != null && policy.maxLoadsInWindow > 0 ? policy.maxLoadsInWindow : maxLoadsInWindow;
        int maxRunning = policy != null && policy.maxRunningLoads > 0 ? policy.maxRunningLoads : maxRunningLoads;
        long now = System.currentTimeMillis();
        while (!loadTimes.isEmpty() && now - loadTimes.get(0) >= window * 1000L) {
            loadTimes.remove(0);
        }
        if ((maxLoads > 0 && loadTimes.size() >= maxLoads) || (maxRunning > 0 && runningLoads >= maxRunning)) {
            return false;
        }
        loadTimes.add(now);
        runningLoads++;
        return true;
    }

    synchronized void endLoad() {
        runningLoads = Math.max(0, runningLoads - 1);
    }

    @Override
    public String toString() {
        return getVendorId() + " cpm=" + getCpm() + " priority=" + getPriority();
    }
}
