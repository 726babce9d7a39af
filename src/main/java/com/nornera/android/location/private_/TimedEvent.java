package com.nornera.android.location.private_;

/**
 * An event with the time it happened, in milliseconds.
 */
public interface TimedEvent
{
  long getTime();
}
