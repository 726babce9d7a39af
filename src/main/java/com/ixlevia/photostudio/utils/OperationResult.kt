/*
 * Two result states: the Idle singleton, or Failure built from a Throwable.
 */
package com.ixlevia.photostudio.utils

sealed class OperationResult {
    object Idle : OperationResult()
    class Failure(e: Throwable) : OperationResult()
}
