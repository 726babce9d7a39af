package model

/**
 * The separate class keeps it a distinct memory key from other models of equal size.
 */
class SmallMiniature(size: Int): MiniatureModel(size)
