/*
 * Gives static access to the ads and core services registered at startup. register stores the
 * container in ServiceRegistry under a fixed key; each getter looks it up, casts it to
 * AdsComponents and reads one service from it. When that chain throws a NullPointerException, as
 * it does when a step yields null, the exception is caught and a FallbackFactory object is
 * returned, built with a message saying the SDK must be initiated first. Callers thus get the
 * fallback instead of an exception before startup has run.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsCoreComponent;
import com.nornera.android.ads.core.RequestHandler;
import com.nornera.android.ads.notification.NotificationComponent;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.private_.CoreComponents;
import com.nornera.android.core.private_.ServiceRegistry;
import com.nornera.android.core.private_.SessionTracker;
import com.nornera.android.core.util.DimensionTransformer;
import com.nornera.android.core.util.FallbackFactory;
import com.nornera.android.core.util.Utilities;

public class AdsServiceLocator
{
	private static final String logTag = LogTag.of(AdsServiceLocator.class);

	/* Key used for locating service */
	private static final String KEY = "K6H24J55:009DNSGAS";

	/**
	 * The locator keeps no state of its own; the container lives in ServiceRegistry under KEY.
	 */
	public static void register(AdsComponents components)
	{
		ServiceRegistry.register(KEY, components);
	}

	public static PermissionsManager getPermissionsManager()
	{
		try
		{
			// Core services are reached through the ads container, so they also fall back when no
			// ads container is registered.
			return getCoreComponents().getPermissionsManager();
		}
		catch (NullPointerException e)
		{
			return getFallback(PermissionsManager.class);
		}
	}

	public static Clock getClock()
	{
		try
		{
			return getCoreComponents().getClock();
		}
		catch (NullPointerException e)
		{
			return getFallback(Clock.class);
		}
	}

	public static Utilities getUtilities()
	{
		try
		{
			return getCoreComponents().getUtilities();
		}
		catch (NullPointerException e)
		{
			return getFallback(Utilities.class);
		}
	}

	public static DimensionTransformer getTransformer()
	{
		try
		{
			return getCoreComponents().getTransformer();
		}
		catch (NullPointerException e)
		{
			return getFallback(DimensionTransformer.class);
		}
	}

	public static ConfigFlags getPrivacySettings()
	{
		try
		{
			return getCoreComponents().getConfigFlags();
		}
		catch (NullPointerException e)
		{
			return getFallback(ConfigFlags.class);
		}
	}

	public static SessionTracker getSessionTracker()
	{
		try
		{
			return getCoreComponents().getSessionTracker();
		}
		catch (NullPointerException e)
		{
			return getFallback(SessionTracker.class);
		}
	}

	/**
	 * Only NullPointerException is caught; any other failure during the lookup reaches the caller.
	 */
	public static AdsController getAdsController()
	{
		try
		{
			return getComponents().getController();
		}
		catch (NullPointerException e)
		{
			return getFallback(AdsController.class);
		}
	}

	public static AdWrapper getAdsConfigHandler()
	{
		try
		{
			return getComponents().getConfigHandler();
		}
		catch (NullPointerException e)
		{
			return getFallback(AdWrapper.class);
		}
	}

	public static NotificationComponent getNotificationComponent()
	{
		try
		{
			return getComponents().getNotificationComponent();
		}
		catch (NullPointerException e)
		{
			return getFallback(NotificationComponent.class);
		}
	}

	public static AdsCoreComponent getAdsCoreComponent()
	{
		try
		{
			return getComponents().getAdsCoreComponent();
		}
		catch (NullPointerException e)
		{
			return getFallback(AdsCoreComponent.class);
		}
	}

	public static RequestHandler getRequestHandler()
	{
		try
		{
			return getComponents().getRequestHandler();
		}
		catch (NullPointerException e)
		{
			return getFallback(RequestHandler.class);
		}
	}

	// region Helper methods

	private static AdsComponents getComponents()
	{
		// A registered object that is not an AdsComponents throws ClassCastException here, which
		// the getters do not catch.
		return (AdsComponents) ServiceRegistry.get(KEY);
	}

	/**
	 * The throws clause names the failure the public getters catch; it is unchecked, so the clause
	 * is not required.
	 */
	private static CoreComponents getCoreComponents() throws NullPointerException
	{
		return getComponents().getCoreComponents();
	}

	public static Logger getLogger()
	{
		try
		{
			return getCoreComponents().getLogger();
		}
		catch (NullPointerException e)
		{
			return getFallback(Logger.class);
		}
	}

	/**
	 * Builds a fallback of the requested type, tagged with this class's log tag.
	 */
	private static <T> T getFallback(Class<T> clazz)
	{
		return FallbackFactory.create(clazz, logTag, "The SDK must be initiated before calling this method.");
	}

	// endregion
}
