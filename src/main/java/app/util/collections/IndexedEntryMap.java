package app.util.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a hash index over the list so key lookups skip the linear scan; index and list must stay in
 * step.
 */
public class IndexedEntryMap<K, V> extends EntryList<K, V> {
    private HashMap<K, Node<K, V>> index;

    public IndexedEntryMap() {
        super();
        index = new HashMap<>();
    }

    @Override
    protected Node<K, V> findNode(K key) {
        return index.get(key);
    }

    public boolean contains(K key) {
        return index.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        // An existing key keeps its old value and the new value is ignored.
        Node<K, V> existingValue = findNode(key);
        if (existingValue != null) {
            return existingValue.value;
        }

        index.put(key, addNode(key, value));
        return null;
    }

    @Override
    public V remove(K key) {
        V result = super.remove(key);
        index.remove(key);
        return result;
    }

    /**
     * @return the entry added just before the given key, or {@code null} if the key is absent
     *         or is the first one.
     */
    public Map.Entry<K, V> getEntry(K key) {
        if (contains(key)) {
            return index.get(key).prev;
        }
        return null;
    }
}
