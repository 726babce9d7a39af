/*
 * Contract for reading and writing values keyed by a miniature model.
 */
package cache

import model.MiniatureModel

interface BitmapStore<Model : MiniatureModel, Value> {
    fun load(model: Model): Value?
    fun store(model: Model, value: Value)
}
