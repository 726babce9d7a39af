package model

/**
 * Models are equal only with the same concrete class and the same size.
 */
abstract class MiniatureModel(val size: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MiniatureModel

        return size == other.size
    }

    override fun hashCode(): Int {
        return javaClass.simpleName.hashCode() * 31 + size
    }
}
