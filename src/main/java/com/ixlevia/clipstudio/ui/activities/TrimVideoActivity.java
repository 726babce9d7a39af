/*
 * Lets the user pick start and end fractions of a single video on a range view that also acts as
 * the progress control, previewing only that span. Dragging the range pauses playback, seeks along
 * with the drag, and afterwards resumes if it was playing. Play starts at the left pin and polling
 * stops at the right pin. The next menu item hands the pins to the Behavior chosen by an int
 * extra; that handler sets the result and finishes. The current pins are saved with the session so
 * a recreated screen restores the range.
 */
package com.ixlevia.clipstudio.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;
import com.ixlevia.clipstudio.data.TrimVideoCookie;
import com.ixlevia.clipstudio.operations.VideoOperation;
import com.ixlevia.clipstudio.ui.views.ClipRangeView;
import com.ixlevia.clipstudio.ui.views.ControlsOverlay;
import com.ixlevia.lib.R;

public class TrimVideoActivity extends BasePreviewActivity {

    Toolbar toolbar;
    ClipRangeView rangeView;

    /**
     * Picked from the ordinal stored under key.trim.router; DEFAULT when the intent has no extras.
     */
    private Behavior behavior;
    private TrimVideoCookie cookie;
    /**
     * Whether playback was running when a range drag began, so onTrackingStopped knows whether to
     * restart it.
     */
    private boolean resumeAfterDrag;

    private final ControlsOverlay.TrackingListener rangeListener = new ControlsOverlay.TrackingListener() {

        @Override
        public void onTrackingStarted(float progress) {
            resumeAfterDrag = player.isPlaying();
            player.pause();
            // Example: progress 0.4 on a 10000 ms video seeks to 4000 ms.
            int seekTime = (int) (progress * player.getDuration());
            player.seekTo(seekTime);
        }

        @Override
        public void onTrackingChanged(float progress) {
            int seekTime = (int) (progress * player.getDuration());
            player.seekTo(seekTime);
        }

        @Override
        public void onTrackingStopped(float progress) {
            int seekTime = (int) (progress * player.getDuration());
            player.seekTo(seekTime);
            // Refreshes the progress display after the final seek, then restarts through
            // onPlayClicked, which moves the start into the selected range.
            updateProgressView();
            if (resumeAfterDrag) {
                onPlayClicked();
            }
        }
    };

    private void applyCookieRange() {
        rangeView.setRange(cookie.getTimeStart(), cookie.getTimeEnd());
    }

    /**
     * Each constant wraps a handler that reports the chosen range back to the caller, and the
     * caller selects a constant by its ordinal.
     */
    public enum Behavior {
        DEFAULT((activity, item, start, end) ->
                handleDefault(activity, item, start, end)),
        EDIT_VIDEO((activity, item, start, end) ->
                handleEditVideo(activity, item, start, end)),
        POSTERS((activity, item, start, end) ->
                handlePosters(activity, item, start, end));

        final BehaviorHandler behavior;

        Behavior(BehaviorHandler behavior) {
            this.behavior = behavior;
        }

        private static boolean handleDefault(BasePreviewActivity activity,
                                             ClipVideoItem item, float timeStart, float timeEnd) {
            // A result is set only when the item already has a type-3 operation or the range
            // differs from the full 0 to 1. Otherwise the screen finishes with no result set.
            if (item.hasOperation(3) || timeStart != 0f || timeEnd != 1f) {
                TrimVideoCookie cookie = new TrimVideoCookie(item.getItemId(), timeStart, timeEnd);
                Intent intent = new Intent();
                TrimVideoCookie.putInIntent(intent, cookie);
                new VideoOperation(3, cookie)
                        .setItemId(item.getItemId());
                activity.setResult(Activity.RESULT_OK, intent);
            }
            activity.finish();
            return true;
        }

        private static boolean handleEditVideo(BasePreviewActivity activity, ClipVideoItem item,
                                                      float timeStart, float timeEnd) {
            // An untouched 0 to 1 range adds no operation, but the item is still returned as the
            // result.
            if (timeStart != 0f || timeEnd != 1f) {
                TrimVideoCookie cookie = new TrimVideoCookie(item.getItemId(), timeStart, timeEnd);
                VideoOperation op = new VideoOperation(3, cookie);
                op.setItemId(item.getItemId());
                item.addOperation(op);
            }
            Intent intent = new Intent();
            ClipItem.putInIntent(intent, item);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return true;
        }

        private static boolean handlePosters(BasePreviewActivity activity, ClipVideoItem item,
                                                    float timeStart, float timeEnd) {
            // A type-3 operation is added even when the full 0 to 1 range is kept.
            TrimVideoCookie cookie = new TrimVideoCookie(item.getItemId(), timeStart, timeEnd);
            VideoOperation op = new VideoOperation(3, cookie);
            op.setItemId(item.getItemId());
            item.addOperation(op);
            Intent intent = new Intent();
            ClipItem.putInIntent(intent, item);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return true;
        }
    }


    /**
     * A false return makes onOptionsItemSelected call finish itself; all three handlers here
     * finish and return true.
     */
    interface BehaviorHandler {
        boolean apply(BasePreviewActivity activity, ClipVideoItem item, float timeStart, float timeEnd);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_video_trim;
    }

    @Override
    protected void initPlayer(Intent intent, Bundle savedInstanceState) {
        super.initPlayer(intent, savedInstanceState);

        toolbar = findViewById(R.id.toolbar);
        rangeView = findViewById(R.id.range);
        setupBackNavigation(toolbar);
        setTitle(R.string.trim_title);

        Bundle bundle = intent.getExtras();
        // The int extra is a Behavior ordinal, defaulting to 0 (DEFAULT) when the key is absent.
        behavior = bundle != null ? TrimVideoActivity.Behavior.values()[
                bundle.getInt("key.trim.router", 0)] : TrimVideoActivity.Behavior.DEFAULT;

        rangeView.setClipProvider(clipSession.getClipProvider());
        rangeView.setTrackingListener(rangeListener);

        // Saved state takes priority: the intent's cookie is used only when no cookie was saved.
        cookie = TrimVideoCookie.fromBundle(savedInstanceState);
        if (cookie == null) {
            cookie = TrimVideoCookie.fromBundle(bundle);
        }
        if (cookie != null) {
            // Posted to the view's queue, so the range is applied after this setup finishes rather
            // than during it.
            rangeView.post(this::applyCookieRange);
        }
    }

    @Override
    protected void onPlayClicked() {
        // Restart from the left pin when the position lies outside the selected range
        int videoTemplateDuration = player.getDuration();
        int currentProgress = player.getCurrentPosition();
        int leftPositionProgress = (int) (rangeView.getLeftPin() * videoTemplateDuration);
        int rightPositionProgress = (int) (rangeView.getRightPin() * videoTemplateDuration);
        // Example: with a 10000 ms duration and pins at 0.2 and 0.8, a position at 7300 ms or
        // later, or before 2000 ms, restarts at 2000 ms. The 700 ms margin keeps play from
        // starting just short of the right pin.
        if (currentProgress >= rightPositionProgress - 700 || currentProgress < leftPositionProgress) {
            currentProgress = leftPositionProgress;
        }
        // Seeks even when the position is already inside the range. super.onPlayClicked may still
        // seek to 0 when the progress control reads above 0.96.
        player.seekTo(currentProgress);

        super.onPlayClicked();
    }

    /**
     * Play stops at the right pin: polling ends and the player pauses once the position reaches it.
     */
    @Override
    protected boolean isProgressUpdating() {
        return player.getCurrentPosition() < (int) (rangeView.getRightPin() * player.getDuration());
    }

    @Override
    protected int getProgressViewId() {
        // The range view doubles as the progress control, so it must implement ProgressControl for
        // the lookup in onCreate.
        return R.id.range;
    }

    @Override
    public void onBackPressed() {
        // Back always reports a cancelled result, whatever the pins show.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next) {
            // Only the first session item is trimmed.
            ClipVideoItem videoItem = (ClipVideoItem) clipSession.getItem(0);
            if (!behavior.behavior.apply(this,
                    videoItem, rangeView.getLeftPin(), rangeView.getRightPin())) {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        clipSession.writeToBundle(outState);
        Intent rangeIntent = new Intent();
        // Saves the current pins rather than the loaded cookie, so a recreated screen keeps
        // unsaved drags; initPlayer reads them back through fromBundle.
        TrimVideoCookie.putInIntent(rangeIntent, new TrimVideoCookie(
                ((ClipVideoItem) clipSession.getItem(0)).getItemId(),
                rangeView.getLeftPin(), rangeView.getRightPin()));
        // Merges the range extras into the state bundle next to the session data.
        outState.putAll(rangeIntent.getExtras());
        super.onSaveInstanceState(outState);
    }
}
