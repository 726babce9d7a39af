/*
 * Immutable event carrying one integer value, read through getValue.
 */
package events;

public class PackIdEvent {
    private final int value;

    public PackIdEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
