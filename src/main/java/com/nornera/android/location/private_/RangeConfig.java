/*
 * A mutable min/max pair that carries an IntRange through JSON via RangeJson. Both values start at
 * 0 with the no-argument constructor, and toRange rebuilds the range with IntRange.of.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.IntRange;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class RangeConfig implements JsonSerializable
{
    int min;
    int max;

    /**
     * The range must be non-null.
     */
    public RangeConfig(IntRange range)
    {
        this.min = range.getMin();
        this.max = range.getMax();
    }

    public RangeConfig()
    {
    }

    public IntRange toRange()
    {
        return IntRange.of(min, max);
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws AdException
    {
        RangeJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws AdException
    {
        return RangeJson.toJson(this);
    }
}
