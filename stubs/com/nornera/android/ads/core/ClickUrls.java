// Stand-in for the ads SDK (outside code, served by no registry): where a click on an ad leads: its URL, its
// deeplink (tried first), and the one last opened; kept with the click's saved state.
package com.nornera.android.ads.core;

import java.io.Serializable;

public class ClickUrls implements Serializable {
    private final String url;
    private final String deeplink;
    private String lastOpenUrl;

    public ClickUrls(String url, String deeplink) {
        this.url = url;
        this.deeplink = deeplink;
    }

    public String getUrl() {
        return url;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setLastOpenUrl(String lastOpenUrl) {
        this.lastOpenUrl = lastOpenUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClickUrls)) {
            return false;
        }
        ClickUrls that = (ClickUrls) o;
        return java.util.Objects.equals(url, that.url) && java.util.Objects.equals(deeplink, that.deeplink);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(url, deeplink);
    }

    @Override
    public String toString() {
        return "{url: " + url + ", deeplink: " + deeplink + (lastOpenUrl != null ? ", opened: " + lastOpenUrl : "") + '}';
    }
}
