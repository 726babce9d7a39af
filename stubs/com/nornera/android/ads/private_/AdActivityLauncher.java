// Stand-in for the ads SDK (outside code, served by no registry): what an ad activity is started with for one ad.
package com.nornera.android.ads.private_;

import android.content.Context;

public abstract class AdActivityLauncher {
    public abstract boolean isReady(Context context);

    public abstract AdActivityRequest createRequest();
}
