package model

/**
 * Miniature of one filter, by its id. Models are equal with the same id.
 */
class FilterMiniatureModel(val id: Int) : MiniatureModel(0) {
    override fun equals(other: Any?): Boolean {
        return super.equals(other) && id == (other as FilterMiniatureModel).id
    }

    override fun hashCode(): Int {
        return super.hashCode() * 31 + id
    }
}
