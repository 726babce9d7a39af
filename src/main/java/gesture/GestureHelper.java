package gesture;

import android.view.MotionEvent;

/**
 * Remembers the last touch position and the span between the first two pointers of a gesture.
 */
public class GestureHelper {
    public float lastX;
    public float lastY;
    private float span = 1f;

    /** Saves the distance between pointers 0 and 1; 1 when they coincide, so it can divide. */
    public GestureHelper saveSpan(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            float d = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            span = d > 0f ? d : 1f;
        }
        return this;
    }

    public float getSpan() {
        return span;
    }

    /** Saves the position of pointer 0. */
    public GestureHelper savePosition(MotionEvent event) {
        setLast(event.getX(0), event.getY(0));
        return this;
    }

    public void setLast(float x, float y) {
        lastX = x;
        lastY = y;
    }
}
