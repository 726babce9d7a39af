package resource;

import app.core.Lib;

/**
 * Reads presets from the application's assets, e.g. "textpresets/text_template12.hps".
 */
public class DefaultResourceManager implements ResourceManager {
    @Override
    public PresetReader getPresetReader(String path) {
        return new PresetReader(Lib.getAppContext().getAssets(), path);
    }
}
