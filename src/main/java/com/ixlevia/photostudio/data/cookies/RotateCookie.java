/*
 * Keeps a list of operations for rotating and flipping an image, plus an angle, two flip flags and
 * an auto-rotate flag. All fields are final and are set once through the chained constructors.
 */
package com.ixlevia.photostudio.data.cookies;

import java.io.Serializable;
import java.util.Vector;

/**
 * Класс RotateCookie для хранения последовательности операций поворота и отражения изображения
 */
public class RotateCookie implements Serializable {

    private final Vector<Integer> operations;
    private final int rotateAngle;
    private final boolean flipX;
    private final boolean flipY;
    private final boolean isAutoRotate;
    
    /**
     * Chains down with isAutoRotate false, angle 0 and no flips. The operations Vector is kept by
     * reference, so later changes made by the caller show through getOperations.
     */
    public RotateCookie(Vector<Integer> operations) {
        this(operations, false);
    }
    
    public RotateCookie(Vector<Integer> operations, boolean isAutoRotate) {
        this(operations, 0, false, false, isAutoRotate);
    }
    
    public RotateCookie(Vector<Integer> operations, int rotateAngle, boolean flipX, boolean flipY, boolean isAutoRotate) {
        this.operations = operations;
        this.rotateAngle = rotateAngle;
        this.flipX = flipX;
        this.flipY = flipY;
        this.isAutoRotate = isAutoRotate;
    }
    
    public Vector<Integer> getOperations() {
        return operations;
    }
    
    public boolean isAutoRotate() {
        return isAutoRotate;
    }
}
