/*
 * Coordinates clip preview playback across three outputs: a MultiItemPreviewView that drives
 * timing, an optional ClipRenderThread drawing onto a RenderTextureView, and a MediaPlayer for the
 * project's audio. startAt and stop forward to the preview view and render thread and manage the
 * audio. The preview view's progress callbacks then call syncPlayback, which applies volume fades
 * and starts or stops the audio as the elapsed time enters or leaves the audio interval. startTime
 * is the wall-clock base that these audio paths share, and PlaybackListener receives play, pause,
 * stop and progress events relayed from the preview view.
 */
package app.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import app.player.VolumeFader;

import com.ixlevia.clipstudio.coreclip.ClipModel;
import com.ixlevia.clipstudio.data.AudioCookie;
import com.ixlevia.clipstudio.ui.views.MultiItemPreviewView;
import com.ixlevia.clipstudio.ui.views.clip.RenderTextureView;
import com.ixlevia.photostudio.data.PhotoPath;

import java.io.IOException;

public class PlaybackManager {
    public interface PlaybackListener {
        void onPlay();

        void onPause();

        void onStop();

        void onProgress(long position, long duration);
    }

    private Context context;

    private ClipModel clipProject;
    private MultiItemPreviewView previewView;
    private RenderTextureView renderTextureView;
    private ClipRenderThread renderThread;
    private AudioCookie audioCookie;
    private MediaPlayer mediaPlayer;

    private PlaybackListener listener;

    /**
     * Wall-clock milliseconds that playback position zero maps to; -1 until startAt sets it.
     */
    private long startTime = -1;
    private long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    public void setTrackEnabled(int trackNum, boolean enabled) {
        clipProject.getTimeline().setTrackEnabled(trackNum, enabled);
        if (renderTextureView != null && renderThread.getHandler() != null) {
            renderThread.getHandler().requestDrawAt(trackNum);
        }
    }

    private final MultiItemPreviewView.PlaybackListener previewListener = new MultiItemPreviewView.PlaybackListener() {
        @Override
        public void onReset() {
            // A reset of the preview view is reported to the listener as a pause.
            if (listener != null) listener.onPause();
        }

        @Override
        public void onStart() {
            if (listener != null) listener.onPlay();
        }

        @Override
        public void onFinish() {
            // Audio is released before the listener hears of the stop.
            stopPlayback();
            if (listener != null) listener.onStop();
        }

        @Override
        public void onProgress(long position, long duration) {
            if (listener != null) listener.onProgress(position, duration);
            // Each progress tick drives the audio sync, so audio start and stop are only as
            // precise as the tick rate.
            syncPlayback();
        }
    };

    public PlaybackManager(Context context, ClipModel project, MultiItemPreviewView previewView, RenderTextureView renderTextureView) {
        this.context = context;
        this.clipProject = project;
        this.previewView = previewView;
        this.renderTextureView = renderTextureView;

        previewView.setListener(previewListener);

        refreshPreview();
        previewView.prepare(0, project);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void startAt(int startTime) {
        // Tears down any running audio and render loop first, so repeated startAt calls never
        // stack media players.
        stop();

        // Backdates the base so that getElapsedTime() starts at startTime: with a startTime of
        // 2000, elapsed reads 2000 immediately.
        this.startTime = System.currentTimeMillis() - startTime;

        // Re-read on every start, picking up the project's current audio.
        audioCookie = clipProject.getAudioCookie();

        previewView.start(startTime, clipProject);
        // getHandler() is null until the render thread's run() has created its handler, so a
        // request made before then is not sent.
        if (renderTextureView != null && renderThread.getHandler() != null) {
            renderThread.getHandler().requestStart(startTime);
        }
        startPlayback();
    }

    public void stop() {
        stopPlayback();

        if (renderTextureView != null && renderThread.getHandler() != null) {
            renderThread.getHandler().requestStop();
        }

        previewView.restore();
    }

    public void refreshPreview() {
        previewView.setVideoSize(clipProject.getOutputWidth(), clipProject.getOutputHeight());
        previewView.prepare(0, clipProject);

        // Without a RenderTextureView no render thread is created, and every render request
        // elsewhere is guarded by this same null check.
        if (renderTextureView != null) {
            // The earlier render thread is told to quit before its replacement starts.
            if (renderThread != null && renderThread.getHandler() != null) renderThread.getHandler().requestExit();
            // Each refresh builds a new thread bound to the current project and view.
            renderThread = new ClipRenderThread(context, clipProject, renderTextureView);
            renderThread.start();
        }
    }

    private void startPlayback() {
        if (audioCookie != null) {
            long currentTime = System.currentTimeMillis() - startTime;
            PhotoPath audioPath = audioCookie.getAudioPath();
            // Audio starts only if the current time lies within [timeStart, timeEnd): with an
            // interval of 1000 to 5000, a time of 3000 starts it, while 5000 does not.
            if (audioPath != null && currentTime >= audioCookie.getInterval().getTimeStart() && currentTime < audioCookie.getInterval().getTimeEnd()) {
                try {

                    mediaPlayer = new MediaPlayer();
                    if (audioPath.getUri() != null && !audioPath.getUri().isEmpty()) {
                        mediaPlayer.setDataSource(context, Uri.parse(audioPath.getUri()));
                    } else {
                        mediaPlayer.setDataSource(audioPath.getPath());
                    }
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();

                    // Offset into the audio: a current time of 3000 with a timeStart of 1000 seeks
                    // to 2000 ms; offsets of 100 ms or less play from the beginning.
                    int timeOffset = (int) (currentTime - audioCookie.getInterval().getTimeStart());
                    if (timeOffset > 100) {
                        mediaPlayer.seekTo(timeOffset);
                    }
                } catch (IOException e) {
                    Log.e("PlaybackManager", "start: " + audioPath, e);
                    // On a data-source or prepare failure the half-built player is released and
                    // nulled, so the start call below is skipped.
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        } else {
            // The project has no audio, so any leftover player is released.
            stopPlayback();
        }

        // mediaPlayer is non-null here only when the block above just created it, since both
        // callers arrive with no player.
        if (mediaPlayer != null) mediaPlayer.start();
    }

    private void stopPlayback() {
        if (mediaPlayer != null) {
            // Stopped, released and nulled in that order; the null marks audio as not playing for
            // syncPlayback.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void syncPlayback() {
        int elapsedTime = (int) getElapsedTime();

        // Fades are applied on every tick, before the start and stop decision; audioCookie and
        // mediaPlayer may be null at this point.
        VolumeFader.applyFade(elapsedTime, audioCookie, mediaPlayer);

        if (audioCookie != null && audioCookie.getInterval() != null) {
            if (mediaPlayer != null) {
                // Past timeEnd a playing track is released, and it is not restarted later, because
                // startPlayback requires the time to be before timeEnd.
                if (elapsedTime > audioCookie.getInterval().getTimeEnd() && mediaPlayer != null) stopPlayback();
            } else if (elapsedTime > audioCookie.getInterval().getTimeStart() && mediaPlayer == null){
                startPlayback();
            }
        }
    }
}
