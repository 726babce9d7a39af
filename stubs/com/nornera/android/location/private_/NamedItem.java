// Stand-in for a missing part of the location SDK copy: an item with a name and a value that may be available
// (only CollectionUtils names it).
package com.nornera.android.location.private_;

public interface NamedItem {
    boolean isAvailable();

    String getValue();

    String getName();
}
