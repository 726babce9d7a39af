package model

/**
 * It is distinct from other miniature classes with the same size, because equals checks class.
 */
class ExtraLargeMiniature(size: Int): MiniatureModel(size)
