/*
 * Static searches over collections that return the first match in iteration order and stop there,
 * giving null or false when nothing matches or the collection is empty.
 */
package com.nornera.android.location.private_;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class CollectionUtils
{

  public static WifiData findDefaultItem(Collection<WifiData> items)
  {
    WifiData defaultItem = null;
    for (WifiData item : items)
    {
      if (item.isDefault())
      {
        defaultItem = item;
        break;
      }
    }

    return defaultItem;
  }

  public static ItemInfo findFirstAvailable(Collection<NamedItem> items)
  {
    ItemInfo availableItem = null;
    for (NamedItem item : items)
    {
      if (item.isAvailable())
      {
        // The match's value and name are copied into a new ItemInfo rather than returning the item
        // itself.
        availableItem = new ItemInfo(item.getValue(), item.getName());
        break;
      }
    }
    return availableItem;
  }

  public static boolean containsAnyKeyword(Collection<NamedItem> names, List<String> keywords)
  {
    for (NamedItem name : names)
    {
      String content = name.getName();
      // Items with a null name are skipped instead of being matched.
      if (content != null && containsIgnoreCase(content, keywords))
      {
        return true;
      }
    }

    return false;
  }

  private static boolean containsIgnoreCase(String target, List<String> keywords)
  {
    for (String keyword : keywords)
    {
      // Both strings are lowercased with the default locale, so the substring test ignores case.
      if ((target.toLowerCase(Locale.getDefault())
          .contains(keyword.toLowerCase(Locale.getDefault()))))
      {
        return true;
      }
    }

    return false;
  }
}
