/*
 * Sends video tracking beacons. sendEventWith looks up the URL list for an event in the ad's
 * VideoTrackingUrls, fills URL macros from the given params, and passes the list to the request
 * handler. Progress beacons use URLs supplied by the caller. After each send, success reports the
 * event with its params to the ads controller and failure reports it with the error details
 * instead.
 */
package com.nornera.android.ads.video;

import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.ads.models.VideoAd;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.ads.private_.VideoTrackingUrls;
import com.nornera.android.core.private_.RequestCallback;
import com.nornera.android.core.private_.RequestError;
import com.nornera.android.core.util.UrlMacros;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoEventTracker
{

    public static void sendEvent(BaseEditorFragment event, VideoAd videoAd)
    {
        // Sends without params, so no URL macros are replaced and the controller receives null
        // params on success.
        sendEventWith(event, videoAd, null);
    }

    public static void sendEventWith(final BaseEditorFragment event,
                                     final VideoAd videoAd,
                                     final Map<String, Object> params)
    {
        VideoTrackingUrls trackingUrls = videoAd.getTrackingUrls();
        // An ad without tracking URLs sends and reports nothing.
        if (trackingUrls == null)
        {
            return;
        }
        // Macros are replaced in the list returned by getEventUrls, overwriting each entry in
        // place with its filled-in URL.
        List<String> urls = getEventUrls(event, trackingUrls);
        if (urls != null && params != null)
        {
            for(int i = 0; i < urls.size(); i++)
            {
                urls.set(i, UrlMacros.replace(urls.get(i), params));
            }
        }
        // No request or controller report happens when the event has no URL list.
        if (urls != null)
        {
            AdsServiceLocator.getRequestHandler().sendTrackingRequests(urls, new RequestCallback<Void>()
            {
                @Override
                public void onSuccess(Void response)
                {
                    AdsServiceLocator.getAdsController().trackVideoEvent(videoAd, event, params);
                }

                @Override
                public void onFailure(RequestError error)
                {
                    AdsServiceLocator.getAdsController().trackVideoEvent(videoAd, event, error.getDetails());
                }
            });
        }
    }

    /**
     * Events without a case, such as SHOW_OVERLAY, HIDE_OVERLAY and PROGRESS, return null here, so
     * sendEventWith sends nothing for them.
     */
    private static List<String> getEventUrls(BaseEditorFragment event, VideoTrackingUrls trackingUrls)
    {
        switch (event)
        {
            case CLICK_THRU:
                return trackingUrls.getClickThroughUrls();
            case IMPRESSION:
                return trackingUrls.getImpressionUrls();
            case START:
                return trackingUrls.getStartUrls();
            case FIRST_QUARTILE:
                return trackingUrls.getFirstQuartileUrls();
            case MIDPOINT:
                return trackingUrls.getMidpointUrls();
            case THIRD_QUARTILE:
                return trackingUrls.getThirdQuartileUrls();
            case COMPLETE:
                return trackingUrls.getCompleteUrls();
            case RESUME:
                return trackingUrls.getResumeUrls();
            case PAUSE:
                return trackingUrls.getPauseUrls();
            case ERROR:
                return trackingUrls.getErrorUrls();
            case MUTE:
                return trackingUrls.getMuteUrls();
            case UNMUTE:
                return trackingUrls.getUnmuteUrls();
            case SKIP:
                return trackingUrls.getSkipUrls();
            case RESTART:
                return trackingUrls.getRestartUrls();
            case TIME_SPENT_VIEWING:
                return trackingUrls.getTimeSpentViewingUrls();
        }
        return null;
    }

    /**
     * progress is the percent threshold from the presenter's progress map. It is passed to the
     * controller under the PROGRESS key, and the URLs are sent without macro replacement.
     */
    public static void sendProgress(BaseAdvertisement baseAdvertisement, int progress, List<String> urls)
    {
        final Map<String, Object> params = new HashMap<>();
        params.put(BaseEditorFragment.PROGRESS.toString(), progress);
        if (urls != null)
        {
            AdsServiceLocator.getRequestHandler().sendTrackingRequests(urls, new RequestCallback<Void>()
            {
                @Override
                public void onSuccess(Void response)
                {
                    AdsServiceLocator.getAdsController().trackVideoEvent(baseAdvertisement, BaseEditorFragment.PROGRESS, params);
                }

                @Override
                public void onFailure(RequestError error)
                {
                    AdsServiceLocator.getAdsController().trackVideoEvent(baseAdvertisement, BaseEditorFragment.PROGRESS, error.getDetails());
                }
            });
        }
    }


}
