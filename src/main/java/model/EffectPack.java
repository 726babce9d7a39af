package model;

import com.ixlevia.photostudio.data.BasePackage;

import java.util.ArrayList;
import java.util.List;

/**
 * A bundle: several packs sold together under one SKU.
 */
public class EffectPack {
    private int id;
    private String name;
    private String sku;
    private final List<BasePackage> packs = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void addPack(BasePackage pack) {
        packs.add(pack);
    }

    /**
     * The bundle's own list, in the order the packs were added.
     */
    public List<BasePackage> getPacks() {
        return packs;
    }

    public int getPackCount() {
        return packs.size();
    }
}
