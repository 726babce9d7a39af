// Stand-in for the location/ads SDK core (outside code, served by no registry): a fragment factory (the
// ColorPickerView an activity request carries) that also creates its fragment under the name create.
package com.nornera.android.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public interface FragmentFactory extends ColorPickerView {
    Fragment create(Activity activity, Bundle extras);
}
