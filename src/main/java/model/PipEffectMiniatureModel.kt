package model

/**
 * Miniature of one PiP effect, by its id. Models are equal with the same id.
 */
class PipEffectMiniatureModel(val id: Int) : MiniatureModel(0) {
    override fun equals(other: Any?): Boolean {
        return super.equals(other) && id == (other as PipEffectMiniatureModel).id
    }

    override fun hashCode(): Int {
        return super.hashCode() * 31 + id
    }
}
