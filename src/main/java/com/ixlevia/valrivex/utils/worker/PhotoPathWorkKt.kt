/*
 * Stores a saved PhotoPath's path and uri in WorkManager Data under fixed keys, and rebuilds a
 * PhotoPath from such Data.
 */
package com.ixlevia.valrivex.utils.worker

import androidx.work.Data
import com.ixlevia.photostudio.data.PhotoPath

private const val RESULT_PATH = "RESULT_PATH"
private const val RESULT_URI = "RESULT_URI"

fun PhotoPath.toWorkData(): Data = Data.Builder()
    .putString(RESULT_PATH, path)
    .putString(RESULT_URI, uri)
    .build()

fun Data.fromWorkData(): PhotoPath = PhotoPath.create(getString(RESULT_PATH), getString(RESULT_URI))
