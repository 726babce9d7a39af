/*
 * Converts a Transition's numeric activity and transition codes into readable names and back, and
 * serializes those names through ActivityTransitionJson. The two string fields are the only state.
 * The Transition constructor fills them, parseFromJSON overwrites them from keys that are present,
 * and toActivityRecord turns them back into codes.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class ActivityTransitionInfo implements JsonSerializable
{
    String activityType;
    String transitionType;

    public ActivityTransitionInfo()
    {
    }

    /**
     * Codes without a case are stored as "unknown" and come back from toActivityRecord as 4, so 5,
     * for example, becomes 4 after a round trip.
     */
    public ActivityTransitionInfo(Transition activityRecord)
    {
        this.activityType = toActivityName(activityRecord.getActivityType());
        this.transitionType = toTransitionName(activityRecord.getTransitionType());
    }

    /**
     * Both fields must be non-null here, because a switch on a null String throws
     * NullPointerException. That happens after the no-argument constructor when the JSON lacked
     * either key.
     */
    public Transition toActivityRecord()
    {
        return new Transition(
                toActivityCode(activityType),
                toTransitionCode(transitionType)
        );
    }

    // Numeric activity codes as carried by Transition; 4 stands for an unknown activity
    private String toActivityName(int activityCode)
    {
        switch(activityCode)
        {
            case 0 : return "in_vehicle";
            case 1 : return "on_bicycle";
            case 2 : return "on_foot";
            case 3 : return "still";
            case 7 : return "walking";
            case 8 : return "running";
            default: return "unknown";
        }
    }

    private int toActivityCode(String activityName)
    {
        switch(activityName)
        {
            case "in_vehicle" : return 0;
            case "on_bicycle" : return 1;
            case "on_foot" : return 2;
            case "still" : return 3;
            case "walking" : return 7;
            case "running" : return 8;
            default: return 4;
        }
    }

    // Transition codes: 0 is enter, anything else is exit
    private String toTransitionName(int transitionCode)
    {
        switch (transitionCode)
        {
            case 0:return "transition_enter";
            case 1:return "transition_exit";
            default: return "transition_exit";
        }
    }

    /**
     * Any name other than "transition_enter", including "transition_exit", yields 1.
     */
    private int toTransitionCode(String transitionName)
    {
        switch (transitionName)
        {
            case "transition_enter":return 0;
            case "transition_exit":return 1;
            default: return 1;
        }
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws AdException
    {
        ActivityTransitionJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws AdException
    {
        return ActivityTransitionJson.toJson(this);
    }
}
