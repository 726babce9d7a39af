/*
 * Builds the remote config request body and checks its not installed list and its dtime age field.
 * The age comes from CONFIG_LAST_TIME_UPDATE, which onDownloaded sets and removeLocalFile clears
 * only when the downloaded file exists.
 */
package remoteconfig;

import static org.junit.Assert.*;

import app.core.Lib;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The remote config request the camera screen sends: it reports the packs not installed and, once
 * a config was downloaded, how old it is; dropping the downloaded file starts that clock again.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigRequestTest {

    /**
     * Writes the request's body into a buffer and parses it, so each call reflects the stored
     * state at that moment.
     */
    private static JSONObject body(RemoteConfigRequest request) throws Exception {
        Buffer buffer = new Buffer();
        request.getCall().writeTo(buffer);
        return new JSONObject(buffer.readUtf8());
    }

    @Test
    public void requestReportsMissingPacksAndTheConfigAge() throws Exception {
        // Waits up to 20 s for the data cache to finish loading, since the not installed list
        // comes from its packs.
        CountDownLatch initialized = new CountDownLatch(1);
        Lib.getDataCache().addInitListener(initialized::countDown);
        assertTrue(initialized.await(20, TimeUnit.SECONDS));
        RemoteConfigRequest request = (RemoteConfigRequest) Lib.getConfigStore();

        JSONObject first = body(request);
        assertFalse("no age before any download", first.has("dtime"));
        JSONArray missing = first.getJSONArray("not installed");
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (int i = 0; i < missing.length(); i++) ids.add(missing.getInt(i));
        assertTrue("the bundle is not installed", ids.contains(20011));
        assertFalse("the effect pack is", ids.contains(62));

        request.onDownloaded();
        long downloaded = Lib.getMessenger().getLong("CONFIG_LAST_TIME_UPDATE");
        assertTrue(downloaded > 0);
        // Sleeping 20 ms makes the reported age at least 20; the upper bound rules out an age
        // measured from some unrelated time.
        Thread.sleep(20);
        long age = body(request).getLong("dtime");
        assertTrue(age >= 20 && age < 60_000);

        // Without a downloaded file the time stays; dropping the file resets it.
        request.removeLocalFile();
        assertEquals(downloaded, Lib.getMessenger().getLong("CONFIG_LAST_TIME_UPDATE"));
        File file = new File(Lib.getAppContext().getFilesDir(), request.getFileName());
        assertTrue(file.createNewFile());
        request.removeLocalFile();
        assertFalse(file.exists());
        assertEquals(0, Lib.getMessenger().getLong("CONFIG_LAST_TIME_UPDATE"));
        assertFalse(body(request).has("dtime"));
    }
}
