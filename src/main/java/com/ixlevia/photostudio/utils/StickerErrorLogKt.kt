/*
 * Reports a sticker that could not be opened: logs the save-on-SD-card setting, data directory and
 * the cookies' path, URI, id and PNG flag, then logs an error.
 */
package com.ixlevia.photostudio.utils

import app.core.Lib
import com.ixlevia.photostudio.data.cookies.SvgCookies

object StickerErrorLog {

    @JvmStatic
    fun logStickerError(cookies: SvgCookies) {
        val saveOnSdCardMode = Lib.getMessenger().getInt("SAVE_ON_SDCARD2")

        Logger.logInt("save_on_sd_card", saveOnSdCardMode)
        Logger.logPair("filePath", cookies.filePath)
        Logger.logPair("uri", cookies.uri?.toString() ?: "")
        Logger.logPair("dataDir", FileIOTools.getDataDir(Lib.getAppContext()))
        Logger.logInt("id", cookies.id)
        Logger.logBoolean("isPng", cookies.png)

        // The exception is created and logged, not thrown.
        Logger.error(NullPointerException("Can't open sticker"))
    }
}
