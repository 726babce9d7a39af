package callbacks

/**
 * A host with layers, telling option fragments which layer is selected (null when none).
 */
interface ToolListener {
    fun selectedLayer(): Any?
}
