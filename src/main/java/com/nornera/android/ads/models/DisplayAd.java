/*
 * Holds an ad whose content is a markup string, kept in the shared advertisement model with a
 * "display" content type. Parsing and writing add the "markup" key on top of the base fields, and
 * hasValidMarkup checks that string with MarkupUtils.
 */
package com.nornera.android.ads.models;

import com.nornera.android.ads.util.MarkupUtils;
import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayAd extends BaseAdvertisement
{
    /**
     * Has no initializer on purpose: the base constructor fills it through parseFromJSON before
     * this class's fields would be initialized.
     */
    public String markup;

    public DisplayAd()
    {
    }

    public String getMarkup()
    {
        return markup;
    }

    public boolean hasValidMarkup()
    {
        return MarkupUtils.isValidMarkup( markup );
    }

    @Override
    public void parseFromJSON( JSONObject jsonObject ) throws AdException
    {
        // The base fields are parsed first, so a failure there throws before markup is read.
        super.parseFromJSON( jsonObject );

        try
        {
            if ( jsonObject.has( "markup" ) )
            {
                markup = jsonObject.getString( "markup" );
            }
        }
        catch( JSONException e )
        {
            // Rethrown without a cause; only the JSON exception's stack trace is copied over.
            AdException adException =
                    new AdException( "Invalid JSONMapping for Advertisement" );
            adException.setStackTrace( e.getStackTrace() );
            throw adException;
        }
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject jsonObject = super.parseToJSON();

        try
        {
            if ( markup != null )
            {
                jsonObject.put( "markup", markup );
            }
        }
        catch( Exception e )
        {
            // Just don't do anything
        }

        return jsonObject;
    }

    /**
     * The base constructor calls the override above, so markup is filled by the time this returns.
     */
    public DisplayAd( JSONObject jsonObject, String adUnitType) throws AdException
    {
        super(jsonObject, adUnitType);
    }

    public String getAdContentType() {
        return "display";
    }

    @Override
    public boolean isVideo() {
        return false;
    }
}
