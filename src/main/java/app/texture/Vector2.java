/*
 * A mutable two-component float vector with a length and a readable string form.
 */
package app.texture;

public class Vector2 {
    public float x, y;
    public Vector2(float px, float py) {
        x  = px;
        y = py;
    }
    /**
     * Euclidean length, for example (3, 4) gives 5.0.
     */
    public double length() {
        return Math.sqrt(x*x + y*y);
    }

    public String toString() {
        return "x = " + String.valueOf(x) + "   y = " + String.valueOf(y);
    }
}
