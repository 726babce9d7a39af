// Stand-in for the ads SDK (outside code, served by no registry): the ad activity that video ads are shown in.
package com.nornera.android.ads;

public class VideoAdActivity extends AdActivity {
}
