/*
 * Lazily starts a GlobalScope actor for ConfigEvent messages on the Default dispatcher the first
 * time configActor is read; its conflated channel keeps only the newest unread event.
 */
package com.ixlevia.photostudio.utils.config

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor

object ConfigUtils {
    private val configActor by lazy {
        GlobalScope.actor<ConfigEvent>(Dispatchers.Default, capacity = Channel.CONFLATED) {
            // events are received and dropped without handling
            for (event in channel) {
            }

        }
    }
}
