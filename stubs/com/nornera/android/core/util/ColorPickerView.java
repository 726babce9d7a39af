// Stand-in for the location/ads SDK core (outside code, served by no registry): a fragment factory; an ad activity
// asks it for the fragment to show, handing on its arguments.
package com.nornera.android.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public interface ColorPickerView {

    Fragment createFragment(Activity activity, Bundle args);
}
