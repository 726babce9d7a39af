/*
 * Holds effect pack bundles keyed by SKU in a singleton created on the first getInstance call. Its
 * constructor builds the one bundle from the packs then in Lib's data cache whose SKUs are among
 * four listed ones. Callers look bundles up by key, by name or by the id of a member pack; packs
 * added to the cache later are not picked up.
 */
package app.editor;

import model.EffectPack;

import app.core.Lib;

import com.ixlevia.photostudio.data.BasePackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackRegistry {
    private static PackRegistry instance;
    /**
     * Maps a bundle SKU to its bundle; filled once by loadBundles.
     */
    private Map<String, EffectPack> packs;

    private PackRegistry() {
        loadBundles();
    }

    public static PackRegistry getInstance() {
        if (instance == null) {
            instance = new PackRegistry();
        }
        return instance;
    }

    private void loadBundles() {
        packs = new HashMap<>();

        EffectPack bundle = new EffectPack();
        bundle.setName("DOUBLE MOMENT");
        bundle.setId(20011);
        bundle.setSku("bundle1_v2");
        for (BasePackage p : Lib.getDataCache().getAllPacks()) {
            // A pack whose SKU is null would make this String switch throw NullPointerException.
            switch (p.getSku()) {
                case "seffects71" :
                case "seffects65" :
                case "seffects74" :
                case "seffects78" :
                    bundle.addPack(p);
                    break;
            }
        }

        packs.put("bundle1_v2", bundle);
    }

    /**
     * Keeps scanning after a match, so with two bundles of the same name the one seen last in the
     * map wins; null when none matches.
     */
    public EffectPack findPackByName(String name) {
        EffectPack result = null;
        for (EffectPack pack : packs.values()) {
            if (pack.getName().equals(name)) {
                result = pack;
            }
        }
        return result;
    }

    public EffectPack getPackByKey(String key) {
        return packs.get(key);
    }

    /**
     * A new list on each call, so changing it leaves the map untouched.
     */
    public List<EffectPack> getAllPacks() {
        return new ArrayList<>(packs.values());
    }

    public boolean hasPack(String key) {
        return packs.containsKey(key);
    }

    /**
     * True when any bundle contains a pack with this id, not when a bundle's own id matches.
     */
    public boolean containsItem(int packId) {
        for (EffectPack bundle : packs.values()) {
            for (BasePackage pack : bundle.getPacks()) {
                if (pack.getPackId() == packId) {
                    return true;
                }
            }
        }
        return false;
    }
}
