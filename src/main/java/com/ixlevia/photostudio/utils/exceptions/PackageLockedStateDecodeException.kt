/*
 * Exception type that carries a message together with its causing exception.
 */
package com.ixlevia.photostudio.utils.exceptions

class PackageLockedStateDecodeException(msg: String, e: Exception) : Exception(msg, e)
