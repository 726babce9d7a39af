// Stand-in for the ads SDK (outside code, served by no registry): what an ad request's profile is built from (the
// request profile's parameters, and whether user profiles may be sent).
package com.nornera.android.ads.profile;

import java.util.Map;

public interface ScrollBarListener {
    Map<String, Object> getProfileParams();

    boolean isUserProfileEnabled();
}
