package com.ixlevia.clipstudio;

import app.core.Lib;
import app.pack.PackManager2;
import com.ixlevia.photostudio.utils.config.MusicConfigManager;
import com.sun.net.httpserver.HttpServer;
import downloads.PackDownloader;
import downloads.StatsTracker;
import musicstore.MusicPackageCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The music side of the clip library as a caller switches it on (what Lib.configure does with its
 * watermark flag: the music cache, then the track catalogue), with the pack downloader the app
 * hands PackManager2, and a pack server on this machine that the content urls point at: each
 * /&lt;url&gt;.zip holds one track file.
 */
public final class MusicServer implements AutoCloseable {
    private final HttpServer server;

    public MusicServer() throws Exception {
        contentserver.ContentFiles.freshEventBus();
        MusicPackageCache.INSTANCE.init(Lib.getAppContext());
        MusicConfigManager.INSTANCE.setForced(false);
        PackManager2.getInstance().setListener(new PackDownloader(packId -> { }));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().replaceAll(".*/|\\.zip$", "");
            byte[] zip = zipOf(name + ".mp3");
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Field tracker = Lib.class.getDeclaredField("statsTracker");
        tracker.setAccessible(true);
        Field lib = Lib.class.getDeclaredField("instance");
        lib.setAccessible(true);
        tracker.set(lib.get(null), new StatsTracker() {
            @Override
            public String[] getDefaultUrls() {
                return new String[] { base };
            }

            @Override
            public String[] getUrls() {
                return new String[] { base };
            }
        });
    }

    private static byte[] zipOf(String entry) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(new byte[1024]);
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
