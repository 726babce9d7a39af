/*
 * Change listener with no callbacks; its constructor ignores the manager passed in.
 */
package com.ixlevia.photostudio.utils;

public final class EmptyChangeListener implements AbstractPhotoList.ChangeListener {
    public EmptyChangeListener(TextCookieManager textCookieManager) {

    }
}
