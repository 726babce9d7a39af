/*
 * Holds the fields shared by served ads and maps them to and from JSON and Java serialization. The
 * JSON constructor records the unit type and then calls parseFromJSON, which subclasses override
 * to read their own keys after calling this version. parseToJSON writes the same keys back,
 * leaving out null fields and defaults so the two stay in step. Subclasses supply the content
 * type, which also feeds into hashCode, and the video flag.
 */
package com.nornera.android.ads.models;

import com.nornera.android.core.private_.AdDimensions;
import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.util.DefaultTextureSource;
import com.nornera.android.core.util.ObjectSerializer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialized with Java serialization through toBytes, so the fields and serialVersionUID decide
 * whether saved bytes can be read back.
 */
public abstract class BaseAdvertisement implements JsonSerializable, java.io.Serializable
{
    public AdDimensions size;
    /**
     * Must stay fixed for bytes written earlier by toBytes to deserialize.
     */
    private static final long serialVersionUID = 1692143295088426602L;
    private boolean responsive;
    private HashMap<String, String> clickDestinationUrls;
    private HashMap<String, String> deeplinkUrls;
    private String registerViewabilityUrl;
    private Set<String> registerViewabilityUrls;
    private Set<String> registerPageViewUrls;
    private String registerClickUrl;
    private String adId;
    private String creativeId;
    private String backToApplicationUrl;
    private boolean miniBrowserOverviewMode;
    private boolean useExternalBrowser;
    private String adRequestId;
    /**
     * Not read or written by the JSON methods; it is set only through setTimestamp.
     */
    private long timestamp;
    /**
     * Set only by the JSON constructor and never written to JSON, so a round trip through
     * parseToJSON alone loses it.
     */
    private String adUnitType;
    /**
     * Holds only 0, 1 or 2 after parsing.
     */
    private int screenOrientation;

    public BaseAdvertisement()
    {
    }

    /**
     * parseFromJSON is virtual, so a subclass override runs here before the subclass's own field
     * initializers. Subclass fields filled by parsing must therefore have no initializer, or the
     * parsed values get overwritten once this constructor returns.
     */
    protected BaseAdvertisement( JSONObject jsonObject, String adUnitType ) throws AdException {
        this.adUnitType = adUnitType;
        parseFromJSON( jsonObject );
    }

    /**
     * HashMap has no fixed order, so "first" means whichever key iteration gives first, not the
     * first key in the JSON. An empty map makes next() throw NoSuchElementException.
     */
    private String getFirstKeyFromHash(HashMap<String, String> hashMap)
    {
        return hashMap != null ? hashMap.keySet().iterator().next() : null;
    }

    private String getFirstUrlFromHash(HashMap<String, String> hashMap)
    {
        return hashMap != null ? hashMap.get(getFirstKeyFromHash(hashMap)) : null;
    }

    private String getUrlFromHash(HashMap<String, String> hashMap, String key)
    {
        return hashMap != null ? hashMap.get(key) : null;
    }

    /**
     * Two ads are equal only when they have the same runtime class and every listed field matches,
     * with nulls equal only to nulls.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }

        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        BaseAdvertisement that = ( BaseAdvertisement ) o;

        if ( adRequestId != null ? !adRequestId.equals( that.adRequestId ) : that.adRequestId != null )
        {
            return false;
        }
        if ( timestamp != that.timestamp )
        {
            return false;
        }

        if ( responsive != that.responsive )
        {
            return false;
        }
        if ( screenOrientation != that.screenOrientation )
        {
            return false;
        }
        if ( useExternalBrowser != that.useExternalBrowser )
        {
            return false;
        }
        if ( miniBrowserOverviewMode != that.miniBrowserOverviewMode )
        {
            return false;
        }
        if ( adId != null ? !adId.equals( that.adId ) : that.adId != null )
        {
            return false;
        }
        if ( creativeId != null ? !creativeId.equals( that.creativeId ) : that.creativeId != null )
        {
            return false;
        }
        if ( adUnitType != null ? !adUnitType.equals( that.adUnitType ) : that.adUnitType != null )
        {
            return false;
        }
        if ( size != null ? !size.equals( that.size ) : that.size != null )
        {
            return false;
        }
        if ( clickDestinationUrls != null ? !clickDestinationUrls.equals( that.clickDestinationUrls ) : that.clickDestinationUrls != null )
        {
            return false;
        }
        if ( deeplinkUrls != null ? !deeplinkUrls.equals( that.deeplinkUrls ) : that.deeplinkUrls != null )
        {
            return false;
        }
        if ( registerViewabilityUrl != null ? !registerViewabilityUrl.equals( that.registerViewabilityUrl ) : that.registerViewabilityUrl != null )
        {
            return false;
        }
        if ( registerViewabilityUrls != null ? !registerViewabilityUrls.equals( that.registerViewabilityUrls ) : that.registerViewabilityUrls != null )
        {
            return false;
        }
        if ( registerPageViewUrls != null ? !registerPageViewUrls.equals( that.registerPageViewUrls ) : that.registerPageViewUrls != null )
        {
            return false;
        }
        if ( registerClickUrl != null ? !registerClickUrl.equals( that.registerClickUrl ) : that.registerClickUrl != null )
        {
            return false;
        }
        return backToApplicationUrl != null ? backToApplicationUrl.equals( that.backToApplicationUrl ) : that.backToApplicationUrl == null;

    }

    public String getAdId()
    {
        return adId;
    }

    public String getAdRequestId()
    {
        return adRequestId;
    }

    public abstract String getAdContentType();

    public String getAdUnitType()
    {
        return adUnitType;
    }

    public String getBackToApplicationUrl()
    {
        return backToApplicationUrl;
    }

    public HashMap<String, String> getClickDestinationUrls()
    {
        return clickDestinationUrls;
    }

    /**
     * Looks up the click destination URL for the given key; returns null when there is no map or
     * no such key.
     */
    public String getContentUrl(String key)
    {
        return getUrlFromHash(clickDestinationUrls, key);
    }

    public String getCreativeId()
    {
        return creativeId;
    }

    public String getDeeplinkUrl(String key)
    {
        return getUrlFromHash(deeplinkUrls, key);
    }

    public HashMap<String, String> getDeeplinkUrls()
    {
        return deeplinkUrls;
    }

    /**
     * Returns the value for the key getFirstContentUrlKey would give, so the two calls agree on
     * the same map.
     */
    public String getFirstContentUrl()
    {
        return getFirstUrlFromHash(clickDestinationUrls);
    }

    public String getFirstContentUrlKey()
    {
        return getFirstKeyFromHash(clickDestinationUrls);
    }

    public String getFirstDeeplinkUrl()
    {
        return getFirstUrlFromHash(deeplinkUrls);
    }

    public String getRegisterClickUrl()
    {
        return registerClickUrl;
    }

    public Set<String> getRegisterPageViewUrls()
    {
        return registerPageViewUrls;
    }

    public String getRegisterViewabilityUrl()
    {
        return registerViewabilityUrl;
    }

    public Set<String> getRegisterViewabilityUrls()
    {
        return registerViewabilityUrls;
    }

    public int getScreenOrientation()
    {
        return screenOrientation;
    }

    public AdDimensions getSize()
    {
        return size;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Hashes only some of the fields equals compares, plus the content type, so equal objects
     * still hash alike. Responsive, orientation, browser flags, size and adUnitType are left out.
     */
    @Override
    public int hashCode()
    {
        int result = adId != null ? adId.hashCode() : 0;
        result = 31 * result + ( creativeId != null ? creativeId.hashCode() : 0 );
        // Calls the subclass's getAdContentType, which must not return null.
        result = 31 * result + getAdContentType().hashCode();
        result = 31 * result + ( clickDestinationUrls != null ? clickDestinationUrls.hashCode() : 0 );
        result = 31 * result + ( deeplinkUrls != null ? deeplinkUrls.hashCode() : 0 );
        result = 31 * result + ( registerViewabilityUrl != null ? registerViewabilityUrl.hashCode() : 0 );
        result = 31 * result + ( registerViewabilityUrls != null ? registerViewabilityUrls.hashCode() : 0 );
        result = 31 * result + ( registerPageViewUrls != null ? registerPageViewUrls.hashCode() : 0 );
        result = 31 * result + ( registerClickUrl != null ? registerClickUrl.hashCode() : 0 );
        result = 31 * result + ( backToApplicationUrl != null ? backToApplicationUrl.hashCode() : 0 );
        result = 31 * result + ( adRequestId != null ? adRequestId.hashCode() : 0 );
        // Folds the long timestamp into an int by XORing its high and low 32 bits.
        result = 31 * result + (int) ( timestamp ^ ( timestamp >>> 32 ) );
        return result;
    }

    public boolean isOverviewModeEnabled()
    {
        return miniBrowserOverviewMode;
    }

    public boolean isResponsive()
    {
        return responsive;
    }

    /**
     * Only keys present in the JSON overwrite fields, so parsing into an existing object keeps
     * values for absent keys. The browser flags and request id are the exception: they are
     * assigned every time.
     */
    @Override
    public void parseFromJSON( JSONObject jsonObject ) throws AdException
    {
        try
        {
            if( jsonObject.has( "campaign_id" ) )
            {
                adId = jsonObject.getString( "campaign_id" );
            }

            if( jsonObject.has( "creative_id" ) )
            {
                creativeId = jsonObject.getString( "creative_id" );
            }

            if ( jsonObject.has( "size" ) ) {
                // A present "size" key replaces any existing dimensions with a new AdDimensions.
                size = new AdDimensions( jsonObject.getJSONObject( "size" ) );
            }

            if( jsonObject.has( "responsive" ) )
            {
                responsive = jsonObject.getBoolean( "responsive" );
            }

            if( jsonObject.has( "orientation" ) )
            {
                // Only 1 and 2 are kept; anything else becomes 0
                switch( jsonObject.getInt( "orientation" ) )
                {
                    case 1:
                        screenOrientation = 1;
                        break;
                    case 2:
                        screenOrientation = 2;
                        break;
                    default:
                        screenOrientation = 0;
                        break;
                }
            }

            if( jsonObject.has( "click_destination_urls" ) )
            {
                // Replaces the whole map instead of merging into it.
                clickDestinationUrls = DefaultTextureSource.toStringMap(jsonObject.getJSONObject( "click_destination_urls" ));
            }

            if( jsonObject.has( "deeplink_urls" ) )
            {
                deeplinkUrls = DefaultTextureSource.toStringMap(jsonObject.getJSONObject( "deeplink_urls" ));
            }

            if ( jsonObject.has( "viewability_url" ) )
            {
                registerViewabilityUrl = jsonObject.getString( "viewability_url" );
            }

            if ( jsonObject.has( "viewability_urls" ) )
            {
                // A fresh set drops earlier entries, and repeated URLs in the array collapse into
                // one.
                registerViewabilityUrls = new HashSet<>();

                JSONArray viewAbilityUrlsJsonArray =
                        jsonObject.getJSONArray( "viewability_urls" );
                for ( int i = 0; i < viewAbilityUrlsJsonArray.length(); i++ )
                {
                    registerViewabilityUrls.add( viewAbilityUrlsJsonArray.getString( i ) );
                }
            }

            if ( jsonObject.has( "page_view_urls" ) )
            {
                registerPageViewUrls = new HashSet<>();

                JSONArray pageViewUrlsJsonArray =
                        jsonObject.getJSONArray( "page_view_urls" );
                for ( int i = 0; i < pageViewUrlsJsonArray.length(); i++ )
                {
                    registerPageViewUrls.add( pageViewUrlsJsonArray.getString( i ) );
                }
            }

            if ( jsonObject.has( "click_url" ) )
            {
                registerClickUrl = jsonObject.getString( "click_url" );
            }

            if ( jsonObject.has( "back_to_application_url" ) )
            {
                backToApplicationUrl = jsonObject.getString( "back_to_application_url" );
            }

            // Assigned on every parse, so a missing key resets the flag to true (external browser)
            // and overview mode to false. This holds even when the object already held other
            // values.
            useExternalBrowser = jsonObject.optBoolean( "use_external_browser", true );
            miniBrowserOverviewMode = jsonObject.optBoolean( "overview_mode", false );

            // A missing key gives null, so an earlier request id is cleared.
            adRequestId = jsonObject.optString( "ad_request_id", null );
        }
        catch( JSONException e )
        {
            throw new AdException( "Invalid JSONMapping for Advertisement", e );
        }
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            if ( adId != null )
            {
                jsonObject.put( "campaign_id", adId );
            }

            if ( creativeId != null )
            {
                jsonObject.put( "creative_id", creativeId );
            }

            if ( size != null )
            {
                jsonObject.put( "size", size.parseToJSON() );
            }

            // These two are always written, even at their defaults of false and 0.
            jsonObject.put( "responsive", responsive );
            jsonObject.put( "orientation", screenOrientation );

            if ( clickDestinationUrls != null )
            {
                jsonObject.put( "click_destination_urls", new JSONObject( clickDestinationUrls ) );
            }

            if ( deeplinkUrls != null )
            {
                jsonObject.put( "deeplink_urls", new JSONObject( deeplinkUrls ) );
            }

            if ( registerViewabilityUrl != null )
            {
                jsonObject.put( "viewability_url", registerViewabilityUrl );
            }

            // Empty sets are left out, so parsing the output back leaves the set null instead of
            // empty.
            if ( registerViewabilityUrls != null
                    && !registerViewabilityUrls.isEmpty() )
            {
                JSONArray urlsArray = new JSONArray();
                for ( String url : registerViewabilityUrls )
                {
                    urlsArray.put( url );
                }
                jsonObject.put( "viewability_urls", urlsArray );
            }

            if ( registerPageViewUrls != null
                    && !registerPageViewUrls.isEmpty() )
            {
                JSONArray urlsArray = new JSONArray();
                for ( String url : registerPageViewUrls )
                {
                    urlsArray.put( url );
                }

                jsonObject.put( "page_view_urls", urlsArray );
            }

            if ( registerClickUrl != null )
            {
                jsonObject.put( "click_url", registerClickUrl );
            }

            if ( backToApplicationUrl != null )
            {
                jsonObject.put( "back_to_application_url", backToApplicationUrl );
            }

            // Written only when it differs from the parse default of true, so a round trip still
            // restores it.
            if ( !useExternalBrowser )
            {
                jsonObject.put("use_external_browser", useExternalBrowser);
            }

            // Written only when true, matching the parse default of false.
            if ( miniBrowserOverviewMode )
            {
                jsonObject.put("overview_mode", miniBrowserOverviewMode);
            }

            if ( adRequestId != null )
            {
                jsonObject.put( "ad_request_id", adRequestId );
            }
        }
        catch( JSONException | AdException e )
        {
            // Just don't do anything
        }

        return jsonObject;
    }

    public void setAdId( String adId )
    {
        this.adId = adId;
    }

    public void setAdRequestId( String adRequestId )
    {
        this.adRequestId = adRequestId;
    }

    public void setBackToApplicationUrl( String backToApplicationUrl )
    {
        this.backToApplicationUrl = backToApplicationUrl;
    }

    public void setCreativeId( String creativeId )
    {
        this.creativeId = creativeId;
    }

    public void setOverviewModeEnabled( boolean miniBrowserOverviewMode )
    {
        this.miniBrowserOverviewMode = miniBrowserOverviewMode;
    }

    public void setRegisterClickUrl( String registerClickUrl )
    {
        this.registerClickUrl = registerClickUrl;
    }

    public void setRegisterPageViewUrls( Set<String> registerPageViewUrls )
    {
        this.registerPageViewUrls = registerPageViewUrls;
    }

    public void setRegisterViewabilityUrl( String registerViewabilityUrl )
    {
        this.registerViewabilityUrl = registerViewabilityUrl;
    }

    public void setRegisterViewabilityUrls( Set<String> registerViewabilityUrls )
    {
        this.registerViewabilityUrls = registerViewabilityUrls;
    }

    public void setTimestamp( long timestamp )
    {
        this.timestamp = timestamp;
    }

    public void setUseExternalBrowser( boolean useExternalBrowser )
    {
        this.useExternalBrowser = useExternalBrowser;
    }

    public boolean shouldUseExternalBrowser()
    {
        return useExternalBrowser;
    }

    /**
     * Relies on Java serialization of this object and its subclass fields.
     */
    public byte[] toBytes() throws AdException
    {
        return ObjectSerializer.toBytes(this);
    }

    @Override
    public String toString()
    {
        return "Ad [" + "AdId:" + this.getAdId() + "], [" + "ContentType:" + this.getAdContentType() + " ]";
    }

    public abstract boolean isVideo();
}
