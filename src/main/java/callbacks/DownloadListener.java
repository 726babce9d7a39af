package callbacks;

/**
 * Progress of a pack job (download or removal): onStart, then onProgress(0..100), then onFinish.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onFinish(boolean success);
}
