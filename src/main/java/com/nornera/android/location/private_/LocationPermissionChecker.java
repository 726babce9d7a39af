/*
 * Checks manifest entries, permissions, client id registration and mock locations for the location
 * SDK. The static methods take the Context explicitly and are used while the SDK starts; the main
 * module's setup calls validateEnvironment, checkLibraryDependencies and isClientIdRegistered. The
 * instance methods implement LocationResolver and read AppContext.get(), which the constructor
 * sets. Missing optional permissions or services only produce developer warnings.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.RegistrationException;
import com.nornera.android.core.private_.SdkVersionException;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.LocationService;

public class LocationPermissionChecker implements LocationResolver {

    private static final String logTag = LogTag.of(LocationResolver.class);

    public LocationPermissionChecker(Context context) {
        AppContext.set(context);
    }

    /**
     * Checks the Android SDK version first through Validator.sdkVersion, which may throw
     * SdkVersionException. It then throws RegistrationException when the stored client id fails
     * Validator.clientId.
     */
    public static void checkRegistration(Context context) throws SdkVersionException, RegistrationException {
        Validator.sdkVersion();
        if (!isClientIdRegistered(context)) {
            throw new RegistrationException("You must register your application for ads before using this service");
        }
    }

    public static boolean isClientIdRegistered(Context context) {
        // Reads the client id saved by ClientIdStore, which the main module fills from the
        // location key.
        return Validator.clientId(ClientIdStore.get(context));
    }

    public static void warnIfServiceMissing(Context context) {
        if (!hasLocationService(context)) {
            DevLogger.w("Missing optional Service: "
                            + LocationService.class.getName()
                            + ". It's recommended to include the service in your AndroidManifest file for better performance"
            );
        }
    }

    public static void warnMissingPermissions(Context context) {
        if (!hasWifiStatePermission(context)) {
            DevLogger.w(
                    "Missing optional permission: "
                            + Manifest.permission.ACCESS_WIFI_STATE
                            + ". It's recommended to include the permission in your AndroidManifest file for better performance"
            );
        }
        if (!hasChangeWifiStatePermission(context)) {
            DevLogger.w(
                    "Missing optional permission: "
                            + Manifest.permission.CHANGE_WIFI_STATE
                            + ". It's recommended to include the permission in your AndroidManifest file for better performance"
            );
        }
        // Location permissions are only checked here below API 23, where they are granted at
        // install time; the warning appears only when neither fine nor coarse is enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && !Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            DevLogger.w(
                    "Missing optional permission: " +
                            Manifest.permission.ACCESS_FINE_LOCATION +
                            " | " +
                            Manifest.permission.ACCESS_COARSE_LOCATION +
                            ". It's recommended to include either permission in your AndroidManifest file for better performance"
            );
        }
    }

    public static boolean isBootReceiverRegistered(Context context) {
        // True when LocationReceiver is declared for the boot completed broadcast, as reported by
        // Validator.isReceiverRegistered.
        return Validator.isReceiverRegistered(
                context,
                LocationReceiver.class,
                Intent.ACTION_BOOT_COMPLETED
        );
    }

    public static boolean hasWifiStatePermission(Context context) {
        return Validator.isPermissionEnabled(
                context,
                Manifest.permission.ACCESS_WIFI_STATE
        );
    }

    public static boolean hasChangeWifiStatePermission(Context context) {
        return Validator.isPermissionEnabled(
                context,
                Manifest.permission.CHANGE_WIFI_STATE
        );
    }

    public static boolean hasBootCompletedPermission(Context context) {
        return Validator.isPermissionEnabled(
                context,
                Manifest.permission.RECEIVE_BOOT_COMPLETED
        );
    }

    public static boolean hasLocationPermission(Context context)
    {
        // Either fine or coarse permission is enough for true.
        return Validator.isPermissionEnabled(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) || Validator.isPermissionEnabled(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
        );
    }

    public static void validateEnvironment(Context context)
    {
        // Manifest validation runs before the optional permission and service warnings.
        Validator.manifest(context);
        warnMissingPermissions(context);
        warnIfServiceMissing(context);
    }

    private static boolean hasLocationService(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // An explicit intent for LocationService matches only if the service is declared in this
        // app's manifest, so a non-empty result means it is present.
        Intent intent = new Intent(context, LocationService.class);
        return packageManager.queryIntentServices(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
        ).size() > 0;
    }

    @Override
    public boolean canReceiveBootCompleted()
    {
        // Instance methods use AppContext.get() instead of a parameter, so AppContext must be set
        // before they run.
        return hasBootCompletedPermission(AppContext.get());
    }

    public static void checkLibraryDependencies()
    {
        Validator.libraryDependencies();
    }

    @Override
    public String getDeviceIrregularity()
    {
        return Validator.checkDeviceIrregularity();
    }

    @Override
    public boolean hasFineLocationPermission()
    {
        return Validator.isPermissionEnabled(AppContext.get(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public boolean canChangeWifiState()
    {
        return hasChangeWifiStatePermission(AppContext.get());
    }

    @Override
    public boolean hasCoarseLocationPermission()
    {
        return Validator.isPermissionEnabled(AppContext.get(), Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // Any failure while checking is treated as a real location
    @Override
    public boolean isMockLocation(Location location)
    {
        // Starts false, so a null location, or any Throwable thrown during the checks, reports
        // false.
        boolean mocked = false;
        if(location != null)
        {
            try
            {
                // From API 23, a location counts as mocked if the platform flags it as coming from
                // a mock provider, or if the mock location app-op is allowed for this app's uid
                // and package.
                if(Validator.isAboveOrEqualsAndroid23())
                {
                    AppOpsManager opsManager = (AppOpsManager) AppContext.get().getSystemService(Context.APP_OPS_SERVICE);
                    if(location.isFromMockProvider() || (opsManager != null &&
                            opsManager.checkOp(
                                    AppOpsManager.OPSTR_MOCK_LOCATION,
                                    Process.myUid(),
                                    AppContext.get().getPackageName()
                            ) == AppOpsManager.MODE_ALLOWED
                    ))
                    {
                        mocked = true;
                    }
                }
                else
                {
                    // API 18 to 22 rely only on the flag on the location itself.
                    if(Validator.isAboveOrEqualsToAndroid18())
                    {
                        mocked = location.isFromMockProvider();
                    }
                    else
                    {
                        // Below API 18 the global setting decides: any value other than "0" counts
                        // as mocked, and a null setting makes equals throw, which the catch turns
                        // into false.
                        ContentResolver resolver = AppContext.get().getContentResolver();

                        String mockLocation = Settings.Secure.getString(
                                resolver,
                                Settings.Secure.ALLOW_MOCK_LOCATION
                        );
                        mocked = !mockLocation.equals("0");
                    }
                }

            }
            catch(Throwable ignored) { }
        }


        return mocked;
    }

}
