package app.drm;

/**
 * DRM initialisation data: ClearKeyDrmInitData carries a scheme's data, EmptyDrmInitData none.
 */
public interface DrmInitData {
}
