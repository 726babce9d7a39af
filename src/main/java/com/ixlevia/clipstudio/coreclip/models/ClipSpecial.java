package com.ixlevia.clipstudio.coreclip.models;

/**
 * Special role of a clip item; stored in parcels by ordinal, so constants keep their order.
 */
public enum ClipSpecial {
    NONE
}
