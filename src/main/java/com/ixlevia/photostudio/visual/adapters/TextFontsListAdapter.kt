/*
 * Backs a RecyclerView font picker. A caller passes a font list to submitFontList, which adds
 * header rows depending on listMode, may append a full-addon row, and commits the list through an
 * AsyncListDiffer. The differ's commit callback then recomputes the row count, adding blank cells
 * that fill the last grid row when installed packs exist. selectedPosition holds a font id rather
 * than an index, and favoritePosition holds a category whose pack and font rows are highlighted
 * alongside it. Long-pressing custom-category fonts toggles them in markedIds; entering that mark
 * mode stashes the selection and leaving it restores the selection.
 */
package com.ixlevia.photostudio.visual.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.FontItem
import com.ixlevia.photostudio.utils.AbstractPhotoList
import com.ixlevia.photostudio.utils.PreviewCache
import com.ixlevia.photostudio.utils.SystemUtils
import app.core.Lib
import app.ui.imagelist.AdLoadResult
import com.ixlevia.photostudio.data.BasePackage
import holders.SimpleViewHolder

/**
 * textTemplate is the sample text each font row draws in its own typeface. A selectedFontId of 0
 * falls back to the id stored under TEXT_EDITOR_FONT_ID. A listMode of 0 shows category headers;
 * any other value shows a back button and is used as the pack id for the full-addon row.
 */
class TextFontsListAdapter(
    context: Context,
    private val textTemplate: String,
    selectedFontId: Int,
    val listMode: Int
) : BaseSelectionAdapter<AdLoadResult<FontItem>>(context) {

    /**
     * Resolved once from the theme and applied to the sample text of every font row.
     */
    private val textColor: Int = SystemUtils.resolveThemeAttribute(context, R.attr.colorAccent)
    /**
     * Fixed height shared by the back-button, blank and full-addon rows.
     */
    private val itemHeight: Int
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Category whose rows are highlighted, or -1 for none; a category of 0 is always turned into
     * -1 before it is kept.
     */
    var favoritePosition = -1
        @JvmName("getFavoritePosition")
        get
        private set

    /**
     * Only while this is true does updateItemCount add blank trailing cells and getItemViewType
     * report them.
     */
    private var hasInstalledPackages = false
    /**
     * Rows reported to RecyclerView: the list size plus trailingPadding, assigned only inside the
     * commit callback of commitList.
     */
    private var itemCount = 0
    private var trailingPadding = 0
    /**
     * Holds the selection while mark mode hides it; -1 means nothing is stashed.
     */
    private var savedSelectedFontId = -1

    /**
     * All row lookups read currentList from this differ; diffCallback matches rows by id alone.
     */
    private val asyncDiffer = AsyncListDiffer(this, diffCallback)

    /**
     * Ids of font rows marked by long press; a non-empty list is what the adapter treats as mark
     * mode.
     */
    val markedIds: MutableList<Int> = mutableListOf()

    var markListener: OnMarkModeListener? = null

    /**
     * Shared by every FontPackageViewHolder, both to start preview loads and to cancel them.
     */
    private val glideRequests: RequestManager = Glide.with(context)

    init {
        this.itemHeight = context.resources.getDimensionPixelSize(R.dimen.font_list_item_height)
        // selectedPosition receives a font id here, not an adapter index.
        selectedPosition = if (selectedFontId == 0) Lib.getMessenger().getInt("TEXT_EDITOR_FONT_ID") else selectedFontId
    }

    private fun addInstalledAddons(list: MutableList<FontItem>) {
        // The flag comes from unlocked packs of type 8, while the rows added below come from
        // installed packs of that type, so the two sets are checked separately.
        val packs = Lib.getDataCache<BasePackage<*>, Any>().getUnlockedPacks(8)
        hasInstalledPackages = packs.isNotEmpty()

        for (pack in Lib.getDataCache<BasePackage<*>, Any>().getPacksOfType(8)) {
            if (pack != null && pack.isInstalled) {
                // Each row is inserted at index 0, so the rows end up ahead of every font and in
                // reverse of iteration order; the pack id travels in the item's kind.
                list.add(0, FontItem(null, R.id.addon_installed, pack.packId))
            }
        }
    }

    /**
     * Recomputes itemCount and trailingPadding from the committed list, padding it with blank
     * cells when installed packs exist.
     */
    private fun updateItemCount(list: List<FontItem>) {
        itemCount = list.size
        if (hasInstalledPackages) {
            // Column count follows the device: 4 on large tablets, 3 in landscape, otherwise 2.
            var itemsPerRow = when {
                Lib.isLargeTablet() -> 4
                Lib.isLandscapeCached() -> 3
                else -> 2
            }

            val mod = itemCount % itemsPerRow
            trailingPadding = mod
            // Example with 3 columns: 7 items give mod 1 and 3-1+1 = 3 blank cells, so itemCount
            // becomes 10; 6 items give mod 0 and 2 blank cells, so itemCount becomes 8.
            itemsPerRow = if (mod == 0) itemsPerRow - 1 else itemsPerRow - mod + 1
            trailingPadding = itemsPerRow
            itemCount += itemsPerRow
        }
    }

    /**
     * Counts are updated only after the differ has switched to the new list, and the caller's
     * runnable runs after that.
     */
    private fun commitList(list: List<FontItem>, runnable: Runnable? = null) {
        asyncDiffer.submitList(list) {
            updateItemCount(list)
            runnable?.run()
        }
    }

    /**
     * Puts back the selection stashed by saveAndClearSelection and repaints every row with the
     * selection payload; it does nothing when nothing is stashed.
     */
    private fun restoreSelection() {
        if (savedSelectedFontId != -1) {
            selectedPosition = savedSelectedFontId
            savedSelectedFontId = -1
            notifyItemRangeChanged(0, itemCount, "SELECTION_PAYLOAD")
        }
    }

    /**
     * Called when mark mode starts, so that no row stays highlighted as selected while fonts are
     * being marked.
     */
    private fun saveAndClearSelection() {
        savedSelectedFontId = selectedPosition
        selectedPosition = -1
        notifyItemRangeChanged(0, itemCount, "SELECTION_PAYLOAD")
    }

    /**
     * Mutates the caller's list. In mode 0 the final order is my-fonts, favorites (only if any
     * exist), installed packs, then the fonts.
     */
    private fun addHeaderItems(list: MutableList<FontItem>) {
        if (listMode == 0) {
            addInstalledAddons(list)
            if (Lib.getFontManager().hasFavorites()) {
                list.add(0, FontItem(null, R.id.more_favorite, 0))
            }
            list.add(0, FontItem(null, R.id.user_fonts, 0))

            // Works out the highlighted category from the initial selection, so the matching rows
            // light up on first bind.
            favoritePosition = Lib.getFontManager().getCategoryOf(selectedPosition)
            if (favoritePosition == 0) {
                favoritePosition = -1
            }
        } else if (!list.contains(FontItem(null, R.id.back_button, 0))) {
            list.add(0, FontItem(null, R.id.back_button, 0))
        }
    }

    /**
     * Adds the favorites row only when it is missing, placing it directly after my-fonts.
     */
    fun ensureMoreFavoriteItem() {
        if (asyncDiffer.currentList.any { it.id == R.id.more_favorite }) {
            return
        }

        val newList = ArrayList(asyncDiffer.currentList)
        // If there is no my-fonts row, indexOfFirst gives -1, so the favorites row goes to index
        // 0.
        newList.add(newList.indexOfFirst { it.id == R.id.user_fonts } + 1, FontItem(null, R.id.more_favorite, 0))
        commitList(newList)
    }

    /**
     * Maps an item id to its row index; an unknown id maps to row 0 rather than -1.
     */
    override fun mapPosition(id: Int): Int {
        for ((index, fontItem) in asyncDiffer.currentList.withIndex()) {
            if (fontItem.id == id) {
                return index
            }
        }
        return 0
    }

    /**
     * The clear-mark payload goes out before the list is emptied, so bound rows hide their marks.
     * Returns whether any marks existed.
     */
    fun clearMarks(): Boolean {
        if (markedIds.isNotEmpty()) {
            notifyItemRangeChanged(0, itemCount, "CLEAR_MARK")
            markedIds.clear()
            restoreSelection()
            markListener?.onMarkModeChanged(false)
            return true
        }
        return false
    }

    /**
     * In mode 0, recalculates the highlighted category for the new font and repaints the old
     * category row when the new font has none.
     */
    override fun setSelectedPosition(position: Int) {
        if (listMode == 0) {
            var previousPosition = -1
            if (selectedPosition != -1 && favoritePosition != -1) {
                // The lookup compares against each row's kind, so it finds the first row of the
                // previous category.
                previousPosition = findPositionByFontId(favoritePosition)
            }

            favoritePosition = Lib.getFontManager().getCategoryOf(position)

            if (favoritePosition == 0) {
                favoritePosition = -1
                if (previousPosition != -1) {
                    notifyItemChanged(previousPosition, "SELECTION_PAYLOAD")
                }
            }
        }

        super.setSelectedPosition(position)
    }

    override fun getItemCount(): Int = itemCount

    override fun getItemViewType(position: Int): Int {
        // Every position from list size up to itemCount is a blank cell and is never read from the
        // list.
        if (position >= itemCount - trailingPadding && hasInstalledPackages) {
            return VIEW_TYPE_EMPTY
        }
        return when (asyncDiffer.currentList[position].id) {
            R.id.addon_installed -> VIEW_TYPE_FONT_PACKAGE
            R.id.user_fonts -> VIEW_TYPE_MY_FONTS
            R.id.more_favorite -> VIEW_TYPE_FAVORITES
            R.id.back_button -> VIEW_TYPE_BACK_BUTTON
            R.id.download_full_addon -> VIEW_TYPE_DOWNLOAD_FULL_ADDON
            else -> VIEW_TYPE_FONT
        }
    }

    /**
     * Despite its parameter name, this matches a row's kind, not its id; it returns -1 when no row
     * matches.
     */
    fun findPositionByFontId(fontId: Int): Int {
        for ((index, fontItem) in asyncDiffer.currentList.withIndex()) {
            if (fontItem.kind == fontId) {
                return index
            }
        }
        return -1
    }

    /**
     * Index of the row whose id equals the selected font id, or -1 when that font is not in the
     * list.
     */
    fun findSelectedPosition(): Int {
        return asyncDiffer.currentList.indexOfFirst { it.id == selectedPosition }
    }

    override fun onBindViewHolder(holder: AdLoadResult<FontItem>, position: Int) {
        // Blank cells carry no data, so they are skipped before the list is indexed.
        if (getItemViewType(position) == VIEW_TYPE_EMPTY) return

        holder.bind(asyncDiffer.currentList[position])
    }

    override fun onBindViewHolder(holder: AdLoadResult<FontItem>, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (getItemViewType(position) == VIEW_TYPE_EMPTY) return

            // The base class receives the payloads first; each payload is then passed to the
            // holder, which acts only on those it knows.
            super.onBindViewHolder(holder, position, payloads)

            val item = asyncDiffer.currentList[position]
            for (payload in payloads) {
                holder.partialBind(item, payload)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdLoadResult<FontItem> {
        when (viewType) {
            VIEW_TYPE_FAVORITES -> {
                val itemView = inflater.inflate(R.layout.font_not_package_list_item, parent, false)
                return FavoritesViewHolder(itemView).also { it.setClickListener(this) }
            }
            VIEW_TYPE_BACK_BUTTON -> {
                val itemView = inflater.inflate(R.layout.item_image, parent, false)
                // Row height is forced to itemHeight, replacing whatever the layout declares.
                itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeight)
                return BackButtonViewHolder(itemView).also { it.setClickListener(this) }
            }
            VIEW_TYPE_FONT_PACKAGE -> {
                val itemView = inflater.inflate(R.layout.font_package_list_item, parent, false)
                return FontPackageViewHolder(itemView).also { it.setClickListener(this) }
            }
            VIEW_TYPE_MY_FONTS -> {
                val itemView = inflater.inflate(R.layout.font_not_package_list_item, parent, false)
                return MyFontsViewHolder(itemView).also { it.setClickListener(this) }
            }
            VIEW_TYPE_EMPTY -> {
                // Blank padding cell: a bare view with a fixed height and a plain AdLoadResult
                // that is never bound.
                val itemView = View(context).apply {
                    id = R.id.empty_layout
                    layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeight)
                }
                return AdLoadResult(itemView)
            }
            VIEW_TYPE_DOWNLOAD_FULL_ADDON -> {
                // Used as the row width: in portrait the screen width minus twice the miniature
                // padding, in landscape the full parent width.
                val startMargin = if (!Lib.isLandscapeScreen()) {
                    context.resources.displayMetrics.widthPixels - Lib.getMiniaturePadding() * 2
                } else {
                    RecyclerView.LayoutParams.MATCH_PARENT
                }
                val itemView = inflater.inflate(R.layout.download_full_addon, parent, false)
                itemView.layoutParams = RecyclerView.LayoutParams(startMargin, itemHeight)
                return SimpleViewHolder<FontItem>(itemView).also { it.setClickListener(this) }
            }
            else -> {
                val itemView = inflater.inflate(R.layout.text_font_list_item, parent, false)
                return TextFontViewHolder(itemView).also { it.setClickListener(this) }
            }
        }
    }

    override fun bindSelection(holder: AdLoadResult<FontItem>, position: Int) {
        holder.updateSelection(position)
    }

    fun removeMoreFavoriteItem(): Boolean {
        asyncDiffer.currentList.forEach {
            if (it.id == R.id.more_favorite) {
                val newList = ArrayList(asyncDiffer.currentList)
                newList.remove(it)
                commitList(newList)
                return true
            }
        }
        return false
    }

    /**
     * Outside mark mode, a tap on a font row stores its id as the text editor font before normal
     * click handling runs.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (markedIds.isEmpty()) {
            // Back, pack and full-addon rows carry non-font ids, so they are kept out of the
            // stored font id.
            if (id != R.id.back_button && id != R.id.addon_installed && id != R.id.download_full_addon) {
                Lib.getMessenger().putString("TEXT_EDITOR_FONT_ID", id.toString())
            }
            super.onClick(v)
        } else {
            // In mark mode, the back button reports that mark mode has ended and then runs normal
            // click handling.
            if (id == R.id.back_button) {
                markListener?.onMarkModeChanged(false)
                super.onClick(v)
            } else {
                // Any other tap in mark mode is routed to onLongClick, so a single tap toggles the
                // row's mark.
                v.performLongClick()
            }
        }
    }

    /**
     * Tells the listener that mark mode has ended, while leaving markedIds as they are.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (markedIds.isNotEmpty()) {
            markListener?.onMarkModeChanged(false)
        }
    }

    fun removeMarkedItems() {
        val newList = ArrayList(asyncDiffer.currentList)
        // Header and full-addon rows stay in place because the list is committed without adding
        // them again. Selection is restored only after the diff has been applied.
        newList.removeAll { markedIds.contains(it.id) }
        commitList(newList) { restoreSelection() }
    }

    /**
     * Mutates and commits the given list; runnable runs only after the diff and the count update
     * are done.
     */
    fun submitFontList(list: MutableList<FontItem>, runnable: Runnable? = null) {
        addHeaderItems(list)

        // add full version addon item
        Lib.getDataCache<BasePackage<*>, Any>().getPack(listMode)?.takeIf { it.isVisible }?.let {
            list.add(FontItem(null, R.id.download_full_addon, listMode))
        }

        commitList(list, runnable)
    }

    /**
     * Font row: draws textTemplate in the font's typeface, shows lock and mark state, and handles
     * the long press that drives mark mode.
     */
    inner class TextFontViewHolder(view: View) : AdLoadResult<FontItem>(view), View.OnLongClickListener {
        private val textView: TextView = view.findViewById(R.id.text_view)
        private val fontNameView: TextView = view.findViewById(R.id.font_name)
        private val selectorView: View = view.findViewById(R.id.selector_view)
        private val lockView: View = view.findViewById(R.id.lock_view)
        private val markView: View = view.findViewById(R.id.mark_view)

        private fun bindFontName(fontItem: FontItem) {
            fontNameView.text = Lib.getFontManager().getDisplayName(fontItem)
        }

        override fun updateSelection(position: Int) {
            val id = asyncDiffer.currentList[position].id
            selectorView.isSelected = id == selectedPosition
        }

        override fun setClickListener(listener: View.OnClickListener) {
            itemView.setOnClickListener(this@TextFontsListAdapter)
        }

        override fun bind(fontItem: FontItem) {
            val fontId = fontItem.id
            val categoryId = fontItem.kind

            // The view id, adapter position and category are stored on the view, because onClick
            // and onLongClick read them back from the view.
            itemView.id = fontId
            itemView.tag = absoluteAdapterPosition
            itemView.setTag(R.id.custom_tag, categoryId)

            textView.visibility = View.VISIBLE
            textView.typeface = fontItem.typeface
            textView.setTextColor(textColor)
            textView.text = textTemplate
            selectorView.setBackgroundResource(R.drawable.bg_selector)
            // A font row is also highlighted when its category is the highlighted category.
            selectorView.isSelected = fontId == selectedPosition || categoryId == favoritePosition

            // The lock shows only for a non-zero category that the data cache reports as visible.
            lockView.visibility = if (categoryId != 0 && Lib.getDataCache<BasePackage<*>, Any>().isVisible(categoryId)) {
                View.VISIBLE
            } else {
                View.GONE
            }

            bindFontName(fontItem)

            markView.visibility = if (markedIds.contains(itemView.id)) {
                View.VISIBLE
            } else {
                View.GONE
            }

            itemView.setOnLongClickListener(this)
        }

        override fun partialBind(currentData: FontItem, payload: Any?) {
            // Only the clear-mark payload is handled here; a selection refresh goes through
            // updateSelection instead.
            if (payload == "CLEAR_MARK") {
                markView.visibility = View.GONE
            }
        }

        /**
         * Returns false, leaving the long press unhandled, unless a listener exists and the font
         * belongs to the custom category.
         */
        override fun onLongClick(v: View): Boolean {
            val categoryId = v.getTag(R.id.custom_tag) as Int

            if (markListener != null && categoryId == AbstractPhotoList.customCategoryId) {
                val wasNonEmpty = markedIds.isNotEmpty()

                if (markedIds.contains(itemView.id)) {
                    markedIds.remove(itemView.id)
                } else {
                    markedIds.add(itemView.id)
                }

                val isNonEmpty = markedIds.isNotEmpty()
                markView.visibility = if (markedIds.contains(itemView.id)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // The listener hears on every toggle whether any marks remain.
                markListener!!.onMarkModeChanged(isNonEmpty)

                // The first mark stashes and clears any selection, and the method returns early.
                if (!wasNonEmpty) {
                    if (selectedPosition != -1) {
                        saveAndClearSelection()
                        return true
                    }
                }

                // Removing the last mark brings back the stashed selection.
                if (!isNonEmpty) {
                    restoreSelection()
                }

                return true
            } else {
                return false
            }
        }
    }

    /**
     * My-fonts header; it is highlighted when the highlighted category is the custom category.
     */
    inner class MyFontsViewHolder(view: View) : AdLoadResult<FontItem>(view) {
        private val imageView: ImageView = view.findViewById(R.id.image_view)
        private val textView: TextView = view.findViewById(R.id.text_view)
        private val selectorView: ImageView = view.findViewById(R.id.selector_view)

        override fun updateSelection(position: Int) {
            selectorView.isSelected = favoritePosition == AbstractPhotoList.customCategoryId
        }

        override fun setClickListener(listener: View.OnClickListener) {
            itemView.setOnClickListener(this@TextFontsListAdapter)
        }

        override fun bind(fontItem: FontItem) {
            val fontId = fontItem.id
            val kind = fontItem.kind

            itemView.id = fontId
            itemView.tag = absoluteAdapterPosition
            itemView.setTag(R.id.custom_tag, kind)

            itemView.setBackgroundResource(R.color.grid_2)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setImageResource(R.drawable.ic_my_fonts)
            textView.setText(R.string.my_fonts)

            selectorView.isSelected = favoritePosition == AbstractPhotoList.customCategoryId
        }
    }

    /**
     * Favorites header; it has no selection state and only draws a fixed icon and label.
     */
    inner class FavoritesViewHolder(view: View) : AdLoadResult<FontItem>(view) {
        private val imageView: ImageView = view.findViewById(R.id.image_view)
        private val textView: TextView = view.findViewById(R.id.text_view)

        override fun setClickListener(listener: View.OnClickListener) {
            itemView.setOnClickListener(this@TextFontsListAdapter)
        }

        override fun bind(fontItem: FontItem) {
            val fontId = fontItem.id
            val categoryId = fontItem.kind

            itemView.id = fontId
            itemView.tag = absoluteAdapterPosition
            itemView.setTag(R.id.custom_tag, categoryId)

            itemView.setBackgroundResource(R.color.grid_1)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setImageResource(R.drawable.lib_ic_favorite_white)
            textView.setText(R.string.favorites)
        }
    }

    /**
     * Back-button row; its click handling depends on the view id it is given here.
     */
    inner class BackButtonViewHolder(view: View) : AdLoadResult<FontItem>(view) {
        private val imageView: ImageView = view.findViewById(R.id.image_view)

        override fun setClickListener(listener: View.OnClickListener) {
            itemView.setOnClickListener(this@TextFontsListAdapter)
        }

        override fun bind(fontItem: FontItem) {
            val id = fontItem.id
            val categoryId = fontItem.kind

            itemView.id = id
            itemView.tag = absoluteAdapterPosition
            itemView.setTag(R.id.custom_tag, categoryId)

            imageView.scaleType = ImageView.ScaleType.CENTER
            imageView.setImageResource(R.drawable.lib_ic_back)
        }
    }

    /**
     * Installed-pack row whose preview comes from PreviewCache when present, otherwise from a
     * Glide load that fills that cache.
     */
    inner class FontPackageViewHolder(view: View) : AdLoadResult<FontItem>(view), RequestListener<Drawable> {
        private val imageView: ImageView = view.findViewById(R.id.image_view_item)
        private val selectorView: ImageView = view.findViewById(R.id.selector_view)
        private var imageLoaded = false

        override fun updateSelection(position: Int) {
            val fontItem = asyncDiffer.currentList[position]
            val id = fontItem.id
            selectorView.isSelected = id == selectedPosition || fontItem.kind == favoritePosition
        }

        /**
         * imageLoaded is true only when the preview came from the cache path in bind.
         */
        override fun recycleImage() {
            if (imageLoaded) {
                val drawable = imageView.drawable
                if (drawable is BitmapDrawable) {
                    val bitmap = drawable.bitmap
                    if (bitmap != null) {
                        bitmap.recycle()
                        imageView.setImageResource(0)
                    }
                }
            } else if (asyncDiffer.currentList[absoluteAdapterPosition].id == R.id.addon_installed) {
                // A pending Glide load for an installed-pack row is cancelled so it cannot land on
                // a recycled view.
                glideRequests.clear(imageView)
            }

            imageLoaded = false
        }

        override fun setClickListener(listener: View.OnClickListener) {
            itemView.setOnClickListener(this@TextFontsListAdapter)
        }

        override fun bind(fontItem: FontItem) {
            val id = fontItem.id
            itemView.id = id
            itemView.tag = absoluteAdapterPosition
            itemView.setTag(R.id.custom_tag, fontItem.kind)

            // Any earlier image or load is cleared before this row's preview is set.
            recycleImage()

            var bitmap: Bitmap? = null
            // The cache is keyed by pack id, so every row for the same pack shares one bitmap.
            if (PreviewCache.getInstance().hasBitmap(fontItem.kind)) {
                bitmap = PreviewCache.getInstance().getBitmap(fontItem.kind)
            }

            if (bitmap != null) {
                imageLoaded = true
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView.setImageBitmap(bitmap)
            } else {
                // While the placeholder shows, the view uses CENTER scale; onResourceReady
                // switches it to CENTER_CROP.
                imageView.scaleType = ImageView.ScaleType.CENTER
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.LOW)
                    .placeholder(R.drawable.pic_empty)
                glideRequests
                    .load(Lib.getDataCache<BasePackage<*>, Any>().getPackUri(fontItem.kind))
                    .apply(options)
                    .listener(this)
                    .into(imageView)
            }

            selectorView.setImageResource(R.drawable.bg_selector)
            selectorView.isSelected = id == selectedPosition || fontItem.kind == favoritePosition
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // NO_POSITION (-1) means the holder has left the list, so there is no item to key the
            // cache by.
            if (absoluteAdapterPosition != -1) {
                val item = asyncDiffer.currentList[absoluteAdapterPosition]
                // Caching the bitmap lets the next bind of this pack take the cache path and skip
                // Glide.
                PreviewCache.getInstance().putBitmap(item.kind, (resource as BitmapDrawable).bitmap)
            }
            // Returning false lets Glide put the drawable into the view itself.
            return false
        }

        /**
         * Returning false leaves a failed load to Glide's default handling.
         */
        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean = false
    }

    /**
     * Receives true when marks exist after a toggle and false when mark mode ends.
     */
    fun interface OnMarkModeListener {
        fun onMarkModeChanged(isInMarkMode: Boolean)
    }

    companion object {
        private const val VIEW_TYPE_EMPTY = 0
        private const val VIEW_TYPE_FONT = 1
        private const val VIEW_TYPE_BACK_BUTTON = 2
        private const val VIEW_TYPE_FAVORITES = 3
        private const val VIEW_TYPE_FONT_PACKAGE = 4
        private const val VIEW_TYPE_DOWNLOAD_FULL_ADDON = 5
        private const val VIEW_TYPE_MY_FONTS = 6

        /**
         * areContentsTheSame is always true, so diffing never rebinds a row whose id is unchanged;
         * content changes reach rows only through explicit notifications.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<FontItem>() {
            override fun areItemsTheSame(oldItem: FontItem, newItem: FontItem): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: FontItem, newItem: FontItem): Boolean {
                return true
            }
        }
    }
}
