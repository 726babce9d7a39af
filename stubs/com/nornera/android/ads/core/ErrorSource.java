// Stand-in for the ads SDK (outside code, served by no registry): the log category of errors in the ads' own code.
package com.nornera.android.ads.core;

public enum ErrorSource {
    ADS
}
