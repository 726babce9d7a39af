/*
 * Wraps Android's Geocoder for lookups from a place name to an address and from coordinates to an
 * address, each asking for one result. Both go through geocode, which gives null when there is no
 * context, no geocoder, an IOException or NullPointerException, or no results. mergeAddresses then
 * fills the fields the first result lacks from later results. Each public method overwrites part
 * of the result with the caller's own input.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.util.Validator;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class GeocoderUtils {
	
	//region Tag
	private final static String TAG = LogTag.of(GeocoderUtils.class);
	//endregion
	
	private GeocoderUtils() {}
	
	public static Address getAddressFromName(Context context, Locale locale, String addressName) {
		Address resultAddress = geocode(context, locale, addressName, null, null);
		
		if(resultAddress != null) {
			// The address line is replaced by the queried name, so the result keeps the text that
			// was searched for.
			resultAddress.setAddressLine(0, addressName);
		}
		
		return resultAddress;
	}
	
	public static Address getAddressFromLocation(Context context, double latitude, double longitude) {
		// Reverse lookups always use the English locale, whatever the device locale is.
		Address resultAddress = geocode(context, Locale.ENGLISH, null, latitude, longitude);
		
		if (resultAddress != null) {
			// The queried coordinates replace whatever coordinates the geocoder returned.
			resultAddress.setLatitude(latitude);
			resultAddress.setLongitude(longitude);
		}
		
		return resultAddress;
		
	}
	
	private static Address geocode(Context context, Locale locale, String addressName, Double latitude, Double longitude)
	{
		Address address = null;

		if (context != null)
		{
			List<Address> results = null;

			try
			{
				if (Geocoder.isPresent())
				{
					Geocoder geocoder = new Geocoder(context.getApplicationContext(), locale);

					// A non-null name selects a forward lookup; otherwise the coordinates are
					// used.
					if (addressName != null)
					{
						results = geocoder.getFromLocationName(addressName, 1);
					}
					else
					{
						results = geocoder.getFromLocation(latitude, longitude, 1);
					}
				}
			}
			catch (NullPointerException | IOException e)
			{
				// Empty
			}

			// This runs even after a failed lookup, where results is still null and the merge
			// yields null.
			address = mergeAddresses(results);
		}

		return address;
	}

	private static Address mergeAddresses(List<Address> results)
	{
		Address address = null;

		if (results != null)
		{
			for (Address result : results)
			{
				if (address == null)
				{
					// The first result becomes the base and is changed in place by the later
					// results.
					address = result;
				}
				else
				{
					// Only fields that are still null are filled, so the earliest non-null value
					// wins. Example: the first result has no postal code and the second does, so
					// the second's postal code is copied.
					if (address.getCountryName() == null)
					{
						address.setCountryName(result.getCountryName());
					}

					if (address.getCountryCode() == null)
					{
						address.setCountryCode(result.getCountryCode());
					}

					if (address.getAdminArea() == null)
					{
						address.setAdminArea(result.getAdminArea());
					}

					if (address.getSubAdminArea() == null)
					{
						address.setSubAdminArea(result.getSubAdminArea());
					}

					if (address.getLocality() == null)
					{
						address.setLocality(result.getLocality());
					}

					if (address.getSubLocality() == null)
					{
						address.setSubLocality(result.getSubLocality());
					}

					if (address.getPostalCode() == null)
					{
						address.setPostalCode(result.getPostalCode());
					}

					if (address.getThoroughfare() == null)
					{
						address.setThoroughfare(result.getThoroughfare());
					}

					if (address.getSubThoroughfare() == null)
					{
						address.setSubThoroughfare(result.getSubThoroughfare());
					}

					if (address.getAddressLine(0) == null)
					{
						address.setAddressLine(0, result.getAddressLine(0));
					}

					// Coordinates are copied only as a pair, and only when the base lacks one of
					// them.
					if (!hasCoordinates(address) && hasCoordinates(result))
					{
						address.setLatitude(result.getLatitude());
						address.setLongitude(result.getLongitude());
					}
				}

				// Once the base has coordinates and all ten fields are non-empty, the remaining
				// results are not read.
				if (address != null && hasCoordinates(address) && Validator.areNotNullNorEmpty(address.getCountryName(), address.getCountryCode(), address.getAdminArea(), address.getSubAdminArea(), address.getPostalCode(), address.getThoroughfare(), address.getSubThoroughfare(), address.getLocality(), address.getSubLocality(), address.getAddressLine(0)))
				{
					break;
				}
			}
		}

		return address;
	}

	private static boolean hasCoordinates(Address address)
	{
		return address.hasLatitude() && address.hasLongitude();
	}

}
