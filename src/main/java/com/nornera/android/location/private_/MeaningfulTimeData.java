/*
 * An immutable pair of start and end ints, compared by value, so equal windows collapse into one
 * entry in a hash-based Set such as the monitor settings' meaningful times.
 */
package com.nornera.android.location.private_;

/**
 * A time window that matters to the place monitor: its start and end.
 */
public class MeaningfulTimeData
{
  private final int start;
  private final int end;

  public MeaningfulTimeData(int start, int end)
  {
    this.start = start;
    this.end = end;
  }

  public int getStart()
  {
    return start;
  }

  public int getEnd()
  {
    return end;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof MeaningfulTimeData)) return false;
    MeaningfulTimeData that = (MeaningfulTimeData) o;
    return start == that.start && end == that.end;
  }

  @Override
  public int hashCode()
  {
    // Example: (1, 2) hashes to 33.
    return 31 * start + end;
  }
}
