/*
 * Parses a placement's raw configuration map into typed settings: top-level flags, a cache config,
 * optional preload and retry configs from the preload and preemption sections, and a pool config
 * with serial and parallel ad item lists. create builds a PlacementConfig only from a non-empty
 * map, and its constructor runs parseConfig, which builds the cache config first because the pool
 * config hands it to every ad item. PoolConfig keeps items for which passesFilter returns false on
 * the OS version, sorts each list by descending priority and fills in a parallel count when none
 * is set. The nested create methods return null for a null map.
 */
package net.vallara.ads.placement;

import android.os.Build;
import android.text.TextUtils;

import com.tormerio.commons.countrycode.CountryCodeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.AdPolicy;
import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.common.utils.ConfigReader;

/**
 * Configuration of an ad placement.
 */
public class PlacementConfig {
    private String placementName;
    private PoolConfig poolConfig;
    private PreloadConfig preloadConfig;
    private CacheConfig cacheConfig;
    private RetryConfig retryConfig;
    private boolean deDuplicate;
    /**
     * Read by AdLoader to decide whether to record handed-out ads and hold back repeats.
     */
    private boolean loaderDeDuplicate;
    private boolean preloadOnlyInWifi;
    private boolean packageFilter;
    /**
     * Defaults to true, unlike the other flags here, which default to false.
     */
    private boolean strictMinShowTime;

    /**
     * Parsing happens during construction, so every getter is ready once create returns.
     */
    protected PlacementConfig(String placement, Map<String, ?> rawConfig) {
        placementName = placement;
        parseConfig(placementName, rawConfig);
    }

    /**
     * Matches fieldValue case-insensitively by prefix against the lists under fieldName plus
     * Filter and fieldName plus Exception. With a non-empty filter list it returns false if any
     * filter is a prefix and true otherwise; with no filters it returns true only if some
     * exception is a prefix. Example: fieldValue 9.0 with filters [8, 9] gives false; with no
     * filters and exceptions [9] it gives true. Non-string entries are skipped.
     */
    private static boolean passesFilter(Map<String, ?> rawConfig, String fieldName, String fieldValue) {
        String filterKey = fieldName + "Filter";
        String exceptionKey = fieldName + "Exception";
        String fieldValueUC = fieldValue.toUpperCase();

        List<?> filters = ConfigReader.getList(rawConfig, filterKey);
        List<?> exceptions = ConfigReader.getList(rawConfig, exceptionKey);

        if (filters == null || filters.size() <= 0) {
            if (exceptions != null && exceptions.size() > 0) {
                for (Object exception : exceptions) {
                    if (exception instanceof String && fieldValueUC.startsWith(((String) exception).toUpperCase())) {
                        return true;
                    }
                }
            }
            return false;
        }

        for (Object filter : filters) {
            if (filter instanceof String && fieldValueUC.startsWith(((String) filter).toUpperCase())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null or empty map yields null rather than a config holding only defaults.
     */
    public static PlacementConfig create(String name, Map<String, ?> rawConfig) {
        PlacementConfig config = null;
        if (rawConfig != null && rawConfig.size() != 0) {
            config = new PlacementConfig(name, rawConfig);
        }
        return config;
    }

    /**
     * Hook for subclasses that need their own PoolConfig type.
     */
    protected PoolConfig createPoolConfig(String name, Map<String, ?> rawConfig, CacheConfig placementCacheConfig) {
        return new PoolConfig(rawConfig, name, placementCacheConfig);
    }

    /**
     * cacheConfig is read from the top level of the same map and must exist before
     * createPoolConfig, which passes it on to the ad items.
     */
    protected void parseConfig(String placement, Map<String, ?> rawConfig) {
        preloadConfig = PreloadConfig.create(ConfigReader.getMap(rawConfig, "preload"));
        retryConfig = RetryConfig.create(ConfigReader.getMap(rawConfig, "preemption"));
        cacheConfig = CacheConfig.create(rawConfig);
        poolConfig = createPoolConfig(placement, rawConfig, cacheConfig);
        deDuplicate = ConfigReader.getBoolean(rawConfig, false, "deDuplicate");
        loaderDeDuplicate = ConfigReader.getBoolean(rawConfig, false, "loaderDeDuplicate");
        preloadOnlyInWifi = ConfigReader.getBoolean(rawConfig, false, "preloadOnlyInWifi");
        packageFilter = ConfigReader.getBoolean(rawConfig, false, "packageFilter");
        strictMinShowTime = ConfigReader.getBoolean(rawConfig, true, "strictMinShowTime");
    }

    public boolean isPackageFilter() {
        return packageFilter;
    }

    public boolean isPreloadOnlyInWifi() {
        return preloadOnlyInWifi;
    }

    public RetryConfig getRetryConfig() {
        return retryConfig;
    }

    public boolean isDeDuplicate() {
        return deDuplicate;
    }

    public boolean isLoaderDeDuplicate() {
        return loaderDeDuplicate;
    }

    public boolean isStrictMinShowTime() {
        return strictMinShowTime;
    }

    public PoolConfig getPoolConfig() {
        return poolConfig;
    }

    public PreloadConfig getPreloadConfig() {
        return preloadConfig;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public String getPlacementName() {
        return placementName;
    }

    /**
     * True only when a preload section produced a PreloadConfig.
     */
    public boolean hasPreload() {
        return preloadConfig != null;
    }

    @Override
    public String toString() {
        return super.toString() + ": { \n" + "\tpreload=" + preloadConfig + "\n" + "\tpoolConfig=" + poolConfig + "\n"
                + "\tdeDuplicate=" + deDuplicate + "\n" + "\tloaderDeDuplicate=" + loaderDeDuplicate + "\n"
                + "\tpreloadOnlyInWifi=" + preloadOnlyInWifi + "\n" + "\tpackageFilter=" + packageFilter + "\n"
                + "\tstrictMinShowTime=" + strictMinShowTime + "\n" + "}";
    }

    /**
     * Retry settings read from the preemption section.
     */
    public static class RetryConfig {
        private int roundGapInSecond;
        private int maxRetryNumber;
        private int startDelayInSecond;
        private boolean enabled;

        private RetryConfig(Map<String, ?> rawConfig) {
            // A negative value falls back to the same default as a missing one: 20 seconds between
            // rounds, 5 retries, no start delay.
            roundGapInSecond = ConfigReader.getInt(rawConfig, 20, "roundGapInSecond");
            if (roundGapInSecond < 0) {
                roundGapInSecond = 20;
            }
            maxRetryNumber = ConfigReader.getInt(rawConfig, 5, "maxRetryNumber");
            if (maxRetryNumber < 0) {
                maxRetryNumber = 5;
            }
            startDelayInSecond = ConfigReader.getInt(rawConfig, 0, "startDelayInSecond");
            if (startDelayInSecond < 0) {
                startDelayInSecond = 0;
            }
            // Retry stays off unless the enable key is true.
            enabled = ConfigReader.getBoolean(rawConfig, false, "enable");
        }

        static RetryConfig create(Map<String, ?> rawConfig) {
            RetryConfig config = null;
            if (null != rawConfig) {
                config = new RetryConfig(rawConfig);
            }
            return config;
        }

        public int getRoundGapInSecond() {
            return roundGapInSecond;
        }

        public int getMaxRetryNumber() {
            return maxRetryNumber;
        }

        public int getStartDelayInSecond() {
            return startDelayInSecond;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Holds one placement's ad item lists, the parallel count and the policy shared by every item.
     */
    public static class PoolConfig {
        private List<AdItem> serialList;
        private List<AdItem> parallelList;
        private int parallelCount;
        private int tempInventoryTime;
        private String placementName;
        private AdPolicy policy;

        protected PoolConfig(Map<String, ?> rawConfig, String placement, CacheConfig cacheConfig) {
            placementName = placement;
            // The policy is built before parse because parseAdList attaches it to every item.
            policy = AdPolicy.create(ConfigReader.getMap(rawConfig, "policy"));
            parse(rawConfig, placementName, cacheConfig);
        }

        /**
         * Runs only in strict mode. If any listed banner adapter class can be loaded, an ad item
         * whose vendor name contains express, ignoring case, makes this throw a RuntimeException,
         * except for the one exact name excluded in the check.
         */
        private void verifyBannerAdapters() {
            String[] adapters = {
                    "net.vallara.ads.adadapter.AdmobBannerAdapter.AdmobBannerAdapter",
                    "net.vallara.ads.adadapter.AdxBannerAdapter.AdxBannerAdapter",
                    "net.vallara.ads.adadapter.InneractiveBannerAdapter.InneractiveBannerAdapter",
                    "net.vallara.ads.adadapter.MopubBannerAdapter.MopubBannerAdapter",
                    "net.vallara.ads.adadapter.NexageBannerAdapter.NexageBannerAdapter",
                    "net.vallara.ads.adadapter.AmazonBannerAdapter.AmazonBannerAdapter"
            };
            boolean bannerAds = false;
            // The first class found is enough; ClassNotFoundException just moves on to the next
            // name.
            for (String cls : adapters) {
                try {
                    Class.forName(cls);
                    bannerAds = true;
                    break;
                } catch (ClassNotFoundException ignored) {
                    // if this class is not present, go on with the next one
                }
            }
            if (bannerAds) {
                List<AdItem> allAdItems = new ArrayList<>();
                allAdItems.addAll(serialList);
                allAdItems.addAll(parallelList);

                for (AdItem item : allAdItems) {
                    if (!TextUtils.isEmpty(item.getVendorName()) && item.getVendorName().toLowerCase().contains("express")
                            && !item.getVendorName().toLowerCase().equals("admobnativeexpress")) {
                        throw new RuntimeException("Placement: " + getPlacementName()
                                + " has banner aditem, so remove all the express aditem!");
                    }
                }

            }
        }

        /**
         * An item is kept only when passesFilter returns false for the device's OS release under
         * the osVersion keys and createAdItem returns non-null; each kept item gets this pool's
         * policy.
         */
        private List<AdItem> parseAdList(Map<String, ?> rawConfig, String listKey, CacheConfig cacheConfig) {
            List<Map> list = ConfigReader.getList(rawConfig, listKey);
            List<AdItem> ret = new ArrayList<>();
            CountryCodeManager.getInstance().getCountryCode();
            String osVersion = Build.VERSION.RELEASE;

            if (list != null) {
                for (Map rawItem : list) {
                    if (!PlacementConfig.passesFilter(rawItem, "osVersion", osVersion)) {
                        AdItem item = createAdItem(rawItem, placementName, cacheConfig);
                        if (item != null) {
                            item.setPolicy(policy);
                            ret.add(item);
                        }
                    }
                }
            }

            // Sorts by descending priority; Collections.sort is stable, so equal priorities keep
            // their config order. Example: priorities 1, 5, 3 become 5, 3, 1.
            Collections.sort(ret, new Comparator<AdItem>() {
                @Override
                public int compare(AdItem lhs, AdItem rhs) {
                    if (rhs.getPriority() == lhs.getPriority()) {
                        return 0;
                    } else if (rhs.getPriority() > lhs.getPriority()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });

            return ret;
        }

        @SuppressWarnings("unchecked")
        protected void parse(Map<String, ?> rawConfig, String placement, CacheConfig cacheConfig) {
            serialList = parseAdList(rawConfig, "serialList", cacheConfig);
            parallelList = parseAdList(rawConfig, "parallelList", cacheConfig);
            parallelCount = ConfigReader.getInt(rawConfig, 0, "parallelCount");
            tempInventoryTime = ConfigReader.getInt(rawConfig, 0, "tempInventoryTime");

            // A missing or non-positive parallelCount becomes a third of the parallel list,
            // rounded, and at least 1. Example: 7 items give round(2.33) = 2, 2 items give
            // round(0.67) = 1, and an empty list gives 1.
            if (parallelCount <= 0) {
                parallelCount = Math.round(parallelList.size() / 3.0f);
                if (parallelCount <= 0) {
                    parallelCount = 1;
                }

                if (AdLog.isDebugEnabled()) {
                    AdLog.logDebug("AcdAd-Test", "ParallelCount: " + parallelCount);
                }
            }

            if (AdLog.isStrictMode()) {
                verifyBannerAdapters();
            }
        }

        public String getPlacementName() {
            return placementName;
        }

        /**
         * Hook for subclasses; a null return drops the item from its list.
         */
        protected AdItem createAdItem(Map<String, ?> rawConfig, String placementName, CacheConfig cacheConfig) {
            return AdItem.create(rawConfig, placementName, cacheConfig);
        }

        public List<AdItem> getSerialList() {
            return serialList;
        }

        public List<AdItem> getParallelList() {
            return parallelList;
        }

        public int getParallelCount() {
            return parallelCount;
        }

        public int getTempInventoryTime() {
            return tempInventoryTime;
        }

        @Override
        public String toString() {
            return super.toString() + ": { \n" + "\tparallelCount=" + parallelCount + "\n" + "\ttempInventoryTime="
                    + tempInventoryTime + "\n" + "\tparallelList=" + parallelList + "\n" + "\tserialList="
                    + serialList
                    + "\n" + "}";
        }
    }

    public static class CacheConfig {
        private boolean preCacheIcon;
        private boolean preCacheImage;
        private boolean preCacheVideo;
        private int delayClickableInMillis;

        /**
         * Read from the placement's top-level map rather than a section; every flag defaults to
         * false and the click delay to 0.
         */
        private CacheConfig(Map<String, ?> rawConfig) {
            preCacheIcon = ConfigReader.getBoolean(rawConfig, false, "preCacheIcon");
            preCacheImage = ConfigReader.getBoolean(rawConfig, false, "preCacheImage");
            preCacheVideo = ConfigReader.getBoolean(rawConfig, false, "preCacheVideo");
            delayClickableInMillis = ConfigReader.getInt(rawConfig, 0, "delayClickableInMillisSecond");
        }

        static CacheConfig create(Map<String, ?> rawConfig) {
            CacheConfig config = null;
            if (null != rawConfig) {
                config = new CacheConfig(rawConfig);
            }
            return config;
        }

        public boolean isPreCacheIcon() {
            return preCacheIcon;
        }

        public boolean isPreCacheImage() {
            return preCacheImage;
        }

        public boolean isPreCacheVideo() {
            return preCacheVideo;
        }

        public int getDelayClickableInMillis() {
            return delayClickableInMillis;
        }

        @Override
        public String toString() {
            return "AcbVenderCommonConfig{" +
                    "isPreCacheIcon=" + preCacheIcon +
                    ", isPreCacheImage=" + preCacheImage +
                    ", isPreCacheVideo=" + preCacheVideo +
                    ", delayClickableInMillisSecond=" + delayClickableInMillis +
                    '}';
        }
    }

    public static class PreloadConfig {
        /**
         * Preload modes chosen by the strategy key of the preload section.
         */
        public enum PreloadStrategy {

            SESSION,
            APP,
            MANUAL,
            INITIATIVE;

            /**
             * Keys are the upper-cased constant names, filled once when the enum class
             * initializes.
             */
            private final static HashMap<String, PreloadStrategy> BY_NAME = new HashMap<>();

            static {
                for (PreloadStrategy strategy : values()) {
                    BY_NAME.put(strategy.toString().toUpperCase(), strategy);
                }
            }

            /**
             * Matching ignores case; null or a name that is none of the four constants gives
             * MANUAL.
             */
            public static PreloadStrategy parse(String strategyString) {
                if (strategyString == null) {
                    return MANUAL;
                }

                PreloadStrategy s = BY_NAME.get(strategyString.toUpperCase(Locale.US));

                if (s == null) {
                    return MANUAL;
                }

                return s;
            }
        }

        /**
         * The MANUAL initializer on the strategy field runs before this body, which then
         * overwrites it with the parsed value; a negative inventory is clamped to 0.
         */
        private PreloadConfig(Map<String, ?> rawConfig) {
            strategy = PreloadStrategy.parse(ConfigReader.getString(rawConfig, "", "strategy"));
            inventory = ConfigReader.getInt(rawConfig, 0, "inventory");

            if (inventory < 0) {
                inventory = 0;
            }
        }

        /**
         * Returns null for a null map, which leaves hasPreload false.
         */
        static PreloadConfig create(Map<String, ?> rawConfig) {
            PreloadConfig config = null;
            if (null != rawConfig) {
                config = new PreloadConfig(rawConfig);
            }
            return config;
        }

        private PreloadStrategy strategy = PreloadStrategy.MANUAL;
        private int inventory;

        public PreloadStrategy getStrategy() {
            return strategy;
        }

        public int getInventory() {
            return inventory;
        }

        @Override
        public String toString() {
            return super.toString() + ": {\n" +
                    "\tinventory=" + inventory + "\n" +
                    "\tstrategy=" + strategy + "\n" +
                    "}";
        }
    }
}
