/*
 * A function object taking a Bundle whose invoke does nothing.
 */
package com.ixlevia.photostudio

import android.os.Bundle

class WithArgsLambda : (Bundle) -> Unit {
  override fun invoke(p1: Bundle) {
    
  }
}
