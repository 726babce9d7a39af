package model

/**
 * Models are equal only with the same concrete class and the same item id.
 */
abstract class MiniatureModel(val itemId: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MiniatureModel

        return itemId == other.itemId
    }

    override fun hashCode(): Int {
        return javaClass.simpleName.hashCode() * 31 + itemId
    }
}
