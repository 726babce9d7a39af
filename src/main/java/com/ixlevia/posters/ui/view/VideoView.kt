/*
 * Plays a video clip, optionally trimmed to a start/end window, on a TextureView through an
 * ExoPlayer that this view also listens to. playStyleBackground and playStyleFile build a
 * PhotoPath and pass it to preparePlayer, which stops the player and then sets and prepares the
 * new source in a posted runnable. setRepeatMode starts playback. updateLayout places the view
 * using dstRect, the parent's scale and videoWidth/videoHeight, and applies videoMatrix as the
 * texture transform.
 */
package com.ixlevia.posters.ui.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.ixlevia.photostudio.data.PhotoPath
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.posters.data.style.StyleBackground
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.utils.StyleMediaHelper
import app.player.StudioDataSource
import com.google.android.exoplayer2.video.VideoSize
import java.io.File

/**
 * The view registers itself as the player's listener, so the player's callbacks such as
 * onRenderedFirstFrame arrive here.
 */
class VideoView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  TextureView(context, attrs, defStyleAttr), Player.Listener {

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  /**
   * The player is built when the view is constructed and bound to this texture. It is null only
   * after release().
   */
  private var player: SimpleExoPlayer? = createPlayer()
  private var mediaSource: MediaSource? = null
  var videoWidth = 0
  var videoHeight = 0
  /**
   * The listener fires once: it is cleared after it runs and also by stopPlayback, so each clip
   * needs a new registration.
   */
  private var renderedFirstFrameListener: (() -> Unit)? = null

  /**
   * setVideoMatrix replaces this by reference. updateLayout copies it into transformMatrix before
   * applying it.
   */
  private var videoMatrix = Matrix()

  private val transformMatrix = Matrix()
  /**
   * Clip length in milliseconds when an end is set, otherwise 0. getRemainingDuration reads it.
   */
  private var duration = 0L
  /**
   * setDstRect stores this without re-laying out the view, so it only takes effect on the next
   * updateLayout call.
   */
  private var dstRect = RectF()

  fun setVideoMatrix(matrix: Matrix) {
    videoMatrix = matrix
    updateLayout()
  }

  fun setDstRect(rectF: RectF) {
    dstRect = rectF
  }

  fun setOnRenderedFirstFrameListener(listener: () -> Unit) {
    renderedFirstFrameListener = listener
  }

  override fun onVideoSizeChanged(videoSize: VideoSize) {
    super.onVideoSizeChanged(videoSize)
  }

  override fun onSurfaceSizeChanged(width: Int, height: Int) {
    super.onSurfaceSizeChanged(width, height)
  }

  override fun onRenderedFirstFrame() {
    renderedFirstFrameListener?.invoke()
    // Cleared after invoking so each registered listener runs at most once.
    renderedFirstFrameListener = null
    super.onRenderedFirstFrame()
  }

  private fun createMediaSource(path: PhotoPath, cipherId: Int): MediaSource {
    val uri = Uri.parse(path.uri)

    // This lambda picks the data source each time the factory is asked for one.
    val dataSourceFactory = DataSource.Factory {
      // Only video sources with the debug flag on use StudioDataSource with a style key.
      // Everything else goes through DefaultDataSource, with cross-protocol redirects allowed by
      // the true argument.
      if (StyleMediaHelper.isVideoSource(path) && DebugFlags.useStudioSource) {
          // Id 0 uses the current style key; any other id uses that id's key.
          val streamCipher = if (cipherId == 0) StyleMediaHelper.getCurrentStyleKey() else StyleMediaHelper.getStyleKey(cipherId)
        StudioDataSource(DataSpec(uri), streamCipher)
      } else {
        DefaultDataSource(context, true)
      }
    }

    return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.Builder().setUri(uri).build())
  }

  private fun createPlayer(): SimpleExoPlayer = SimpleExoPlayer.Builder(context).build().apply {
    setVideoTextureView(this@VideoView)
    addListener(this@VideoView)
  }

  private fun preparePlayer(path: PhotoPath, cipherId: Int, videoStart: Long, videoEnd: Long) {
    // Recreates the player after release(), so a released view can play again.
    if (player == null) {
      player = createPlayer()
    }
    // Stops the current clip before the new source replaces it. Unlike release, stop keeps the
    // player usable.
    player?.stop()

    // For example, start 2000 and end 5000 give 3000 ms. An end of 0 plays the whole file and
    // leaves duration at 0.
    duration = if (videoEnd != 0L) videoEnd - videoStart else 0L
    // The source is built and prepared later on the view's message queue, after this method has
    // returned.
    post {
      // Start and end are stored in milliseconds, clipping expects microseconds
      mediaSource =
        if (videoEnd != 0L) ClippingMediaSource(createMediaSource(path, cipherId), videoStart * 1000, videoEnd * 1000) else createMediaSource(path, cipherId)
      player?.apply {
        setMediaSource(mediaSource!!)
        prepare()
      }
    }
  }

  /**
   * While playing, the result is duration minus position, e.g. 3000 - 1200 = 1800 ms. While
   * buffering, it is the full duration. Any other state, including paused, gives 0.
   */
  fun getRemainingDuration(): Long = if (player?.isPlaying == true) {
    player?.run { duration.minus(currentPosition) } ?: 0L
  } else if (player?.playbackState == Player.STATE_BUFFERING) {
    // Not started yet, so the whole clip length is still ahead
    duration
  } else {
    0L
  }

  /**
   * Rewinds and stops, which leaves the player idle. setRepeatMode re-prepares it from that state.
   */
  fun stopPlayback() {
    renderedFirstFrameListener = null
    player?.seekToDefaultPosition()
    player?.stop()
  }

  fun release() {
    player?.release()
    player = null
  }

  fun playStyleBackground(styleBackground: StyleBackground, cipherId: Int) {
    val uri = Uri.fromFile(File(styleBackground.path)).toString()
    preparePlayer(PhotoPath.create(styleBackground.path, uri), cipherId, styleBackground.videoStart, styleBackground.videoEnd)
  }

  fun playStyleFile(styleFile: StyleFile, cipherId: Int) {
    // A non-empty stored URI takes priority. Otherwise path and fileName are joined with no
    // separator, so path must end with its own separator.
    val uri = styleFile.uri.ifEmpty { Uri.fromFile(File("${styleFile.path}${styleFile.fileName}")).toString() }
    preparePlayer(PhotoPath.create("${styleFile.path}${styleFile.fileName}", uri), cipherId, styleFile.videoStart, styleFile.videoEnd)
  }

  fun resetPlayback() = setRepeatMode(Player.REPEAT_MODE_OFF)

  /**
   * Rewinds, re-prepares if the player is idle, starts playback and then sets the mode.
   * REPEAT_MODE_OFF plays the clip once, and REPEAT_MODE_ALL loops it.
   */
  fun setRepeatMode(repeatMode: Int) {
    player?.seekToDefaultPosition()
    if (player?.playbackState == Player.STATE_IDLE) player?.prepare()
    player?.play()
    player?.repeatMode = repeatMode
  }

  fun pausePlayback() = setRepeatMode(Player.REPEAT_MODE_ALL)

  /**
   * The poster page's layers share this view: playing loops the clip, and not playing stops it.
   */
  fun setVideoPlaying(playing: Boolean) = if (playing) pausePlayback() else stopPlayback()

  fun updateLayout() {
    // The parent must be a FrameLayout. Its scale turns dstRect into margins, e.g. a left of 100
    // at scaleX 0.5 gives a 50 px margin.
    val scaleX = (parent as FrameLayout).scaleX
    val scaleY = (parent as FrameLayout).scaleY
    val left = (dstRect.left * scaleX).toInt()
    val top = (dstRect.top * scaleY).toInt()

    layoutParams.width = videoWidth
    layoutParams.height = videoHeight

    val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.setMargins(left, top, 0, 0)

    // Bounds are set directly as well as through the margins, so the new position applies before
    // the requested layout pass runs.
    setLeft(left)
    setTop(top)
    setRight(left + videoWidth)
    setBottom(top + videoHeight)

    transformMatrix.set(videoMatrix)
    setTransform(transformMatrix)
    requestLayout()
    invalidate()
  }
}
