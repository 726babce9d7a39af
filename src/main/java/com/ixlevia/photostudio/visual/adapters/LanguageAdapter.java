/*
 * Lists the flag icons of a package's sticker locales and highlights one as selected. The
 * constructor keeps only locales that have a matching flag drawable, then preselects the entry
 * whose locale equals the messenger's "STICKER_LANG2" string. Each bound row stores its position
 * and locale as tags, and a click forwards that position to the registered ItemLongClickListener.
 * Changing the selection rebinds every row so the highlight moves.
 */
package com.ixlevia.photostudio.visual.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.visual.components.ItemLongClickListener;

import app.core.Lib;
import tuple.ValuePair;
import app.ui.imagelist.AdLoadResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> implements View.OnClickListener {
    private List<ValuePair<Integer, String>> languages;
    private LayoutInflater inflater;
    private ItemLongClickListener clickListener;
    private int selectedColor;
    /**
     * Index into languages; stays 0 when no locale matches the current language.
     */
    private int selectedPosition;

    public LanguageAdapter(Context context, BasePackage<?> pack) {
        selectedColor = SystemUtils.resolveThemeAttribute(context, R.attr.galleryButtonBackground);
        inflater = LayoutInflater.from(context);
        loadLanguages(pack);
        // Has to run after loadLanguages, since it searches the list that call builds.
        selectCurrentLanguage();
    }

    private void selectCurrentLanguage() {
        String lang = Lib.getMessenger().getString("STICKER_LANG2");
        int i = 0;
        for (ValuePair<Integer, String> d : languages) {
            if (lang.equals(d.second)) {
                selectedPosition = i;
                break;
            }
            i++;
        }
    }

    private void loadLanguages(BasePackage<?> pack) {
        languages = new ArrayList<>();
        for (String lang : pack.getStickerLocales()) {
            // Drawable names follow ic_lang_<locale>, e.g. ic_lang_de for locale de; a locale
            // whose lookup returns 0 or less is dropped, so positions count only shown flags.
            String drawableId = String.format(Locale.US, "ic_lang_%s", lang);
            int resId = SystemUtils.getResourceId(drawableId, "drawable");
            if (resId > 0) {
                languages.add(new ValuePair<>(resId, lang));
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.bind(languages.get(position));
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_image, null);
        return new LanguageViewHolder(view);
    }

    public void setClickListener(ItemLongClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full rebind lets both the previously and newly selected rows update their background.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag written in bind; with no listener set the click is
        // ignored.
        Integer position = (Integer) v.getTag();
        if (clickListener != null) {
            clickListener.onItemLongClick(this, v, position, v.getId());
        }
    }

    class LanguageViewHolder extends AdLoadResult<ValuePair<Integer, String>> {
        ImageView flagView;

        LanguageViewHolder(View itemView) {
            super(itemView);
            flagView = itemView.findViewById(R.id.image_view);
            itemView.setOnClickListener(LanguageAdapter.this);
        }

        @Override
        public void bind(ValuePair<Integer, String> item) {
            // The position at bind time is written to the tag read by onClick and also used as the
            // flag view's id.
            int position = getAdapterPosition();
            itemView.setTag(position);
            // The second tag carries the row's locale code.
            itemView.setTag(R.id.custom_tag, item.second);
            flagView.setVisibility(View.VISIBLE);
            flagView.setImageResource(item.first);
            flagView.setId(position);
            if (position == selectedPosition) {
                flagView.setBackgroundColor(selectedColor);
            } else {
                flagView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
