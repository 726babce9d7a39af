package com.ixlevia.photostudio.utils;

import io.reactivex.disposables.Disposable;

import reactive.ResultObserver;

/**
 * Observer that ignores subscription, completion and errors, so any error passed to it is
 * swallowed.
 */
public class EmptyObserver<T> implements ResultObserver<T> {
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
