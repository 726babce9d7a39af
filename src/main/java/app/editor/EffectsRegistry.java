/*
 * Lazily created singleton that holds the known PiP effects by id and, for each effect pack, the
 * inclusive range of effect ids it owns. Construction loads an index from effect id to image pack
 * id and registers the ranges of all PiP packs in the data cache. It then builds effects for the
 * installed packs and subscribes to later pack updates. Those updates re-register ranges and add
 * effects once a pack becomes installed. Effects are only ever added to the map, never removed.
 */
package app.editor;

import android.util.Pair;
import android.util.SparseIntArray;

import com.ixlevia.photostudio.algorithm.NDKBridge;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.DebugFlags;
import com.ixlevia.photostudio.utils.EmptyObserver;
import com.ixlevia.valrivex.core.App;

import app.core.Lib;
import app.pack.ContentTypes;
import app.pack.KeyStreamCipher;
import effects.Effect;
import loader.EffectIndexLoader;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class EffectsRegistry {

    private static volatile EffectsRegistry INSTANCE;
    /**
     * Loaded on first use. It gives the image pack id for an effect id, read as 0 when absent.
     */
    private SparseIntArray effectIndex;

    /**
     * Maps a pack id to its (first, last) effect ids, both inclusive.
     */
    private final Map<Integer, Pair<Integer, Integer>> packRanges;
    private final Map<Integer, Effect> effectsById;

    private EffectsRegistry() {
        packRanges = new HashMap<>();
        effectsById = new HashMap<>();

        init();
    }

    /**
     * Picks uniformly from a fixed list of seven ids, independent of which packs are loaded. A new
     * Random is made on each call.
     */
    public static int randomEffectId() {
        int[] availableEffects = {
            1318, 1316, 1311, 1303, 1302, 1307, 1306
        };

        Random random = new Random();
        int shortIndex = random.nextInt(availableEffects.length);
        return availableEffects[shortIndex];
    }

    private void addEffectIfAbsent(Effect effect) {
        Integer id = effect.getId();
        if (!effectsById.containsKey(id)) {
            effectsById.put(id, effect);
        }
    }

    private void addEffectRange(int from, int to, int packId) {
        // differentId is the position inside the range. For 1300..1319, effects 1300 to 1303 get
        // pack id 0 and 1304 onward get packId.
        for (int i = from, differentId = 0; i <= to; i++, differentId++) {
            int imagePackId = getEffectIndex().get(i, 0);
            // The first four effects of a range get no pack id
            Effect effect = new Effect(i, differentId < 4 ? 0 : packId, imagePackId);
            addEffectIfAbsent(effect);
        }
    }

    /**
     * Returns obfuscation key for the effect
     *
     * @param effectId The id of effect
     */
    public static KeyStreamCipher getPackKey(int effectId) {
        // A key is built only when DebugFlags.enabled is set and the effect's pack has a non-empty
        // SKU. Otherwise the method returns null.
        if (DebugFlags.enabled) {
            int packId = EffectsRegistry.getInstance().getPackIdForEffect(effectId);
            BasePackage pack = Lib.getDataCache().getPack(packId);

            if (pack != null && !pack.getSku().equals("")) {
                NDKBridge ndkBridge = new NDKBridge();
                return new KeyStreamCipher(ndkBridge.getKey(pack.getSku()).getBytes());
            }
        }
        return null;
    }

    private void registerPackRange(BasePackage pack) {
        // Packs without positive start and end ids get no range, so addPackEffects would throw for
        // them.
        if (pack.getStartId() > 0 && pack.getEndId() > 0) {
            packRanges.put(pack.getPackId(), Pair.create(pack.getStartId(), pack.getEndId()));
        }
    }

    private SparseIntArray getEffectIndex() {
        if (effectIndex == null) {
            EffectIndexLoader indexLoader = new EffectIndexLoader(App.getInstance());
            effectIndex = indexLoader.load();
        }
        return effectIndex;
    }

    public static EffectsRegistry getInstance() {
        // Double-checked locking on App.class. The volatile field makes the fully built instance
        // visible to other threads.
        if (INSTANCE == null) {
            synchronized (App.class) {
                if (INSTANCE == null) {
                    INSTANCE = new EffectsRegistry();
                }
            }
        }
        return INSTANCE;
    }

    private void init() {
        getEffectIndex(); // warmup

        List<BasePackage> packs = Lib.getDataCache().getPacksOfType(ContentTypes.PIP_EFFECTS);
        for (BasePackage pack : packs) {
            registerPackRange(pack);

            // Only add effects for installed packs
            if (pack.isInstalled()) {
                addPackEffects(pack.getPackId());
            }
        }

        subscribePacks();
    }

    private static int compareEffectIds(Effect q, Effect w) {
        return q.getId() - w.getId();
    }

    private static boolean isInPackRange(Pair<Integer, Integer> range, Effect e) {
        return e.getId() >= range.first && e.getId() <= range.second;
    }

    /**
     * Moves an effect that is already listed to index position, shifting the effects in between.
     * It does nothing when position is past the end, when the id is unknown or not in the list, or
     * when the effect is already there.
     */
    private void moveToPosition(List<Effect> effects, int position, int effectId) {
        if (position < effects.size() && effectsById.containsKey(effectId)) {
            Effect effect = effectsById.get(effectId);
            int currentPos = effects.indexOf(effect);

            if (currentPos == -1) return;
            if (currentPos == position) return;

            effects.add(position, effects.remove(currentPos));
        }
    }

    private void subscribePacks() {
        EmptyObserver<BasePackage> onPackListener = new EmptyObserver<BasePackage>() {
            @Override
            public void onNext(BasePackage pack) {
                // Read before updateFromPack, which may register or change the range.
                Pair<Integer, Integer> loadedRange = packRanges.get(pack.getPackId());
                boolean alreadyLoaded = loadedRange != null && effectsById.containsKey(loadedRange.first);

                updateFromPack(EffectsRegistry.this, pack);
                // An install event for a pack whose first effect is not yet present builds its
                // effects from the range that updateFromPack just registered.
                if (pack.isInstalled() && !alreadyLoaded) {
                    addPackEffects(pack.getPackId());
                }
            }
        };

        Lib.getDataCache().subscribeToType(ContentTypes.PIP_EFFECTS, onPackListener);
    }

    public void addPackEffects(int packId) {
        Pair<Integer, Integer> range = packRanges.get(packId);
        if (range == null) {
            throw new AssertionError("Please add effects adding handler for packId: " + packId);
        }

        addEffectRange(range.first, range.second, packId);
    }

    public Effect getEffect(int effectId) {
        return effectsById.get(effectId);
    }

    @SuppressWarnings("ConstantConditions")
    public List<Effect> getEffectsForPack(int packId) {
        List<Effect> result = new ArrayList<>();
        Pair<Integer, Integer> range = packRanges.get(packId);

        // Effects are sorted by ascending id and kept only when inside the pack's range. A pack
        // with no range gives an empty list.
        if (range != null) {
            result.addAll(
                    Stream.of(effectsById.values())
                            .sorted(EffectsRegistry::compareEffectIds)
                            .filter(e -> isInPackRange(range, e))
                            .toList()
            );
        }

        // The moves run in order, each to a fixed index, so for pack 62 the list starts 1307,
        // 1306, 1309 and so on. An id missing from the list is skipped, while later ids still go
        // to their own index.
        if (!result.isEmpty() && packId == 62) {
            moveToPosition(result, 0, 1307);
            moveToPosition(result, 1, 1306);
            moveToPosition(result, 2, 1309);
            moveToPosition(result, 3, 1310);
            moveToPosition(result, 4, 1312);
            moveToPosition(result, 5, 1313);
            moveToPosition(result, 6, 1314);
            moveToPosition(result, 7, 1315);
            moveToPosition(result, 8, 1317);
        }

        EffectSorter.sortByReviewOrder(result);

        return result;
    }

    public int getEffectValue(int id) {
        Effect effect = getEffect(id);

        // Unknown ids give 0.
        return effect != null ? effect.getValue() : 0;
    }

    public int[] getPackEffectIds(int packId) {
        Pair<Integer, Integer> range = packRanges.get(packId);
        // Expects a registered range. The count is inclusive, so 1300..1319 gives 20 ids.
        int count = range.second - range.first + 1;
        int[] ids = new int[count];
        for (int index = 0; index < count; index++) {
            ids[index] = range.first + index;
        }
        return ids;
    }

    public int getPackIdForEffect(int effectId) {
        // Linear scan in HashMap order. The first range containing the id wins, and 0 means no
        // pack.
        for (Integer packId : packRanges.keySet()) {
            Pair<Integer, Integer> range = packRanges.get(packId);
            if (range != null && effectId >= range.first && effectId <= range.second) {
                return packId;
            }
        }
        return 0;
    }

    /**
     * Returns true if the effect is one of the first four effects of its pack,
     * or if it belongs to no known pack range.
     */
    public boolean isEffectInPack(int id) {
        for (Integer key : packRanges.keySet()) {
            Pair<Integer, Integer> range = packRanges.get(key);
            // For example, with range 1300..1319, id 1303 gives true and 1304 gives false. An id
            // in no range falls through to true.
            if (range != null && id >= range.first && id <= range.second) {
                return id >= range.first && id <= (range.first + 3);
            }
        }
        return true;
    }

    static void updateFromPack(EffectsRegistry registry, BasePackage pack) {
        // put replaces any earlier range for the same pack id. Effects that were already built
        // stay in the map.
        registry.registerPackRange(pack);
    }

}
