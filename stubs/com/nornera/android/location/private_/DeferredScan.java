// Stand-in for a missing part of the location SDK copy: a throttled Wi-Fi scan put off to later; a plain
// stand-in (no device services): nothing is scheduled.
package com.nornera.android.location.private_;

import android.content.Context;

public final class DeferredScan {
    private DeferredScan() {
    }

    public static final class Scheduler {
        private Scheduler() {
        }

        public static void schedule(Context context) {
        }
    }
}
