package model

/**
 * Equality needs both this exact class and a matching size value.
 */
class BannerMiniature(size: Int): MiniatureModel(size)
