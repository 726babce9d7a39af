/*
 * Wraps the Play Services activity recognition client so callers can request and cancel periodic
 * activity updates and activity transition updates, each delivered to its own pending intent.
 * initialize must run first: it checks that Play Services is available and the recognition
 * permission is granted, and only then creates the two intents and the client. Until that has
 * happened, every start call reports failure and every stop call does nothing. The outcome of a
 * start request goes to the optional listener, through the executor when one was given and
 * otherwise directly from the task callback.
 */
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.util.PlayServicesUtils;
import com.nornera.android.core.util.TaskExecutor;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationPendingIntents;

import java.util.List;
import java.util.Set;

public class ActivityRecognitionManager
{

  private final static String TAG = LogTag.of(ActivityRecognitionManager.class);

  /**
   * Set only by initialize and false until then; start and stop calls check it together with a
   * non-null client.
   */
  private boolean enabled;

  private PendingIntent updatesPendingIntent;

  private PendingIntent transitionsPendingIntent;

  private ActivityRecognitionClient client;

  private ActivityRecognitionListener listener;

  /**
   * Optional; when it is null, listener notifications run directly inside the Play Services task
   * callbacks.
   */
  TaskExecutor executor;

  /**
   * Stores the context in the shared AppContext, which every later call reads; nothing else is set
   * up until initialize runs.
   */
  public ActivityRecognitionManager(Context context)
  {
    AppContext.set(context);
  }

  /**
   * Both Play Services availability and the granted permission are required; if either check
   * fails, the manager stays disabled.
   */
  private boolean hasActivityRecognitionPermission()
  {
    return PlayServicesUtils.isAvailable(AppContext.get()) && Validator
        .isPermissionEnabled(AppContext.get(), "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
  }

  private void notifyUpdatesStarted()
  {
    if (listener != null)
    {
      listener.onUpdatesStarted();
    }
  }

  private void notifyTransitionsStarted(Set<Transition> transitions)
  {
    if (listener != null)
    {
      listener.onTransitionsStarted(transitions);
    }
  }

  /**
   * Cancels periodic updates using the same pending intent they were requested with; the result is
   * not passed on to the listener.
   */
  @SuppressLint("MissingPermission")
  public void stopActivityUpdates()
  {
    if (enabled && client != null)
    {
      client.removeActivityUpdates(updatesPendingIntent)
          .addOnSuccessListener(new OnSuccessListener<Void>()
          {
            @Override
            public void onSuccess(Void aVoid)
            {
            }
          }).addOnFailureListener(new OnFailureListener()
      {
        @Override
        public void onFailure(Exception e)
        {
        }
      });
    }
  }

  @SuppressLint("MissingPermission")
  public void stopTransitionUpdates()
  {
    if (enabled && client != null)
    {
      client.removeActivityTransitionUpdates(transitionsPendingIntent)
          .addOnSuccessListener(new OnSuccessListener<Void>()
          {
            @Override
            public void onSuccess(Void aVoid)
            {
            }
          }).addOnFailureListener(new OnFailureListener()
      {
        @Override
        public void onFailure(Exception e)
        {
        }
      });
    }
  }

  public void initialize(
      TaskExecutor executor)
  {
    this.executor = executor;

    // Recomputed on every call, so calling initialize again after the permission has been granted
    // enables the manager and creates the intents and client.
    enabled = hasActivityRecognitionPermission();

    if (enabled)
    {
      updatesPendingIntent = LocationPendingIntents.createActivityUpdatesIntent(AppContext.get());
      transitionsPendingIntent = LocationPendingIntents.createActivityTransitionsIntent(AppContext.get());
      client = ActivityRecognition.getClient(AppContext.get());
    }
  }

  /**
   * Cancels both kinds of updates; each one is skipped silently when the manager is disabled.
   */
  public void stop()
  {
    stopActivityUpdates();
    stopTransitionUpdates();
  }

  /**
   * period is passed straight to Play Services as the detection interval in milliseconds.
   */
  @SuppressLint("MissingPermission")
  public void startActivityUpdates(
      long period)
  {
    if (enabled && client != null)
    {
      client.requestActivityUpdates(period, updatesPendingIntent)
          .addOnSuccessListener(new OnSuccessListener<Void>()
          {
            @Override
            public void onSuccess(Void aVoid)
            {
              if (executor != null)
              {
                executor.execute(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    notifyUpdatesStarted();
                  }
                });
              }
              else
              {
                notifyUpdatesStarted();
              }
            }
          }).addOnFailureListener(new OnFailureListener()
      {
        @Override
        public void onFailure(final Exception exception)
        {
          if (executor != null)
          {
            executor.execute(new Runnable()
            {
              @Override
              public void run()
              {
                notifyError(exception.getMessage());
              }
            });
          }
          else
          {
            notifyError(exception.getMessage());
          }
        }
      });
    }
    else
    {
      // A disabled manager reports the failure at once, on the caller's thread, as
      // onUpdatesStopped.
      notifyError("not enabled");
    }
  }

  @SuppressLint("MissingPermission")
  public void startTransitionUpdates(
      final Set<Transition> transitions,
      CrashReporter converter)
  {
    if (enabled && client != null)
    {
      // The supplied converter turns the caller's transition set into the ActivityTransition list
      // the request is built from.
      List<ActivityTransition> transitionList = converter.toActivityTransitions(transitions);

      ActivityTransitionRequest request = new ActivityTransitionRequest(transitionList);

      client.requestActivityTransitionUpdates(request, transitionsPendingIntent)
          .addOnSuccessListener(new OnSuccessListener<Void>()
          {
            @Override
            public void onSuccess(Void aVoid)
            {
              if (executor != null)
              {
                executor.execute(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    // The caller's own set object is handed back to the listener.
                    notifyTransitionsStarted(transitions);
                  }
                });
              }
              else
              {
                notifyTransitionsStarted(transitions);
              }
            }
          }).addOnFailureListener(new OnFailureListener()
      {
        @Override
        public void onFailure(final Exception exception)
        {
          if (executor != null)
          {
            executor.execute(new Runnable()
            {
              @Override
              public void run()
              {
                notifyTransitionError(transitions, exception.getMessage());
              }
            });
          }
          else
          {
            notifyTransitionError(transitions, exception.getMessage());
          }
        }
      });
    }
    else
    {
      notifyTransitionError(transitions, "not enabled");
    }
  }

  public void setListener(
      ActivityRecognitionListener listener)
  {
    this.listener = listener;
  }

  /**
   * Every failure reaches the listener only as onUpdatesStopped; the message text is not passed
   * on.
   */
  private void notifyError(String message)
  {
    if (listener != null)
    {
      listener.onUpdatesStopped();
    }
  }

  private void notifyTransitionError(
      Set<Transition> transitions,
      String message)
  {
    if (listener != null)
    {
      listener.onTransitionsStopped();
    }
  }

  /**
   * Callbacks for start success and start failure; the stop methods never invoke them.
   */
  public interface ActivityRecognitionListener
  {

    void onUpdatesStarted();

    void onTransitionsStarted(Set<Transition> transitions);

    void onUpdatesStopped();

    void onTransitionsStopped();

  }

}
