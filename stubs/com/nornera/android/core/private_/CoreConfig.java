// Stand-in for the location/ads SDK core (outside code, served by no registry): the core's upload section of a config, an UploadPolicyConfig.
package com.nornera.android.core.private_;

public class CoreConfig extends UploadPolicyConfig {
}
