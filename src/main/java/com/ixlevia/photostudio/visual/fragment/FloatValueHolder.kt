package com.ixlevia.photostudio.visual.fragment

/**
 * A simple interface to hold and update a float value.
 */
interface FloatValueHolder {
  /**
   * Current value
   */
  var value: Float
}
