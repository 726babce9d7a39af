/*
 * A generic base for option fragments that show a list: it finds the RecyclerView in
 * onViewCreated, keeps the layout manager's scroll state until it is restored, and detaches the
 * adapter when the view is destroyed. Subclasses call saveScrollState and restoreScrollState in
 * pairs.
 */
package com.ixlevia.photostudio.visual.fragment

import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.lib.R
import com.ixlevia.photostudio.visual.components.ItemLongClickListener
import android.os.Bundle

open class RecyclerOptionsFragment<T> : BaseOptionsFragment<T>(), ItemLongClickListener {

    /**
     * Holds the state for one restore only, because restoreScrollState clears it after use.
     */
    private var recyclerState: Parcelable? = null
    protected lateinit var recyclerView: RecyclerView

    protected fun restoreScrollState() {
        recyclerState?.let {
            recyclerView.layoutManager?.onRestoreInstanceState(it)
        }
        recyclerState = null
    }

    protected fun saveScrollState() {
        recyclerState = recyclerView.layoutManager?.onSaveInstanceState()
    }

    protected fun scrollToPosition(position: Int) {
        // Negative positions such as -1 are ignored.
        if (position > -1) {
            recyclerView.scrollToPosition(position)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter so it is no longer attached to the destroyed view's RecyclerView.
        recyclerView.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }
        this.recyclerView = recyclerView
    }

    /**
     * Returns false, so the long click is not consumed.
     */
    override fun onItemLongClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int, id: Long): Boolean {
        return false
    }

}
