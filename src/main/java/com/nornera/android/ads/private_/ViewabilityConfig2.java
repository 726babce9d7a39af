/*
 * Viewability settings held as nullable values: ad view delay, video view delay, and visible area
 * ratio. The model constructor converts a percentage into a ratio, toModel passes the stored
 * values back, and JSON is handled by ViewabilityJson.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class ViewabilityConfig2 implements JsonSerializable {

    Integer adViewTime;

    Integer videoTime;

    Float viewRatio;

    public ViewabilityConfig2() {
    }

    public ViewabilityConfig2(ViewabilityConfig viewabilityConfig) {
        adViewTime = viewabilityConfig.getVisibleDelay();
        videoTime = viewabilityConfig.getVideoVisibleDelay();
        // The percentage is divided by 100 to store a ratio; for example, 75 becomes 0.75f, which
        // toModel hands to setVisibleAreaRatio.
        viewRatio = viewabilityConfig.getVisibleAreaPercent() / 100f;
    }

    public ViewabilityConfig toModel() {
        ViewabilityConfig.ViewabilityConfigBuilder builder = new ViewabilityConfig.ViewabilityConfigBuilder();
        builder.setVisibleDelay(adViewTime)
                .setVideoVisibleDelay(videoTime)
                .setVisibleAreaRatio(viewRatio);
        return builder.build();
    }

    /**
     * Nulls every value so that toJson writes none of them and fromJson can refill only what the
     * JSON provides.
     */
    public void clear() {
        adViewTime = null;
        videoTime = null;
        viewRatio = null;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        ViewabilityJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        return ViewabilityJson.toJson(this);
    }
}
