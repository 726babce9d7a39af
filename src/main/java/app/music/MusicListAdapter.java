/*
 * Shows music packages in a RecyclerView, one card per package. Every clickable view in a row
 * carries the pack id as its tag and shares one click listener taken from the context, so the host
 * decides what a click does. Binding shows download progress for packs that are not installed. It
 * shows a pause icon for the row matching selectedPosition, and a check mark and highlight for the
 * row matching selectedId.
 */
package app.music;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.MusicPackage;
import com.ixlevia.photostudio.data.BasePackage;

import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {
    private Context context;
    private List<MusicPackage> packages;

    private int selectionBgColor;
    private int accentColor;

    /**
     * Fixed at construction; the pack with this id gets the check mark and highlight.
     */
    private int selectedId;
    /**
     * Compared against pack ids in onBindViewHolder. The starting value of -1 leaves every row
     * showing the play icon until it is set.
     */
    public int selectedPosition = -1;

    /**
     * Cast from the context, so the context must implement View.OnClickListener or the constructor
     * throws ClassCastException.
     */
    private View.OnClickListener clickListener;

    public MusicListAdapter(Context context, int selectedId, List<MusicPackage> packages) {
        this.context = context;
        clickListener = (View.OnClickListener) context;
        this.packages = packages;
        this.selectedId = selectedId;

        accentColor = context.getResources().getColor(R.color.music_screen_accent_color);
        selectionBgColor = context.getResources().getColor(R.color.music_screen_selection_bg);
    }

    /**
     * Upper-cases only the first character, so "rock" becomes "Rock". An empty string throws
     * StringIndexOutOfBoundsException.
     */
    private String capitalize(String s) {
        StringBuilder b = new StringBuilder(s);
        b.setCharAt(0, Character.toUpperCase(b.charAt(0)));

        return b.toString();
    }

    /**
     * A linear scan that returns the first index whose pack id matches, or -1 when none does.
     */
    public int findPositionById(int id) {
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).getPackId() == id) return i;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        BasePackage pack = packages.get(position);

        // The tags let the shared listener tell which pack a click came from.
        holder.rootView.setTag(pack.getPackId());
        holder.rootView.setOnClickListener(clickListener);

        holder.nameView.setTag(pack.getPackId());
        holder.nameView.setOnClickListener(clickListener);
        holder.playButton.setTag(pack.getPackId());
        holder.playButton.setOnClickListener(clickListener);
        holder.checkView.setTag(pack.getPackId());
        holder.checkView.setOnClickListener(clickListener);

        holder.nameView.setText(capitalize(pack.getName()));

        if (pack.isInstalled()) {
            holder.progressView.setVisibility(View.GONE);
        } else {
            // Progress shows only for a pack that is not installed and has started, so a progress
            // of 0 keeps the bar hidden.
            if (pack.getProgress() > 0) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setProgress(pack.getProgressPercent());
            } else {
                holder.progressView.setVisibility(View.GONE);
            }
        }

        // Change play icon
        if (pack.getPackId() == selectedPosition) {
            holder.playButton.setImageResource(R.drawable.ic_pause);
            ImageViewCompat.setImageTintList(holder.playButton, ColorStateList.valueOf(accentColor));
        } else {
            // Both branches set the tint, so a recycled view always gets it.
            holder.playButton.setImageResource(R.drawable.ic_play);
            ImageViewCompat.setImageTintList(holder.playButton, ColorStateList.valueOf(accentColor));
        }

        if (pack.getPackId() == selectedId) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(accentColor);
            ImageViewCompat.setImageTintList(holder.checkView, ColorStateList.valueOf(accentColor));
            holder.cardView.setCardBackgroundColor(selectionBgColor);
        } else {
            // Every attribute is reset here because RecyclerView reuses holders that may have
            // shown the selected style. A color of 0 makes the card transparent.
            holder.checkView.setVisibility(View.GONE);
            holder.nameView.setTextColor(0xff000000);
            ImageViewCompat.setImageTintList(holder.checkView, ColorStateList.valueOf(0xff000000));
            holder.cardView.setCardBackgroundColor(0);
        }
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself, while the parent still
        // supplies the layout params.
        View rootView = LayoutInflater.from(context).inflate(R.layout.music_file_view, parent, false);

        return new MusicViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private AppCompatImageView checkView;
        private AppCompatImageView playButton;
        private CardView cardView;

        private ProgressBar progressView;

        private View rootView;

        /**
         * Looks up the child views once per holder, so binding skips findViewById.
         */
        public MusicViewHolder(View rootView) {
            super(rootView);

            checkView = rootView.findViewById(R.id.selection_check);
            nameView = rootView.findViewById(R.id.music_name);
            playButton = rootView.findViewById(R.id.play_button);
            progressView = rootView.findViewById(R.id.progressView);
            cardView = rootView.findViewById(R.id.card_view);

            this.rootView = rootView;
        }
    }
}
