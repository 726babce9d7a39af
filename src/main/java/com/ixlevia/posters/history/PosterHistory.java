package com.ixlevia.posters.history;

import com.ixlevia.posters.ui.layer.Layer;
import com.ixlevia.posters.ui.view.StylePageLayout;

import kotlin.Pair;

/**
 * The undo history of a poster page. A host context hands it to its StylePageLayout as the
 * HistoryStack.ItemObserver: each change comes as the item taken before it (onItemDeleted) and the
 * one taken after it (onItemChanged), and the two go into the stack as one entry. A pair of items
 * (a layer and the page ratio) is kept by its layer item. Undo applies the entry's first item to
 * the page's layers, redo its second; each layer takes only the items of its own uuid.
 */
public final class PosterHistory implements HistoryStack.ItemObserver<BaseStyleHistoryItem>,
        HistoryStack.Listener<BaseStyleHistoryItem> {

    private final HistoryStack<BaseStyleHistoryItem> stack = new HistoryStack<>();
    private StylePageLayout page;
    private BaseStyleHistoryItem before;

    public PosterHistory() {
        stack.setListener(this);
    }

    public void attach(StylePageLayout page) {
        this.page = page;
    }

    public HistoryStack<BaseStyleHistoryItem> getStack() {
        return stack;
    }

    @Override
    public void onItemDeleted(BaseStyleHistoryItem item) {
        before = item;
    }

    @Override
    public void onItemChanged(BaseStyleHistoryItem item) {
        if (before != null) {
            stack.pushPair(new Pair<>(before, item));
            before = null;
        }
    }

    @Override
    public void onPairInserted(Pair<? extends BaseStyleHistoryItem, ? extends BaseStyleHistoryItem> pair) {
        onItemDeleted(pair.getFirst());
    }

    @Override
    public void onPairUpdated(Pair<? extends BaseStyleHistoryItem, ? extends BaseStyleHistoryItem> pair) {
        onItemChanged(pair.getFirst());
    }

    @Override
    public void onUndo(Pair<? extends BaseStyleHistoryItem, ? extends BaseStyleHistoryItem> item) {
        apply(item.getFirst());
    }

    @Override
    public void onRedo(Pair<? extends BaseStyleHistoryItem, ? extends BaseStyleHistoryItem> item) {
        apply(item.getSecond());
    }

    @Override
    public void onPushed() {
    }

    private void apply(BaseStyleHistoryItem item) {
        if (page == null) {
            return;
        }
        for (Layer<?, ?> layer : page.getLayers()) {
            layer.applyHistoryItem(item);
        }
        page.invalidate();
    }
}
