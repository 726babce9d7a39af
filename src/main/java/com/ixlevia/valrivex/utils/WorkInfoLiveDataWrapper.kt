package com.ixlevia.valrivex.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo

class WorkInfoLiveDataWrapper(private val liveData: LiveData<WorkInfo>) {

    companion object Factory {
        @JvmStatic
        fun create(liveData: LiveData<WorkInfo>): WorkInfoLiveDataWrapper {
            return WorkInfoLiveDataWrapper(liveData)
        }
    }

    /**
     * Registers a new observer to observe this LiveData in a lifecycle aware manner.
     *
     *
     * Internally observer removed when WorkInfo is in terminal state.
     *
     * @param owner    The [LifecycleOwner] which controls the observer
     * @param observer The [Observer] that will receive the events
     */
    fun safeObserveForever(owner: LifecycleOwner, observer: Observer<in WorkInfo>) {
        // Observation starts at once and uses observeForever, so values arrive even while the
        // owner is stopped, not only once it is started.
        val selfRemovingObserver = SelfRemovingObserver.create(liveData, observer)
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // The current state is checked instead of the event. On DESTROYED both
                // registrations are dropped; removeSelf after the work already finished is a no-op
                // for LiveData.
                val state = owner.lifecycle.currentState
                if (state == Lifecycle.State.DESTROYED) {
                    owner.lifecycle.removeObserver(this)
                    selfRemovingObserver.removeSelf()
                }
            }
        })
    }
}
