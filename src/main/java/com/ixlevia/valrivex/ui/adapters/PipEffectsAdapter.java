/*
 * Binds a list of effects to thumbnail rows, optionally followed by one trailing row with a remove
 * icon. Each effect row carries its effect id as the image view's id and its position as a tag, so
 * the shared onClick forwards both to the listener; the trailing row uses R.id.delete as its id
 * instead. One selected effect id is tracked, and setSelectedId rebinds the old and new rows with
 * a selection payload that only toggles the overlay. Rows whose pack the data cache reports as
 * visible show the lock icon and its background.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlevia.valrivex.R;

import app.core.Lib;

import app.editor.EffectsRegistry;

import effects.Effect;

import glide.bitmap.MiniatureImageLoader;

import listeners.AdapterItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PipEffectsAdapter extends RecyclerView.Adapter<PipEffectsAdapter.EffectViewHolder>
        implements View.OnClickListener {

    static class EffectViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view)
        ImageView imageView;
        @BindView(R.id.overlay)
        View uiOverlay;
        @BindView(R.id.lock_view)
        ImageView lockView;
        @BindView(R.id.lock_view_bg)
        View lockViewBg;

        EffectViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private int selectedId = -1;
    private boolean showAddButton = false;
    /**
     * setEffects copies entries into this list, so the caller's list object is not kept.
     */
    private final List<Effect> effects = new ArrayList<>();
    private final LayoutInflater inflater;
    private AdapterItemClickListener listener;

    public PipEffectsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // A context that implements AdapterItemClickListener becomes the listener by default, and
        // setListener can replace it.
        if (context instanceof AdapterItemClickListener) {
            listener = (AdapterItemClickListener) context;
        }
    }

    /**
     * Returns the pack id that EffectsRegistry gives for the first effect's id, not a list index,
     * or -1 when the list is empty.
     */
    public int getFirstPosition() {
        if (effects == null || effects.isEmpty()) {
            return -1;
        }
        return EffectsRegistry.getInstance().getPackIdForEffect(effects.get(0).getId());
    }

    public int indexOfId(int id) {
        if (effects == null || effects.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The remove row sits right after the last effect, at index effects.size(), and exists only
     * while showAddButton is true.
     */
    public boolean isAddButtonPosition(int index) {
        return showAddButton && index == effects.size();
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        // Rows are recycled, so the lock views are hidden first and shown again below only for
        // effects whose pack needs them.
        holder.lockView.setVisibility(View.GONE);
        holder.lockViewBg.setVisibility(View.GONE);
        holder.imageView.setTag(R.id.position_tag, position);
        // Whenever the remove row is shown it is the last position, and it has no effect to look
        // up.
        if (showAddButton && position == getItemCount() - 1) {
            holder.imageView.setId(R.id.delete);
            holder.imageView.setOnClickListener(this);
            holder.imageView.setImageResource(R.drawable.ic_remove);
            holder.uiOverlay.setVisibility(View.GONE);
        } else {
            Effect effectInfo = effects.get(position);
            int effectId = effectInfo.getId();
            holder.imageView.setId(effectId);
            holder.imageView.setOnClickListener(this);
            // The transparent drawable clears a recycled row's old image before the miniature
            // loads; rows with no miniature stay blank.
            holder.imageView.setTag(R.id.custom_tag, "TAG_NONE");
            holder.imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (effectInfo.getMiniature() != null) {
                MiniatureImageLoader.loadInto(effectInfo.getMiniature(), holder.imageView);
            }

            holder.uiOverlay.setVisibility(selectedId == effectId ? View.VISIBLE : View.GONE);
            if (Lib.getDataCache().isVisible(effectInfo.getPackId())) {
                holder.lockView.setVisibility(View.VISIBLE);
                holder.lockViewBg.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Payload binds compare the current selectedId with this row's effect id, so only the
            // overlay changes.
            int id = effects.get(position).getId();
            for (Object payload : payloads) {
                if ("PAYLOAD_SELECTION".equals(payload)) {
                    holder.uiOverlay.setVisibility(selectedId == id ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = inflater.inflate(R.layout.item_effect, parent, false);
        return new EffectViewHolder(v);
    }

    public void setEffects(List<Effect> effects) {
        this.effects.clear();
        this.effects.addAll(effects);
        notifyDataSetChanged();
    }

    public void setListener(AdapterItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns early when the value is unchanged, so RecyclerView is not told of an insert or
     * remove that did not happen. The flag is set before notifying: with 3 effects, showing
     * inserts at getItemCount() - 1 = 3 and hiding removes at getItemCount() = 3.
     */
    public void setShowAddButton(boolean showAddButton) {
        if (this.showAddButton == showAddButton) {
            return;
        }
        this.showAddButton = showAddButton;
        if (showAddButton) {
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemRemoved(getItemCount());
        }
    }

    public void setSelectedId(int id) {
        // The old row is looked up while selectedId still holds the previous id, and both rows
        // then get the selection payload.
        int oldSelected = indexOfId(selectedId);
        if (oldSelected  >= 0) {
            notifyItemChanged(oldSelected, "PAYLOAD_SELECTION");
        }
        selectedId = id;
        notifyItemChanged(indexOfId(id), "PAYLOAD_SELECTION");
    }

    @Override
    public int getItemCount() {
        // one extra trailing item holds the remove button when it is shown
        return effects.size() + (showAddButton ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // For the remove row the id passed here is R.id.delete instead of an effect id.
            listener.onItemClick(this, v,
                    (Integer) v.getTag(R.id.position_tag),
                    v.getId());
        }
    }

    public int getSelectedId() {
        return selectedId;
    }
}
