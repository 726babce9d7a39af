package editor;

import android.view.MotionEvent;

/**
 * Touch state of a pan and pinch gesture: the last point and the distance between the first two
 * pointers.
 */
public class BaseEditorFragment {
    public float lastX;
    public float lastY;
    private float distance = 1f;

    /** Stores the first pointer as the last point. */
    public void storePoint(MotionEvent event) {
        setLastPoint(event.getX(0), event.getY(0));
    }

    /** Stores the distance between the first two pointers; 1 when it is 0 or there is one pointer. */
    public void storeDistance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            distance = 1f;
            return;
        }
        float d = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        distance = d > 0f ? d : 1f;
    }

    public float getDistance() {
        return distance;
    }

    public void setLastPoint(float x, float y) {
        lastX = x;
        lastY = y;
    }
}
