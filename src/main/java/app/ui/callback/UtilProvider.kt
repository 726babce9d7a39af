/*
 * Lets an implementer hand out a KeyboardVisibilityDetector through its util property.
 */
package app.ui.callback

import com.ixlevia.photostudio.utils.KeyboardVisibilityDetector

interface UtilProvider {

    val util: KeyboardVisibilityDetector
}
