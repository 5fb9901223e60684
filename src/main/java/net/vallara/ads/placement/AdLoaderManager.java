/*
 * Keeps one AdPool per registered placement name, created when a placement is registered or loaded
 * and shouldLoad approves it. The public methods are synchronized and share the name list and the
 * pool map; getLoader only serves names that are already registered.
 */
package net.vallara.ads.placement;

import android.content.Context;

import com.tormerio.app.framework.AppContextHolder;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;


public abstract class AdLoaderManager {
    private HashMap<String, AdPool> loaders = new HashMap<>();
    private CopyOnWriteArrayList<String> placementNames = new CopyOnWriteArrayList<>();

    protected abstract boolean shouldLoad(String placement);

    protected abstract PlacementConfig getPlacementConfig(String placement);

    /**
     * Returns the pool of a registered placement, creating it on first use.
     * Unregistered placements yield null.
     */
    public synchronized AdPool getLoader(Context context, PlacementConfig config) {
        // A null config, for example from getPlacementConfig, yields no pool.
        if (config == null) {
            return null;
        }

        // Names not registered get no pool, which is why registerPlacements adds the name before
        // calling getLoader.
        if (!placementNames.contains(config.getPlacementName())) {
            return null;
        }

        // An existing pool is returned as is, so one placement name never gets a second pool.
        AdPool loader = loaders.get(config.getPlacementName());
        if (loader != null) {
            return loader;
        }

        loader = new AdPool(context, config, this);
        loaders.put(config.getPlacementName(), loader);
        return loader;
    }

    /**
     * Registers placements. Registering a placement more than once is acceptable.
     * @param placements placement names
     */
    public synchronized void registerPlacements(String... placements) {
        if (placements == null || placements.length <= 0) {
            return;
        }
        for (String placement : placements) {
            // Names already registered are skipped, so repeating a placement creates nothing new.
            if (!placementNames.contains(placement)) {
                placementNames.add(placement);
                if (!loaders.containsKey(placement)) {
                    if (shouldLoad(placement)) {
                        PlacementConfig config = getPlacementConfig(placement);
                        getLoader(AppContextHolder.getContext(), config);
                    }
                }
            }
        }
    }

    /**
     * Pools that exist get a freshly read config; registered names without a pool get one when
     * shouldLoad allows it.
     */
    public synchronized void loadAll() {
        for (String placement : placementNames) {
            if (loaders.containsKey(placement)) {
                PlacementConfig config = getPlacementConfig(placement);
                loaders.get(placement).updateConfig(config);
            } else if (shouldLoad(placement)) {
                PlacementConfig config = getPlacementConfig(placement);
                getLoader(AppContextHolder.getContext(), config);
            }
        }
    }
}
