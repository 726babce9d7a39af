/*
 * Base screen for previewing a clip session. onCreate lets a subclass read the intent, inflates
 * the subclass layout and finds the container, play and pause buttons and progress control, then
 * builds the session and a preview player. Playback position is polled on a main-thread Handler
 * and pushed into the progress control until isProgressUpdating returns false. Scrubbing the
 * control pauses playback, seeks on every move, and resumes only if playback was running before.
 * Subclasses supply the layout and progress view ids and can override isProgressUpdating,
 * onIntentReady and shouldShowBackButton.
 */
package com.ixlevia.clipstudio.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixlevia.clipstudio.coreclip.ClipModel;
import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.visual.activities.BaseActivity;

import logging.Logger;
import app.videopreview.ImagePreviewPlayer;
import app.videopreview.PreviewListener;
import app.videopreview.PreviewPlayer;
import app.videopreview.VideoPreviewPlayer;

public abstract class BasePreviewActivity extends BaseActivity implements View.OnClickListener, PreviewListener {

    FrameLayout container;
    View playButton;
    View pauseButton;
    ProgressControl progressView;

    protected ClipModel clipSession;

    protected PreviewPlayer player;
    /**
     * Records whether playback was running when a scrub began, so resumeAfterScrub can restore
     * that state.
     */
    protected boolean resumeAfterPause = false;

    private Handler handler = new Handler();
    /**
     * Progress captured at the last play press; onPlaybackEnded puts the progress control back to
     * it.
     */
    private float savedProgress = 0f;

    /**
     * Reposts itself every 50 ms while isProgressUpdating is true. On the first false tick it
     * pauses the player instead, which ends the loop. The buttons are refreshed on every tick.
     */
    protected final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgressView();
            if (isProgressUpdating()) {
                handler.postDelayed(this, 50);
            } else {
                player.pause();
            }
            updatePlayPauseButtons();
        }
    };

    protected final ProgressControlListener progressListener = new ProgressControlListener() {
        @Override
        public void onScrubEnd() {
            resumeAfterScrub();
        }

        @Override
        public void onScrubStart() {
            pauseForScrub();
        }

        @Override
        public void onScrubProgress(float progress, boolean isDragging) {
            // The passed progress is ignored; the seek target is read back from the progress
            // control through getProgressMillis.
            seekToScrubProgress();
        }
    };

    private void onBackClicked(View v) {
        onBackPressed();
    }

    protected void applyToolbar(Toolbar toolbar, boolean showDisplayHomeAsUp,
                                View.OnClickListener navListener) {
        // When a subclass hides the back button, the toolbar is not installed and the method works
        // on whatever action bar already exists; with none it stops.
        if (shouldShowBackButton()) {
            setSupportActionBar(toolbar);
        }

        ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return;
        }

        if (showDisplayHomeAsUp) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            if (navListener != null) {
                toolbar.setNavigationOnClickListener(navListener);
            }
        }
    }

    protected void initPlayer(Intent intent, Bundle savedInstanceState) {
        clipSession = new ClipModel(this);
        clipSession.readFromBundle(savedInstanceState);
        if (intent.getExtras() != null) {
            clipSession.readFromBundle(intent.getExtras());
        }
        ClipVideoItem videoItem = (ClipVideoItem) ClipItem.fromBundle(intent.getExtras());
        // The item from the extras is added only when the session came back empty, so a restored
        // session does not get it twice.
        if (clipSession.isEmpty() && videoItem != null) {
            clipSession.addItem(videoItem);
        }
        // A single video item gets the video player, anything else the composite one
        player = (clipSession.getItemCount() == 1 && clipSession.getVideoCount() == 1) ?
                new VideoPreviewPlayer() : new ImagePreviewPlayer();

        player.attachPreview(this, clipSession, container, this);

        int[] colors = { Color.parseColor("#78000000"), 0, 0 };
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);

        gd.setCornerRadius(0f);
        progressView.setProgressControlListener(progressListener);
        setClickListeners(this, pauseButton, playButton);
    }

    protected void seekToScrubProgress() {
        // Example: a 20000 ms duration and progress 0.25 seek to 5000 ms.
        int targetTimeMs = getProgressMillis();
        Logger.d("time " + targetTimeMs);
        player.seekTo(targetTimeMs);
    }

    protected void pauseForScrub() {
        if (player.isPlaying()) {
            player.pause();
            resumeAfterPause = true;
        } else {
            resumeAfterPause = false;
        }
    }

    protected void resumeAfterScrub() {
        if (resumeAfterPause) {
            player.play();
            handler.post(progressUpdater);
        } else {
            player.pause();
        }
    }

    protected void onPauseClicked() {
        // Dropping every pending callback ends the polling loop before pausing, so the updater
        // cannot post itself again.
        handler.removeCallbacksAndMessages(null);
        player.pause();
        updatePlayPauseButtons();
    }

    protected void onPlayClicked() {
        savedProgress = getCurrentProgress();
        // Pressing play above 96% progress restarts from the beginning; for example, 0.97 resets
        // to 0 and seeks to 0 ms.
        if (savedProgress > 0.96f) {
            savedProgress = 0f;
            player.seekTo(0);
        }
        player.play();
        // Clears any earlier updater before scheduling a new one, so only one polling loop runs at
        // a time.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(progressUpdater, 50);
    }

    protected void setClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    protected void updatePlayPauseButtons() {
        if (player.isPlaying()) {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    protected void updateProgressView() {
        int currentPosition = player.getCurrentPosition();
        int duration = player.getDuration();
        // Detaching the listener keeps a programmatic progress change from being handled as a
        // scrub, so it does not seek the player again.
        progressView.setProgressControlListener(null);
        // Position as a fraction of duration; for example, 3000 of 12000 ms gives 0.25.
        progressView.setProgress(currentPosition / (float) duration);
        progressView.setProgressControlListener(progressListener);
    }

    @Override
    public void onPlaybackEnded() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        progressView.setProgress(savedProgress);
        player.pause();
    }

    @Override
    public void onPlaybackStarted() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play) {
            onPlayClicked();
        } else if (v.getId() == R.id.pause) {
            onPauseClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so overrides can read the intent but no views exist yet.
        onIntentReady(getIntent(), savedInstanceState);
        setContentView(getLayoutResId());
        container = findViewById(R.id.container);
        playButton = findViewById(R.id.play);
        pauseButton = findViewById(R.id.pause);
        progressView = findViewById(getProgressViewId());
        // Must come after the lookups above, because the player attaches to container and the
        // progress control receives its listener here.
        initPlayer(getIntent(), savedInstanceState);
    }

    @Override
    protected void onResume() {
        player.onResume();
        // Returning to the screen always leaves playback paused, with the buttons matching that
        // state.
        player.pause();
        updatePlayPauseButtons();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops polling before the player stops, so no tick runs against the stopped player.
        handler.removeCallbacksAndMessages(null);
        player.onStop();
        super.onStop();
    }

    protected int getProgressMillis() {
        // The cast truncates; for example, 0.333 of 1000 ms gives 333.
        return (int) (player.getDuration() * getCurrentProgress());
    }

    protected float getCurrentProgress() {
        return progressView.getProgress();
    }

    protected void setupBackNavigation(Toolbar toolbar) {
        setupToolbar(toolbar, this::onBackClicked);
    }

    protected void setupToolbar(Toolbar toolbar, View.OnClickListener navListener) {
        applyToolbar(toolbar, true, navListener);
    }

    protected boolean shouldShowBackButton() {
        return true;
    }

    protected void onIntentReady(Intent intent, Bundle savedInstanceState) {
    }

    protected boolean isProgressUpdating() {
        return true;
    }

    /**
     * onScrubStart and onScrubEnd bracket a drag, and onScrubProgress fires between them.
     */
    public interface ProgressControlListener {
        void onScrubEnd();

        void onScrubStart();

        void onScrubProgress(float progress, boolean fromUser);
    }

    /**
     * Progress is a fraction of playback duration, running from 0 at the start to 1 at the end, as
     * updateProgressView computes it.
     */
    public interface ProgressControl {

        void setProgressControlListener(ProgressControlListener progressListener);

        float getProgress();

        void setProgress(float progress);
    }


    protected abstract int getLayoutResId();

    protected abstract int getProgressViewId();
}
