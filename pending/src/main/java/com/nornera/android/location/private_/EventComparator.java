package com.nornera.android.location.private_;

import com.nornera.android.core.util.Comparisons;

import java.util.Comparator;

/**
 * Comparator that orders {@link LocationRequest} events by type (other types, then exit, then visit)
 * and by distance if the event type is the same.
 */
public class EventComparator implements Comparator<LocationRequest>
{
  //region Comparator
  public int compareEvents(LocationRequest event1, LocationRequest event2)
  {
    // Rank: visit 2, exit 1, any other type 0, so an ascending sort gives other types, then exit,
    // then visit. Equal ranks fall back to comparing distances.
    int event1Order = getEventOrder(event1);
    int event2Order = getEventOrder(event2);

    if(event1Order == event2Order)
    {
      return Comparisons.compare(event1.getDistance(), event2.getDistance());
    }

    return Comparisons.compare(event1Order, event2Order);
  }
  //endregion

  //region Comparator<LocationRequest>
  @Override
  public int compare(LocationRequest event1, LocationRequest event2)
  {
    return compareEvents(event1, event2);
  }
  //endregion

  //region Helper Methods
  private int getEventOrder(LocationRequest event)
  {
    int order = 0;
    // Matching is exact and case-sensitive: "Visit" ranks as an other type (0).
    switch(event.getType())
    {
      case "visit":
        order = 2;
        break;
      case "exit":
        order = 1;
        break;
    }
    return order;
  }
  //endregion
}
