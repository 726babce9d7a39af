// Stand-in for the location/ads SDK core (outside code, served by no registry): the address of one of the SDK's
// services. fetch GETs it on a background thread; a setting, the system property "nornera.endpoint.<host>", puts
// another base (e.g. a file: URL on this machine) in place of the scheme and host.
package com.nornera.android.core.private_;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

public final class Endpoint {
    private final String url;

    private Endpoint(String url) {
        this.url = url;
    }

    public static Endpoint of(String url) {
        return new Endpoint(url);
    }

    public Endpoint copy() {
        return new Endpoint(url);
    }

    /** The address fetched: the setting's base for this host, if one is set, then the path. */
    public String resolve() {
        URI uri = URI.create(url);
        String base = System.getProperty("nornera.endpoint." + uri.getHost());
        return base == null ? url : base + uri.getRawPath();
    }

    /** Fetches the body on a new thread and hands it, or why it failed, to callback. */
    public void fetch(int timeoutMillis, RequestCallback<byte[]> callback) {
        new Thread(() -> {
            byte[] body;
            try {
                body = read(timeoutMillis);
            } catch (IOException | RuntimeException e) {
                callback.onFailure(new RequestError("No answer from " + resolve(), e));
                return;
            }
            callback.onSuccess(body);
        }, "Endpoint").start();
    }

    private byte[] read(int timeoutMillis) throws IOException {
        URLConnection connection = new URL(resolve()).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Override
    public String toString() {
        return url;
    }
}
