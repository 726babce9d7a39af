/*
 * Shows font tags as rounded text chips, each sized to its own text and colored by its position. A
 * click passes the FontItem stored on the view to the context, when the context implements
 * TagLayout.TagClickListener.
 */
package com.ixlevia.photostudio.visual.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.FontListHolder;
import com.ixlevia.photostudio.utils.LoadingImageBackground;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.visual.components.TagLayout;

import java.util.ArrayList;
import java.util.List;

import app.core.Lib;
import app.texture.FontItem;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> implements View.OnClickListener {
    private List<FontItem> tags = new ArrayList<>();

    private final int shadowX;
    private final int shadowY;
    private final int cornerRadius;
    /**
     * One selection-colored rounded background, shared by every chip's state drawable.
     */
    private final Drawable tagBackground;
    private final LayoutInflater inflater;
    private TagLayout.TagClickListener tagClickListener;

    public TagAdapter(Context context, List<FontItem> tags) {
        inflater = LayoutInflater.from(context);
        shadowX = context.getResources().getDimensionPixelSize(R.dimen.tag_shadow_x);
        shadowY = context.getResources().getDimensionPixelSize(R.dimen.tag_shadow_y);
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.tag_view_corner_radius);
        tagBackground = SystemUtils.createRoundedBackground(cornerRadius, context.getResources().getColor(R.color.selection_color), shadowX, shadowY);
        
        if (context instanceof TagLayout.TagClickListener) {
            tagClickListener = (TagLayout.TagClickListener) context;
        }

        // tags must not be null; an empty list leaves the adapter's own empty list in place.
        if (tags.isEmpty()) {
            return;
        }

        setTags(tags);
    }

    /**
     * Returns the first 7 tags from FontListHolder (14 on tablets), or fewer if it holds less; the
     * adapter's own list is not changed.
     */
    public List<FontItem> getTopTags() {
        List<FontItem> tags = new ArrayList<>();
        List<FontItem> fonts = FontListHolder.getInstance().getTags();

        int max_count = Lib.isTablet() ? 14 : 7;

        for (int i = 0; i < max_count; i++) {
            if (fonts.size() <= i) {
                break;
            }

            tags.add(fonts.get(i));
        }

        return tags;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        FontItem tag = tags.get(position);

        holder.tagView.setTag(tag);
        holder.tagView.setText(tag.getName());
        // Measured with unspecified specs so each chip is as wide and tall as its text; the
        // measured size becomes its layout params.
        holder.tagView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(holder.tagView.getMeasuredWidth(), holder.tagView.getMeasuredHeight());
        holder.tagView.setLayoutParams(lp);

        Resources resources = holder.tagView.getResources();

        // Colors cycle through LoadingImageBackground.ALL; with 5 entries, position 7 uses index
        // 2.
        int colorNormalInt = resources.getColor(LoadingImageBackground.ALL[position % LoadingImageBackground.ALL.length].getDrawableId());
        // The state drawable pairs the shared selection background with this chip's colored
        // background.
        holder.tagView.setBackgroundDrawable(SystemUtils.createStateDrawable(tagBackground, SystemUtils.createRoundedBackground(cornerRadius, colorNormalInt, shadowX, shadowY)));
        holder.tagView.setOnClickListener(this);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.tag_view, null);
        return new TagViewHolder(view);
    }

    public void setTags(List<FontItem> tags) {
        // Keeps the given list by reference and reports every item as inserted at position 0.
        this.tags = tags;
        notifyItemRangeInserted(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onClick(View view) {
        // Views that carry no FontItem tag are ignored.
        if (tagClickListener != null && view.getTag() != null) {
            tagClickListener.onTagClick((FontItem) view.getTag());
        }
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tagView;

        TagViewHolder(View itemView) {
            super(itemView);
            // The root view of tag_view must be a TextView.
            tagView = (TextView) itemView;
        }
    }
}
