/*
 * Shows the stickers of one pack in a grid inside a dialog fragment, and the pack is chosen by an
 * id passed through the newInstance arguments. onCreate reads those arguments and looks up the
 * pack. onViewCreated registers with EventBus and builds the toolbar, the adapter and the grid,
 * plus a horizontal row of languages when the pack's stickers are loaded. A full-width addon cell
 * at the end of the grid starts a pack download through BasePackManager, and the PackIdEvent
 * handler reloads the list and closes the progress dialog. For the custom pack, selection mode
 * allows deleting stickers, and onPrepareOptionsMenu toggles the matching menu items.
 */
package addons

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.Lib
import app.header.GridSpaceDecoration
import app.header.LinearSpaceDecoration
import app.pack.PackDownloads
import app.texture.StoreItem
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.BasePackage
import com.ixlevia.photostudio.utils.AdsManager
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.utils.PackTitleHelper
import com.ixlevia.photostudio.utils.StickerCache
import com.ixlevia.photostudio.utils.StickersStore
import com.ixlevia.photostudio.utils.glide.provider.StickerMiniatureProvider
import com.ixlevia.photostudio.visual.adapters.AddonAdapter
import com.ixlevia.photostudio.visual.adapters.LanguageAdapter
import com.ixlevia.photostudio.visual.components.DefaultPackListItem
import com.ixlevia.photostudio.visual.components.ItemLongClickListener
import com.ixlevia.photostudio.visual.components.ProgressDialogFragment
import events.PackIdEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import purchasedialog.BasePackManager
import java.util.Locale
import java.util.Vector

/**
 * Implements the listener interfaces so the fragment itself receives adapter long-clicks,
 * selection changes and back-key events from its root view.
 */
class StickersFragment : DialogFragment(), ItemLongClickListener, AddonAdapter.AddonSelectionListener, View.OnKeyListener {
    /**
     * Stays 0 when the argument is missing, and negative values pick special sticker sources in
     * getStickers.
     */
    private var packId = 0
    private lateinit var stickersAdapter: AddonAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * One dialog instance per fragment: it is shown when a download starts and dismissed by
     * onDownloadEventFinished.
     */
    private val downloadProgressDialog = ProgressDialogFragment()
    /**
     * Nullable lookup result whose isVisible flag decides whether the full-width addon cell is
     * appended.
     */
    private var pack: BasePackage<*>? = null
    private var showCreateButton = false
    private var isCustomPack = false
    /**
     * Collects the values reported by onItemSelected, and removeSelectedStickers deletes each of
     * them.
     */
    private val selectedStickerIds = mutableSetOf<Int>()
    /**
     * Set only when the host context implements the interface, and otherwise removing the last
     * sticker falls back to a back press.
     */
    private var emptyListener: OnStickersEmptyListener? = null
    /**
     * Created in onResume and used by the download branch of onItemLongClick.
     */
    private var purchaseManager: BasePackManager? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnStickersEmptyListener) {
            emptyListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, Lib.getThemeId())
        // The safe cast with Elvis gives 0 when arguments are absent or hold another type, and
        // showCreateButton defaults to true the same way.
        packId = arguments?.get(ARG_PACK_ID) as? Int ?: 0
        showCreateButton = arguments?.get(ARG_SHOW_CREATE_BUTTON) as? Boolean ?: true
        // -101 identifies the pack of user-made stickers
        isCustomPack = packId == -101
        pack = Lib.getDataCache<BasePackage<*>, Any>().getPack(packId)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items already in the menu from appearing twice.
        menu.clear()
        inflater.inflate(R.menu.stickers_fragment, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.stickers_fragment, container, false)
        view.setBackgroundColor(SystemUtils.resolveThemeAttribute(view.context, R.attr.stickerBackgroundColor))
        // The root view must be focusable and focused, or onKey never receives the back key.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener(this)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so no event reaches the fragment after
        // its view is gone.
        EventBus.getDefault().unregister(this)
        view?.findViewById<RecyclerView>(R.id.stickers_recycler_view)?.also {
            it.adapter = null
        }
        stickersAdapter.clearListener()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEventFinished(event: PackIdEvent) {
        // Events for other packs are ignored.
        if (event.value == packId) {
            // Drops the lookup that gave the last cell the full row, so every cell, the last one
            // included, now takes one span.
            gridLayoutManager.spanSizeLookup = SingleSpanLookup()
            // Uses the same loaded or not-loaded choice as getStickers.
            if (StickersStore.isStickerLoaded(packId)) {
                stickersAdapter.replaceItems(StickersStore.getInstance().getPackStickersByExtension(packId, getStickerLanguage()))
            } else {
                stickersAdapter.replaceItems(StickersStore.getInstance().getPackStickers(packId))
            }
            downloadProgressDialog.dismiss()
        }
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_UP is consumed; the DOWN event returns false and passes on, so one press
        // acts once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            // In selection mode the first back press only clears the selection instead of leaving.
            if (stickersAdapter.isSelectionMode()) {
                stickersAdapter.clearSelection()
            } else {
                activity?.onBackPressed()
            }
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.remove_btn) {
            removeSelectedStickers()
            return true
        }
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        AdsManager.hideAdsInView(requireActivity(), view, R.id.banner_layout_2)
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Download-all is always hidden here.
        menu.findItem(R.id.download_all)?.isVisible = false
        // Example: custom pack, no selection, showCreateButton true shows constructor and add and
        // hides remove; once selecting, only remove is shown.
        menu.findItem(R.id.sticker_constructor)?.isVisible = isCustomPack && !stickersAdapter.isSelectionMode() && showCreateButton
        menu.findItem(R.id.add_custom_sticker)?.isVisible = isCustomPack && !stickersAdapter.isSelectionMode()
        menu.findItem(R.id.remove_btn)?.isVisible = isCustomPack && stickersAdapter.isSelectionMode()
    }

    override fun onResume() {
        super.onResume()
        AdsManager.showAdsAt(requireActivity(), view, R.id.banner_layout_2)
        // A new manager is created on every resume.
        purchaseManager = BasePackManager.create(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        setupToolbar()
        setupAdapter()
        setupStickersRecycler(view)
        // Only visible packs get the addon cell and the span lookup that widens it.
        if (pack?.isVisible == true) {
            setupSpanSizeLookup()
        }

        // The language row is built only when the pack's stickers are loaded, since the list is
        // then filtered by language.
        if (StickersStore.isStickerLoaded(packId)) {
            setupLocalesRecycler(view)
        }
    }

    override fun onItemSelected(position: Int) {
        selectedStickerIds.add(position)
        // Invalidating makes onPrepareOptionsMenu recompute which items are visible.
        activity?.invalidateOptionsMenu()
    }

    override fun onItemDeselected(position: Int) {
        selectedStickerIds.remove(position)
        activity?.invalidateOptionsMenu()
    }

    override fun onItemLongClick(adapter: RecyclerView.Adapter<*>?, view: View, position: Int, id: Long): Boolean {
        if (adapter is LanguageAdapter) {
            adapter.setSelectedPosition(position)
            // The language view carries its extension string as a tag.
            val extension = view.getTag(R.id.custom_tag) as String
            // Picking the already stored language reloads nothing.
            if (extension != Lib.getMessenger().getString("STICKER_LANG2")) {
                // Storing the choice makes later getStickerLanguage calls return it.
                Lib.getMessenger().putString("STICKER_LANG2", extension)
                stickersAdapter.replaceItems(StickersStore.getInstance().getPackStickersByExtension(packId, extension))
                // For a visible pack the addon cell is appended again after the list is replaced.
                if (pack!!.isVisible) {
                    stickersAdapter.addAddonItem(packId)
                }
            }
            return true
        } else if (id == R.id.download_full_addon.toLong()) {
            // A click is ignored while this pack is already downloading.
            if (!PackDownloads.getInstance().isDownloading(packId)) {
                if (pack!!.isVisible) {
                    // The progress dialog is shown only when startDownload returns true.
                    if (purchaseManager!!.startDownload(DefaultPackListItem(packId))) {
                        downloadProgressDialog.showInActivity(activity)
                    }
                } else {
                    // For a pack that isn't visible, the list is reloaded at once by calling the
                    // event handler with a built event.
                    onDownloadEventFinished(PackIdEvent(packId))
                }
            }
            return true
        }
        return false
    }

    private fun setupStickersRecycler(view: View) {
        val columnsCount = resources.getInteger(R.integer.stickers_grid_columns)

        val recyclerView = view.findViewById<RecyclerView>(R.id.stickers_recycler_view)
        gridLayoutManager = GridLayoutManager(context, columnsCount)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.addItemDecoration(GridSpaceDecoration(0))
        recyclerView.adapter = stickersAdapter

        // The intent extra defaults to -1, meaning no scroll, and mapPosition turns the sticker id
        // into an adapter position.
        val lastId = activity!!.intent.getIntExtra("KEY_LAST_STICKER_ID", -1)
        if (lastId > -1) {
            recyclerView.scrollToPosition(stickersAdapter.mapPosition(lastId))
        }
    }

    private fun setupLocalesRecycler(view: View) {
        val languageAdapter = LanguageAdapter(context, pack)
        languageAdapter.setClickListener(this)
        val spaceSize = resources.getDimensionPixelSize(R.dimen.recycler_view_decorator_space)
        val recyclerView = view.findViewById<RecyclerView>(R.id.locales_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.addItemDecoration(LinearSpaceDecoration(spaceSize, 0))
        recyclerView.adapter = languageAdapter
        // Starts the row at the selected language and sizes its height to the miniature size.
        recyclerView.scrollToPosition(languageAdapter.selectedPosition)
        recyclerView.layoutParams.height = Lib.getMiniatureSize()
    }

    private fun setupSpanSizeLookup() {
        stickersAdapter.addAddonItem(packId)
        // The last position is the addon item appended just above, and it takes
        // gridLayoutManager.spanCount spans. Every other cell takes one span. This lookup assumes the
        // addon item is always last.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Example: 10 stickers plus the addon cell give 11 items, so with 4 columns
                // positions 0 to 9 span 1 and position 10 spans 4, a row of its own.
                return if (position == stickersAdapter.itemCount - 1) {
                    gridLayoutManager.spanCount
                } else {
                    1
                }
            }
        }
    }

    private fun removeSelectedStickers() {
        for (id in selectedStickerIds) {
            StickersStore.getInstance().deleteCustomSticker(id)
        }
        // With no custom stickers left, the listener is notified, and only when there is no
        // listener does the Elvis fall through to a back press.
        if (StickersStore.getInstance().customStickers.size == 0) {
            emptyListener?.onStickersEmpty() ?: activity?.onBackPressed()
        } else {
            // The remaining custom stickers are copied into a new Vector for the adapter.
            val stickers = Vector<StoreItem>()
            stickers.addAll(StickersStore.getInstance().customStickers)
            stickersAdapter.replaceItems(stickers)
            activity?.invalidateOptionsMenu()
        }
    }

    private fun setupAdapter() {
        val stickers = getStickers()
        val iconSize = StickerMiniatureProvider.instance.iconSize
        stickersAdapter = AddonAdapter(context, stickers, iconSize)
        // NO_POSITION leaves no sticker highlighted at start.
        stickersAdapter.setSelectedPosition(RecyclerView.NO_POSITION)
        // Selection and its listener are enabled only for the custom pack.
        if (isCustomPack) {
            stickersAdapter.enableSelection()
            stickersAdapter.setSelectionListener(this)
        }
    }

    private fun setupToolbar() {
        // Skipped when the host is not an AppCompatActivity.
        compatActivity?.let {
            val toolbar = it.findViewById<Toolbar>(R.id.toolbar)
            it.setSupportActionBar(toolbar)
            val actionBar = it.supportActionBar
            actionBar?.let {
                it.setDisplayShowHomeEnabled(true)
                it.setDisplayHomeAsUpEnabled(true)
                it.setHomeAsUpIndicator(R.drawable.lib_ic_back)
                val packInfo = Lib.getDataCache<BasePackage<*>, Any>().getPackTitle(packId)
                it.setTitle(PackTitleHelper.getTitle(packInfo))
            }
        }
    }

    private val compatActivity: AppCompatActivity? get() = activity as? AppCompatActivity

    private fun getStickers(): Vector<StoreItem> {
        val stickers = Vector<StoreItem>()
        // The negative ids read from fixed sources: -101 custom stickers, -100 StickerCache, -99
        // all stickers; any other id reads that pack.
        when (packId) {
            -101 ->
                stickers.addAll(StickersStore.getInstance().customStickers)
            -100 ->
                stickers.addAll(StickerCache.getInstance().stickers)
            -99 ->
                stickers.addAll(StickersStore.getInstance().allStickers)
            else -> if (StickersStore.isStickerLoaded(packId)) {
                stickers.addAll(StickersStore.getInstance().getPackStickersByExtension(packId, getStickerLanguage()))
            } else {
                stickers.addAll(StickersStore.getInstance().getPackStickers(packId))
            }
        }
        return stickers
    }

    private fun getStickerLanguage(): String {
        // Picks the language in order: the stored value, then the device language, then "en", each
        // checked against the pack's locales except "en".
        val locales = Lib.getDataCache<BasePackage<*>, Any>().getPack(packId).stickerLocales
        var lang = Lib.getMessenger().getString("STICKER_LANG2")
        if (TextUtils.isEmpty(lang) || !locales.contains(lang)) {
            lang = Locale.getDefault().language
            if (!locales.contains(lang)) {
                lang = "en"
            }
            // The result is written back only when a fallback was used. Example: nothing stored,
            // device "de", locales en and fr gives "en", which is then stored.
            Lib.getMessenger().putString("STICKER_LANG2", lang)
        }
        return lang
    }

    /**
     * Installed after a download so every cell takes one span.
     */
    private class SingleSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int) = 1
    }

    /**
     * A host activity implements this to decide what happens when the last custom sticker is
     * removed.
     */
    interface OnStickersEmptyListener {
        fun onStickersEmpty()
    }

    companion object {
        private const val ARG_PACK_ID = "ARG_PACK_ID"
        private const val ARG_SHOW_CREATE_BUTTON = "ARG_SHOW_CREATE_BUTTON"

        @JvmStatic
        fun newInstance(packId: Int, showCreateButton: Boolean) = StickersFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_PACK_ID, packId)
                putBoolean(ARG_SHOW_CREATE_BUTTON, showCreateButton)
            }
        }
    }
}
