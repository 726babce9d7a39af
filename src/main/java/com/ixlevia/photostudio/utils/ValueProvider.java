package com.ixlevia.photostudio.utils;

import java.util.List;

/**
 * Implementations decide whether stopValue is included and what a reversed range returns.
 */
public interface ValueProvider {
    /**
     * Returns list of values for the range given by startValue and stopValue.
     *
     * @param startValue Start value of the range
     * @param stopValue  Stop value of the range
     * @return Resulting list
     */
    List<Integer> getValues(int startValue, int stopValue);
}
