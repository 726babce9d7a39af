// Stand-in for the ads SDK (outside code, served by no registry): the ads SDK's controller of shown ads (nothing here calls it).
package com.nornera.android.ads.private_;

public interface AdsController {
}
