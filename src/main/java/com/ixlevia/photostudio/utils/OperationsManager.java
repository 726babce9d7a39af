package com.ixlevia.photostudio.utils;

import android.graphics.Bitmap;

import com.ixlevia.photostudio.data.Operation;

import java.util.Vector;

/**
 * Edit history of the current photo: the operations in the order they were made, with the
 * latest result bitmap and whether the source photo is a file.
 */
public class OperationsManager {
    protected final Vector<Operation> operations = new Vector<>();
    protected Bitmap bitmap;
    protected boolean fileExists;

    /**
     * The held list itself.
     */
    public Vector<Operation> getAll() {
        return operations;
    }

    public void add(Operation operation) {
        operations.addElement(operation);
    }

    /**
     * Appends the operation; a non-null result becomes the current bitmap.
     */
    public void addOperation(Operation operation, Bitmap result) {
        add(operation);
        if (result != null) {
            bitmap = result;
        }
    }

    /**
     * Replaces the operation at index; an index outside the history appends it instead. A non-null
     * result becomes the current bitmap.
     */
    public void setOperation(int index, Operation operation, Bitmap result) {
        if (index >= 0 && index < operations.size()) {
            operations.set(index, operation);
            if (result != null) {
                bitmap = result;
            }
        } else {
            addOperation(operation, result);
        }
    }

    /**
     * Null for an index outside the history.
     */
    public Operation getOperation(int index) {
        if (index < 0 || index >= operations.size()) {
            return null;
        }
        return operations.elementAt(index);
    }

    public boolean isEmpty() {
        return operations.isEmpty();
    }

    public void removeLastOperation() {
        if (!operations.isEmpty()) {
            operations.removeElementAt(operations.size() - 1);
        }
    }

    /**
     * The bitmap of a newly loaded photo and whether it comes from a file.
     */
    public void setBitmap(Bitmap bitmap, boolean fileExists) {
        this.bitmap = bitmap;
        this.fileExists = fileExists;
    }

    /**
     * Forgets the history and the bitmap (a new source photo follows).
     */
    public void clear() {
        operations.clear();
        bitmap = null;
        fileExists = false;
    }
}
