package titles

import com.ixlevia.photostudio.data.BasePackage

/**
 * Implementations derive display titles from a package; defaultTitle returns null where no default
 * applies.
 */
abstract class ItemTitle {
    /**
     * Returns the title for the item described in the [basePackage].
     *
     * @param basePackage The package containing a package's item.
     * @return Item's title.
     */
    abstract fun titleFor(basePackage: BasePackage<*>): String

    /**
     * Returns default title (if it makes sense for specific implementation)
     */
    abstract fun defaultTitle(): String?

    companion object
}
