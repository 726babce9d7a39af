/*
 * Shared base for ad providers. It tracks which screens get banner-height updates, which activity
 * classes are waiting on an ad load, and whether the soft keyboard is open. Subclasses override
 * the no-op show, load and release hooks, and call notifyBannerHeight and notifyRequestsDone when
 * a banner resizes or an ad arrives. For keyboard tracking, onResume attaches this controller as a
 * layout listener on the content view, and each layout pass compares that view's height with the
 * display height. onPause detaches it again.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.app.ComponentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.core.Lib;
import app.ui.imagelist.AdLoadResult;

import com.ixlevia.photostudio.utils.DebugFlags;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class AdController implements ViewTreeObserver.OnGlobalLayoutListener {
  /**
   * Held weakly so a registered screen can still be collected. An entry whose listener was
   * collected stays in the list until removeProgressListener(null) matches its empty reference.
   */
  protected final List<WeakReference<ProgressListener>> progressListeners = new ArrayList<>();

  protected final Map<String, AdRequestListener> pendingRequests = new HashMap<>();
  protected final Map<Integer, CachedAd> nativeAdHolderMap = new HashMap<>();

  private View rootView;

  private boolean keyboardVisible = false;

  /**
   * Set when a caller reports the keyboard state directly, so that the following layout pass does
   * not overwrite that report with a height measurement.
   */
  private boolean skipNextLayout = false;

  /**
   * Reads the keyboardVisible field when it runs rather than a captured value, so a delayed run
   * reports the state at the moment it fires.
   */
  private final Runnable keyboardHideTask = () -> notifyKeyboardState();

  protected DismissListener dismissListener;
  protected InterstitialLoadListener interstitialListener;

  public interface AdRequestListener {
    void onAdLoaded(Object ad);
    void onAdFailed();
  }

  public interface ProgressListener { void onBannerHeightChanged(int height); }

  public interface AdClosedListener { void onAdClosed(); }

  public interface DismissListener { void onDismiss(); }

  public interface InterstitialLoadListener {
    void onInterstitialAdLoaded();
  }

  public static class CachedAd {
    public Object ad;
    public final MutableLiveData<CachedAd> listeners = new MutableLiveData<>();
    public boolean loading = false;
    public long loadedAt;
    /**
     * Static, so changing it alters the expiry window of every cached ad at once.
     */
    public static long timeoutMillis = TimeUnit.MINUTES.toMillis(1L);

    public boolean shown = false;

    /**
     * An entry whose loadedAt was never set is still 0, so it counts as expired at once.
     */
    public boolean isExpired()
    {
      return System.currentTimeMillis() - loadedAt > timeoutMillis;
    }
  }
  /**
   * Reads the cached ads switch only when Lib.isFreeVersion() is false; otherwise it returns false
   * without consulting the cache.
   */
  public boolean isAdEnabled() {
    if (!Lib.isFreeVersion()) {
      return Lib.getDataCache().isAdsEnabled();
    } else {
      return false;
    }
  }

  /**
   * Treats the keyboard as open when the content view is more than 200 dp shorter than the
   * display. Example: density 2.0 gives a 400 px threshold, and a 2000 px display with a 1500 px
   * view differs by 500, so the result is true.
   */
  private boolean isKeyboardShown(View rootView) {
    final int softKeyboardHeight = 200;
    int heightDiff = rootView.getHeight();
    DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
    int heightThreshold = (int) (softKeyboardHeight * dm.density);
    return dm.heightPixels - heightDiff > heightThreshold;
  }

  private void notifyKeyboardState() {
    onKeyboardChanged(keyboardVisible);
  }

  public void onKeyboardChanged(boolean isVisible) {
  }

  /**
   * Matches by identity and removes every matching entry. Passing null also drops entries whose
   * listener has been collected.
   */
  public void removeProgressListener(ProgressListener listener) {
    Iterator<WeakReference<ProgressListener>> iterator = progressListeners.iterator();
    while (iterator.hasNext()) {
      WeakReference<ProgressListener> listenerWeakReference = iterator.next();
      if (listenerWeakReference != null && listenerWeakReference.get() == listener) {
        iterator.remove();
      }
    }
  }

  protected void notifyBannerHeight(Context context, int height) {
    for (WeakReference<ProgressListener> listenerWeakReference : progressListeners) {
      // Only a listener that is the very same object as the context receives the height.
      if (listenerWeakReference != null && listenerWeakReference.get() != null && context == listenerWeakReference.get()) {
        listenerWeakReference.get().onBannerHeightChanged(height);
      }
    }
  }

  /**
   * Drops the waiting listener stored under this activity's class name so it is not called later;
   * the isEmpty check only skips the lookup.
   */
  public void clearRequestFor(ComponentActivity context) {
    String key = context.getClass().getName();
    if (!pendingRequests.isEmpty()) {
      pendingRequests.remove(key);
    }
  }

  /**
   * Hands the same ad to every waiting listener and removes each entry right after its call, so
   * the map ends up empty.
   */
  protected void notifyRequestsDone(Object ad) {
    Iterator<Map.Entry<String, AdRequestListener>> iterator = pendingRequests.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, AdRequestListener> entry = iterator.next();
      entry.getValue().onAdLoaded(ad);
      iterator.remove();
    }
  }

  public abstract void bindAdViewHolder(RecyclerView.ViewHolder holder);

  public interface RewardedAdCallback2<RewardItem> {
    void onRewardedAdLoaded();
    void onRewardedAdOpened();
    void onRewardedAdDismissed();
    void onUserEarnedReward(RewardItem reward);
    void onRewardedAdFailed(int errCode);
  }

  /**
   * Default no-op hooks; the base class shows and loads nothing.
   */
  public void removeBanner(ComponentActivity activity) {}
  public void showBanner(ComponentActivity activity) {}
  public void showInterstitial(ComponentActivity activity) {}
  public void initialize(ComponentActivity activity) {}
  public void showRewardedAd(Context context) {}
  public void releaseRewardedAd(Context context) {}
  public void loadInterstitial(Context context) {}
  public void loadRewardedAd(Context context) {}

  public boolean isAdReady()
  {
    return true;
  }

  public boolean hasRewardedAd() {
    return false;
  }

  public void setRewardedListener(RewardedAdCallback2<?> listener) {

  }

  public void setRewardedLoading(boolean loading) {}

  public void requestNativeAd(ComponentActivity context, int type, int adKey, AdController.AdRequestListener listener) {

  }
  public void showBanner(ComponentActivity activity, View view, int layoutId) {}

  public void removeBanner(ComponentActivity activity, View view, int layoutId) {}

  public void setDismissListener(DismissListener listener) {
    dismissListener = listener;
  }

  /**
   * Uses ad key 0. The base loadAdInternal returns null, so without an override callers get null.
   */
  public AdLoadResult<Object> loadAd(Context context) {
    return loadAdInternal(context, 0);
  }

  public AdLoadResult<Object> loadAdInternal(Context context, int adKey) {
    return null;
  }
  /**
   * Notifies at once, and only on a real change, so repeated identical reports neither re-notify
   * nor set the skip flag.
   */
  public void setKeyboardVisible(boolean isVisible) {
    if (keyboardVisible != isVisible) {
      keyboardVisible = isVisible;
      skipNextLayout = true;
      onKeyboardChanged(isVisible);
    }
  }

  /**
   * Returns true when the stored country code matches any entry in DebugFlags.countryCodes,
   * ignoring case, or when Lib.isThemeCheckEnabled() is true. An empty or missing code skips the
   * list, leaving the theme check to decide.
   */
  public boolean shouldShowAds() {
    String isoCode = Lib.getMessenger().getString("COUNTRY_CODE");
    boolean hasManyPagesAndAds = false;
    if (!TextUtils.isEmpty(isoCode)) {
      for (String code : DebugFlags.countryCodes) {
        if (isoCode.equalsIgnoreCase(code)) {
          hasManyPagesAndAds = true;
          break;
        }
      }
    }
    if (!hasManyPagesAndAds && !Lib.isThemeCheckEnabled()) {
      return false;
    }

    return true;
  }

  @Override
  public void onGlobalLayout() {
    if (rootView == null) return;
    // Consumes exactly one pass after setKeyboardVisible.
    if (skipNextLayout) {
      skipNextLayout = false;
      return;
    }
    boolean isKeyboardShown = isKeyboardShown(rootView);
    if (keyboardVisible != isKeyboardShown) {
      keyboardVisible = isKeyboardShown;
      // Cancels a pending hide report, so if the keyboard reopens within 20 ms only the show is
      // reported.
      rootView.removeCallbacks(keyboardHideTask);
      if (keyboardVisible) {
        keyboardHideTask.run();
      } else {
        // Hiding is reported after 20 ms on the view's handler, whereas showing is reported
        // immediately.
        rootView.postDelayed(keyboardHideTask, 20);
      }
    }
  }

  /**
   * A listener already registered by identity is ignored, so it is stored only once.
   */
  public void addProgressListener(ProgressListener listener) {
    for (WeakReference<ProgressListener> listenerWeakReference : progressListeners) {
      if (listenerWeakReference != null && listenerWeakReference.get() == listener) {
        return;
      }
    }
    progressListeners.add(new WeakReference<>(listener));
  }

  /**
   * One-shot: the listener is cleared after firing, so a second dismiss does nothing until
   * setDismissListener is called again.
   */
  public void dismiss() {
    if (dismissListener != null) {
      dismissListener.onDismiss();
      dismissListener = null;
    }
  }

  public void setAdClosedListener(AdClosedListener listener)
  {}

  /**
   * rootView keeps its value here; the next onResume replaces it.
   */
  public void onPause(ComponentActivity activity) {
    if (rootView != null) {
      rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
  }

  /**
   * Must run before keyboard tracking works: it finds android.R.id.content in the activity window
   * and registers this controller for that view's layout passes.
   */
  public void onResume(ComponentActivity activity) {
    rootView = activity.getWindow().findViewById(android.R.id.content);
    if (rootView != null) {
      rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
  }

  public void onAdShown(ComponentActivity activity, Object ad) {}
}
