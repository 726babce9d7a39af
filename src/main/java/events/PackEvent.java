/*
 * Immutable event carrying an integer type, two integer values, a text and an optional payload
 * object. The shorter constructors default the text to an empty string and the payload to null.
 * The downloader posts it with the pack id in the first field and a progress value or error code
 * in the second.
 */
package events;

public class PackEvent {
    private final int type;
    private final int first;
    private final int second;
    private final String text;

    private final Object payload;

    public PackEvent(int type, int first, int second) {
        this(type, first, second, "");
    }

    public int getType() {
        return type;
    }

    public int getSecond() {
        return second;
    }

    public String getText() {
        return text;
    }

    public int getFirst() {
        return first;
    }

    public PackEvent(int type, int first, int second, String text) {
        this(type, first, second, text, null);
    }

    public PackEvent(int type, int first, int second, String text, Object payload) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.text = text;
        this.payload = payload;
    }
}
