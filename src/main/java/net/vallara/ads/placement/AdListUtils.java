package net.vallara.ads.placement;

import java.util.List;

import net.vallara.ads.base.Ad;

/**
 * Helpers for lists of ads.
 */
final class AdListUtils {
    private AdListUtils() {
    }

    /** True when the list holds this ad or one with the same description (the same ad served again). */
    static boolean containsSameAd(List<Ad> ads, Ad ad) {
        if (ads == null) {
            return false;
        }
        for (Ad other : ads) {
            if (other == ad || other.getDescription().equals(ad.getDescription())) {
                return true;
            }
        }
        return false;
    }
}
