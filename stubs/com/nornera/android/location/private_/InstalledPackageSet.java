// Stand-in for the location SDK (outside code, served by no registry): the installed apps' names as the SDK sends them (encoded).
package com.nornera.android.location.private_;

import java.util.Set;

public class InstalledPackageSet {
    private final Set<String> packages;

    public InstalledPackageSet(Set<String> packages) {
        this.packages = packages;
    }
}
