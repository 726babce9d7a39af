// Stand-in for the location/ads SDK core (outside code, served by no registry): two values held together.
package com.nornera.android.core.util;

public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
