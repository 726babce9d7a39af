package configs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlevia.photostudio.utils.config.JsonConfig;

import java.util.List;

/**
 * The app's remote config (remote_config.json, fetched by RemoteConfigRequest): the ad holder to
 * use and the effect packs to offer, in order.
 */
public class RemoteConfig extends JsonConfig {
    public RemoteConfig(Gson gson, JsonObject json) {
        super(gson, json);
    }

    /**
     * Index of the ad holder; 0 when the config has none.
     */
    public int getHolderId() {
        return getInt("holder_id", 0);
    }

    /**
     * Pack ids listed under "packs"; null when the config has none.
     */
    public List<Integer> getIds() {
        return getIntList("packs");
    }
}
