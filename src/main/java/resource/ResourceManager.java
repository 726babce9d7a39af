package resource;

/**
 * Opens the presets bundled with the app (Lib.getResourceManager()).
 */
public interface ResourceManager {
    PresetReader getPresetReader(String path);
}
