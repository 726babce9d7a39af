/*
 * Maps three plurals resource names to the consecutive int IDs 2131755008 through 2131755010, held
 * as constants in a class that cannot be instantiated.
 */
package com.ixlevia.lib;

public final class R$plurals {
  public static final int exo_controls_fastforward_by_amount_description = 2131755008;

  public static final int exo_controls_rewind_by_amount_description = 2131755009;

  public static final int mtrl_badge_content_description = 2131755010;

  private R$plurals() {
  }
}
