package model

/**
 * The same item id as another model class still gives a different cache key.
 */
class MediumMiniature(itemId: Int): MiniatureModel(itemId)
