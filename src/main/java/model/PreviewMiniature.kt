package model

/**
 * A separate memory key, but it shares disk entries by item id.
 */
class PreviewMiniature(itemId: Int): MiniatureModel(itemId)
