package com.nornera.android.location.private_;

import java.util.Set;

/**
 * A place of interest, labelled with tags.
 */
public interface PointOfInterest
{
  Set<String> getTags();
}
