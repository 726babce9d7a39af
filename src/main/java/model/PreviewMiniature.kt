package model

/**
 * A separate memory key, but it shares disk entries by size.
 */
class PreviewMiniature(size: Int): MiniatureModel(size)
