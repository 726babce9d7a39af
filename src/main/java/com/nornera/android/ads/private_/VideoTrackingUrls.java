/*
 * Holds video tracking URL lists per playback event and converts them to and from JSON. The string
 * lists are mapped by VideoTrackingUrlsMapper, while the "video_progress_urls" array is handled
 * here, each element becoming a pair of URL and progress time. Bad progress data makes parsing
 * fail with AdException. Serializing instead logs the failure and returns the object without that
 * key.
 */
package com.nornera.android.ads.private_;

import android.util.Log;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Struct for holding the tracking urls for video.
 */
public class VideoTrackingUrls implements JsonSerializable
{
	List<String> startUrls;

	List<String> firstQuartileUrls;

	List<String> midpointUrls;

	List<String> thirdQuartileUrls;

	List<String> completeUrls;

	List<String> pauseUrls;

	List<String> resumeUrls;

	List<String> muteUrls;

	List<String> unmuteUrls;

	List<String> skipUrls;

	List<String> fullscreenUrls;

	List<String> exitFullscreenUrls;

	List<String> errorUrls;

	List<String> closeUrls;

	List<String> replayUrls;

	List<String> clickThroughUrls;

	List<String> impressionUrls;

	List<String> timeSpentViewingUrls;

	/**
	 * VideoProgress trackingEvent
	 */
	private List<Pair<String,String>> videoProgressUrls;

	/**
	 * Replaces the list before reading, so if an element fails, the entries read before it stay in
	 * the field and the JSONException propagates. Each element needs both string keys, since
	 * getString throws when one is missing.
	 */
	private void parseVideoProgressUrls(JSONArray jsonArray) throws JSONException
	{
		videoProgressUrls = new ArrayList<>();
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject eventJson = jsonArray.getJSONObject(i);
			videoProgressUrls.add(new Pair<>(
					eventJson.getString("video_progress_url"),
					eventJson.getString("video_progress_time")));
		}
	}

	/**
	 * Requires videoProgressUrls to be non-null, which parseToJSON checks. The keys mirror
	 * parseVideoProgressUrls, so the output reads back in.
	 */
	private JSONArray toVideoProgressJson() throws JSONException
	{
		JSONArray jsonArray = new JSONArray();
		for(Pair<String,String> videoProgress : videoProgressUrls){
			JSONObject videoProgressJson = new JSONObject();
			videoProgressJson.put("video_progress_url", videoProgress.getFirst());
			videoProgressJson.put("video_progress_time", videoProgress.getSecond());
			jsonArray.put(videoProgressJson);
		}
		return jsonArray;
	}

	public List<String> getStartUrls()
	{
		return startUrls;
	}

	public List<String> getFirstQuartileUrls()
	{
		return firstQuartileUrls;
	}

	public List<String> getMidpointUrls()
	{
		return midpointUrls;
	}

	public List<String> getThirdQuartileUrls()
	{
		return thirdQuartileUrls;
	}

	public List<String> getCompleteUrls()
	{
		return completeUrls;
	}

	public List<String> getPauseUrls()
	{
		return pauseUrls;
	}

	public List<String> getResumeUrls()
	{
		return resumeUrls;
	}

	public List<String> getMuteUrls()
	{
		return muteUrls;
	}

	public List<String> getUnmuteUrls()
	{
		return unmuteUrls;
	}

	public List<String> getSkipUrls()
	{
		return skipUrls;
	}

	public List<String> getFullscreenUrls()
	{
		return fullscreenUrls;
	}

	public List<String> getExitFullscreenUrls()
	{
		return exitFullscreenUrls;
	}

	public List<String> getErrorUrls()
	{
		return errorUrls;
	}

	public List<String> getCloseUrls()
	{
		return closeUrls;
	}

	public List<String> getReplayUrls()
	{
		return replayUrls;
	}

	/** A restart of the video is its replay. */
	public List<String> getRestartUrls()
	{
		return replayUrls;
	}

	public List<String> getClickThroughUrls()
	{
		return clickThroughUrls;
	}

	public List<String> getImpressionUrls()
	{
		return impressionUrls;
	}

	public List<String> getTimeSpentViewingUrls()
	{
		return timeSpentViewingUrls;
	}

	public List<Pair<String, String>> getVideoProgressUrls()
	{
		return videoProgressUrls;
	}

	@Override
	public void parseFromJSON(JSONObject source) throws AdException
	{
		// The mapper runs first, so its AdException stops parsing before the progress URLs are
		// read.
		VideoTrackingUrlsMapper.fromJSON(this, source);

		try
		{

			// When the key is absent the field keeps its value, which is null on a new instance.
			if(source.has("video_progress_urls"))
			{
				parseVideoProgressUrls(source.getJSONArray("video_progress_urls"));
			}

		}
		catch (JSONException e)
		{
			// Wraps JSON errors so that callers see only AdException.
			throw new AdException("Invalid JSONMapping for VideoTrackingUrls", e);
		}
	}

	@Override
	public JSONObject parseToJSON() throws AdException
	{
		JSONObject jsonObject = VideoTrackingUrlsMapper.toJSON(this);

		try{
			// A null list is left out rather than written as an empty array.
			if(videoProgressUrls != null){
				jsonObject.put("video_progress_urls", toVideoProgressJson());
			}
		}catch(JSONException e)
		{
			// Logged, not thrown. The key is put only after the whole array builds, so the
			// returned object simply lacks it.
			Log.w("VideoTrackingUrls", "VideoTrackingUrls JSONMapping has failed", e);
		}

		return jsonObject;
	}

	/**
	 * Parses at once and propagates AdException from either stage.
	 */
	public VideoTrackingUrls(JSONObject source) throws AdException
	{
		parseFromJSON(source);
	}

	public VideoTrackingUrls()
	{
	}

}
