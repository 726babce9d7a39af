// Stand-in for a missing part of the location SDK copy: a change of the location config.
package com.nornera.android.location.private_;

public class ConfigChange {
}
