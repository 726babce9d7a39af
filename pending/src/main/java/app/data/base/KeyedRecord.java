package app.data.base;

import reactive.BaseObservable;

/**
 * Observable value bound to a key fixed at construction.
 */
public abstract class KeyedRecord<K, T> extends BaseObservable<T> {
    final K key;

    protected KeyedRecord(K key) {
        this.key = key;
    }
}
