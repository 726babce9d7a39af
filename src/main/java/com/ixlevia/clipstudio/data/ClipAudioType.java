package com.ixlevia.clipstudio.data;

/**
 * Kind of the audio track an AudioCookie carries; stored in parcels by name.
 */
public enum ClipAudioType {
}
