// Stand-in for a missing part of the location SDK copy: a batch of sensor readings.
package com.nornera.android.location.private_;

public class SensorBatch {
}
