/*
 * Supplies the app installation id from Crashlytics' CommonUtils, looking it up on the first call
 * only and returning the cached value, possibly null, afterwards.
 */
package app.device;

import android.content.Context;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

public class AppInstallationIdProvider implements DeviceIdProvider {

    private final Context context;
    private String cachedId;
    /**
     * Kept apart from cachedId so a null result is also cached and not looked up again.
     */
    private boolean initialized = false;

    public AppInstallationIdProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getAppInstallationId() {
        if (!initialized) {
            cachedId = CommonUtils.getInstallationId(this.context);
            initialized = true;
        }
        return (cachedId != null) ? cachedId : null;
    }
}
