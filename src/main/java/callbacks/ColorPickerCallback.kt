package callbacks

/**
 * A host that takes part in the colour picking of an options panel.
 */
interface ColorPickerCallback
