package net.vallara.ads.base;

import java.util.Map;

import net.vallara.ads.common.utils.ConfigReader;

/**
 * A banner's vendor entry: an AdItem with the banner size (adSize {width, height}, in dp).
 */
public class ExpressAdItem extends AdItem {
    public static final class AdSize {
        private final int width;
        private final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final AdSize adSize;

    ExpressAdItem(Map<String, ?> rawConfig, String placementName) {
        super(rawConfig, placementName);
        adSize = new AdSize(ConfigReader.getInt(rawConfig, 320, "adSize", "width"),
                ConfigReader.getInt(rawConfig, 50, "adSize", "height"));
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
