// Stand-in for the location/ads SDK core (outside code, served by no registry): a fragment that asks for the
// permissions named in its arguments (EXTRA_PERMISSIONS) once it is created and hands on each one's answer: granted,
// and whether the system would show a rationale for it.
package com.nornera.android.core.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nornera.android.core.BaseFragment;

public abstract class BasePermissionFragment extends BaseFragment implements Thread.UncaughtExceptionHandler {
    public static final String EXTRA_PERMISSIONS = "com.nornera.android.core.permissions.PERMISSIONS";
    private static final int REQUEST_CODE = 1;

    public abstract void onError(String tag, Throwable exception);

    public abstract void onPermissionsResult(String[] permissions, boolean[] grantResults, boolean[] showRationale);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getArguments() != null ? getArguments().getStringArray(EXTRA_PERMISSIONS) : null;
        if (savedInstanceState == null && permissions != null) {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            boolean[] granted = new boolean[permissions.length];
            boolean[] rationale = new boolean[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                granted[i] = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                rationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
            }
            onPermissionsResult(permissions, granted, rationale);
        } catch (RuntimeException e) {
            onError(getClass().getSimpleName(), e);
        }
    }
}
