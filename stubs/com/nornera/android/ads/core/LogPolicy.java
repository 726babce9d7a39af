// Stand-in for the ads SDK (outside code, served by no registry): the log category of errors with no other.
package com.nornera.android.ads.core;

public enum LogPolicy {
    DEFAULT
}
