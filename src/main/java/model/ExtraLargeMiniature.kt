package model

/**
 * It is distinct from other miniature classes with the same item id, because equals checks class.
 */
class ExtraLargeMiniature(itemId: Int): MiniatureModel(itemId)
