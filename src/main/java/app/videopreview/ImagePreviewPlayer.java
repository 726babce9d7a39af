/*
 * Adapts MultiItemPreviewView to the PreviewPlayer contract. attachPreview must run first, because
 * the playback calls and getDuration use the view and clip it stores. The fields playing and
 * position change only through the view's PlaybackListener callbacks and seekTo, so play() and
 * pause() only ask the view to act.
 */
package app.videopreview;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ixlevia.clipstudio.coreclip.ClipModel;
import com.ixlevia.clipstudio.ui.views.MultiItemPreviewView;

/**
 * Plays a clip of several items (images and videos) through a MultiItemPreviewView. Pausing keeps
 * the last shown frame; playing starts the sequence again from the current position.
 */
public class ImagePreviewPlayer implements PreviewPlayer, MultiItemPreviewView.PlaybackListener {

    private MultiItemPreviewView previewView;
    private ClipModel clip;
    private PreviewListener listener;

    private int position = 0;
    private boolean playing = false;

    @Override
    public void attachPreview(Context context, ClipModel clip, FrameLayout uiPreviewHolder, PreviewListener listener) {
        this.clip = clip;
        this.listener = listener;
        // -1 is MATCH_PARENT, so the preview fills the holder. Adding it at index 0 places it
        // beneath the holder's other children.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        lp.gravity = Gravity.CENTER;
        previewView = new MultiItemPreviewView(context);
        previewView.setLayoutParams(lp);
        previewView.setListener(this);
        uiPreviewHolder.addView(previewView, 0);
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int getDuration() {
        return (int) clip.getTotalDuration(true);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void play() {
        if (!playing) {
            previewView.start(position, clip);
        }
    }

    @Override
    public void pause() {
        previewView.restore();
    }

    @Override
    public void seekTo(int currentTime) {
        position = currentTime;
        // While playing, a seek restarts the sequence at the new position. Otherwise the position
        // is only stored for the next play().
        if (playing) {
            previewView.start(position, clip);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
        previewView.restore();
    }

    @Override
    public void onStart() {
        playing = true;
        listener.onPlaybackStarted();
    }

    @Override
    public void onFinish() {
        playing = false;
        // Rewinds, so the next play() starts from the beginning of the clip.
        position = 0;
        listener.onPlaybackEnded();
    }

    @Override
    public void onReset() {
        playing = false;
    }

    @Override
    public void onProgress(long time, long duration) {
        // Clamped so the stored position never passes the duration: time 5200 with duration 5000
        // stores 5000.
        position = (int) Math.min(time, duration);
    }
}
