/*
 * Base observable of T that holds a key fixed at construction.
 */
package app.data.base;

import io.reactivex.Observable;

public abstract class KeyedRecord<K, T> extends Observable<T> {
    final K key;

    protected KeyedRecord(K key) {
        this.key = key;
    }
}
