package callbacks

/**
 * A context that StylePageLayout keeps when it is one.
 */
interface ContextCallback
