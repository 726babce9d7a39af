/*
 * Holds the start and end of a MeaningfulTimeData as ints and moves them between that type and a
 * JSON object with "start" and "end" keys. The constructor or parseFromJSON fills the fields, and
 * toPair or parseToJSON reads them back out.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON form of a MeaningfulTimeData: its "start" and "end".
 */
public class ValuePair implements JsonSerializable
{
  int start;
  int end;

  /**
   * Leaves start and end at 0 until parseFromJSON fills them.
   */
  public ValuePair()
  {
  }

  public ValuePair(MeaningfulTimeData data)
  {
    this.start = data.getStart();
    this.end = data.getEnd();
  }

  public MeaningfulTimeData toPair()
  {
    return new MeaningfulTimeData(start, end);
  }

  @Override
  public void parseFromJSON(JSONObject json) throws AdException
  {
    try
    {
      // getInt throws on a missing key or a value that cannot be converted, and in that case end
      // is not read if start fails.
      start = json.getInt("start");
      end = json.getInt("end");
    }
    catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  @Override
  public JSONObject parseToJSON() throws AdException
  {
    try
    {
      JSONObject json = new JSONObject();
      json.put("start", start);
      json.put("end", end);
      return json;
    }
    catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
