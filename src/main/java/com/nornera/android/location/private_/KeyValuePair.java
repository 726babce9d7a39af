/*
 * An immutable string pair with value equality, so it can act as a set element, as in
 * LocationRequest's key-value set.
 */
package com.nornera.android.location.private_;

/**
 * A key and its value.
 */
public class KeyValuePair
{
  private String key;
  private String value;

  public KeyValuePair(String key, String value)
  {
    this.key = key;
    this.value = value;
  }

  public String getKey()
  {
    return key;
  }

  public String getValue()
  {
    return value;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof KeyValuePair)) return false;
    KeyValuePair other = (KeyValuePair) o;
    // Null-tolerant: two pairs with null keys and equal values compare equal.
    return (key == null ? other.key == null : key.equals(other.key))
        && (value == null ? other.value == null : value.equals(other.value));
  }

  @Override
  public int hashCode()
  {
    // Combines as 31 × key hash + value hash, with null counting as 0. Pairs that are equal under
    // equals therefore always share a hash.
    int result = key == null ? 0 : key.hashCode();
    return 31 * result + (value == null ? 0 : value.hashCode());
  }
}
