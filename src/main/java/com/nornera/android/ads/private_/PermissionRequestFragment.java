/*
 * A permission fragment that passes its results to the registered permissions manager and logs its
 * errors, finding both through AdsServiceLocator, so they fall back when the SDK is not initiated.
 * getFragmentFactory returns a factory that builds a new instance each time and sets the given
 * extras as its arguments.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.BaseFragment;
import com.nornera.android.core.CoreErrors;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.permissions.BasePermissionFragment;
import com.nornera.android.core.util.FragmentFactory;

public class PermissionRequestFragment extends BasePermissionFragment
{
	private static final String logTag = LogTag.of(PermissionRequestFragment.class);

	public static FragmentFactory getFragmentFactory()
	{
		return new FragmentFactory()
		{
			@Override
			public Fragment create(Activity activity, Bundle extras)
			{
				return createFragment(activity, extras);
			}

			public BaseFragment createFragment(Activity activity, Bundle extras)
			{
				PermissionRequestFragment fragment = new PermissionRequestFragment();

				fragment.setArguments(extras);

				return fragment;
			}
		};
	}
	@Override
	public void onError(String tag, Throwable exception)
	{
		// Both error paths log under the permissions type with this class's tag; the tag argument
		// passed in is not used.
		AdsServiceLocator.getLogger().logError(logTag, exception, CoreErrors.Type.PERMISSIONS);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		AdsServiceLocator.getLogger().logError(logTag, ex, CoreErrors.Type.PERMISSIONS);
	}

	@Override
	public void onPermissionsResult(String[] permissions, boolean[] grantResults, boolean[] showRationale)
	{
		AdsServiceLocator.getPermissionsManager().handleResult(permissions, grantResults, showRationale);
	}
}
