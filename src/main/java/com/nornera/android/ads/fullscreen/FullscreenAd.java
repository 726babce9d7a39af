/*
 * Wraps one fullscreen ad through a single load-then-show lifecycle. Load and show both run as
 * tasks on the default executor, bound to AdsSdk.INSTANCE. loadAdRequest sends an AdRequestParam
 * through adRequestManager with a BaseEditorFragment callback; a response that carries an
 * advertisement builds a FullscreenAdView, and that view's listener moves the state to loaded.
 * show then passes this object to FullscreenAdFragment's launcher and starts AdActivity. The state
 * field gates every step and is written by both the task bodies and the callbacks; the empty on*
 * methods are hooks that subclasses override to receive results.
 */
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.MutableContextWrapper;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdsSdk;
import com.nornera.android.ads.core.BaseEditorFragment;
import com.nornera.android.ads.core.GradientAdapter;
import com.nornera.android.ads.core.AdsCoreComponent;
import com.nornera.android.ads.models.AdRequestParam;
import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.ads.util.AdTracker;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.TaskBuilder;
import com.nornera.android.core.private_.TaskErrorCallback;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.util.DimensionTransformer;
import com.nornera.android.core.util.Validator;

/**
 * An advertisement which covers the entire screen.
 */
public class FullscreenAd<T extends AdResponse>
{

    /**
     * Set from the server response in loadAdRequest and null until one arrives; the fragment reads
     * it to choose orientation and content type.
     */
    public BaseAdvertisement ad;

// ----------------------------------->

	public String adUnitId;

	// state: 0 = ready, 1 = loading, 2 = loaded, 3 = finished
	int state, orientation, timeout;
	/**
	 * Built only after a response carries an advertisement; FullscreenAdFragment later takes it
	 * over as its content view.
	 */
	private FullscreenAdView adView;
	private AdTracker tracker;

// ----------------------------------->

	private AdsCoreComponent adRequestManager;
	private GradientAdapter requestListener;

// ----------------------------------->

	private DimensionTransformer orientationProvider;
	/**
	 * The ad view is built on this wrapper, so setActivityContext can later rebase it onto the
	 * showing activity without rebuilding the view.
	 */
	private final MutableContextWrapper contextWrapper;

// ------------------------------------->

	/**
	 * Creates a full screen ad
	 *
	 * @param context  the base context to be used
	 * @param adUnitId the advertisement unit id
	 */
	public FullscreenAd(Context context, String adUnitId, GradientAdapter requestListener)
	{
		Validator.notNull(context, "Context");
		this.contextWrapper = new MutableContextWrapper(context);
		// Default of 7; setTimeout never stores less than 5.
		this.timeout = 7;
		// -1 means no orientation is chosen yet; the first load fills it in from
		// orientationProvider.
		this.orientation = -1;
		// Without an initialized SDK the object starts finished, so every later load and show
		// reports an error.
		this.state = AdsSdk.INSTANCE.isInitialized() ? 0 : 3;
		this.adUnitId = adUnitId;
		this.requestListener = requestListener;
		this.orientationProvider = AdsServiceLocator.getTransformer();
		this.adRequestManager = AdsServiceLocator.getAdsCoreComponent();
		this.tracker = new AdTracker();
	}


	/**
	 * A failed load goes back to the idle state, so a later load call sends a new request.
	 */
	private void failLoad(AdError error)
	{
		// The SDK-version check and task failures in loadAdRequest set state 3; this path does
		// not, so the object stays loadable.
		state = 0;
		tracker.onLoadFinished(ad, false);
		onError(error);
	}


	private void initAdView()
	{
		// Building the view on contextWrapper is what lets setActivityContext cast the view's
		// context back to MutableContextWrapper.
		adView = new FullscreenAdView(contextWrapper);
		adView.setAdListener(new FullscreenAdListener()
		{

			@Override
			public void onAdError(FullscreenAdView fullscreenAdView, AdError adError)
			{
				failLoad(adError);
			}


			@Override
			public void onAdLoaded(FullscreenAdView fullscreenAdView)
			{
				state = 2;
				tracker.onLoadFinished(ad, true);
				onLoaded();
			}
		});
		// Completion is reported through the listener above, not through this call.
		adView.loadAdvertisement(ad);
	}

    /**
     * Loads the ad content.
     *
     * After the ad is loaded, the {@link #onLoaded()} method will be triggered.
     */
    public void load()
    {
        // A null unit id leaves the request alone, so the adUnitId given to the constructor is the
        // one used.
        loadAd(null);
    }

	public FullscreenAdView getAdView()
	{
		return adView;
	}

	public void show()
	{
		TaskBuilder.create().setExecutor(TaskExecutors.defaultExecutor())
				.setAction(new TaskAction()
				{
					@Override
					public void run()
					{
						if (state == 2)
						{
							try
							{
								AdActivity.startActivity(contextWrapper, FullscreenAdFragment.createLauncher(FullscreenAd.this).createRequest());
								// The state becomes finished only after startActivity returns, so
								// an ActivityNotFoundException leaves state 2 and show can be
								// called again.
								state = 3;
							}
							catch (ActivityNotFoundException ex)
							{
								DevLogger.e("FullscreenAd show error: Missing " + AdActivity.class.getName());
								onError(AdError.INVALID_REQUEST);
							}
						}
						else if (state == 3)
						{
							DevLogger.w("FullscreenAd show error: The FullscreenAd is finished. Create another " +
									"FullscreenAd object if you wish to show fullscreen ads");
							onError(AdError.INVALID_REQUEST);
						}
						else
						{
							DevLogger.w("FullscreenAd show error: The FullscreenAd needs to be loaded before " +
									"trying to show it");
							onError(AdError.INVALID_REQUEST);
						}
					}
				})
				.setErrorCallback(new TaskErrorCallback()
				{
					@Override
					public void onFailure(Throwable error)
					{
						// Any other failure inside the task ends this object.
						state = 3;
						DevLogger.w("FullscreenAd show error: " + error.getMessage());
						onError(AdError.INTERNAL_ERROR);
					}
				})
                .bindTo(AdsSdk.INSTANCE)
				.execute();
	}


	public boolean isLoaded()
	{
		return state == 2;
	}

	public BaseAdvertisement getAd()
	{

		return ad;

	}

	public int getOrientation()
	{
		return orientation;
	}

	public void setOrientation(final int orientation)
	{
		this.orientation = orientation;
	}

// ---------------------------------->


	public void loadAd(String adUnitId)
	{
		// Stays null when the SDK is not initialized; loadAdRequest then fails on its state check,
		// unless a load is already running.
		AdRequest request = null;

		if (AdsSdk.INSTANCE.isInitialized())
		{
			request = new AdRequest();
			request.setUserProfile(UserProfile.getSavedProfile(contextWrapper));

			if (adUnitId != null)
			{
				request.setAdUnitId(adUnitId);
			}
		}

		loadAdRequest(request);
	}


	public void loadAd(String adUnitId, AdRequest request)
	{
		// request must not be null when adUnitId is given, because the id is written into it.
		if (adUnitId != null)
		{
			request.setAdUnitId(adUnitId);
		}

		loadAdRequest(request);
	}

// --------------------------------->

	public void loadAdRequest(final AdRequest request)
	{
		TaskBuilder.create().setExecutor(TaskExecutors.defaultExecutor())
				.setAction(new TaskAction()
				{
					@Override
					public void run()
					{
						tracker.onLoadStarted();
						DevLogger.i("Loading FullscreenAd" + (request != null ? ". " + request : ""));
						// An invalid SDK version ends the object with state 3.
						if (!Validator.isValidSDKVersion())
						{
							DevLogger.w("FullscreenAd.loadAd() failed. Invalid SDK Version");
							state = 3;
							onError(AdError.INVALID_SDK_VERSION);
							return;
						}

						// A load already in progress (state 1) skips this check and reaches case 1
						// below.
						if (state != 1 && !AdsSdk.INSTANCE.isInitialized())
						{
							DevLogger.w("FullscreenAd.loadAd() failed. Invalid sdk state");
							state = 3;
							onError(AdError.INTERNAL_ERROR);
							return;
						}

						switch (state)
						{
							case 0:
								// Set before the request goes out, so a second load during the
								// round trip hits case 1 and does nothing.
								state = 1;

                                if (orientation == -1)
                                {
                                    // Resolved once, at the first load; a value given through
                                    // setOrientation is kept as it is.
                                    orientation = orientationProvider.getOrientation(contextWrapper);
                                }

								// Takes the field adUnitId and the timeout current at this moment;
								// a unit id set on request travels inside request.
								AdRequestParam requestParam =
										new AdRequestParam(adUnitId, request, timeout);

								BaseEditorFragment<T> fragment = new BaseEditorFragment<T>(contextWrapper, requestParam,
										requestListener)
								{
									@Override
									public void onResponse(T adResponse)
									{
										// A response without an advertisement counts as a failed
										// load and returns the state to 0.
										ad = adResponse.getAdvertisement();
                                        if (ad != null) {
                                            onAdResponse(adResponse);
                                            // onAdResponse runs before the view starts loading, so
                                            // the hook sees the response before onLoaded from this
                                            // load.
                                            initAdView();
                                        } else {
                                            failLoad(AdError.INTERNAL_ERROR);
                                        }
									}


									@Override
									public void onRequestError(AdError error)
									{
										failLoad(error);
									}
								};

								adRequestManager.execute(fragment);
								break;

							case 1:
								DevLogger.w("FullscreenAd load error: The FullscreenAd is already loading");
								break;

							case 2:
								DevLogger.w("FullscreenAd load error: The FullscreenAd is loaded. Call the show method if you want to open it");
								// Loading an ad that is already loaded just repeats the onLoaded
								// hook.
								onLoaded();
								break;

							case 3:
								DevLogger.w("FullscreenAd load error: The FullscreenAd is finished. Create another FullscreenAd object if you wish to show fullscreen ads");
								onError(AdError.INVALID_REQUEST);
								break;
						}
					}
				})
				.setErrorCallback(new TaskErrorCallback()
				{
					@Override
					public void onFailure(Throwable error)
					{
						DevLogger.w("FullscreenAd show error: " + error.getMessage());
						// Any failure inside the task ends the object, whereas request errors go
						// through failLoad and keep it reusable.
						state = 3;
						onError(AdError.INTERNAL_ERROR);
					}
				})
                .bindTo(AdsSdk.INSTANCE)
				.execute();
	}


	/**
	 * Rebases the wrapper behind the view onto the activity, so the view has an activity context
	 * while it is shown.
	 */
	protected void setActivityContext(Activity activity)
	{
		((MutableContextWrapper) getAdView().getContext()).setBaseContext(activity);
	}

// ---------------------------------------->

	public void setTimeout(int timeout)
	{
		// Clamped to at least 5: setTimeout(3) stores 5 and setTimeout(10) stores 10. Only loads
		// started afterwards use the new value.
		this.timeout = timeout < 5 ? 5 : timeout;
	}

// ----------------------------------------->


	public void onLoaded()
	{
	}


	/**
	 * The hooks here are empty for subclasses to override; onError receives failures from load and
	 * show, and from FullscreenAdFragment while the ad is on screen.
	 */
	public void onError(AdError error)
	{
	}


    public void onAdResponse(T adResponse)
    {
    }


	/**
	 * Called by FullscreenAdFragment once its view has been created.
	 */
	public void onShown()
	{
	}


	public void onClicked()
	{

	}


	/**
	 * Called by the fragment when the view closes, or when back is pressed and the view does not
	 * consume it.
	 */
	public void onClosed()
	{
	}


	public void onDismissed()
	{
	}

// ---------------------------------------->

}
