/*
 * Watches ad views for viewability and drives one ImpressionTracker per ad. Trackers are kept by
 * ad, by the view showing them, and by views still waiting to be attached; the view maps are weak,
 * so discarded views drop out. On the attached view's root tree, each pre-draw schedules a poll on
 * a main-looper Handler 200 ms later, and on API 18 and later losing window focus hides every
 * tracker. The poller feeds each view's visibility to its tracker and re-posts itself while a
 * visible ad still needs time.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nornera.android.ads.core.ErrorSource;
import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Clock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewabilityManager {
    private static final String TAG = LogTag.of(ViewabilityManager.class);
    /**
     * A single Runnable is reused for every post; together with pollScheduled this keeps at most
     * one poll pending.
     */
    private final ViewabilityManager.VisibilityPoller pollRunnable;
    private final Handler handler;
    private final ViewabilityChecker visibilityChecker;
    /**
     * Strong map; entries leave it only through removeTracker or clearAll.
     */
    HashMap<BaseAdvertisement, ImpressionTracker> trackersByAd;
    WeakHashMap<View, ImpressionTracker> trackersByView;
    WeakHashMap<View, ImpressionTracker> pendingTrackers;
    /**
     * The root whose tree observer holds the listeners. It is weak so the manager does not keep
     * the window's views alive.
     */
    WeakReference<View> rootView;
    private Logger logger;
    private AdWrapper viewabilityConfigProvider;
    private Clock clock;
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;
    private boolean pollScheduled;

    public ViewabilityManager() {
        this(new ViewabilityChecker());
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Null when no root has been seen yet or the root was collected.
     */
    private Context getRootContext() {
        View root = this.rootView.get();
        return root != null ? root.getContext() : null;
    }

    public ViewabilityManager(ViewabilityChecker visibilityChecker) {
        this.visibilityChecker = visibilityChecker;
        this.logger = AdsServiceLocator.getLogger();
        this.viewabilityConfigProvider = AdsServiceLocator.getAdsConfigHandler();
        this.clock = AdsServiceLocator.getClock();
        this.trackersByAd = new HashMap<>();
        this.trackersByView = new WeakHashMap<>();
        this.pendingTrackers = new WeakHashMap<>();
        this.rootView = new WeakReference<>(null);
        this.pollRunnable = new ViewabilityManager.VisibilityPoller();
        this.handler = new Handler(Looper.getMainLooper());
        this.pollScheduled = false;
        // Returning false from onPreDraw cancels the current draw, and that happens only when
        // scheduling throws.
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    ViewabilityManager.this.schedulePoll();
                } catch (Throwable e) {
                    ViewabilityManager.this.logger.logError(ViewabilityManager.getTag(), e, ErrorSource.ADS);
                    return false;
                }

                return true;
            }
        };
        // The focus listener exists only on API 18 and later. On older versions the field stays
        // null and focus changes go unobserved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    // Losing focus closes every tracker's visible stretch. Because it walks
                    // trackersByAd, this includes trackers not yet attached to a view.
                    if (!hasFocus) {
                        try {
                            Iterator<ImpressionTracker> iterator = ViewabilityManager.this.trackersByAd.values().iterator();

                            while(iterator.hasNext()) {
                                ImpressionTracker tracker = iterator.next();
                                tracker.onHidden();
                            }
                        } catch (Throwable e) {
                            ViewabilityManager.this.logger.logError(ViewabilityManager.getTag(), e, ErrorSource.ADS);
                        }
                    }

                }
            };
        }

    }

    public boolean isImpressed(BaseAdvertisement ad) {
        ImpressionTracker tracker = this.trackersByAd.get(ad);
        return tracker != null && tracker.isStarted();
    }

    public void trackAdInView(BaseAdvertisement ad, View view) {
        this.trackAdInViewWithListener(ad, view, null);
    }

    /**
     * Does nothing when the view already shows an equal ad. There is one tracker per ad, so the
     * listener is used only when that tracker is first created, and later calls for the same ad
     * keep the first listener.
     */
    public void trackAdInViewWithListener(BaseAdvertisement ad, View view, ViewabilityManager.ImpressionListener listener) {
        if (!this.trackersByView.containsKey(view) || !this.trackersByView.get(view).getAd().equals(ad)) {
            ImpressionTracker tracker = this.trackersByAd.get(ad);
            if (tracker == null) {
                tracker = new ImpressionTracker(ad, this.viewabilityConfigProvider.getViewabilityConfig(), this.clock, listener);
                this.trackersByAd.put(ad, tracker);
            }

            if (ViewUtils.isAttachedToWindow(view)) {
                this.attachTracker(view, tracker);
            } else {
                // An unattached view waits in pendingTrackers. The one-shot attach listener
                // removes itself and attaches whatever tracker is still pending, so a tracker
                // removed in the meantime is not brought back.
                this.pendingTrackers.put(view, tracker);
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View attachedView) {
                        try {
                            attachedView.removeOnAttachStateChangeListener(this);
                            ImpressionTracker pendingTracker = ViewabilityManager.this.pendingTrackers.remove(attachedView);
                            if (pendingTracker != null) {
                                ViewabilityManager.this.attachTracker(attachedView, pendingTracker);
                            }
                        } catch (Throwable e) {
                            ViewabilityManager.this.logger.logError(ViewabilityManager.getTag(), e, ErrorSource.ADS);
                        }

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }

        }
    }

    /**
     * Switching to a new root moves both listeners there. If they cannot be registered because the
     * observer is dead, the impression is tracked at once, without the visibility checks.
     */
    private void attachTracker(View view, ImpressionTracker tracker) {
        View root = view.getRootView();
        if (!root.equals(this.rootView.get())) {
            unregisterListeners(this.rootView.get(), this.preDrawListener, this.windowFocusListener);
            this.rootView = new WeakReference<>(root);
            if (!registerListeners(root, this.preDrawListener, this.windowFocusListener)) {
                tracker.trackImpression(view.getContext());
            }
        }

        // A tracker maps to one view at a time, so moving an ad to another view drops the old
        // view's entry.
        if (this.trackersByView.containsValue(tracker)) {
            this.trackersByView.values().remove(tracker);
        }

        this.trackersByView.put(view, tracker);
        this.schedulePoll();
    }

    /**
     * Uses the current root's context. That is null once the root is gone, and unregister then
     * skips reporting.
     */
    public void stopTrackingAd(BaseAdvertisement ad) {
        ImpressionTracker tracker = this.trackersByAd.get(ad);
        if (tracker != null) {
            this.removeTracker(this.getRootContext(), tracker);
        }

    }

    /**
     * Order matters here. onHidden closes the open stretch before the controller is told. The ad
     * is removed from trackersByAd before release clears it, because getAd returns null
     * afterwards.
     */
    private void removeTracker(Context context, ImpressionTracker tracker) {
        tracker.onHidden();
        tracker.unregister(context);
        if (this.trackersByView.containsValue(tracker)) {
            this.trackersByView.values().remove(tracker);
        }

        if (this.pendingTrackers.containsValue(tracker)) {
            this.pendingTrackers.values().remove(tracker);
        }

        this.trackersByAd.remove(tracker.getAd());
        tracker.release();
    }

    /**
     * Detaches the listeners and nulls them, then removes each tracker through removeTracker. The
     * listener fields are not recreated, so later attachments register nothing, and polls then
     * come only from attachTracker and the poller's own rescheduling.
     */
    public void clearAll() {
        unregisterListeners(this.rootView.get(), this.preDrawListener, this.windowFocusListener);
        this.preDrawListener = null;
        this.windowFocusListener = null;
        Context context = this.getRootContext();
        // Iterates a copy because removeTracker deletes from trackersByAd.
        List<ImpressionTracker> copy = new ArrayList<>(this.trackersByAd.values());
        Iterator<ImpressionTracker> iterator = copy.iterator();

        while(iterator.hasNext()) {
            ImpressionTracker tracker = iterator.next();
            this.removeTracker(context, tracker);
        }

        this.trackersByAd.clear();
        this.trackersByView.clear();
        this.pendingTrackers.clear();
    }

    /**
     * Returns false for a null view or a dead observer, and attachTracker treats false as the cue
     * to track the impression directly.
     */
    private static boolean registerListeners(View view, ViewTreeObserver.OnPreDrawListener preDrawListener, ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener) {
        if (view == null) {
            return false;
        } else {
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (!observer.isAlive()) {
                return false;
            } else {
                if (preDrawListener != null) {
                    observer.addOnPreDrawListener(preDrawListener);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && windowFocusListener != null) {
                    observer.addOnWindowFocusChangeListener(windowFocusListener);
                }

                return true;
            }
        }
    }

    /**
     * Needs a non-null pre-draw listener; after clearAll both fields are null, so nothing is
     * removed.
     */
    private static boolean unregisterListeners(View view, ViewTreeObserver.OnPreDrawListener preDrawListener, ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener) {
        if (view != null && preDrawListener != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(preDrawListener);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    observer.removeOnWindowFocusChangeListener(windowFocusListener);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Posts at most one poll at a time and none while no view is tracked; pollScheduled is cleared
     * when the poll starts running.
     */
    private void schedulePoll() {
        if (!this.pollScheduled && !this.trackersByView.isEmpty()) {
            this.pollScheduled = true;
            this.handler.postDelayed(this.pollRunnable, 200L);
        }

    }

    public interface ImpressionListener {
        void onImpression();

        void onVisibilityChanged(boolean visible);
    }

    /**
     * Runs on the main looper through handler, the same thread that delivers the view-tree
     * callbacks.
     */
    class VisibilityPoller implements Runnable {
        VisibilityPoller() {
        }

        /**
         * Returns true only when the view is fully visible but its tracker has no impression and
         * too little viewed time. Example: with a 1000 ms threshold and polls 200 ms apart, the
         * first visible poll counts nothing and the sixth reaches 1000 ms and tracks the
         * impression. Partly visible views only set start times and keep lastTickTime, so the next
         * fully visible tick also counts that interval.
         */
        private boolean updateVisibility(View view, ImpressionTracker tracker) {
            boolean pollNeeded = false;
            if (view != null && tracker != null) {
                int visibility = ViewabilityManager.this.visibilityChecker.getVisibilityState(view, tracker.getAreaThreshold());
                if (visibility == ViewUtils.VISIBLE) {
                    tracker.onVisible();
                    if (!tracker.isStarted()) {
                        if (ViewabilityManager.this.visibilityChecker.isDurationReached(tracker.getElapsedViewTime(), tracker.getTimeThreshold())) {
                            tracker.trackImpression(view.getContext());
                        } else {
                            pollNeeded = true;
                        }
                    }
                } else if (visibility == ViewUtils.PARTLY_VISIBLE) {
                    tracker.ensureStarted();
                } else {
                    tracker.onHidden();
                }
            }

            return pollNeeded;
        }

        @Override
        public void run() {
            try {
                // Cleared first so that a pre-draw or the reschedule below can post the next poll.
                ViewabilityManager.this.pollScheduled = false;
                boolean pollNeeded = false;
                Iterator<Map.Entry<View, ImpressionTracker>> iterator = ViewabilityManager.this.trackersByView.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<View, ImpressionTracker> entry = iterator.next();
                    if (this.updateVisibility(entry.getKey(), entry.getValue())) {
                        pollNeeded = true;
                    }
                }

                // Without this reschedule, further polls wait for the next pre-draw.
                if (pollNeeded) {
                    ViewabilityManager.this.schedulePoll();
                }
            } catch (Throwable e) {
                ViewabilityManager.this.logger.logError(ViewabilityManager.getTag(), e, ErrorSource.ADS);
            }

        }
    }
}
