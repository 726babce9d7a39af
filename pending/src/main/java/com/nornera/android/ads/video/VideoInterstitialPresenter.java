/*
 * Runs a full-screen video interstitial. onBind inflates the layout and wires up the video view,
 * the overlay, and the optional pre-roll and end-card web views. It also arms a countdown that
 * each of these decrements once loaded, so notifyAdReady is reached only after all of them have
 * reported. Callbacks from the video view, the overlay and the web views send tracking events
 * through VideoEventTracker and update the shared flags showingVideo, finished and endAction. Web
 * views steer the flow with videopostroll URLs whose host is start, restart or close. onDestroy
 * releases the video and web views.
 */
package com.nornera.android.ads.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdPresenter;
import com.nornera.android.ads.core.ClickActions;
import com.nornera.android.ads.core.ColorPickerComponent;
import com.nornera.android.ads.models.VideoAd;
import com.nornera.android.ads.private_.VideoTrackingUrls;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.private_.SafeTask;
import com.nornera.android.core.private_.TaskBuilder;
import com.nornera.android.core.private_.TaskThread;
import com.nornera.android.core.util.Countdown;
import com.nornera.android.core.util.Tuple;
import com.nornera.android.core.util.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class VideoInterstitialPresenter extends AdPresenter<VideoAd>
{

    /**
     * A URL with this scheme, from either web view, is handled here as a command rather than
     * opened as a click, and its host selects the action.
     */
    private static final String SCHEME = "videopostroll";

    private static final String START = "start";
    private static final String CLOSE = "close";
    private static final String RESTART = "restart";

    public VideoAd ad;
    private WeakReference<Activity> activityRef;
    /**
     * Holds pending progress beacons keyed by percent of the video duration, kept in ascending key
     * order. onProgress removes each entry once it has been sent, and buildProgressEvents refills
     * the map for a replay.
     */
    private ConcurrentSkipListMap<Integer, List<String>> progressEvents;
    VideoTrackingUrls trackingUrls;
    /**
     * Sets how many countDown calls must arrive before the ad is reported ready; startDelayTimer
     * computes it.
     */
    private int timerDuration;
    VideoViewOverlay overlay;
    Countdown delayTimer;
    NorneRaVideoView videoView;
    AdWebView endCardWebView;
    AdWebView prerollWebView;
    // 1 when an end card follows the video, 0 when the ad closes
    int endAction;
    /**
     * isBackPressBlocked returns the inverse of this flag. It becomes true once the skip offset is
     * reached, while a pre-roll is shown, and on the end card.
     */
    boolean finished;
    /**
     * onResume restarts playback only while this flag is true.
     */
    boolean showingVideo = true;

    public VideoInterstitialPresenter(AdContentView adContentView)
    {
        super(adContentView);
    }

    /**
     * Counts the components that must report loaded: the video's prepared callback, the overlay's
     * onLoaded, and onPageLoaded from each web view that gets markup. For example, an ad with both
     * pre-roll and post-roll markup needs 2 + 1 + 1 = 4 countDown calls.
     */
    private void startDelayTimer()
    {
        // video and overlay, plus one for each web view that has to load
        timerDuration = 2;

        if (ad.getPostRollMarkup() != null)
        {
            timerDuration++;
        }
        if (ad.getPreRollMarkup() != null)
        {
            timerDuration++;
        }

        delayTimer = new Countdown()
        {
            @Override
            protected void onFinish()
            {
                // Re-arms the count to the same total before reporting readiness.
                super.reset(timerDuration);
                onTimerElapsed();
            }
        };

        delayTimer.reset(timerDuration);
    }

    /**
     * Reached both from natural completion and from the overlay's skip. endAction, fixed in
     * onBind, chooses between closing the ad and showing the end card.
     */
    private void onVideoComplete()
    {
        setPlaying(false);

        switch (endAction)
        {
            case 0:
                closeAd();
                break;
            case 1:
                showEndCard();
                break;
        }
    }

    /**
     * Runs when the pre-roll page navigates to the start command. It clears finished, so back is
     * blocked again until the skip offset is reached.
     */
    private void showVideo()
    {
        showingVideo = true;
        finished = false;
        videoView.startVideo();
        prerollWebView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses rather than releases the video, so a restart command from the end card can replay it
     * in the same view. Setting finished lets back close the ad.
     */
    private void showEndCard()
    {
        showingVideo = false;
        finished = true;
        videoView.pauseVideo();
        endCardWebView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        overlay.showEndCardControls();
    }


    NorneRaVideoView.VideoListener videoListener = new NorneRaVideoView.VideoListener()
    {
        @Override
        public void onVideoPrepared()
        {
            delayTimer.countDown();
        }

        @Override
        public void onVideoImpression()
        {
            // BaseEditorFragment constants select both the tracking URL list and the event
            // reported to the ads controller.
            trackEvent(BaseEditorFragment.IMPRESSION);
        }

        @Override
        public void onVideoStarted()
        {
            setPlaying(true);
            trackEvent(BaseEditorFragment.START);
        }

        @Override
        public void onVideoResumed()
        {
            setPlaying(true);
            trackEvent(BaseEditorFragment.RESUME);
        }

        @Override
        public void onVideoPaused()
        {
            setPlaying(false);
            trackEvent(BaseEditorFragment.PAUSE);
        }

        @Override
        public void onVideoRestarted()
        {
            trackEvent(BaseEditorFragment.RESTART);
            showingVideo = true;
            videoView.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
            endCardWebView.setVisibility(View.GONE);
        }

        @Override
        public void onFirstQuartile()
        {
            trackEvent(BaseEditorFragment.FIRST_QUARTILE);
        }

        @Override
        public void onMidpoint()
        {
            trackEvent(BaseEditorFragment.MIDPOINT);
        }

        @Override
        public void onThirdQuartile()
        {
            trackEvent(BaseEditorFragment.THIRD_QUARTILE);
        }

        @Override
        public void onVideoCompleted()
        {
            // Completion is tracked and notified before onVideoComplete, so the complete beacon is
            // sent even when the ad is then closed.
            trackEvent(BaseEditorFragment.COMPLETE);
            notifyAdCompleted();
            onVideoComplete();
        }

        @Override
        public void onProgress(int currentPosition)
        {
            // A negative time to skip never sets finished here. For example, with timeToSkip 5000
            // and a position of 5030 ms, back presses stop being blocked.
            if (currentPosition >= ad.getTimeToSkip() && ad.getTimeToSkip() >= 0)
            {
                finished = true;
            }
            if (progressEvents == null || progressEvents.isEmpty())
            {
                return;
            }
            // Converts the position in ms to a whole percent. For example, 7500 * 100 / 30000 =
            // 25, so every pending entry keyed 0 to 25 is sent.
            int progressPercent = (currentPosition * 100) / videoView.getDuration();
            while (!progressEvents.isEmpty())
            {
                // Keys come out in ascending order, so the loop stops at the first threshold not
                // yet reached. Removing a key after sending it makes each threshold fire once per
                // playback.
                int first = progressEvents.firstKey();
                if (first > progressPercent)
                {
                    return;
                }
                trackProgress(first, progressEvents.get(first));
                progressEvents.remove(first);
            }
        }

        @Override
        public void onTimeSpentViewing(int period)
        {
            Map<String, Object> params = new HashMap<>();
            params.put(BaseEditorFragment.TIME_SPENT_VIEWING.toString(), String.valueOf(period));
            trackEventWith(BaseEditorFragment.TIME_SPENT_VIEWING, params);
        }

        @Override
        public void onVideoError(AdError error,String description)
        {
            Map<String, Object> params = new HashMap<>();
            params.put(BaseEditorFragment.ERROR.toString(), description);
            trackEventWith(BaseEditorFragment.ERROR, params);
            reportError(error);
        }
    };

    private void reportError(final AdError error)
    {
        // notifyAdError is always run through a task on the main thread, whichever thread reported
        // the error.
        TaskBuilder.create()
                .on(TaskThread.mainThread())
                .task(new SafeTask()
                {
                    @Override
                    public void run() throws Throwable
                    {
                        notifyAdError(error);
                    }
                }).submit();
    }

    /**
     * Groups the progress URLs by their offset converted to percent, so that entries sharing an
     * offset are sent in one sendProgress call. For example, two URLs at "25%" both land in the
     * list under key 25. This runs once the countdown completes, after the video's prepared
     * callback, because toPercent divides by the video duration.
     */
    void buildProgressEvents()
    {
        if (trackingUrls == null)
        {
            return;
        }
        List<Tuple<String, String>> events = trackingUrls.getVideoProgressUrls();
        if (events == null)
        {
            return;
        }
        progressEvents = new ConcurrentSkipListMap<Integer, List<String>>(){};
        for (Tuple<String, String> event : events)
        {
            int offsetPercent = toPercent(event.getSecond());
            progressEvents.putIfAbsent(offsetPercent, new ArrayList<String>());
            progressEvents.get(offsetPercent).add(event.getFirst());
        }
    }

    // The offset is either a percentage ("25%") or a time as HH:MM:SS.mmm
    private int toPercent(String offset)
    {
        if (offset.endsWith("%"))
        {
            return Integer.parseInt(offset.substring(0, offset.length() - 1));
        }
        // Splits on colons and the dot. For example, "00:01:02.250" gives 0 + 60000 + 2000 + 250 =
        // 62250 ms, which is 50 for a 124500 ms video. Without a millisecond part, only three
        // pieces exist and 0 is added.
        String[] parts = offset.split(":|\\.");
        int offsetMillis = Integer.parseInt(parts[0]) * 3600000 +
                Integer.parseInt(parts[1]) * 60000 +
                Integer.parseInt(parts[2]) * 1000 +
                (parts.length > 3 ? Integer.parseInt(parts[3]) : 0);
        return (offsetMillis * 100) / videoView.getDuration();
    }

    private void trackEvent(BaseEditorFragment event)
    {
        VideoEventTracker.sendEvent(event, ad);
    }

    private void trackEventWith(BaseEditorFragment event, Map<String, Object> params)
    {
        VideoEventTracker.sendEventWith(event, ad, params);
    }

    private void trackClick(String origin)
    {
        Map<String, Object> params = new HashMap<>();
        // The origin value goes into params, which sendEventWith uses to fill macros in the
        // click-through URLs.
        params.put("origin", origin);
        trackEventWith(BaseEditorFragment.CLICK_THRU, params);
    }

    private void trackProgress(int progress, List<String> urls)
    {
        VideoEventTracker.sendProgress(ad, progress, urls);
    }

    private void closeAd()
    {
        // Finishes the hosting activity only if it is still reachable and not already finishing.
        // notifyAdClosed is sent in every case.
        if (activityRef != null)
        {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing())
            {
                activity.finish();
            }
        }
        notifyAdClosed();
    }

    private void replayVideo()
    {
        videoView.setVisibility(View.VISIBLE);
        endCardWebView.setVisibility(View.GONE);
        // Progress entries were removed as they fired, so they are rebuilt before the restart to
        // let the thresholds fire again.
        buildProgressEvents();
        videoView.restartVideo();
    }

    @Override
    public void setActivity(Activity activity)
    {
        // Holding the activity weakly means closeAd may find it already gone, which it checks for.
        activityRef = new WeakReference<>(activity);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onBind(AdContentView adContentView, VideoAd ad)
    {
        this.ad = ad;
        // Back presses are still governed by isBackPressBlocked and the finished flag.
        adContentView.setCloseEnabled(false);
        this.trackingUrls = ad.getTrackingUrls();

        Context context = adContentView.getContext();
        if (context != null)
        {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent and then added, so the views found by id below exist
            // only when a context was available.
            adContentView.addView(layoutInflater.inflate(R.layout.ilm_video_interstitial, null));
        }
        // Set before startDelayTimer and the setup calls, because setupOverlay and setupEndCard
        // both read it.
        endAction = ad.getPostRollMarkup() != null ? 1 : 0;
        videoView = (NorneRaVideoView) adContentView.findViewById(R.id.ilm_video_view);
        videoView.setVideoListener(videoListener);
        videoView.setAutoplaySoundEnabled(ad.isAutoplaySoundEnabled());
        // The timer must exist before the setup calls start loading, since their load callbacks
        // call delayTimer.countDown.
        startDelayTimer();
        setupVideoView(adContentView);
        setupOverlay(adContentView);
        // Runs after setupOverlay because a pre-roll hides the overlay created there.
        setupPreroll(adContentView);
        setupEndCard(adContentView);
    }

    private void setupVideoView(AdContentView adContentView)
    {
        videoView = (NorneRaVideoView) adContentView.findViewById(R.id.ilm_video_view);
        videoView.setVideoListener(videoListener);
        videoView.loadVideo(ad.getVideoUrl(), ad.getVideoDuration(), ad.isStream());
    }

    @SuppressWarnings("ConstantConditions")
    private void setupOverlay(AdContentView adContentView)
    {
        overlay = (VideoViewOverlay) adContentView.findViewById(R.id.ilm_video_interstitial_overlay);
        // The overlay receives endAction, the skip offset and the video view's event reporter. Its
        // callbacks below feed skip, mute, banner clicks and errors back into this presenter.
        overlay.setup(ad.getTimeToSkip(),
                ad.isAutoplaySoundEnabled(),
                endAction,
                ad.getBanner(),
                videoView.getVideoEventReporter(),
                new VideoViewOverlay.OverlayListener()
                {
                    @Override
                    void onSkip()
                    {
                        // A skip is tracked whether or not an end card follows the video.
                        trackEvent(BaseEditorFragment.SKIP);
                        // Skipping goes through the same path as completion, so it either closes
                        // the ad or shows the end card.
                        onVideoComplete();
                    }

                    @Override
                    void onLoaded()
                    {
                        delayTimer.countDown();
                    }

                    @Override
                    void onShown()
                    {
                        trackEvent(BaseEditorFragment.SHOW_OVERLAY);
                    }

                    @Override
                    void onHidden()
                    {
                        trackEvent(BaseEditorFragment.HIDE_OVERLAY);
                    }

                    @Override
                    void onMuteToggled(boolean mute)
                    {

                        if (mute)
                        {
                            videoView.mute();
                            trackEvent(BaseEditorFragment.MUTE);
                        }
                        else
                        {
                            trackEvent(BaseEditorFragment.UNMUTE);
                            videoView.unmute();
                        }
                    }

                    @Override
                    void onBannerClick(String url)
                    {
                        // A click is tracked with origin banner only when performClick reports
                        // that it acted.
                        if (performClick(ad, ClickActions.bannerClick(ad, url)))
                        {
                            trackClick("banner");
                        }
                    }

                    @Override
                    void onError(AdError error)
                    {
                        reportError(error);
                    }
                });
    }

    private void setupPreroll(AdContentView adContentView)
    {
        String prerollMarkup = ad.getPreRollMarkup();
        if (prerollMarkup != null)
        {
            // While the pre-roll shows, video and overlay stay hidden and back is allowed. The
            // start command from the page switches to the video through showVideo.
            showingVideo = false;
            finished = true;
            prerollWebView = new AdWebView(adContentView.getContext());
            loadWebView(adContentView, prerollWebView, prerollMarkup);
            overlay.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            prerollWebView.setVisibility(View.VISIBLE);
        }
    }

    private void setupEndCard(AdContentView adContentView)
    {
        // The end card is created only when post-roll markup exists. It stays hidden until
        // showEndCard runs.
        if (endAction == 1)
        {
            endCardWebView = new AdWebView(adContentView.getContext());
            loadWebView(adContentView, endCardWebView, ad.getPostRollMarkup());
        }
    }

    private void loadWebView(final AdContentView adContentView, final AdWebView adWebView, String webViewContent)
    {
        adWebView.setAdWebViewClient(new ColorPickerComponent()
        {
            private AdWebView webView;

            {
                webView = adWebView;
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onPageLoaded(AdWebView view)
            {
                // Each web view counts toward readiness once its page loads.
                delayTimer.countDown();
            }

            @Override
            public boolean shouldOverrideUrl(AdWebView view, String url, boolean mainFrame)
            {
                Uri uri = Uri.parse(url);
                // Command URLs are consumed whatever the host. onCustomSchemeHandled is called
                // even when the host matches none of the three cases.
                if (isPostrollUri(uri))
                {
                    switch (uri.getHost())
                    {
                        case START:
                            showVideo();
                            break;
                        case RESTART:
                            replayVideo();
                            break;
                        case CLOSE:
                            closeAd();
                            break;
                    }
                    webView.onCustomSchemeHandled();
                    return true;
                }
                // Only main-frame navigations are treated as clicks. When performClick acts, the
                // click is tracked with origin postroll, which is used for both web views.
                if (mainFrame)
                {
                    if (performClick(ad, ClickActions.webViewClick(ad, url)))
                    {
                        trackClick("postroll");
                        return true;
                    }
                }
                // Everything not consumed above falls back to the default handling of
                // ColorPickerComponent.
                return super.shouldOverrideUrl(view, url, mainFrame);
            }

            @Override
            public void onLoadError(AdWebView webView, AdError error, String errorDescription, String failingUrl)
            {
                reportError(error);
            }

            private boolean isPostrollUri(Uri uri)
            {
                return SCHEME.equals(uri.getScheme());
            }
        });
        // Added hidden at full size over the content, then loaded. Visibility is switched later by
        // the show and replay methods.
        adWebView.setVisibility(View.GONE);
        adContentView.addView(adWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adWebView.loadMarkup(ad, webViewContent);
    }

    private void onTimerElapsed()
    {
        // Progress events are built only now, after every load has counted down, including the
        // video's prepared callback.
        buildProgressEvents();
        TaskBuilder.create()
                .on(TaskThread.mainThread())
                .task(new SafeTask()
                {
                    @Override
                    public void run() throws Throwable
                    {
                        notifyAdReady(ad);
                    }
                }).submit();
    }

    @Override
    public boolean isBackPressBlocked()
    {
        return !finished;
    }

    @Override
    public void onResume()
    {
        // On API 19 and above, immersive sticky fullscreen hides the system bars on every resume.
        if (Validator.isAboveOrEqualsToAndroid19())
        {
            FrameLayout root = getRootLayout();
            if (root != null)
            {
                root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }

        if (showingVideo)
        {
            videoView.startVideo();
        }
    }

    @Override
    public void onPause(boolean reset)
    {
        videoView.pauseVideo();
        // The pause beacon is sent only once the ad has been displayed, so pausing before display
        // leaves no pause event.
        if (displayed)
        {
            trackEvent(BaseEditorFragment.PAUSE);
        }
    }

    @Override
    public void onLayoutChanged(int offset)
    {
        super.onLayoutChanged(offset);
        if (overlay != null)
        {
            overlay.refreshLayout();
        }
    }

    @Override
    public void onDestroy()
    {
        // Fields are cleared so later callbacks and the next onResume find no views.
        overlay = null;
        if (videoView != null)
        {
            videoView.releaseVideo();
            videoView = null;
        }
        if (prerollWebView != null)
        {
            prerollWebView.destroy();
            prerollWebView = null;
        }
        if (endCardWebView != null)
        {
            endCardWebView.destroy();
            endCardWebView = null;
        }
    }
}
