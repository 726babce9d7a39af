package com.ixlevia.photostudio.data;

import com.ixlevia.photostudio.data.cookies.RotateCookie;

/**
 * One edit step of a photo: its type code and the cookie the matching task reads.
 */
public class Operation {
    private final int type;
    private final Object cookie;

    public Operation(int type, Object cookie) {
        this.type = type;
        this.cookie = cookie;
    }

    public int getType() {
        return type;
    }

    public Object getCookie() {
        return cookie;
    }

    /**
     * The automatic (EXIF) rotation comes first, ahead of the user's edits, which keep their
     * order.
     */
    public int getPriority() {
        return cookie instanceof RotateCookie && ((RotateCookie) cookie).isAutoRotate() ? 1 : 0;
    }
}
