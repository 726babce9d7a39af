/*
 * Turns the app's active and inactive changes from AppActionMonitor into user sessions and
 * per-screen sessions. It reports them to a LocationEventListener2 and saves them in
 * UserSessionDatabase, so a session cut short by process death is reported on the next start.
 * Monitor callbacks and timer ticks are all posted to one SafeHandlerThread, and that thread alone
 * reads and writes currentSession, screenSession, currentScreenName and timer. The start method
 * creates that thread before it attaches the monitor listener. A repeating Timer saves the user
 * session with a fresh end time, and endUserSession reports it and clears the saved copy.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.util.SafeHandlerThread;
import com.nornera.android.core.util.Validator;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class UserSessionManager implements SessionTracker
{
  //region Tag
  private static final String TAG = LogTag.of(UserSessionManager.class);
  //endregion

  //region Fields
  UserSession currentSession;
  UserSession screenSession;
  private UserSessionDatabase sessionDatabase;
  private String currentScreenName;
  private LocationEventListener2 eventManager;
  private Clock timeProvider;
  Timer timer;
  long timerPeriod;
  private AppActionMonitor monitor;
  private SafeHandlerThread actionThread;
  AppActionMonitor.Listener monitorListener;
  boolean sessionEnabled;
  //endregion

  //region Constructor
  private UserSessionManager(Builder builder)
  {
    sessionEnabled = builder.enabled;
    monitor = builder.monitor;
    eventManager = builder.eventManager;
    timeProvider = builder.timeProvider;
    sessionDatabase = builder.database;

    // These callbacks run on the monitor's thread and only post work to actionThread.
    monitorListener = new AppActionMonitor.Listener() {
      @Override
      public void onActive()
      {
        actionThread.post(new Runnable() {
          @Override
          public void run()
          {
            // The first activation ever triggers onResume once, and the stored flag keeps it from
            // repeating on later launches.
            if (!sessionDatabase.isFirstOpeningRegistered())
            {
              eventManager.onResume();
              sessionDatabase.setFirstOpeningRegistered(true);
            }
            // If a session timer is already running, this does nothing.
            startSession();
          }
        });
      }

      @Override
      public void onInactive()
      {
        actionThread.post(new Runnable() {
          @Override
          public void run()
          {
            endUserSession();
          }
        });
      }

      @Override
      public void onPause()
      {
        actionThread.post(new Runnable() {
          @Override
          public void run()
          {
            endScreenSession();
          }
        });
      }

      @Override
      public void onScreenChanged(final String name)
      {
        actionThread.post(new Runnable() {
          @Override
          public void run()
          {
            // User activity is reported on every screen change, even when session tracking is
            // disabled.
            LocationComponentLocator.getLocationApi().notifyUserActivity();
            UserSessionManager.this.onScreenChanged(name);
          }
        });
      }
    };

    // The same period serves as both the first delay and the repeat interval of the checkpoint
    // timer.
    timerPeriod = builder.configHandler.getUserSessionUpdatePeriod();
  }
  //endregion

  //region Session Lifecycle Management

  private void endUserSession()
  {
    // The timer is cancelled first, so no checkpoint is saved after the session ends.
    cancelTimer();
    if(currentSession != null)
    {
      long endTime = timeProvider.currentTimeMillis();
      currentSession.setEndTime(endTime);

      // The screen session is closed with the same end time as the user session, but only when
      // sessions are enabled.
      if(sessionEnabled && screenSession != null)
      {
        screenSession.setEndTime(endTime);
        eventManager.onGeoRangeUpdate(screenSession, currentSession);
        sessionDatabase.clearLastScreenSession();
      }

      // The user session is reported whether or not screen sessions are enabled.
      eventManager.onGeoUpdate(currentSession);
    }

    // The saved copy is cleared even with no current session, and resetting the screen name makes
    // the next screen change start a session.
    sessionDatabase.clearLastUserSession();
    currentScreenName = null;
  }

  private void endScreenSession()
  {
    // The pause time is saved but not reported, so start can report it if the process dies before
    // the next screen change.
    long endTime = timeProvider.currentTimeMillis();
    if(sessionEnabled && screenSession != null)
    {
      screenSession.setEndTime(endTime);
      sessionDatabase.saveLastScreenSession(screenSession);
    }
  }

  private void cancelTimer()
  {
    if (timer != null)
    {
      timer.purge();
      timer.cancel();
    }

    // A null timer is what allows startSession to create a new session later.
    timer = null;
  }

  private void updateScreenSession()
  {
    long currentTime = timeProvider.currentTimeMillis();
    if(currentSession != null)
    {
      // The user session is saved with its end time moved to now. Example: a session starting at
      // 1000 with a 60000 ms period is saved with end time 61000 after the first tick.
      currentSession.setEndTime(currentTime);
      sessionDatabase.saveLastUserSession(currentSession);
    }
  }
  //endregion

  //region SessionTracker methods
  @Override
  public void start(Thread.UncaughtExceptionHandler previousHandler)
  {
    monitor.setExceptionHandler(previousHandler);
    actionThread = new SafeHandlerThread("User Session Manager", previousHandler);
    actionThread.startThread();

    actionThread.post(new Runnable() {
      @Override
      public void run()
      {
        // Anything stored here is left over from a run that never reached endUserSession, because
        // that method clears both entries.
        UserSession lastSession = sessionDatabase.getLastUserSession();
        UserSession lastScreenSession = sessionDatabase.getLastScreenSession();

        if(lastSession != null)
        {
          eventManager.onGeoUpdate(lastSession);
          sessionDatabase.clearLastUserSession();

          // A leftover screen session is reported only together with a leftover user session and
          // only when sessions are enabled.
          if(sessionEnabled && lastScreenSession != null)
          {
            eventManager.onGeoRangeUpdate(lastScreenSession, lastSession);
            sessionDatabase.clearLastScreenSession();
          }
        }
      }
    });

    // setListener calls the listener at once, and the onActive or onInactive work it posts is
    // queued behind the recovery task above.
    monitor.setListener(monitorListener);
  }
  //endregion

  private void startSession()
  {
    if (timer != null) { return; }

    timer = new Timer();
    long currentTime = timeProvider.currentTimeMillis();
    // Each session gets a random id, with start and end both set to now.
    currentSession = new UserSession(UUID.randomUUID().toString(),currentTime, currentTime);

    timer.schedule(new TimerTask() {
      @Override
      public void run()
      {
        // Timer ticks run on the timer's own thread, so the checkpoint is posted to actionThread.
        actionThread.post(new Runnable() {
          @Override
          public void run()
          {
            updateScreenSession();
          }
        });
      }
    }, timerPeriod, timerPeriod);
  }

  private void onScreenChanged(String screenName)
  {
    if(!sessionEnabled) return;

    // Repeating the current screen posts nothing and only keeps the stored name.
    if(!screenName.equals(currentScreenName))
    {
      long currentTime;
      // On the first screen of a session, the screen session starts at the user session's start
      // time. Example: onActive starts a session at 1000 and the first screen arrives at 1200;
      // startSession does nothing, so the screen session starts at 1000.
      if(currentScreenName == null)
      {
        startSession();
        currentTime = currentSession.getStartTime();
      }
      else
      {
        // The previous screen session is reported with the end time stamped at the last pause.
        eventManager.onGeoRangeUpdate(screenSession, currentSession);
        sessionDatabase.clearLastScreenSession();
        currentTime = timeProvider.currentTimeMillis();
      }
      // The screen name serves as the screen session's id.
      screenSession = new UserSession(screenName, currentTime, currentTime);
    }
    currentScreenName = screenName;
  }

  //region Builder
  public static class Builder
  {
    private Context context;
    private AppActionMonitor monitor;
    private LocationEventListener2 eventManager;
    private Clock timeProvider;
    private ConfigHandler configHandler;
    private UserSessionDatabase database;
    private boolean enabled;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setMonitor(AppActionMonitor monitor)
    {
      this.monitor = monitor;
      return this;
    }

    public Builder setEventManager(LocationEventListener2 eventManager)
    {
      this.eventManager = eventManager;
      return this;
    }

    public Builder setTimeProvider(Clock timeProvider)
    {
      this.timeProvider = timeProvider;
      return this;
    }

    public Builder setConfigHandler(ConfigHandler configHandler)
    {
      this.configHandler = configHandler;
      return this;
    }

    public Builder setDatabase(UserSessionDatabase database)
    {
      this.database = database;
      return this;
    }

    public Builder setEnabled(boolean enabled)
    {
      this.enabled = enabled;
      return this;
    }

    public UserSessionManager build()
    {
      validate();
      return new UserSessionManager(this);
    }

    /**
     * The enabled flag is not checked and defaults to false, so sessions stay disabled unless
     * setEnabled(true) is called.
     */
    private void validate()
    {
      Validator.notNull(context, "Context");
      Validator.notNull(monitor, "App Action Monitor");
      Validator.notNull(eventManager, "Event Manager");
      Validator.notNull(timeProvider, "Time Provider");
      Validator.notNull(configHandler, "Config Handler");
      Validator.notNull(database, "User Session Database");
    }
  }
  //endregion
}
