/*
 * Forwards every data notification from one RecyclerView adapter to a listener, adding the adapter
 * and a fixed payload so that a single listener can tell several sources apart. The listener and
 * the adapter are both held through weak references, so registering this observer keeps neither of
 * them alive. Once either one is collected, notifications are dropped silently. Each override
 * reads both references once, checks that neither is null, and only then calls the matching
 * listener method.
 */
package adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;

import java.lang.ref.WeakReference;

public class WeakAdapterObserver extends RecyclerView.AdapterDataObserver {

    /**
     * Each method receives the source adapter and the construction payload, followed by the
     * arguments of the matching observer callback.
     */
    public interface AdapterChangeListener {
        void onChanged(Adapter adapter, Object payload);

        void onItemRangeChanged(Adapter adapter, Object payload,
                                int positionStart, int itemCount);

        void onItemRangeInserted(Adapter adapter, Object payload, int positionStart,
                                 int itemCount);

        void onItemRangeRemoved(Adapter adapter, Object payload, int positionStart,
                                int itemCount);

        void onItemRangeChangedPayload(Adapter adapter, Object payload,
                                       int positionStart, int itemCount, Object changePayload);

        void onItemRangeMoved(Adapter adapter, Object payload,
                              int fromPosition, int toPosition, int itemCount);
    }

    /**
     * Weak, so a listener that is no longer referenced elsewhere turns every callback into a
     * no-op.
     */
    private final WeakReference<AdapterChangeListener> listenerRef;
    private final WeakReference<Adapter> adapterRef;
    /**
     * Strong reference, passed unchanged to every listener call; it may be null.
     */
    private final Object payload;

    public WeakAdapterObserver(AdapterChangeListener listener,
                               Adapter adapter,
                               Object payload) {
        listenerRef = new WeakReference<>(listener);
        adapterRef = new WeakReference<>(adapter);
        this.payload = payload;
    }

    @Override
    public void onChanged() {
        // Copied into locals so that the null check and the call see the same objects, even if a
        // collection happens in between.
        AdapterChangeListener listener = listenerRef.get();
        Adapter adapter = adapterRef.get();
        if (listener != null && adapter != null) {
            listener.onChanged(adapter, payload);
        }
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        AdapterChangeListener listener = listenerRef.get();
        Adapter adapter = adapterRef.get();
        if (listener != null && adapter != null) {
            listener.onItemRangeChanged(adapter, payload, positionStart, itemCount);
        }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        AdapterChangeListener listener = listenerRef.get();
        Adapter adapter = adapterRef.get();
        if (listener != null && adapter != null) {
            listener.onItemRangeInserted(adapter, payload, positionStart, itemCount);
        }
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        AdapterChangeListener listener = listenerRef.get();
        Adapter adapter = adapterRef.get();
        if (listener != null && adapter != null) {
            listener.onItemRangeRemoved(adapter, payload, positionStart, itemCount);
        }
    }

    /**
     * The three-argument overload goes to a separately named listener method, so partial-change
     * payloads stay distinguishable from plain range changes.
     */
    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object changePayload) {
        AdapterChangeListener listener = listenerRef.get();
        Adapter adapter = adapterRef.get();
        if (listener != null && adapter != null) {
            listener.onItemRangeChangedPayload(adapter, payload, positionStart, itemCount, changePayload);
        }
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        AdapterChangeListener listener = listenerRef.get();
        Adapter adapter = adapterRef.get();
        if (listener != null && adapter != null) {
            listener.onItemRangeMoved(adapter, payload, fromPosition, toPosition, itemCount);
        }
    }
}
