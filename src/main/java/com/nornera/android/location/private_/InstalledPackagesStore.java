/*
 * Keeps the device's installed package names in a preferences file so later checks can tell
 * whether the list changed or has grown stale. The names are read from the device once per
 * instance and cached. updateInstalledPackages writes them, encrypted with StringSetCipher or
 * encoded with StringSetEncoder when encryption throws, together with a marker saying which step
 * was used and the save time. loadPersistedPackages reads the marker to choose the matching
 * reverse step. haveInstalledPackagesChanged compares that result with the cached live list, and
 * isPackagesOutdated measures the age of the saved time.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.PreferencesManager;
import com.nornera.android.core.private_.StringSetCipher;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.ObjectUtils;
import com.nornera.android.core.util.StringSetEncoder;

import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;

public class InstalledPackagesStore implements InstalledPackagesProvider
{
    private static final String LOG_TAG = LogTag.of(InstalledPackagesProvider.class);

    /**
     * Reads and writes use these same constants, so changing any of them makes previously saved
     * data unreachable.
     */
    static class Keys
    {
        static final String KEY_INSTALLED_PACKAGES_SECURED = "rdekg1aun5ayM7a5tgafDmr4evsaU";
        static final String KEY_INSTALLED_PACKAGES = "1sae$mdaaNde&gda2kgc6a4Pddnell9lka7thsgnsI";
        static final String KEY_INSTALLED_PACKAGES_ENCRYPTION_ALGORITHM = "ac4rgty56p6d6ytreyhnbab9l4esd";
        static final String KEY_LOCATION_PACKAGES_TIMESTAMP = "p3mra5t6sgehmjictkdoaiuorl3pyu8tdsharld";
    }

    private Set<String> installedPackageNames;

    /**
     * Stores the context in AppContext; every preferences and device lookup here reads it back
     * from there rather than from a field.
     */
    public InstalledPackagesStore(Context context)
    {
        AppContext.set(context);
    }

    /**
     * The first non-null result is cached for the life of the instance, so the flags only matter
     * on the first load. A null result is not cached, and the next call tries the device again.
     */
    private Set<String> getOrLoadInstalledPackages(boolean includeSystem, boolean onlyLaunchable)
    {
        if (installedPackageNames == null) {
            installedPackageNames = Device.getInstalledPackageNames(AppContext.get(), includeSystem,
                    onlyLaunchable);
        }
        return installedPackageNames;
    }

    @Override
    public synchronized InstalledPackageSet updateInstalledPackages(boolean includeSystem, boolean onlyLaunchable)
    {

        // When the device lookup gives null, nothing is saved and null is returned. Otherwise the
        // raw names are saved, the time is stamped, and the returned InstalledPackageSet wraps an
        // encoded copy rather than the names themselves.
        Set<String> installedPackages = getOrLoadInstalledPackages(includeSystem, onlyLaunchable);

        InstalledPackageSet compactInstalledPackages = null;

        if (installedPackages != null) {

            saveInstalledPackages(installedPackages);

            saveTimestamp(System.currentTimeMillis());

            Set<String> installedPackagesCopy = new HashSet<>();
            StringSetEncoder.encode(installedPackages, installedPackagesCopy);

            compactInstalledPackages = new InstalledPackageSet(installedPackagesCopy);
        }

        return compactInstalledPackages;
    }

    @Override
    public boolean haveInstalledPackagesChanged(boolean includeSystem, boolean onlyLaunchable)
    {
        // Reads the saved set first, then the live list, which may trigger the one-time device
        // lookup; nothing is written here.
        Set<String> loadedPackages = loadPersistedPackages();
        Set<String> currentPackages = getOrLoadInstalledPackages(includeSystem, onlyLaunchable);

        return !ObjectUtils.areEqual(loadedPackages, currentPackages);
    }

    private PreferencesManager.Preferences getPreferences()
    {
        return PreferencesManager.getInstance(AppContext.get()).open(Keys.KEY_INSTALLED_PACKAGES_SECURED);
    }

    void saveTimestamp(long timestamp)
    {
        getPreferences().putLong(Keys.KEY_LOCATION_PACKAGES_TIMESTAMP, timestamp).apply();
    }

    Set<String> loadPersistedPackages()
    {
        PreferencesManager.Preferences preferences = getPreferences();
        Set<String> installedPackagesJson = preferences.getStringSet(Keys.KEY_INSTALLED_PACKAGES, (Set<String>) null);
        if (installedPackagesJson == null) return null;
        Set<String> installedPackages = new HashSet<>();

        // A missing marker is read as 1, so stored data without one goes through decryption.
        int encryptionAlgorithm = preferences.getInt(Keys.KEY_INSTALLED_PACKAGES_ENCRYPTION_ALGORITHM, 1);

        // Any marker other than 1 or 2 skips both branches, and an empty set is returned.
        switch (encryptionAlgorithm) {
            case 1:
                try {
                    StringSetCipher.decrypt(installedPackagesJson, installedPackages);
                } catch (GeneralSecurityException e) {
                    // decryption failures are ignored
                }
                break;
            case 2:
                StringSetEncoder.decode(installedPackagesJson, installedPackages);
                break;
        }
        // A failed decryption still returns a non-null set, unlike the null used when nothing is
        // stored.
        return installedPackages;
    }

    @Override
    public boolean isPackagesOutdated(long upperbound)
    {
        // With no saved time the stored value is 0, so the difference is the full current epoch
        // time. Any bound below that, such as 86400000 for one day, makes the list outdated.
        return System.currentTimeMillis() - getSavedTimestamp() >= upperbound;
    }

    long getSavedTimestamp()
    {
        return getPreferences().getLong(Keys.KEY_LOCATION_PACKAGES_TIMESTAMP, 0L);
    }

    void saveInstalledPackages(Set<String> installedPackages)
    {
        Set<String> savedInstalledPackages = new HashSet<>();
        int encryptionAlgorithm;
        // Catches every Exception, not only GeneralSecurityException, so any encryption failure
        // leads to marker 2.
        try {
            StringSetCipher.encrypt(installedPackages, savedInstalledPackages);
            encryptionAlgorithm = 1;
        } catch (Exception e) {
            //failed to encrypt, store encoded instead
            StringSetEncoder.encode(installedPackages, savedInstalledPackages);
            encryptionAlgorithm = 2;
        }

        // The set and the marker that says how to read it travel in one editor chain with a single
        // apply, so they are written in the same step.
        getPreferences().putStringSet(Keys.KEY_INSTALLED_PACKAGES, savedInstalledPackages)
                .putInt(Keys.KEY_INSTALLED_PACKAGES_ENCRYPTION_ALGORITHM, encryptionAlgorithm)
                .apply();
    }
}
