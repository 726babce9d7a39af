package app.editor;

import static org.junit.Assert.*;

import app.core.Lib;
import app.pack.PackManager;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.PSPackage;
import effects.Effect;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pack data cache the app builds at start (PackRepository behind Lib.getDataCache()) and the
 * effect registry on top of it: the default packs, lookups by id and sku, the unlock rules of
 * packs arriving from the config, and the effect-id ranges that tie an effect to its pack.
 */
@RunWith(RobolectricTestRunner.class)
public class PackCacheTest {
    private PackManager<PSPackage, Object> cache;

    @Before
    public void startedCache() throws Exception {
        cache = Lib.getDataCache();
        // The cache finishes its start on the config thread App.onCreate starts.
        CountDownLatch initialized = new CountDownLatch(1);
        cache.addInitListener(initialized::countDown);
        assertTrue("the pack cache initializes", initialized.await(20, TimeUnit.SECONDS));
        // The registry is one per process; each test's app gets its own.
        Field registry = EffectsRegistry.class.getDeclaredField("INSTANCE");
        registry.setAccessible(true);
        registry.set(null, null);
    }

    private static PSPackage pack(int id, String sku, int type, boolean locked, boolean installed) {
        PSPackage pack = new PSPackage(id, "url", sku, 10);
        pack.setContentType(type);
        pack.setLocked(locked);
        pack.setInstalled(installed);
        return pack;
    }

    @Test
    public void packsAreFoundByIdAndSkuWithTheirLocks() {
        // Defaults: the free effect pack 62, installed and open; the bundle, sold and locked.
        PSPackage effects = cache.getPack(62);
        assertSame(effects, cache.getPackByName("seffects10"));
        assertEquals(2, effects.getContentType());
        assertTrue(cache.isUnlocked(62));
        assertFalse(cache.isVisible(62));
        assertTrue(cache.isVisible(20011));
        assertTrue(cache.isRegularName("bundle1_v2"));
        assertTrue(cache.isAdsEnabled());

        // A sold pack goes to the in-app or the subscription names by its sku.
        cache.addPack(pack(701, "pip_sub_month", 14, true, false));
        assertTrue(cache.isSubName("pip_sub_month"));
        assertFalse(cache.isRegularName("pip_sub_month"));

        // New packs from the config: found by id and sku under their type, open outside trial mode.
        PSPackage arrived = pack(702, "pip_new", 2, true, false);
        cache.onPacksChanged(Arrays.asList(arrived));
        assertSame(arrived, cache.getPack(702));
        assertSame(arrived, cache.getPackByName("pip_new"));
        assertFalse(arrived.isLocked());
        assertTrue(cache.isItemAvailable(702, 2));
        assertFalse(cache.isItemAvailable(702, 4));
        assertTrue(cache.getNotInstalledPackIds().contains(702));
        assertFalse(cache.getNotInstalledPackIds().contains(62));

        // Effect packs for the list: type 2 only, each once, pack 62 first.
        List<BasePackage> listed = PackRepository.filterPacks(Arrays.asList(702, 701, 62, 702, 999));
        assertEquals(Arrays.asList(62, 702), Arrays.asList(listed.get(0).getPackId(), listed.get(1).getPackId()));
        assertEquals(2, listed.size());
    }

    @Test
    public void effectIdsMapToTheirPackAndItsInstallState() {
        EffectsRegistry registry = EffectsRegistry.getInstance();
        assertEquals(62, registry.getPackIdForEffect(1300));
        assertEquals(62, registry.getPackIdForEffect(1319));
        assertEquals(0, registry.getPackIdForEffect(1320));
        // The first four effects of a pack are free; effects of no pack are too.
        assertTrue(registry.isEffectInPack(1303));
        assertFalse(registry.isEffectInPack(1304));
        assertTrue(registry.isEffectInPack(1320));

        List<Effect> effects = registry.getEffectsForPack(62);
        assertEquals(20, effects.size());
        Set<Integer> ids = new HashSet<>();
        for (Effect effect : effects) {
            ids.add(effect.getId());
            assertEquals(effect.getId() < 1304 ? 0 : 62, effect.getPackId());
        }
        assertEquals(20, ids.size());
        assertEquals(1310, registry.getPackEffectIds(62)[10]);
        assertTrue(PackRepository.isPackPurchased(1310));
        assertFalse(PackRepository.isPackPurchased(1320));

        // Packs arriving later register their range; an installed one brings its effects at once.
        PSPackage remote = pack(703, "pip_remote", 2, false, false);
        remote.setStartId(1400);
        remote.setEndId(1409);
        PSPackage present = pack(704, "pip_present", 2, false, true);
        present.setStartId(1500);
        present.setEndId(1509);
        cache.addPacks(Arrays.asList(remote, present));
        assertEquals(703, registry.getPackIdForEffect(1405));
        assertTrue(registry.getEffectsForPack(703).isEmpty());
        assertFalse(PackRepository.isPackPurchased(1405));
        assertEquals(704, registry.getPackIdForEffect(1505));
        assertEquals(10, registry.getEffectsForPack(704).size());
        assertTrue(PackRepository.isPackPurchased(1505));
    }
}
