package model;

/**
 * Several cookies of different classes handed to one operation.
 */
public class CookieBundle {
    private final Object[] cookies;

    public CookieBundle(Object... cookies) {
        this.cookies = cookies;
    }

    /**
     * The first cookie that is an instance of the class, or null.
     */
    public <T> T get(Class<T> type) {
        for (Object cookie : cookies) {
            if (type.isInstance(cookie)) {
                return type.cast(cookie);
            }
        }
        return null;
    }
}
