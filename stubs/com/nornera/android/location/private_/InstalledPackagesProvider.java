// Stand-in for the location SDK (outside code, served by no registry): keeps the list of the installed apps and
// tells when it changed or grew old.
package com.nornera.android.location.private_;

public interface InstalledPackagesProvider {
    InstalledPackageSet updateInstalledPackages(boolean includeSystem, boolean onlyLaunchable);

    boolean haveInstalledPackagesChanged(boolean includeSystem, boolean onlyLaunchable);

    boolean isPackagesOutdated(long upperbound);
}
