package com.ixlevia.photostudio.utils

import android.app.Activity
import app.core.Lib

/**
 * Run as an options panel attaches to its activity: fixes the screen facts the panels size their
 * lists by (Lib's cached orientation) before the first panel lays out.
 */
class FragmentCompanionInit(activity: Activity) {
    init {
        if (!Lib.isActivityUnavailable(activity)) {
            Lib.isLandscapeCached()
        }
    }
}
