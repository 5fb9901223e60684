package net.vallara.ads.placement;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tormerio.app.framework.AppContextHolder;

import net.vallara.ads.AdTestData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderManagerTest {
    private final Set<String> loadable = new HashSet<>();
    private final Set<String> made = new HashSet<>();

    private final AdLoaderManager manager = new AdLoaderManager() {
        @Override
        protected boolean shouldLoad(String placement) {
            return loadable.contains(placement);
        }

        @Override
        protected PlacementConfig getPlacementConfig(String placement) {
            made.add(placement);
            return PlacementConfig.create(placement, AdTestData.map("{'parallelList': [{'vendor': 'Test'}]}"));
        }
    };

    @After
    public void forgetCountryCode() throws Exception {
        AdTestData.forgetCountryCode();
    }

    @Test
    public void registerGetLoaderAndLoadAll() {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.init(context);
        loadable.add("A");
        manager.registerPlacements("A", "B", "A");
        assertTrue(made.contains("A") && !made.contains("B")); // B is not to load yet

        PlacementConfig configA = manager.getPlacementConfig("A");
        AdPool poolA = manager.getLoader(context, configA);
        assertNotNull(poolA);
        assertSame(poolA, manager.getLoader(context, configA));
        assertNull(manager.getLoader(context, manager.getPlacementConfig("C"))); // not registered
        assertNull(manager.getLoader(context, null));

        loadable.add("B");
        made.clear();
        manager.loadAll();
        assertTrue(made.contains("B"));
        assertTrue(poolA.getConfig() != configA); // the existing pool got a fresh config
        assertSame(poolA, manager.getLoader(context, configA));
    }
}
