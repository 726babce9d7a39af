/*
 * Builds one instance of each ads service from the shared core components and the caller's
 * options, holds them, and hands them out through the AdsComponents getters. The constructor must
 * build them in dependency order: a profile from core values, then the request handler using that
 * profile, then the config handler using the request handler, then the controller using the config
 * handler, and last the notification component over the ads core. Only after that does it seed the
 * consent flags and the settings timeout, because both read the config that the config handler
 * loaded from storage.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.core.AdsCoreComponent;
import com.nornera.android.ads.core.DefaultAdsCoreComponent;
import com.nornera.android.ads.core.DefaultRequestHandler;
import com.nornera.android.ads.core.RequestHandler;
import com.nornera.android.ads.notification.DefaultNotificationComponent;
import com.nornera.android.ads.notification.NotificationComponent;
import com.nornera.android.ads.profile.AdsProfile;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.private_.CoreComponents;
import com.nornera.android.core.private_.SdkSettings;
import com.nornera.android.core.util.DimensionTransformer;

public class AdsComponentContainer implements AdsComponents
{

	private RequestHandler requestHandler;

	/**
	 * Typed as the AdWrapper interface but built as an AdsConfigHandler.
	 */
	private AdWrapper configHandler;

	private AdsController controller;

	private CoreComponents coreComponents;

	private NotificationComponent notificationComponent;

	private AdsCoreComponent adsCore;

	public AdsComponentContainer(Context context, NorneRaOptions options, CoreComponents coreComponents)
	{
		this.coreComponents = coreComponents;

		Logger logger = coreComponents.getLogger();
		Clock clock = coreComponents.getClock();
		SdkSettings settings = coreComponents.getSettings();
		DimensionTransformer transformer = coreComponents.getTransformer();
		// This one config flags object is shared by the profile, the config handler (as its
		// consent handler) and the controller, so flag changes made below reach all three.
		ConfigFlags consentHandler = coreComponents.getConfigFlags();

		AdsProfile profile = new AdsProfile.Builder()
			.setContext(context)
			.setAdsKey(options.getAdsKey())
			.setClock(clock)
			.setTransformer(transformer)
			.setConfigFlags(consentHandler)
			.build();

		// The ads core is built with no arguments and is passed only to the notification component
		// here.
		adsCore = new DefaultAdsCoreComponent();

		requestHandler = new DefaultRequestHandler.Builder()
			.setContext(context)
			.setOptions(options)
			.setSettings(settings)
			.setLogger(logger)
			.setProfile(profile)
			.build();

		configHandler = new AdsConfigHandler.Builder()
			.setContext(context)
			.setLogger(logger)
			.setClock(clock)
			.setSettings(settings)
			.setRequestHandler(requestHandler)
			.setConfigUpdater(new AdsSdkConfigUpdater())
			.setConsentHandler(consentHandler)
			.build();

		// The controller gets the same profile object as the request handler.
		controller = new DefaultAdsController.Builder()
			.setContext(context)
			.setConfigHandler(configHandler)
			.setLogger(logger)
			.setClock(clock)
			.setSettings(settings)
			.setProfile(profile)
			.setConfigFlags(consentHandler)
			.build();

		notificationComponent = new DefaultNotificationComponent(context, adsCore, logger);

		// Consent is marked missing when the options report that none was given, and the
		// restriction follows the privacy flags of the config the handler loaded from storage.
		consentHandler.setConsentMissing(!options.hasGivenPrivacyConsent(), false);
		consentHandler.setRestricted(configHandler.isPrivacyRestricted(), false);
		consentHandler.setConsentRequired(options.isUserPrivacyConsentRequired());

		// The settings timeout comes from the stored config's time section, not from the options.
		settings.setTimeout(configHandler.getTimeConfig().getSettingsTimeout());
	}

	@Override
	public CoreComponents getCoreComponents()
	{
		return coreComponents;
	}

	@Override
	public AdsController getController()
	{
		return controller;
	}

	@Override
	public AdWrapper getConfigHandler()
	{
		return configHandler;
	}

	@Override
	public NotificationComponent getNotificationComponent()
	{
		return notificationComponent;
	}

	@Override
	public AdsCoreComponent getAdsCoreComponent()
	{
		return adsCore;
	}

	@Override
	public RequestHandler getRequestHandler()
	{
		return requestHandler;
	}
}
