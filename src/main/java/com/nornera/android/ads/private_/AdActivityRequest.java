/*
 * Immutable description of an activity launch: a payload, a request code, optional extras and the
 * activity class to start.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.core.util.ColorPickerView;

public class AdActivityRequest {
  private final ColorPickerView payload;
  private final int requestCode;
  private final Class<?> activityClass;
  private final Bundle extras;

  /**
   * The shorter constructors fill in null extras and AdActivity as the target, delegating to the
   * four-argument one.
   */
  public AdActivityRequest(ColorPickerView payload, int requestCode) {
    this(payload, requestCode, null, AdActivity.class);
  }

  public ColorPickerView getPayload() {
    return payload;
  }

  public int getRequestCode() {
    return requestCode;
  }

  public Bundle getExtras() {
    return extras;
  }

  public Class<?> getActivityClass() {
    return activityClass;
  }

  public AdActivityRequest(ColorPickerView payload, int requestCode, Bundle extras) {
    this(payload, requestCode, extras, AdActivity.class);
  }

  /**
   * No argument is checked, so null values pass straight through to the getters.
   */
  public AdActivityRequest(ColorPickerView payload, int requestCode, Bundle extras, Class<?> activityClass) {
    this.payload = payload;
    this.requestCode = requestCode;
    this.extras = extras;
    this.activityClass = activityClass;
  }
}
