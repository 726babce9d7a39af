/*
 * Returns true as soon as any non-null point of interest in the set carries one of the given tags.
 * Null entries and points whose tag set is null count as no match.
 */
package com.nornera.android.location.private_;

import java.util.List;
import java.util.Set;

public class TagMatcher
{

  public static boolean containsAnyTag(Set<PointOfInterest> pois, List<String> tags)
  {
    for (PointOfInterest poi : pois)
    {
      if (poi != null && hasMatchingTag(poi, tags))
      {
        return true;
      }
    }
    return false;
  }

  private static boolean hasMatchingTag(PointOfInterest poi, List<String> tags)
  {
    Set<String> poiTags = poi.getTags();
    if (poiTags != null)
    {
      for (String tag : tags)
      {
        // Matching uses the tag set's own contains, so a tag must equal a stored tag exactly.
        if (poiTags.contains(tag))
        {
          return true;
        }
      }
    }

    return false;
  }
}
