// Stand-in for the location/ads SDK core (outside code, served by no registry): the width and height of an ad, in dp, read from and written to its JSON ("width", "height").
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDimensions {
    private final int width;
    private final int height;

    public AdDimensions(JSONObject json) throws JSONException {
        this.width = json.getInt("width");
        this.height = json.getInt("height");
    }

    public AdDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public JSONObject parseToJSON() throws AdException {
        try {
            return new JSONObject().put("width", width).put("height", height);
        } catch (JSONException e) {
            throw new AdException("AdDimensions json parser has failed", e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdDimensions)) return false;
        AdDimensions that = (AdDimensions) o;
        return width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
