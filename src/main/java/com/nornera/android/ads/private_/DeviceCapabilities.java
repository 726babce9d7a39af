package com.nornera.android.ads.private_;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.FlagUtils;

import java.util.HashMap;

/**
 * <p> This class holds a dictionary of capabilities related to the device the SDK is running on.
 * </p>
 * */
public final class DeviceCapabilities
{
	/**
	 * Filled on the first getCapabilities call that gets a non-null argument, then kept for the
	 * life of the process. Later calls ignore their arguments and return this same map.
	 */
	private static HashMap<Capability, Boolean> capabilities;

	public static boolean isCalendarAvailable(Context context)
	{
		return CalendarHelper.isAvailable(context);
	}

	public static boolean isStorePictureAvailable(Context context)
	{
		return PictureSaver.hasStoragePermission(context);
	}
	private static boolean canDial(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// The empty tel: number only asks whether some app can handle dialling at all.
		intent.setData(Uri.parse("tel:"));
		return Device.canHandleIntent(context, intent);
	}
	private static boolean canSendSms(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("sms:"));
		return Device.canHandleIntent(context, intent);
	}

	/**
	 * Does the device support inline video?
	 *
	 * @param activity An Activity context.
	 * @param view A view instance.
	 * @return {@code true} if it supports inline video playback, {@code false} otherwise.
	 * */
	public static boolean isInlineVideoSupported(Activity activity, View view)
	{
		boolean result = false;

		// A null activity or a null view gives false without looking at anything.
		if(activity != null && view != null)
		{
			// every view up the hierarchy must be hardware accelerated;
			// at the top, the window must be hardware accelerated too
			while (view.isHardwareAccelerated())
			{
				// A parent that is not a View means the top was reached, and only then is the
				// window flag checked. Any view on the way that is not accelerated ends the loop
				// with false.
				if(view.getParent() instanceof View)
				{
					// continue looking up the parent hierarchy
					view = (View) view.getParent();
				}
				else
				{
					if(activity.getWindow() != null && FlagUtils.hasFlag(activity.getWindow()
						.getAttributes().flags, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED))
					{
						result = true;
					}

					break;
				}
			}
		}

		return result;
	}

	/**
	 * Get the device capabilities.
	 *
	 * @param activity An Activity context.
	 * @param webView A WebView instance.
	 * @return The capabilities map or {@code null} if both the activity and the webView are {@code null}
	 * */
	public static HashMap<Capability, Boolean> getCapabilities(Activity activity, WebView webView)
	{
		if(capabilities == null)
		{
			if(activity == null && webView == null)
			{
				return null;
			}

			// The activity is used as context when there is one. The webView's context is used
			// only without an activity, and in that case inline video is reported false.
			Context context = activity == null? webView.getContext() : activity;

			boolean supportsInlineVideo = isInlineVideoSupported(activity, webView);

			capabilities = new HashMap<>(Capability.values().length);
			capabilities.put(Capability.CALENDAR, isCalendarAvailable(context));
			capabilities.put(Capability.INLINE_VIDEO, supportsInlineVideo);
			capabilities.put(Capability.STORE_PICTURE, isStorePictureAvailable(context));
			capabilities.put(Capability.TEL, canDial(context));
			capabilities.put(Capability.SMS, canSendSms(context));
		}

		return capabilities;
	}
}
