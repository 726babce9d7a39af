package provider;

import androidx.recyclerview.widget.RecyclerView;

import ads.AdController;

/**
 * The controller that serves no ads: every hook keeps AdController's empty behaviour and ad rows
 * are left as they are.
 */
public class AdManager extends AdController {
    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder) {
    }
}
