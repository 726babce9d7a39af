package com.nornera.android.location.private_;

import com.google.android.gms.location.ActivityTransition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Turns the SDK's transitions into the Play services ActivityTransition list a transition request takes.
 */
public class CrashReporter
{
  public List<ActivityTransition> toActivityTransitions(Set<Transition> transitions)
  {
    List<ActivityTransition> list = new ArrayList<>();
    for (Transition transition : transitions)
    {
      list.add(new ActivityTransition.Builder()
          .setActivityType(transition.getActivityType())
          .setActivityTransition(transition.getTransitionType())
          .build());
    }
    return list;
  }
}
