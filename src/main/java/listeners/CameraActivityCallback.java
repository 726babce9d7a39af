package listeners;

import androidx.work.Data;

/**
 * Capture progress reported by CameraView to the hosting activity. The save request carries the
 * input data of the FinalSaveWorker.
 */
public interface CameraActivityCallback {
    void onCaptureStarted();

    void onCaptureFailed(String message);

    /** The frame or picture is in hand; saving follows. */
    default void onPictureCaptured() {
    }

    void onPictureTaken(Data photoPathWorkerData);
}
