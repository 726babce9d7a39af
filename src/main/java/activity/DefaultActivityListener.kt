/*
 * Provides an ActivityListener whose pause and destroy callbacks do nothing.
 */
package activity

import android.app.Activity

class DefaultActivityListener(activity: Activity) : ActivityListener {
    override fun onPause() {
    }

    override fun onDestroy() {
    }
}
