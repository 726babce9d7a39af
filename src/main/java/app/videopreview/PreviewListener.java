package app.videopreview;

/**
 * Told when a PreviewPlayer starts and finishes playing.
 */
public interface PreviewListener {
    void onPlaybackStarted();

    void onPlaybackEnded();
}
