/*
 * Plain mutable bean holding the components of a postal address plus its Locale, made Serializable
 * so a whole address can be stored or passed as one serialized object.
 */
package com.nornera.android.location.models;

import java.io.Serializable;
import java.util.Locale;

/**
 * The parts of a postal address, with the locale they are written in.
 */
public class SerializableAddress implements Serializable
{
  /**
   * Every field starts null through the implicit no-argument constructor and then holds whatever
   * the setters were given, with no checks.
   */
  private String countryCode;
  private String countryName;
  private String adminArea;
  private String subAdminArea;
  private String locality;
  private String subLocality;
  private String thoroughfare;
  private String subThoroughfare;
  private String postalCode;
  /**
   * Locale is Serializable, so every field here takes part in serialization. No serialVersionUID
   * is declared, so the runtime derives one from the class shape, and renaming, adding or removing
   * a field makes earlier serialized addresses unreadable.
   */
  private Locale locale;

  public String getCountryCode()
  {
    return countryCode;
  }

  public void setCountryCode(String countryCode)
  {
    this.countryCode = countryCode;
  }

  public String getCountryName()
  {
    return countryName;
  }

  public void setCountryName(String countryName)
  {
    this.countryName = countryName;
  }

  public String getAdminArea()
  {
    return adminArea;
  }

  public void setAdminArea(String adminArea)
  {
    this.adminArea = adminArea;
  }

  public String getSubAdminArea()
  {
    return subAdminArea;
  }

  public void setSubAdminArea(String subAdminArea)
  {
    this.subAdminArea = subAdminArea;
  }

  public String getLocality()
  {
    return locality;
  }

  public void setLocality(String locality)
  {
    this.locality = locality;
  }

  public String getSubLocality()
  {
    return subLocality;
  }

  public void setSubLocality(String subLocality)
  {
    this.subLocality = subLocality;
  }

  public String getThoroughfare()
  {
    return thoroughfare;
  }

  public void setThoroughfare(String thoroughfare)
  {
    this.thoroughfare = thoroughfare;
  }

  public String getSubThoroughfare()
  {
    return subThoroughfare;
  }

  public void setSubThoroughfare(String subThoroughfare)
  {
    this.subThoroughfare = subThoroughfare;
  }

  public String getPostalCode()
  {
    return postalCode;
  }

  public void setPostalCode(String postalCode)
  {
    this.postalCode = postalCode;
  }

  public Locale getLocale()
  {
    return locale;
  }

  /**
   * The locale is set apart from the address parts, and nothing ties it to countryCode, so the two
   * can disagree.
   */
  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }
}
