package com.ixlevia.photostudio.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import addons.DialogFactory;
import app.core.Lib;
import com.ixlevia.lib.R;

/**
 * Provides method(s) to check and request permissions.
 */
public final class StoragePermissions {
    public static boolean hasStoragePermission() {
        Context context = Lib.getAppContext();
        return isStoragePermissionGranted(context);
    }

    public static boolean isStoragePermissionGranted(Context context) {
        // Below API 23 permissions are granted at install time, so the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Access counts as granted only if the storage permission is not denied.
        return ContextCompat.checkSelfPermission(context, getStoragePermission()) != PackageManager.PERMISSION_DENIED;
    }

    /**
     * Whether READ or WRITE is used depends on AndroidVersionChecks.useReadPermission.
     */
    public static String getStoragePermission() {
        if (AndroidVersionChecks.useReadPermission()) {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    public static String[] getStoragePermissions() {
        return new String[] { getStoragePermission(), Manifest.permission.ACCESS_MEDIA_LOCATION };
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsNow(Activity activity) {
        // Request code 101 is also used for the settings screen launch, so result handling sees
        // both under the same code.
        activity.requestPermissions(getStoragePermissions(), 101);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestStoragePermission(final Activity activity) {
        // This goes through the rationale dialog first. Cancel leaves the activity open.
        StoragePermissions.showPermissionRationale(activity, false, StoragePermissions::requestPermissionsNow);
    }

    /**
     * Displays a permission rationale dialog and calls an appropriate action.
     *
     * @param activity       the activity to display a dialog in.
     * @param finishOnCancel true if the current activity should be finished when the cancel button was pressed.
     * @param onRetry        call back that will be invoked if the 'Retry' button was pressed.
     *                       Only applicable if permission rationale should be shown.
     */
    public static void showPermissionRationale(final Activity activity, boolean finishOnCancel,
                                        final StoragePermissions.PermissionAction onRetry) {
        // Only one dialog shows at a time. A call made while any dialog is showing is dropped with
        // no action.
        if (DialogFactory.isShowing()) {
            return;
        }

        // Android returns false here when the user has blocked further prompts, so the positive
        // button then opens app settings instead of asking again. Only the storage permission is
        // checked, not media location.
        final boolean showRationale = activity.shouldShowRequestPermissionRationale(getStoragePermission());

        DialogFactory.builder()
                .setTitle(R.string.title_permission_error)
                .setMessage(R.string.msg_permission_error)
                .setPositiveButton(showRationale ? R.string.retry : R.string.settings)
                .setNegativeButton(R.string.cancel)
                .setCancelable(false)
                .build()
                .setOnClickListener(new DialogFactory.DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // A null onRetry falls back to requesting the permissions directly.
                        if (showRationale) {
                            if (onRetry != null) {
                                onRetry.onAction(activity);
                            } else {
                                requestPermissionsNow(activity);
                            }
                        } else {
                            // The system will not show the request dialog again, so the user is
                            // sent to this app's details page.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, 101);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        // With finishOnCancel false, cancel only closes the dialog.
                        if (finishOnCancel) {
                            activity.finish();
                        }
                    }
                })
                .show(activity);
    }

    /**
     * Displays a permission required dialog and calls an appropriate action.
     *
     * @param activity  the activity to display a dialog in.
     */
    public static void requestStoragePermissionOrDialog(final Activity activity) {
        StoragePermissions.showPermissionRequiredDialog(activity, StoragePermissions::requestPermissionsNow);
    }

    /**
     *  Displays a permission required dialog and calls an appropriate action.
     *
     * @param activity  the activity to display a dialog in.
     * @param onRequest the action to be called when the user wants to open permissions activity.
     */
    public static void showPermissionRequiredDialog(final Activity activity, final StoragePermissions.PermissionAction onRequest) {
        // As with the rationale dialog, a call made while another dialog shows does nothing.
        if (DialogFactory.isShowing()) {
            return;
        }

        // There is no negative button and the dialog is not cancelable, so it closes only through
        // the positive action.
        DialogFactory.builder()
                .setTitle(R.string.title_permission_required)
                .setMessage(R.string.msg_permission_required)
                .setPositiveButton(R.string.open_permissions)
                .setCancelable(false)
                .build()
                .setOnClickListener(new DialogFactory.DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (onRequest != null) {
                            onRequest.onAction(activity);
                        } else {
                            requestPermissionsNow(activity);
                        }
                    }
                })
                .show(activity);
    }

    /**
     * The callback receives the same activity that hosted the dialog.
     */
    public static interface PermissionAction {
        void onAction(Activity activity);
    }
}
