/*
 * Holds the objects a backend runtime works with: an executor, an event clock, an event store, a
 * worker queue and an upload queue. All are fixed at construction. The class adds no behavior, and
 * its static logger is named after LogTags.
 */
package app.transport;

import app.clock.EventStore;

import app.logging.LogTags;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.event.EventClock;

import app.work.WorkQueue;

public final class BackendRuntime {

    public static final Logger LOGGER = Logger.getLogger(LogTags.class.getName());

    public final Executor executor;
    public final EventClock clock;
    public final EventStore store;
    public final WorkQueue workerQueue;
    public final WorkQueue uploadQueue;

    public BackendRuntime(
            Executor executor, EventClock clock, EventStore store,
            WorkQueue workerQueue, WorkQueue uploadQueue) {
        this.executor = executor;
        this.clock = clock;
        this.store = store;
        this.workerQueue = workerQueue;
        this.uploadQueue = uploadQueue;
    }
}
