/*
 * Holds a list of Component instances handed in at construction, storing the given list reference
 * without copying it.
 */
package app.ads;

import androidx.annotation.NonNull;

import java.util.List;

import executor.ExecutorProvider;

public class ComponentList {

    private final List<Component> components;

    public ComponentList(@NonNull List<Component> components, @NonNull ExecutorProvider executorService) {
        this.components = components;
    }
}
