// Stand-in for the ads SDK (outside code, served by no registry): why an ad request gave no ad.
package com.nornera.android.ads;

public enum AdError {
    NO_FILL, INVALID_SDK_VERSION, INTERNAL_ERROR, INVALID_REQUEST
}
