/*
 * Exception type built from a message alone, with no cause attached.
 */
package com.ixlevia.photostudio.utils.exceptions

class PackageLockedStateInvalidException(msg: String) : Exception(msg)
