package model

/**
 * Same size as another model class still gives a different cache key.
 */
class MediumMiniature(size: Int): MiniatureModel(size)
