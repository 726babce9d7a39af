package callbacks

/**
 * Marks an options panel of an editor.
 */
interface OptionsCallback
