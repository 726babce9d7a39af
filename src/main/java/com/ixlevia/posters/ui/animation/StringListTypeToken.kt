/*
 * Captures MutableList<String> as a generic Type for Gson deserialization.
 */
package com.ixlevia.posters.ui.animation

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<MutableList<String>?>()
