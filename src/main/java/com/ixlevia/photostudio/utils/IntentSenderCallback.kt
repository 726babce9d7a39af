/*
 * Single-method callback receiving an IntentSender, usable as a Kotlin lambda.
 */
package com.ixlevia.photostudio.utils

import android.content.IntentSender

fun interface IntentSenderCallback {
    fun onIntentSender(intentSender: IntentSender)
}
