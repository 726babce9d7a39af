/*
 * Keeps the ads config: loads it from a store when built, reloads it from the network on a cycle,
 * and exposes its parts to the rest of the ads code. startReloading creates one CyclicReloader
 * whose listener saves the reload time, asks the request handler for a config, and passes the
 * returned bytes to onConfigReceived, which parses them into the store, checks them and saves
 * them. Success or failure is saved in shared preferences, and the next interval is chosen from
 * that flag as either the normal interval or the failure interval. reset stops the reloader and
 * clears the store, after which startReloading can run again.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.core.AdsErrors;
import com.nornera.android.ads.core.RequestHandler;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.AdsSettings;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.private_.CyclicReloader;
import com.nornera.android.core.private_.PreferencesManager;
import com.nornera.android.core.private_.PrivacyFlags;
import com.nornera.android.core.private_.ReloadPolicy;
import com.nornera.android.core.private_.ReloadListener;
import com.nornera.android.core.private_.RequestCallback;
import com.nornera.android.core.private_.RequestError;
import com.nornera.android.core.private_.SdkSettings;
import com.nornera.android.core.private_.TimeConfig;
import com.nornera.android.core.private_.WrappedRequestError;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfigHandler implements AdWrapper
{
	private static final String logTag = LogTag.of(AdWrapper.class);

	/**
	 * The config in use, rebuilt from configStore after each parse; every getter reads it
	 * directly.
	 */
	AdsSdkConfig config;

	/**
	 * Persistent form of the config; it is parsed into, saved and cleared through AppContext.
	 */
	AdsConfig configStore;

	private SdkSettings settings;

	private Logger logger;

	private Clock clock;

	/**
	 * Non-null from startReloading until reset; while it is set, another start is refused.
	 */
	public CyclicReloader reloader;

	private AdsSdkConfigUpdater configUpdater;

	private ConfigFlags consentHandler;

	RequestHandler requestHandler;

	/**
	 * Normal reload interval: the config's reload interval, or the policy default when there is no
	 * config or no reload section.
	 */
	final long getMinInterval()
	{
		return config != null && config.getReloadConfig() != null
				? config.getReloadConfig().getInterval()
				: ReloadPolicy.DEFAULT_INTERVAL;
	}

	/**
	 * Interval used after a failed update, with the same fallback to the policy default.
	 */
	final long getMaxInterval()
	{
		return config != null && config.getReloadConfig() != null
				? config.getReloadConfig().getFailureInterval()
				: ReloadPolicy.DEFAULT_FAILURE_INTERVAL;
	}

	private long getLastUpdateTimestamp()
	{
		// Returns 0 when no reload time has been saved yet.
		return getReloaderPreferences().getLong("AdsConfigHandlerLAST_UPDATE_TIMESTAMP", 0L);
	}

	private void recordUpdate()
	{
		// Passes the server timestamp from the config's time section to the clock; a config
		// without a time section leaves the clock unchanged.
		TimeConfig time = config.getTimeConfig();
		if (time != null)
		{
			long timestamp = time.getTimestamp();
			clock.setServerTime(timestamp);
		}
	}

	// region AdWrapper implementation

	/**
	 * Get this configuration's {@link AdRequestConfig} object.
	 *
	 * @return The request configuration object.
	 * */
	@Override
	public AdRequestConfig getRequestConfig()
	{
		return config.getRequestConfig();
	}

	/**
	 * Get this configuration's {@link AdsSettings} object.
	 *
	 * @return The ads settings object.
	 * */
	@Override
	public AdsSettings getAdsSettings()
	{
		return config.getAdsSettings();
	}


	/**
	 * Is the privacy restriction of this configuration active?
	 *
	 * @return {@code true} if it is, {@code false} otherwise.
	 */
	@Override
	public boolean isPrivacyRestricted()
	{
		return config.getPrivacyFlags().isActive();
	}

	PreferencesManager.Preferences getReloaderPreferences()
	{
		// The last update time and the failure flag both live in this one preferences file, so
		// they persist across restarts.
		return PreferencesManager.getInstance(AppContext.get())
				.open("com.nornera.android.core.config.CyclicReloader");
	}

	long getCurrentInterval()
	{
		// The flag defaults to false, so with nothing saved the normal interval is used. For
		// example, with a reload interval of 3600 and a failure interval of 600, a saved failure
		// gives 600.
		boolean lastFailed = getReloaderPreferences().getBoolean("AdsConfigHandlerLAST_UPDATE_FAILED", false);

		return lastFailed ? getMaxInterval() : getMinInterval();
	}

	/**
	 * Get this configuration's {@link PrivacyFlags} object.
	 *
	 * @return The privacy flags.
	 */
	@Override
	public PrivacyFlags getPrivacyFlags()
	{
		return config.getPrivacyFlags();
	}

	/**
	 * Get this configuration's {@link TimeConfig} object.
	 *
	 * @return The time configuration object.
	 * */
	@Override
	public TimeConfig getTimeConfig()
	{
		return config.getTimeConfig();
	}

	@Override
	public ViewabilityConfig getViewabilityConfig()
	{
		return config.getViewabilityConfig();
	}

	@Override
	public boolean startReloading(final RequestCallback<byte[]> callback)
	{
		// Only one reloader may run; a second call returns false and its callback is never used.
		if(reloader != null)
		{
			return false;
		}

		// The reloader is given the saved last update time and the interval that matches the saved
		// failure flag.
		reloader = new CyclicReloader(getLastUpdateTimestamp(), getCurrentInterval(),
				new ReloadListener()
				{
					@Override
					public void onReload(long timestamp)
					{
						// The reload time is saved before the request, so it is recorded even when
						// the request fails.
						saveLastUpdateTimestamp(timestamp);

						// config.getVersion() is read each time a reload fires, so it reflects the
						// config most recently applied.
						requestHandler.requestConfig(
								new RequestCallback<byte[]>()
								{
									@Override
									public void onSuccess(byte[] value)
									{
										// The flag is cleared before parsing; onConfigReceived
										// sets it again when the body cannot be parsed or applied.
										saveUpdateFailed(false);

										onConfigReceived(value, callback);

										// After the config is applied, the interval follows the
										// saved flag: the minimum on success, the maximum on
										// failure.
										if(reloader != null)
										{
											reloader.setInterval(getCurrentInterval());
										}
									}

									@Override
									public void onFailure(RequestError throwable)
									{
										// A failed request is saved as a failure and switches the
										// reloader straight to the failure interval.
										saveUpdateFailed(true);

										if(reloader != null)
										{
											reloader.setInterval(getMaxInterval());
										}

										if(callback != null)
										{
											callback.onFailure(throwable);
										}
									}
								},
								config.getVersion());
					}

					@Override
					public void onError(Throwable e)
					{
						handleError(e, callback);
					}
				});

		reloader.start();

		return true;
	}

	void onConfigReceived(byte[] value, RequestCallback<byte[]> callback)
	{
		try
		{
			// An empty body is reported as success and leaves the config and the store untouched.
			if (value.length == 0)
			{
				if (callback != null)
				{
					callback.onSuccess(value);
				}

				return;
			}

			// The bytes are decoded with the platform default charset.
			JSONObject jsonResponse = new JSONObject(new String(value));

			configStore.parseFromJSON(jsonResponse);
			// lastUpdated takes the device clock, not the server time that recordUpdate sets.
			configStore.lastUpdated = System.currentTimeMillis();

			// Rebuilding from the store makes config reflect the parse just done.
			config = configStore.toConfig();

			// When it is not acceptable, the TTL is extended and written back into the store, so
			// the saved copy matches the config in use.
			if (!configUpdater.isAcceptable(config))
			{
				config = configUpdater.extendTtl(config);
				configStore.loadFrom(config);
			}

			// Server time is taken from the config as applied, after any TTL change, and before
			// the store is saved.
			recordUpdate();

			configStore.save(AppContext.get());

			// Without a consent handler from the builder, the new restriction is not passed on.
			if (consentHandler != null)
			{
				consentHandler.updateRestricted(config.getPrivacyFlags().isActive());
			}

			if (callback != null)
			{
				callback.onSuccess(value);
			}
		}
		catch (JSONException | AdException e)
		{
			// A parse or config error counts as a failed update: the flag read back after this
			// call makes the next interval the failure interval.
			saveUpdateFailed(true);
			handleError(e, callback);
		}
	}

	@Override
	public void handleError(Throwable e, RequestCallback<byte[]> callback)
	{
		// Errors are logged under the config category, then the callback receives them wrapped as
		// a RequestError.
		logger.reportError(logTag, e, AdsErrors.CONFIG, false);

		if (callback != null)
		{
			callback.onFailure(new WrappedRequestError(e));
		}
	}

	@Override
	public void reset()
	{
		// Clearing the reloader field lets startReloading create a new one.
		if (reloader != null)
		{
			reloader.stop();
			reloader = null;
		}

		// Only the stored copy is cleared here; the config field keeps the values applied last.
		configStore.clear(AppContext.get());
	}

	// endregion

	// region Setters

	private void saveLastUpdateTimestamp(long timestamp)
	{
		getReloaderPreferences()
				.putLong("AdsConfigHandlerLAST_UPDATE_TIMESTAMP", timestamp)
				.commit();
	}

	void saveUpdateFailed(boolean updateFailed)
	{
		getReloaderPreferences()
				.putBoolean("AdsConfigHandlerLAST_UPDATE_FAILED", updateFailed)
				.commit();
	}

	// endregion

	// region Constructor and builder

	private AdsConfigHandler(Builder builder)
	{
		// AppContext is set here because the later saves, clears and preference reads all call
		// AppContext.get().
		AppContext.set(builder.context);

		configStore = new AdsConfig(builder.context);

		// The first config is whatever the store holds, before any reload.
		config = configStore.toConfig();

		logger = builder.logger;

		clock = builder.clock;

		settings = builder.settings;

		requestHandler = builder.requestHandler;

		consentHandler = builder.consentHandler;

		configUpdater = builder.configUpdater;

	}

	/**
	 * Collects the handler's collaborators; build() does no checks, so a setter left uncalled
	 * leaves its field null.
	 */
	public static class Builder
	{
		private Context context;

		private Logger logger;

		private Clock clock;

		private SdkSettings settings;

		private RequestHandler requestHandler;

		private ConfigFlags consentHandler;

		private AdsSdkConfigUpdater configUpdater;

		public Builder setContext(Context context)
		{
			this.context = context;
			return this;
		}

		public Builder setLogger(Logger logger)
		{
			this.logger = logger;
			return this;
		}

		public Builder setClock(Clock clock)
		{
			this.clock = clock;
			return this;
		}

		public Builder setSettings(SdkSettings settings)
		{
			this.settings = settings;
			return this;
		}

		public Builder setRequestHandler(RequestHandler requestHandler)
		{
			this.requestHandler = requestHandler;
			return this;
		}

		public Builder setConsentHandler(ConfigFlags consentHandler)
		{
			this.consentHandler = consentHandler;
			return this;
		}

		public Builder setConfigUpdater(AdsSdkConfigUpdater configUpdater)
		{
			this.configUpdater = configUpdater;
			return this;
		}

		public AdsConfigHandler build()
		{
			return new AdsConfigHandler(this);
		}

	}

	// endregion

}
