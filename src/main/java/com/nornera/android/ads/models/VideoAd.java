/*
 * Maps a video advertisement between JSON and typed fields, adding video keys to what the base
 * class reads and writes. parseFromJSON first lets the base class read its keys, then copies each
 * video key that is present, building nested tracking-URL objects for the two object-valued keys.
 * parseToJSON starts from the base object and adds the same key names, so its output can be read
 * back by parseFromJSON. A few overrides mark the ad as video content.
 */
package com.nornera.android.ads.models;

import com.nornera.android.ads.private_.AdTrackingUrls;
import com.nornera.android.ads.private_.VideoTrackingUrls;
import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAd extends BaseAdvertisement {

    public String videoUrl;
    public String preRollMarkup;
    public String postRollMarkup;
    /**
     * Boxed so that null records a duration or skip time absent from the JSON; parseToJSON then
     * omits the key.
     */
    public Integer videoDuration;
    public Integer timeToSkip;
    private VideoTrackingUrls trackingUrls;
    private AdTrackingUrls banner;
    /**
     * Plain booleans default to false when their key is absent, and parseToJSON always writes
     * them, so a missing "stream" reads back as false.
     */
    private boolean autoplaySoundEnabled;
    private boolean stream;

    public VideoAd(JSONObject jsonObject, String type) throws AdException {
        super(jsonObject, type);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPostRollMarkup() {
        return postRollMarkup;
    }

    public String getPreRollMarkup() {
        return preRollMarkup;
    }

    public Integer getVideoDuration() {
        return videoDuration;
    }

    public Integer getTimeToSkip() {
        return timeToSkip;
    }

    public VideoTrackingUrls getTrackingUrls() {
        return trackingUrls;
    }

    public AdTrackingUrls getBanner() {
        return banner;
    }

    public boolean isAutoplaySoundEnabled() {
        return autoplaySoundEnabled;
    }

    public boolean isStream() {
        return stream;
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws AdException {
        super.parseFromJSON(jsonObject);

        // Every key is optional: an absent key leaves the field at its current value rather than
        // clearing it.
        try {
            if (jsonObject.has("video_url")) {
                videoUrl = jsonObject.getString("video_url");
            }

            if (jsonObject.has("video_duration")) {
                videoDuration = jsonObject.getInt("video_duration");
            }

            if (jsonObject.has("time_to_skip")) {
                timeToSkip = jsonObject.getInt("time_to_skip");
            }

            if (jsonObject.has("post_roll_markup")) {
                postRollMarkup = jsonObject.getString("post_roll_markup");
            }

            if (jsonObject.has("pre_roll_markup")) {
                preRollMarkup = jsonObject.getString("pre_roll_markup");
            }

            if (jsonObject.has("autoplay_sound_enabled")) {
                autoplaySoundEnabled = jsonObject.getBoolean("autoplay_sound_enabled");
            }

            if (jsonObject.has("stream")) {
                stream = jsonObject.getBoolean("stream");
            }

            if (jsonObject.has("video_tracking_urls")) {
                trackingUrls = new VideoTrackingUrls(jsonObject.getJSONObject("video_tracking_urls"));
            }

            if (jsonObject.has("video_banner")) {
                banner = new AdTrackingUrls(jsonObject.getJSONObject("video_banner"));
            }

        } catch (JSONException e) {
            // Any mistyped value, such as a video_duration that is not a number, lands here; the
            // original stack trace is copied onto the AdException so the failing getter stays
            // visible.
            AdException exception = new AdException("Invalid JSONMapping for VideoAd");
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
    }

    @Override
    public JSONObject parseToJSON() {

        // Base keys go in first; the video keys below are added to the same object.
        JSONObject toReturn = super.parseToJSON();

        try {
            if(videoUrl != null) {
                toReturn.put("video_url", videoUrl);
            }

            if(videoDuration != null) {
                toReturn.put("video_duration", videoDuration);
            }

            if(timeToSkip != null) {
                toReturn.put("time_to_skip", timeToSkip);
            }

            if(postRollMarkup != null) {
                toReturn.put("post_roll_markup", postRollMarkup);
            }

            if(preRollMarkup != null) {
                toReturn.put("pre_roll_markup", preRollMarkup);
            }

            toReturn.put("autoplay_sound_enabled", autoplaySoundEnabled);

            toReturn.put("stream", stream);

            if(trackingUrls != null) {
                toReturn.put("video_tracking_urls", trackingUrls.parseToJSON());
            }

            if(banner != null) {
                toReturn.put("video_banner", banner.parseToJSON());
            }

        } catch (Exception ignored) {
        }
        // If a put fails, the catch above swallows it and the keys written before the failure are
        // still returned.
        return toReturn;
    }

    @Override
    public String getAdContentType() {
        return "video";
    }

    @Override
    public boolean isVideo() {
        return true;
    }
}
