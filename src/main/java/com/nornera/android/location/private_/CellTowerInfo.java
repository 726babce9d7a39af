/*
 * A mutable holder for one cell tower's identity and signal reading, filled through setters and
 * read back through getters. A new instance starts with every field at zero, so an unset radio
 * type reads as unknown.
 */
package com.nornera.android.location.private_;

/**
 * A cell tower seen by the device. Radio type: 1 gsm, 2 lte, 3 wcdma, 0 unknown.
 */
public class CellTowerInfo
{
  /**
   * Stores whatever code the caller passes; nothing here checks that it is one of the codes listed
   * above.
   */
  private int radioType;
  private int mcc;
  private int mnc;
  private int lac;
  private int cid;
  private int signalStrength;

  public CellTowerInfo()
  {
  }

  public int getRadioType()
  {
    return radioType;
  }

  public void setRadioType(int radioType)
  {
    this.radioType = radioType;
  }

  public int getMcc()
  {
    return mcc;
  }

  public void setMcc(int mcc)
  {
    this.mcc = mcc;
  }

  public int getMnc()
  {
    return mnc;
  }

  public void setMnc(int mnc)
  {
    this.mnc = mnc;
  }

  public int getLac()
  {
    return lac;
  }

  public void setLac(int lac)
  {
    this.lac = lac;
  }

  public int getCid()
  {
    return cid;
  }

  public void setCid(int cid)
  {
    this.cid = cid;
  }

  public int getSignalStrength()
  {
    return signalStrength;
  }

  public void setSignalStrength(int signalStrength)
  {
    this.signalStrength = signalStrength;
  }
}
