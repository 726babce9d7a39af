/*
 * Runs the ads config handler's reload loop against a local directory and checks what it keeps and
 * what it reports. The first test points the config endpoint property at the bundled sdk-server
 * resource and waits for the served bytes. It then checks the applied values and the stored copy,
 * and waits for a second cycle that fails. The second test serves a truncated JSON body and checks
 * that a failure arrives and that neither the live nor the stored config changes. Each test
 * registers a new component container before it reads the handler, and calls reset at its end.
 */
package com.nornera.android.ads.private_;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.core.private_.CoreComponents;
import com.nornera.android.core.private_.RequestCallback;
import com.nornera.android.core.private_.RequestError;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ads side's job: its config handler takes the served config, keeps it, and reports an endpoint that does not answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsConfigHandlerTest {
    @Test
    public void reloadAppliesServedConfigThenReportsUnreachableEndpoint() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registration must come before getAdsConfigHandler, which reads the handler from the
        // container registered here.
        AdsServiceLocator.register(new AdsComponentContainer(app, new NorneRaOptions("key", true, false), new CoreComponents(app)));
        AdsConfigHandler handler = (AdsConfigHandler) AdsServiceLocator.getAdsConfigHandler();
        // The resource directory's URL becomes the endpoint base, with any trailing slash removed.
        System.setProperty("nornera.endpoint.sdk-config.example", getClass().getResource("/sdk-server").toString().replaceAll("/$", ""));
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        handler.startReloading(new RequestCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] value) {
                // Clearing the property on the first success is what sends the next reload cycle
                // away from the resource directory.
                System.clearProperty("nornera.endpoint.sdk-config.example");
                answers.add(value);
            }

            @Override
            public void onFailure(RequestError error) {
                answers.add(error);
            }
        });

        // The first cycle must succeed within ten seconds; a RequestError here would fail the
        // instanceof check.
        assertTrue(answers.poll(10, TimeUnit.SECONDS) instanceof byte[]);
        assertEquals(1765843200000L, handler.getTimeConfig().getTimestamp());
        assertEquals(8000L, handler.getAdsSettings().getRequestTimeout());
        // The served analytics TTL (10 min) is raised to the one-hour floor, in use and in store.
        assertEquals(TimeUnit.HOURS.toMillis(1), handler.config.getAdsAnalyticsConfig().getTtl());
        assertEquals(TimeUnit.HOURS.toMillis(1), new AdsConfig(app).toConfig().getAdsAnalyticsConfig().getTtl());
        assertEquals(Integer.valueOf(1), Integer.valueOf(handler.config.getAdsAnalyticsConfig().getEventConfigs().get("click").getPriority()));

        // The served reload interval (1.5 s) brings the next cycle, to the .example host nothing answers.
        assertTrue(answers.poll(15, TimeUnit.SECONDS) instanceof RequestError);
        // The failed second cycle is recorded in the reloader's preferences, and the interval
        // after it is 86400000 ms, one day.
        assertTrue(handler.getReloaderPreferences().getBoolean("AdsConfigHandlerLAST_UPDATE_FAILED", false));
        assertEquals(86400000L, handler.getCurrentInterval());
        handler.reset();
    }

    @Test
    public void unreadableConfigIsReportedAndNothingApplied() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        java.nio.file.Path server = java.nio.file.Files.createTempDirectory("sdk-server");
        java.nio.file.Files.createDirectories(server.resolve("v4"));
        // The body stops after the first value, so it cannot parse as JSON.
        java.nio.file.Files.write(server.resolve("v4/ads_config"), "{\"time\": 5".getBytes());
        AdsServiceLocator.register(new AdsComponentContainer(app, new NorneRaOptions("key", true, false), new CoreComponents(app)));
        AdWrapper handler = AdsServiceLocator.getAdsConfigHandler();
        System.setProperty("nornera.endpoint.sdk-config.example", server.toUri().toString().replaceAll("/$", ""));
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        handler.startReloading(new RequestCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] value) {
                answers.add(value);
            }

            @Override
            public void onFailure(RequestError error) {
                answers.add(error);
            }
        });

        Object answer = answers.poll(10, TimeUnit.SECONDS);
        System.clearProperty("nornera.endpoint.sdk-config.example");
        // A body that cannot be read arrives at onFailure as a WrappedRequestError, not as a
        // success.
        assertTrue(answer instanceof com.nornera.android.core.private_.WrappedRequestError);
        assertEquals(0L, handler.getTimeConfig().getTimestamp());
        // A stored version of 0 shows that nothing reached storage either.
        assertEquals(0L, new AdsConfig(app).toConfig().getVersion());
        handler.reset();
    }
}
