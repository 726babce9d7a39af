/*
 * A FrameLayout that hosts a player's video on a TextureView, together with the library's overlay
 * widgets (controller, subtitles, artwork, buffering spinner, error text), and applies editing
 * operations to the displayed frame. setPlayer attaches the view's ComponentListener and the
 * texture to a player. Player callbacks then refresh buffering, error, artwork and controller
 * visibility. applyOperation forwards speed, audio and trim to the ClipPlayer. Rotation and crop
 * are turned into one Matrix on the TextureView, combined with the video size from
 * onVideoSizeChanged and the source size from setSourceDimensions. The shared fields
 * videoWidth/videoHeight, scaleX/scaleY, zoom and the rotation fields stay unset until a video
 * size arrives, so updateTransform draws nothing before that.
 */
package com.ixlevia.clipstudio.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.R;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.video.VideoSize;
import com.ixlevia.clipstudio.data.AudioCookie;
import com.ixlevia.clipstudio.data.CropVideoCookie;
import com.ixlevia.clipstudio.data.RotateVideoCookie;
import com.ixlevia.clipstudio.data.SpeedVideoCookie;
import com.ixlevia.clipstudio.data.TrimVideoCookie;
import com.ixlevia.clipstudio.operations.VideoOperation;

import java.util.ArrayList;
import java.util.List;

import app.player.ClipPlayer;

/**
 * In edit mode the constructor leaves every view field null, so the methods below that touch those
 * views expect a real runtime instance.
 */
public class CSPlayerView extends FrameLayout {

  /** Receives the aspect ratios of the source frame and of the displayed video. */
  public interface AspectRatioListener {

    /**
     * Called from updateTransform with sourceWidth / sourceHeight, or with -1 while either source
     * dimension is zero.
     */
    void setSourceAspectRatio(float sourceRatio);

    /**
     * Called with the video's aspect ratio after crop, inverted when the total rotation is an odd
     * multiple of 90 degrees.
     */
    void setDisplayAspectRatio(float targetAspectRatio);
  }

  private final ComponentListener componentListener;
  private final View shutterView;
  /**
   * Created in the constructor instead of being looked up by id; the player renders into it and
   * every transform matrix is set on it.
   */
  private TextureView textureView;
  private final SubtitleView subtitleView;
  private final ImageView artworkView;
  private final View bufferingView;
  private final TextView errorMessageView;
  private final PlayerControlView controller;
  private final FrameLayout overlayFrameLayout;

  private Player player;
  private boolean useController;
  private boolean useArtwork;
  private Bitmap defaultArtwork;
  private int controllerShowTimeoutMs;
  private boolean controllerAutoShow;
  private boolean controllerHideDuringAds;
  private boolean controllerHideOnTouch;
  private boolean showBuffering;
  private boolean keepContentOnPlayerReset;
  private ErrorMessageProvider<? super PlaybackException> errorMessageProvider;
  private CharSequence customErrorMessage;
  /**
   * Both stay -1 until the first onVideoSizeChanged; updateTransform does nothing while either is
   * -1.
   */
  private int videoWidth = -1;
  private int videoHeight = -1;
  /**
   * Per-axis factors that undo the TextureView stretching the frame to the whole view. For
   * example, a 1920x1080 video in a 1000x1000 view gives scaleX 1 and scaleY 1/1.78, about 0.5625.
   */
  private float scaleX;
  private float scaleY;

  /**
   * Reused for every transform and reset before each rebuild, so no earlier rotation or scale
   * carries over.
   */
  private Matrix transformMatrix = new Matrix();
  private ArrayList<AspectRatioListener> aspectRatioListeners = new ArrayList<>();
  /**
   * Zero until setSourceDimensions is called; zero disables the frame-fit step in updateTransform.
   */
  private int sourceWidth;
  private int sourceHeight;
  /**
   * The last crop applied; null means no crop, and then the simpler rotate-only matrix paths are
   * used.
   */
  private CropVideoCookie cropCookie;
  /**
   * Always operationRotation + unappliedRotation. The check totalRotation / 90 % 2 != 0 detects
   * quarter turns: 270 gives 3 % 2 = 1 and -90 gives -1, so both count as swapping the axes.
   */
  private int totalRotation = 0;
  private int operationRotation = 0;
  private int unappliedRotation = 0;
  /**
   * Extra uniform factor so a quarter-turned frame still fits the view; it is 1 when the axes are
   * not swapped.
   */
  private float zoom = 1;

  public CSPlayerView(Context context) {
    this(context, null);
  }

  public CSPlayerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CSPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Layout preview stops here, before inflating; every final field must still be assigned, hence
    // the nulls.
    if (isInEditMode()) {
      shutterView = null;
      textureView = null;
      artworkView = null;
      subtitleView = null;
      bufferingView = null;
      errorMessageView = null;
      controller = null;
      componentListener = null;
      overlayFrameLayout = null;
      return;
    }

    // Defaults that the XML attributes below may override.
    boolean controllerHideDuringAds = true;
    // Get attributes and attempt to instantiate a custom player controller and subtitle view.
    int playerLayoutId = R.layout.exo_player_view;
    boolean useArtwork = true;
    int defaultArtworkId = 0;
    boolean useController = true;
    int controllerShowTimeoutMs = 5000;
    boolean controllerHideOnTouch = true;
    boolean controllerAutoShow = true;
    boolean showBuffering = false;

    // attrs is null when the view is built from code through the one-argument constructor, so only
    // the defaults apply.
    if (attrs != null) {
      TypedArray a =
          context.getTheme().obtainStyledAttributes(attrs, R.styleable.PlayerView, 0, 0);
      try {
        a.hasValue(R.styleable.PlayerView_shutter_background_color);
        a.getColor(R.styleable.PlayerView_shutter_background_color, 0);
        playerLayoutId = a.getResourceId(R.styleable.PlayerView_player_layout_id, playerLayoutId);
        useArtwork = a.getBoolean(R.styleable.PlayerView_use_artwork, useArtwork);
        defaultArtworkId = a.getResourceId(R.styleable.PlayerView_default_artwork, defaultArtworkId);
        useController = a.getBoolean(R.styleable.PlayerView_use_controller, useController);
        controllerShowTimeoutMs =
            a.getInt(R.styleable.PlayerView_show_timeout, controllerShowTimeoutMs);
        controllerHideOnTouch =
            a.getBoolean(R.styleable.PlayerView_hide_on_touch, controllerHideOnTouch);
        controllerAutoShow = a.getBoolean(R.styleable.PlayerView_auto_show, controllerAutoShow);
        showBuffering = a.getBoolean(R.styleable.PlayerView_show_buffering, showBuffering);
        // The fallback is the field itself, which is still false here because it has no
        // initializer.
        keepContentOnPlayerReset = a.getBoolean(R.styleable.PlayerView_keep_content_on_player_reset,
            this.keepContentOnPlayerReset);
        controllerHideDuringAds = a.getBoolean(R.styleable.PlayerView_hide_during_ads, controllerHideDuringAds);
      } finally {
        // Recycling in finally returns the TypedArray even if a lookup throws.
        a.recycle();
      }
    }

    // Inflated into this view, so the findViewById lookups below search its new children.
    LayoutInflater.from(context).inflate(playerLayoutId, this);
    componentListener = new ComponentListener();
    // Lets child views, such as the controller's buttons, take focus before this container does.
    setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

    // Content frame.
    shutterView = findViewById(R.id.exo_shutter);
    if (shutterView != null) {
      shutterView.setVisibility(View.GONE);
    }

    // MATCH_PARENT with centered gravity makes the texture fill the view, stretching the frame;
    // scaleX/scaleY and the matrix later restore its proportions.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
    );
    params.gravity = Gravity.CENTER;
    textureView = new TextureView(context);
    textureView.setLayoutParams(params);
    addView(textureView);

    overlayFrameLayout = findViewById(R.id.exo_overlay);

    // Artwork view.
    artworkView = findViewById(R.id.exo_artwork);
    // Artwork can only be on when the layout provides an artwork view; setArtworkFromBitmap relies
    // on this.
    this.useArtwork = useArtwork && artworkView != null;
    if (defaultArtworkId != 0) {
      // The bitmap is decoded once, at construction, and is kept as the fallback artwork.
      defaultArtwork = BitmapFactory.decodeResource(context.getResources(), defaultArtworkId);
    }

    // Subtitle view.
    subtitleView = findViewById(R.id.exo_subtitles);
    if (subtitleView != null) {
      subtitleView.setUserDefaultStyle();
      subtitleView.setUserDefaultTextSize();
    }

    // Buffering view.
    bufferingView = findViewById(R.id.exo_buffering);
    if (bufferingView != null) {
      bufferingView.setVisibility(View.GONE);
    }
    this.showBuffering = showBuffering;

    // Error message view.
    errorMessageView = findViewById(R.id.exo_error_message);
    if (errorMessageView != null) {
      errorMessageView.setVisibility(View.GONE);
    }

    // Playback control view.
    PlayerControlView customController = findViewById(R.id.exo_controller);
    View controllerPlaceholder = findViewById(R.id.exo_controller_placeholder);
    // A controller declared in the layout wins. Otherwise a placeholder is swapped for a new
    // controller, and with neither the controller stays null.
    if (customController != null) {
      this.controller = customController;
    } else if (controllerPlaceholder != null) {
      // Replace the placeholder with a new controller built from the same attributes.
      PlayerControlView controlView =
          new PlayerControlView(context, null, 0, attrs);
      controller = controlView;
      controlView.setLayoutParams(controllerPlaceholder.getLayoutParams());
      ViewGroup parent = ((ViewGroup) controllerPlaceholder.getParent());
      // Re-inserting at the placeholder's index keeps the controller in the same stacking position
      // among its siblings.
      int controllerIndex = parent.indexOfChild(controllerPlaceholder);
      parent.removeView(controllerPlaceholder);
      parent.addView(controlView, controllerIndex);
    } else {
      this.controller = null;
    }
    // Without a controller the timeout is meaningless and is stored as 0.
    this.controllerShowTimeoutMs = controller == null ? 0 : controllerShowTimeoutMs;
    this.controllerHideOnTouch = controllerHideOnTouch;
    this.controllerAutoShow = controllerAutoShow;
    this.controllerHideDuringAds = controllerHideDuringAds;
    // useController can only be true when a controller exists, which guards the unchecked
    // controller calls elsewhere.
    this.useController = useController && controller != null;
    hideController();
    if (controller != null) {
      // Sets the stored timeout to 0, so later showController calls pass 0 whether or not they ask
      // for indefinite display. The controller was just hidden, so the setter does not show it
      // now.
      setControllerShowTimeoutMs(0);
    }
  }

  /**
   * Listeners are only notified from updateTransform, and only after a video size is known.
   */
  public void addAspectRatioListener(AspectRatioListener aspectRatioListener) {
    aspectRatioListeners.add(aspectRatioListener);
  }

  /**
   * Requires a ClipPlayer to have been set, and the cookie's class must match the type code, or
   * the casts throw ClassCastException.
   */
  public void applyOperation(int operationType, Object operationCookie) {
    switch (operationType) {
      case 7: // speed
        ((ClipPlayer) getPlayer()).setSpeed(((SpeedVideoCookie) operationCookie).getSpeed());
        ((ClipPlayer) getPlayer()).setVolume(((SpeedVideoCookie) operationCookie).getUseAudio() ? 1 : 0);

        break;
      case 6: // audio
        ((ClipPlayer) getPlayer()).setAudioCookie((AudioCookie) operationCookie);

        break;
      case 3: // trim
        ((ClipPlayer) getPlayer()).setTrimRange(((TrimVideoCookie) operationCookie).getTimeStart(),
            ((TrimVideoCookie) operationCookie).getTimeEnd());

        break;
      case 5: // rotate
        // The new angle replaces the previous operation rotation; it is not added to it.
        operationRotation = ((RotateVideoCookie) operationCookie).getAngle();
        totalRotation = operationRotation + unappliedRotation;
        // For a quarter turn, zoom is the smaller of the two view ratios. For example, a 1080x1920
        // view gives min(0.5625, 1.78) = 0.5625. Before layout the view size is 0, so zoom stays 1
        // and no division by zero happens.
        if (totalRotation / 90 % 2 != 0 && getWidth() != 0 && getHeight() != 0) {
          zoom = Math.min(1f * getWidth() / getHeight(), 1f * getHeight() / getWidth());
        } else {
          zoom = 1f;
        }

        // With a crop active, updateTransform rebuilds the whole matrix, including the crop scale
        // and centering.
        if (cropCookie != null) {
          updateTransform();
        } else {
          // A video wider than the view inverts zoom. For example, 1920x1080 in a 1080x1920 view
          // compares 1.78 > 0.5625, so zoom becomes 1/0.5625 = 1.78.
          if (1f * videoWidth / videoHeight > 1f * getWidth() / getHeight()) {
            zoom = 1 / zoom;
          }

          transformMatrix.reset();
          // Both calls pre-concatenate, so points are scaled first and rotated second, each about
          // the view center.
          transformMatrix.preRotate(totalRotation, getWidth() / 2, getHeight() / 2);
          transformMatrix.preScale(scaleX * zoom, scaleY * zoom, getWidth() / 2, getHeight() / 2);
          textureView.setTransform(transformMatrix);
        }

        textureView.requestLayout();

        break;
      case 4: // crop
        // Stored so that later rotation or video-size changes recompute the crop too.
        cropCookie = (CropVideoCookie) operationCookie;
        // The zoom is reset the same way as in the rotate case before updateTransform possibly
        // inverts it.
        if (totalRotation / 90 % 2 != 0 && getWidth() != 0 && getHeight() != 0) {
          zoom = Math.min(1f * getWidth() / getHeight(), 1f * getHeight() / getWidth());
        } else {
          zoom = 1f;
        }

        updateTransform();

        break;
      default:
        break;
    }
  }

  /**
   * Two passes make sure totalRotation is already set when a crop computes its zoom and matrix.
   * Within each pass the list order holds, so with several rotations the last one wins.
   */
  public void applyOperations(List<VideoOperation> videoOperations) {

    for (VideoOperation op : videoOperations) {
      // rotation is applied before the other operations
      if (op.getType() == 5) {
        applyOperation(op.getType(), op.getCookie());
      }
    }

    for (VideoOperation op : videoOperations) {
      if (op.getType() != 5) {
        applyOperation(op.getType(), op.getCookie());
      }
    }
  }

  /**
   * Builds the matrix in stages: crop scale, frame-fit scale, the quarter-turn zoom, rotation
   * about the view center, then a translation that moves the crop center to the view center.
   */
  private void updateTransform() {
    RectF cropRect = null;
    if (cropCookie != null) {
      cropRect = computeCropRect(cropCookie);
    }

    float sourceAspectRatio = -1;
    float displayAspectRatio = -1;
    float baseScale = 1;

    // Until the first video size arrives nothing is computed or set, not even the listener
    // callbacks.
    if (videoWidth != -1 && videoHeight != -1) {
      if (!aspectRatioListeners.isEmpty()) {
        // The ratio stays -1 when the source size is unknown.
        sourceAspectRatio = sourceWidth != 0 && sourceHeight != 0 ? (float) sourceWidth / sourceHeight : sourceAspectRatio;

        // The crop is in fractions of the video, so a 1920x1080 video with a crop 0.5 wide and 1
        // high gives 960x1080 and a display ratio of about 0.889.
        float vW = videoWidth;
        float vH = videoHeight;

        if (cropRect != null) {
          vW *= cropRect.width();
          vH *= cropRect.height();
        }

        // With no listeners registered, both ratios stay -1, so the zoom inversion and the
        // frame-fit step below are skipped.
        displayAspectRatio = vW / vH;

        for (AspectRatioListener listener : aspectRatioListeners) {
          if (totalRotation / 90 % 2 != 0) {
            listener.setDisplayAspectRatio(1 / displayAspectRatio);
          } else {
            listener.setDisplayAspectRatio(displayAspectRatio);
          }

          listener.setSourceAspectRatio(sourceAspectRatio);
        }
      }

      if (cropRect != null) {
        float scaleX = 1 / cropRect.width();
        float scaleY = 1 / cropRect.height();

        // Taking the smaller inverse means the crop fills the view along its tighter axis. For
        // example, a crop of 0.5 x 1 gives min(2, 1) = 1.
        baseScale *= Math.min(scaleX, scaleY);
      }

      // This is the same inversion as the rotate-only path, but it compares against the cropped
      // ratio.
      if (displayAspectRatio > 1f * getWidth() / getHeight()) {
        zoom = 1 / zoom;
      }

      // Aspect ratio of the video as it appears after rotation.
      float rotatedAspectRatio = displayAspectRatio;
      if (totalRotation / 90 % 2 != 0) {
        rotatedAspectRatio = 1 / displayAspectRatio;
      }

      // The frame-fit step runs only when the rotated picture's ratio differs from the source
      // frame's ratio.
      if (sourceAspectRatio != rotatedAspectRatio) {
        float viewAspectRatio = 1f * getWidth() / getHeight();

        int frameWidth = getWidth();
        int frameHeight = getHeight();

        if (sourceWidth != 0 && sourceHeight != 0) {
          // The frame is the largest region with the rotated ratio inside the source scaled to the
          // view. For example, a 1000x1000 view with a 1920x1080 source gives scale 1000/1920 ≈
          // 0.521, and a square crop then gives a frame of about 562x562.
          float scale = viewAspectRatio < sourceAspectRatio ? 1f * getWidth() / sourceWidth : 1f * getHeight() / sourceHeight;
          frameWidth = (int) (rotatedAspectRatio > sourceAspectRatio ? sourceWidth * scale : sourceHeight * scale * rotatedAspectRatio);
          frameHeight = (int) (rotatedAspectRatio > sourceAspectRatio ? sourceWidth * scale / rotatedAspectRatio : sourceHeight * scale);
        }

        // The on-screen size of the video before baseScale is applied. These locals shadow the
        // fields only inside this block; the translation below reads the fields.
        int videoWidth = (int) (viewAspectRatio < displayAspectRatio ? getWidth() * scaleX * zoom : getHeight() * scaleY * zoom * displayAspectRatio);
        int videoHeight = (int) (viewAspectRatio < displayAspectRatio ? getWidth() * scaleX * zoom / displayAspectRatio : getHeight() * scaleY * zoom);

        // After a quarter turn the rendered width and height trade places.
        if (totalRotation / 90 % 2 != 0) {
          int t = videoWidth;
          videoWidth = videoHeight;
          videoHeight = t;
        }

        // The factor that fits the rendered video inside the frame along its tighter axis.
        float c = Math.min(1f * frameWidth / videoWidth, 1f * frameHeight / videoHeight);

        baseScale *= c;
      }

      transformMatrix.reset();
      transformMatrix.preRotate(totalRotation, getWidth() / 2, getHeight() / 2);
      transformMatrix.preScale(baseScale * scaleX * zoom, baseScale * scaleY * zoom, getWidth() / 2, getHeight() / 2);

      if (totalRotation / 90 % 2 != 0) {
        // The sign is -1 for +90 or -270 and 1 for the other quarter turns, such as 270 or -90,
        // matching the direction the axes swap.
        float s = (totalRotation > 0 && totalRotation % 360 == 90) || (totalRotation < 0 && totalRotation % 360 == -270) ? -1 : 1;

        float dX = displayAspectRatio < (float) videoWidth / videoHeight ? -s : s;
        // Under a quarter turn the crop's vertical offset drives the horizontal translation and
        // the reverse. For example, a crop centered at y 0.75 shifts the frame by -0.25 of its
        // scaled height, times the sign.
        transformMatrix.postTranslate(dX * (0.5f - (cropRect != null ? cropRect.centerY() : 0.5f)) * getHeight() * baseScale * scaleY * zoom,
                dX * (0.5f - (cropRect != null ? cropRect.centerX() : 0.5f)) * getWidth() * baseScale * scaleX * zoom);
      } else {
        // A half turn mirrors both axes, so the centering offset is negated.
        float dX = Math.abs(totalRotation) % 360 == 180 ? -1 : 1;

        // For example, a crop centered at x 0.75 moves the frame by -0.25 of its scaled width,
        // bringing the crop center to the view center.
        transformMatrix.postTranslate(dX * (0.5f - (cropRect != null ? cropRect.centerX() : 0.5f)) * getWidth() * baseScale * scaleX * zoom,
                dX * (0.5f - (cropRect != null ? cropRect.centerY() : 0.5f)) * getHeight() * baseScale * scaleY * zoom);
      }

      textureView.setTransform(transformMatrix);
    }
  }

  /**
   * Rotates the normalized crop by -unappliedRotation about (0.5, 0.5) to express it in the
   * texture's own axes; mapRect keeps the bounding box. For example, with 90 degrees, (0, 0, 0.5,
   * 1) becomes (0, 0.5, 1, 1).
   */
  private RectF computeCropRect(CropVideoCookie rotateVideoCookie) {
    RectF cropRect = new RectF(rotateVideoCookie.getX1(), rotateVideoCookie.getY1(), rotateVideoCookie.getX2(), rotateVideoCookie.getY2());

    Matrix m2 = new Matrix();
    m2.setRotate(-unappliedRotation, 0.5f, 0.5f);
    m2.mapRect(cropRect);

    return cropRect;
  }

  private void hideArtwork() {
    if (artworkView != null) {
      // Setting a transparent resource drops the previous bitmap.
      artworkView.setImageResource(android.R.color.transparent); // Clears any bitmap reference.
      artworkView.setVisibility(INVISIBLE);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // During an ad, focus goes to the overlay and the key is dispatched normally.
    if (player != null && player.isPlayingAd()) {
      overlayFrameLayout.requestFocus();
      return super.dispatchKeyEvent(event);
    }
    // A D-pad press while the controller is hidden is consumed only to reveal it. The
    // useController check comes first, so a null controller is never queried.
    boolean isDpadWhenControlHidden =
        isDpadKeyCode(event.getKeyCode()) && useController && !controller.isVisible();
    maybeShowController(true);
    return isDpadWhenControlHidden
        || dispatchMediaKeyEvent(event)
        || super.dispatchKeyEvent(event);
  }

  /**
   * Returns false when the controller is off; the short circuit keeps a null controller from being
   * called.
   */
  public boolean dispatchMediaKeyEvent(KeyEvent event) {
    return useController && controller.dispatchMediaKeyEvent(event);
  }

  public void hideController() {
    if (controller != null) {
      controller.hide();
    }
  }

  /**
   * This does not redraw anything; the new size takes effect at the next updateTransform, from a
   * crop or a video-size change.
   */
  public void setSourceDimensions(int width, int height) {
    sourceWidth = width;
    sourceHeight = height;
  }

  public void showControllerIndefinitely() {
    showController(shouldShowControllerIndefinitely());
  }

  public boolean getControllerAutoShow() {
    return controllerAutoShow;
  }

  public boolean getControllerHideOnTouch() {
    return controllerHideOnTouch;
  }

  public int getControllerShowTimeoutMs() {
    return controllerShowTimeoutMs;
  }

  @Nullable
  public Bitmap getDefaultArtwork() {
    return defaultArtwork;
  }

  public FrameLayout getOverlayFrameLayout() {
    return overlayFrameLayout;
  }

  @Nullable
  public Player getPlayer() {
    return player;
  }

  @Nullable
  public SubtitleView getSubtitleView() {
    return subtitleView;
  }

  public boolean getUseArtwork() {
    return useArtwork;
  }

  public boolean getUseController() {
    return useController;
  }

  public View getVideoTextureView() {
    return textureView;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only ACTION_DOWN is handled. Returning true claims the gesture, and returning false lets it
    // pass to parents.
    if (!useController || player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
      return false;
    }
    if (!controller.isVisible()) {
      maybeShowController(true);
    } else if (controllerHideOnTouch) {
      controller.hide();
    }
    return true;
  }

  @Override
  public boolean onTrackballEvent(MotionEvent ev) {
    if (!useController || player == null) {
      return false;
    }
    maybeShowController(true);
    return true;
  }

  public void setControllerAutoShow(boolean controllerAutoShow) {
    this.controllerAutoShow = controllerAutoShow;
  }

  public void setControllerHideDuringAds(boolean controllerHideDuringAds) {
    this.controllerHideDuringAds = controllerHideDuringAds;
  }

  public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
    // checkState throws IllegalStateException when no controller exists.
    Assertions.checkState(controller != null);
    this.controllerHideOnTouch = controllerHideOnTouch;
  }

  public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
    Assertions.checkState(controller != null);
    this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    // Showing again makes a visible controller pick up the new timeout.
    if (controller.isVisible()) {
      // Update the controller's timeout if necessary.
      showControllerIndefinitely();
    }
  }

  public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
    Assertions.checkState(controller != null);
    controller.addVisibilityListener(listener);
  }

  public void setCustomErrorMessage(@Nullable CharSequence message) {
    Assertions.checkState(errorMessageView != null);
    customErrorMessage = message;
    updateErrorMessage();
  }

  public void setDefaultArtwork(@Nullable Bitmap defaultArtwork) {
    // This is a reference comparison; passing the same bitmap again does nothing.
    if (this.defaultArtwork != defaultArtwork) {
      this.defaultArtwork = defaultArtwork;
      updateForCurrentTrackSelections(/* isNewPlayer= */ false);
    }
  }

  public void setErrorMessageProvider(
      @Nullable ErrorMessageProvider<? super PlaybackException> errorMessageProvider) {
    if (this.errorMessageProvider != errorMessageProvider) {
      this.errorMessageProvider = errorMessageProvider;
      updateErrorMessage();
    }
  }

  public void setKeepContentOnPlayerReset(boolean keepContentOnPlayerReset) {
    if (this.keepContentOnPlayerReset != keepContentOnPlayerReset) {
      this.keepContentOnPlayerReset = keepContentOnPlayerReset;
      updateForCurrentTrackSelections(/* isNewPlayer= */ false);
    }
  }

  /**
   * The old player is detached first so it stops rendering into the texture and notifying this
   * view. The overlays are then refreshed for the new player before it is attached.
   */
  public void setPlayer(@Nullable Player player) {
    if (this.player == player) {
      return;
    }
    if (this.player != null) {
      this.player.removeListener(componentListener);
      this.player.clearVideoTextureView(textureView);
    }
    this.player = player;
    if (useController) {
      controller.setPlayer(player);
    }
    if (subtitleView != null) {
      subtitleView.setCues(null);
    }
    updateBuffering();
    updateErrorMessage();
    updateForCurrentTrackSelections(/* isNewPlayer= */ true);
    if (player != null) {
      player.setVideoTextureView(textureView);
      player.addListener(componentListener);
      // Not forced, so the controller appears only if it should stay indefinitely or already did.
      maybeShowController(false);
    } else {
      hideController();
    }
  }

  public void setRepeatToggleModes(int repeatToggleModes) {
    Assertions.checkState(controller != null);
    controller.setRepeatToggleModes(repeatToggleModes);
  }

  public void setShowBuffering(boolean showBuffering) {
    if (this.showBuffering != showBuffering) {
      this.showBuffering = showBuffering;
      updateBuffering();
    }
  }

  public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
    Assertions.checkState(controller != null);
    controller.setShowMultiWindowTimeBar(showMultiWindowTimeBar);
  }

  public void setShowShuffleButton(boolean showShuffleButton) {
    Assertions.checkState(controller != null);
    controller.setShowShuffleButton(showShuffleButton);
  }

  public void setUseArtwork(boolean useArtwork) {
    // Artwork cannot be enabled without an artwork view.
    Assertions.checkState(!useArtwork || artworkView != null);
    if (this.useArtwork != useArtwork) {
      this.useArtwork = useArtwork;
      updateForCurrentTrackSelections(/* isNewPlayer= */ false);
    }
  }

  public void setUseController(boolean useController) {
    Assertions.checkState(!useController || controller != null);
    if (this.useController == useController) {
      return;
    }
    this.useController = useController;
    // The checkState above guarantees a controller exists when enabling.
    if (useController) {
      controller.setPlayer(player);
    } else if (controller != null) {
      controller.hide();
      controller.setPlayer(null);
    }
  }

  private void maybeShowController(boolean isForced) {
    if (isPlayingAd() && controllerHideDuringAds) {
      return;
    }
    if (useController) {
      // A timeout of zero or less means the controller is being shown with no auto-hide.
      boolean wasShowingIndefinitely = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
      boolean shouldShowIndefinitely = shouldShowControllerIndefinitely();
      if (isForced || wasShowingIndefinitely || shouldShowIndefinitely) {
        showController(shouldShowIndefinitely);
      }
    }
  }

  private boolean isPlayingAd() {
    // An ad counts only while the player intends to play.
    return player != null && player.isPlayingAd() && player.getPlayWhenReady();
  }

  private void showController(boolean showIndefinitely) {
    if (!useController) {
      return;
    }
    // A timeout of 0 keeps the controller up until it is hidden explicitly.
    controller.setShowTimeoutMs(showIndefinitely ? 0 : controllerShowTimeoutMs);
    controller.show();
  }

  private boolean shouldShowControllerIndefinitely() {
    if (player == null) {
      // With no player the controller stays up with no timeout.
      return true;
    }
    int playbackState = player.getPlaybackState();
    // 1 is the idle state, 4 the ended state.
    return controllerAutoShow
        && (playbackState == 1 || playbackState == 4
            || !player.getPlayWhenReady());
  }

  private void updateForCurrentTrackSelections(boolean isNewPlayer) {
    // With no player or no tracks, artwork is kept only when keepContentOnPlayerReset is set.
    if (player == null || player.getCurrentTracks().isEmpty()) {
      if (!keepContentOnPlayerReset) {
        hideArtwork();
      }
      return;
    }

    Tracks tracks = player.getCurrentTracks();
    if (tracks.isTypeSelected(C.TRACK_TYPE_VIDEO)) {
      // Video enabled so artwork must be hidden.
      hideArtwork();
      return;
    }

    // Display artwork if enabled and available, else hide it.
    if (useArtwork) {
      // The first picture found in a selected group wins; defaultArtwork is the fallback.
      for (Tracks.Group trackGroup : tracks.getGroups()) {
        if (trackGroup.isSelected()) {
          for (int j = 0; j < trackGroup.length; j++) {
            Metadata metadata = trackGroup.getTrackFormat(j).metadata;
            if (metadata != null && setArtworkFromMetadata(metadata)) {
              return;
            }
          }
        }
      }
      if (setArtworkFromBitmap(defaultArtwork)) {
        return;
      }
    }
    // Artwork disabled or unavailable.
    hideArtwork();
  }

  private boolean setArtworkFromMetadata(Metadata metadata) {
    for (int i = 0; i < metadata.length(); i++) {
      Metadata.Entry metadataEntry = metadata.get(i);
      // Only the first ApicFrame is examined. If it fails to decode, the bitmap is null and false
      // is returned without checking later frames.
      if (metadataEntry instanceof ApicFrame) {
        byte[] bitmapData = ((ApicFrame) metadataEntry).pictureData;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
        return setArtworkFromBitmap(bitmap);
      }
    }
    return false;
  }

  private boolean setArtworkFromBitmap(@Nullable Bitmap bitmap) {
    if (bitmap != null) {
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();
      // A bitmap with a zero dimension is rejected, so the caller falls through to its next
      // source.
      if (bitmapWidth > 0 && bitmapHeight > 0) {
        artworkView.setImageBitmap(bitmap);
        artworkView.setVisibility(VISIBLE);
        return true;
      }
    }
    return false;
  }

  private void updateBuffering() {
    if (bufferingView != null) {
      // 2 is the buffering state.
      boolean showBufferingSpinner =
          showBuffering
              && player != null
              && player.getPlaybackState() == 2
              && player.getPlayWhenReady();
      bufferingView.setVisibility(showBufferingSpinner ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * A custom message takes precedence. A player error is shown only in state 1 and only when a
   * provider is set.
   */
  private void updateErrorMessage() {
    if (errorMessageView != null) {
      if (customErrorMessage != null) {
        errorMessageView.setText(customErrorMessage);
        errorMessageView.setVisibility(VISIBLE);
        return;
      }
      @Nullable PlaybackException error = null;
      if (player != null
          && player.getPlaybackState() == 1
          && errorMessageProvider != null) {
        error = player.getPlayerError();
      }
      if (error != null) {
        // The provider returns a pair whose second element is the text to display.
        CharSequence errorMessage = errorMessageProvider.getErrorMessage(error).second;
        errorMessageView.setText(errorMessage);
        errorMessageView.setVisibility(VISIBLE);
      } else {
        errorMessageView.setVisibility(GONE);
      }
    }
  }

  /**
   * The diagonal keycodes are newer platform constants. As compile-time ints they are inlined, so
   * these comparisons also run on older releases.
   */
  @SuppressLint("InlinedApi")
  private boolean isDpadKeyCode(int keyCode) {
    return keyCode == KeyEvent.KEYCODE_DPAD_UP
        || keyCode == KeyEvent.KEYCODE_DPAD_UP_RIGHT
        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT
        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT
        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
        || keyCode == KeyEvent.KEYCODE_DPAD_UP_LEFT
        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
  }

  /**
   * A single instance is created in the constructor and registered with each player passed to
   * setPlayer.
   */
  private final class ComponentListener implements Player.Listener, OnLayoutChangeListener {

    // Receives new subtitle cues.
    @Override
    public void onCues(List<Cue> cues) {
      if (subtitleView != null) {
        subtitleView.setCues(cues);
      }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
    }

    // Video size changed: recompute scale, rotation and transform of the texture.
    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
      int width = videoSize.width;
      int height = videoSize.height;
      int unappliedRotationDegrees = videoSize.unappliedRotationDegrees;
      unappliedRotation = unappliedRotationDegrees;
      totalRotation = operationRotation + unappliedRotation;
      // A video wider than the view keeps full width and shrinks its height, and vice versa. For
      // example, 1920x1080 in a 1080x1920 view gives scaleX 1 and scaleY 0.5625/1.78 ≈ 0.316.
      float viewAspectRatio = 1f * getWidth() / getHeight();
      float videoAspectRatio = (float) width / height;
      if (videoAspectRatio > viewAspectRatio) {
        scaleX = 1;
        scaleY = viewAspectRatio / videoAspectRatio;
      } else {
        scaleX = videoAspectRatio / viewAspectRatio;
        scaleY = 1;
      }

      // Here zoom depends only on the view ratio, as in applyOperation's rotate case.
      if (totalRotation / 90 % 2 != 0) {
        zoom = Math.min(viewAspectRatio, 1 / viewAspectRatio);
      } else {
        zoom = 1;
      }

      // These fields must be set before updateTransform, which returns early while they are -1.
      videoWidth = width;
      videoHeight = height;

      // A crop or a known source size needs the full transform; otherwise the rotate-only matrix
      // is enough.
      if (cropCookie != null || sourceWidth != 0 && sourceHeight != 0) {
        updateTransform();
      } else {
        if (1f * videoWidth / videoHeight > 1f * getWidth() / getHeight()) {
          zoom = 1 / zoom;
        }

        transformMatrix.reset();
        transformMatrix.preRotate(totalRotation, getWidth() / 2, getHeight() / 2);
        transformMatrix.preScale(scaleX * zoom, scaleY * zoom, getWidth() / 2, getHeight() / 2);
        textureView.setTransform(transformMatrix);
      }

      textureView.requestLayout();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      updateBuffering();
      updateErrorMessage();
      // During an ad the controller is hidden; otherwise it shows again only if it should stay
      // indefinitely.
      if (isPlayingAd() && controllerHideDuringAds) {
        hideController();
      } else {
        maybeShowController(false);
      }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
      // A discontinuity can only hide the controller, never show it.
      if (isPlayingAd() && controllerHideDuringAds) {
        hideController();
      }
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
      updateForCurrentTrackSelections(/* isNewPlayer= */ false);
    }

    // Surface size changed.
    @Override
    public void onSurfaceSizeChanged(int width, int height) {
      // Defers to the interface's default handling.
      Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    // First frame rendered.
    @Override
    public void onRenderedFirstFrame() {
    }
  }
}
