/*
 * Shows a list of music packs where the user can preview a pack, download it, or pick an installed
 * one and return its id to the caller. onCreate restores or reads the preselected pack id and
 * builds a FadePlayer and a MusicListAdapter. onClick drives both and keeps
 * adapter.selectedPosition, which holds a pack id rather than a row, in step with what is playing.
 * Packs that are not installed are streamed from a URL that resolveUrl may probe on a background
 * thread. Download events refresh rows, report errors, or finish with the pack id once it is
 * installed.
 */
package com.ixlevia.clipstudio.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.Lib
import app.music.MusicListAdapter
import app.pack.PackDownloads
import app.player.FadePlayer
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.MusicPackage
import com.ixlevia.photostudio.utils.MusicPackRepository
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.utils.ThemeManager
import com.ixlevia.photostudio.visual.activities.BaseActivity
import events.PackEvent
import concurrency.MainThreadExecutor
import java.net.HttpURLConnection
import java.net.URL

class MusicStoreActivity : BaseActivity(), View.OnClickListener, FadePlayer.EndListener {
    /**
     * Pack id preselected in the list; -1 means none.
     */
    private var selectedId = -1

    private var uiHandler: MainThreadExecutor? = null

    lateinit var adapter: MusicListAdapter

    private var player: FadePlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.applyCurrentTheme(this)
        setContentView(R.layout.music_store_activity)

        uiHandler = MainThreadExecutor()
        if (savedInstanceState != null) {
            selectedId = savedInstanceState.getInt(EXTRA_MUSIC_SELECTED_ID, -1)
        }

        // The intent extra is read only when saved state gave no id, so a restored selection takes
        // precedence.
        if (selectedId == -1) {
            selectedId = intent.getIntExtra(MusicStoreActivity.EXTRA_MUSIC_ID, -1)
        }

        // The activity is both context and end listener, so onEnded runs when preview playback
        // finishes.
        player = FadePlayer(this, this)
        adapter = MusicListAdapter(this, selectedId,
                MusicPackRepository.allPacks)

        val list = findViewById<View>(R.id.recycler_view) as RecyclerView
        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.invalidateItemDecorations()

        setupToolbar()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Read back in onCreate under the same key.
        savedInstanceState.putInt(EXTRA_MUSIC_SELECTED_ID, selectedId)
    }

    override fun onDestroy() {
        super.onDestroy()
        player!!.release()
        player = null
    }

    /**
     * An absolute url (one starting with "http") is used as is; otherwise it is appended to each
     * base url from the stats tracker, so two bases give two candidates. With one candidate the
     * callback runs at once on the caller's thread; with several they are probed on a new thread.
     */
    private fun resolveUrl(mp: MusicPackage, urlPrepared: (String) -> Unit) {
        val theUrl = mp.url
        val stats = Lib.getStatsTracker()
        val baseUrls = stats!!.urls

        val urls = if (!theUrl.startsWith("http")) Array(baseUrls.size) { i ->
            baseUrls[i] + theUrl
        } else {
            arrayOf(theUrl)
        }

        if (urls.size > 1) {
            Thread {
                probeUrls(urls, this, urlPrepared)
            }.start()
        } else {
            urlPrepared(urls[0])
        }
    }

    /**
     * Tries each candidate in order; the first that answers 200 is passed to urlPrepared on the UI
     * thread and the loop stops. Errors are printed and the next candidate is tried; if none
     * answers 200 the callback never runs.
     */
    private fun probeUrls(urls: Array<String>, activity: MusicStoreActivity, urlPrepared: (String) -> Unit) {
        for (url in urls) {
            try {
                val u = URL(url)
                val con = u.openConnection() as HttpURLConnection
                if (con.responseCode == 200) {
                    activity.runOnUiThread {
                        urlPrepared(url)
                    }
                    break
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Playback finished: clear the selection and redraw the row that held it, turning the stored
     * pack id into a row with findPositionById.
     */
    override fun onEnded() {
        val old = adapter.selectedPosition
        adapter.selectedPosition = -1
        adapter.notifyItemChanged(adapter.findPositionById(old))
    }

    /**
     * event.second is a status code: -100 shows the connection error, two other codes map to fixed
     * messages, and any other code goes to the detailed error with the code, the pack id and the
     * event text.
     */
    override fun dismissDownloadDialog(event: PackEvent) {
        if (event.second != -100) {
            if (event.second == 1008) {
                componentManager.showMessage(R.string.some_download_error)
            } else if (event.second == 1006) {
                componentManager.showMessage(R.string.not_enough_space_error)
            } else {
                componentManager.showDownloadError(event.second.toString(), event.first, event.second, event.text)
            }
        } else {
            componentManager.showMessage(R.string.connection_error)
        }
    }

    /**
     * event.first is the pack id; only its row is redrawn.
     */
    override fun onDownloadProgressed(event: PackEvent) {
        val id = event.first
        refreshItem(id)
    }

    override fun onDownloadFailed(event: PackEvent) {
        // A failed download ends with this event too; only an installed pack is handed back.
        if (MusicPackRepository.getPack(event.first)?.isInstalled != true) return
        // The installed pack's id goes back to the caller, as when an installed pack is picked in
        // onClick.
        val data = Intent()
        data.putExtra(EXTRA_MUSIC_ID, event.first)
        setResult(RESULT_OK, data)
        finish()
    }

    override fun onBackPressed() {
        // Returns the launching intent as the result, so the caller gets back the id it passed in,
        // unchanged.
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun setupToolbar() {
        // The toolbar may be absent from the layout, so every step is skipped when it or the
        // action bar is null.
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar?
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar!!.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowHomeEnabled(true)
                actionBar.setHomeAsUpIndicator(R.drawable.ic_back)
                actionBar.setTitle(R.string.music_store_title)
            }
        }
    }

    /**
     * The up arrow behaves like back; other items are left unhandled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return false
    }

    /**
     * Rows are found by pack id; -1 means the pack is not listed and nothing is redrawn. The
     * notify goes through uiHandler.
     */
    private fun refreshItem(id: Int) {
        val pos = adapter.findPositionById(id)
        if (pos != -1) {
            uiHandler!!.execute {
                adapter.notifyItemChanged(pos)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Preview playback stops whenever the screen leaves the foreground.
        player!!.stop()
    }

    /**
     * view.tag holds the pack id. The play button toggles a preview; any other tagged view
     * downloads the pack or, when it is installed, returns its id.
     */
    override fun onClick(view: View) {
        val pack = MusicPackRepository.getPack(view.tag as Int)
        if (view.id == R.id.play_button) {
            // A tap on a different pack starts a new preview, while a tap on the pack already
            // selected stops it.
            if (adapter.selectedPosition != pack.packId) {
                try {
                    player?.stop()

                    var id = pack.packId
                    if (pack.isInstalled) {
                        player?.prepare(pack.path, null,true)
                        player?.start(1500)
                    } else {
                        if (SystemUtils.isNetworkAvailable(this)) {
                            // Not installed: the stream address is resolved first, so playback may
                            // start after the selection below has already been updated.
                            resolveUrl(pack) { url ->
                                if (url != null) {
                                    player?.prepare(url!!, null, true)
                                    player?.start(1500)
                                }
                            }
                        } else {
                            componentManager.showMessage(R.string.connection_error)
                            // Offline: nothing becomes selected, yet the previously selected row
                            // is still redrawn below.
                            id = -1
                        }
                    }

                    // select the new item and refresh it together with the previously selected one
                    val oldPos = adapter.findPositionById(adapter.selectedPosition)
                    // oldPos must be read before this assignment overwrites the id it comes from;
                    // switching from pack 3 to pack 7 redraws both rows.
                    adapter.selectedPosition = id
                    if (id != -1){
                        adapter.notifyItemChanged(adapter.findPositionById(id))
                    }
                    if (oldPos != -1) {
                        adapter.notifyItemChanged(oldPos)
                    }
                } catch (e: Exception) {
                    // A failure before the new id is stored leaves the previous selection in
                    // place, though its playback was already stopped.
                    e.printStackTrace()
                }

            } else {
                // Second tap on the playing pack: clear the selection, redraw its row and stop
                // playback.
                adapter.selectedPosition = -1
                adapter.notifyItemChanged(adapter.findPositionById(pack.packId))
                player?.stop()
            }
        } else {
            // Any view other than the play button downloads an uninstalled pack, or returns an
            // installed pack's id and closes.
            if (!pack.isInstalled) {
                downloadPackage(pack)
            } else {
                val data = Intent()
                data.putExtra(EXTRA_MUSIC_ID, pack.packId)
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    private fun downloadPackage(mp: MusicPackage) {
        // Without network only a message is shown; otherwise the pack is handed to the shared
        // PackDownloads instance.
        if (!SystemUtils.isNetworkAvailable(this)) {
            // display a message
            componentManager.showMessage(R.string.connection_error)
        } else {
            PackDownloads.getInstance().download(mp)
        }
    }

    companion object {
        /**
         * Used both ways: the caller may pass a preselected pack id in, and the chosen pack id is
         * returned under it.
         */
        const val EXTRA_MUSIC_ID = "EXTRA_MUSIC_ID"
        /**
         * Saved-state key for selectedId.
         */
        const val EXTRA_MUSIC_SELECTED_ID = "EXTRA_MUSIC_SELECTED_ID"
    }
}
