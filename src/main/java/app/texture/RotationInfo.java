/*
 * Holds a rotation angle and whether that angle swaps width and height.
 */
package app.texture;

import android.graphics.Matrix;

public class RotationInfo {
    private int angle;
    private boolean swapped;

    public RotationInfo(Matrix matrix, int angle, boolean swapped) {
        this.angle = angle;
        // Swapped is derived from the angle alone: 90 or 270 give true, while 0 or 180 give false.
        this.swapped = angle % 180 != 0;
    }

    public int getAngle() {
        return angle;
    }

    public boolean isSwapped() {
        return swapped;
    }
}
