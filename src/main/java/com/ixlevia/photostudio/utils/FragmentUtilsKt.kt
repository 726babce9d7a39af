package com.ixlevia.photostudio.utils

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Replaces the fragment into container while allowing loss of state. Uses synchronous mode for immediate execution.
 */
fun FragmentManager.replaceFragment(@IdRes containerId: Int, fragment: Fragment, tag: String) {
    // commitNow runs synchronously, so the fragment is attached on return; allowing state loss
    // avoids an exception after onSaveInstanceState.
    beginTransaction()
            .replace(containerId, fragment, tag)
            .commitNowAllowingStateLoss()
}

/**
 * Removes the specified fragment if state is not saved. Allows for loss of state.
 * Uses synchronous mode for immediate execution.
 */
fun FragmentManager.removeFragment(fragment: Fragment) {
    // After state is saved, the removal is skipped entirely and the fragment stays.
    if (!isStateSaved) {
        beginTransaction()
                .remove(fragment)
                .commitNowAllowingStateLoss()
    }
}
