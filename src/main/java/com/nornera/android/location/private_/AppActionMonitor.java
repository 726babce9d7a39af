/*
 * Tracks whether the app has a resumed activity and reports changes in that state to one listener.
 * Lifecycle callbacks are re-posted to a dedicated SafeHandlerThread, which keeps a weak reference
 * to the latest resumed activity and recomputes ACTIVE or INACTIVE. A change schedules a
 * CHANGED_WHAT message on a handler bound to that thread's looper. Going active is delivered at
 * once, going inactive only after DELAY_MS (2 s), and a change that arrives while a message is
 * still pending cancels that message. Lifecycle callbacks only begin once setExceptionHandler has
 * registered this object.
 */
package com.nornera.android.location.private_;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.ActivityLifecycleManager;
import com.nornera.android.core.util.SafeHandlerThread;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class AppActionMonitor implements ActivityLifecycleManager.Callbacks, Thread.UncaughtExceptionHandler
{
  //region Tag
  private static final String TAG = LogTag.of(AppActionMonitor.class);
  //endregion

  //region Fields
  private static final long DELAY_MS = TimeUnit.SECONDS.toMillis(2);

  Listener listener;
  Reference<Activity> activityRef;
  private Thread.UncaughtExceptionHandler previousHandler;
  int activeState = INACTIVE;
  /**
   * The monitor passes itself as the thread's exception handler, so failures on this thread reach
   * uncaughtException below.
   */
  private SafeHandlerThread actionThread = new SafeHandlerThread("App Action Monitor", this);
  private MonitorHandler handler;
  private ActivityLifecycleManager lifecycle;
  //endregion

  //region Constructor

  public AppActionMonitor()
  {
    // The thread must be started before its looper is read, or the handler would have no looper to
    // bind to.
    actionThread.startThread();
    this.handler = new MonitorHandler(actionThread.getThreadLooper());
    lifecycle = ActivityLifecycleManager.getInstance();
  }
  //endregion

  //region Activity Lifecycle
  @Override
  public void onActivityResumed(final Activity activity)
  {
    actionThread.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (listener != null)
        {
          // The listener hears the screen name, which is the activity's simple class name, before
          // the active state is recomputed.
          listener.onScreenChanged(activity.getClass().getSimpleName());
        }

        // Clearing the old reference before replacing it means only the newest resumed activity is
        // tracked.
        if (activityRef != null)
        {
          activityRef.clear();
        }

        activityRef = new WeakReference<>(activity);

        updateActiveState();
      }
    });
  }

  @Override
  public void onActivityPaused(final Activity activity)
  {
    actionThread.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (listener != null)
        {
          listener.onPause();
        }

        if (activityRef != null)
        {
          Activity currentActivity = activityRef.get();

          // A pause for an activity other than the tracked one is ignored, so the tracked one
          // keeps the app active.
          if (activity == currentActivity)
          {
            activityRef.clear();
            activityRef = null;
          }
        }

        updateActiveState();
      }
    });
  }

  @Override
  public void onActivityStarted(Activity activity)
  {

  }

  @Override
  public void onActivityStopped(Activity activity)
  {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState)
  {

  }

  @Override
  public void onActivityDestroyed(Activity activity)
  {

  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState)
  {

  }
  //endregion

  //region Session Exception Interface

  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    // The exception is forwarded only when a previous handler was supplied; otherwise nothing
    // further happens here.
    if (previousHandler != null)
    {
      previousHandler.uncaughtException(thread, ex);
    }
  }

  //endregion

  //region Methods
  //region Private Methods
  private void scheduleStateUpdate()
  {
    // A pending message means the state flipped back before delivery, so it is removed and the
    // listener hears nothing. Example: a pause schedules an inactive notice 2000 ms ahead, a
    // resume 500 ms later finds it pending and removes it. With no pending message, active is sent
    // now and inactive is sent after DELAY_MS.
    if (handler.hasMessages(CHANGED_WHAT))
    {
      handler.removeMessages(CHANGED_WHAT);
    }
    else if (activeState == ACTIVE)
    {
      handler.sendEmptyMessage(CHANGED_WHAT);
    }
    else
    {
      handler.sendEmptyMessageDelayed(CHANGED_WHAT, DELAY_MS);
    }
  }
  //endregion

  //region Public Methods
  public void setExceptionHandler(Thread.UncaughtExceptionHandler previousHandler)
  {
    this.previousHandler = previousHandler;
    // Registering here means no lifecycle events are seen until this is called.
    lifecycle.registerCallbacks(this);
  }

  public void setListener(Listener listener)
  {
    this.listener = listener;

    // The new listener is called at once, on the caller's thread, with the current state.
    if (activeState == ACTIVE)
    {
      listener.onActive();
    }
    else
    {
      listener.onInactive();
    }
  }
  //endregion
  //endregion

  //region Helper Methods
  private void updateActiveState()
  {
    int previousState = activeState;
    // An activity counts as present only while its weak reference still resolves.
    activeState = (activityRef != null && activityRef.get() != null)
        ? ACTIVE
        : INACTIVE;

    // Only a real change schedules a notice, so repeated resumes while active send nothing.
    if (activeState != previousState)
    {
      scheduleStateUpdate();
    }
  }
  //endregion

  //region Classes
  private class MonitorHandler extends Handler
  {
    //region Constructor
    private MonitorHandler(Looper looper)
    {
      super(looper);
    }
    //endregion

    //region Handler
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case CHANGED_WHAT:
          if (listener != null)
          {
            // The state is read when the message is handled, not when it was scheduled.
            if (activeState == ACTIVE)
            {
              listener.onActive();
            }
            else
            {
              listener.onInactive();
            }
          }
          break;

        default:
          super.handleMessage(msg);
          break;
      }
    }
    //endregion
  }
  //endregion

  //region Contants
  private static final int CHANGED_WHAT = 1;
  private static final int INACTIVE = 0;
  private static final int ACTIVE = 1;
  //endregion

  //region Listeners
  public interface Listener
  {
    /**
     * Called when the application goes back to active or remains active.
     */
    void onActive();

    /**
     * Called when the application passes to an inactive state.
     */
    void onInactive();

    /**
     * Called when an activity is paused.
     */
    void onPause();

    /**
     * Called when an activity is resumed.
     */
    void onScreenChanged(String name);
  }
  //endregion
}
