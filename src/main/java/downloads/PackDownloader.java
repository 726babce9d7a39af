/*
 * Downloads content packs on a fixed-size thread pool and reports their progress over the
 * EventBus. The download method submits one task per pack id unless a task for that id is still
 * running. Submitted futures are tracked in a map that each task clears for its own id when it
 * ends. A task builds its candidate URLs, tries them in order, and streams the zip through OkHttp
 * into PackParser; an interceptor wraps the response body to report progress, keyed by the packId
 * header. On success the pack is marked installed and saved back to the music repository or the
 * pack cache, with start, status, error and finished events posted along the way.
 */
package downloads;

import app.core.Lib;

import app.pack.PackChangeListener;
import app.pack.PackManager;

import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.DebugFlags;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.photostudio.utils.MusicPackRepository;
import com.ixlevia.photostudio.utils.OperationResult;
import com.ixlevia.photostudio.visual.components.PackListItem;

import events.PackEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.greenrobot.eventbus.EventBus;

import titles.DownloadConstants;
import titles.PackParser;

public class PackDownloader extends titles.DownloadConstants {

    /**
     * Maps a pack id to the future of its task. Every access synchronizes on this map, and each
     * task removes its own entry at the end of run.
     */
    private HashMap<Integer, Future> pendingTasks;
    private ThreadPoolExecutor executor;
    private OkHttpClient httpClient;

    private PackChangeListener packStore;

    /**
     * Implemented by a host that wants to hear when the downloads its add-on list shows start and
     * finish (AddOnsFragment calls it).
     */
    public interface DownloadListener {
        void onPackDownloadStarted(PackListItem item);

        void onPackDownloadFinished(PackListItem item);
    }

    public PackDownloader(PackChangeListener packStore) {
        this.packStore = packStore;
        // The same listener serves every request made through this client, via the interceptor.
        ProgressListener<Object> progressListener = this::onProgress;
        this.pendingTasks = new HashMap<>();

        httpClient = new OkHttpClient
                .Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> interceptWithProgress(progressListener, chain))
                .build();

        // Example: 4 cores give 9 threads, while 8 cores give 17, which is capped to 10.
        final int corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        final int maxPoolSize = corePoolSize > 10 ? 10 : corePoolSize;

        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        // Core and maximum sizes are equal, so extra tasks wait in the unbounded queue instead of
        // growing the pool.
        executor = new ThreadPoolExecutor(maxPoolSize, maxPoolSize, 20L, TimeUnit.MILLISECONDS, queue);
    }

    private void onProgress(int packId, int progress, boolean done, Object extraData) {
        // The final end-of-stream read posts no status; completion is reported by the task through
        // postFinished.
        if (!done) {
            postStatus(packId, progress, null);
        }
    }

    // Wraps the response body so that the download progress of the pack is reported
    private static Response interceptWithProgress(ProgressListener<Object> listener, Interceptor.Chain chain) throws IOException {
        // Every request sent through this client must carry a numeric packId header, or parseInt
        // throws; DownloadTask sets this header on each request.
        int packId = Integer.parseInt(chain.request().header("packId"));
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder().body(new ProgressResponseBody(packId, originalResponse.body(), listener)).build();
    }

    /** Music packs come from the music repository (saved to the music cache), the others from the pack cache. */
    private static PackManager packsOf(int packId) {
        // A pack found in the music repository takes precedence over the data cache.
        return MusicPackRepository.INSTANCE.getPack(packId) != null ? MusicPackRepository.INSTANCE : Lib.getDataCache();
    }

    @Override
    public void download(BasePackage pack) {
        int packId = pack.getPackId();

        DownloadTask downloadTask = new DownloadTask(httpClient, packId);
        synchronized (pendingTasks) {
            // Repeated calls for a pack still in flight are ignored; the task object built above
            // is then simply discarded.
            if (!isDownloading(packId)) {
                // Submitting and storing the future under the same lock means the task's removal
                // at the end of run waits until the entry exists.
                Future future = executor.submit(downloadTask);
                pendingTasks.put(packId, future);
            }
        }
    }

    @Override
    public boolean isDownloading(int packId) {
        synchronized (pendingTasks) {
            Future future = pendingTasks.get(packId);
            // A stored future that has finished counts as not downloading, so a later call can
            // replace it.
            return future != null && !future.isDone();
        }
    }

    @Override
    public boolean isIdle() {
        synchronized (pendingTasks) {
            return pendingTasks.isEmpty();
        }
    }

    /**
     * Delegates type and length to the wrapped body but feeds its source through a counting
     * wrapper. The pack is looked up once at construction and receives the running raw byte count
     * as its progress.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final int packId;
        private final ResponseBody body;
        private BasePackage pack;

        private final DownloadConstants.ProgressListener<Object> listener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(int packId, ResponseBody responseBody, ProgressListener<Object> listener) {
            this.packId = packId;
            this.body = responseBody;
            this.listener = listener;
            this.pack = packsOf(packId).getPack(packId);
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped lazily and cached, so repeated calls share one buffer and one byte counter.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapWithProgress(body.source()));
            }
            return bufferedSource;
        }

        @Override
        public void close() {
            super.close();
        }

        private Source wrapWithProgress(Source source) {
            return new ForwardingSource(source) {
                long bytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);

                    // A read of -1 marks the end of the stream and adds nothing to the total.
                    bytesRead += read != -1L ? read : 0L;

                    pack.setProgress((int) bytesRead);
                    // Percentage of the content length: 2,500,000 of 10,000,000 bytes gives 25.
                    // The done flag is true only on the end-of-stream read.
                    listener.onProgress(packId, (int) ((double) bytesRead / (double) body.contentLength() * 100.0), read == -1L, null);

                    return read;
                }
            };
        }
    }

    public void postError(int packId, int errorCode, String info, Object extraObj) {
        // Posts type 4 with the pack id as the first field, the error code as the second, and the
        // message as text.
        EventBus.getDefault().post(new PackEvent(4, packId, errorCode, info));
    }

    public void postStatus(int packId, int progress, Object extraObj) {
        // Posts type 2 with the pack id and the progress percentage.
        EventBus.getDefault().post(new PackEvent(2, packId, progress));
    }

    public void postStart(int packId, Object extraObj) {
        EventBus.getDefault().post(new PackEvent(1, packId, 0));
    }

    public void postFinished(int packId, Object extraObj) {
        // The store listener hears only about packs that ended up installed. The finished event is
        // posted in every case, including after an unsuccessful HTTP response.
        BasePackage pack = packsOf(packId).getPack(packId);
        if (pack != null && pack.isInstalled()) {
            packStore.onChange(packId);
        }
        EventBus.getDefault().post(new PackEvent(3, packId, 0));
    }

    /**
     * Runs on a pool thread and tries each candidate URL in turn until an attempt succeeds, a
     * server answers with an error status, or the list runs out.
     */
    private class DownloadTask implements Runnable {
        private final OkHttpClient client;
        private int packId;

        DownloadTask(OkHttpClient client, int packId) {
            super();
            this.client = client;
            this.packId = packId;
        }

        @Override
        public void run() {
            BasePackage pack = packsOf(packId).getPack(packId);

            String urls[];
            // The stats tracker must also implement ServerUrls, or this cast throws.
            ServerUrls serverUrls = (ServerUrls) Lib.getStatsTracker();
            int len;

            // Content type 8 uses the alternate server list; every other type uses the default
            // list.
            if (pack.getContentType() == 8) {
                urls = serverUrls.getAlternateUrls();
            } else {
                urls = serverUrls.getDefaultUrls();
            }

            String url = pack.getUrl();
            String twinUrls[];
            // A relative pack URL is appended to each server base, giving one candidate per
            // server: bases a/ and b/ with url p give a/p and b/p. An absolute URL gives a single
            // candidate.
            if (!url.startsWith("http")) {
                len = urls.length;
                twinUrls = new String[len];

                for (int i = 0; i < urls.length; ++i) {
                    twinUrls[i] = urls[i] + url;
                }
            } else {
                len = 1;
                twinUrls = new String[len];
                twinUrls[0] = url;
            }

            for (int i = 0; i < twinUrls.length; ++i) {
                // The .zip suffix is appended here, so stored pack URLs carry no extension.
                String currentUrl = twinUrls[i] + ".zip";
                Response response = null;
                InputStream inputStream = null;
                ResponseBody body = null;

                int errorCode = -1;

                try {
                    Request request = new Request.Builder().header("packId", String.valueOf(packId)).url(currentUrl).build();
                    // A start event is posted before every attempt, so moving on to the next
                    // address posts another one.
                    PackDownloader.this.postStart(packId, null);

                    response = client.newCall(request).execute();

                    if (!response.isSuccessful()) {
                        // The server's status code and message become the error event's code and
                        // text.
                        PackDownloader.this.postError(packId, response.code(), response.message(), null);
                        // an unsuccessful response also ends the attempts
                        PackDownloader.this.postFinished(packId, null);
                        break;
                    }

                    // Files are unpacked into a per-SKU directory under the app data directory.
                    final String directoryName = FileIOTools.createDirectoryForPack(FileIOTools.getDataDir(Lib.getAppContext()), pack.getSku());

                    body = response.body();
                    inputStream = body.byteStream();
                    PackParser packParser = new PackParser(directoryName, inputStream, packId);
                    // Any parse result other than Idle becomes an exception. The generic handler
                    // below reports it with code -1, and the loop then moves on to the next
                    // address.
                    if (packParser.parse() != OperationResult.Idle.INSTANCE) {
                        throw new Exception("Parse pack error");
                    }

                    pack.setDisplayName(directoryName);
                    pack.init();
                    pack.setInstalled(true);
                    // Stores the full content length in bytes, the same unit the progress wrapper
                    // writes.
                    pack.setProgress((int) body.contentLength());
                    pack.setDownloaded(System.currentTimeMillis());
                    packsOf(packId).updatePack(pack);

                    PackDownloader.this.postFinished(packId, null);
                    break;
                } catch (IOException e) {
                    if (DebugFlags.DEBUG) {
                        System.out.println("::::IOException step " + i + ": " + e);
                    }

                    String errorText;
                    if (response != null && !response.isSuccessful()) {
                        errorCode = response.code();
                        errorText = response.message();
                    } else {
                        errorText = e.toString();
                        if (errorText.contains("No space left") || errorText.contains("ENOSPC")) {
                            errorCode = 1006;
                        } else if (e instanceof UnknownHostException) {
                            errorCode = -100;
                        }
                    }

                    // the error is reported on the last address or when the storage is full
                    if (errorCode == 1006 || i >= twinUrls.length - 1) {
                        // Device storage details and the failing index are appended; the third of
                        // three addresses gives "Index: 2".
                        errorText += FileIOTools.getExtraInfo(Lib.getAppContext());
                        errorText += " Index: " + i;
                        PackDownloader.this.postError(packId, errorCode, errorText, null);
                    }
                } catch (Exception e) {
                    String errorText = e.toString() + FileIOTools.getExtraInfo(Lib.getAppContext());
                    PackDownloader.this.postError(packId, errorCode, errorText, null);
                } finally {
                    // Each resource is closed separately, because any of them may still be null
                    // depending on where the attempt failed.
                    if (response != null) {
                        response.close();
                    }
                    if (body != null) {
                        body.close();
                    }
                    FileIOTools.close(inputStream);
                }
            }
            // Removing the entry only after all attempts keeps isDownloading true throughout and
            // lets download resubmit the pack afterwards.
            synchronized (pendingTasks) {
                pendingTasks.remove(packId);
            }
        }

    }
}
