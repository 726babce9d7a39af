package provider;

import androidx.recyclerview.widget.RecyclerView;

import ads.AdController;

/**
 * The controller that serves no ads: every hook keeps AdController's empty behaviour and ad rows
 * are left as they are.
 */
public class AdManager extends AdController {
    /**
     * With no ad to load, the load is over at once, so a listener waiting for it is told now.
     */
    @Override
    public void setDismissListener(DismissListener listener) {
        super.setDismissListener(listener);
        dismiss();
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder) {
    }
}
