package com.nornera.android.ads.private_;

import android.app.Activity;

import com.nornera.android.ads.views.CloseableLayout;

/**
 * Holds a closeable ad layout and an optional listener that is notified of close, back press and host activity events.
 */
public class AdLayoutHolder {

  private CloseableLayout layout;
  /**
   * May be null. Then close and activity events do nothing, and back presses count as not handled.
   */
  Listener listener;

  public AdLayoutHolder(CloseableLayout layout, Listener listener) {
    this.layout = layout;
    this.listener = listener;
  }

  public CloseableLayout getLayout() {
    return layout;
  }

  public void close() {
    if(listener != null) {
      listener.onClose();
    }
  }

  public boolean handleBackPress() {
    // Returns false when there is no listener.
    return listener != null && listener.isBackPressHandled();
  }

  public void onHostActivity(Activity activity) {
    if(listener != null) {
      listener.onActivityEvent(activity);
    }
  }

  public interface Listener {

    void onClose();

    void onActivityEvent(Activity activity);

    boolean isBackPressHandled();
  }
}
