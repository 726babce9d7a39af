/*
 * Keeps key/value entries in insertion order as a doubly linked list of nodes, with a linear
 * lookup by key. put appends only when the key is new. remove first tells every live iterator
 * about the node, then unlinks it, so iterators in progress step past the removed entry. Iterators
 * are held in a weak map, so ones no longer referenced drop out without being unregistered.
 * Equality compares both lists in order, and the hash is the sum of the entry hashes, so equal
 * lists hash equally.
 */
package app.util.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class EntryList<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * A node's key and value are fixed; only its links change. Equality and hash use both key and
     * value, so nodes with equal contents match even across lists.
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;
        Node<K, V> next;
        Node<K, V> prev;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V object) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (!(object instanceof  Node)) {
                return false;
            }
            @SuppressWarnings("unchecked")
            Node<K, V> node = (Node<K, V>) object;
            return key.equals(node.key) && value.equals(node.value);
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }
    }

    /**
     * Callback the list sends to each registered iterator just before it unlinks a node, while the
     * node's links are still intact.
     */
    interface NodeListener<K, V> {
        void onRemove(Node<K, V> node);
    }

    /**
     * Walks from a start node to an inclusive end node that is fixed at creation; subclasses
     * choose the direction through advance and retreat. Nodes appended after the iterator was made
     * lie past end and are not reached.
     */
    private abstract static class NodeIterator<K, V> implements Iterator<Map.Entry<K, V>>, NodeListener<K, V> {
        Node<K, V> end;
        Node<K, V> nextNode;

        NodeIterator(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.nextNode = start;
        }

        /**
         * Returns null once the node just handed out is end, or when end was cleared; either case
         * stops the iteration.
         */
        private Node<K, V> computeNext() {
            return (nextNode == end || end == null) ? null : advance(nextNode);
        }

        abstract Node<K, V> retreat(Node<K, V> node);

        abstract Node<K, V> advance(Node<K, V> node);

        /**
         * Keeps the window valid: a removed end moves one step back toward start, and a removed
         * pending node is replaced by its successor in the walk direction.
         */
        @Override
        public void onRemove(Node<K, V> node) {
            // consider the case when the only node is present
            if (end == node && node == nextNode) {
                nextNode = null;
                end = null;
            }
            if (end == node) {
                end = retreat(end);
            }
            // Example, ascending over A,B,C with B pending: removing B makes C the pending node.
            if (nextNode == node) {
                nextNode = computeNext();
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> currentNode = nextNode;
            // The successor is fetched before returning, so removing the returned node later does
            // not disturb the walk.
            nextNode = computeNext();
            return currentNode;
        }

        @Override
        public boolean hasNext() {
            return nextNode != null;
        }

    }

    static class AscendingIterator<K, V> extends NodeIterator<K, V> {
        AscendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> retreat(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> advance(Node<K, V> node) {
            return node.next;
        }
    }

    /**
     * Walks tail to head, so the roles of next and prev are swapped.
     */
    private static class DescendingIterator<K, V> extends NodeIterator<K, V> {
        DescendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> retreat(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> advance(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * A forward iterator over this list
     */
    private class ForwardIterator implements Iterator<Map.Entry<K, V>>, NodeListener<K, V> {
        /**
         * Last entry returned by next, or that entry's predecessor once the entry has been
         * removed.
         */
        private Node<K, V> current;
        /**
         * True while the next call must start from the current head rather than from current.next.
         */
        private boolean started;

        ForwardIterator() {
            started = true;
        }

        /**
         * Steps back to the predecessor, so next() then yields the removed node's successor; with
         * no predecessor, iteration restarts from the new head. Example over A,B,C with current A:
         * removing A sets started, and next returns B.
         */
        @Override
        public void onRemove(Node<K, V> node) {
            if (node == current) {
                current = node.prev;
                started = current == null;
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            // Follows live next links, so unlike the bounded iterators it also reaches entries
            // appended after it was created.
            if (started) {
                current = head;
                started = false;
            } else {
                current = current != null ? current.next : null;
            }
            return current;
        }

        @Override
        public boolean hasNext() {
            // Before the first call this is true if the list is non-empty; afterwards it is true
            // only if the last returned entry has a successor.
            return started ? head != null : current != null && current.next != null;
        }
    }

    /**
     * Registered iterators, held weakly so discarded ones disappear on their own; every remove
     * notifies each one still present.
     */
    private WeakHashMap<NodeListener<K, V>,  Boolean> iterators;

    Node<K, V> head;
    private Node<K, V> tail;
    private int size = 0;

    public EntryList() {
        iterators = new WeakHashMap<>();
    }

    /**
     * Linear scan from head using key.equals, returning null when the key is absent. put and
     * remove both go through this method, and subclasses may override it.
     */
    protected Node<K, V> findNode(K key) {
        Node<K, V> result = head;
        while (result != null && !result.key.equals(key)) {
            result = result.next;
        }
        return result;
    }

    /**
     * @return the first mapping in this map or {@code Null} if this map is
     *         empty.
     */
    public Map.Entry<K, V> getFirst() {
        return head;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> it = new DescendingIterator<>(tail, head);
        iterators.put(it, false);
        return it;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof EntryList)) {
            return false;
        }
        @SuppressWarnings("unchecked")
        EntryList<K, V> o = (EntryList<K, V>) object;
        // Sizes are compared first, so lists of different length fail without being walked.
        if (size() != o.size()) {
            return false;
        }

        Iterator<Map.Entry<K, V>> these = iterator();
        Iterator<Map.Entry<K, V>> those = o.iterator();
        while (these.hasNext() && those.hasNext()) {
            Object thisObject = these.next();
            Object thatObject = those.next();
            if ((thisObject == null && thatObject != null)
                    || (thisObject != null && !thisObject.equals(thatObject))) {
                return false;
            }
        }
        // True only if both walks ended together.
        return !(these.hasNext() || those.hasNext());
    }

    /**
     * @return a new forward iterator of this map
     */
    public ForwardIterator newIterator() {
        ForwardIterator iterator = new ForwardIterator();
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * @return The last mapping in this collection or {@code Null} if this collection is empty.
     */
    public Map.Entry<K, V> getLast() {
        return tail;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        // The sum does not depend on order while equals does, but equal lists still produce equal
        // hashes.
        for (Map.Entry<K, V> entry : this) {
            hashCode += entry.hashCode();
        }
        return hashCode;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // This walk is bounded by the tail as it is at this moment.
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    protected Node<K, V> addNode(K key, V value) {
        Node<K, V> node = new Node<>(key, value);
        size++;

        // An empty list takes the node as both head and tail; otherwise the node is linked after
        // the old tail.
        if (tail == null) {
            head = node;
            tail = node;
        } else {
            tail.next = node;
            node.prev = tail;
            tail = node;
        }
        return node;
    }

    /**
     * An existing key keeps its old value: the call returns that value and stores nothing. A new
     * key is appended and null is returned.
     */
    public V put(K key, V value) {
        Node<K, V> existingValue = findNode(key);
        if (existingValue != null) {
            return existingValue.value;
        }

        addNode(key, value);
        return null;
    }

    /**
     * Returns the removed value, or null with size unchanged when the key is absent.
     */
    public V remove(K key) {
        Node<K, V> node = findNode(key);
        if (node == null) {
            return null;
        }
        size--;

        // Listeners run before unlinking because they read the node's prev and next links, which
        // are cleared below.
        if (!iterators.isEmpty()) {
            for (NodeListener<K, V> iterator: iterators.keySet()) {
                iterator.onRemove(node);
            }
        }

        // Bypasses the node in both directions, moving head or tail when the node sat at an end.
        Node<K, V> prev = node.prev;
        if (prev != null) {
            prev.next = node.next;
        } else {
            head = node.next;
        }

        Node<K, V> next = node.next;
        if (next != null) {
            next.prev = prev;
        } else {
            tail = prev;
        }

        node.next = null;
        node.prev = null;

        return node.value;
    }

    public int size() {
        return size;
    }

    /**
     * Produces key=value pairs separated by comma and space inside brackets, e.g. [a=1, b=2]; an
     * empty list gives [].
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        Iterator<Map.Entry<K, V>> it = this.iterator();
        while (it.hasNext()) {
            builder.append(it.next().toString());
            if (it.hasNext()) {
                builder.append(',').append(' ');
            }
        }
        builder.append(']');
        return builder.toString();
    }
}
