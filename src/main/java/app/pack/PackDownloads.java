package app.pack;

import com.ixlevia.photostudio.data.BasePackage;

import titles.DownloadConstants;

/**
 * App-wide entry point to the pack downloader set by the application (App.onCreate).
 */
public final class PackDownloads {
    private static final PackDownloads INSTANCE = new PackDownloads();

    private DownloadConstants downloader;

    private PackDownloads() {
    }

    public static PackDownloads getInstance() {
        return INSTANCE;
    }

    public void setDownloader(DownloadConstants downloader) {
        this.downloader = downloader;
    }

    /**
     * True while the pack is being downloaded. False when no downloader is set.
     */
    public boolean isDownloading(int packId) {
        return downloader != null && downloader.isDownloading(packId);
    }

    /**
     * True while any download runs.
     */
    public boolean isActive() {
        return downloader != null && !downloader.isIdle();
    }

    /**
     * Starts the download of the pack. Does nothing for a null pack or when no downloader is set.
     */
    public void download(BasePackage pack) {
        if (downloader != null && pack != null) {
            downloader.download(pack);
        }
    }
}
