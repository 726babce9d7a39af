// Stand-in for the ads SDK (outside code, served by no registry): the level an ads log entry is filed at.
package com.nornera.android.ads.core;

public enum AdsLogLevel {
    ERROR
}
