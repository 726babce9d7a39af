/*
 * Persists a set of Transition values in a named preference store as a string set, one JSON object
 * per transition, and rebuilds the set on load. Each Transition is converted through
 * ActivityTransitionInfo in both directions. If conversion fails during either save or load, the
 * stored key is removed, so the bad data is not read again.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.PreferencesManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTransitionsStore
{

  private final static String TAG = LogTag.of(ActivityTransitionsStore.class);

  private static final String ACTIVITY_TRANSITION_SET_KEY = "transitions_set";

  private Logger logger;

  public ActivityTransitionsStore(Context context)
  {
    AppContext.set(context);

    // The logger is fetched once here; getDatabase uses it to report a failure to open the store.
    logger = LocationComponentLocator.getLogger();
  }

  private PreferencesManager.Preferences getDatabase()
  {
    try
    {
      return PreferencesManager.getInstance(AppContext.get())
          .open("com.nornera.android.location.activityRecognition.ActivityTransitionsDb");
    }
    catch (IllegalArgumentException e)
    {
      logger.reportError(TAG, e, LocationModules.locationModule, false);
    }

    // Retries once after logging the failure
    return PreferencesManager.getInstance(AppContext.get())
        .open("com.nornera.android.location.activityRecognition.ActivityTransitionsDb");
  }

  public void saveTransitions(Set<Transition> transitions)
  {
    try
    {
      // Because this is a HashSet, transitions that produce identical JSON text are stored only
      // once.
      Set<String> jsonTransitions = new HashSet<>();

      ActivityTransitionInfo activityTransitionJson;
      for (Transition transition : transitions)
      {
        activityTransitionJson = new ActivityTransitionInfo(transition);
        jsonTransitions.add(activityTransitionJson.parseToJSON().toString());
      }

      getDatabase().putStringSet(ACTIVITY_TRANSITION_SET_KEY,
          jsonTransitions).commit();
    }
    catch (AdException e)
    {
      // After a conversion failure, the previously saved set is deleted rather than kept, so a
      // later load returns an empty set.
      getDatabase().remove(ACTIVITY_TRANSITION_SET_KEY).commit();
    }
  }

  public Set<Transition> loadTransitions()
  {
    Set<Transition> transitions = new HashSet<>();

    try
    {

      // A missing key yields an empty set, and the method then returns no transitions.
      Set<String> jsonTransitions = getDatabase().getStringSet(ACTIVITY_TRANSITION_SET_KEY,
          new HashSet<String>());

      ActivityTransitionInfo activityTransitionJson;
      for (String jsonTransition : jsonTransitions)
      {
        activityTransitionJson = new ActivityTransitionInfo();
        activityTransitionJson.parseFromJSON(new JSONObject(jsonTransition));
        transitions.add(activityTransitionJson.toActivityRecord());
      }
    }
    catch (AdException | JSONException e)
    {
      getDatabase().remove(ACTIVITY_TRANSITION_SET_KEY).commit();


      // One bad entry discards the whole stored set, including any entries already parsed in this
      // loop.
      return new HashSet<>();
    }

    return transitions;
  }

}
