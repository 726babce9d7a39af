package model

/**
 * Equality needs both this exact class and a matching item id.
 */
class BannerMiniature(itemId: Int): MiniatureModel(itemId)
