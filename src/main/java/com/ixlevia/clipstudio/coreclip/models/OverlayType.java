package com.ixlevia.clipstudio.coreclip.models;

/**
 * Kind of an overlay drawn over the clip.
 */
public enum OverlayType {
    IMAGE,
    TEXT
}
