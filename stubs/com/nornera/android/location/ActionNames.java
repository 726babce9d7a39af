// Stand-in for the location SDK (outside code, served by no registry): scopes a broadcast action to this app by
// prefixing its package name, so two apps with the SDK do not receive each other's broadcasts.
package com.nornera.android.location;

import com.nornera.android.core.AppContext;

public final class ActionNames {
    private ActionNames() {
    }

    public static String scoped(String action) {
        return AppContext.get().getPackageName() + "." + action;
    }
}
