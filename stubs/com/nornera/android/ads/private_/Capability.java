// Stand-in for the ads SDK (outside code, served by no registry): the device capabilities an ad may ask about.
package com.nornera.android.ads.private_;

public enum Capability {
    CALENDAR,
    INLINE_VIDEO,
    STORE_PICTURE,
    TEL,
    SMS
}
