// Stand-in for the location/ads SDK core (outside code, served by no registry): the SDK's feature switches (none set).
package com.nornera.android.core.private_;

public class FeatureFlags {
}
