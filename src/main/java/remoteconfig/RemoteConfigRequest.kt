/*
 * Builds the POST body used to fetch the remote config and records when the last download
 * happened. The body lists the ids of packs that are not installed and, once a download time is
 * stored, the milliseconds elapsed since then. onDownloaded stores that time, and removeLocalFile
 * deletes the cached config file and resets the stored value.
 */
package remoteconfig

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.photostudio.data.BasePackage
import com.ixlevia.photostudio.utils.config.AbstractRemoteConfig
import configs.RemoteConfig
import app.core.Lib
import logging.Logger
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class RemoteConfigRequest(gson: Gson) : AbstractRemoteConfig<RemoteConfig>(gson) {
    override fun getFileName(): String = "remote_config.json"

    override fun getUrl(): String = "https://config.example/ps/rconfig/valrivex/index.php?vcode=51&app=valrivex"

    override fun getCall(): RequestBody {
            val json = JSONObject()
            val notInstalledPacks = JSONArray()
            val notInstalled = Lib.getDataCache<BasePackage<*>, Any>().getNotInstalledPackIds()
            for (i in notInstalled) {
                notInstalledPacks.put(i)
            }
            try {
                val lastTime = Lib.getMessenger().getLong("CONFIG_LAST_TIME_UPDATE")
                // A stored time of 0 or less leaves dtime out; for example, a last update 1000 ms
                // ago sends dtime 1000.
                if (lastTime > 0L) {
                    json.put("dtime", System.currentTimeMillis() - lastTime)
                }
                json.put("not installed", notInstalledPacks)
                Logger.info("buildBody: $json")
            } catch (e: JSONException) {
                Logger.error("buildBody: $e")
            }

            return RequestBody.create(JSON_MEDIA_TYPE, json.toString())
        }

    override fun parse(jsonObject: JsonObject): RemoteConfig {
        return RemoteConfig(gson, jsonObject)
    }

    override fun onDownloaded() {
        // The parent handling runs first, and the time stored afterwards becomes the base for the
        // next dtime.
        super.onDownloaded()
        Lib.getMessenger().putLong("CONFIG_LAST_TIME_UPDATE", System.currentTimeMillis())
    }

    override fun removeLocalFile() {
        val context = Lib.getAppContext()
        if (File(context.filesDir, fileName).exists()) {
            File(context.filesDir, fileName).delete()
            Lib.getMessenger().putInt("CONFIG_LAST_TIME_UPDATE", 0)
        }
    }

    companion object {
        private val JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")
    }
}
