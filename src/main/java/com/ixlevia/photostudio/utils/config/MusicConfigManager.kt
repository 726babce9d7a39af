/*
 * Supplies the music categories config to the remote-config base class, parsing JSON with a Gson
 * that has a custom MusicPackage deserializer. The last received JSON is kept in private
 * SharedPreferences, and the bundled tracks.json asset is the fallback. addCallback only registers
 * with the base class when the app locale changed or the update interval passed. The locale check
 * also resets the stored version and records the new language, which getUrl then sends. Both
 * downloads and stores end in MusicPackRepository.loadRemoteConfigPacks.
 */
package com.ixlevia.photostudio.utils.config

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import app.core.Lib
import com.ixlevia.photostudio.data.MusicPackage
import com.ixlevia.photostudio.utils.MusicPackRepository
import com.ixlevia.photostudio.utils.TimeUtils
import logging.Logger
import okhttp3.RequestBody
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Locale

object MusicConfigManager: AbstractRemoteConfig<CategoriesConfig>(
    GsonBuilder().registerTypeAdapter(MusicPackage::class.java, MusicPackage.DeSerializer()).create()
) {
    /**
     * Created on first access while holding a lock on this object, so callers racing on the first
     * access share one SharedPreferences instance.
     */
    private var preferences: SharedPreferences? = null
        get() {
            synchronized(this) {
                if (field == null) {
                    field = Lib.getAppContext().getSharedPreferences("MUSIC_CONFIG_PREFS", Context.MODE_PRIVATE)
                }
            }
            return field
        }

    private fun updateLastCheckTime(config: CategoriesConfig) {
        Lib.getMessenger().putLong("LAST_TIME_CHECK_MUSIC_CONFIG", System.currentTimeMillis())
    }

    /**
     * Returns true when no locale was recorded or it differs from the default locale's language.
     * For example, stored "en" with a default of "de" sets the version to "-1", stores "de" and
     * returns true. It runs on every addCallback call.
     */
    private fun resetIfLocaleChanged(): Boolean {
        val lastMusicConfigLocale = Lib.getMessenger().getString("LAST_MUSIC_CONFIG_LOCALE")
        if (lastMusicConfigLocale.isEmpty() || lastMusicConfigLocale.isNotEmpty() && lastMusicConfigLocale != Locale.getDefault().language) {
            Lib.getMessenger().putString("MUSIC_CONFIG_VERSION", "-1")
            Lib.getMessenger().putString("LAST_MUSIC_CONFIG_LOCALE", Locale.getDefault().language)
            return true
        }
        return false
    }

    /**
     * Serializes the config's JSON tree into preferences with an asynchronous apply. Any failure,
     * including a null config, is logged and swallowed.
     */
    override fun saveToFile(config: JsonConfig?) {
        try {
            preferences!!.edit().putString("MUSIC_CONFIG_JSON", gson!!.toJson(config!!.json)).apply()
        } catch (e: Exception) {
            Logger.d("Unable to save config: $e")
        }

    }

    override fun parse(obj: JsonObject): CategoriesConfig {
        return CategoriesConfig(gson, obj)
    }

    override fun onConfigReceived(config: CategoriesConfig) {
        Lib.getMessenger().putInt("MUSIC_CONFIG_VERSION", config.version)
    }

    override fun getCall(): RequestBody? {
        return null
    }

    override fun getUrl(): String {
        val locale = Lib.getMessenger().getString("LAST_MUSIC_CONFIG_LOCALE")
        return "https://rconfig.example/music/index.php?branch=" + Lib.getSessionId() + "&locale=" + locale
    }

    override fun getFileName(): String {
        return "tracks.json"
    }

    override fun addCallback(callback: ConfigStore.Callback?) {
        // Both values are read before resetIfLocaleChanged runs. That call happens
        // unconditionally, so its side effects occur even when the interval has already passed.
        val lastTimeCheckConfig = Lib.getMessenger().getLong("LAST_TIME_CHECK_MUSIC_CONFIG")
        val updateConfigInterval = Lib.getMessenger().getLong("UPDATE_CONFIG_INTERVAL")
        val localeChanged = resetIfLocaleChanged()
        if (localeChanged || TimeUtils.isIntervalPassed(lastTimeCheckConfig, updateConfigInterval)) {
            super.addCallback(callback)
        }
    }

    override fun storeConfig() {
        MusicPackRepository.loadRemoteConfigPacks()
    }

    override fun onDownloaded() {
        updateLastCheckTime(config)
        MusicPackRepository.loadRemoteConfigPacks()
    }

    /**
     * Prefers the JSON that saveToFile stored, and opens the bundled asset when forced or when
     * nothing is stored. If opening fails, any stored JSON is cleared and null is returned.
     */
    @Throws(IOException::class)
    override fun openStream(forceLoadFromAssets: Boolean): InputStream? {
        val appContext = Lib.getAppContext()
        val json = preferences?.getString("MUSIC_CONFIG_JSON", "") ?: ""
        var inputStream: InputStream? = null

        try {
            if (forceLoadFromAssets || json.isEmpty()) {
                inputStream = appContext.assets.open("tracks.json")
            } else {
                inputStream = ByteArrayInputStream(json.toByteArray())
            }
        } catch (e: Exception) {
            // Drop the stored config JSON
            if (json.isNotEmpty()) {
                preferences!!.edit().putString("MUSIC_CONFIG_JSON", "").apply()
            }
            Logger.d("Unable to load config from file: $e")
        }

        return inputStream
    }

    /**
     * Deletes tracks.json from the app's files directory and, only when that file existed, zeroes
     * the last-check time.
     */
    override fun removeLocalFile() {
        val app = Lib.getAppContext()
        if (File(app.filesDir, "tracks.json").exists()) {
            File(app.filesDir, "tracks.json").delete()
            Lib.getMessenger().putInt("LAST_TIME_CHECK_MUSIC_CONFIG", 0)
        }
    }
}
