/*
 * Its class keeps cache keys apart from other miniatures with equal itemId.
 */
package model

class IconMiniature(itemId: Int): MiniatureModel(itemId)
