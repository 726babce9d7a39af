package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's content server (http://content.example: pack zips under ps_packs/ and
 * ps_fonts/, previews/<sku>/N.jpg, ps_banners/<sku>.jpg), which can't be had: a plain HTTP file
 * server over a folder, answering GET with the file at the request's path, 404 when there is none.
 * The tests and the start run it on this machine; the JVM setting jdk.net.hosts.file (pom.xml,
 * hosts file beside this one) points content.example at it.
 */
public final class ContentServer {
    private final HttpServer server;

    private ContentServer(HttpServer server) {
        this.server = server;
    }

    public static ContentServer start(File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String rootPath = root.getCanonicalPath() + File.separator;
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(rootPath);
            exchange.sendResponseHeaders(found ? 200 : 404, found ? file.length() : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
        return new ContentServer(server);
    }

    public void stop() {
        server.stop(0);
    }
}
