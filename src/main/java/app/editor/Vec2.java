/*
 * Holds a mutable 2D float vector. Its length sums the squares in float and then takes a double
 * square root.
 */
package app.editor;

public class Vec2 {
    public float x;
    public float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static double hypot(float x, float y) {
        return Math.sqrt(x*x + y*y);
    }

    public double length() {
        return hypot(x, y);
    }

    @Override
    public String toString() {
        return "x = " + x + "   y = " + y;
    }
}
