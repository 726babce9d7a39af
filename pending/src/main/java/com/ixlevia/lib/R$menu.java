/*
 * Maps menu names to int resource IDs that rise with the names but skip numbers, for example
 * 2131623938, then 2131623942.
 */
package com.ixlevia.lib;

public final class R$menu {
  public static final int add_on = 2131623936;

  public static final int add_ons = 2131623937;

  public static final int all_tags_activity = 2131623938;

  public static final int menu_next = 2131623942;

  public static final int stickers_fragment = 2131623944;

  public static final int tag_packages = 2131623945;

  public static final int textures = 2131623946;

  private R$menu() {
  }
}
