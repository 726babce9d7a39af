package com.nornera.android.location.private_;

import java.util.Collection;

/**
 * The cells seen in one scan and the time of the scan.
 */
public class CellData2
{
  private final Collection<CellTowerInfo> cells;
  private final long timestamp;

  public CellData2(Collection<CellTowerInfo> cells, long timestamp)
  {
    this.cells = cells;
    this.timestamp = timestamp;
  }

  public Collection<CellTowerInfo> getCells()
  {
    return cells;
  }

  public long getTimestamp()
  {
    return timestamp;
  }
}
