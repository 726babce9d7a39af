// Stand-in for a missing part of the location SDK copy: the fused location provider of Google Play services
// (play-services-location), used when Play services is there; its answers reach the callback on the attached
// component thread.
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nornera.android.core.util.PlayServicesUtils;
import com.nornera.android.core.util.SafeHandlerThread;

import java.util.concurrent.Executor;

public class ProviderSwitcher {
    /** Told of the provider's state and answers. */
    public interface Callback {
        void onReady();

        void onError(LocationError error);

        void onStatus(boolean enabled);

        void onLocation(Location location);
    }

    private final Context context;
    private Callback callback;
    private Executor executor;
    private CancellationTokenSource pending;

    public ProviderSwitcher(Context context) {
        this.context = context;
    }

    public void init(Callback callback) {
        this.callback = callback;
    }

    public void attach(final SafeHandlerThread thread) {
        executor = new Executor() {
            @Override
            public void execute(Runnable task) {
                thread.post(task);
            }
        };
        callback.onStatus(isAvailable());
    }

    public boolean isAvailable() {
        return PlayServicesUtils.isAvailable(context) && LocationPermissionChecker.hasLocationPermission(context);
    }

    /** Asks the fused provider for one current fix. */
    @SuppressLint("MissingPermission")
    public void requestUpdate() {
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        pending = new CancellationTokenSource();
        client.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, pending.getToken())
                .addOnSuccessListener(executor, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        callback.onLocation(location);
                    }
                })
                .addOnFailureListener(executor, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        callback.onError(LocationError.unavailable(5));
                    }
                });
        callback.onReady();
    }

    public void stop() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }
}
