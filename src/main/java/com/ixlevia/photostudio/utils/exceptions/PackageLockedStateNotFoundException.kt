/*
 * Exception type holding only a message, with no cause recorded.
 */
package com.ixlevia.photostudio.utils.exceptions

class PackageLockedStateNotFoundException(msg: String) : Exception(msg)
