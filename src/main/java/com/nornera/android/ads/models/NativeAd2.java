/*
 * Holds a native ad whose parts (title, description, images, call to action, expiry text and
 * rating) are read from and written to JSON on top of the shared advertisement fields. The JSON
 * constructor fixes the unit type to "native", and the base constructor calls the parseFromJSON
 * override here. Every part is optional and stays null when absent.
 */
package com.nornera.android.ads.models;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd2 extends BaseAdvertisement
{
    /**
     * Fields have no initializers so values set by parseFromJSON during the base constructor are
     * not overwritten afterwards.
     */
    private String title;
    private String description;
    private String highlightText;
    private String iconUrl;
    private String imageUrl;
    private String callToAction;
    private String expirationText;
    /**
     * Boxed so a missing rating stays null and is left out of parseToJSON output.
     */
    private Double rating;

    public NativeAd2()
    {
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getHighlightText()
    {
        return highlightText;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getCallToAction()
    {
        return callToAction;
    }

    public String getExpirationText()
    {
        return expirationText;
    }

    public Double getRating()
    {
        return rating;
    }

    @Override
    public void parseFromJSON( JSONObject jsonObject ) throws AdException
    {
        // Base fields are parsed first; the native keys below are read only if that succeeds.
        super.parseFromJSON( jsonObject );

        try
        {
            // A key that is present but JSON null is skipped, leaving the field as it was instead
            // of storing a value for it.
            if ( jsonObject.has( "title" ) && !jsonObject.isNull( "title" ) )
            {
                title = jsonObject.getString( "title" );
            }

            if ( jsonObject.has( "description" ) && !jsonObject.isNull( "description" ) )
            {
                description = jsonObject.getString( "description" );
            }

            if ( jsonObject.has( "highlight_text" ) && !jsonObject.isNull( "highlight_text" ) )
            {
                highlightText = jsonObject.getString( "highlight_text" );
            }

            if ( jsonObject.has( "icon_url" ) && !jsonObject.isNull( "icon_url" ) )
            {
                iconUrl = jsonObject.getString( "icon_url" );
            }

            if ( jsonObject.has( "image_url" ) && !jsonObject.isNull( "image_url" ) )
            {
                imageUrl = jsonObject.getString( "image_url" );
            }

            if ( jsonObject.has( "call_to_action" ) && !jsonObject.isNull( "call_to_action" ) )
            {
                callToAction = jsonObject.getString( "call_to_action" );
            }

            if ( jsonObject.has( "expiration_text" ) && !jsonObject.isNull( "expiration_text" ) )
            {
                expirationText = jsonObject.getString( "expiration_text" );
            }

            // Unlike the text keys this has no null check, so a JSON null rating makes getDouble
            // throw, which surfaces as an AdException.
            if ( jsonObject.has( "rating" ) )
            {
                rating = jsonObject.getDouble( "rating" );
            }

        }
        catch( JSONException e )
        {
            throw new AdException( "Invalid JSONMapping for Advertisement", e );
        }
    }

    @Override
    public JSONObject parseToJSON()
    {
        // Starts from the base JSON, which may already be partial if a base step failed.
        JSONObject jsonObject = super.parseToJSON();

        try
        {
            if ( title != null )
            {
                jsonObject.put( "title", title );
            }

            if ( description != null )
            {
                jsonObject.put("description", description);
            }

            if ( highlightText != null )
            {
                jsonObject.put( "highlight_text", highlightText );
            }

            if ( iconUrl != null )
            {
                jsonObject.put( "icon_url", iconUrl );
            }

            if ( imageUrl != null )
            {
                jsonObject.put( "image_url", imageUrl );
            }

            if( callToAction != null )
            {
                jsonObject.put( "call_to_action", callToAction );
            }

            if ( expirationText != null )
            {
                jsonObject.put( "expiration_text", expirationText );
            }

            if ( rating != null )
            {
                jsonObject.put( "rating", rating );
            }
        }
        catch( JSONException e )
        {
            //do nothing
        }

        return jsonObject;
    }

    /**
     * Content type and unit type are both "native" for ads built this way.
     */
    public NativeAd2( JSONObject jsonObject ) throws AdException
    {
        super(jsonObject,  "native");
    }

    @Override
    public String getAdContentType() {
        return "native";
    }

    @Override
    public boolean isVideo() {
        return false;
    }
}
