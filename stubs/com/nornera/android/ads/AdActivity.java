// Stand-in for the location/ads SDK's ad activity (outside code, served by no registry): an empty activity; the
// callers here only name its class.
package com.nornera.android.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
