/*
 * Shows a fixed row of colour swatches, with single selection handled by BaseSelectionAdapter. The
 * constructor picks one of two eight-colour palettes, tints its own copy of the swatch shape for
 * each colour and computes one size and margin set shared by all items. Binding sets the swatch
 * background and tags the item with its position so that BaseSelectionAdapter.onClick can report
 * it. bindSelection shows the selected swatch at full scale and shrinks the rest.
 */
package com.ixlevia.photostudio.visual.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;

public class ColorCategoryAdapter extends BaseSelectionAdapter<ColorCategoryAdapter.ImageViewHolder> {

    private final static int[] PALETTE_DEFAULT = {
            0xffff0000, 0xfff26b00, 0xffffdd46, 0xff88bf01, 0xff01a1ff,
            0xff8e4db5, 0xfffe54b1, 0xff404040
    };

    /**
     * Holds the same eight values as PALETTE_DEFAULT in a different order, and is chosen when the
     * constructor flag is non-zero.
     */
    private final static int[] PALETTE_REVERSED = {
            0xff404040, 0xffffdd46, 0xfff26b00, 0xffff0000, 0xfffe54b1,
            0xff8e4db5, 0xff01a1ff, 0xff88bf01
    };

    private final Drawable[] swatches;
    private final FrameLayout.LayoutParams swatchParams;
    private final int swatchPadding;

    public ColorCategoryAdapter(Context context, int flag) {
        super(context);

        final int[] palette = flag != 0 ? PALETTE_REVERSED : PALETTE_DEFAULT;
        swatches = new Drawable[palette.length];

        for (int i = 0; i < palette.length; i++) {
            int color = palette[i];
            // mutate gives each swatch its own drawable state, so one colour filter does not tint
            // the other drawables loaded from the same resource.
            swatches[i] = ContextCompat.getDrawable(context, R.drawable.color_category_shape).mutate();
            swatches[i].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        // The swatch is 70% of the component size, and the vertical margin is half of what is
        // left. Example: a 100 px component gives a 70 px swatch with 15 px top and bottom
        // margins.
        final int size = (int) (context.getResources().getDimensionPixelSize(R.dimen.configuration_component_size) * 0.7F);
        // This value, twice color_padding, serves both as the side margins and as the inner
        // padding.
        swatchPadding = 2 * context.getResources().getDimensionPixelSize(R.dimen.color_padding);
        final int margin = (context.getResources().getDimensionPixelSize(R.dimen.configuration_component_size) - size) >> 1;
        // One LayoutParams object is shared by every bound swatch.
        swatchParams = new FrameLayout.LayoutParams(size, size);
        swatchParams.leftMargin = swatchParams.rightMargin = swatchPadding;
        swatchParams.topMargin = swatchParams.bottomMargin = margin;
        swatchParams.gravity = Gravity.CENTER;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // The tag is the position that BaseSelectionAdapter.onClick reports.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        holder.image.setVisibility(View.VISIBLE);
        holder.image.setLayoutParams(swatchParams);
        holder.image.setPadding(swatchPadding, swatchPadding, swatchPadding, swatchPadding);
        holder.image.setScaleType(ImageView.ScaleType.CENTER);
        //noinspection deprecation
        holder.image.setBackgroundDrawable(swatches[position]);
        bindSelection(holder, position);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, null));
    }

    @Override
    public void bindSelection(@NonNull ImageViewHolder holder, int position) {
        // The selected swatch is drawn at full scale and all others at 80%.
        if (selectedPosition == position) {
            holder.image.setScaleX(1);
            holder.image.setScaleY(1);
        } else {
            holder.image.setScaleX(0.8f);
            holder.image.setScaleY(0.8f);
        }
    }

    @Override
    public int getItemCount() {
        // The count equals the palette length, eight.
        return swatches.length;
    }

    @Override
    public int mapPosition(int position) {
        // Positions are used unchanged, so selection positions and adapter positions are the same.
        return position;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_view);
        }
    }
}
