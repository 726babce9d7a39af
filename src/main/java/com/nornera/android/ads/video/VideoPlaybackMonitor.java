/*
 * Polls a VideoView every 30 ms on the main looper and turns what it sees into callbacks for
 * registered PlaybackListener objects. A restart is reported when the position drops back to 0.
 * Progress and STREAM_MUSIC volume changes are reported while the view is playing. Play or pause
 * is reported when isPlaying changes. start begins or restarts the loop, and stop ends it after
 * the next tick runs.
 */
package com.nornera.android.ads.video;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.LogPolicy;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.log.Logger;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VideoPlaybackMonitor
{

    private static final String TAG = LogTag.of(AdContentView.class);

    private VideoView videoView;
    private AudioManager audioManager;
    /**
     * Checked at the end of each tick; when true, the tick does not post itself again.
     */
    private boolean stopped;
    private Handler handler;
    /**
     * Holds the isPlaying value seen on the previous tick, so play and pause fire only on a
     * change.
     */
    private boolean playing;
    public int volume;
    private Logger logger;
    public Set<PlaybackListener> listeners;
    /**
     * Starts at Integer.MIN_VALUE so a first reading of 0 is not mistaken for a restart.
     */
    public int lastPosition;

    public VideoPlaybackMonitor(VideoView videoView, AudioManager audioManager)
    {
        this.videoView = videoView;
        this.audioManager = audioManager;
        logger = AdsServiceLocator.getLogger();
        handler = new Handler(Looper.getMainLooper());
        // A concurrent set lets listeners be added or removed while a tick is iterating over them,
        // without a ConcurrentModificationException.
        listeners = Collections.newSetFromMap(new ConcurrentHashMap<PlaybackListener, Boolean>());
        lastPosition = Integer.MIN_VALUE;
    }

    static String getTag()
    {
        return TAG;
    }

    public void stop()
    {
        stopped = true;
    }

    public void start()
    {
        // Clears any pending tick so calling start twice never leaves two loops running.
        handler.removeCallbacksAndMessages(null);
        stopped = false;
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    int pos = videoView.getCurrentPosition();
                    // Fires only when the position falls to exactly 0 from a positive value, for
                    // example from 29980 back to 0.
                    if (pos == 0 && pos < lastPosition)
                    {
                        // presumably a replay
                        for(PlaybackListener listener : listeners)
                        {
                            listener.onRestart();
                        }
                    }
                    lastPosition = pos;
                    // Uses the playing state from the previous tick, so progress and volume are
                    // reported on the tick after playback starts.
                    if (playing)
                    {
                        for(PlaybackListener listener : listeners)
                        {
                            listener.onProgress(lastPosition);
                        }
                        if (audioManager != null)
                        {
                            final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            // Listeners hear only changes. The field starts at 0, so the first
                            // nonzero volume read while playing is reported.
                            if (volume != VideoPlaybackMonitor.this.volume)
                            {
                                VideoPlaybackMonitor.this.volume = volume;
                                for(PlaybackListener listener : listeners)
                                {
                                    listener.onVolumeChanged(volume);
                                }
                            }
                        }
                    }
                    if (playing != videoView.isPlaying())
                    {
                        playing = videoView.isPlaying();
                        if (playing)
                        {
                            for(PlaybackListener listener : listeners)
                            {
                                listener.onPlay();
                            }
                        }
                        else
                        {
                            for(PlaybackListener listener : listeners)
                            {
                                listener.onPause();
                            }
                        }
                    }
                    // Reposting from inside the try means that a thrown exception, which is only
                    // logged, ends the loop until start is called again.
                    if (!stopped)
                    {
                        handler.postDelayed(this, 30);
                    }
                }
                catch (Throwable t)
                {
                    logger.logError(getTag(), t, LogPolicy.DEFAULT);
                }
            }
        }, 30);
    }

    public void removeListener(PlaybackListener listener)
    {
        listeners.remove(listener);
    }

    public void addListener(PlaybackListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Every callback defaults to a no-op, so a listener overrides only the events it needs.
     */
    public static class PlaybackListener{

        public void onPlay(){

        }

        public void onProgress(int currentPosition){

        }

        public void onPause(){

        }

        public void onVolumeChanged(int volume){

        }

        public void onRestart(){

        }

    }
}
