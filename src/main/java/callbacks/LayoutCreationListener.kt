package callbacks

/**
 * A context told when a StylePageLayout has been created in it.
 */
interface LayoutCreationListener {
    fun onLayoutCreated()
}
