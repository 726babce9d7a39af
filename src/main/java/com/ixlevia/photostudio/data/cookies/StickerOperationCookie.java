/*
 * Holds a Vector of SvgCookies and a decor flag as a SourceItem that Java serialization can store.
 * copy builds a new instance around the result of SystemUtils.copyVector.
 */
package com.ixlevia.photostudio.data.cookies;

import com.ixlevia.photostudio.utils.SystemUtils;

import java.io.Serializable;
import java.util.Vector;

import model.SourceItem;

public class StickerOperationCookie implements Serializable, SourceItem {

    /**
     * A fixed serialVersionUID lets serialized instances be read back after the class is
     * recompiled; changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 6544714259740949959L;

    private Vector<SvgCookies> v;
    private boolean isDecor;

    /**
     * The given vector is stored as is, so later changes made through the caller's reference show
     * up here.
     */
    public StickerOperationCookie(Vector<SvgCookies> svgCookies, boolean isDecor) {
        this.isDecor = isDecor;
        this.v = svgCookies;
    }

    @Override
    public StickerOperationCookie copy() {
        // Hands the copy the result of SystemUtils.copyVector(v) instead of v itself; isDecor
        // carries over unchanged.
        return new StickerOperationCookie(SystemUtils.copyVector(v), isDecor);
    }

    /**
     * Returns the stored vector itself, so callers that change it change this cookie.
     */
    public Vector<SvgCookies> getSvgCookies() {
        return v;
    }

    public boolean isDecor() {
        return isDecor;
    }
}
