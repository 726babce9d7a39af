/*
 * Extends SimpleExoPlayer to play a video clip, trimmed if a trim range was set, while a separate
 * MediaPlayer plays the audio track described by an AudioCookie. A task posted to a Handler every
 * 50 ms keeps the two in step: it runs the audio only while the video position lies inside the
 * cookie's interval, pauses it when the video stops, and applies VolumeFader's fades. Positions,
 * durations and seek targets are divided by the playback speed. The trim range is read only by
 * setClipSource, and release stops the polling loop along with both players.
 */
package app.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.ixlevia.clipstudio.data.AudioCookie;
import com.ixlevia.clipstudio.data.Interval;
import com.ixlevia.photostudio.data.PhotoPath;

import logging.Logger;

import java.util.Objects;

public class ClipPlayer extends SimpleExoPlayer implements Player.Listener {
    private Context context;
    private MediaPlayer mediaPlayer = null;
    /**
     * Built without a Looper argument, so it binds to the constructing thread's Looper, and the
     * polling task runs there.
     */
    private Handler handler = new Handler();
    private AudioCookie audioCookie;

    /**
     * Trim bounds as fractions of the clip's duration; the defaults 0 and 1 mean setClipSource
     * does no clipping.
     */
    private float startTrim = 0.0f;
    private float endTrim = 1.0f;

    private float speed = 1.0f;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (isPlaying() && audioCookie != null) {
                    syncPlaybackToInterval();
                }

                // Pauses the audio whenever the video is not playing, even when there is no
                // cookie.
                if (!isPlaying() && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }

                if (audioCookie != null) {
                    VolumeFader.applyFade((int) getCurrentPosition(), audioCookie, mediaPlayer);
                }
                // The repost sits inside the try, so an IllegalStateException from either player
                // ends the loop.
                handler.postDelayed(this, 50);
            } catch (IllegalStateException ignored) {

            }

        }
    };

    public interface PlaybackCallback {
        void onPlaybackStarted();

        void onPlaybackEnded();
    }

    private PlaybackCallback playbackCallback;


    /**
     * Starts the polling loop and registers itself as its own listener before any source is set.
     */
    public ClipPlayer(Context context) {
        super(new Builder(context));
        this.context = context;
        mediaPlayer = new MediaPlayer();
        handler.post(progressTask);
        addListener(this);
    }

    /**
     * Both interval bounds are exclusive: at exactly timeStart or timeEnd, or with a null
     * interval, the audio is paused.
     */
    private void syncPlaybackToInterval() {
        if (audioCookie == null) return;

        Interval interval = audioCookie.getInterval();
        if (interval != null && getCurrentPosition() > interval.getTimeStart() && getCurrentPosition() < interval.getTimeEnd()) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Uses the field and the speed-scaled video position; the listener argument is ignored.
     */
    private void seekToCurrent(MediaPlayer mp) {
        mediaPlayer.seekTo((int) getCurrentPosition());
    }

    /**
     * Uses the plain file path when the URI string is null or empty. Any failure resets the audio
     * player and drops the cookie, which turns off syncing and fading in the polling loop.
     */
    private void prepareSource(PhotoPath audioPath) {
        try {
            if (audioPath.getUri() == null || audioPath.getUri().isEmpty()) {
                mediaPlayer.setDataSource(audioPath.getPath());
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(audioPath.getUri()));
            }
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this::seekToCurrent);
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.reset();
            audioCookie = null;
        }
    }

    /**
     * Mirrors playWhenReady onto the window's keep-screen-on flag only when the context is an
     * AppCompatActivity; other contexts get just the superclass call.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        super.setPlayWhenReady(playWhenReady);
        if (context instanceof AppCompatActivity) {
            if (playWhenReady) {
                ((AppCompatActivity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                ((AppCompatActivity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public long getCurrentPosition() {
        // Example: at speed 2 with the underlying player at 10000 ms, this reports 5000 ms.
        return (long) (super.getCurrentPosition() / speed);
    }

    @Override
    public long getDuration() {
        long duration = super.getDuration();
        // TIME_UNSET passes through unscaled so callers can still recognize an unknown duration.
        if (duration == C.TIME_UNSET) {
            return duration;
        }
        return (long) (duration / speed);
    }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs, int seekCommand, boolean isRepeatingCurrentItem) {
        // Inverse of getCurrentPosition: seeking to 5000 ms at speed 2 moves the underlying player
        // to 10000 ms.
        super.seekTo(mediaItemIndex, (long) (positionMs * speed), seekCommand, isRepeatingCurrentItem);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackCallback != null) {
            // Started fires on every ready report with playWhenReady set, so it can fire more than
            // once; ended fires on STATE_ENDED whatever playWhenReady is.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                playbackCallback.onPlaybackStarted();
            } else if (playbackState == Player.STATE_ENDED) {
                playbackCallback.onPlaybackEnded();
            }
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    public void setClipSource(Uri uri, long duration) {
        this.stop();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "Clip Studio"), null);
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        MediaSource clippingSource;
        if ((startTrim != 0f || endTrim != 1.0f) && duration != 0L) {
            // Treats duration as milliseconds and multiplies by 1000 for ClippingMediaSource's
            // microseconds. Example: duration 10000 with trim 0.1 to 0.5 clips from 1000000 to
            // 5000000.
            clippingSource = new ClippingMediaSource(videoSource, (long) (startTrim * duration) * 1000, (long) (duration * endTrim) * 1000);
            this.prepare(clippingSource);
        } else {
            this.prepare(videoSource);
        }
    }

    public void setAudioCookie(AudioCookie audioCookie) {
        // Rebuilds the audio player when the new cookie is null, there is no current cookie, or
        // the audio path differs; otherwise only the cookie is swapped and the prepared audio is
        // kept.
        if (audioCookie == null || (this.audioCookie == null || !Objects.equals(this.audioCookie.getAudioPath(), audioCookie.getAudioPath()))) {
            this.audioCookie = audioCookie;
            if (mediaPlayer != null) {
                // Stop and release failures are only logged, so a fresh MediaPlayer is created
                // regardless.
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                    Logger.forTag(ClipPlayer.class.getSimpleName()).error(e);
                }
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    Logger.forTag(ClipPlayer.class.getSimpleName()).error(e);
                }
                mediaPlayer = new MediaPlayer();
            }
            if (this.audioCookie != null) {
                prepareSource(this.audioCookie.getAudioPath());
            }
        } else {
            this.audioCookie = audioCookie;
        }
    }

    @Override
    public void release() {
        super.release();
        mediaPlayer.release();
        // Ends the polling loop, which would otherwise keep touching the released players.
        handler.removeCallbacksAndMessages(null);
    }

    public void setPlaybackCallback(PlaybackCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        this.setPlaybackParameters(new PlaybackParameters(speed));
    }

    public void setTrimRange(float start, float end) {
        startTrim = start;
        endTrim = end;
    }

    /**
     * This and the remaining listener callbacks do nothing or defer to Player.Listener's defaults.
     */
    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerError(PlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline,  reason);
    }
}
