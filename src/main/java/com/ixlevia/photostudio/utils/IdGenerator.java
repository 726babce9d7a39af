/*
 * Hands out process-wide integer ids from one shared counter that starts at 500.
 */
package com.ixlevia.photostudio.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private final AtomicInteger counter;
    private static final IdGenerator instance = new IdGenerator();
    
    private IdGenerator() {
        counter = new AtomicInteger(500);
    }
    
    public static IdGenerator getInstance() {
        return instance;
    }

    /**
     * Returns the current value and advances the counter, wrapping to 1 after 0xFFFFFF. For
     * example, the call that reads 16777215 returns it and stores 1, so the next id handed out is
     * 1.
     */
    public synchronized int nextId() {
        for (;;) {
            final int existingValue = counter.get();
            int newValue = existingValue + 1;
            if (newValue > 0xFFFFFF) {
                newValue = 1;
            }
            if (counter.compareAndSet(existingValue, newValue)) {
                return existingValue;
            }
        }
    }
}
