// Stand-in for a missing part of the location SDK copy: a change of the campaigns.
package com.nornera.android.location.private_;

public class CampaignChange {
}
