// Stand-in for the location/ads SDK core (outside code, served by no registry): the base of the SDK's own
// fragments (a platform fragment, as the SDK's activities host them).
package com.nornera.android.core;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
