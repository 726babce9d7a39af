/*
 * Shows a clip's first item inside a preview holder through a ClipPlayer, a player view and a
 * texture layout. attachPreview must run first because it sets the lateinit fields the other
 * methods use. onStop releases and drops the player, and onResume rebuilds it from the stored
 * video item. Start and end callbacks from the player are passed on to the listener.
 */
package app.videopreview

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import app.player.ClipPlayer
import com.ixlevia.clipstudio.coreclip.ClipModel
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem
import com.ixlevia.clipstudio.ui.views.CSPlayerView
import com.ixlevia.clipstudio.ui.views.TextureVideoLayout

class VideoPreviewPlayer : PreviewPlayer, ClipPlayer.PlaybackCallback {
    private var player: ClipPlayer? = null
    private lateinit var playerView: CSPlayerView
    private lateinit var videoLayout: TextureVideoLayout
    private lateinit var listener: PreviewListener
    private lateinit var context: Context
    private lateinit var videoItem: ClipVideoItem

    override fun onPlaybackEnded() { listener.onPlaybackEnded() }
    override fun onPlaybackStarted() { listener.onPlaybackStarted() }

    override fun attachPreview(
        context: Context,
        clip: ClipModel,
        uiPreviewHolder: FrameLayout,
        listener: PreviewListener
    ) {
        this.context = context
        this.listener = listener
        player = ClipPlayer(context).apply { setPlaybackCallback(this@VideoPreviewPlayer) }

        playerView = CSPlayerView(context).apply {
            setPlayer(this@VideoPreviewPlayer.player)
            // -1 is MATCH_PARENT, so the view fills the layout and stays centred.
            layoutParams = FrameLayout.LayoutParams(-1, -1).apply { gravity = Gravity.CENTER }
        }

        videoLayout = TextureVideoLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            addView(playerView)
        }

        // Index 0 places the video beneath any views already in the holder.
        uiPreviewHolder.addView(videoLayout, 0)

        // The cast throws if the first item is not a ClipVideoItem.
        videoItem = clip.getItem(0) as ClipVideoItem

        playerView.applyOperations(videoItem.operations)
        player?.setClipSource(videoItem.uri, videoItem.durationMs)
        playerView.addAspectRatioListener(videoLayout)
    }

    /**
     * Values are narrowed to Int and read as 0 while no player exists.
     */
    override fun getCurrentPosition() = player?.getCurrentPosition()?.toInt() ?: 0
    override fun getDuration() = player?.getDuration()?.toInt() ?: 0
    override fun isPlaying() = player?.isPlaying() ?: false

    override fun play() { player?.setPlayWhenReady(true) }
    override fun onResume() {
        // Acts only after onStop has cleared the player, so repeated resumes create no second
        // player.
        player ?: run {
            player = ClipPlayer(context).apply { setPlaybackCallback(this@VideoPreviewPlayer) }
            playerView.setPlayer(player)
            playerView.applyOperations(videoItem.operations)
            player?.setClipSource(videoItem.uri, videoItem.durationMs)
        }
    }
    /**
     * Clearing the reference is what lets onResume rebuild the player.
     */
    override fun onStop() { player?.release(); player = null }
    override fun pause() { player?.setPlayWhenReady(false) }
    override fun seekTo(currentTime: Int) = player?.seekTo(currentTime.toLong()) ?: Unit

}
