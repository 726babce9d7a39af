/*
 * Tracks one ad's visibility over successive polls. onVisible adds up viewed time between ticks,
 * onHidden closes the current stretch, and trackImpression fires once when the caller finds the
 * thresholds met. Durations use SystemClock.elapsedRealtime, while the start and display
 * timestamps come from the injected Clock. The listener, when present, hears visibility changes
 * and the impression.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.core.private_.Clock;

public class ImpressionTracker {
    private BaseAdvertisement ad;
    private ViewabilityTracker adTracker;
    private Clock clock;
    private ViewabilityManager.ImpressionListener listener;
    private ViewabilityConfig viewabilityConfig;
    private long startTimestamp;
    private long startElapsedTime;
    private long displayTimestamp;
    /**
     * Elapsed-realtime of the previous visible tick; 0 means no visible stretch is open.
     */
    private long lastTickTime;
    private long viewedDuration;
    private long totalDuration;
    private boolean started;
    private boolean finished;

    ImpressionTracker(BaseAdvertisement ad, ViewabilityConfig config, Clock clock, ViewabilityManager.ImpressionListener listener) {
        this.ad = ad;
        this.startTimestamp = 0L;
        this.displayTimestamp = 0L;
        this.lastTickTime = 0L;
        this.viewedDuration = 0L;
        this.totalDuration = 0L;
        this.started = false;
        this.finished = false;
        this.adTracker = new ViewabilityTracker(ad);
        this.viewabilityConfig = config;
        this.clock = clock;
        this.listener = listener;
    }

    public BaseAdvertisement getAd() {
        return this.ad;
    }

    public long getDisplayTimestamp() {
        return this.displayTimestamp;
    }

    public long getStartTimestamp() {
        return this.startTimestamp;
    }

    public long getViewedDuration() {
        return this.viewedDuration;
    }

    public long getTotalDuration() {
        return this.totalDuration;
    }

    /**
     * With no config the area threshold is 0 percent.
     */
    int getAreaThreshold() {
        return this.viewabilityConfig == null ? 0 : this.viewabilityConfig.getVisibleAreaPercent();
    }

    /**
     * Video ads use the video delay and other ads the plain delay. Without a config the fallbacks
     * are 2000 ms for video and 1000 ms otherwise, the same as ViewabilityConfig's defaults.
     */
    int getTimeThreshold() {
        if (this.ad == null) {
            return this.viewabilityConfig != null ? this.viewabilityConfig.getVisibleDelay() : 1000;
        } else {
            return this.ad.isVideo() ? (this.viewabilityConfig == null ? 2000 : this.viewabilityConfig.getVideoVisibleDelay()) : (this.viewabilityConfig != null ? this.viewabilityConfig.getVisibleDelay() : 1000);
        }
    }

    long getElapsedViewTime() {
        return this.viewedDuration;
    }

    /**
     * The first tick of a stretch only records its time and notifies visible; each later tick adds
     * the gap. Example: ticks at 1000, 1200 and 1400 ms add 400 ms. Start times are set once, on
     * the first tick ever.
     */
    void onVisible() {
        long now = SystemClock.elapsedRealtime();
        if (this.lastTickTime > 0L) {
            this.viewedDuration += now - this.lastTickTime;
        } else {
            if (this.listener != null) {
                this.listener.onVisibilityChanged(true);
            }

            this.finished = true;
        }

        if (this.startElapsedTime == 0L) {
            this.startTimestamp = this.clock.currentTimeMillis();
            this.startElapsedTime = SystemClock.elapsedRealtime();
        }

        this.lastTickTime = now;
    }

    /**
     * Records the start times without counting viewed time or touching lastTickTime.
     */
    void ensureStarted() {
        if (this.startElapsedTime == 0L) {
            this.startTimestamp = this.clock.currentTimeMillis();
            this.startElapsedTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Before an impression, hiding resets viewedDuration to 0, so the time threshold must be met
     * in one continuous stretch. totalDuration measures from the first start to this hide.
     */
    protected void onHidden() {
        long now = SystemClock.elapsedRealtime();
        if (this.lastTickTime > 0L) {
            this.viewedDuration += now - this.lastTickTime;
            this.totalDuration = now - this.startElapsedTime;
            if (this.listener != null) {
                this.listener.onVisibilityChanged(false);
            }
        }

        this.lastTickTime = 0L;
        if (!this.started) {
            this.viewedDuration = 0L;
        }

        if (!this.finished) {
            if (this.listener != null) {
                this.listener.onVisibilityChanged(false);
            }

            this.finished = true;
        }

    }

    public boolean isStarted() {
        return this.started;
    }

    /**
     * After release, getAd returns null and trackImpression does nothing, because it checks
     * adTracker.
     */
    public void release() {
        this.ad = null;
        this.adTracker = null;
    }

    /**
     * The started flag stops repeat calls from firing again.
     */
    void trackImpression(Context context) {
        if (!this.started && this.adTracker != null) {
            this.displayTimestamp = this.clock.currentTimeMillis();
            this.adTracker.registerViewability(context);
            this.started = true;
            if (this.listener != null) {
                this.listener.onImpression();
            }

        }
    }

    /**
     * Hands this tracker to the ads controller only while the ad is still set and a context
     * exists; after release it does nothing.
     */
    protected void unregister(Context context) {
        if (this.ad != null && context != null) {
            AdsServiceLocator.getAdsController().onTrackingFinished(this.ad, this);
        }

    }
}
