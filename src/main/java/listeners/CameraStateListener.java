package listeners;

import com.ixlevia.valrivex.ui.components.CameraView;

/**
 * Camera state reported by CameraView to the hosting activity.
 */
public interface CameraStateListener {
    void onCameraError(String text);

    void onCameraOpened();

    void onCameraClosed();

    void onPreviewSizeChanged(CameraView.PreferPreviewSize size);

    void onFlipChanged(boolean flipH, boolean flipV);
}
