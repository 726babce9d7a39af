// Stand-in for the ads SDK (outside code, served by no registry): notification ads are not rebuilt; this shows none.
package com.nornera.android.ads.notification;

import android.content.Context;

import com.nornera.android.ads.core.AdsCoreComponent;
import com.nornera.android.core.log.Logger;

public class DefaultNotificationComponent implements NotificationComponent {
    public DefaultNotificationComponent(Context context, AdsCoreComponent adsCore, Logger logger) {
    }
}
