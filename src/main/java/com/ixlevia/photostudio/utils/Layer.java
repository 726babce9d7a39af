/*
 * Memberless marker type passed to GestureListener callbacks.
 */
package com.ixlevia.photostudio.utils;

public interface Layer {
}
