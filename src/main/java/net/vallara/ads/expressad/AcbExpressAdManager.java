package net.vallara.ads.expressad;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.config.ConfigManager;

import net.vallara.ads.placement.AdLoaderManager;
import net.vallara.ads.placement.AdPool;
import net.vallara.ads.placement.PlacementConfig;

/**
 * The express (banner) ad manager. Each placement's config is read from the app config at libAds/ExpressAds/NAME;
 * pools are made once the library has been started.
 */
public class AcbExpressAdManager extends AdLoaderManager {
    private static AcbExpressAdManager instance;

    public static synchronized AcbExpressAdManager getInstance() {
        if (instance == null) {
            instance = new AcbExpressAdManager();
        }
        return instance;
    }

    /** Activates a placement: it gets its pool, which preloads as its config says. */
    public void activatePlacement(String placement) {
        registerPlacements(placement);
    }

    @Override
    protected boolean shouldLoad(String placement) {
        return net.vallara.AcbAds.getInstance().isStarted();
    }

    @Override
    protected PlacementConfig getPlacementConfig(String placement) {
        return PlacementConfig.create(placement, ConfigManager.getMap("libAds", "ExpressAds", placement));
    }

    AdPool getPool(String placement) {
        return getLoader(AppContextHolder.getContext(), getPlacementConfig(placement));
    }
}
