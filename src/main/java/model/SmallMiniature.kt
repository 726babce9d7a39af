package model

/**
 * The separate class keeps it a distinct memory key from other models with the same item id.
 */
class SmallMiniature(itemId: Int): MiniatureModel(itemId)
