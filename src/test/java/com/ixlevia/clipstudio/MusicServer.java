package com.ixlevia.clipstudio;

import app.core.Lib;
import app.pack.PackDownloads;
import com.ixlevia.photostudio.utils.config.MusicConfigManager;
import contentserver.ContentFiles;
import contentserver.ContentServer;
import downloads.PackDownloader;
import musicstore.MusicPackageCache;

/**
 * The music side of the clip library as a caller switches it on (what Lib.configure does with its
 * watermark flag: the music cache, then the track catalogue), with the pack downloader the app
 * hands PackDownloads, and the content server stand-in serving the tracks' zips.
 */
public final class MusicServer implements AutoCloseable {
    private final ContentServer server;

    public MusicServer() throws Exception {
        server = ContentFiles.serve();
        MusicPackageCache.INSTANCE.init(Lib.getAppContext());
        MusicConfigManager.INSTANCE.setForced(false);
        PackDownloads.getInstance().setDownloader(new PackDownloader(packId -> { }));
    }

    @Override
    public void close() {
        server.stop();
    }
}
