/*
 * An immutable pair of activity and transition codes, compared by value, so hash-based sets of
 * transitions in the monitor settings keep each pair once.
 */
package com.nornera.android.location.private_;

/**
 * An activity transition: the activity code and whether it is entered (0) or left (1).
 */
public class Transition
{
  private final int activityType;
  private final int transitionType;

  public Transition(int activityType, int transitionType)
  {
    this.activityType = activityType;
    this.transitionType = transitionType;
  }

  public int getActivityType()
  {
    return activityType;
  }

  public int getTransitionType()
  {
    return transitionType;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof Transition)) return false;
    Transition that = (Transition) o;
    return activityType == that.activityType && transitionType == that.transitionType;
  }

  @Override
  public int hashCode()
  {
    // Example: (7, 0) hashes to 217 and (7, 1) to 218. (0, 217) also gives 217, and equals then
    // tells it apart from (7, 0).
    return 31 * activityType + transitionType;
  }
}
