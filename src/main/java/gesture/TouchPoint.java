package gesture;

/**
 * The first and second touch points of a gesture. x and y are the first point.
 */
public class TouchPoint {
    public float x;
    public float y;
    private float secondX;
    private float secondY;

    public void setFirst(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSecond(float x, float y) {
        secondX = x;
        secondY = y;
    }

    /** Distance between the two points; 1 when they coincide, so it can divide. */
    public float distance() {
        float d = (float) Math.hypot(x - secondX, y - secondY);
        return d > 0f ? d : 1f;
    }
}
