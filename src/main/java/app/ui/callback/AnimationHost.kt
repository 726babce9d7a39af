package app.ui.callback

/**
 * A context that hosts an AnimationStylePageLayout; the layout keeps it when its context is one.
 */
interface AnimationHost
