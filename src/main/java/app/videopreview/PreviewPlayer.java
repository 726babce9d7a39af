package app.videopreview;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixlevia.clipstudio.coreclip.ClipModel;

/**
 * Plays a clip inside a preview holder view. Times are in ms.
 */
public interface PreviewPlayer {
    void attachPreview(Context context, ClipModel clip, FrameLayout uiPreviewHolder, PreviewListener listener);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    void play();

    void pause();

    void seekTo(int currentTime);

    void onResume();

    void onStop();
}
