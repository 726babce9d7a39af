// Stand-in for the location/ads SDK core (outside code, served by no registry): a task built from its executor, action
// and error callback, run by Tasks.
package com.nornera.android.core.private_;

import java.util.concurrent.Executor;

public final class TaskBuilder {
    private final Tasks tasks = Tasks.create();

    public static TaskBuilder create() {
        return new TaskBuilder();
    }

    public TaskBuilder setExecutor(Executor executor) {
        tasks.on(executor);
        return this;
    }

    public TaskBuilder setAction(TaskAction action) {
        tasks.run(action);
        return this;
    }

    public TaskBuilder setErrorCallback(final TaskErrorCallback callback) {
        tasks.exceptionHandler((thread, error) -> callback.onFailure(error));
        return this;
    }

    /** The task is not tied to its owner's lifecycle here: it runs once it is executed. */
    public TaskBuilder bindTo(Object owner) {
        return this;
    }

    public void execute() {
        tasks.submit();
    }
}
