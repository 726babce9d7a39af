/*
 * Describes one ad request and turns it into the JSON body sent for it. A chain of constructors
 * fills in the ad unit type, optional AdType, timeout and time unit, and the AdRequest. toJSON
 * starts from the device profile built by RequestProfileBuilder. It then adds the user agent, user
 * profile, unit type, size, locale and request flags from the AdRequest, and ends with a
 * development block built by buildDevelopmentParams. Any JSONException along the way reaches the
 * caller as an AdException.
 */
package com.nornera.android.ads.models;

import android.content.Context;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.DevelopmentMode;
import com.nornera.android.ads.profile.RequestProfileBuilder;
import com.nornera.android.ads.profile.ScrollBarListener;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.core.annotations.Preserve;
import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.LocaleJSONWriter;
import com.nornera.android.core.private_.UserAgentProvider;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParam
{
    @Preserve
    private AdRequest adRequest;

    public AdType adType;
    public String adUnitType;

    private int timeout;

    private java.util.concurrent.TimeUnit timeUnit;

    public AdRequestParam( AdType adType, AdRequest adRequest )
    {
        // Defaults the timeout to 7 seconds.
        this( adType, adRequest, 7, TimeUnit.SECONDS );
    }

    public AdRequestParam( AdType adType, AdRequest adRequest, int timeout )
    {
        this( adType, adRequest, timeout, TimeUnit.SECONDS );
    }

    public AdRequestParam( AdType adType, AdRequest adRequest, int timeout, TimeUnit timeUnit )
    {
        // The unit type is read from adType, so adType must be non-null on this path; the String
        // constructor is the one that allows a null adType.
        this( adType.getAdUnitType(), adType, adRequest, timeout, timeUnit );
    }

    public AdRequestParam( String adUnitType, AdRequest adRequest, int timeout )
    {
        // Passes a null AdType, so toJSON never adds a unit_size for requests built this way.
        this( adUnitType, null, adRequest, timeout, TimeUnit.SECONDS );
    }

    public AdRequestParam( String adUnitType, AdType adType, AdRequest adRequest, int timeout, TimeUnit timeUnit )
    {
        this.adUnitType = adUnitType;
        this.adType = adType;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        this.adRequest = adRequest != null ? adRequest : new AdRequest();
    }

    /**
     * The listener supplies both the profile parameters and the switch that decides whether user
     * profile and child-tagging data are sent.
     */
    public JSONObject toJSON( Context context, ScrollBarListener connectivityListener ) throws AdException
    {
        try
        {
            JSONObject jsonObject = RequestProfileBuilder.build( context, connectivityListener.getProfileParams() );

            // putOpt leaves the key out when the user agent is null instead of failing.
            jsonObject.putOpt( "user_agent", UserAgentProvider.getUserAgent( context ) );

            if( connectivityListener.isUserProfileEnabled() &&
                    adRequest != null )
            {
                UserProfile userProfile = adRequest.getUserProfile();

                // A valid profile on the request wins; the profile saved on the device is used
                // only when the request's own profile is missing or invalid.
                if( userProfile != null &&
                        userProfile.isValid() )
                {
                    jsonObject.put( "user_profile", userProfile.parseToJSON() );
                }
                else
                {
                    UserProfile savedUserProfile = UserProfile.getSavedProfile( context );

                    if( savedUserProfile != null &&
                            savedUserProfile.isValid() )
                    {
                        jsonObject.put( "user_profile", savedUserProfile.parseToJSON() );
                    }
                }

                // Sent only when user profiles are enabled, alongside the profile.
                jsonObject.put( "tagged_child", adRequest.getTaggedForChildren() );
            }

            jsonObject.put( "ad_unit_type", adUnitType );

            // adUnitType must be non-null here or equals throws. A size is sent only for banners
            // with a known AdType other than SMART_BANNER. A banner built through the String
            // constructor therefore gets no unit_size.
            if( adUnitType.equals( "banner" ) &&
                    adType != null &&
                    !adType.equals( AdType.SMART_BANNER ) )
            {
                jsonObject.put( "unit_size", adType.getSize( context ).parseToJSON() );
            }

            if( adRequest != null )
            {
                jsonObject.putOpt( "mediation_request_agent", adRequest.getRequestAgent() );

                if (adRequest.getLocale() != null)
                    LocaleJSONWriter.write(adRequest.getLocale(), jsonObject);

                // The flag is written only when true; a false value leaves the key absent.
                if ( adRequest.isNativeListConfigEnabled() ) {
                    jsonObject.putOpt( "native_list_config_enabled", adRequest.isNativeListConfigEnabled() );
                }
            }

            jsonObject.putOpt( "development_params", buildDevelopmentParams( context ) );

            return jsonObject;
        }
        catch( JSONException e )
        {
            throw new AdException( "AdRequestParam json parser has failed", e );
        }
    }

    /**
     * Builds the development_params object. A creative id overrides the development flag, e.g.
     * with development mode on and creative id "c" the result is
     * {"development":false,"test_creative_id":"c"}.
     */
    private JSONObject buildDevelopmentParams( Context context ) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();

        jsonObject.putOpt("development", DevelopmentMode.isEnabled( context ) );

        if ( !Validator.isNullOrEmpty( adRequest.getTestHtml() ) )
        {
            jsonObject.put( "test_html", adRequest.getTestHtml() );
        }

        if ( adRequest.getCreativeId() != null )
        {
            jsonObject.putOpt( "test_creative_id", adRequest.getCreativeId() );
            // Runs after the flag was first set, so this false replaces whatever DevelopmentMode
            // reported.
            jsonObject.putOpt( "development", false );
        }

        return jsonObject;
    }

    public String getAdUnitType()
    {
        return adUnitType;
    }

    public long getTimeout()
    {
        // The stored int is widened to long; pair it with getTimeUnit to get a duration.
        return timeout;
    }

    public TimeUnit getTimeUnit()
    {
        return timeUnit;
    }

    public String getAdUnitId() {
        return adRequest != null ? adRequest.getAdUnitId() : null;
    }
}
