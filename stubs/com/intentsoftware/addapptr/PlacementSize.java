/*
 * Stand-in for the AATKit ad SDK: placement sizes the app creates.
 */
package com.intentsoftware.addapptr;

public enum PlacementSize {
    Banner320x53,
    Fullscreen
}
