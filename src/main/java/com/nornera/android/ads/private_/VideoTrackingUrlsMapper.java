/*
 * Copies eighteen URL lists of VideoTrackingUrls to and from a JSON object, one snake_case key per
 * list, each holding an array of strings. Reading only touches lists whose key is present, and
 * writing only emits lists that are non-null. As a result, a null list round-trips as an absent
 * key and an empty list as an empty array. Both directions wrap any JSONException in an
 * AdException.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the plain URL lists of VideoTrackingUrls; an absent key leaves its list as it was.
 */
final class VideoTrackingUrlsMapper
{
	private VideoTrackingUrlsMapper()
	{
	}

	/**
	 * Updates destination in place instead of building a new object; if a read fails partway
	 * through, the lists read before the failure have already been replaced.
	 */
	static void fromJSON(VideoTrackingUrls destination, JSONObject source) throws AdException
	{
		try
		{
			// has() is also true for a key mapped to JSON null, and getJSONArray then throws, so
			// such a key fails the whole call instead of being skipped.
			if(source.has("start_urls"))
			{
				// Each present key replaces the field with a fresh list and drops whatever the
				// field held before.
				destination.startUrls = toList(source.getJSONArray("start_urls"));
			}
			if(source.has("first_quartile_urls"))
			{
				destination.firstQuartileUrls = toList(source.getJSONArray("first_quartile_urls"));
			}
			if(source.has("midpoint_urls"))
			{
				destination.midpointUrls = toList(source.getJSONArray("midpoint_urls"));
			}
			if(source.has("third_quartile_urls"))
			{
				destination.thirdQuartileUrls = toList(source.getJSONArray("third_quartile_urls"));
			}
			if(source.has("complete_urls"))
			{
				destination.completeUrls = toList(source.getJSONArray("complete_urls"));
			}
			if(source.has("pause_urls"))
			{
				destination.pauseUrls = toList(source.getJSONArray("pause_urls"));
			}
			if(source.has("resume_urls"))
			{
				destination.resumeUrls = toList(source.getJSONArray("resume_urls"));
			}
			if(source.has("mute_urls"))
			{
				destination.muteUrls = toList(source.getJSONArray("mute_urls"));
			}
			if(source.has("unmute_urls"))
			{
				destination.unmuteUrls = toList(source.getJSONArray("unmute_urls"));
			}
			if(source.has("skip_urls"))
			{
				destination.skipUrls = toList(source.getJSONArray("skip_urls"));
			}
			if(source.has("fullscreen_urls"))
			{
				destination.fullscreenUrls = toList(source.getJSONArray("fullscreen_urls"));
			}
			if(source.has("exit_fullscreen_urls"))
			{
				destination.exitFullscreenUrls = toList(source.getJSONArray("exit_fullscreen_urls"));
			}
			if(source.has("error_urls"))
			{
				destination.errorUrls = toList(source.getJSONArray("error_urls"));
			}
			if(source.has("close_urls"))
			{
				destination.closeUrls = toList(source.getJSONArray("close_urls"));
			}
			if(source.has("replay_urls"))
			{
				destination.replayUrls = toList(source.getJSONArray("replay_urls"));
			}
			if(source.has("click_through_urls"))
			{
				destination.clickThroughUrls = toList(source.getJSONArray("click_through_urls"));
			}
			if(source.has("impression_urls"))
			{
				destination.impressionUrls = toList(source.getJSONArray("impression_urls"));
			}
			if(source.has("time_spent_viewing_urls"))
			{
				// Last of the keys; a new list field needs a matching block here and in toJSON,
				// with the same key, to survive a round trip.
				destination.timeSpentViewingUrls = toList(source.getJSONArray("time_spent_viewing_urls"));
			}
		}
		catch (JSONException e)
		{
			// Only the wrapped cause shows which key or value failed, because every key and toJSON
			// share this same message.
			throw new AdException("Invalid JSONMapping for VideoTrackingUrls", e);
		}
	}

	static JSONObject toJSON(VideoTrackingUrls urls) throws AdException
	{
		try
		{
			JSONObject object = new JSONObject();
			// Null lists are skipped, so the output has no key for them, and fromJSON then leaves
			// the matching field untouched when reading it back.
			if(urls.startUrls != null)
			{
				// new JSONArray(Collection) copies the list's elements at this moment, so later
				// changes to the list do not reach the returned object.
				object.put("start_urls", new JSONArray(urls.startUrls));
			}
			if(urls.firstQuartileUrls != null)
			{
				object.put("first_quartile_urls", new JSONArray(urls.firstQuartileUrls));
			}
			if(urls.midpointUrls != null)
			{
				object.put("midpoint_urls", new JSONArray(urls.midpointUrls));
			}
			if(urls.thirdQuartileUrls != null)
			{
				object.put("third_quartile_urls", new JSONArray(urls.thirdQuartileUrls));
			}
			if(urls.completeUrls != null)
			{
				object.put("complete_urls", new JSONArray(urls.completeUrls));
			}
			if(urls.pauseUrls != null)
			{
				object.put("pause_urls", new JSONArray(urls.pauseUrls));
			}
			if(urls.resumeUrls != null)
			{
				object.put("resume_urls", new JSONArray(urls.resumeUrls));
			}
			if(urls.muteUrls != null)
			{
				object.put("mute_urls", new JSONArray(urls.muteUrls));
			}
			if(urls.unmuteUrls != null)
			{
				object.put("unmute_urls", new JSONArray(urls.unmuteUrls));
			}
			if(urls.skipUrls != null)
			{
				object.put("skip_urls", new JSONArray(urls.skipUrls));
			}
			if(urls.fullscreenUrls != null)
			{
				object.put("fullscreen_urls", new JSONArray(urls.fullscreenUrls));
			}
			if(urls.exitFullscreenUrls != null)
			{
				object.put("exit_fullscreen_urls", new JSONArray(urls.exitFullscreenUrls));
			}
			if(urls.errorUrls != null)
			{
				object.put("error_urls", new JSONArray(urls.errorUrls));
			}
			if(urls.closeUrls != null)
			{
				object.put("close_urls", new JSONArray(urls.closeUrls));
			}
			if(urls.replayUrls != null)
			{
				object.put("replay_urls", new JSONArray(urls.replayUrls));
			}
			if(urls.clickThroughUrls != null)
			{
				object.put("click_through_urls", new JSONArray(urls.clickThroughUrls));
			}
			if(urls.impressionUrls != null)
			{
				object.put("impression_urls", new JSONArray(urls.impressionUrls));
			}
			if(urls.timeSpentViewingUrls != null)
			{
				object.put("time_spent_viewing_urls", new JSONArray(urls.timeSpentViewingUrls));
			}
			return object;
		}
		catch (JSONException e)
		{
			throw new AdException("Invalid JSONMapping for VideoTrackingUrls", e);
		}
	}

	private static List<String> toList(JSONArray array) throws JSONException
	{
		// Builds a fresh ArrayList each time, so the destination never shares storage with the
		// JSONArray.
		List<String> list = new ArrayList<>();
		for(int i = 0; i < array.length(); i++)
		{
			// getString coerces elements that are not strings, so a number 5 in the array becomes
			// the text 5.
			list.add(array.getString(i));
		}
		return list;
	}
}
