/*
 * Plays one audio source with ExoPlayer, fading the volume in from silence and out to silence,
 * then pausing. prepare builds a progressive media source, through DefaultDataSource for a Uri or
 * through StudioDataSource for a file path with an optional KeyStreamCipher. start then seeks and
 * begins playback. Each time playback starts, onIsPlayingChanged schedules 100-step fades as
 * delayed main-thread callbacks. Every playing-state change, stop and release cancels the pending
 * steps.
 */
package app.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.core.Lib
import app.pack.KeyStreamCipher
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.util.EventLogger
import com.ixlevia.photostudio.algorithm.NDKBridge
import java.io.File
import kotlin.math.abs
import kotlin.math.pow

class FadePlayer(private val appContext: Context, private val endListener : EndListener? = null, private val fadeListener: FadeListener? = null) : Player.Listener {

    interface EndListener {
        fun onEnded()
    }

    interface FadeListener {
        fun onFadeStarted()
    }

    private val player = SimpleExoPlayer.Builder(appContext).build().apply {
        addListener(this@FadePlayer)
        addAnalyticsListener(EventLogger())
    }

    /**
     * All fade steps are posted here and removed together by removeCallbacksAndMessages(null).
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Fade length in ms for both fades, not a seek point; 0 disables fading.
     */
    private var startPosition = 0L
    /**
     * Point where the fade-out ends. prepare resets it, and the first playback sets it from the
     * player duration.
     */
    private var durationMs = 0L
    private var volumePercent = 0
    private var repeatEnabled = true

    private var maxVolume = 100

    // Cubic curve so the fade sounds even to the ear
    private fun setVolume(percent: Int) {
        // For example, percent 50 gives 0.125, and with maxVolume 100 the player volume becomes
        // 0.125.
        val value = (percent / 100F).toDouble().pow(3).toFloat()
        val newVolume = (value * maxVolume) / 100F
        player.volume = newVolume
    }

    fun start(startPosition: Long = 0, seekPosition: Long = 0) {
        this.startPosition = startPosition
        player.seekTo(seekPosition)
        player.repeatMode = (if (repeatEnabled) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF)
        player.prepare()
        player.play()
    }

    fun prepare(path: String, uri: Uri?, encrypted: Boolean) {
        durationMs = 0
        val dataUri = uri ?: Uri.parse(path)
        val dataSpec = DataSpec(dataUri)
        // A Uri goes through DefaultDataSource with cross-protocol redirects allowed.
        val dataSourceFactory = if (uri != null) {
            DefaultDataSource(appContext, true)
        } else {
            // The cipher is built only when encrypted is true and Lib.isThemeCheckEnabled()
            // returns false; otherwise null is passed.
            StudioDataSource(dataSpec, File(path).nameWithoutExtension
                .takeIf { encrypted && !Lib.isThemeCheckEnabled() }
                ?.let { key -> KeyStreamCipher(NDKBridge().getKey(key).toByteArray()) })
        }
        val factory = DataSource.Factory { dataSourceFactory }
        val mediaSource = ProgressiveMediaSource.Factory(factory)
            .createMediaSource(MediaItem.fromUri(uri ?: dataSourceFactory.uri!!))
        // Stopping first cancels fade steps left over from the previous source.
        stop()
        player.setMediaSource(mediaSource)
        player.prepare()
    }

    fun release() {
        player.release()
        handler.removeCallbacksAndMessages(null)
    }

    fun stop() {
        player.stop()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        handler.removeCallbacksAndMessages(null)
        if (isPlaying && startPosition != 0L) {
            if (durationMs == 0L || durationMs > player.duration && !repeatEnabled) {
               durationMs = player.duration
            }
            // Each fade is capped at half the duration. For example, a duration of 6000 with
            // startPosition 4000 gives 3000.
            if (startPosition * 2 > durationMs) {
                startPosition = durationMs / 2
            }

            // Fade in over startPosition ms, one step per percent
            volumePercent = 0
            // Step length for 100 steps. For example, startPosition 3000 gives 30 ms; resuming at
            // 900 ms starts the loop at i = 30, which runs immediately.
            val delay = (startPosition / 100).coerceAtLeast(1L)
            val currentPosition = player.currentPosition
            if (currentPosition < startPosition) {
                for (i in (currentPosition / delay).toInt()..100) {
                    handler.postDelayed({
                        volumePercent = i
                        setVolume(i)
                    }, (i * delay) - currentPosition)
                }
            } else {
                volumePercent = 100
                setVolume(100)
            }

            // Fade out so that the volume reaches zero at durationMs, then pause
            val finishTs = durationMs - startPosition - currentPosition
            // Inside the fade-out window, steps already passed are skipped. For example, -600 with
            // delay 20 gives startIndex 30, whose delay is 0.
            val startEndFadeTs = if (finishTs < 0) abs(finishTs) else 0L
            val startIndex = (startEndFadeTs / delay).toInt()

            for (i in startIndex..100) {
                handler.postDelayed({
                    volumePercent = 100 - i
                    setVolume(volumePercent)
                    if (i == 100) {
                        player.pause()
                    }
                }, (i * delay) + finishTs)
            }
            fadeListener?.onFadeStarted()
        }

    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // stop() also moves the player to idle, so onEnded fires on stop and prepare too, not only
        // at the end of playback.
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
            endListener?.onEnded()
        }
    }
}
