package titles;

import com.ixlevia.photostudio.data.BasePackage;

/**
 * The pack downloader as the pack facade sees it (PackDownloads.setDownloader), with the callback and
 * server-address types it uses.
 */
public abstract class DownloadConstants {
    /**
     * Key under which a download's title is passed along (read by BaseActivity).
     */
    public static final String TITLE = "TITLE";

    public abstract void download(BasePackage pack);

    public abstract boolean isDownloading(int packId);

    public abstract boolean isIdle();

    /**
     * progress is a percentage; done is true once the stream has ended.
     */
    public interface ProgressListener<T> {
        void onProgress(int packId, int progress, boolean done, T extraData);
    }

    /**
     * Base addresses a relative pack url is appended to, tried in order.
     */
    public interface ServerUrls {
        String[] getDefaultUrls();

        String[] getAlternateUrls();
    }
}
