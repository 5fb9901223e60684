package net.vallara.ads.base;

import java.util.Map;

import net.vallara.ads.common.utils.ConfigReader;

/**
 * A placement's request policy: load limits that, where the config gives them, replace the limits each adapter
 * sets on its items (see AdItem.setLoadLimits).
 */
public class AdPolicy {
    final int windowInSecond;
    final int maxLoadsInWindow;
    final int maxRunningLoads;

    private AdPolicy(Map<String, ?> rawConfig) {
        windowInSecond = ConfigReader.getInt(rawConfig, 0, "windowInSecond");
        maxLoadsInWindow = ConfigReader.getInt(rawConfig, 0, "maxLoadsInWindow");
        maxRunningLoads = ConfigReader.getInt(rawConfig, 0, "maxRunningLoads");
    }

    public static AdPolicy create(Map<String, ?> rawConfig) {
        return rawConfig == null ? null : new AdPolicy(rawConfig);
    }
}
