// Stand-in for a missing part of the location SDK copy: the value and name of an available item (only
// CollectionUtils makes one).
package com.nornera.android.location.private_;

public class ItemInfo {
    private final String value;
    private final String name;

    public ItemInfo(String value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
