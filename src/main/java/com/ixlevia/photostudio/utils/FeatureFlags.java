package com.ixlevia.photostudio.utils;

/**
 * Build switches of the poster page: its EventBus events, and pack media decryption, which
 * follows DebugFlags.DECRYPT_PACKS.
 */
public class FeatureFlags {

    public static final boolean EVENTS_ENABLED = true;
    public static final boolean ENCRYPTION_ENABLED = DebugFlags.DECRYPT_PACKS;
}
