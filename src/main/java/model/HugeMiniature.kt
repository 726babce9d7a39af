/*
 * Equal only to another HugeMiniature with the same itemId.
 */
package model

class HugeMiniature(itemId: Int): MiniatureModel(itemId)
