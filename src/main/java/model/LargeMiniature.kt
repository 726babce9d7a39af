/*
 * Memory cache key distinct from other miniature classes sharing itemId.
 */
package model

class LargeMiniature(itemId: Int): MiniatureModel(itemId)
