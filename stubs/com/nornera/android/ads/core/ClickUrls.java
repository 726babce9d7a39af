// Stand-in for the ads SDK (outside code, served by no registry): the URLs a click on an ad was registered with,
// kept with the tracker's saved state.
package com.nornera.android.ads.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClickUrls implements Serializable {
    private final ArrayList<String> urls;

    public ClickUrls(List<String> urls) {
        this.urls = new ArrayList<>(urls);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClickUrls && ((ClickUrls) o).urls.equals(urls);
    }

    @Override
    public int hashCode() {
        return urls.hashCode();
    }

    @Override
    public String toString() {
        return urls.toString();
    }
}
