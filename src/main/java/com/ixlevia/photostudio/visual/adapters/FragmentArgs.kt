/*
 * Describes one pager tab: its stable id, its label text and the arguments for its fragment.
 */
package com.ixlevia.photostudio.visual.adapters

import android.os.Bundle

class FragmentArgs(
    val tabId: Int,
    val tabText: String,
    val bundle: Bundle
)
