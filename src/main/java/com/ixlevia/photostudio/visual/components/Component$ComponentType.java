/*
 * Lists the two component kinds, text and sticker.
 */
package com.ixlevia.photostudio.visual.components;

public enum Component$ComponentType {
    TEXT, STICKER
}
