package com.nornera.android.location.private_;

import java.util.Comparator;

/**
 * Comparator that orders {@link TimedEvent}s by time, oldest first.
 */
public class EventTimeComparator implements Comparator<TimedEvent>
{
  //region Comparator
  public int compareByTime(TimedEvent event1, TimedEvent event2)
  {
    // Only the sign of the difference is kept, so older events sort first. Example: times 1000 and
    // 2500 give -1500, returned as -1.
    long timeDifference = event1.getTime() - event2.getTime();
    return (timeDifference < 0 ? -1 : (timeDifference > 0 ? 1 : 0));
  }
  //endregion

  //region Comparator<TimedEvent>
  @Override
  public int compare(TimedEvent event1, TimedEvent event2)
  {
    return compareByTime(event1, event2);
  }
  //endregion
}
