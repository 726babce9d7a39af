/*
 * Keeps an ordered list of item pairs and a cursor at the last applied pair, so undo moves the
 * cursor back and redo moves it forward. Pushing while the cursor sits before the end drops every
 * later pair. Snapshots copy the list and cursor under a string key so that state can be put back
 * later. Changes are reported to the listener and to the state listener, and the list is locked on
 * itself.
 */
package com.ixlevia.posters.history

/**
 * A stack that keeps style state to support undo/redo operations
 */

class HistoryStack<Item: BaseHistoryItem> {

    /**
     * Snapshot that keeps internal stack state including current item index.
     */
    inner class Snapshot(val itemList: List<Pair<Item, Item>>, val index: Int)

    /**
     * Simple listener that reacts to undo/redo operations and pushes events
     */
    interface Listener<Item : BaseHistoryItem> {
        fun onUndo(item: Pair<Item, Item>)
        fun onRedo(item: Pair<Item, Item>)
        fun onPushed()
    }

    /**
     * Simple listener that reacts to undo/redo state changed
     */
    interface StateListener {
        fun onUndoStateChanged(canUndo: Boolean)
        fun onRedoStateChanged(canRedo: Boolean)
    }

    var listener: Listener<Item>? = null
    var stateListener: StateListener? = null
        set(value) {
            field = value
            notifyStateChanged()
        }

    /**
     * Index of the last applied pair; -1 means none is applied, so undo is off.
     */
    private var index = -1

    private fun notifyStateChanged() {
        stateListener?.onRedoStateChanged(canRedo())
        stateListener?.onUndoStateChanged(canUndo())
    }

    private val items = arrayListOf<Pair<Item, Item>>()
    private val snapshots = mutableMapOf<String, Snapshot>()

    fun push(item: Item) = pushPair(item to item)

    fun pushPair(pair: Pair<Item, Item>) {
        synchronized(items) {
            // user pushed item in the middle of the stack
            if (index in -1..items.size - 2) {
                val kept = items.filterIndexed { i, _ -> i < index + 1 }
                items.clear()
                items.addAll(kept)
            }
            items.add(pair)
            index++
        }
        notifyStateChanged()
        listener?.onPushed()
    }

    fun clear(notifyState: Boolean) {
        index = -1
        synchronized(items) {
            items.clear()
        }
        if (notifyState) {
            notifyStateChanged()
        }
    }

    /**
     * On an empty list the index -1 equals size minus one, so redo reports false.
     */
    fun canRedo() = index != items.size - 1

    fun canUndo() = index > -1

    fun saveSnapshot(uuid: String): List<Pair<Item, Item>> {
        return synchronized(items) {
            val list = arrayListOf<Pair<Item, Item>>()
            list.addAll(items)
            snapshots[uuid] = Snapshot(list, index)
            // The same list instance is stored in the snapshot and returned to the caller.
            list
        }
    }

    fun redo() {
        if (!canRedo()) return

        synchronized(items) {
            val item = items[++index]
            listener?.onRedo(item)
            notifyStateChanged()
        }
    }

    fun restoreSnapshot(uuid: String) {
        snapshots[uuid]?.let {
            synchronized(items) {
                items.clear()
                items.addAll(it.itemList)
                index = it.index
            }
            notifyStateChanged()
        }
    }

    fun undo() {
        if (!canUndo()) return

        synchronized(items) {
            // Example: at index 2, undo passes items[2] and leaves index 1; a later redo raises
            // index to 2 and passes items[2] again.
            val item = items[index--]
            listener?.onUndo(item)
            notifyStateChanged()
        }
    }

    interface ItemObserver<Item : BaseHistoryItem> {
        fun onPairInserted(pair: Pair<Item, Item>)
        fun onPairUpdated(pair: Pair<Item, Item>)
        fun onItemChanged(item: Item)
        fun onItemDeleted(item: Item)
    }
}
