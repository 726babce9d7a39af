/*
 * Snapshot of a zoom factor, pan offsets, two corner points with their default counterparts, size
 * parameters, offsets and two flags. A nested Gson adapter writes every field and reads each one
 * back. No setters are exposed: the deserializer builds a fresh instance and fills it through the
 * private setState. It also extends Observable and is Serializable with a fixed serialVersionUID.
 */
package com.ixlevia.photostudio.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Observable;

public class ZoomState extends Observable implements Serializable {
	private static final long serialVersionUID = -4039561625728716713L;
	private float mZoom;
    private float mPanX;
    private float mPanY;
    private float topLeftX;
    private float topLeftY;
    private float bottomRightX;
    private float bottomRightY;
    private float topLeftDefX;
    private float topLeftDefY;
    private float bottomRightDefX;
    private float bottomRightDefY;
    private boolean mIsDefault;
    private boolean mainWidth;
    private float wParam;
    private float hParam;
    /**
     * w and h start at 1 for a new instance, while the deserializer uses 0 when their keys are
     * missing.
     */
    private float w = 1;
    private float h = 1;
    private float offsetX;
    private float offsetY;

    /**
     * The two flags come last, after offsetX and offsetY, which is not the field declaration
     * order. The deserializer passes its locals in this parameter order, so a new field must go in
     * the same position in both the signature and the call.
     */
    private void setState(float zoom, float panX, float panY, float topLeftX, float topLeftY,
			float bottomRightX, float bottomRightY, float topLeftDefX,
			float topLeftDefY, float bottomRightDefX, float bottomRightDefY,
			float wParam, float hParam, float w, float h, float offsetX, float offsetY, boolean isDefault, boolean mainWidth) {
		this.mZoom = zoom;
		this.mPanX = panX;
		this.mPanY = panY;
		this.topLeftX = topLeftX;
		this.topLeftY = topLeftY;
		this.bottomRightX = bottomRightX;
		this.bottomRightY = bottomRightY;
		this.topLeftDefX = topLeftDefX;
		this.topLeftDefY = topLeftDefY;
		this.bottomRightDefX = bottomRightDefX;
		this.bottomRightDefY = bottomRightDefY;
		this.mIsDefault = isDefault;
		this.mainWidth = mainWidth;
		this.wParam = wParam;
		this.hParam = hParam;
		this.w = w;
		this.h = h;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
    }

    public static class DeSerializer implements JsonDeserializer<ZoomState>, JsonSerializer<ZoomState> {
		@Override
		public ZoomState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			// Each key is read only when present and matches the name serialize writes; an empty
			// object yields zeros and false flags throughout, including w and h.
			JsonObject jsonObject = json.getAsJsonObject();

			// use default values if missing
			float mZoom = 0;
			if (jsonObject.has("mZoom")) {
				// getAsJsonPrimitive casts the value, so a nested object or array under a key
				// fails the read instead of falling back to 0.
				mZoom = jsonObject.getAsJsonPrimitive("mZoom").getAsFloat();
			}

			float mPanX = 0;
			if (jsonObject.has("mPanX")) {
				mPanX = jsonObject.getAsJsonPrimitive("mPanX").getAsFloat();
			}

			float mPanY = 0;
			if (jsonObject.has("mPanY")) {
				mPanY = jsonObject.getAsJsonPrimitive("mPanY").getAsFloat();
			}

			float topLeftX = 0;
			if (jsonObject.has("topLeftX")) {
				topLeftX = jsonObject.getAsJsonPrimitive("topLeftX").getAsFloat();
			}

			float topLeftY = 0;
			if (jsonObject.has("topLeftY")) {
				topLeftY = jsonObject.getAsJsonPrimitive("topLeftY").getAsFloat();
			}

			float bottomRightX = 0;
			if (jsonObject.has("bottomRightX")) {
				bottomRightX = jsonObject.getAsJsonPrimitive("bottomRightX").getAsFloat();
			}

			float bottomRightY = 0;
			if (jsonObject.has("bottomRightY")) {
				bottomRightY = jsonObject.getAsJsonPrimitive("bottomRightY").getAsFloat();
			}

			float topLeftDefX = 0;
			if (jsonObject.has("topLeftDefX")) {
				topLeftDefX = jsonObject.getAsJsonPrimitive("topLeftDefX").getAsFloat();
			}

			float topLeftDefY = 0;
			if (jsonObject.has("topLeftDefY")) {
				topLeftDefY = jsonObject.getAsJsonPrimitive("topLeftDefY").getAsFloat();
			}

			float bottomRightDefX = 0;
			if (jsonObject.has("bottomRightDefX")) {
				bottomRightDefX = jsonObject.getAsJsonPrimitive("bottomRightDefX").getAsFloat();
			}

			float bottomRightDefY = 0;
			if (jsonObject.has("bottomRightDefY")) {
				bottomRightDefY = jsonObject.getAsJsonPrimitive("bottomRightDefY").getAsFloat();
			}

			boolean mIsDefault = false;
			if (jsonObject.has("mIsDefault")) {
				mIsDefault = jsonObject.getAsJsonPrimitive("mIsDefault").getAsBoolean();
			}

			boolean mainWidth = false;
			if (jsonObject.has("mainWidth")) {
				mainWidth = jsonObject.getAsJsonPrimitive("mainWidth").getAsBoolean();
			}

			float wParam = 0;
			if (jsonObject.has("wParam")) {
				wParam = jsonObject.getAsJsonPrimitive("wParam").getAsFloat();
			}

			float hParam = 0;
			if (jsonObject.has("hParam")) {
				hParam = jsonObject.getAsJsonPrimitive("hParam").getAsFloat();
			}
			
			float w = 0;
			if (jsonObject.has("w")) {
				w = jsonObject.getAsJsonPrimitive("w").getAsFloat();
			}
			
			float h = 0;
			if (jsonObject.has("h")) {
				h = jsonObject.getAsJsonPrimitive("h").getAsFloat();
			}
			
			float offsetX = 0;
			if (jsonObject.has("offsetX")) {
				offsetX = jsonObject.getAsJsonPrimitive("offsetX").getAsFloat();
			}
			
			float offsetY = 0;
			if (jsonObject.has("offsetY")) {
				offsetY = jsonObject.getAsJsonPrimitive("offsetY").getAsFloat();
			}

			// The no-argument constructor's defaults are all overwritten by setState, so every
			// field comes from the JSON or from the zero defaults above.
			ZoomState result = new ZoomState();
			result.setState(mZoom, mPanX, mPanY, topLeftX, topLeftY, bottomRightX, bottomRightY, topLeftDefX, topLeftDefY, bottomRightDefX, bottomRightDefY, wParam, hParam, w, h, offsetX, offsetY, mIsDefault, mainWidth);
			return result;
		}

		@Override
		public JsonElement serialize(ZoomState src,
				Type typeOfSrc, JsonSerializationContext context) {
			JsonObject object = new JsonObject();
			// Every field is written unconditionally as a primitive under the key deserialize
			// reads, so a serialize then deserialize round trip restores all nineteen values.
			object.add("mZoom", new JsonPrimitive(src.mZoom));
			object.add("mPanX", new JsonPrimitive(src.mPanX));
			object.add("mPanY", new JsonPrimitive(src.mPanY));
			object.add("topLeftX", new JsonPrimitive(src.topLeftX));
			object.add("topLeftY", new JsonPrimitive(src.topLeftY));
			object.add("bottomRightX", new JsonPrimitive(src.bottomRightX));
			object.add("bottomRightY", new JsonPrimitive(src.bottomRightY));
			object.add("topLeftDefX", new JsonPrimitive(src.topLeftDefX));
			object.add("topLeftDefY", new JsonPrimitive(src.topLeftDefY));
			object.add("bottomRightDefX", new JsonPrimitive(src.bottomRightDefX));
			object.add("bottomRightDefY", new JsonPrimitive(src.bottomRightDefY));
			object.add("mIsDefault", new JsonPrimitive(src.mIsDefault));
			object.add("mainWidth", new JsonPrimitive(src.mainWidth));
			object.add("wParam", new JsonPrimitive(src.wParam));
			object.add("hParam", new JsonPrimitive(src.hParam));
			object.add("w", new JsonPrimitive(src.w));
			object.add("h", new JsonPrimitive(src.h));
			object.add("offsetX", new JsonPrimitive(src.offsetX));
			object.add("offsetY", new JsonPrimitive(src.offsetY));

			return object;
		}
	}
}
