/*
 * A DrmInitData implementation that carries no fields or behaviour of its own.
 */
package app.drm;

public final class EmptyDrmInitData implements DrmInitData {}
