/*
 * Supplies no-op onSubscribe, onComplete and onError so a subclass only has to implement onNext;
 * errors are dropped unless a subclass overrides onError.
 */
package com.ixlevia.photostudio.utils;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observer;

public abstract class EmptyObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable exception) {
    }
}
