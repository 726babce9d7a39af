/*
 * Forwards each WorkInfo update to a wrapped observer; registration happens in the constructor, so
 * creating an instance starts observation, and removeSelf is the way to detach before a finished
 * state arrives.
 */
package com.ixlevia.valrivex.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo

/**
 * Observes the LiveData forever and removes itself once the work is finished.
 */
internal class SelfRemovingObserver(private val liveData: LiveData<WorkInfo>,
                                    private val observer: Observer<in WorkInfo>) : Observer<WorkInfo> {

    init {
        liveData.observeForever(this)
    }

    companion object Factory {
        fun create(liveData: LiveData<WorkInfo>, observer: Observer<in WorkInfo>): SelfRemovingObserver {
            return SelfRemovingObserver(liveData, observer)
        }
    }

    fun removeSelf() {
        liveData.removeObserver(this)
    }

    override fun onChanged(value: WorkInfo?) {
        // The wrapped observer is called before removal, so it still receives the finished state
        // itself.
        observer.onChanged(value)
        if (value != null && value.state
                .isFinished
        ) {
            removeSelf()
        }
    }
}
