/*
 * Callbacks for applying a possibly null text cookie, resetting, and switching editing mode on or
 * off.
 */
package callbacks

import com.ixlevia.photostudio.data.TextCookie

interface TextCookieCallback {
    fun applyCookie(cookie: TextCookie?)
    fun onReset()
    fun setEditing(isEditing: Boolean)
}
