package com.ixlevia.photostudio.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.FontItem
import com.ixlevia.photostudio.utils.RecyclerViewHelper
import com.ixlevia.photostudio.visual.adapters.TextFontsListAdapter
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import app.core.Lib

/**
 * The text tool's font list (TextFontsListAdapter): the default fonts, or one pack's fonts for a
 * pack id. A tap on a font sets it on the selected text; a tap on an installed pack lists its fonts,
 * the back row lists the default fonts again.
 */
class TextFontsListFragment : RecyclerOptionsFragment<TextEditorComponent>() {
    private lateinit var adapter: TextFontsListAdapter

    private val component: TextEditorComponent?
        get() = editorHost?.getSelectedComponent() as? TextEditorComponent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.element_options_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = component?.getText()?.takeIf { it.isNotBlank() } ?: ""
        adapter = TextFontsListAdapter(requireContext(), text, component?.getFontId() ?: 0, requireArguments().getInt(ARG_PACK_ID))
        adapter.setListener(this)
        recyclerView.layoutManager = RecyclerViewHelper.createHorizontalLayoutManager(requireContext())
        recyclerView.adapter = adapter
        refresh()
    }

    /** Lists the fonts again (a pack was installed or removed). */
    fun refresh() {
        val fonts = Lib.getFontManager()
        val packId = requireArguments().getInt(ARG_PACK_ID)
        // Pack id 0 is the default fonts' category.
        val list: MutableList<FontItem> = fonts.getPhotosByCategory(packId).toMutableList()
        adapter.submitFontList(list)
    }

    override fun onItemLongClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int, id: Long): Boolean {
        // An installed pack's row opens the pack's own fonts (its id is the row's kind), as FONT_PACK does;
        // a pack list's back row leads back to the font list.
        if (view.id == R.id.addon_installed || view.id == R.id.back_button) {
            val packId = if (view.id == R.id.back_button) 0 else view.getTag(R.id.custom_tag) as Int
            (parentFragment as TextOptionsFragment).showFontsList(packId)
            return true
        }
        val font = Lib.getFontManager().getPhoto(view.id) ?: return false
        val text = component ?: return false
        text.setFontAndId(font.typeface, view.id)
        this.adapter.setSelectedPosition(view.id)
        endEdit()
        return true
    }

    companion object {
        private const val ARG_PACK_ID = "ARG_PACK_ID"

        fun newInstance(packId: Int) = TextFontsListFragment().apply {
            arguments = Bundle().apply { putInt(ARG_PACK_ID, packId) }
        }
    }
}
