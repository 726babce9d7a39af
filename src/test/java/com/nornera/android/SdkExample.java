/*
 * Prints what the ads and location SDKs hold after each loads its config from a local resource
 * folder, and can run through JUnit or through `main`. The ads side registers its components,
 * loads one config through the redirected host, then waits for a second reload to fail once the
 * redirect is cleared. It then makes one ad request. The location side initialises, polls until
 * its handler swaps in a new config, then prints, sanitizes and validates it. Last, it rebuilds a
 * stored location batch from JSON and lists the pending scheduled jobs.
 */
package com.nornera.android;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.core.BaseEditorFragment;
import com.nornera.android.ads.private_.AdWrapper;
import com.nornera.android.ads.private_.AdsComponentContainer;
import com.nornera.android.ads.private_.AdsConfig;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.private_.CoreComponents;
import com.nornera.android.core.private_.RequestCallback;
import com.nornera.android.core.private_.RequestError;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.private_.ConfigHandler;
import com.nornera.android.location.private_.LocationComponentLocator;
import com.nornera.android.location.private_.LocationConfig;
import com.nornera.android.location.private_.LocationConfigSanitizer;
import com.nornera.android.location.private_.LocationRequest;
import com.nornera.android.location.private_.LocationSdkConfig;
import com.nornera.android.location.private_.LocationSnapshot;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * README's SDK example (mvn exec:exec@sdk): an app starts the ads and location SDK copies on its context and
 * prints what they hold. The config endpoints' hosts are pointed at src/test/resources/sdk-server by the
 * "nornera.endpoint.<host>" setting; the ads config's next reload goes to its .example host, which nothing answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkExample {
    /**
     * Runs the test class through JUnitCore, prints the stack trace of each failure, and exits
     * with 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(SdkExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Drops one trailing slash from the resource URL, so paths such as "/v4/ads_config" can be
        // appended without a double slash; ".../sdk-server/" becomes ".../sdk-server".
        String server = SdkExample.class.getResource("/sdk-server").toString().replaceAll("/$", "");

        System.out.println("== ads side: components registered with AdsServiceLocator on the app's context");
        // Registration has to come first, because every `AdsServiceLocator` getter used below
        // reads from the registered container.
        AdsServiceLocator.register(new AdsComponentContainer(app, new NorneRaOptions("example-ads-key", true, true), new CoreComponents(app)));
        AdWrapper handler = AdsServiceLocator.getAdsConfigHandler();
        // The property is set before `startReloading` so the first request reaches the local
        // folder. `onSuccess` clears it, so the next reload goes to the unanswered host and ends
        // in `onFailure`.
        System.setProperty("nornera.endpoint.sdk-config.example", server);
        // Each latch is counted down once by its own callback: one on the first success, one on
        // the later failure.
        CountDownLatch received = new CountDownLatch(1);
        CountDownLatch failed = new CountDownLatch(1);
        handler.startReloading(new RequestCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] value) {
                System.out.println("config received: " + value.length + " bytes from " + server + "/v4/ads_config");
                System.clearProperty("nornera.endpoint.sdk-config.example");
                received.countDown();
            }

            @Override
            public void onFailure(RequestError error) {
                System.out.println("next reload failed (the SDK now waits its failure interval): " + error.getDetails());
                failed.countDown();
            }
        });
        // `await` returns false on timeout; the result is ignored, so the prints below show
        // whatever the handler holds at that moment.
        received.await(10, TimeUnit.SECONDS);
        System.out.println("time: " + handler.getTimeConfig());
        System.out.println("ads settings: " + handler.getAdsSettings() + ", request: " + handler.getRequestConfig());
        System.out.println("privacy restricted: " + handler.isPrivacyRestricted() + ", " + AdsServiceLocator.getPrivacySettings());
        System.out.println("stored config: " + new AdsConfig(app).parseToJSON());
        // Waits up to 15 s for the failed reload before making the ad request; a timeout is
        // ignored here as well.
        failed.await(15, TimeUnit.SECONDS);

        // The anonymous request only prints: the ad unit id with the response, or with the error
        // when no ad comes back.
        AdsServiceLocator.getAdsCoreComponent().execute(new BaseEditorFragment<Object>(app, "example-fullscreen") {
            @Override
            public void onResponse(Object adResponse) {
                System.out.println("ad request " + getAdUnitId() + ": " + adResponse);
            }

            @Override
            public void onRequestError(AdError error) {
                System.out.println("ad request " + getAdUnitId() + ": no ad (" + error + ")");
            }
        });

        System.out.println("== location side: InLoco.init on the app's context; its config handler loads the served config");
        // Set before `InLoco.init` so the handler's first load goes to the local folder.
        System.setProperty("nornera.endpoint.sdk.locationplatform.example", server);
        InLoco.init(app, new InLocoOptions("example-location-key").setPrivacyConsentGiven(true));
        ConfigHandler locationHandler = LocationComponentLocator.getConfigHandler();
        // Keeps the initial object and compares by reference. The loop waits at most 100 × 100 ms
        // (10 s) for the handler to replace its config with a new object.
        LocationConfig initial = locationHandler.getConfig();
        for (int i = 0; i < 100 && locationHandler.getConfig() == initial; i++) {
            Thread.sleep(100);
        }
        // Cleared only after the load, so later requests from the location SDK no longer go to the
        // local folder.
        System.clearProperty("nornera.endpoint.sdk.locationplatform.example");
        LocationConfig config = locationHandler.getConfig();
        System.out.println("config handler: " + locationHandler.getClass().getSimpleName() + ", enabled: " + locationHandler.isEnabled()
                + ", " + LocationComponentLocator.getTrackingConfig());
        System.out.println("reload: " + config.getReloadPolicy() + ", " + config.getRetryPolicy() + ", " + config.getBatchPolicy());
        System.out.println("upload: " + config.getUploadPolicy() + ", beacons: " + config.getBeaconSettings());
        System.out.println("tracking enabled: " + config.getScanSettings().isLocationTrackingEnabled()
                + ", sample interval: " + config.getRefreshSettings().getInterval() + " ms");
        System.out.println("stored config: " + new LocationSdkConfig(app).parseToJSON());
        // Checks both the loaded config and its sanitized copy against the minimums, and prints
        // two sensor values of the copy.
        LocationConfigSanitizer sanitizer = new LocationConfigSanitizer();
        LocationConfig sanitized = sanitizer.sanitize(config);
        System.out.println("config within the minimums: " + sanitizer.isValid(config) + "; sanitized place monitor refresh "
                + sanitized.getSensorSettings().getRefreshInterval() + " ms, accuracy window " + sanitized.getSensorSettings().getAccuracyWindow()
                + " ms; sanitized config valid: " + sanitizer.isValid(sanitized));

        // Reads the classpath file as UTF-8 JSON and wraps it in a snapshot. The prints then use
        // the first Wi-Fi scan and the first location, so `get(0)` throws if either list is empty.
        LocationSnapshot stored = new LocationSnapshot(new JSONObject(new String(Files.readAllBytes(Paths.get(SdkExample.class.getResource("/location-batch.json").toURI())), StandardCharsets.UTF_8)));
        LocationRequest batch = stored.toLocationRequest();
        System.out.println("location batch " + batch.getBatchId() + ": " + batch.getWifiScans().get(0).getAccessPoints() + ", fix "
                + batch.getLocations().get(0).getGpsFix().getLatitude() + "," + batch.getLocations().get(0).getGpsFix().getLongitude());
        // Converts the request back into a snapshot and prints its JSON.
        System.out.println("location snapshot: " + new LocationSnapshot(batch).parseToJSON());

        System.out.println("location engine: " + LocationComponentLocator.getLocationApi());
        // `TimeUnit.toHours` truncates each job's interval, so 5,400,000 ms prints as "1 h".
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            System.out.println("scheduled job " + job.getId() + ": " + job.getService().getClassName()
                    + " every " + TimeUnit.MILLISECONDS.toHours(job.getIntervalMillis()) + " h");
        }
    }
}
