/*
 * Hosts a FullscreenAd inside AdActivity. The launcher from createLauncher stores the ad in the
 * core component and picks a theme and activity by content type. On attach, the fragment reads
 * that ad back; if the ad's view has no parent yet, it fixes the activity's orientation, rebases
 * the view onto the activity and returns the view as its content. The view's events are then
 * forwarded to the ad's hooks, pause, resume and destroy are passed on to the view, and onDestroy
 * clears the stored ad.
 */
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.AdsSdk;
import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.ads.private_.AdActivityLauncher;
import com.nornera.android.ads.private_.AdActivityRequest;
import com.nornera.android.ads.private_.AdFragment;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.util.ColorPickerView;

/**
 * Fragment for displaying full screen advertisements.
 */
public class FullscreenAdFragment extends AdFragment
{

// ------------------------------------------>

	public static final String TAG = LogTag.of(FullscreenAdFragment.class);

// ------------------------------------------>

	private FullscreenAd ad;
	/**
	 * Holds the same object as ad.getAdView() once onCreateView has run; it is null before that
	 * and after onDestroyView, which is why the lifecycle methods check it.
	 */
	private FullscreenAdView adView;

// ------------------------------------------>

	private static ColorPickerView createFragmentFactory()
	{
		// Each call returns a factory that builds a new FullscreenAdFragment carrying the given
		// arguments.
		return new ColorPickerView()
		{
			@Override
			public Fragment createFragment(Activity activity, Bundle args)
			{
				return newFragment(activity, args);
			}

			public AdFragment newFragment(Activity activity, Bundle args)
			{
				AdFragment fragment = new FullscreenAdFragment();
				fragment.setArguments(args);
				return fragment;
			}
		};
	}


	private boolean isAdViewDetached()
	{
		// True only for an existing view that is not yet in any view tree, meaning it is free to
		// be shown here.
		return ad != null && ad.getAdView() != null && ad.getAdView().getParent() == null;
	}

// ------------------------------------------>

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// Initializes the SDK from the application context before the locator is read; any
			// failure goes to handleError.
			AdsSdk.INSTANCE.init(activity.getApplicationContext());

			// Get the ad component from service locator
			ad = AdsServiceLocator.getAdsCoreComponent().getFullscreenAd();

			// If the ad view is not attached yet, apply the orientation and bind it to this activity
			if (isAdViewDetached())
			{
				// Orientation and the context swap are applied only while the view is still free.
				applyOrientation(activity);
				ad.setActivityContext(activity);
			}
		}
		catch (Throwable throwable)
		{
			handleError(TAG, throwable);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			if (!isAdViewDetached())
			{
				// Without a free view there is nothing to display, so the host closes at once.
				finish();
			}
		}
		catch (Throwable throwable)
		{
			handleError(TAG, throwable);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			if (isAdViewDetached())
			{
				adView = ad.getAdView();
				adView.setActivity(getActivity());
				// Replaces the load listener set by FullscreenAd.initAdView; from here on, view
				// events reach the ad's show hooks.
				adView.setAdListener(new FullscreenAdListener()
				{
					@Override
					public void onAdClosed(FullscreenAdView fullscreenAdView)
					{
						ad.onClosed();
						finish();
					}


					@Override
					public void onAdClicked(FullscreenAdView fullscreenAdView)
					{
						ad.onClicked();
					}


					@Override
					public void onAdDismissed()
					{
						ad.onDismissed();
					}


					@Override
					public void onAdError(FullscreenAdView ad, AdError adError)
					{
						FullscreenAdFragment.this.ad.onError(adError);
						finish();
					}
				});

				return adView;
			}
		}
		catch (Throwable throwable)
		{
			handleError(TAG, throwable);
		}

		// Reached when the view was not free or an error occurred.
		return null;
	}


	@Override
	public void onDestroy()
	{
		// Clears the stored ad so the locator no longer holds it once this fragment is gone.
		AdsServiceLocator.getAdsCoreComponent().setFullscreenAd(null);
		super.onDestroy();
	}


	@Override
	public void onDestroyView()
	{
		try
		{
			if (adView != null)
			{
				// The view is destroyed along with the fragment's view and both references are
				// dropped; super still runs in finally if destroy throws.
				adView.destroy();
			}

			adView = null;
			ad = null;

		}
		catch (Throwable throwable)
		{
			handleError(TAG, throwable);
		}
		finally
		{
			super.onDestroyView();
		}
	}


	@Override
	public void onPause()
	{
		try
		{
			if (adView != null)
			{
				// Passes whether the host is finishing, so the view can tell a final pause from a
				// temporary one.
				adView.pause(isFinishing());
			}
		}
		catch (Throwable throwable)
		{
			handleError(TAG, throwable);
		}
		finally
		{
			super.onPause();
		}
	}


	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			if (adView != null)
			{
				adView.resume();
			}
		}
		catch (Throwable throwable)
		{
			handleError(TAG, throwable);
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (ad != null)
		{
			// onShown fires once the fragment's view is in place.
			ad.onShown();
		}
	}

// ------------------------------------------>

	public static AdActivityLauncher createLauncher(FullscreenAd ad)
	{
		return new FullscreenLauncher(ad);
	}

// ------------------------------------->

	@Override
	public boolean onBackPressed()
	{
		// A view that handles back itself keeps the fragment open; otherwise the ad hears onClosed
		// and the default handling follows.
		if (adView != null && adView.onBackPressed())
		{
			return true;
		}

		if (ad != null)
		{
			ad.onClosed();
		}

		return super.onBackPressed();
	}

// ---------------------------------------->


	private void applyOrientation(Activity activity)
	{
		BaseAdvertisement advertisement = ad.getAd();
		// Responsive ads leave the activity's orientation as it is.
		if (advertisement.isResponsive())
		{
			return;
		}
		// 0 = follow the device orientation, 1 = portrait, 2 = landscape
		switch (advertisement.getScreenOrientation())
		{
			// Any value other than 0, 1 or 2 leaves the orientation unchanged.
			case 2:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			case 1:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			case 0:
			{
				// Uses the orientation captured at load time: ORIENTATION_LANDSCAPE gives sensor
				// landscape, while portrait, -1 or any other value gives sensor portrait.
				if (ad.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				else
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				break;
			}
		}
	}


// ------------------------------------------>

	private static class FullscreenLauncher extends AdActivityLauncher
	{
		private FullscreenAd ad;


		FullscreenLauncher(FullscreenAd ad)
		{
			this.ad = ad;
		}


		@Override
		public boolean isReady(Context context)
		{
			// Ready only while the ad is loaded, that is in state 2.
			return ad != null && ad.isLoaded();
		}


		@Override
		public AdActivityRequest createRequest()
		{
			AdActivityRequest request = null;
			// Stores the ad before the activity starts, so the new fragment's onAttach can fetch
			// it.
			AdsServiceLocator.getAdsCoreComponent().setFullscreenAd(ad);

			// Only "video" and "display" build a request; any other content type returns null.
			switch (ad.getAd().getAdContentType())
			{
				case "video":
					// Video ads name VideoAdActivity and the video theme; display ads pass only
					// the factory and a no-action-bar theme.
					request = new AdActivityRequest(
							createFragmentFactory(),
							R.style.Theme_NorneRa_Video_Fullscreen,
							null,
							VideoAdActivity.class);
					break;

				case "display":
					request = new AdActivityRequest(createFragmentFactory(), R.style.Theme_NorneRa_NoActionBar_Fullscreen);
					break;
			}

			return request;
		}
	}


// ---------------------------------->

}
