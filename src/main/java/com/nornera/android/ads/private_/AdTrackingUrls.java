/*
 * Holds four tracking URL strings for an ad and converts them to and from JSON. Both directions go
 * through AdTrackingUrlsMapper, so the JSON keys are defined there.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class AdTrackingUrls implements JsonSerializable
{

  public String firstUrl;

  public String secondUrl;

  public String thirdUrl;

  public String fourthUrl;

  public String getFirstUrl()
  {
    return firstUrl;
  }

  public String getSecondUrl()
  {
    return secondUrl;
  }

  public String getThirdUrl()
  {
    return thirdUrl;
  }

  public String getFourthUrl()
  {
    return fourthUrl;
  }

  @Override
  public void parseFromJSON(JSONObject source) throws AdException
  {
    AdTrackingUrlsMapper.fromJSON(this, source);
  }

  @Override
  public JSONObject parseToJSON() throws AdException
  {
    return AdTrackingUrlsMapper.toJSON(this);
  }

  /**
   * Parses at once, and an AdException from the mapper propagates out of the constructor, so no
   * partly built object is returned.
   */
  public AdTrackingUrls(JSONObject source) throws AdException
  {
    parseFromJSON(source);
  }

  public AdTrackingUrls()
  {
  }

}
