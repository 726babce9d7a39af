package com.ixlevia.clipstudio.coreclip.models;

/**
 * Type of a clip item; stored in parcels by ordinal, so constants keep their order.
 */
public enum ClipType {
}
