/*
 * Static checks run before and while the ads SDK is used, in three groups. Setup checks cover
 * client registration and manifest declarations such as required activities and receivers, and
 * they mostly log rather than throw. Ad model checks start with validateAd's common fields, then
 * the typed validators require a matching content-type string and their own fields, wrapping
 * failures into AdvertisementException so callers face one checked type. View checks accept
 * display or native ad types, and native layouts must hold a title, an image or icon, and
 * correctly typed widgets. No state is kept between calls.
 */
package com.nornera.android.ads.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdManager;
import com.nornera.android.ads.AdReceiver;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.AdsIdentifiers;
import com.nornera.android.ads.core.SdkErrors;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.exception.AdvertisementRequestException;
import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.ads.models.DisplayAd;
import com.nornera.android.ads.models.NativeAd2;
import com.nornera.android.ads.models.NotificationAd;
import com.nornera.android.ads.models.VideoAd;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.ads.util.LocationSdkUtils;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.ClientNotRegisteredException;
import com.nornera.android.core.private_.ValidationException;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoPrivate;

/**
 * This class is responsible for checking if everything is OK
 * to instantiate and use all SDK Services.
 */
public final class AdValidator
{

    public static void checkRequirements(final Context context) throws ValidationException, ClientNotRegisteredException
    {
        // The platform version check runs before the registration check, so a version failure is
        // reported first and propagates unchanged.
        Validator.sdkVersion();

        if (!isClientRegistered(context))
        {
            throw new ClientNotRegisteredException(
                    "You must register your application for ads " +
                            "before using this service");
        }
    }

    public static boolean isClientRegistered(final Context context)
    {
        // Registration is judged only by whether Validator.clientId accepts the identifier hash
        // derived from the context; its boolean is returned as is.
        return Validator.clientId(AdsIdentifiers.getIdentifierHash(context));
    }

    /**
     * Never throws for a missing activity: both checks always run, and a missing AdActivity is
     * reported through SdkErrors and logged as an error, while a missing VideoAdActivity is only
     * logged as a warning.
     */
    public static void checkActivities(final Context context)
    {

        boolean adActivityRegistered = true;

        //Check AdActivity registered
        //Log an error if not registered
        try
        {
            Validator.isActivityRegistered(context, AdActivity.class);
        }
        catch (RuntimeException e)
        {
            // Any RuntimeException from the lookup counts as "not registered", whatever its cause.
            adActivityRegistered = false;
        }

        if (!adActivityRegistered)
        {
            SdkErrors.missingActivity.report();
            DevLogger.e(
                    "Missing required Activity: " + AdActivity.class.getName()
                            + ". Have you declared the AdActivity in your AndroidManifest file?");
        }

        //Check VideoAdActivity registered
        //Log a warning if not registered
        try
        {
            Validator.isActivityRegistered(context, VideoAdActivity.class);
        }
        catch (RuntimeException e)
        {
            DevLogger.w("Missing activity: " + VideoAdActivity.class.getName()
                    + ". Have you declared the activity in your AndroidManifest file? Video ads will not work.");
        }
    }

    /**
     * checkCallingOrSelfPermission grants when either the calling process or this app holds
     * VIBRATE.
     */
    public static boolean hasVibratePermission(final Context context)
    {
        return context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when the location SDK is available and both the location receiver and
     * AdReceiver are registered. A missing boot-completed permission is logged but does not change
     * the result, and each missing receiver gets its own error line.
     */
    public static boolean hasLocationSupport(final Context context)
    {
        if (LocationSdkUtils.isLocationSdkAvailable())
        {

            boolean locReceiver = InLocoPrivate.hasLocationReceiver(context);

            boolean adReceiver = Validator.isReceiverRegistered(
                    context,
                    AdReceiver.class,
                    null);

            if (!InLocoPrivate.hasBootCompletedPermission(context))
            {
                DevLogger.e("You must enable the RECEIVE_BOOT_COMPLETED permission in your AndroidManifest file");
            }

            // Both receivers must be present to return true; otherwise each absent one is named so
            // the developer sees every gap at once.
            if (!(locReceiver && adReceiver))
            {
                if (!locReceiver)
                {
                    DevLogger.e("LocationReceiver receiver not found. Did you declare it in your AndroidManifest file?");
                }
                if (!adReceiver)
                {
                    DevLogger.e("AdReceiver receiver not found. Did you declare it in your AndroidManifest file?");
                }
            }
            else
            {
                return true;
            }
        }
        else
        {
            DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK" +
                    " as a dependency as well.");
        }
        return false;
    }

    public static void validateManifest(final Context context)
    {
        // The general manifest check runs before the activity checks, so if it throws, the
        // activity checks are skipped.
        Validator.manifest(context);
        checkActivities(context);
    }

    /**
     * A null view passes, so optional fields may be absent from a layout and only a present view
     * of the wrong type is rejected. The message starts with "Invalid text view type." directly
     * followed by the given text.
     */
    private static void checkTextView(View view, String exceptionMessage)
    {
        if (view != null && !(view instanceof TextView))
        {
            throw new IllegalArgumentException("Invalid text view type." + exceptionMessage
                    + " must be a subclass of " + TextView.class.getCanonicalName());
        }
    }

    /**
     * Same rule as checkTextView, applied to ImageView: null passes and a wrong type throws
     * IllegalArgumentException.
     */
    private static void checkImageView(View view, String exceptionMessage)
    {
        if (view != null && !(view instanceof ImageView))
        {
            throw new IllegalArgumentException("Invalid image view type." + exceptionMessage
                    + " must be a subclass of " + ImageView.class.getCanonicalName());
        }
    }

    /**
     * Common ad checks run first, then the content type must equal "native" and the title must be
     * non-empty. At least one of icon and image must be a valid URL: for example, an invalid icon
     * URL with a valid image URL passes.
     */
    public static void validateNativeAd(NativeAd2 nativeAd) throws AdvertisementException
    {
        try
        {
            validateAd(nativeAd);
            if (!nativeAd.getAdContentType().equals("native"))
            {
                throw new IllegalArgumentException("NativeAd AdContentType");
            }
            Validator.notNullNorEmpty(nativeAd.getTitle(), "Native ad title");

            if (!(Validator.isValidUrl(nativeAd.getIconUrl()) || Validator.isValidUrl(nativeAd.getImageUrl())))
            {
                throw new IllegalArgumentException("Native ad image or icon.");
            }

        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid native ad validation: " + e.toString(), e);
        }
    }

    /**
     * After the common checks, only the content type "notification" and a non-empty title are
     * required.
     */
    public static void validateNotificationAd(NotificationAd notificationAd) throws AdvertisementException
    {
        try
        {
            validateAd(notificationAd);
            if (!notificationAd.getAdContentType().equals("notification"))
            {
                throw new IllegalArgumentException("NotificationAd AdContentType");
            }
            Validator.notNullNorEmpty(notificationAd.getTitle(), "Ad title");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid notification ad validation: " + e.toString(), e);
        }
    }

    /**
     * Display ads additionally need non-empty markup and a non-null size after the content type
     * "display" is confirmed.
     */
    public static void validateDisplayAd(DisplayAd displayAd) throws AdvertisementException
    {
        try
        {
            validateAd(displayAd);
            if (!displayAd.getAdContentType().equals("display"))
            {
                throw new IllegalArgumentException("DisplayAd AdContentType");
            }
            Validator.notNullNorEmpty(displayAd.getMarkup(), "DisplayAd html");
            Validator.notNull(displayAd.getSize(), "Ad size");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid display ad validation: " + e.toString(), e);
        }
    }

    /**
     * Unlike checkActivities, a missing VideoAdActivity makes validation fail here, since the
     * activity check throws inside the try block. Any RuntimeException is wrapped, not only
     * IllegalArgumentException and NullPointerException.
     */
    public static void validateVideoAd(Context context, VideoAd videoAd) throws AdvertisementException
    {
        try
        {
            validateAd(videoAd);

            if (!videoAd.getAdContentType().equals("video"))
            {
                throw new IllegalArgumentException("VideoAd AdContentType");
            }

            Validator.isActivityRegistered(context, VideoAdActivity.class);

            Validator.notNull(videoAd.getSize(), "Ad size");

            Validator.isValidUrl(videoAd.getVideoUrl(), "VideoAd video url");

            Validator.notNull(videoAd.getTimeToSkip(), "VideoAd time to skip");

            // Pre-roll and post-roll markup are optional, but when present they must not be empty.
            if (videoAd.getPreRollMarkup() != null)
            {
                Validator.notEmpty(videoAd.getPreRollMarkup(), "VideoAd pre roll markup");
            }
            if (videoAd.getPostRollMarkup() != null)
            {
                Validator.notEmpty(videoAd.getPostRollMarkup(), "VideoAd post roll markup");
            }

            // The banner is optional; when present, its third URL must be a valid URL and the
            // other three must be non-empty, as labelled in the messages.
            AdTrackingUrls videoAdBanner = videoAd.getBanner();
            if (videoAdBanner != null)
            {
                Validator.isValidUrl(videoAdBanner.getThirdUrl(), "VideoAd banner icon url");

                Validator.notNullNorEmpty(videoAdBanner.getFourthUrl(), "VideoAd banner call to action");

                Validator.notNullNorEmpty(videoAdBanner.getSecondUrl(), "VideoAd banner description");

                Validator.notNullNorEmpty(videoAdBanner.getFirstUrl(), "VideoAd banner title");
            }

            // The null check comes first so the comparison below runs only on a present value; a
            // duration of 0 or less is rejected, for example 0 fails and 1 passes.
            Validator.notNull(videoAd.getVideoDuration(), "VideoAd video duration");

            if (videoAd.getVideoDuration() <= 0)
            {
                throw new IllegalArgumentException("Video duration must be greater than zero");
            }
        }
        catch (RuntimeException e)
        {
            throw new AdvertisementException("Invalid video ad validation: " + e.toString(), e);
        }
    }

    /**
     * Throws unchecked exceptions straight to the caller, and the typed validators wrap them. Each
     * of the three URLs is checked for emptiness before validity, so an empty string reports the
     * emptiness message. Unit type and content type are only null-checked here, and the
     * content-type values are compared by the typed validators.
     */
    public static void validateAd(BaseAdvertisement baseAdvertisement)
    {
        Validator.notNull(baseAdvertisement, "Ad");

        Validator.notNullNorEmpty(baseAdvertisement.getAdId(), "Ad id");

        Validator.notNullNorEmpty(baseAdvertisement.getRegisterViewabilityUrl(), "Ad viewability url");
        Validator.isValidUrl(baseAdvertisement.getRegisterViewabilityUrl(), "Ad viewability url");

        Validator.notNullNorEmpty(baseAdvertisement.getRegisterClickUrl(), "Ad register click url");
        Validator.isValidUrl(baseAdvertisement.getRegisterClickUrl(), "Ad register click url");

        Validator.notNullNorEmpty(baseAdvertisement.getBackToApplicationUrl(), "Ad back to application url");
        Validator.isValidUrl(baseAdvertisement.getBackToApplicationUrl(), "Ad back to application url");

        Validator.notNull(baseAdvertisement.getAdUnitType(), "Ad unit type");

        Validator.notNull(baseAdvertisement.getAdContentType(), "Ad content type");
    }

    /**
     * A native type goes on to the layout check, and a display type is accepted without further
     * checks. Any other type is rejected, as is a null view or type; these failures surface as
     * AdvertisementRequestException.
     */
    public static void validateAdView(AdView adView) throws AdvertisementException
    {
        try
        {
            Validator.notNull(adView, "Advertisement View");
            Validator.notNull(adView.getType(), "AdType");
            if (adView.getType().isNative())
            {
                validateNativeView(adView);
            }
            else if (!adView.getType().isDisplay())
            {
                throw new IllegalArgumentException("Invalid advertisement type received");
            }
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementRequestException("Advertisement request has failed: " + e.toString(), e);
        }
    }

    /**
     * A null manager fails at getType with a NullPointerException, which is caught and wrapped
     * like an invalid type; only display and native types pass.
     */
    public static void validateAdManager(AdManager adManager) throws AdvertisementException
    {
        try
        {
            Validator.notNull(adManager.getType(), "AdType");
            if (!adManager.getType().isDisplay() && !adManager.getType().isNative())
            {
                throw new IllegalArgumentException("Invalid advertisement type received");
            }
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementRequestException("Advertisement request has failed: " + e.toString(), e);
        }
    }

    /**
     * Uses the SDK's fixed resource ids. The title is required, and at least one of image and icon
     * is required. Call to action, description, highlight and expiration are optional, but any
     * that are present must be TextViews, and image and icon must be ImageViews.
     */
    static void validateNativeView(View nativeView) throws AdvertisementException
    {

        try
        {

            View title = nativeView.findViewById(R.id.ilm_title);
            if (title == null)
            {
                throw new IllegalArgumentException("'Title' is required");
            }

            View image = nativeView.findViewById(R.id.ilm_image);
            View icon = nativeView.findViewById(R.id.ilm_icon);

            if (image == null && icon == null)
            {
                throw new IllegalArgumentException("'Image' or 'Icon' is required");
            }

            checkTextView(nativeView.findViewById(R.id.ilm_call_to_action), "'Call to Action' must extend from TextView");
            checkTextView(nativeView.findViewById(R.id.ilm_title), "'Title' must be a TextView");
            checkTextView(nativeView.findViewById(R.id.ilm_description), "'Description' must be a TextView");
            checkTextView(nativeView.findViewById(R.id.ilm_highlight), "'Highlight' must be a TextView");
            checkTextView(nativeView.findViewById(R.id.ilm_expiration), "'Expiration' must be a TextView");

            checkImageView(nativeView.findViewById(R.id.ilm_image), "'Image' must be a ImageView");
            checkImageView(nativeView.findViewById(R.id.ilm_icon), "'Icon' must be a ImageView");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid Native AdView: " + e.toString(), e);
        }
    }

    /**
     * Applies the same rules as validateNativeView, but takes every id from the mapper, so a
     * custom layout can be checked; a missing id lookup yields null and is then treated as an
     * absent view.
     */
    public static void validateNativeAdView(View nativeView, NativeAdViewMapper nativeAdViewMapper)
            throws AdvertisementException
    {

        try
        {

            View title = nativeView.findViewById(nativeAdViewMapper.getTitleId());
            if (title == null)
            {
                throw new IllegalArgumentException("'Title' is required");
            }

            View image = nativeView.findViewById(nativeAdViewMapper.getImageId());
            View icon = nativeView.findViewById(nativeAdViewMapper.getIconId());

            if (image == null && icon == null)
            {
                throw new IllegalArgumentException("'Image' or 'Icon' is required");
            }

            checkTextView(nativeView.findViewById(nativeAdViewMapper.getCallToActionId()), "'Call to Action' must extend from TextView");
            checkTextView(nativeView.findViewById(nativeAdViewMapper.getTitleId()), "'Title' must be a TextView");
            checkTextView(nativeView.findViewById(nativeAdViewMapper.getDescriptionId()), "'Description' must be a TextView");
            checkTextView(nativeView.findViewById(nativeAdViewMapper.getDescriptionId()), "'Highlight' must be a TextView");
            checkTextView(nativeView.findViewById(nativeAdViewMapper.getExpirationTextId()), "'Expiration' must be a TextView");

            checkImageView(nativeView.findViewById(nativeAdViewMapper.getImageId()), "'Image' must be a ImageView");
            checkImageView(nativeView.findViewById(nativeAdViewMapper.getIconId()), "'Icon' must be a ImageView");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid Native Ad View: " + e.toString(), e);
        }
    }
}
